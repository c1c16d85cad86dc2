/*
 * Single-threaded task that sleeps random spans until its elapsed time reaches maxTime, checking
 * for pause and stop between sleeps.
 */
package examples;

import talrivia.Task;

import java.util.Random;

public class SingleTestTask extends Task {
	public final long maxTime;
	
	public SingleTestTask(long maxTime) {
		this.maxTime = maxTime;
	}

	@Override
	protected void run() {
		Random random = new Random();
		while (getElapsedTime() < maxTime) {
			// A pause or stop takes effect only after the current sleep of up to 2999 ms ends.
			try {Thread.sleep(random.nextInt(3000));} catch (InterruptedException e) {e.printStackTrace();}
			tryPause();
			if (shouldStop()) break;
		}
	}
}
