/*
 * Checks the 難度 tab. Tests toggle solver technique boxes and read the solve button's colour, step
 * and replay the answer history, capture the unevenness printout, read the answer shape list, and
 * add area and shape constraint entries to check their counts and penalties. Boards are laid out
 * with the harness's setBoard. A constraint entry is made by filling a control box and pressing
 * its make button, then typing a limit into the newest entry.
 */
package numarea;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.Test;

/** The 難度 tab: solver techniques, answer replay, unevenness, point range and shape constraints. */
public class DifficultyTabTest extends Harness {
	/** Solved with every default technique; without 凹 (dead end) the solver gets stuck. */
	static final String[] DEAD_END_BOARD = {
		". . . . .",
		". . . 2 3",
		". 9 . . .",
		". 2 . 3 .",
		". 2 2 . 2" };

	/**
	 * The button's background after the click is the result: these tests expect green when the
	 * solve finishes and red when it gets stuck.
	 */
	private Color solve() throws Exception {
		click(main.solveButton);
		return main.solveButton.getBackground();
	}

	@Test
	public void deadEndBoxDecidesWhetherSolveFinishes() throws Exception {
		setBoard(DEAD_END_BOARD);
		openControl();
		assertEquals(Color.green, solve());

		// Unticking 凹 makes the same board stall, and ticking it again restores green, so the box
		// is read at each solve.
		click(button(grid.difficultypanel, "凹"));
		assertEquals(Color.RED, solve());

		click(button(grid.difficultypanel, "凹"));
		assertEquals(Color.green, solve());
	}

	/** Solved with 離島 (common part of the pegs that reach a cell); without it the solver gets stuck. */
	static final String[] COMMON_BOARD = {
		". . . 8 .",
		". . . . 2",
		". 6 . . .",
		". . . . 3",
		"4 . . 2 ." };

	@Test
	public void techniqueBoxesChangeWhatSolveFinds() throws Exception {
		setBoard(COMMON_BOARD);
		openControl();
		assertEquals(Color.green, solve());
		click(button(grid.difficultypanel, "離島"));
		assertEquals(Color.RED, solve());
	}

	/**
	 * Number of answer rectangles the replay is currently showing.
	 */
	private int shown() {
		return grid.getSolver().getSequenceRectangles().size();
	}

	@Test
	public void answerReplaySteps() throws Exception {
		setBoard(DEAD_END_BOARD);
		openControl();
		solve();
		DifficultyPanel.HistoryPanel history = grid.difficultypanel.historypanel;
		JSlider slider = history.slider;
		// The dead-end board's answer ends at step 9, and after a solve the slider starts there
		// with all 9 shown.
		assertEquals(9, slider.getMaximum());
		assertEquals(9, shown());

		click(button(history, "-1"));
		assertEquals(8, slider.getValue());
		assertEquals(8, shown());
		click(button(history, "+1"));
		assertEquals(9, shown());
		// A +1 at the end is expected to stay at 9.
		click(button(history, "+1"));
		assertEquals(9, slider.getValue());

		// run restarts from an earlier step, so fewer than 9 are shown just after the click. It
		// then climbs back to 9 within ten seconds.
		click(button(history, "run"));
		assertTrue(shown() < 9);
		waitFor("replay to end", 10000, () -> slider.getValue() == 9);
		assertEquals(9, shown());

		// Stop is checked by sampling: the value read 300 ms after ■ must be short of 9 and must
		// not move during the next 600 ms.
		click(button(history, "run"));
		Thread.sleep(500);
		click(button(history, "■"));
		Thread.sleep(300);
		int stopped = slider.getValue();
		Thread.sleep(600);
		assertTrue(stopped < 9);
		assertEquals(stopped, slider.getValue());
		assertEquals(stopped, shown());
	}

	@Test
	public void unevenPrintShowsTheErodedTables() throws Exception {
		setBoard(DEAD_END_BOARD);
		openControl();
		solve();
		// System.out is swapped to capture the P button's printout and restored in finally, so a
		// failing click cannot leave later output going into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			click(button(grid.difficultypanel.unevenpanel, "P"));
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text.startsWith("average="));
		assertTrue(text.contains("---- average table"));
		assertTrue(text.contains("expand2"));
		// The printout must end with the X count line, with only whitespace after it.
		assertTrue(text.matches("(?s).*X counts = \\d+\\s*"));
	}

	@Test
	public void shapeTableListsTheAnswer() throws Exception {
		setBoard(DEAD_END_BOARD);
		ControlDialog control = openControl();
		solve();
		JTabbedPane tabs = all(control.getContentPane(), JTabbedPane.class).get(0);
		// The shape page is selected on the event thread before its text area is read.
		run(() -> tabs.setSelectedComponent(control.shapePage));
		String table = onEdt(() -> all(control.shapePage, JTextArea.class).get(0).getText());
		// One line per area is expected, holding the area, its count and then the dimensions with
		// that count. For example, area 2 occurs 5 times, as 2x1.
		assertEquals(String.format("   2    5   2x1=5%n   3    2   3x1=2%n   9    1   3x3=1%n"), table);
	}

	/**
	 * Area entries compare rectangle area using areacmp and the number of such rectangles using
	 * cmp. The first SizeControlPanel under the panel is used.
	 */
	private DifficultyPanel.ConstraintElem addArea(int area, String areacmp, String cmp, int limit) throws Exception {
		DifficultyPanel.SizeControlPanel box = all(grid.difficultypanel, DifficultyPanel.SizeControlPanel.class).get(0);
		run(() -> {
			box.makesizefield.setText("" + area);
			box.areacombo.setSelectedItem(areacmp);
			box.cntcombo.setSelectedItem(cmp);
		});
		click(box.make);
		return setLimit(limit);
	}

	private DifficultyPanel.ConstraintElem addShape(int longside, int shortside, String cmp, int limit) throws Exception {
		DifficultyPanel.ShapeControlPanel box = all(grid.difficultypanel, DifficultyPanel.ShapeControlPanel.class).get(0);
		run(() -> {
			box.longsidefield.setText("" + longside);
			box.shortsidefield.setText("" + shortside);
			box.cntcombo.setSelectedItem(cmp);
		});
		click(box.make);
		return setLimit(limit);
	}

	/** Types the limit into the newest entry and confirms it with Enter. */
	private DifficultyPanel.ConstraintElem setLimit(int limit) throws Exception {
		ArrayList<DifficultyPanel.ConstraintElem> list = grid.difficultypanel.shapeconstraintlist;
		// The newest entry is the last one in shapeconstraintlist. postActionEvent fires the
		// field's action listeners as Enter would.
		DifficultyPanel.ConstraintElem elem = list.get(list.size() - 1);
		run(() -> {
			elem.field.setText("" + limit);
			elem.field.postActionEvent();
		});
		return elem;
	}

	@Test
	public void shapeConstraintEntries() throws Exception {
		setBoard(MakeTabTest.FOUR_PEGS);
		ControlDialog control = openControl();
		// One entry counts rectangles of area 2 or more, with a limit of at least 4. The other
		// counts 2x2 squares, with a limit of at most 4.
		DifficultyPanel.ConstraintElem area = addArea(2, ">=", ">=", 4);
		DifficultyPanel.ConstraintElem square = addShape(2, 2, "<=", 4);
		assertEquals(2, grid.difficultypanel.shapeconstraintlist.size());
		// Before any run, an entry's count label shows --.
		assertEquals("--", area.countlabel.getText());

		click(control.makePage.genButton);
		// The end of the run is taken to be the gen button becoming enabled again, within
		// MakeTabTest.RUN_LIMIT.
		waitFor("run to end", MakeTabTest.RUN_LIMIT, () -> control.makePage.genButton.isEnabled());
		int squares = 0;
		for (Rectangle r : grid.getAnswerRectangles()) if (r.width == 2 && r.height == 2) squares++;
		// After the run the area entry shows 4, and the square entry shows the number of 2x2
		// answer rectangles counted just above.
		assertEquals("4", area.countlabel.getText());
		assertEquals("" + squares, square.countlabel.getText());

		// -- sets every entry's limit to -1 and its label to --. The button 0 then sets every
		// limit, and every field, to 0.
		click(button(grid.difficultypanel, "--"));
		assertEquals(-1, area.limit);
		assertEquals(-1, square.limit);
		assertEquals("--", square.countlabel.getText());
		click(button(grid.difficultypanel, "0"));
		assertEquals(0, area.limit);
		assertEquals("0", square.field.getText());
		// Typing alone does not change the limit. Set applies the field's text.
		run(() -> area.field.setText("3"));
		assertEquals(0, area.limit);
		click(button(grid.difficultypanel, "Set"));
		assertEquals(3, area.limit);

		// The click is sent through the entry's own mouse listeners so that it selects the entry.
		// DEL then removes just that entry from the list and from its parent.
		MouseEvent e = new MouseEvent(area, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false);
		run(() -> {
			for (MouseListener l : area.getMouseListeners()) l.mouseClicked(e);
		});
		click(button(grid.difficultypanel, "DEL"));
		assertEquals(Arrays.asList(square), grid.difficultypanel.shapeconstraintlist);
		assertNull(area.getParent());
	}

	@Test
	public void shapeConstraintPenalties() throws Exception {
		openControl();
		DifficultyPanel panel = grid.difficultypanel;
		// Three rectangles of area 2 (two 2x1 and one 1x2) and one 3x3 of area 9.
		ArrayList<Rectangle> recs = new ArrayList<Rectangle>(Arrays.asList(new Rectangle(0, 0, 2, 1),
				new Rectangle(0, 1, 1, 2), new Rectangle(2, 0, 2, 1), new Rectangle(0, 3, 3, 3)));
		String[][] cases = {
			// kind, area or long side, area comparison or short side, count comparison, limit, penalty,
			// rectangles marked as errors
			{ "shape", "2", "1", "=", "4", "2", "3" },
			{ "shape", "2", "1", "<=", "1", "4", "3" },
			{ "shape", "2", "1", "<=", "3", "0", "0" },
			{ "shape", "1", "2", ">=", "5", "4", "3" },
			{ "area", "2", "=", "=", "1", "4", "3" },
			{ "area", "2", "=", "=", "3", "0", "0" },
			{ "area", "2", "<=", "<=", "3", "0", "0" },
			{ "area", "4", ">=", "<=", "0", "9", "1" },
			{ "area", "3", ">=", ">=", "3", "2", "1" },
			{ "area", "3", ">=", "=", "3", "6", "1" } };
		// Each case adds one entry and checks it. For example, in shape 2 1 with = 4, all three
		// rectangles of size 2 by 1, taken in either orientation, are expected to be marked, with
		// penalty 2.
		for (String[] c : cases) {
			int limit = Integer.parseInt(c[4]);
			if (c[0].equals("shape")) addShape(Integer.parseInt(c[1]), Integer.parseInt(c[2]), c[3], limit);
			else addArea(Integer.parseInt(c[1]), c[2], c[3], limit);
			assertEquals(Arrays.toString(c), Integer.parseInt(c[5]), panel.shapeeval(recs));
			// isOkShape on the first rectangle is expected to be true exactly when the case's
			// penalty is 0.
			assertEquals(Arrays.toString(c), c[5].equals("0"), panel.isOkShape(recs.get(0), false));
			assertEquals(Arrays.toString(c), Integer.parseInt(c[6]), panel.getshapeerrorrecs(recs).size());
			// Entries are deleted between cases, so each case's results come from its own entry
			// alone.
			run(panel::delallelems);
		}
	}
}
