/*
 * Drives the main window with simulated clicks, drags, right-clicks and key presses on board cells
 * and on its mode buttons, then checks the grid's tables and the labels the window shows. Boards
 * are given as text rows read top to bottom: a number is a peg carrying that area and a dot is a
 * cell without a peg. Grid tables are indexed column first, so getArea()[x][y] is the cell in
 * column x of row y. The last test calls the Util helpers directly with the inputs the solver
 * passes them.
 */
package numarea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTabbedPane;

import org.junit.Test;

/** The main window's jobs: pegs, cutting, solving, evaluating, playing, clearing and keys. */
public class MainWindowTest extends Harness {
	/** A puzzle with one answer: two 2x1 on top, a 3x2 and a 1x2 below. */
	static final String[] SMALL = {
		"2 . 2 .",
		". . . 2",
		". . 6 ." };

	@Test
	public void startsOnATenByTenBoardInSetMode() throws Exception {
		assertEquals(new Dimension(10, 10), grid.getGridSize());
		assertEquals("SET", text(main.modeLabel));
		assertFalse(main.playButton.isEnabled());

		// The dialog must come back as the same object after dispose, so the window keeps one
		// control dialog and shows it again instead of building a new one.
		ControlDialog control = openControl();
		JTabbedPane tabs = all(control.getContentPane(), JTabbedPane.class).get(0);
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTitleAt(i));
		assertEquals(Arrays.asList("基本", "難度", "作成", "グラフ", "形状"), titles);
		run(control::dispose);
		assertSame(control, openControl());
	}

	@Test
	public void rightClickTogglesAPegAndItsTwin() throws Exception {
		// (2,3) and (7,6) are images of each other under a half turn of the 10x10 board (9-2 = 7,
		// 9-3 = 6), so one click sets both cells and the peg count reads 2.
		rightClick(2, 3);
		assertTrue(grid.getPattern(2, 3));
		assertTrue(grid.getPattern(7, 6));
		assertEquals("2", text(main.pegnumLabel));

		// Clicking the twin rather than the first cell clears both, so either cell of a pair
		// toggles the whole pair.
		rightClick(7, 6);
		assertFalse(grid.getPattern(2, 3));
		assertFalse(grid.getPattern(7, 6));
		assertEquals("0", text(main.pegnumLabel));
	}

	@Test
	public void cutWritesTheAreaOnItsOnePeg() throws Exception {
		setBoard("0 . 0",
		         ". . .");
		click(main.cutButton);
		// The 3x1 row holds both pegs, so no area is written (the peg keeps 0) and no rectangle is
		// fixed.
		drag(0, 0, 2, 0);
		assertEquals(0, grid.getArea()[0][0]);
		assertTrue(grid.getFixRectangles().isEmpty());

		// The 2x2 square from (0,0) to (1,1) holds only the peg at (0,0), so its size 4 is written
		// on that peg and the rectangle is kept as Rectangle(x, y, width, height).
		drag(0, 0, 1, 1);
		assertEquals(4, grid.getArea()[0][0]);
		assertEquals(Arrays.asList(new Rectangle(0, 0, 2, 2)), grid.getFixRectangles());
	}

	@Test
	public void solveFillsTheAnswerOrTurnsRed() throws Exception {
		setBoard(SMALL);
		click(main.solveButton);
		assertEquals(Color.green, main.solveButton.getBackground());
		assertEquals("SOLVE", text(main.modeLabel));
		// The answer is listed in this order: the two upper 2x1 areas left to right, then the 3x2
		// and the 1x2 below.
		assertEquals(Arrays.asList(new Rectangle(0, 0, 2, 1), new Rectangle(2, 0, 2, 1), new Rectangle(0, 1, 3, 2),
				new Rectangle(3, 1, 1, 2)), grid.getAnswerRectangles());
		int point = grid.getDifficultypoint();
		// The label is the integer point followed by point/12.0 padded to six characters; for
		// example a point of 30 shows "30   2.50".
		assertEquals(String.format("%d %6.2f", point, point / 12.0), text(main.pointLabel));
		assertTrue(text(main.runtimeLabel).trim().matches("\\d+\\.\\d{3}"));

		// no rectangle of 9 cells fits, so the solver meets a conflict and stops unsolved
		setBoard("9 .",
		         ". .");
		click(main.solveButton);
		// A failed solve turns the button red and leaves no answer rectangles behind.
		assertEquals(Color.RED, main.solveButton.getBackground());
		assertTrue(grid.getAnswerRectangles().isEmpty());
	}

	@Test
	public void evalRatesTheCells() throws Exception {
		setBoard(SMALL);
		click(main.evalButton);
		assertEquals(Color.green, main.evalButton.getBackground());
		assertEquals("EVAL", text(main.modeLabel));
		int rated = 0;
		// Each positive level counts as a rated cell; a zero means the cell was left unrated.
		for (int[] column : grid.getDifficultytable()) {
			for (int level : column) if (level > 0) rated++;
		}
		assertEquals(12, rated);
		// Eval writes the same point format as Solve, with the integer point coming first.
		assertTrue(text(main.pointLabel).startsWith(grid.getDifficultypoint() + " "));

		// the corner lies only in the 2's upper area, walled on two sides: a plug of level 2
		setBoard(". . . 3",
		         "2 . 4 .",
		         ". 3 . .");
		click(main.evalButton);
		// Index [0][0] is the upper-left cell, which on this board holds no peg.
		assertEquals(2, grid.getDifficultytable()[0][0]);
	}

	@Test
	public void playKeepsCutAreasAndTakesNewOnes() throws Exception {
		setBoard("0 . 0 .");
		click(main.cutButton);
		// The cut is made in Cut mode before Play starts, so the next assertion shows that Play
		// keeps existing cuts.
		drag(0, 0, 1, 0);
		click(main.playButton);
		assertEquals("PLAY", text(main.modeLabel));
		assertEquals(Arrays.asList(new Rectangle(0, 0, 2, 1)), grid.getFixRectangles());

		drag(2, 0, 3, 0);
		assertEquals(2, grid.getFixRectangles().size());

		// In Play mode Clear removes every fixed rectangle but does not leave Play.
		click(main.clearButton);
		assertTrue(grid.getFixRectangles().isEmpty());
		assertEquals("PLAY", text(main.modeLabel));

		// A digit typed while the left button is held over a cell goes into the play table, here
		// at (3,0), a cell with no peg.
		mouse(MouseEvent.MOUSE_PRESSED, 3, 0, InputEvent.BUTTON1_MASK);
		key('4');
		mouse(MouseEvent.MOUSE_RELEASED, 3, 0, InputEvent.BUTTON1_MASK);
		assertEquals(4, grid.getPlaytbl()[3][0]);
	}

	@Test
	public void clearDependsOnTheMode() throws Exception {
		setBoard("2 . 0",
		         ". . .");
		click(main.cutButton);
		// The 1x2 column at x = 2 holds only the peg at (2,0), so its area becomes 2.
		drag(2, 0, 2, 1);
		// After one Clear in Cut mode the cut rectangle and its area are both still there.
		click(main.clearButton);
		assertEquals(1, grid.getFixRectangles().size());
		assertEquals(2, grid.getArea()[2][0]);
		// A second Clear removes the rectangles and zeroes the area numbers, including the given 2
		// at (0,0), while the pegs stay.
		click(main.clearButton);
		assertTrue(grid.getFixRectangles().isEmpty());
		assertEquals(0, grid.getArea()[0][0]);
		assertTrue(grid.getPattern(0, 0));
		assertEquals("CUT", text(main.modeLabel));

		click(main.setButton);
		// The area is written straight into the grid on the event thread so that Set mode's Clear
		// has a number to remove.
		run(() -> grid.getArea()[0][0] = 2);
		// In Set mode Clear removes the pegs as well as their numbers.
		click(main.clearButton);
		assertEquals(0, grid.countPegs());
		assertEquals(0, grid.getArea()[0][0]);
		assertEquals("SET", text(main.modeLabel));
	}

	@Test
	public void zeroOrSpaceClearsTheNumberUnderThePressedButton() throws Exception {
		setBoard("2 3 .");
		// A key only acts on the cell under a pressed button, so each key here is sent between a
		// press and a release.
		mouse(MouseEvent.MOUSE_PRESSED, 0, 0, InputEvent.BUTTON1_MASK);
		key('0');
		mouse(MouseEvent.MOUSE_RELEASED, 0, 0, InputEvent.BUTTON1_MASK);
		assertEquals(0, grid.getArea()[0][0]);
		assertEquals(3, grid.getArea()[1][0]);

		click(main.cutButton);
		mouse(MouseEvent.MOUSE_PRESSED, 1, 0, InputEvent.BUTTON1_MASK);
		// In Cut mode a nonzero digit leaves the number unchanged, while the space on the next key
		// clears it.
		key('5');
		assertEquals(3, grid.getArea()[1][0]);
		key(' ');
		mouse(MouseEvent.MOUSE_RELEASED, 1, 0, InputEvent.BUTTON1_MASK);
		assertEquals(0, grid.getArea()[1][0]);
		// after the release no cell is under the cursor
		key('0');
	}

	@Test
	public void utilHelpersAsTheSolverUsesThem() {
		// Pairs are the width x height factorizations of the area, ordered by width; an area of 0
		// gives none.
		assertEquals(Arrays.asList(new Dimension(1, 6), new Dimension(2, 3), new Dimension(3, 2), new Dimension(6, 1)),
				Util.getCombinations(6));
		assertTrue(Util.getCombinations(0).isEmpty());
		// The corners may come in any order and are inclusive: x spans 1..3 (width 3) and y spans
		// 2..5 (height 4).
		assertEquals(new Rectangle(1, 2, 3, 4), Util.makeRectangle(new Point(3, 5), new Point(1, 2)));
		// The 1x1 rectangle grows to take in (3,2): x spans 1..3 and y spans 1..2, which gives a
		// size of 3x2.
		assertEquals(new Rectangle(1, 1, 3, 2), Util.makeRectangle(new Rectangle(1, 1, 1, 1), new Point(3, 2)));
		// The intersection of all three rectangles is column 1, rows 0..1; an empty list gives
		// null and disjoint rectangles give an empty result.
		assertEquals(new Rectangle(1, 0, 1, 2), Util.getCommonRectangle(new ArrayList<Rectangle>(Arrays.asList(
				new Rectangle(0, 0, 2, 2), new Rectangle(1, 0, 2, 2), new Rectangle(1, 0, 1, 3)))));
		assertNull(Util.getCommonRectangle(new ArrayList<Rectangle>()));
		assertTrue(Util.getCommonRectangle(new Rectangle(0, 0, 1, 1), new Rectangle(2, 2, 1, 1)).isEmpty());
		// For width 5 and height 3, isInside accepts x = 3 but rejects x = 4, while isOn accepts
		// (4,2) and rejects x = 5.
		assertTrue(Util.isInside(new Point(3, 1), 5, 3));
		assertFalse(Util.isInside(new Point(4, 1), 5, 3));
		assertTrue(Util.isOn(new Point(4, 2), 5, 3));
		assertFalse(Util.isOn(new Point(5, 0), 5, 3));
		boolean[][] table = { { true, false } };
		// The copy's rows are separate arrays, so changing the copy leaves the source unchanged.
		boolean[][] copy = Util.deepcopy(table);
		copy[0][0] = false;
		assertArrayEquals(new boolean[] { true, false }, table[0]);
	}
}
