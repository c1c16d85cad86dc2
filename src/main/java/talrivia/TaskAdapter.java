/*
 * Implements every TaskListener callback as a no-op, so a listener can extend it and override only
 * the events it needs, as Task's wait methods do.
 */
package talrivia;

public class TaskAdapter implements TaskListener {
    @Override
    public void onTaskStarted(ITask task) {

    }

    @Override
    public void onTaskPausing(ITask task) {

    }

    @Override
    public void onTaskPaused(ITask task) {

    }

    @Override
    public void onTaskResuming(ITask task) {

    }

    @Override
    public void onTaskResumed(ITask task) {

    }

    @Override
    public void onTaskStopping(ITask task) {

    }

    @Override
    public void onTaskStopped(ITask task) {

    }
}
