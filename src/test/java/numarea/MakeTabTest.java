/*
 * Runs the genetic generator behind the 作成 tab and the plot on the グラフ tab through the user
 * interface. Tests fill the tab's text fields and the difficulty panel's point limits, press
 * Generate, and treat the button becoming enabled again as the end of a run. They then check the
 * answer tiling, the log text and the labels. Because a run executes on its own thread, inGA scans
 * every live thread's stack for GA frames; this lets the stop tests prove that STOP ends a run and
 * that no second run starts beside it. GA.check is also called directly, and the graph page is
 * compared through painted images.
 */
package numarea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The 作成 tab's genetic generation of areas, and the グラフ tab that plots a run. */
public class MakeTabTest extends Harness {
	/**
	 * Limit passed to every waitFor, so a run that hangs fails the test instead of blocking it
	 * forever.
	 */
	static final long RUN_LIMIT = 60000;

	/** How many threads are inside the named method of GA; "exec" counts Generate runs. */
	static int inGA(String method) {
		// Despite its name, this counts frames rather than threads: a thread with the method on
		// its stack twice adds two.
		int threads = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals("numarea.GA") && frame.getMethodName().equals(method)) threads++;
			}
		}
		return threads;
	}

	/** True while a Generate run's thread is still inside GA.exec. */
	static boolean gaRunning() {
		return inGA("exec") > 0;
	}

	/**
	 * Four pegs with area 0 sit at (0,0), (2,0), (0,2) and (2,2) of a 4x4 board, and the generator
	 * must choose their areas.
	 */
	static final String[] FOUR_PEGS = {
		"0 . 0 .",
		". . . .",
		"0 . 0 .",
		". . . ." };

	/**
	 * Each test sets this from the open control dialog before the helpers below use it.
	 */
	MakePanel make;

	/** The 作成 tab's text fields in the order they are laid out. */
	static final int SELECT = 0, CROSS = 1, MUTATE = 2, MAX_GENERATION = 8;

	void setField(Container tab, int index, String value) throws Exception {
		// Takes the index-th text field found under the container and sets its text on the event
		// thread.
		JTextField field = all(tab, JTextField.class).get(index);
		run(() -> field.setText(value));
	}

	/** Presses Generate and waits for the run to end, which enables the button again. */
	void generate() throws Exception {
		click(make.genButton);
		waitFor("run to end", RUN_LIMIT, () -> make.genButton.isEnabled());
		paintBoard();
	}

	/** A run that no individual can end: the lower point limit is out of reach. */
	void runToMaxGeneration() throws Exception {
		setBoard(FOUR_PEGS);
		make = openControl().makePage;
		// Field 0 of the difficulty panel is the lower point limit; at 100000000 no individual
		// reaches it, so the maximum generation of 2 ends the run.
		setField(grid.difficultypanel, 0, "100000000");
		// Small selection, crossover and mutation counts keep each generation short.
		setField(make, SELECT, "2");
		setField(make, CROSS, "2");
		setField(make, MUTATE, "1");
		setField(make, MAX_GENERATION, "2");
		generate();
	}

	String log() throws Exception {
		// The log is the first text area in the tab, and it is read on the event thread.
		return onEdt(() -> all(make, JTextArea.class).get(0).getText());
	}

	@Test
	public void generateTilesTheBoardWithOnePegAnArea() throws Exception {
		setBoard(FOUR_PEGS);
		make = openControl().makePage;
		generate();

		int sum = 0;
		// Each answer rectangle must hold exactly one peg whose area equals the rectangle's size,
		// and the sizes must add up to 16, the cell count of the 4x4 board.
		for (Rectangle area : grid.getAnswerRectangles()) {
			ArrayList<Point> pegs = new ArrayList<Point>();
			for (int x = area.x; x < area.x + area.width; x++) {
				for (int y = area.y; y < area.y + area.height; y++) {
					if (grid.getPattern(x, y)) pegs.add(new Point(x, y));
				}
			}
			assertEquals(1, pegs.size());
			assertEquals(area.width * area.height, grid.getArea()[pegs.get(0).x][pegs.get(0).y]);
			sum += area.width * area.height;
		}
		assertEquals(16, sum);
		// After a run the window shows an evaluation, with Eval green and the mode set to EVAL.
		assertEquals(Color.green, main.evalButton.getBackground());
		assertEquals("EVAL", text(main.modeLabel));
		assertTrue(log().contains(" 0I "));
		assertTrue(log().contains("Generation end"));
		// The time label must be two-digit fields joined by colons.
		assertTrue(text(make.timeLabel).matches("\\d\\d:\\d\\d:\\d\\d"));

		click(make.clrNumButton);
		// Clear Numbers zeroes every area on the board, and each column is compared with a fresh
		// array of four zeros.
		for (int[] column : grid.getArea()) assertArrayEquals(new int[4], column);
		click(make.clrlogButton);
		assertEquals("", log());
	}

	@Test
	public void pointRangeKeepsTheRunGoingToMaxGeneration() throws Exception {
		runToMaxGeneration();
		assertTrue(log().contains("Generation end!"));
		assertTrue(log().contains(" 0S "));
		// The state label holds two integers split by a slash; the first must be positive and the
		// second at least 2.
		String[] state = text(make.genstateLabel).split("/");
		assertTrue(Integer.parseInt(state[0]) > 0);
		assertTrue(Integer.parseInt(state[1]) >= 2);

		// above the upper limit is out of range too
		setField(grid.difficultypanel, 0, "0");
		// Field 1 is the upper limit, and at 1 every individual's point lies above it.
		setField(grid.difficultypanel, 1, "1");
		setField(make, MAX_GENERATION, "1");
		generate();
		assertTrue(log().contains(" 0S "));
		assertTrue(log().contains("Generation end!"));

		// the lower limit eased during a run: the next selection ends it with that answer
		setField(grid.difficultypanel, 0, "100000000");
		setField(grid.difficultypanel, 1, "1000000000");
		setField(make, MAX_GENERATION, "1000");
		// The log is cleared first so that the wait below sees only this run's text.
		click(make.clrlogButton);
		// The button is clicked directly, without generate(), so that the limit can be changed
		// while the run is still going.
		click(make.genButton);
		JTextArea logArea = all(make, JTextArea.class).get(0);
		waitFor("a selection", RUN_LIMIT, () -> logArea.getText().contains(" 0S "));
		setField(grid.difficultypanel, 0, "0");
		waitFor("run to end", RUN_LIMIT, () -> make.genButton.isEnabled());
		// With %n on both sides, only a line that reads exactly "Generation end" matches, not the
		// "Generation end!" written when the maximum generation is reached.
		assertTrue(log().contains(String.format("%nGeneration end%n")));
	}

	@Test
	public void graphPlotsTheRun() throws Exception {
		runToMaxGeneration();
		// The control dialog is the window that holds the tab.
		ControlDialog control = (ControlDialog) SwingUtilities.getWindowAncestor(make);
		JTabbedPane tabs = all(control.getContentPane(), JTabbedPane.class).get(0);
		run(() -> tabs.setSelectedComponent(control.graphPage));
		// GA's geneinfo list must hold at least two entries before the plot is checked.
		assertTrue(grid.ga.geneinfo.size() >= 2);
		BufferedImage plain = picture(control.graphPage);
		assertTrue(dark(plain) > 0);

		// Each toggle must change the picture: Log against the plain plot, and Mutate Count
		// against Log.
		click(button(control.graphPage, "Log"));
		BufferedImage log = picture(control.graphPage);
		click(button(control.graphPage, "Mutate Count"));
		BufferedImage mutate = picture(control.graphPage);
		assertFalse(same(plain, log));
		assertFalse(same(log, mutate));
	}

	static BufferedImage picture(Component c) throws Exception {
		// Paints the component into an RGB image on the event thread; a component of zero width or
		// height makes the BufferedImage constructor throw IllegalArgumentException.
		return onEdt(() -> {
			BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			c.paint(image.getGraphics());
			return image;
		});
	}

	static int dark(BufferedImage image) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// The low byte of getRGB is blue, so a pixel counts when it is not pure white and
				// its blue is below 0x80; black counts, while white and pure blue do not.
				if ((image.getRGB(x, y) & 0xffffff) != 0xffffff && (image.getRGB(x, y) & 0xff) < 0x80) n++;
			}
		}
		return n;
	}

	static boolean same(BufferedImage a, BufferedImage b) {
		// The loops run over a's size, so b must be at least as large as a.
		for (int x = 0; x < a.getWidth(); x++) {
			for (int y = 0; y < a.getHeight(); y++) {
				if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
			}
		}
		return true;
	}

	@Test
	public void tilingCheckOfTheGeneticSearch() throws Exception {
		setBoard("0 . 0",
		         ". . .");
		GA ga = new GA(grid);
		Rectangle left = new Rectangle(0, 0, 2, 2), right = new Rectangle(2, 0, 1, 2);
		// Rectangles are matched to pegs in list order: left 2x2 then right 1x2 passes, but the
		// same pair reversed fails.
		assertTrue(ga.check(new ArrayList<Rectangle>(Arrays.asList(left, right))));
		assertFalse(ga.check(new ArrayList<Rectangle>(Arrays.asList(right, left))));
		// The second rectangle holds the peg at (2,0), but cell (0,1) is left uncovered.
		assertFalse(ga.check(new ArrayList<Rectangle>(Arrays.asList(new Rectangle(0, 0, 1, 1), new Rectangle(1, 0, 2, 2)))));
		// These two rectangles overlap in column 1.
		assertFalse(ga.check(new ArrayList<Rectangle>(Arrays.asList(left, new Rectangle(1, 0, 2, 2)))));
		// This pair leaves cells (0,1) and (1,1) uncovered.
		assertFalse(ga.check(new ArrayList<Rectangle>(Arrays.asList(new Rectangle(0, 0, 2, 1), right))));
		assertFalse(ga.check(new ArrayList<Rectangle>()));
	}

	@Test
	public void generateButtonShowsARunUntilItEndsOrStops() throws Exception {
		setBoard(FOUR_PEGS);
		make = openControl().makePage;
		click(make.genButton);
		// While a run is going the button stays disabled and green.
		assertFalse(make.genButton.isEnabled());
		assertEquals(Color.GREEN, make.genButton.getBackground());
		waitFor("run to end", RUN_LIMIT, () -> make.genButton.isEnabled());
		// Once the button is enabled again, no thread may still be inside GA.exec.
		assertFalse(gaRunning());
		assertNotEquals(Color.GREEN, make.genButton.getBackground());

		// no tiling: neither peg has a free cell, so the run only ends by STOP
		setBoard("0 0");
		click(make.genButton);
		// The pause gives the run thread time to start before its frames are counted.
		Thread.sleep(500);
		assertTrue(gaRunning());
		assertFalse(make.genButton.isEnabled());
		click(make.stopButton);
		// STOP enables the button at once, but the run thread may still be unwinding, so the next
		// line waits for its GA.exec frames to disappear.
		assertTrue(make.genButton.isEnabled());
		assertNotEquals(Color.GREEN, make.genButton.getBackground());
		waitFor("STOP to end the run", RUN_LIMIT, () -> !gaRunning());

		// two pegs that cannot both take two cells: STOP still ends the run
		setBoard("0 . 0");
		click(make.genButton);
		Thread.sleep(500);
		click(make.stopButton);
		waitFor("STOP to end the run", RUN_LIMIT, () -> !gaRunning());

		// Generate pressed while a stopped run is still ending starts no second run beside it
		setBoard(FOUR_PEGS);
		// A lower limit that is never reached keeps this run going until it is stopped.
		setField(grid.difficultypanel, 0, "100000000");
		click(make.genButton);
		// Waiting for shortsleep places STOP between two steps of a live run, and Generate is then
		// pressed before that run has ended.
		waitFor("a pause between two steps", RUN_LIMIT, () -> inGA("shortsleep") > 0);
		click(make.stopButton);
		click(make.genButton);
		Thread.sleep(500);
		assertTrue(inGA("exec") <= 1);
		click(make.stopButton);
		waitFor("STOP to end the run", RUN_LIMIT, () -> !gaRunning());
	}
}
