/*
 * Exercises Task and MultithreadedTask lifecycle rules: start in the caller's thread, finish and
 * the wait variants of pause, resume and stop, elapsed time frozen during a pause, listener event
 * order, pause and resume reaching subtasks, and a Stopwatch that stops ticking once stopped.
 */
package talrivia;

import examples.SingleTestTask;
import examples.TestTask;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // a deadlock fails its test instead of hanging the build
class TaskTest {

    /**
     * Polls every 50 ms for up to 200 tries, about 10 s, then asserts, so a state never reached
     * fails showing the actual state.
     */
    private static void waitFor(Task task, Task.State state) throws InterruptedException {
        for (int i = 0; i < 200 && task.getState() != state; i++) Thread.sleep(50);
        assertEquals(state, task.getState());
    }

    /**
     * Returns a TestTask that is paused on its own thread, with 200 ms listener delays on pause
     * and resume notifications.
     */
    private static TestTask startPausedTestTask() throws InterruptedException {
        TestTask task = new TestTask(2);
        task.addTaskListener(new TaskAdapter() { // a listener that takes its time
            @Override
            public void onTaskPaused(ITask t) { sleep(); }
            @Override
            public void onTaskResumed(ITask t) { sleep(); }
            private void sleep() { try { Thread.sleep(200); } catch (InterruptedException e) { throw new RuntimeException(e); } }
        });
        task.startOnNewThread();
        waitFor(task, Task.State.RUNNING);
        task.pauseAndWait();
        return task;
    }

    private static List<String> recordEvents(Task task) {
        // Copy-on-write because listener calls can come from the task's thread while the test
        // thread reads the list.
        List<String> events = new CopyOnWriteArrayList<>();
        task.addTaskListener(new TaskAdapter() {
            @Override
            public void onTaskStarted(ITask t) { events.add("started " + Thread.currentThread().getName()); }
            @Override
            public void onTaskPausing(ITask t) { events.add("pausing"); }
            @Override
            public void onTaskPaused(ITask t) { events.add("paused"); }
            @Override
            public void onTaskResuming(ITask t) { events.add("resuming"); }
            @Override
            public void onTaskResumed(ITask t) { events.add("resumed"); }
            @Override
            public void onTaskStopped(ITask t) { events.add("stopped"); }
        });
        return events;
    }

    @Test
    void startRunsInCallersThreadAndOnlyOnce() {
        SingleTestTask task = new SingleTestTask(0);
        List<String> events = recordEvents(task);
        task.start();
        // Both events are already recorded when start() returns, and the start event came from the
        // test's own thread.
        assertEquals(List.of("started " + Thread.currentThread().getName(), "stopped"), events);
        assertEquals(Task.State.STOPPED, task.getState());
        assertEquals(1f, task.getProgress());
        assertEquals(0, task.getEstimatedTimeRemaining());
        // A second start is refused with this message prefix even after the task has stopped.
        RuntimeException e = assertThrows(RuntimeException.class, task::start);
        assertTrue(e.getMessage().startsWith("Cannot start a task that was already started!"));
    }

    @Test
    void finishWaitsForTaskOnNewThread() throws InterruptedException {
        SingleTestTask task = new SingleTestTask(1);
        task.startOnNewThread();
        task.finish();
        assertEquals(Task.State.STOPPED, task.getState());
        Task failing = new Task() {
            @Override
            protected void run() { throw new IllegalStateException("run failed"); }
        };
        failing.startOnNewThread();
        // A run() that throws still leaves the task STOPPED once finish() returns.
        failing.finish();
        assertEquals(Task.State.STOPPED, failing.getState());
    }

    @Test
    void pauseAndResumeAndWaitLeavePauseOutOfElapsedTime() throws InterruptedException {
        SingleTestTask task = new SingleTestTask(60000);
        List<String> events = recordEvents(task);
        task.startOnNewThread();
        task.pauseAndWait();
        assertEquals(Task.State.PAUSED, task.getState());
        long pausedElapsed = task.getElapsedTime();
        // While paused, elapsed time must stay the same across this 300 ms sleep.
        Thread.sleep(300);
        assertEquals(pausedElapsed, task.getElapsedTime());
        task.resumeAndWait();
        assertEquals(Task.State.RUNNING, task.getState());
        // Elapsed time trails wall time since start by at least the 300 ms spent paused.
        assertTrue(task.getElapsedTime() <= System.currentTimeMillis() - task.getStartTime() - 300);
        // Index 0 is the started event, so the slice holds the four pause and resume events in
        // order.
        assertEquals(List.of("pausing", "paused", "resuming", "resumed"), events.subList(1, 5));
        task.stop();
    }

    @Test
    void stopAndStopAndWaitEndRunningTask() throws InterruptedException {
        SingleTestTask stopped = new SingleTestTask(60000);
        SingleTestTask waited = new SingleTestTask(60000);
        // stop() is not waited on here, so the thread is kept and joined below for up to 10 s.
        Thread thread = stopped.startOnNewThread();
        waited.startOnNewThread();
        waitFor(stopped, Task.State.RUNNING);
        waitFor(waited, Task.State.RUNNING);
        stopped.stop();
        waited.stopAndWait();
        assertEquals(Task.State.STOPPED, waited.getState());
        thread.join(10000);
        assertEquals(Task.State.STOPPED, stopped.getState());
    }

    @Test
    void stopAndWaitEndsPausedTask() throws InterruptedException {
        SingleTestTask task = new SingleTestTask(60000);
        task.startOnNewThread();
        task.pauseAndWait();
        task.stopAndWait();
        assertEquals(Task.State.STOPPED, task.getState());
    }

    @Test
    void multithreadedTaskPassesPauseAndResumeToSubtasks() throws InterruptedException {
        TestTask task = startPausedTestTask();
        assertEquals(2, task.getTasks().size());
        for (Task subtask : task.getTasks()) assertEquals(Task.State.PAUSED, subtask.getState());
        task.resumeAndWait();
        assertEquals(Task.State.RUNNING, task.getState());
        // Any state but PAUSED is accepted for subtasks after the resume.
        for (Task subtask : task.getTasks()) assertNotEquals(Task.State.PAUSED, subtask.getState());
        task.pause();
        // finish() is called on a paused task and must still end with STOPPED.
        task.finish();
        assertEquals(Task.State.STOPPED, task.getState());
    }

    @Test
    void stopEndsPausedMultithreadedTask() throws InterruptedException {
        TestTask task = startPausedTestTask();
        // stop() on a paused multithreaded task must reach STOPPED without a resume.
        task.stop();
        waitFor(task, Task.State.STOPPED);
    }

    @Test
    void stopwatchTicksUntilStopped() throws InterruptedException {
        Stopwatch stopwatch = new Stopwatch(10);
        AtomicInteger ticks = new AtomicInteger();
        stopwatch.addTickListener(ticks::incrementAndGet);
        stopwatch.startOnNewThread();
        Thread.sleep(200);
        assertTrue(ticks.get() > 1);
        stopwatch.stopAndWait();
        int afterStop = ticks.get();
        // No ticks may arrive in the 100 ms after stopAndWait returns.
        Thread.sleep(100);
        assertEquals(afterStop, ticks.get());
    }
}
