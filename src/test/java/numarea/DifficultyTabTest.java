package numarea;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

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

	private Color solve() throws Exception {
		click(main.solveButton);
		return main.solveButton.getBackground();
	}

	@Test
	public void deadEndBoxDecidesWhetherSolveFinishes() throws Exception {
		setBoard(DEAD_END_BOARD);
		openControl();
		assertEquals(Color.green, solve());

		click(button(grid.difficultypanel, "凹"));
		assertEquals(Color.RED, solve());

		click(button(grid.difficultypanel, "凹"));
		assertEquals(Color.green, solve());
	}
}
