/*
 * Builds the main window's content. The grid sits in a scroll pane in the centre, a status row at
 * the top holds the filename, peg count, control button and runtime label, and a row at the bottom
 * holds the mode buttons and the score label. Each mode button sets a GridField mode and then
 * refreshes. Set and Cut also reset the Solve button's background, which clearSolveButton does on
 * request. The setters only rewrite label text.
 */
package numarea;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MainPanel extends JPanel
{
	public JFrame mainframe;

	public JPanel	configPanel = new JPanel();
	public JPanel	modePanel = new JPanel();
	public JLabel	bottomLabel;
	public JScrollPane 	gridscroll;

	public GridField	gridfield;
	
	public JLabel	filenameLabel = new JLabel("filename");
	public JLabel	pegnumLabel = new JLabel("peg");
	public JButton	controlButton = new JButton("Control Board");
	public JLabel	runtimeLabel = new JLabel("runtime");
	
	public JLabel	modeLabel = new JLabel();
	public JButton	setButton = new JButton("Set");
	public JButton	cutButton = new JButton("Cut");
	public JButton	playButton = new JButton("Play");
	public JButton	solveButton = new JButton("Solve");
	public JButton evalButton = new JButton("Eval");
	public JButton	clearButton = new JButton("Clear");
	
	public JLabel	pointLabel = new JLabel("point");

	private ControlDialog controldialog;
	private DesignPanel designdialog;
	
	public DesignPanel getDesignDialog()
	{
		return designdialog;
	}
	
	public void setFilename(String name){
		filenameLabel.setText(name);
	}
	
	public void setPegNum(int n)
	{
		// Shows n as plain decimal text.
		pegnumLabel.setText(n+"");
	}
	
	public void setPoint(int n, double av)
	{
		// %6.2f pads to six characters, so setPoint(42, 3.14159) shows "42   3.14".
		String str = String.format("%d %6.2f", n, av);
		pointLabel.setText(str);
	}

    /**
     * Constructor for the GUI.  Establish the GUI's component layout.
     */
    public MainPanel(JFrame frame) {
    	
    	mainframe = frame;

    	setLayout(new BorderLayout());
    	
    	// The grid is built before the scroll pane that wraps it, and it receives this panel.
    	gridfield = new GridField(this);
    	
    	gridscroll = new JScrollPane(gridfield,
    			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
    			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    	this.add(gridscroll, BorderLayout.CENTER);
    	
    	configPanel.add(filenameLabel);
    	// Blank labels act as spacers between the status items.
    	configPanel.add(new JLabel("    "));
    	configPanel.add(pegnumLabel);
    	configPanel.add(new JLabel("    "));
    	configPanel.add(controlButton);
    	configPanel.add(new JLabel("    "));
    	configPanel.add(runtimeLabel);
    	
    	this.add(configPanel,BorderLayout.NORTH);
    	
    	modePanel.add(modeLabel);
    	modePanel.add(setButton);
    	modePanel.add(cutButton);
    	modePanel.add(playButton);
    	modePanel.add(solveButton);
    	modePanel.add(clearButton);
    	
    	modePanel.add(new JLabel("  "));
    	
    	modePanel.add(evalButton);
    	modePanel.add(pointLabel);
    	
    	this.add(modePanel,BorderLayout.SOUTH);

        controlButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Created on the first click and kept, so later clicks show the same dialog with
				// its state.
				if (controldialog==null) controldialog = new ControlDialog(gridfield);
				controldialog.showDialog();
			}
        	
        });

        // Fieldモードを設定
        
        setButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				gridfield.setMode(GridField.MODE.SETTING);
				// Only Set and Cut reset this background; Play, Solve, Eval and Clear leave it as
				// it is.
				solveButton.setBackground(null);
				gridfield.refresh();
			}
        	
        });

        cutButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				gridfield.setMode(GridField.MODE.CUTTING);
				solveButton.setBackground(null);
				gridfield.refresh();
			}
        	
        });

        playButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				gridfield.setMode(GridField.MODE.PLAY);
				gridfield.refresh();
			}
        	
        });

        solveButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				gridfield.setMode(GridField.MODE.SOLVE);
				gridfield.refresh();
			}
        	
        });

        clearButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears the board without changing the current mode.
				gridfield.clearBoard();
				gridfield.refresh();
			}
        	
        });
        
        evalButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				gridfield.setMode(GridField.MODE.EVAL);
				gridfield.refresh();
			}
        	
        });
        


    }

    public void clearSolveButton()
    {
    	// A null background returns the button to the look-and-feel default.
    	solveButton.setBackground(null);
    }
    
}
