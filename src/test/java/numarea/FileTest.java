/*
 * Round-trips puzzles through the 基本 tab's save and load buttons, answering the file chooser and
 * any option pane the way a user would. The tests check that a saved board reloads with the same
 * pegs, numbers, hidden and preset cells, difficulty point and size fields. They also check that
 * an existing file is replaced only after Yes, that a file may lack its optional parts, and that a
 * broken file leaves the board as it was.
 */
package numarea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Save and load of puzzle files from the 基本 tab. */
public class FileTest extends Harness {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Loading is taken as finished once the file name label shows the file's name. Set refused
	 * when an error pane is expected; it is dismissed with OK.
	 */
	private void load(ControlDialog control, File file, boolean refused) throws Exception {
		clickLater(button(control.designPage, "load"));
		chooseFile(file);
		if (refused) answer(JOptionPane.OK_OPTION);
		waitFor("load to finish", 10000, () -> file.getName().equals(main.filenameLabel.getText()));
		paintBoard();
	}

	@Test
	public void savedBoardLoadsBackExactly() throws Exception {
		setBoard("2 . . 3",
		         "2 . 0 .",
		         ". 4 . .");
		run(() -> {
			grid.getPreShapeTable()[2][1] = true;
			grid.getPreNumTable()[0][1] = 2;
		});
		click(main.solveButton);
		// The solve fixes the difficulty point that the saved file must carry.
		int point = grid.getDifficultypoint();
		ControlDialog control = openControl();

		// a folder that is not there: the user is told and the path is not taken
		clickLater(button(control.designPage, "save"));
		chooseFile(new File(folder.getRoot(), "missing/puzzle"));
		answer(JOptionPane.OK_OPTION);
		// After the refused path, the file name label must not switch to the new name.
		assertNotEquals("puzzle.xml", text(main.filenameLabel));

		clickLater(button(control.designPage, "save"));
		// The chooser is given the name without an extension, and the test expects the save to add
		// .xml.
		chooseFile(new File(folder.getRoot(), "puzzle"));
		File saved = new File(folder.getRoot(), "puzzle.xml");
		waitFor("save to finish", 10000, () -> "puzzle.xml".equals(main.filenameLabel.getText()));
		String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.startsWith("<?xml"));
		// Size, name and difficulty are expected as attributes in this order on one element.
		assertTrue(xml.contains("width=\"4\" height=\"3\" name=\"NumberArea\" difficult=\"" + point + "\""));

		boolean[][] pegs = grid.getPattern();
		int[][] numbers = grid.getArea();
		// A 2x1 board is loaded in before loading the file, so every check below must come from
		// the file.
		setBoard("2 .");
		load(control, saved, false);

		assertEquals(4, grid.getBWidth());
		assertEquals(3, grid.getBHeight());
		assertArrayEquals(pegs, grid.getPattern());
		assertArrayEquals(numbers, grid.getArea());
		assertTrue(grid.getPreShapeTable()[2][1]);
		assertEquals(2, grid.getPreNumTable()[0][1]);
		assertTrue(text(main.pointLabel).startsWith(point + " "));
		JTextField width = all(control.designPage, JTextField.class).get(0);
		JTextField height = all(control.designPage, JTextField.class).get(1);
		assertEquals("4", width.getText());
		assertEquals("3", height.getText());
	}

	@Test
	public void overwriteNeedsYes() throws Exception {
		File file = folder.newFile("old.xml");
		Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		ControlDialog control = openControl();

		clickLater(button(control.designPage, "save"));
		chooseFile(file);
		// No must leave the old contents untouched. Yes lets the save replace them, which is seen
		// as the file growing past its 3 bytes.
		answer(JOptionPane.NO_OPTION);
		assertEquals("old", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		clickLater(button(control.designPage, "save"));
		chooseFile(file);
		answer(JOptionPane.YES_OPTION);
		waitFor("overwrite", 10000, () -> file.length() > 3);
	}

	@Test
	public void fileWithoutOptionalPartsLoads() throws Exception {
		File file = folder.newFile("bare.xml");
		// Only size, pattern and hint are given: P marks a peg, . an empty cell, and the hint has
		// one number per cell.
		Files.write(file.toPath(), "<problem width=\"3\" height=\"1\"><pattern>P . P</pattern><hint>2 0 1</hint></problem>"
				.getBytes(StandardCharsets.UTF_8));
		ControlDialog control = openControl();
		load(control, file, false);

		assertEquals(3, grid.getBWidth());
		assertArrayEquals(new boolean[][] { { true }, { false }, { true } }, grid.getPattern());
		assertEquals(2, grid.getArea()[0][0]);
		// With no difficulty attribute, the point label is expected to start with -1.
		assertTrue(text(main.pointLabel).startsWith("-1 "));
	}

	@Test
	public void badFileIsReportedAndAppliesNoLayer() throws Exception {
		setBoard("2 . 3");
		File file = folder.newFile("junk.xml");
		Files.write(file.toPath(), "not a puzzle".getBytes(StandardCharsets.UTF_8));
		ControlDialog control = openControl();
		// Unparseable text: the error pane is answered, and the 3x1 board 2 . 3 must stay as it
		// was.
		load(control, file, true);

		assertEquals(3, grid.getBWidth());
		assertFalse(grid.getPattern()[1][0]);
		assertEquals(3, grid.getArea()[2][0]);

		// the hint layer is one number short: no pegs without their numbers
		File shorter = folder.newFile("short.xml");
		Files.write(shorter.toPath(), "<problem width=\"3\" height=\"1\"><pattern>P . P</pattern><hint>2 0</hint></problem>"
				.getBytes(StandardCharsets.UTF_8));
		load(control, shorter, true);
		assertEquals(0, grid.countPegs());
	}
}
