/*
 * Runs a list of subtasks as one task, each on its own thread, and passes pause, resume and stop
 * on to every subtask. A subclass registers subtasks with addTask and then calls executeTasks,
 * which blocks until every subtask thread ends. Pause and resume set this task's own state to
 * PAUSING or RESUMING at once. A background thread then waits on each subtask in list order, and
 * only after that reports PAUSED or RESUMED. Progress is the mean of the subtasks' progress.
 */
package talrivia;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public abstract class MultithreadedTask extends Task {

    /**
     * Live list handed to subclasses by getTasks and read by executeTasks, the control methods and
     * getCombinedProgress.
     */
    private final List<Task> tasks = new ArrayList<>();

    /**
     * Starts each subtask on a new thread, then joins them in list order, so it returns only after
     * each subtask's run has ended. If the caller is interrupted, the trace is printed and the
     * remaining threads are not joined.
     */
    protected final void executeTasks() {
        //noinspection Convert2streamapi
        final List<Thread> threads = new ArrayList<>();
        for (Task task : tasks) {
            threads.add(task.startOnNewThread());
        }
        try {
            for (Thread thread : threads) {
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        synchronized (STATE_LOCK) {
            requestedState = State.PAUSED;
            if (state == State.RUNNING) {
                dispatchPausing();

                // The waiting happens off the caller's thread, so pause() returns at once; PAUSED
                // is reported only after each subtask reaches PAUSED or STOPPED.
                new Thread(() -> {
                    for (Task task : tasks) {
                        try {
                            task.pauseAndWait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    synchronized (STATE_LOCK) {
                        dispatchPaused();
                    }
                }).start();
            }
        }
    }

    @Override
    public void resume() {
        synchronized (STATE_LOCK) {
            requestedState = State.RUNNING;
            if (state == State.PAUSED) {
                dispatchResuming();

                new Thread(() -> {
                    for (Task task : tasks) {
                        try {
                            task.resumeAndWait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    synchronized (STATE_LOCK) {
                        dispatchResumed();
                    }
                }).start();
            }
        }
    }

    @Override
    public void stop() {
        synchronized (STATE_LOCK) {
            requestedState = State.STOPPED;
            // No stopped event is sent here; STOPPED comes from start()'s finally block once this
            // task's run returns.
            if (state != State.NOT_STARTED && state != State.STOPPING && state != State.STOPPED) {
                dispatchStopping();

                new Thread(() -> {
                    for (Task task : tasks) {
                        try {
                            task.stopAndWait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    protected final List<Task> getTasks() {
        return tasks;
    }

    /**
     * Only SubTask instances can be added, so each subtask is an inner class bound to this outer
     * task.
     */
    protected void addTask(SubTask task) {
        tasks.add(task);
    }

    @Override
    public long getEstimatedTimeRemaining() {
        return super.getEstimatedTimeRemaining();
    }

    @Override
    public float getProgress() {
        return getCombinedProgress();
    }

    protected float getCombinedProgress() {
        float totalProgress = 0;

        int taskCount = tasks.size();

        for (int i = 0; i < taskCount; i++) {
            totalProgress += tasks.get(i).getProgress();
        }

        // Example: subtasks at 0.2, 0.5 and 1.0 give 1.7 / 3 ≈ 0.57. With no subtasks this is 0f /
        // 0, which is NaN.
        return totalProgress / taskCount;
    }

    @SuppressWarnings("WeakerAccess")
    protected abstract class SubTask extends Task {
    }
}
