/*
 * Builds the control panel that edits run settings, starts and stops runs on a GridField, and
 * shows results and a log. The constructor creates every control, stores itself on the grid as
 * makepanel, then lays out four sub-panels. The make methods both place controls and attach their
 * listeners. Generate starts a worker thread that puts a new GA on the grid and calls its exec,
 * while STOP sets the grid's break flag. Getters parse their text fields on every call, so edits
 * apply to whatever reads them next.
 */
package numarea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class MakePanel extends JPanel {
	
	// owning grid field
	private GridField gridfield;
	
	// general button
	public JButton clrNumButton;
	public JButton genButton;
	public JButton clrlogButton;
	
	// label for result text
	public JLabel timeLabel;
	public JLabel pretotalLabel;
	public JLabel posttotalLabel;
	public JLabel genstateLabel;
	public JLabel smininfoLabel;
	public JLabel smaxinfoLabel;
	
	// general fields
	private JTextArea genlogTextArea;
	/**
	 * These fields hold run settings as plain text, and nothing checks that text until a getter
	 * parses it.
	 */
	private JTextField gaselectcount;
	private JTextField gacrosscount;
	private JTextField gamutatecount;
	private JTextField selectrate;
	private JTextField agingfactor;
	private JTextField parentcurve;
	private JTextField parentcut;
	private JTextField maxmutation;
	private JTextField maxgeneration;
	private JTextField uniquedist;

	
	// print option checkbox
	private JCheckBox rectprint;
	private JCheckBox unevenprint;
	private JCheckBox numprint;
	private JCheckBox hidprint;
	private JCheckBox rngprint;
	private JCheckBox timeprint;
	/**
	 * Each of these reads its checkbox at call time, so toggling one during a run is seen by the
	 * next call.
	 */
	public boolean isrectprint() { return rectprint.isSelected(); }
	public boolean isunevenprint() { return unevenprint.isSelected(); }
	public boolean isnumprint() { return numprint.isSelected(); }
	public boolean ishidprint() { return hidprint.isSelected(); }
	public boolean isrngprint() { return rngprint.isSelected(); }
	public boolean istimeprint() { return timeprint.isSelected(); }
	
	// stop button
	public JButton stopButton;
	
	// thread of the last Generate run
	private Thread worker;
	
	// result text labels
	public void setprepost(int pre, int post, int bad, int gen) {
		
		// Shows the raw numbers, and the third label reads as bad over gen, e.g. bad 3 and gen 120
		// give "3/120".
		pretotalLabel.setText(""+pre);
		posttotalLabel.setText(""+post);
		genstateLabel.setText(""+bad+"/"+gen);
	}
	public void setselectinfo(int min, int cnt, int max) {
		// The first label pairs min with cnt, e.g. "4/10", and the second holds max alone.
		smininfoLabel.setText(""+min+"/"+cnt);
		smaxinfoLabel.setText(""+max);
	}
	public void clearprepost() {
		// Restores the same placeholder texts the constructor sets.
		pretotalLabel.setText("pre");
		posttotalLabel.setText("post");
		genstateLabel.setText("gen");
		smininfoLabel.setText("smin");
		smaxinfoLabel.setText("smax");
	}
	public void setGenButtonEnabled(boolean sw) {
		// A disabled button turns green to mark a run in progress, and null hands the background
		// back to the look and feel. This is called from the event thread and also from the worker
		// thread when exec returns.
		if (sw)
			genButton.setBackground(null);
		else
			genButton.setBackground(Color.GREEN);
		genButton.setEnabled(sw);
	}
	
	// ctor
	MakePanel(GridField grid) {
		// The controls are created before the make methods run, because those methods add them to
		// panels and attach listeners to them.
		clrNumButton = new JButton("C Num");
		genButton = new JButton("Generate");
		clrlogButton = new JButton("C Log");
		
		timeLabel = new JLabel("time");
		pretotalLabel = new JLabel("pre");
		posttotalLabel = new JLabel("post");
		genstateLabel = new JLabel("gen");
		smininfoLabel = new JLabel("smin");
		smaxinfoLabel = new JLabel("smax");
		
		stopButton = new JButton("STOP");
		
		gaselectcount = new JTextField("10", 3);
		gacrosscount = new JTextField("18", 3);
		gamutatecount = new JTextField("2", 3);
		
		selectrate = new JTextField("0.6", 5);
		agingfactor = new JTextField("0.3", 5);
		
		parentcurve = new JTextField("2.0", 5);
		parentcut = new JTextField("1.0", 5);
		
		maxmutation = new JTextField("15", 5);
		maxgeneration = new JTextField("1000", 5);
		
		uniquedist = new JTextField("0", 2);
		
		rectprint = new JCheckBox("Rect", true);
		unevenprint = new JCheckBox("UnEven", true);
		numprint = new JCheckBox("Num", true);
		hidprint = new JCheckBox("Hid", true);
		rngprint = new JCheckBox("Range", true);
		timeprint = new JCheckBox("Time", false);
		
		
		gridfield = grid;
		// The grid gets this reference before any listener can fire, so grid code can call back
		// into this panel.
		grid.makepanel = this; // back reference
		
		// North holds the buttons and counts, west the results and settings, south STOP and the
		// print options, and center the log.
		setLayout(new BorderLayout());
		
		// top buttons panel
		JPanel genpanel = makeGenPanel();
		add(genpanel, BorderLayout.NORTH);
		
		// left panel
		JPanel westpanel = makeWestPanel();
		add(westpanel, BorderLayout.WEST);
		
		// stop button
		JPanel stoppanel = makeStopPanel();
		add(stoppanel, BorderLayout.SOUTH);
		
		// log text panel
		JPanel logpanel = makeLogPanel();
		// The log area is created only inside makeLogPanel, so appendlog and clearlog work only
		// after this call.
		add(logpanel, BorderLayout.CENTER);
		
	}

	private JPanel makeGenPanel() {
		JPanel panel = new JPanel();
		
		// buttons
		panel.add(clrNumButton);
		panel.add(genButton);
		
		// select count
		JPanel panela = new JPanel();
		panela.add(new JLabel("S"));
		panela.add(gaselectcount);
		panel.add(panela);
		
		// cross count
		JPanel panelb = new JPanel();
		panelb.add(new JLabel("C"));
		panelb.add(gacrosscount);
		panel.add(panelb);
		
		// mutate count
		JPanel panelc = new JPanel();
		panelc.add(new JLabel("M"));
		panelc.add(gamutatecount);
		panel.add(panelc);
		
		// clear num ( generated area )
		clrNumButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears the rectangle and all areas first, so that refresh redraws the grid in
				// its cleared state.
				gridfield.clearRect();
				gridfield.clearAllArea();
				gridfield.refresh();
			}
		});
		
		// generate area data (thread)
		genButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The GA runs on its own thread so the event thread stays free to repaint and to
				// handle STOP. Each click replaces gridfield.ga with a new GA, but none starts while
				// a run stopped by STOP is still ending.
				if (worker != null && worker.isAlive()) return;
				// The button goes disabled and green at once, before the thread starts.
				setGenButtonEnabled(false);
				Thread th = new Thread() {
					@Override
					public void run() {
						// The new GA is stored on the grid before exec, so grid code can reach the
						// running instance through gridfield.ga.
						gridfield.ga = new GA(gridfield);
						gridfield.ga.exec();
						// Runs only when exec returns normally, whether the run finished or ended
						// after STOP. If exec throws, the button stays disabled until STOP is
						// pressed.
						setGenButtonEnabled(true);
					}
				};
				// Recorded before start, so the next click's isAlive check sees this thread.
				worker = th;
				th.start();
			}
		});
		
		return panel;
	}
	
	private JPanel makeWestPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// clear log
		clrlogButton.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(clrlogButton);
		
		// show exec time
		timeLabel.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(timeLabel);
		panel.add(new JLabel(" "));
		
		// show result info
		pretotalLabel.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(pretotalLabel);
		posttotalLabel.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(posttotalLabel);
		genstateLabel.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(genstateLabel);
		
		panel.add(new JLabel(" "));
		smininfoLabel.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(smininfoLabel);
		smaxinfoLabel.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(smaxinfoLabel);
		
		panel.add(new JLabel(" "));
		
		// select rate
		JLabel labels = new JLabel("select rate");
		labels.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(labels);
		JPanel srpanel = new JPanel();
		srpanel.add(selectrate);
		panel.add(srpanel);
		
		// aging factor
		JLabel labelaf = new JLabel("aging factor");
		labelaf.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(labelaf);
		JPanel afpanel = new JPanel();
		afpanel.add(agingfactor);
		panel.add(afpanel);
		
		// parent curvefactor
		JLabel labelcc = new JLabel("parent curve");
		labelcc.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(labelcc);
		JPanel ccurpanel = new JPanel();
		ccurpanel.add(new JLabel("pow"));
		ccurpanel.add(parentcurve);
		panel.add(ccurpanel);
		JPanel ccutpanel = new JPanel();
		ccutpanel.add(new JLabel("cut"));
		ccutpanel.add(parentcut);
		panel.add(ccutpanel);
		
		panel.add(new JLabel(" "));
		
		// max mutation
		JLabel labelmm = new JLabel("max mutation");
		labelmm.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(labelmm);
		JPanel mmpanel = new JPanel();
		mmpanel.add(maxmutation);
		panel.add(mmpanel);
		
		// max generation
		JLabel labelmg = new JLabel("max generation");
		labelmg.setAlignmentX(CENTER_ALIGNMENT);
		panel.add(labelmg);
		JPanel mgpanel = new JPanel();
		mgpanel.add(maxgeneration);
		panel.add(mgpanel);

		panel.add(new JLabel(" "));
		
		// unique distance
		JPanel uniquepanel = new JPanel();
		uniquepanel.add(new JLabel("unique dist"));
		uniquepanel.add(uniquedist);
		panel.add(uniquepanel);
		
		// Empties the log text only, and leaves the result labels and the grid as they are.
		clrlogButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearlog();
			}
		});

		return panel;
	}
	
	/**
	 * Integer.valueOf does not trim, so empty text, letters, or "10 " with a trailing space throw
	 * NumberFormatException to the caller. The setters write the plain decimal form.
	 */
	public int getselectcount() { return Integer.valueOf(gaselectcount.getText()).intValue(); }
	public int getcrosscount() { return Integer.valueOf(gacrosscount.getText()).intValue(); }
	public int getmutatecount() { return Integer.valueOf(gamutatecount.getText()).intValue(); }
	public void setselectcount(int n) { gaselectcount.setText("" + n); }
	public void setcrosscount(int n) { gacrosscount.setText("" + n); }
	public void setmutatecount(int n) { gamutatecount.setText("" + n); }
	
	/**
	 * Double.valueOf ignores leading and trailing spaces, but throws NumberFormatException on
	 * empty or non-numeric text.
	 */
	public double getselectrate() {
		return Double.valueOf(selectrate.getText()).doubleValue();
	}
	/**
	 * ""+d writes Java's double text, e.g. 0.6 as "0.6" and 0.0001 as "1.0E-4", and Double.valueOf
	 * reads both back.
	 */
	public void setselectrate(double d) {
		selectrate.setText(""+d);
	}
	
	public double getagingfactor() {
		return Double.valueOf(agingfactor.getText()).doubleValue();
	}
	public void setagingfactor(double d) {
		agingfactor.setText(""+d);
	}
	
	public double getparentcurve() {
		return Double.valueOf(parentcurve.getText()).doubleValue();
	}
	public void setparentcurve(double d) {
		parentcurve.setText(""+d);
	}
	
	public double getparentcut() {
		return Double.valueOf(parentcut.getText()).doubleValue();
	}
	public void setparentcut(double d) {
		parentcut.setText(""+d);
	}
	
	/**
	 * Like the count getters, these integer fields reject decimals such as "15.0".
	 */
	public int getmaxmutation() {
		return Integer.valueOf(maxmutation.getText()).intValue();
	}
	public void setmaxmutation(int m) {
		maxmutation.setText(""+m);
	}
	
	public int getmaxgeneration() {
		return Integer.valueOf(maxgeneration.getText()).intValue();
	}
	public void setmaxgeneration(int m) {
		maxgeneration.setText(""+m);
	}
	
	public int getuniquedistance() {
		return Integer.valueOf(uniquedist.getText()).intValue();
	}
	public void setuniquedistance(int m) {
		uniquedist.setText(""+m);
	}
	
	private JPanel makeLogPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		Font monofont = new Font("Monospaced", Font.BOLD, 12);
		genlogTextArea = new JTextArea();
		genlogTextArea.setFont(monofont);
	    // The area is read-only, so only appendlog and clearlog change the log. Both scrollbars
	    // stay visible, so long lines are scrolled rather than wrapped.
	    genlogTextArea.setEditable(false);
	    
	    JScrollPane scrollpane = new JScrollPane(
	        genlogTextArea,
	        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
	        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	    panel.add(scrollpane, BorderLayout.CENTER);
		
		return panel;
	}
	
	private JPanel makeStopPanel() {
		JPanel panel = new JPanel();
		
		panel.add(stopButton);
		
		stopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// STOP raises the grid's break flag and re-enables the button at once. The worker
				// ends only when exec returns, and a Generate click before then is ignored by the
				// isAlive check.
				gridfield.setBreak(true);
				setGenButtonEnabled(true);
			}
		});
		
		panel.add(new JLabel("     "));
		panel.add(rectprint);
		panel.add(unevenprint);
		panel.add(numprint);
		panel.add(hidprint);
		panel.add(rngprint);
		panel.add(timeprint);
		
		return panel;
	}
	
	public void appendlog(String str) {
		genlogTextArea.append(str);
		// Moving the caret to the end of the document makes the scroll pane follow the newest
		// text.
		genlogTextArea.setCaretPosition (genlogTextArea.getDocument().getLength());
	}
	public void clearlog() {
		genlogTextArea.setText("");
	}
	
	public void setexectime(int sec) {
		// Splits seconds into hours, minutes and seconds, e.g. 3725 gives 01:02:05. Hours are not
		// wrapped, so 90000 gives 25:00:00.
		int ss = sec % 60;
		int mm = (sec/60) % 60;
		int hh = (sec/60)/60;
		String str = String.format("%02d:%02d:%02d", hh, mm, ss);
		timeLabel.setText(str);
	}

}
