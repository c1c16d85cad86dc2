/*
 * Checks FindPrimesTask results against known primes for one and several threads.
 */
package examples;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FindPrimesTaskTest {

	private static List<Integer> findPrimes(int start, int end, int threadCount) {
		FindPrimesTask task = new FindPrimesTask(start, end, threadCount, FindPrimesTask.SearchMethod.BRUTE_FORCE);
		task.start();
		// start() returns only after the task has stopped, and the copy is sorted because subtasks
		// add primes in thread order, not numeric order.
		List<Integer> primes = new ArrayList<>(task.getPrimes());
		primes.sort(null);
		return primes;
	}

	@Test
	void findsThePrimesBelow100WithOneOrSeveralThreads() {
		List<Integer> primes = List.of(2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61, 67, 71, 73, 79, 83, 89, 97);
		assertEquals(primes, findPrimes(0, 100, 1));
		assertEquals(primes, findPrimes(0, 100, 3));
	}

	@Test
	void findsOnlyThePrimesOfItsRange() {
		assertEquals(List.of(11, 13, 17, 19, 23, 29), findPrimes(10, 30, 1));
	}
}
