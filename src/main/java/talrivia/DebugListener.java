/*
 * Prints one line to standard output for each task lifecycle callback, tagged with the task's
 * UUID, so the order of transitions a task goes through can be followed.
 */
package talrivia;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DebugListener implements TaskListener {
    @Override
    public void onTaskStarted(ITask task) {
        // Callbacks run on whichever thread dispatches the event, so lines from several tasks can
        // interleave.
        System.out.println("[Task " + task.getId() + "] onTaskStarted()");
    }

    @Override
    public void onTaskPausing(ITask task) {
        System.out.println("[Task " + task.getId() + "] onTaskPausing()");
    }

    @Override
    public void onTaskPaused(ITask task) {
        System.out.println("[Task " + task.getId() + "] onTaskPaused()");
    }

    @Override
    public void onTaskResuming(ITask task) {
        System.out.println("[Task " + task.getId() + "] onTaskResuming()");
    }

    @Override
    public void onTaskResumed(ITask task) {
        System.out.println("[Task " + task.getId() + "] onTaskResumed()");
    }

    @Override
    public void onTaskStopping(ITask task) {
        System.out.println("[Task " + task.getId() + "] onTaskStopping()");
    }

    @Override
    public void onTaskStopped(ITask task) {
        System.out.println("[Task " + task.getId() + "] onTaskStopped()");
    }
}
