/*
 * Repeats a tick on the task's thread until a stop is requested, notifying each listener and then
 * sleeping tickRate milliseconds; pausing blocks the loop inside isRunning.
 */
package talrivia;

import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Stopwatch extends Task {
    private long tickRate;
    // Copy-on-write, so listeners can be added or removed from other threads while a tick iterates
    // over a snapshot.
    private final CopyOnWriteArrayList<OnTickListener> onTickListeners;

    public Stopwatch(long tickRate) {
        onTickListeners = new CopyOnWriteArrayList<>();
        this.tickRate = tickRate;
    }

    public interface OnTickListener {
        void onTick();
    }

    @Override
    protected void run() {
        // The first tick fires at once on start; an interrupt during the sleep is printed and the
        // loop goes on.
        while (isRunning()) {
            onTick();
            try {
                Thread.sleep(tickRate);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void onTick() {
        sendOnTick();
    }

    private void sendOnTick() {
        for (OnTickListener listener : onTickListeners) {
            listener.onTick();
        }
    }

    public void addTickListener(OnTickListener listener) {
        onTickListeners.add(listener);
    }

    public boolean removeTickListener(OnTickListener listener) {
        return onTickListeners.remove(listener);
    }

}
