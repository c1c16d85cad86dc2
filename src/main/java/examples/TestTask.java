/*
 * Multithreaded task that adds threadCount TaskA subtasks, each limited to 5000 of elapsed time,
 * and then runs them through executeTasks.
 */
package examples;

import talrivia.MultithreadedTask;

import java.util.Random;

public class TestTask extends MultithreadedTask {
	private final int threadCount;
	
	public TestTask(int threadCount) {
		this.threadCount = threadCount;
	}

	@Override
	protected void run() {
		// All subtasks are registered before executeTasks is called; a threadCount of zero or less
		// adds none.
		for (int i=0; i<threadCount; i++) {
			SubTask task = new TaskA(5000);
			addTask(task);
		}
		executeTasks();
	}


	
	/**
	 * As an inner class, each TaskA belongs to its enclosing TestTask instance; its sleep, pause
	 * and stop loop is the same as SingleTestTask's.
	 */
	private class TaskA extends SubTask {
		public final long maxTime;
		
		public TaskA(long maxTime) {
			this.maxTime = maxTime;
		}
		
		@Override
		protected void run() {
			Random random = new Random();
			while (getElapsedTime() < maxTime) {
				try {Thread.sleep(random.nextInt(3000));} catch (InterruptedException e) {e.printStackTrace();}
				tryPause();
				if (shouldStop()) break;
			}
		}
	}
}
