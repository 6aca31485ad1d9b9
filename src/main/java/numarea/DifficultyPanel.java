/*
 * Builds a Swing control panel tied to a GridField that holds the solver's difficulty flags, point
 * limits, weights and uneven-area settings, and that evaluates rectangle shape constraints. The
 * settings live only in the widgets, and the public getters parse the text on each call. A history
 * section drives GridField.replay from a slider, either one step at a time on the event thread or
 * from a background thread that shares the volatile replayrunning flag. Constraint elements made
 * by the Add forms are kept in shapeconstraintlist. updateShapeConstraints must refresh their
 * counts from a rectangle list before isOkShape reads them, while shapeeval and getshapeerrorrecs
 * refresh the counts themselves.
 */
package numarea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DifficultyPanel extends JPanel implements ActionListener,ItemListener,ChangeListener
{
	private static final long serialVersionUID = -5978978028868379377L;
	
	/**
	 * Grid whose solver, board size, pegs, replay and shape counts this panel reads; set once in
	 * the constructor.
	 */
	private GridField gridfield; 

	/**
	 * Difficulty flags; the constructor seeds each one from the solver's current Difficulty, and
	 * later edits change only the checkbox.
	 */
	JCheckBox deadendCheck = new JCheckBox("凹");
	JCheckBox initfixhalfCheck = new JCheckBox("初期部分確定");
	JCheckBox pegfixhalfCheck = new JCheckBox("部分確定");
	JCheckBox celluniqpegCheck = new JCheckBox("単一到達");
	JCheckBox cellcommonCheck = new JCheckBox("離島");
	JCheckBox regiondivideCheck = new JCheckBox("領域分割");

	/**
	 * Getters report the live checkbox state, and setters change only the widget.
	 */
	public boolean getDeadEnd(){return deadendCheck.isSelected();    }
	public void setDeadEnd(boolean s){deadendCheck.setSelected(s);}

	public boolean getInitFixhalf(){return initfixhalfCheck.isSelected();    }
	public void setInitfixhalf(boolean s){initfixhalfCheck.setSelected(s);}

	public boolean getPegFixhalf(){return pegfixhalfCheck.isSelected();    }
	public void setPegfixhalf(boolean s){pegfixhalfCheck.setSelected(s);}

	public boolean getCelluniqpeg(){return celluniqpegCheck.isSelected();    }
	public void setCelluniqpeg(boolean s){celluniqpegCheck.setSelected(s);}

	public boolean getCellcommon(){return cellcommonCheck.isSelected();    }
	public void setCellcommon(boolean s){cellcommonCheck.setSelected(s);}

	public boolean getRegiondivide(){return regiondivideCheck.isSelected();    }
	public void setRegiondivide(boolean s){regiondivideCheck.setSelected(s);}


	/**
	 * These buttons act on every constraint element: clear each limit to unset, set each limit to
	 * 0, re-read each limit field, or delete the elements selected by clicking.
	 */
	private JButton clrconstButton = new JButton("--");
	private JButton zeroconstButton = new JButton("0");
	private JButton setconstButton = new JButton("Set");
	private JButton delconstButton = new JButton("DEL");
	/**
	 * Background for an element whose limit field has been read; elemclkcolor marks an element
	 * selected for deletion.
	 */
	private Color elemsetcolor = new Color(191,238,238);
	private Color elemclkcolor = Color.yellow;	
	
	private JTextField rectweightfield = new JTextField("1.0",5);
	/**
	 * Parses the field on each call, so text that is not a decimal number makes this throw
	 * NumberFormatException.
	 */
	public double getrectweight(){
		return Double.valueOf(rectweightfield.getText());
	}

	public void setrectweight(double d){
		rectweightfield.setText(""+d);
	}

	private JLabel currentpointlabel = new JLabel("current point");
	public void setCurrentPointLabel(int v){
		currentpointlabel.setText(""+v);
	}

	/**
	 * These values only seed the text fields in makePointRangePanel; the getters below read the
	 * text, not these fields.
	 */
	public int lowerlimit = 0;
	public int upperlimit = Integer.MAX_VALUE;
	public double limitweight = 1.0;
	private JTextField lowerlimitfield = new JTextField();
	private JTextField upperlimitfield = new JTextField();
	private JTextField limitweightfield = new JTextField();

	/**
	 * Integer.valueOf throws NumberFormatException on empty or non-integer text, so callers get an
	 * exception rather than a default.
	 */
	public int getlowerlimit(){
		return Integer.valueOf(lowerlimitfield.getText());
	}
	public int getupperlimit(){
		return Integer.valueOf(upperlimitfield.getText());
	}
	public double getlimitweight(){
		return Double.valueOf(limitweightfield.getText());
	}

	public void setlowerlimit(int v){
	        lowerlimitfield.setText(""+v);
	}
	public void setupperlimit(int v){
	        upperlimitfield.setText(""+v);
	}
	public void setlimitweight(double d){
		limitweightfield.setText(""+d);
	}

	private JCheckBox unevenCheck = new JCheckBox("Uneven",false);
	private JTextField uneventhresholdfield = new JTextField("0.0",4);
	private JTextField unevenstepfield = new JTextField("2",2);
	private JTextField unevenmaxfield = new JTextField("0.05",5);
	private JLabel unevencountlabel = new JLabel("--");
	private JTextField unevenweightfield = new JTextField("1.0",5);
	private JButton unevenPrint = new JButton("P");
	
	public boolean isuneven(){return unevenCheck.isSelected();}
	public double getuneventhreshold(){return Double.valueOf(uneventhresholdfield.getText());}
	public int getunevenstep(){return Integer.valueOf(unevenstepfield.getText());}
	public double getunevenmaxrate(){return Double.valueOf(unevenmaxfield.getText());}
	public double getunevenweight(){return Double.valueOf(unevenweightfield.getText());}
	
	/**
	 * Turns the rate into a cell count truncated toward zero: a 10x10 board with rate 0.05 gives
	 * (int)(100*0.05) = 5.
	 */
	public int getunevenmaxcount(){
		double rate = getunevenmaxrate(); 
		return (int)(gridfield.getBWidth()*gridfield.getBHeight()*rate);
	}
	public void setunevencount(int v){
		// Shows the count both as a fraction of the board and as a raw number: v=5 on a 10x10
		// board prints " 0.050:5".
		String str = String.format("%6.3f:%d",(double)v/gridfield.getBWidth()/gridfield.getBHeight(),v);
		unevencountlabel.setText(str);
	}

	public void setunevenweight(double d){
	        unevenweightfield.setText(""+d);
	}
	
	/**
	 * Written by the history buttons on the event thread and by the replay worker thread, hence
	 * volatile; true while an automatic replay runs.
	 */
	private volatile boolean replayrunning;
	public HistoryPanel historypanel;
	public UnevenPanel unevenpanel;

	private JPanel sizecontrolpanel = new JPanel();
	private JPanel shapecontrolpanel = new JPanel();

	/**
	 * Links the panel and the grid both ways, because the grid receives this panel as its
	 * difficultypanel. It then stacks the flag row, the point range row, the history controls, the
	 * uneven row and the constraint area from top to bottom.
	 */
	DifficultyPanel(GridField grid){
		gridfield = grid;
		Solver solver = grid.getSolver();
		grid.difficultypanel = this;
		
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

		JPanel fullpanel = new JPanel();
		fullpanel.setLayout(new BorderLayout());

		JPanel hardpanel = new JPanel();

		// The checkboxes only copy these values at start; toggling them does not write back into
		// this Difficulty object.
		Difficulty usediff = solver.usedifficulty;

		hardpanel.add(deadendCheck);
		deadendCheck.setSelected(usediff.deadend);

		hardpanel.add(initfixhalfCheck);
		initfixhalfCheck.setSelected(usediff.initfixhalf);

		hardpanel.add(pegfixhalfCheck);
		pegfixhalfCheck.setSelected(usediff.pegfixhalf);

		hardpanel.add(celluniqpegCheck);
        	celluniqpegCheck.setSelected(usediff.celluniqpeg);

		hardpanel.add(cellcommonCheck);
        	cellcommonCheck.setSelected(usediff.cellcommon);

		hardpanel.add(regiondivideCheck);
		regiondivideCheck.setSelected(usediff.regiondivide);

		hardpanel.setLayout(new FlowLayout());
		add(hardpanel);
		
		JPanel pointrangepanel = makePointRangePanel();
		add(pointrangepanel);

		historypanel = new HistoryPanel();
		add(historypanel);
		
		unevenpanel = new UnevenPanel();
		add(unevenpanel);
		
		// Lower section: the bulk constraint buttons and the rectangle weight on the west, the two
		// Add forms on the north, and the containers that receive new elements in the center.
		JPanel lowerpanel = new JPanel();
		lowerpanel.setLayout(new BorderLayout());

		JPanel lwpanel = new JPanel();
		lwpanel.setLayout(new BoxLayout(lwpanel,BoxLayout.Y_AXIS));
		
		lwpanel.add(clrconstButton);
		clrconstButton.setAlignmentX(0.5f);

		lwpanel.add(zeroconstButton);
		zeroconstButton.setAlignmentX(0.5f);

		lwpanel.add(setconstButton);
		setconstButton.setAlignmentX(0.5f);

		lwpanel.add(new JLabel(" "));

		lwpanel.add(delconstButton);
		delconstButton.setAlignmentX(0.5f);

		lwpanel.add(new JLabel(" "));
		
		JPanel weightpanel = new JPanel();
		weightpanel.add(new JLabel("*"));
		weightpanel.add(rectweightfield);
		lwpanel.add(weightpanel);
		

		lowerpanel.add(lwpanel,BorderLayout.WEST);

		JPanel ctrlmakepanel = new JPanel();
		ctrlmakepanel.add(new SizeControlPanel());
		ctrlmakepanel.add(new ShapeControlPanel());
		lowerpanel.add(ctrlmakepanel,BorderLayout.NORTH);

		// This local shadows the shapecontrolpanel field; it is the row holding the
		// sizecontrolpanel and shapecontrolpanel fields, where new constraint elements appear.
		JPanel shapecontrolpanel = makeShapeControlPanel();
		lowerpanel.add(shapecontrolpanel,BorderLayout.CENTER);

		add(lowerpanel);
		
		clrconstButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				clearAllConstraints();
			}
		});

		zeroconstButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				zeroAllConstraints();
			}
		});

		setconstButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				allreread();
			}
		});

		delconstButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				delelems();
			}
		});

		// The handler does nothing with these events; callers read the flags on demand through the
		// getters.
		initfixhalfCheck.addItemListener(this);
		pegfixhalfCheck.addItemListener(this);
		celluniqpegCheck.addItemListener(this);
		cellcommonCheck.addItemListener(this);
		regiondivideCheck.addItemListener(this);
	}
	
	/**
	 * Lays out lowerlimit <= current point < upperlimit, followed by the limit weight, and seeds
	 * the fields with 0, Integer.MAX_VALUE and 1.0.
	 */
	private JPanel makePointRangePanel(){
		JPanel panel = new JPanel();
		panel.add(lowerlimitfield);
		lowerlimitfield.setColumns(12);
                lowerlimitfield.setText(""+lowerlimit);

		panel.add(new JLabel("<="));
		
		panel.add(currentpointlabel);
		
		panel.add(new JLabel("<"));
		
		panel.add(upperlimitfield);
		upperlimitfield.setColumns(12);
                upperlimitfield.setText(""+upperlimit);

		panel.add(new JLabel("  "));
		panel.add(new JLabel("*"));
		panel.add(limitweightfield);
		limitweightfield.setColumns(5);
		limitweightfield.setText("1.0");
		
		return panel;
	}
	
	/**
	 * Replay controls over the grid's recorded steps; the slider value is the step index, from 0
	 * up to the maximum set by setslidersize.
	 */
	class HistoryPanel extends JPanel implements ActionListener,ItemListener,ChangeListener
	{
		private JButton stopButton = new JButton("■");
		private JButton runButton = new JButton("run");
		private JButton autoButton = new JButton("A");
		private JButton stepButton = new JButton("+1");
		private JButton backButton = new JButton("-1");
		private JLabel sliderlabel = new JLabel();
		JSlider slider = new JSlider();

		HistoryPanel(){
			setLayout(new BorderLayout());
			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			
			JPanel buttons = new JPanel();
			buttons.add(stopButton);
			buttons.add(runButton);
			buttons.add(autoButton);
			buttons.add(stepButton);
			buttons.add(backButton);
			add(buttons);
			
			JPanel center = new JPanel();
			center.add(sliderlabel);
			sliderlabel.setText("--/--");
			center.add(slider);

			slider.setPreferredSize(new Dimension(300,30));
			JPanel sliderpanel = new JPanel(); sliderpanel.add(slider);
			add(sliderpanel);
			
			slider.addChangeListener(this);
			stopButton.addActionListener(this);
			runButton.addActionListener(this);
			autoButton.addActionListener(this);
			stepButton.addActionListener(this);
			backButton.addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e){
			if(e.getSource()==stopButton){
				execStop();
			}else if(e.getSource()==runButton){
				execRun();
			}else if(e.getSource()==autoButton){
				execAuto();
			}else if(e.getSource()==stepButton){
				execStep();
			}else if(e.getSource()==backButton){
				execBack();
			}
		}
		public void itemStateChanged(ItemEvent e){
		}
		/**
		 * Fires on every value change, including changes made by the step, back and auto code, so
		 * it refreshes the val/max label and replays that step on the grid as well.
		 */
		public void stateChanged(ChangeEvent e){
			int val = slider.getValue();
			int max = slider.getMaximum();
			sliderlabel.setText(new StringBuilder(String.valueOf(val)).append("/").append(max).toString());
			gridfield.replay(val);
		}
		
		/**
		 * Setting the value to len puts the slider on the last step, so len 12 shows 12/12.
		 */
		public void setslidersize(int len){
			slider.setMaximum(len);
			slider.setValue(len);
		}
		
		/**
		 * Only clears the flag; a running worker sees it at its next loop check, so at most one
		 * more step may be shown.
		 */
		private void execStop(){
			replayrunning = false;
		}

		/**
		 * Does nothing while an automatic replay runs or when the slider is already at its
		 * maximum.
		 */
		private void execStep(){
			if(replayrunning) return;
			int max = slider.getMaximum();
			int val = slider.getValue();
			if(val >=max) return;
			val++;
			gridfield.replay(val);
			slider.setValue(val);
		}

		/**
		 * Stops at step 0: from 0 the decremented value is -1, and the method returns without
		 * replaying.
		 */
		private void execBack(){
			if(replayrunning) return;
			int val = slider.getValue();
			val--;
			if(val<0) return;
			gridfield.replay(val);
			slider.setValue(val);
		}

		/**
		 * Rewinds to step 0, which fires stateChanged and replays step 0, then plays forward
		 * automatically.
		 */
		private void execRun(){
			if(replayrunning) return;
			slider.setValue(0);
			execAuto();
		}
		
		/**
		 * Starts a worker that advances one step every 200 ms from the current slider value up to
		 * the maximum read at start, and clears replayrunning when it finishes or is stopped. The
		 * guard prevents a second worker from starting while one is running.
		 */
		private void execAuto(){
			if(replayrunning) return;
			replayrunning = true;
			Thread th = new Thread(){
				public void run(){
					int max = slider.getMaximum();
					int val = slider.getValue();
					while(replayrunning){
						val++;
						if(val>max) break;
						
						// An interrupt only ends the pause early; the loop carries on.
						try{Thread.sleep(200);}catch(InterruptedException e){}
						gridfield.replay(val);
						slider.setValue(val);
					}
					replayrunning = false;
				}
			};
			th.start();
		}
	}
	
	/**
	 * Row of uneven-area inputs whose values are read through the outer panel's isuneven and
	 * getuneven methods; P asks the grid for its lump count.
	 */
	class UnevenPanel extends JPanel
	{
		private static final long serialVersionUID = -1;
		UnevenPanel(){
			add(unevenCheck);

			add(new JLabel("  th"));
			add(uneventhresholdfield);

			add(new JLabel("  step"));
			add(unevenstepfield);

			add(new JLabel("<="));
			add(unevenmaxfield);
			
			add(new JLabel("  "));
			add(unevencountlabel);
			
			add(new JLabel("  *"));
			add(unevenweightfield);
			
			add(new JLabel("  "));
			add(unevenPrint);
			unevenPrint.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					gridfield.getlumpcount();
				}
			});
		}
	}
	
	/**
	 * Form for an area constraint: the area comparison, the area value and the count comparison;
	 * Add turns them into an element in sizecontrolpanel.
	 */
	class SizeControlPanel extends JPanel {
		int area = -1;
		final String[] cmpselectionsStr = { "=","<=",">="};
		JComboBox areacombo = new JComboBox(cmpselectionsStr);
		JTextField makesizefield = new JTextField();
		JComboBox cntcombo = new JComboBox(cmpselectionsStr);
		JButton make = new JButton("Add");
  
		SizeControlPanel(){
			setBorder(new EtchedBorder(EtchedBorder.LOWERED));

			add(new JLabel("(Area"));

			areacombo.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						JComboBox combo = (JComboBox)e.getSource();
						String str = combo.getSelectedItem().toString();
					}
				}
			);
			areacombo.setSelectedIndex(0);
			add(areacombo);

			makesizefield.setText("--"); makesizefield.setColumns(2); add(makesizefield);

			add(new JLabel(")")); add(new JLabel("count"));

			cntcombo.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						JComboBox combo = (JComboBox)e.getSource();
						String str = combo.getSelectedItem().toString();
					}
				}
			);
			cntcombo.setSelectedIndex(0);
			add(cntcombo);

			add(make);
			
			make.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						addSizeControlElement();
					}
				}
			);
		}

		/**
		 * If the area text does not parse, area becomes -1 and the field resets to --, but the
		 * element is still added; shapeeval and getshapeerrorrecs only evaluate area elements with
		 * a positive area.
		 */
		private void addSizeControlElement(){
			String str = makesizefield.getText(); 
			try{
				area = (new Integer(str)).intValue();
			}catch(NumberFormatException f){
				area = -1;
				makesizefield.setText("--");
			}

			String areacmpstr = areacombo.getSelectedItem().toString();
			String cntcmpstr = cntcombo.getSelectedItem().toString();

			DifficultyPanel.this.addAreaConstraint(sizecontrolpanel,area,areacmpstr,cntcmpstr);
		}

  }
  
  /**
   * Form for a rectangle shape constraint given by two side lengths and a count comparison.
   */
  class ShapeControlPanel extends JPanel {
		private static final long serialVersionUID = -5978978028868379378L;
		final String[] cmpselectionsStr = { "=","<=",">="};
		JComboBox areacombo = new JComboBox(cmpselectionsStr);
		JTextField longsidefield = new JTextField();
		JTextField shortsidefield = new JTextField();
		JComboBox cntcombo = new JComboBox(cmpselectionsStr);
		JButton make = new JButton("Add");
  
		ShapeControlPanel(){
			setBorder(new EtchedBorder(EtchedBorder.LOWERED));

			add(new JLabel("("));

			longsidefield.setText("--"); longsidefield.setColumns(2); add(longsidefield);

			add(new JLabel("x"));
			
			shortsidefield.setText("--"); shortsidefield.setColumns(2); add(shortsidefield);

			add(new JLabel(")")); add(new JLabel("count"));

			cntcombo.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						JComboBox combo = (JComboBox)e.getSource();
						String str = combo.getSelectedItem().toString();
					}
				}
			);
			cntcombo.setSelectedIndex(0);
			add(cntcombo);

			add(make);

			make.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						addShapeControlElement();
					}
				}
			);
  		}

		private void addShapeControlElement(){

			String strl = longsidefield.getText();
			String strs = shortsidefield.getText(); 

			int ls = -1;
			int ss = -1;
			try{
				ls = (new Integer(strl)).intValue();
			}catch(NumberFormatException f){
				ls = -1;
				longsidefield.setText("--");
			}
			try{
				ss = (new Integer(strs)).intValue();
			}catch(NumberFormatException f){
				ss = -1;
				shortsidefield.setText("--");
			}
			
			// A side that fails to parse stops the method here, so nothing is added; a typed -1 is
			// treated the same way.
			if(ls==-1 || ss==-1){
				return;
			}

			String cntcmpstr = cntcombo.getSelectedItem().toString();

			DifficultyPanel.this.addShapeConstraint(shapecontrolpanel,ls,ss,cntcmpstr);
      
	    }
	}
  
	/**
	 * Elements from both forms in creation order; evaluation, printing and deletion all walk this
	 * list.
	 */
	ArrayList<ConstraintElem> shapeconstraintlist = new ArrayList<ConstraintElem>();

	/**
	 * Returns false when the grid finds no peg for the rectangle; otherwise it delegates to the
	 * overload.
	 */
	public boolean isOkShape(Rectangle rec){
		Point peg = gridfield.getPeg(rec);
		if(peg==null) return false;
		int bwidth = gridfield.getBWidth();
		int bheight = gridfield.getBHeight();
		return isOkShape(rec,!Util.isInside(peg,bwidth,bheight));
	}
	
	/**
	 * Checks each element that has a set limit against the count it last stored, so the result
	 * reflects the most recent updateShapeConstraints call; the first nonzero penalty makes it
	 * false and ends the scan.
	 */
	public boolean isOkShape(Rectangle rec,boolean onboard){
		boolean isok = true;
		Iterator<ConstraintElem> iterator = shapeconstraintlist.iterator();
		while(iterator.hasNext()){
			ConstraintElem elem = iterator.next();
			if(elem.limit==-1) continue; 
			switch ( elem.type ) {
				case SHAPE_RECTLS:
					if(shapepenalty(elem)!=0) isok = false;
					break;
				case AREA_RECTAR:
					if(shapepenalty(elem)!=0) isok = false;
					break;
			}
			if(isok==false) break;
		}
		return isok;
	}
	
	/**
	 * Recounts each element from reclist through the grid's getShapeCount overloads: shape
	 * elements by long and short side, area elements by area and comparison. Counts are stored
	 * even for unset elements, but setCount only displays them once a limit is set.
	 */
	public void updateShapeConstraints(ArrayList<Rectangle> reclist){
		Iterator<ConstraintElem> iterator = shapeconstraintlist.iterator();
		while(iterator.hasNext()){
			ConstraintElem elem = iterator.next();
			switch ( elem.type ) {
				case SHAPE_RECTLS:
					elem.setCount(gridfield.getShapeCount(reclist,elem.lside,elem.sside));
					break;
				case AREA_RECTAR:
					elem.setCount(gridfield.getShapeCount(reclist,elem.area,elem.areacmp));
					break;
			}
		}
	}
	
	private JPanel makeShapeControlPanel(){
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		
		sizecontrolpanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		panel.add(sizecontrolpanel);

		shapecontrolpanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		panel.add(shapecontrolpanel);
		
		return panel;
	}

	/**
	 * Builds the element, shows it in its container, revalidates the container so the element
	 * appears, and registers it for evaluation.
	 */
	private ConstraintElem addAreaConstraint(JPanel pt,int ar,String arch,String cmp){
		ConstraintElem elem = new ConstraintElem(pt,ar,arch,cmp);

		sizecontrolpanel.add(elem);
		sizecontrolpanel.validate();

		shapeconstraintlist.add(elem);

		return elem;
	}

	/**
	 * Same as addAreaConstraint, but for a shape element shown in the shapecontrolpanel field.
	 */
	private ConstraintElem addShapeConstraint(JPanel pt,int ls,int ss,String cmp){
		ConstraintElem elem = new ConstraintElem(pt,ls,ss,cmp);

		shapecontrolpanel.add(elem);
		shapecontrolpanel.validate();

		shapeconstraintlist.add(elem);

		return elem;

	}

	/**
	 * Sets every limit field to --, so reread marks the limit unset (-1) and evaluation skips that
	 * element.
	 */
	private void clearAllConstraints(){
		Iterator<ConstraintElem> iterator = shapeconstraintlist.iterator();
		while(iterator.hasNext()){
			ConstraintElem elem = iterator.next();
			elem.field.setText("--");
			elem.reread();
		}
	}  
	/**
	 * Sets every limit to 0, so '=' and '<=' elements then penalize each matching rectangle, while
	 * '>=' elements are met.
	 */
	private void zeroAllConstraints(){
		Iterator<ConstraintElem> iterator = shapeconstraintlist.iterator();
		while(iterator.hasNext()){
			ConstraintElem elem = iterator.next();
			elem.field.setText("0");
			elem.reread();
		}
	}

	/**
	 * Produces one line per element with a set limit. A 3x2 shape limited to at most 4 gives
	 * "RectLS 3 2 <= 4", and an area-at-least-6 element set equal to 2 gives "RectAR >= 6 = 2".
	 */
	public ArrayList<String> toStringShapeConstraints(){
		ArrayList<String> list = new ArrayList<String>();

		Iterator<ConstraintElem> iterator = shapeconstraintlist.iterator();
		while(iterator.hasNext()){
			ConstraintElem elem = iterator.next();
			if(elem.limit==-1) continue; 
			switch ( elem.type ) {
			case SHAPE_RECTLS:
				String str = String.format("RectLS %d %d %s %d",elem.lside,elem.sside,elem.cmp,elem.limit);
				list.add(str);
				break;
			case AREA_RECTAR:
				str = String.format("RectAR %s %d %s %d",elem.areacmp,elem.area,elem.cmp,elem.limit);
				list.add(str);
				break;
			}
		}
		return list;
	}

	/**
	 * Recounts first, then sums weighted penalties. A shape element weighs its penalty by its cell
	 * count: a 3x2 shape under '=' with limit 2 and count 4 adds 6*2 = 12. An area element with a
	 * positive area uses sizeoverpenalty under '>=', and otherwise adds its area times its count
	 * penalty.
	 */
	public int shapeeval(ArrayList<Rectangle> reclist){
		updateShapeConstraints(reclist);
		int val = 0;

		Iterator<ConstraintElem> iterator = shapeconstraintlist.iterator();
		while(iterator.hasNext()){
			ConstraintElem elem = iterator.next();
			if(elem.limit==-1) continue; 

			switch ( elem.type ) {
			case SHAPE_RECTLS:
				int sz = elem.lside*elem.sside;

				val +=  sz*shapepenalty(elem);

				break;
			case AREA_RECTAR:
				if(elem.area>0){
					if(elem.areacmp.equals(">=")){
						val += sizeoverpenalty(elem,reclist);
					}else if(elem.areacmp.equals("=")){
						int v =  shapepenalty(elem);
						val  +=  elem.area * v;
					}else{
						int v =  shapepenalty(elem);
						val += elem.area * v;
					}
				}

				break;
			}
	
		}

		return val;
	}

	/**
	 * Recounts, then collects the rectangles behind each violated element: those with the same
	 * long and short side, or, for area elements, those with at least the area under '>=' or
	 * exactly the area under '='. A rectangle is added once for each element that flags it.
	 */
	public ArrayList<Rectangle> getshapeerrorrecs(ArrayList<Rectangle> reclist){
		updateShapeConstraints(reclist);
		ArrayList<Rectangle> list = new ArrayList<Rectangle>();
		
		Iterator<ConstraintElem> iterator = shapeconstraintlist.iterator();
		while(iterator.hasNext()){
			ConstraintElem elem = iterator.next();
			if(elem.limit==-1) continue; 

			switch ( elem.type ) {
				case SHAPE_RECTLS:
					if(shapepenalty(elem)!=0){
						Iterator<Rectangle> initer = reclist.iterator();
						int rl,rs;
						while(initer.hasNext()){
							Rectangle r = initer.next();
							rl = Math.max(r.width,r.height);
							rs = Math.min(r.width,r.height);
							if(rl==elem.lside && rs==elem.sside){
								list.add(r);
							}
						}
					} 
				case AREA_RECTAR:
					if(elem.area>0){
						Iterator<Rectangle> initer;
						int rs;
						if(elem.areacmp.equals(">=")){
							if(sizeoverpenalty(elem,reclist) > 0){
								initer = reclist.iterator();
								while(initer.hasNext()){
									Rectangle r = initer.next();
									rs = r.width*r.height;
									if(rs>=elem.area) list.add(r);
								}
							}
						}else if(elem.areacmp.equals("=") && shapepenalty(elem)!=0){
							initer = reclist.iterator();
							while(initer.hasNext()){
								Rectangle r = initer.next();
								rs = r.width*r.height;
								if(rs==elem.area) list.add(r);
							}
						}
					}
			}
		}

		return list;	
	}
	/**
	 * Type tags stored in ConstraintElem.type and tested by the switches in this class.
	 */
	final static int AREA_RECTAR = 2;
	final static int SHAPE_RECTLS = 1;
	
	/**
	 * Penalty on the count relative to the limit: '=' gives the absolute difference, '<=' the
	 * excess (limit 2, count 5 gives 3) and '>=' the shortfall (limit 4, count 1 gives 3); a met
	 * constraint gives 0.
	 */
	private int shapepenalty(ConstraintElem elem){
		if(elem.cmp.equals("=")){
			return Math.abs(elem.count - elem.limit);
		}else if(elem.cmp.equals("<=")){
			if(elem.count >= elem.limit) return (elem.count - elem.limit);
		}else{
			if(elem.count <= elem.limit) return (elem.limit - elem.count);
		}
		return 0;
	}
	
	/**
	 * Counts the rectangles with at least the element's area, then prices any gap in cells rather
	 * than in rectangles.
	 */
	private int sizeoverpenalty(ConstraintElem elem,ArrayList<Rectangle> reclist){
		int cnt = 0;
		Iterator<Rectangle> initer = reclist.iterator();
		while(initer.hasNext()){
			Rectangle rec = initer.next();
			if(rec.width*rec.height>=elem.area) cnt++;
		}
		if(elem.cmp.equals("<=")){
			if(cnt <= elem.limit) return 0;
		}else if(elem.cmp.equals("=")){
			// Under '=', too few large rectangles cost the area for each missing one (area 4,
			// limit 3, cnt 1 gives 8); too many fall through to the excess sum below.
			if(cnt==elem.limit) return 0;
			else if(cnt<=elem.limit) return elem.area*(elem.limit - cnt);
		}else{
			if(cnt >= elem.limit) return 0;
			// too few large rectangles: sum the smallest shortfalls of the smaller ones
			int[] sizes = new int[reclist.size() - cnt];
			initer = reclist.iterator();
			int i = 0;
			while(initer.hasNext()){
				Rectangle rec = initer.next();
				if(elem.area > rec.width*rec.height) sizes[i++] = elem.area - rec.width*rec.height;
			}
			// Area 6, limit 2 and rectangles of 6, 3, 5 and 1 cells give cnt 1 and shortfalls
			// sorted as [1, 3, 5]; taking limit - cnt = 1 of them returns 1.
			Arrays.sort(sizes);
			int val = 0;
			for(int j = 0 ; j < elem.limit - cnt && j < sizes.length ; j++){
				val += sizes[j];
			}
			return val;
		}
		// Too many large rectangles under '<=' or '=': after an ascending sort, the sizes past the
		// first limit entries, which are the largest ones, are summed. Area 4, limit 1 and
		// rectangles of 6, 4 and 9 cells give cnt 3 and sorted sizes [4, 6, 9], so the result is 6
		// + 9 = 15.
		int[] sizes = new int[cnt];
		initer = reclist.iterator();
		int i = 0;
		while(initer.hasNext()){
			Rectangle rec = initer.next();
			if(rec.width*rec.height>=elem.area) sizes[i++]=rec.width*rec.height;
		}
		
		Arrays.sort(sizes);
		int val = 0;
		for(int j = elem.limit ; j < sizes.length ; j++){
			val += sizes[j];
		}

		return val;
	}


	/**
	 * Re-reads every limit field, as the Set button does, so typed limits take effect without
	 * pressing Enter in each field.
	 */
	public void allreread(){
		Iterator<ConstraintElem> iterator = shapeconstraintlist.iterator();
		while(iterator.hasNext()){
			ConstraintElem elem = iterator.next();
			elem.reread();
		}
	}
	
	/**
	 * Removes the elements selected by clicking from their container and from the list. They are
	 * gathered first and removed after the scan, because removing from the ArrayList while
	 * iterating over it would throw ConcurrentModificationException.
	 */
	public void delelems(){
		ArrayList<ConstraintElem> dellist = new ArrayList<ConstraintElem>();
		Iterator<ConstraintElem> iterator = shapeconstraintlist.iterator();
		while(iterator.hasNext()){
			ConstraintElem elem = iterator.next();
			if(elem.clicked){
				dellist.add(elem);
				elem.parent.remove(elem);
				elem.parent.validate();
				elem.parent.repaint();
			}
		}
		iterator = dellist.iterator();
		while(iterator.hasNext()){
			ConstraintElem delm = iterator.next();
			shapeconstraintlist.remove(delm);
		}
	}

	/**
	 * Same two-pass removal as delelems, but for every element, which leaves the list empty.
	 */
	public void delallelems(){
		ArrayList<ConstraintElem> dellist = new ArrayList<ConstraintElem>();
		Iterator<ConstraintElem> iterator = shapeconstraintlist.iterator();
		while(iterator.hasNext()){
			ConstraintElem elem = iterator.next();
			dellist.add(elem);
			elem.parent.remove(elem);
			elem.parent.validate();
			elem.parent.repaint();
		}
		iterator = dellist.iterator();
		while(iterator.hasNext()){
			ConstraintElem delm = iterator.next();
			shapeconstraintlist.remove(delm);
		}
	}

	/**
	 * One constraint shown as a bordered row with its description, current count, comparison and
	 * limit field. A limit of -1 means unset and makes isOkShape, shapeeval, getshapeerrorrecs and
	 * toStringShapeConstraints skip the element.
	 */
	class ConstraintElem extends JPanel
	{
		private static final long serialVersionUID = 1L;
		boolean set;
		boolean clicked;
		/**
		 * Container the element was added to, used to remove it on delete.
		 */
		JPanel parent; 
		int type;
		int lside;
		int sside;
		int area;
		JTextField areafield;
		String areacmp;
		JTextField field;
		String cmp;
		int limit;
		JLabel countlabel;
		int count;
		ConstraintElem(JPanel pt,int ls,int ss,String ch){
			parent = pt;
			setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			type = SHAPE_RECTLS;
			// Sides are normalized so that 2x5 and 5x2 mean the same shape, which matches
			// getshapeerrorrecs comparing the max and min of width and height.
			lside = Math.max(ls, ss);
			sside = Math.min(ls, ss);
			cmp = ch;
			String lstr = new StringBuilder("(").append(lside).append("x").append(sside).append(")").toString();
			JLabel shlabel = new JLabel(lstr);
			add(shlabel);
			
			countlabel = new JLabel("--");
			countlabel.setOpaque(true);
			add(countlabel);

			add(new JLabel(cmp));
			// The starting text '-' does not parse, so the limit stays -1 until a number is
			// entered; pressing Enter in the field re-reads it.
			field = new JTextField(); field.setText("-"); limit = -1 ;field.setColumns(2); add(field);
			field.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e){ reread();}});
			addMouseListener(madapter);
		}

		ConstraintElem(JPanel pt,int ar,String arch,String ch){
			parent = pt;
			setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			type = AREA_RECTAR;
			areacmp = arch;
			area = ar;
			cmp = ch;
			add(new JLabel(new StringBuilder("(area").append(areacmp).append(area).append(")").toString()));
			
			countlabel = new JLabel("--");
			countlabel.setOpaque(true);
			add(countlabel);

			add(new JLabel(cmp));
			field = new JTextField(); field.setText("-"); limit = -1 ;field.setColumns(2); add(field);
			field.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e){ reread();}});
			addMouseListener(madapter);
		}
		
		/**
		 * A click toggles selection for DEL; deselecting restores the set color, or the default
		 * background if the limit was never read.
		 */
		MouseAdapter madapter = new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				clicked = !clicked;
				if(clicked){
					setBackground(elemclkcolor);
				}else{
					setBackground(set ? elemsetcolor : null);
				}
				setOpaque(true);
			}
		};
		
		/**
		 * The label only shows counts once a limit is set, so unset elements keep --.
		 */
		void setCount(int n){
			count = n;
			if(limit != -1) countlabel.setText(""+count);
		}

		/**
		 * Marks the element as read and colors it even when parsing fails; a failed parse unsets
		 * the limit and blanks the count label.
		 */
		void reread(){
			String str = field.getText();
			set = true;
			setBackground(elemsetcolor);
			setOpaque(true);
			try{
				limit = (new Integer(str)).intValue();
			}catch(NumberFormatException nfe){
				limit = -1 ;
				countlabel.setText("--");
			}
		}
	}
	
	/**
	 * Required by ChangeListener; this class routes no change events to it.
	 */
	public void stateChanged(ChangeEvent e){
		
	}


	/**
	 * Receives the checkbox events registered in the constructor and ignores them.
	 */
	public void itemStateChanged(ItemEvent e){
		
	}

	/**
	 * Required by ActionListener; each button uses its own listener.
	 */
	public void actionPerformed(ActionEvent e){
		
	}

}
