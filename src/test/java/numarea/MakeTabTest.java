package numarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

/** The 作成 tab's genetic generation of areas, and the グラフ tab that plots a run. */
public class MakeTabTest extends Harness {
	static final long RUN_LIMIT = 60000;

	/** True while a Generate run's thread is still inside GA.exec. */
	static boolean gaRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals("numarea.GA") && frame.getMethodName().equals("exec")) return true;
			}
		}
		return false;
	}

	@Test
	public void generateButtonShowsARunUntilItEndsOrStops() throws Exception {
		setBoard("0 . 0 .",
		         ". . . .",
		         "0 . 0 .",
		         ". . . .");
		MakePanel make = openControl().makePage;
		click(make.genButton);
		assertFalse(make.genButton.isEnabled());
		assertEquals(Color.GREEN, make.genButton.getBackground());
		waitFor("run to end", RUN_LIMIT, () -> !gaRunning());
		assertTrue(make.genButton.isEnabled());
		assertNotEquals(Color.GREEN, make.genButton.getBackground());

		// no tiling: neither peg has a free cell, so the run only ends by STOP
		setBoard("0 0");
		click(make.genButton);
		Thread.sleep(500);
		assertTrue(gaRunning());
		assertFalse(make.genButton.isEnabled());
		click(make.stopButton);
		assertTrue(make.genButton.isEnabled());
		assertNotEquals(Color.GREEN, make.genButton.getBackground());
		waitFor("STOP to end the run", RUN_LIMIT, () -> !gaRunning());
	}
}
