/*
 * Gives a subclass's run method a cooperative lifecycle through NOT_STARTED, STARTING, RUNNING,
 * PAUSING, PAUSED, RESUMING, STOPPING and STOPPED, notifying listeners on each transition. Other
 * threads only record a requested state and set an intermediate state. The worker thread acts on
 * that request when run calls isRunning, which blocks while paused and returns false once a stop
 * is requested. Every transition goes through a dispatch method that calls notifyAll on
 * STATE_LOCK, and the *AndWait methods wait on that. Elapsed time leaves out time spent paused.
 */
package talrivia;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class Task implements ITask {
    private final UUID id = UUID.randomUUID();
    public enum State {
        NOT_STARTED, STARTING, RUNNING, PAUSING, PAUSED, RESUMING, STOPPING, STOPPED
    }

    protected volatile State state;
    // Wall-clock milliseconds; totalPauseTime sums completed pauses and lastPauseTime marks when
    // the current pause began.
    private long startTime, lastPauseTime, totalPauseTime, endTime;

    private final CopyOnWriteArrayList<TaskListener> taskListeners;
    // Held by each send loop, so two threads never deliver this task's events at the same time.
    private final Object LISTENER_LOCK = new Object();
    /**
     * Volatile to prevent data from being cached in a thread
     */
    protected volatile State requestedState;

    // Monitor for every state change and for every wait and notify in this class; subclasses lock
    // it too.
    protected final Object STATE_LOCK = new Object();

    public Task() {
        state = State.NOT_STARTED;
        requestedState = State.NOT_STARTED;
        taskListeners = new CopyOnWriteArrayList<>();
    }

    // Runs on the worker thread. It reports PAUSED, blocks until a resume or stop calls notifyAll,
    // then reports RUNNING again. If the request changed before PAUSED was reported,
    // processRequestedState inside dispatchPaused acts on it and the wait is skipped.
    private void pauseThread() throws InterruptedException {
        synchronized (STATE_LOCK) {
            dispatchPaused();
            if (requestedState == State.PAUSED) STATE_LOCK.wait();
            dispatchResumed();
        }
    }

    // Acts only when state is PAUSING, i.e. after pause() on a running task; on interrupt the
    // trace is printed and the interrupt flag is restored so run can see it.
    protected void tryPause() {
        if (state == State.PAUSING) {
            try {
                pauseThread();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

    protected boolean shouldStop() {
        return requestedState == State.STOPPED;
    }

    // Pausing takes effect only inside this call, so a run loop that never calls it cannot be
    // paused; it returns false once a stop was requested.
    protected boolean isRunning() {
        tryPause();
        return !shouldStop();
    }

    @Override
    public void start() {
        synchronized (STATE_LOCK) {
            // startOnNewThread sets STARTING before its thread runs, so both NOT_STARTED and
            // STARTING are accepted; any later state throws.
            if (state != State.NOT_STARTED && state != State.STARTING)
                throw new RuntimeException("Cannot start a task that was already started! " + this + " State: " + state);
            dispatchStarted();
        }

        try {
            // run executes on the calling thread; the finally block reports STOPPED even if run
            // throws, which releases stopAndWait and finish.
            run();
        } finally {
            dispatchStopped();
        }
    }

    @Override
    public Thread startOnNewThread() {
        // STARTING is set on the caller's thread before the new thread begins, so a state check
        // right after this call never sees NOT_STARTED.
        Thread thread = new Thread(this::start);
        dispatchStarting();
        thread.start();
        return thread;
    }

    // Clears any pause, then blocks until run returns; it does not itself request a stop.
    public void finish() throws InterruptedException {
        resumeAndWait();
        synchronized (STATE_LOCK) {
            while (state != State.STOPPED)
                STATE_LOCK.wait();
        }
    }

    @Override
    public void pause() {
        synchronized (STATE_LOCK) {
            // Before the task runs this only records the request; dispatchStarted replays it later
            // through processRequestedState.
            requestedState = State.PAUSED;
            if (state == State.RUNNING) dispatchPausing();
        }
    }

    @Override
    public void pauseAndWait() throws InterruptedException {
        synchronized (STATE_LOCK) {
            // Returns at once when paused or stopped, since no later event would wake the wait.
            if (state == State.STOPPED || state == State.PAUSED) return;

            // One-shot listener that wakes the waiter on PAUSED or STOPPED and removes itself;
            // removing it mid-dispatch leaves the loop intact because CopyOnWriteArrayList
            // iterates over a snapshot.
            addTaskListener(new TaskAdapter() {
                @Override
                public void onTaskPaused(ITask task) {
                    synchronized (STATE_LOCK) {
                        STATE_LOCK.notify();
                    }
                    removeTaskListener(this);
                }

                @Override
                public void onTaskStopped(ITask task) {
                    synchronized (STATE_LOCK) {
                        STATE_LOCK.notify();
                    }
                    removeTaskListener(this);
                }
            });

            pause();

            // Re-checks state because other transitions (PAUSING, for one) also notifyAll; wait
            // releases STATE_LOCK so the worker can dispatch.
            while (state != State.PAUSED && state != State.STOPPED)
                STATE_LOCK.wait();
        }
    }

    @Override
    public void resume() {
        synchronized (STATE_LOCK) {
            requestedState = State.RUNNING;
            // dispatchResuming calls notifyAll on STATE_LOCK, which is what releases the wait in
            // pauseThread.
            if (state == State.PAUSED) dispatchResuming();
        }
    }

    @Override
    public void resumeAndWait() throws InterruptedException {
        synchronized (STATE_LOCK) {
            // No early return; when already RUNNING or STOPPED the wait loop below is skipped.
            addTaskListener(new TaskAdapter() {
                @Override
                public void onTaskResumed(ITask task) {
                    synchronized (STATE_LOCK) {
                        STATE_LOCK.notify();
                    }
                    removeTaskListener(this);
                }

                @Override
                public void onTaskStopped(ITask task) {
                    synchronized (STATE_LOCK) {
                        STATE_LOCK.notify();
                    }
                    removeTaskListener(this);
                }
            });

            resume();

            while (state != State.RUNNING && state != State.STOPPED)
                STATE_LOCK.wait();
        }
    }

    @Override
    public void stop() {
        synchronized (STATE_LOCK) {
            requestedState = State.STOPPED;
            if (state != State.NOT_STARTED && state != State.STOPPING && state != State.STOPPED) {
                // Wakes a worker blocked in pauseThread so isRunning can return false; a task not
                // yet started only records the request.
                STATE_LOCK.notifyAll();
                dispatchStopping();
            }
        }
    }

    @Override
    public void stopAndWait() throws InterruptedException {
        synchronized (STATE_LOCK) {
            if (state == State.STOPPED) return;

            addTaskListener(new TaskAdapter() {
                @Override
                public void onTaskStopped(ITask task) {
                    synchronized (STATE_LOCK) {
                        STATE_LOCK.notify();
                    }
                    removeTaskListener(this);
                }
            });

            stop();

            // Waits for STOPPED, which start()'s finally sets when run returns, not merely for
            // STOPPING.
            while (state != State.STOPPED)
                STATE_LOCK.wait();
        }
    }

    /**
     * Catches up the actual State with what it should be.
     *
     */
    protected final void processRequestedState() {
        // Called after each STARTED, PAUSED and RESUMED transition, so a request made during an
        // intermediate state is applied. For example, pause() while STARTING sets PAUSED, and once
        // RUNNING this calls pause(). The initial NOT_STARTED request hits default and does
        // nothing.
        synchronized (STATE_LOCK) {
            if (state != requestedState) {
                switch (requestedState) {
                    case RUNNING:
                        resume();
                        break;
                    case PAUSED:
                        pause();
                        break;
                    case STOPPED:
                        stop();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Runs on the thread that calls start; it sees pause and stop requests only through isRunning,
    // tryPause or shouldStop.
    protected abstract void run();

    private void dispatchStarting() {
        synchronized (STATE_LOCK) {
            state = State.STARTING;
            STATE_LOCK.notifyAll();
        }
    }

    private void dispatchStarted() {
        synchronized (STATE_LOCK) {
            startTime = System.currentTimeMillis();
            state = State.RUNNING;
            STATE_LOCK.notifyAll();
        }
        // Listeners run on the dispatching thread; start and pauseThread call dispatch methods
        // while holding STATE_LOCK, so callbacks may run with it held.
        sendOnTaskStarted();

        processRequestedState();
    }

    protected void dispatchPausing() {
        synchronized (STATE_LOCK) {
            state = State.PAUSING;
            STATE_LOCK.notifyAll();
        }
        sendOnTaskPausing();
    }

    protected void dispatchPaused() {
        synchronized (STATE_LOCK) {
            lastPauseTime = System.currentTimeMillis();
            state = State.PAUSED;
            STATE_LOCK.notifyAll();
        }
        sendOnTaskPaused();

        processRequestedState();
    }

    protected void dispatchResuming() {
        synchronized (STATE_LOCK) {
            state = State.RESUMING;
            STATE_LOCK.notifyAll();
        }
        sendOnTaskResuming();
    }

    protected void dispatchResumed() {
        synchronized (STATE_LOCK) {
            // Adds the pause just ended: paused at 5000 and resumed at 6200 adds 1200 ms.
            totalPauseTime += System.currentTimeMillis() - lastPauseTime;
            state = State.RUNNING;
            STATE_LOCK.notifyAll();
        }
        sendOnTaskResumed();

        processRequestedState();
    }

    protected void dispatchStopping() {
        synchronized (STATE_LOCK) {
            state = State.STOPPING;
            STATE_LOCK.notifyAll();
        }
        sendOnTaskStopping();
    }

    private void dispatchStopped() {
        synchronized (STATE_LOCK) {
            endTime = System.currentTimeMillis();
            state = State.STOPPED;
            STATE_LOCK.notifyAll();
        }
        sendOnTaskStopped();
    }

    @Override
    public void addTaskListener(TaskListener taskListener) {
        // Duplicates by equals are ignored, so one listener gets each event once.
        if (!taskListeners.contains(taskListener))
            this.taskListeners.add(taskListener);
    }

    @Override
    public boolean removeTaskListener(TaskListener taskListener) {
        return taskListeners.remove(taskListener);
    }

    @Override
    public final long getElapsedTime() {
        switch (state) {
            case PAUSED:
            case RESUMING:
                // The two clock reads cancel, leaving lastPauseTime - startTime - totalPauseTime.
                // Started at 1000 and paused at 5000 after 500 ms of earlier pauses gives 3500,
                // and the value stays fixed while paused.
                return (System.currentTimeMillis() - startTime) - (System.currentTimeMillis() - lastPauseTime) - totalPauseTime;
            case STOPPED:
                return endTime - startTime - totalPauseTime;
            case NOT_STARTED:
                return 0;
            default:
                // RUNNING, PAUSING and STOPPING count wall time since start minus completed
                // pauses.
                return (System.currentTimeMillis() - startTime) - totalPauseTime;
        }
    }

    /**
     * Override to report progress
     *
     * @return returns a value {@code 0-1} indicating progress.
     */
    @Override
    public float getProgress() {
        // With only 0 or 1 here, getEstimatedTimeRemaining returns -1 until the task stops.
        return (state == State.STOPPED) ? 1 : 0;
    }

    /**
     * Thread safe getter for the state.
     *
     * @return current state
     */
    @Override
    public State getState() {
        synchronized (STATE_LOCK) {
            return state;
        }
    }

    protected long getTotalPauseTime() {
        return totalPauseTime;
    }

    @Override
    public UUID getId() {
        return id;
    }

    // Returns the live list, not a copy.
    public List<TaskListener> getTaskListeners() {
        return taskListeners;
    }

    /**
     * Estimates time remaining based on current progress and state. Time paused does not factor in.
     *
     * @return returns time remaining in milliseconds. Returns -1 if no data is available.
     */
    @Override
    public long getEstimatedTimeRemaining() {
        if (state == State.STOPPED) return 0;
        float progress = getProgress();
        if (progress == 0) return -1;
        // Scales elapsed time by remaining over done: 3000 ms at progress 0.25 gives 3000 / 0.25 *
        // 0.75 = 9000 ms.
        return (long) (((double) getElapsedTime() / progress) * (1F - progress));
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime(){
        return endTime;
    }

    private void sendOnTaskStarted() {
        synchronized (LISTENER_LOCK) {
            for (TaskListener taskListener : taskListeners) {
                taskListener.onTaskStarted(this);
            }
        }
    }

    private void sendOnTaskPausing() {
        synchronized (LISTENER_LOCK) {
            for (TaskListener taskListener : taskListeners) {
                taskListener.onTaskPausing(this);
            }
        }
    }

    private void sendOnTaskPaused() {
        synchronized (LISTENER_LOCK) {
            for (TaskListener taskListener : taskListeners) {
                taskListener.onTaskPaused(this);
            }
        }
    }

    private void sendOnTaskResuming() {
        synchronized (LISTENER_LOCK) {
            for (TaskListener taskListener : taskListeners) {
                taskListener.onTaskResuming(this);
            }
        }
    }

    private void sendOnTaskResumed() {
        synchronized (LISTENER_LOCK) {
            for (TaskListener taskListener : taskListeners) {
                taskListener.onTaskResumed(this);
            }
        }
    }

    private void sendOnTaskStopping() {
        synchronized (LISTENER_LOCK) {
            for (TaskListener taskListener : taskListeners) {
                taskListener.onTaskStopping(this);
            }
        }
    }

    private void sendOnTaskStopped() {
        synchronized (LISTENER_LOCK) {
            for (TaskListener taskListener : taskListeners) {
                taskListener.onTaskStopped(this);
            }
        }
    }

}
