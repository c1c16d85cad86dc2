/*
 * Declares the controls a task offers its callers: starting in the current or a new thread,
 * pausing, resuming and stopping with or without waiting, listener registration, and timing and
 * progress queries.
 */
package talrivia;

import java.util.UUID;

public interface ITask {
    void start();

    Thread startOnNewThread();

    void pause();

    void pauseAndWait() throws InterruptedException;

    void resume();

    void resumeAndWait() throws InterruptedException;

    void stop();

    void stopAndWait() throws InterruptedException;

    void addTaskListener(TaskListener taskListener);

    boolean removeTaskListener(TaskListener taskListener);

    long getElapsedTime();

    float getProgress();

    Task.State getState();

    UUID getId();

    long getEstimatedTimeRemaining();

    long getStartTime();

    long getEndTime();
}
