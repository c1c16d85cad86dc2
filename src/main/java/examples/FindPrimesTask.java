/*
 * Finds the primes in [start, end) by splitting the range among threadCount BruteForceTask
 * subtasks that all append to one synchronized list.
 */
package examples;

import talrivia.MultithreadedTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindPrimesTask extends MultithreadedTask {
	private final int start, end, threadCount;
	private final List<Integer> primes = Collections.synchronizedList(new ArrayList<>());
	
	public enum SearchMethod {
		BRUTE_FORCE
	}
	
	// BRUTE_FORCE is the only search method there is.
	public FindPrimesTask(int start, int end, int threadCount, SearchMethod searchMethod) {
		this.start = start;
		this.end = end;
		this.threadCount = threadCount;
	}

	@Override
	protected void run() {
		// Slices have size (end - start) / threadCount, and the last one runs to end to take the
		// remainder: 0..100 over 3 threads gives [0,33), [33,66), [66,100).
		int size = (end - start) / threadCount;
		for (int i=0; i<threadCount; i++) {
			int from = start + i * size;
			SubTask task = new BruteForceTask(from, (i == threadCount - 1) ? end : from + size);
			addTask(task);
		}
		executeTasks();
	}
	
	public List<Integer> getPrimes() {
		return primes;
	}


	
	private class BruteForceTask extends SubTask {
		private final int from, to;
		
		public BruteForceTask(int from, int to) {
			this.from = from;
			this.to = to;
		}
		
		@Override
		protected void run() {
			for (int n=from; n<to; n++) {
				tryPause();
				if (shouldStop()) break;
				if (isPrime(n)) primes.add(n);
			}
		}
		
		private boolean isPrime(int n) {
			if (n < 2) return false;
			if (n % 2 == 0) return n == 2;
			// The long cast keeps d * d from overflowing when n is near Integer.MAX_VALUE.
			for (int d=3; (long) d * d <= n; d+=2) {
				if (n % d == 0) return false;
			}
			return true;
		}
	}
}
