/*
 * Callbacks for each task lifecycle transition, invoked on the dispatching thread with the task.
 */
package talrivia;

public interface TaskListener {
    void onTaskStarted(ITask task);
    void onTaskPausing(ITask task);
    void onTaskPaused(ITask task);
    void onTaskResuming(ITask task);
    void onTaskResumed(ITask task);
    void onTaskStopping(ITask task);
    void onTaskStopped(ITask task);
}
