/*
 * Runs Main.main with System.out redirected to a buffer and checks the printed output: the default
 * run's debug events, and the usage line for an unknown argument.
 */
package examples;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class MainTest {
	/**
	 * Kept so restoreOutput can put the real stream back after each test.
	 */
	private final PrintStream out = System.out;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	@BeforeEach
	void captureOutput() {
		System.setOut(new PrintStream(buffer, true));
	}

	@AfterEach
	void restoreOutput() {
		System.setOut(out);
	}

	@Test
	void runsTestTaskWithDebugListenerByDefault() throws InterruptedException {
		Main.main(new String[0]);
		assertTrue(buffer.toString().contains("Exit Main"), buffer.toString());
		// The task's thread sends onTaskStopped() just after finish() returns.
		for (int i = 0; i < 50 && !buffer.toString().contains("onTaskStopped"); i++) Thread.sleep(50);
		// The captured task id ties the stopped event to the same task that started.
		Matcher started = Pattern.compile("\\[Task (\\S+)\\] onTaskStarted\\(\\)").matcher(buffer.toString());
		assertTrue(started.find(), buffer.toString());
		assertTrue(buffer.toString().contains("[Task " + started.group(1) + "] onTaskStopped()"), buffer.toString());
	}

	@Test
	void unknownArgumentNamesTheArguments() {
		Main.main(new String[] {"nonsense"});
		assertEquals("Arguments: single, multi or performance", buffer.toString().trim());
	}
}
