/*
 * Opens a 500 by 450 window holding a MainPanel; main creates it, then makes closing the window
 * exit the program.
 */
package numarea;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;

class NumArea extends JFrame {
	
	MainPanel mainpanel;
	
	/** コンストラクタ */
	public NumArea() {
		Container cont = getContentPane();
		mainpanel = new MainPanel(this);
		cont.add(mainpanel, BorderLayout.CENTER);
		setTitle("NumberArea Generator");
		setSize(500, 450);
		setVisible(true);
	}
	
	/** mainメソッド */
	public static void main(String args[]) { 
		NumArea frame = new NumArea();
		frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
		frame.repaint();
	}
}
