/*
 * Runs a demonstration of the task library, chosen by the first command-line argument. With no
 * argument, it starts a one-thread TestTask on a new thread with a DebugListener attached, then
 * waits on finish. The single and multi modes start a task on a new thread and let it run for a
 * second. They then pause and resume it twice, a few milliseconds apart, sleep 20 seconds and stop
 * it, printing each listener event along the way. The performance mode times a prime search
 * through FindPrimesTask against a similar divisor loop written inline.
 */
package examples;

import talrivia.DebugListener;
import talrivia.ITask;
import talrivia.TaskAdapter;

public class Main {
	static int total = 0;

	public static void main(String[] args) {
		// Any argument, known or not, returns after its branch, so the default run below happens
		// only when no argument is given.
		if (args.length > 0) {
			switch (args[0]) {
				case "single": testSingle(); break;
				case "multi": testMulti(); break;
				case "performance": performanceTest(); break;
				default: System.out.println("Arguments: single, multi or performance"); break;
			}
			return;
		}
		TestTask task = new TestTask(1);
		task.addTaskListener(new DebugListener());
		
		task.startOnNewThread();
		
		// Do any other work.
		try {task.finish();} catch (Exception e) {e.printStackTrace();}
		
		System.out.println("Exit Main");
    }

	
	
	private static void testSingle() {
		// Create a single threaded task.
		System.out.println("Starting single Test...");
		SingleTestTask task = new SingleTestTask(120000);
		// Each callback prints a MASTER line, so the output shows the order of lifecycle events as
		// the main thread drives them.
		task.addTaskListener(new TaskAdapter() {
			public void onTaskStarted(ITask task) {System.out.println("MASTER started: " + task);}
			public void onTaskPausing(ITask task) {System.out.println("MASTER pausing: "+task);}
			public void onTaskPaused(ITask task) {System.out.println("MASTER paused:  "+task);}
			public void onTaskResuming(ITask task) {System.out.println("MASTER resuming: "+task);}
			public void onTaskResumed(ITask task) {System.out.println("MASTER resumed: "+task);}
			public void onTaskStopping(ITask task) {System.out.println("MASTER stopping: "+task);}
			public void onTaskStopped(ITask task) {System.out.println("MASTER stopped : "+task);}
		});
		task.startOnNewThread();
		
		// Do any other work.
		try {
			System.out.println("\n----- BEGIN TEST: Pause");
			Thread.sleep(1000);
			// This uses the AndWait variants, where testMulti calls plain pause and resume; the
			// one-second sleep before it lets the task get running first.
			task.pauseAndWait();
			
			System.out.println("\n----- BEGIN TEST: Resume");
			Thread.sleep(2);
			task.resumeAndWait();
			
			System.out.println("\n----- BEGIN TEST: Pause");
			Thread.sleep(2);
			task.pauseAndWait();
			
			System.out.println("\n----- BEGIN TEST: Resume");
			Thread.sleep(2);
			task.resumeAndWait();
			
			System.out.println("\n----- WAITING FOR TIMEOUT...");
			// The 120000 limit is far beyond this roughly 21-second sequence, so the task is still
			// running here and stop ends it rather than its own time limit.
			Thread.sleep(20000);
			
			System.out.println("\n----- STOPPING");
			task.stop();
			
		} catch (InterruptedException e) {e.printStackTrace();}
		
		System.out.println("\nFinished single Test.");
	}

	
	
	private static void testMulti() {
		// Create a multithreaded task.
		System.out.println("Starting Multithreaded Test...");
		// This starts four threads, each running a TaskA with a limit of 5000, which is shorter
		// than the 20-second wait below.
		TestTask task = new TestTask(4);
		task.addTaskListener(new TaskAdapter() {
			public void onTaskStarted(ITask task) {System.out.println("MASTER started: " + task);}
			public void onTaskPausing(ITask task) {System.out.println("MASTER pausing: "+task);}
			public void onTaskPaused(ITask task) {System.out.println("MASTER paused:  "+task);}
			public void onTaskResuming(ITask task) {System.out.println("MASTER resuming: "+task);}
			public void onTaskResumed(ITask task) {System.out.println("MASTER resumed: "+task);}
			public void onTaskStopping(ITask task) {System.out.println("MASTER stopping: "+task);}
			public void onTaskStopped(ITask task) {System.out.println("MASTER stopped : "+task);}
		});
		task.startOnNewThread();
		
		// Do any other work.
		try {
			System.out.println("\n----- BEGIN TEST: Pause");
			Thread.sleep(1000);
			task.pause();
			
			System.out.println("\n----- BEGIN TEST: Resume");
			Thread.sleep(2);
			task.resume();
			
			System.out.println("\n----- BEGIN TEST: Pause");
			Thread.sleep(2);
			task.pause();
			
			System.out.println("\n----- BEGIN TEST: Resume");
			Thread.sleep(2);
			task.resume();
			
			System.out.println("\n----- WAITING FOR TIMEOUT...");
			Thread.sleep(20000);
			
			System.out.println("\n----- STOPPING");
			task.stop();
			
		} catch (InterruptedException e) {e.printStackTrace();}
		
		System.out.println("Finished multithreaded Test.");
	}



	private static void performanceTest() {
		System.out.println("Starting Performance Test");
		
		for (int i=0; i<5; i++) {
			// This searches 0 to 10000000 with BRUTE_FORCE; start is called on this thread, and
			// the result size and elapsed time are read straight after it.
			FindPrimesTask task = new FindPrimesTask(0, 10000000, 1, FindPrimesTask.SearchMethod.BRUTE_FORCE);
			System.out.println("Starting test " + i + "...");
			task.start();
			
			// Dividing by 1000f prints the elapsed value as seconds with a fraction, matching the
			// inline timing below.
			System.out.println("Found " + task.getPrimes().size() + " in " + (task.getElapsedTime() / 1000f) + " seconds.");
		}
		
		for (int i=0; i<5; i++) {
			System.out.println("Starting test " + i + "...");
			long start = System.currentTimeMillis();
			
			int count = 0;
			for (int a=0; a<10000000; a++) {
				boolean prime = true;
				
				// Only odd divisors from 3 up to, but not including, the integer square root are
				// tried; for a = 21, max is 4, b = 3 divides it, and 21 is not counted.
				int max = (int)Math.sqrt(a);
				for (int b=3; b<max; b+=2) {
					if (a % b == 0) {
						prime = false;
						break;
					}
				}
				// count holds how many values passed the divisor test, printed beside the time so
				// it can be set against the FindPrimesTask result size.
				if (prime) count++;
			}
			
			long end = System.currentTimeMillis();
			System.out.println("Counted " + count + " in " + ((end-start) / 1000f) + " seconds.");
		}
		
		
		System.out.println("Finished Performance Test.");
	}

}
