/*
 * Drives the 基本 tab through the harness. Each test resizes, zooms, selects or toggles cells with
 * button clicks and simulated mouse events on the board, then checks the grid's pegs, numbers,
 * preset tables, cell size and labels. The before-step takes the tab from a freshly opened control
 * dialog and picks the width and height fields by position, so the first two text fields under the
 * tab must stay width, then height. Mouse positions are given as cell indices, and the harness
 * converts them to pixels.
 */
package numarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The 基本 tab: size, zoom, copy and paste, symmetry, hidden cells, preset numbers and images. */
public class BasicTabTest extends Harness {
	/**
	 * Gives each test an empty folder for the GIF file, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	DesignPanel tab;
	JTextField widthField, heightField;

	@Before
	public void openTab() throws Exception {
		tab = openControl().designPage;
		widthField = all(tab, JTextField.class).get(0);
		heightField = all(tab, JTextField.class).get(1);
	}

	/**
	 * Both fields are set on the event thread before OK is pressed, so the OK handler reads the
	 * new text.
	 */
	private void resize(String w, String h) throws Exception {
		run(() -> {
			widthField.setText(w);
			heightField.setText(h);
		});
		click(button(tab, "OK"));
	}

	private JLabel unitLabel() {
		for (JLabel label : all(tab, JLabel.class)) {
			// Takes the first label whose trimmed text is all digits. Any other all-digit label
			// placed earlier would be picked instead.
			if (label.getText().trim().matches("\\d+")) return label;
		}
		throw new AssertionError("no unit label");
	}

	@Test
	public void okResizesWithinOneTo150() throws Exception {
		resize("7", "4");
		assertEquals(new Dimension(7, 4), grid.getGridSize());
		// Out-of-range sizes are expected to be clamped: 200 becomes 150 and 0 becomes 1.
		resize("200", "0");
		assertEquals(new Dimension(150, 1), grid.getGridSize());
		// A non-numeric width is expected to leave the size as it was.
		resize("x", "5");
		assertEquals(new Dimension(150, 1), grid.getGridSize());
	}

	@Test
	public void zoomButtonsChangeTheCellSize() throws Exception {
		click(button(tab, "+1"));
		assertEquals(33, grid.getUnit());
		click(button(tab, "-1"));
		assertEquals(32, grid.getUnit());
		click(button(tab, "Zoom In"));
		assertEquals(40, grid.getUnit());
		assertEquals("40", text(unitLabel()).trim());
		// From 40, eight -1 steps give 32, and one Zoom Out is then expected to give 25. Twelve
		// more Zoom Outs must stop at 2.
		for (int i = 0; i < 8; i++) click(button(tab, "-1"));
		click(button(tab, "Zoom Out"));
		assertEquals(25, grid.getUnit());
		for (int i = 0; i < 12; i++) click(button(tab, "Zoom Out"));
		assertEquals(2, grid.getUnit());
		assertEquals("2", text(unitLabel()).trim());
	}

	@Test
	public void copyPasteAndClearTheSelection() throws Exception {
		setBoard("2 . . . .",
		         ". 3 . . .",
		         ". . . . .",
		         ". . . . .");
		click(main.cutButton);
		// After the cut button, this drag leaves a 2x2 selection from (0,0) to (1,1) for Copy to
		// take.
		drag(0, 0, 1, 1);
		click(button(tab, "Copy"));
		// A left press and release on one cell sets (2,2) as the paste point.
		mouse(MouseEvent.MOUSE_PRESSED, 2, 2, InputEvent.BUTTON1_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 2, 2, InputEvent.BUTTON1_MASK);
		click(button(tab, "Paste"));
		assertTrue(grid.getPattern(2, 2));
		assertTrue(grid.getPattern(3, 3));
		assertEquals(2, grid.getArea()[2][2]);
		assertEquals(3, grid.getArea()[3][3]);
		// Rotate 180 is ticked: each pasted cell is mirrored too
		assertTrue(grid.getPattern(4 - 2, 3 - 2));
		assertTrue(grid.getPattern(4 - 3, 3 - 3));
		// at the corner only the part that fits is pasted
		mouse(MouseEvent.MOUSE_PRESSED, 4, 3, InputEvent.BUTTON1_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 4, 3, InputEvent.BUTTON1_MASK);
		click(button(tab, "Paste"));
		// From (4,3) on the 5x4 board only the top-left copied cell fits, so only the 2 lands.
		assertEquals(2, grid.getArea()[4][3]);

		drag(2, 2, 3, 3);
		// Index 0 is the first of several Clear buttons. It empties the selected cells, while
		// (0,0), outside the selection, keeps its peg.
		click(button(tab, "Clear", 0));
		assertFalse(grid.getPattern(2, 2));
		assertFalse(grid.getPattern(3, 3));
		assertTrue(grid.getPattern(0, 0));
	}

	@Test
	public void symmetryBoxesChooseTheMirrors() throws Exception {
		click(button(tab, "vertical axis"));
		// With Rotate 180 already ticked, ticking the vertical axis gives four images. On this
		// starting board column 2 mirrors to 7 and row 3 mirrors to 6.
		rightClick(2, 3);
		assertTrue(grid.getPattern(2, 3));
		assertTrue(grid.getPattern(7, 3));
		assertTrue(grid.getPattern(7, 6));
		assertTrue(grid.getPattern(2, 6));

		// Unticking both boxes leaves no mirror, so the click at (0,0) adds a single peg: 4 + 1 =
		// 5.
		click(button(tab, "Rotate 180"));
		click(button(tab, "vertical axis"));
		rightClick(0, 0);
		assertEquals(5, grid.countPegs());
		assertTrue(grid.checkSymmetry(0, 0));

		// With only the horizontal axis ticked, (0,0) lacks its mirror, but the four-peg group
		// around (2,3) is still symmetric.
		click(button(tab, "horizontal axis"));
		assertFalse(grid.checkSymmetry(0, 0));
		assertTrue(grid.checkSymmetry(2, 3));
	}

	@Test
	public void symmetryImagesOfAllThreeAndOfTheCentre() throws Exception {
		setBoard(". . . . .",
		         ". . . . .",
		         ". . . . .");
		click(button(tab, "vertical axis"));
		click(button(tab, "horizontal axis"));
		// On the 5x3 board every image of the centre (2,1) is the centre itself, so it adds 1 peg.
		// The corner (0,0) adds itself plus (4,0), (0,2) and (4,2), giving 5.
		rightClick(2, 1);
		assertEquals(1, grid.countPegs());
		rightClick(0, 0);
		assertEquals(5, grid.countPegs());
		assertTrue(grid.getPattern(4, 2));
		assertTrue(grid.getPattern(4, 0));
		assertTrue(grid.getPattern(0, 2));
	}

	@Test
	public void hiddenDragsToggleCells() throws Exception {
		click(main.cutButton);
		drag(5, 5, 6, 6);
		AbstractButton hidden = button(tab, "Hidden");
		click(hidden);
		assertEquals("HID", text(main.modeLabel));
		assertEquals(Color.green, hidden.getBackground());
		// a right click starts no selection, so the one left from Cut is not toggled
		rightClick(0, 0);
		assertFalse(grid.getPreShapeTable()[5][5]);
		drag(1, 1, 2, 2);
		assertTrue(grid.getPreShapeTable()[1][1]);
		assertTrue(grid.getPreShapeTable()[2][2]);
		assertFalse(grid.getPreShapeTable()[3][3]);
		// A second drag flips each cell it covers: (2,2) goes back off and (3,3) comes on.
		drag(2, 2, 3, 3);
		assertFalse(grid.getPreShapeTable()[2][2]);
		assertTrue(grid.getPreShapeTable()[3][3]);

		// Index 2 is the third Clear button. It empties the hidden table and takes the mode's
		// green highlight off.
		click(button(tab, "Clear", 2));
		assertFalse(grid.getPreShapeTable()[1][1]);
		assertFalse(grid.getPreShapeTable()[3][3]);
		assertNotEquals(Color.green, hidden.getBackground());
	}

	@Test
	public void numberDragsPresetTheOnePegsNumber() throws Exception {
		setBoard("0 . 0",
		         ". . .");
		AbstractButton number = button(tab, "Number");
		click(number);
		assertEquals("NUM", text(main.modeLabel));
		assertEquals(Color.green, number.getBackground());
		drag(0, 0, 1, 1);
		assertEquals(4, grid.getPreNumTable()[0][0]);
		// A one-cell drag on the peg at (2,0) is expected to leave its preset at 0. The 1x2 drag
		// from (2,0) to (2,1) then sets it to 2.
		drag(2, 0, 2, 0);
		assertEquals(0, grid.getPreNumTable()[2][0]);
		drag(2, 0, 2, 1);
		assertEquals(2, grid.getPreNumTable()[2][0]);
		// One drag covers no peg and the other covers both pegs, and neither is expected to change
		// either preset.
		drag(0, 1, 2, 1);
		drag(0, 0, 2, 1);
		assertEquals(4, grid.getPreNumTable()[0][0]);
		assertEquals(2, grid.getPreNumTable()[2][0]);

		// Index 1 is the second Clear button. It resets the preset numbers and the mode's
		// highlight.
		click(button(tab, "Clear", 1));
		assertEquals(0, grid.getPreNumTable()[0][0]);
		assertEquals(0, grid.getPreNumTable()[2][0]);
		assertNotEquals(Color.green, number.getBackground());
	}

	@Test
	public void loadGifPutsAPegOnEachDarkPixel() throws Exception {
		// eight rows at least: the JDK's GIF codec garbles interlaced images with fewer
		BufferedImage image = new BufferedImage(3, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 8; y++) image.setRGB(x, y, 0xffffff);
		}
		// Only the black pixels at (0,0) and (2,5) are expected to become pegs. White pixels stay
		// empty.
		image.setRGB(0, 0, 0x000000);
		image.setRGB(2, 5, 0x000000);
		File file = new File(folder.getRoot(), "board.gif");
		ImageIO.write(image, "gif", file);

		// clickLater is used because the handler opens a modal chooser, which would block a
		// waiting click.
		clickLater(button(tab, "load gif"));
		chooseFile(file);
		// The width change is polled until the image board is in place. The board is then painted
		// before the checks.
		waitFor("image board", 10000, () -> grid.getBWidth() == 3);
		paintBoard();
		assertEquals(new Dimension(3, 8), grid.getGridSize());
		assertEquals(2, grid.countPegs());
		assertTrue(grid.getPattern(0, 0));
		assertTrue(grid.getPattern(2, 5));
		assertEquals("3", widthField.getText());
		assertEquals("8", heightField.getText());
	}
}
