package numarea;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the program as its main method does and drives it as a user would: buttons are pressed
 * on the event thread, mouse and key events go to the board's own listeners, and modal choosers
 * are answered by finding them among the open windows.
 */
abstract class Harness {
	NumArea frame;
	MainPanel main;
	GridField grid;

	@Before
	public void startProgram() throws Exception {
		frame = onEdt(() -> new NumArea());
		main = frame.mainpanel;
		grid = main.gridfield;
		paintBoard();
	}

	@After
	public void closeProgram() throws Exception {
		grid.setBreak(true);
		onEdt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
			return null;
		});
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) throw failure.get();
		return result.get();
	}

	static void run(Runnable task) throws Exception {
		onEdt(() -> { task.run(); return null; });
	}

	static void click(AbstractButton button) throws Exception {
		run(button::doClick);
	}

	/** Presses a button whose handler opens a modal dialog, without waiting for it. */
	static void clickLater(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	static void waitFor(String what, long millis, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Every component of the given type under root, depth first. */
	static <T extends Component> ArrayList<T> all(Container root, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(all((Container) c, type));
		}
		return found;
	}

	/** The index-th button or check box under root whose text is text. */
	static AbstractButton button(Container root, String text, int index) {
		int seen = 0;
		for (AbstractButton b : all(root, AbstractButton.class)) {
			if (text.equals(b.getText()) && seen++ == index) return b;
		}
		throw new AssertionError("no button " + text + " #" + index);
	}

	static AbstractButton button(Container root, String text) {
		return button(root, text, 0);
	}

	ControlDialog openControl() throws Exception {
		click(main.controlButton);
		for (Window w : Window.getWindows()) {
			if (w instanceof ControlDialog && w.isShowing()) return (ControlDialog) w;
		}
		throw new AssertionError("Control Board did not open");
	}

	/** Lets the board paint, as a screen would between two user actions. */
	void paintBoard() throws Exception {
		run(() -> grid.paintImmediately(0, 0, grid.getWidth(), grid.getHeight()));
	}

	static int px(int cell) {
		return 15 + 32 * cell + 16;
	}

	void mouse(int id, int x, int y, int mask) throws Exception {
		MouseEvent e = new MouseEvent(grid, id, System.currentTimeMillis(), mask, px(x), px(y), 1, false,
				mask == InputEvent.BUTTON3_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
		run(() -> {
			if (id == MouseEvent.MOUSE_DRAGGED) {
				for (MouseMotionListener l : grid.getMouseMotionListeners()) l.mouseDragged(e);
			} else {
				for (MouseListener l : grid.getMouseListeners()) {
					if (id == MouseEvent.MOUSE_PRESSED) l.mousePressed(e);
					else l.mouseReleased(e);
				}
			}
		});
		paintBoard();
	}

	void rightClick(int x, int y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON3_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, InputEvent.BUTTON3_MASK);
	}

	/** A left drag from cell (x0, y0) to cell (x1, y1), released there. */
	void drag(int x0, int y0, int x1, int y1) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0, InputEvent.BUTTON1_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, InputEvent.BUTTON1_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x1, y1, InputEvent.BUTTON1_MASK);
	}

	void key(char c) throws Exception {
		KeyEvent e = new KeyEvent(grid, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				c == ' ' ? KeyEvent.VK_SPACE : KeyEvent.VK_0 + (c - '0'), c);
		run(() -> {
			for (KeyListener l : grid.getKeyListeners()) l.keyPressed(e);
		});
	}

	/**
	 * Lays out a puzzle the way the file loader does: rows of numbers, a number being a peg with
	 * that area ("0" a peg without one) and "." an empty cell.
	 */
	void setBoard(String... rows) throws Exception {
		int w = rows[0].trim().split("\\s+").length;
		int h = rows.length;
		boolean[][] pegs = new boolean[w][h];
		int[][] numbers = new int[w][h];
		for (int y = 0; y < h; y++) {
			Scanner scan = new Scanner(rows[y]);
			for (int x = 0; x < w; x++) {
				String s = scan.next();
				pegs[x][y] = !s.equals(".");
				numbers[x][y] = pegs[x][y] ? Integer.parseInt(s) : 0;
			}
		}
		run(() -> {
			grid.setGridSize(w, h);
			grid.setPattern(pegs);
			grid.setArea(numbers);
			grid.refresh();
		});
		paintBoard();
	}

	static JDialog showingDialogWith(Class<? extends Component> type) {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, type).isEmpty()) return (JDialog) w;
		}
		return null;
	}

	/** Waits for the open file chooser and approves the given file in it. */
	static void chooseFile(File file) throws Exception {
		waitFor("file chooser", 10000, () -> showingDialogWith(JFileChooser.class) != null);
		JFileChooser chooser = all(showingDialogWith(JFileChooser.class), JFileChooser.class).get(0);
		run(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor("chooser to close", 10000, () -> showingDialogWith(JFileChooser.class) == null);
	}

	/** Waits for the open option pane and answers it with the given option. */
	static void answer(int option) throws Exception {
		waitFor("option pane", 10000, () -> showingDialogWith(JOptionPane.class) != null);
		JOptionPane pane = all(showingDialogWith(JOptionPane.class), JOptionPane.class).get(0);
		run(() -> pane.setValue(option));
		waitFor("option pane to close", 10000, () -> showingDialogWith(JOptionPane.class) == null);
	}

	static String text(JLabel label) throws Exception {
		return onEdt(label::getText);
	}
}
