/*
 * Builds the basic settings tab: file load and save, grid size entry, unit and zoom buttons, copy
 * and paste buffer, recdiv options, symmetry check boxes and weight fields. Buttons forward
 * straight to the shared GridField or to static FileIO methods, then refresh their labels from
 * what those report. FileIO's static pathname and savedPoint are read right after each load or
 * save. The symmetry boxes edit the SymmetricProperty object taken from the grid, so their changes
 * reach the grid without copying. The get/set pairs expose the text fields and boxes as typed
 * values, parsed each time they are read.
 */
package numarea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

// コントロールパネル
@SuppressWarnings("serial")
public class DesignPanel extends	JPanel implements ActionListener,ItemListener {
	/**
	 * Upper bound applied to the width typed before OK; larger entries are cut down to it.
	 */
	private final static int WIDTHLIMIT = 150;
	/**
	 * Same bound for the height.
	 */
	private final static int HEIGHTLIMIT = 150;	
	private GridField gridfield;
	private ControlDialog controldialog;
	private JButton showButton = new JButton("Front");
	/**
	 * Path of the file last loaded or saved, taken from FileIO.pathname; it stays null until the
	 * first successful load or save.
	 */
	private String filenameXML = null;
	private JLabel filepathLabel = new JLabel("file name");
	private JButton loadButton = new JButton("load");
	private JButton saveButton = new JButton("save");	
	private JButton loadgifButton = new JButton("load gif");	
	/**
	 * Shows the grid's current unit with a space on each side; the placeholder is replaced during
	 * construction by updateUnitLabel.
	 */
	private JLabel unitLabel = new JLabel(" xx ");
	private JButton plus1Button = new JButton("+1");
	private JButton minus1Button = new JButton("-1");
	private JButton zoominButton = new JButton("Zoom In");
	private JButton zoomoutButton = new JButton("Zoom Out");
	/**
	 * OK is wired to this panel's actionPerformed, where both text fields are parsed and clamped.
	 */
	private JButton resizeButton = new JButton("OK");
	private JTextField wText = new JTextField();
	private JTextField hText = new JTextField();
	
	/**
	 * Only changes the displayed text; the grid is not resized until OK is pressed.
	 */
	public void setwText(String str) { wText.setText(str);}
	public void sethText(String str) { hText.setText(str);}
	
	private JButton copyButton = new JButton( "Copy" );
	private JButton pasteButton = new JButton( "Paste" ); 
	private JButton clearBufferButton = new JButton( "Clear" ); 
	
	/**
	 * The recdiv controls have no listeners; other code reads their values only through the
	 * getters below.
	 */
	private JCheckBox recdivCheck = new JCheckBox( "recdiv", false );
	private JTextField recdivlimitText = new JTextField( "100", 4 );
	private JTextField recdivtryText = new JTextField( "5", 2 );
	
	public boolean isrecdivyon() { return recdivCheck.isSelected();}
	/**
	 * Parses the field on each call, so text that is not a plain integer throws
	 * NumberFormatException to the caller.
	 */
	public int getrecdivlimit() { return Integer.valueOf( recdivlimitText.getText() );}
	public int getrecdivtry() { return Integer.valueOf( recdivtryText.getText() );}
	public void setrecdivyon( boolean b ) { recdivCheck.setSelected( b );}
	public void setrecdivlimit( int v ) { recdivlimitText.setText( "" + v );}
	public void setrecdivtry( int v ) { recdivtryText.setText( "" + v );}
	
	private JTextField restcountweightfield = new JTextField( "1.0", 5 );
	
	/**
	 * Reads the current field text as a double each time; unparseable text throws
	 * NumberFormatException.
	 */
	public double getrestcountweight() {
		return Double.valueOf( restcountweightfield.getText() );
	}
	public void setrestcountweight( double v ) {
		restcountweightfield.setText( "" + v );
	}
	
	private JTextField mdivcountweightfield = new JTextField( "10.0", 5 );
	
	public double getmdivcountweight() {
		return Double.valueOf( mdivcountweightfield.getText() );
	}
	public void setmdivcountweight( double v ) {
		mdivcountweightfield.setText( "" + v );
	}
	
	/**
	 * Puts the grid into hidden-cell mode and turns green; it stays green until its Clear button
	 * is pressed.
	 */
	private JButton setHidButton = new JButton( "Hidden" );
	private JButton clearPreButton = new JButton( "Clear" );
	private JTextField prefixweightfield = new JTextField( "1.0", 5 );
	
	public double getprefixweight() {
		return Double.valueOf(prefixweightfield.getText());
	}
	public void setprefixweight( double v ) {
		prefixweightfield.setText( "" + v );
	}
	
	/**
	 * Same pattern as the Hidden button, for number mode.
	 */
	private JButton setNumButton = new JButton( "Number" );
	private JButton clearNumButton = new JButton( "Clear" );
	private JTextField prenumweightfield = new JTextField( "1.0", 5 );
	
	public double getprenumweight() {
		return Double.valueOf(prenumweightfield.getText());
	}
	public void setprenumweight( double v ) {
		prenumweightfield.setText( "" + v );
	}
	
	private JCheckBox rotate2Check = new JCheckBox( "Rotate 180" );
	private JCheckBox vaxisCheck = new JCheckBox( "vertical axis" );	
	private JCheckBox haxisCheck = new JCheckBox( "horizontal axis" );	
	/**
	 * Size last accepted by OK, initially the grid's size; editing the text fields alone does not
	 * change it.
	 */
	private int width,height;	
	/**
	 * Same object as gridfield.symmetry, so the check boxes change the grid's symmetry in place.
	 */
	private SymmetricProperty symmetry;
	
	public boolean isrotate2() { return rotate2Check.isSelected();}
	public void setrotate2(boolean b) { rotate2Check.setSelected(b);}
	public boolean isvaxis() { return vaxisCheck.isSelected();}
	public void setvaxis(boolean b) { vaxisCheck.setSelected(b);}
	public boolean ishaxis() { return haxisCheck.isSelected();}
	public void sethaxis(boolean b) { haxisCheck.setSelected(b);}
	
	DesignPanel(GridField grid,ControlDialog cd) {
		gridfield = grid;
		controldialog = cd;
		// Registers this panel with the grid before any sub-panel is built.
		grid.designpanel = this;
		symmetry = gridfield.symmetry;		// 対称性
		// Both text fields start out showing the grid's current size.
		width = grid.getGridSize().width;
		height = grid.getGridSize().height;
		wText.setText(Integer.toString(width));
		wText.setColumns(3);
		hText.setText(Integer.toString(height));
		hText.setColumns(3);
		// File panel on top, size/unit/zoom/copy/recdiv rows stacked in the centre, symmetry boxes
		// on the right, weight and preset rows stacked at the bottom.
		setLayout( new BorderLayout());
		JPanel filepanel = makeFilepanel();	// 保存・読み込み用ファイルパネル
		filepanel.setBorder( new EtchedBorder(EtchedBorder.LOWERED ));
		this.add( filepanel, BorderLayout.NORTH );
		JPanel centerpanel = new JPanel();
		centerpanel.setLayout(
							new BoxLayout( centerpanel, BoxLayout.Y_AXIS ));
		this.add( centerpanel, BorderLayout.CENTER );
		centerpanel.add( makeSizePanel() );			// サイズ設定パネル
		centerpanel.add( makeUnitPanel() );			// 単位パネル
		centerpanel.add( makeZoomPanel() );			// ズームパネル
		centerpanel.add( makeCopyPanel() );			// コピー・ペースト
		centerpanel.add( makeRecdivPanel() );			// recdiv設定
		JPanel symmetrypanel = makeSymmetryPanel();	// 対称性パネル
		this.add( symmetrypanel, BorderLayout.EAST );
		JPanel bottompanel = new JPanel();
		bottompanel.setLayout(
							new BoxLayout( bottompanel, BoxLayout.Y_AXIS ));
		this.add( bottompanel, BorderLayout.SOUTH );
		bottompanel.add( makeRestCountPanel() );
		bottompanel.add( makePreNumPanel() );
		bottompanel.add( makePresetPanel() );
		// OK is the only component routed to this class's actionPerformed; the other buttons have
		// their own listeners.
		resizeButton.addActionListener(this);
	}
	
	private JPanel makeFilepanel() {
		JPanel toppanel = new JPanel();
		toppanel.setLayout( new GridLayout( 2, 1 ));
		toppanel.add( filepathLabel );
		JPanel saveloadpanel = new JPanel();
		saveloadpanel.setLayout( new FlowLayout());
		toppanel.add( saveloadpanel );
		saveloadpanel.add( loadButton );
		loadButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ) {
					// Mode and solver button are reset before the file is chosen, so they stay
					// reset even when the choice is cancelled.
					gridfield.setMode( GridField.MODE.PLAY );
					gridfield.clearSolverButton();
					File f = FileIO.getloadFile(gridfield,controldialog);
					if( f == null )
						return;
					loadFile( f );
			}
		});
		saveloadpanel.add( saveButton );
		saveButton.addActionListener( new ActionListener() { // [SAVE]ボタン
			public void actionPerformed( ActionEvent e ) {
					FileIO.saveFile( gridfield,controldialog );
					// No path yet when the first save is cancelled or fails.
					if( FileIO.pathname == null )
						return;
					// The assignment also stores the path in filenameXML; the main panel gets only
					// the last path element, so a path ending in dir/p.xml shows p.xml.
					filepathLabel.setText( filenameXML = FileIO.pathname );
					gridfield.mainpanel.setFilename( new File(filenameXML).getName());
			}
		});
		saveloadpanel.add( new JLabel("    "));
		saveloadpanel.add( loadgifButton );
		loadgifButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ){
				// A GIF load puts the grid in INIT mode, unlike the PLAY mode used for a normal
				// load.
				gridfield.setMode( GridField.MODE.INIT );
				gridfield.clearSolverButton();
				File f = FileIO.getloadGifFile(gridfield,controldialog);
				// loadGifFile returns at once when no file was chosen.
				loadGifFile(f);
			}
		} );
		return toppanel;
	}
	
	private void loadFile( File f ) {
		if( f == null )
			return;
		// FileIO.loadFile fills its static pathname and savedPoint, which the next two lines read,
		// so they must run after it.
		FileIO.loadFile( f );			
		filepathLabel.setText( filenameXML = FileIO.pathname );
		// The difficulty point read from the file is handed back to the grid.
		gridfield.setDifficultypoint( FileIO.savedPoint );
		gridfield.mainpanel.setFilename( f.getName());
	}
	
	private void loadGifFile( File f ) {
		if( f == null )
			return;
		FileIO.loadGifFile(f);
		// The size fields are refreshed from the grid's board width and height, so a later OK
		// keeps that size unless the fields are edited.
		this.setwText(""+gridfield.getBWidth());
		this.sethText(""+gridfield.getBHeight());
		// The Rotate 180 box listens through itemStateChanged, so clearing it when it was set also
		// clears the grid's rotate2 flag and re-runs the grid updates.
		setrotate2(false);
		FileIO.loadGifFile(f);
	}
	
	private JPanel makeSizePanel() {						// サイズ調整パネルの作成
		JPanel panel = new JPanel();
		panel.setLayout( new FlowLayout());
		panel.add( showButton );
		showButton.addActionListener( new ActionListener() {
					// [Front]ボタン
			public void actionPerformed( ActionEvent e ) {
				// Brings the main frame forward without closing or hiding this dialog.
				gridfield.mainpanel.mainframe.toFront();	// メインフレームを最前面に表示
			}
		});
		panel.add( new JLabel( "width" )) ;		// 「幅」
		panel.add( wText );			// 幅指定テキストフィールド
		panel.add( new JLabel( "height" ) );	// 「高さ」
		panel.add( hText );			// 高さ指定テキストフィールド
		panel.add( resizeButton );		// サイズ指定ボタン
		return panel;
	}
	
	private JPanel makeUnitPanel() {					// 単位パネルの作成
		JPanel panel = new JPanel();
		panel.setLayout( new FlowLayout());
		panel.add( unitLabel );					// 単位ラベル
		// Fills the label once at build time; each unit and zoom button calls it again after
		// changing the grid.
		updateUnitLabel();
		panel.add( plus1Button );					// +1ボタン
		plus1Button.addActionListener( new ActionListener() {
							// +1ボタン押下処理
			public void actionPerformed( ActionEvent e ) {
				// Changes the unit through the grid by +1, then shows whatever unit the grid
				// reports afterwards.
				gridfield.zoom( 1 );
				updateUnitLabel();
			}
		});
		panel.add( minus1Button );					// -1ボタン
		minus1Button.addActionListener( new ActionListener() {
							// -1ボタン押下処理
			public void actionPerformed( ActionEvent e ) {
				gridfield.zoom( -1 );
				updateUnitLabel();
			}
		});
		return panel;
	}
	
	private JPanel makeZoomPanel() {
		JPanel panel = new JPanel();
		panel.setLayout( new FlowLayout());
		panel.add( zoominButton );					// Zoom Inボタン
		zoominButton.addActionListener( new ActionListener() {
													// Zoom Inボタン押下処理
			public void actionPerformed( ActionEvent e ) {
				// The label is read back from the grid after zooming, not computed here.
				gridfield.zoomIn();
				updateUnitLabel();
			}
		});
		panel.add( zoomoutButton );				// Zoom Outボタン
		zoomoutButton.addActionListener( new ActionListener() {
							// Zoom Outボタン押下処理
			public void actionPerformed( ActionEvent e ) {
				gridfield.zoomOut();
				updateUnitLabel();
			}
		});
		return panel;
	}
	
	private JPanel makeCopyPanel() {
		JPanel panel = new JPanel();
		panel.setBorder( new EtchedBorder( EtchedBorder.LOWERED ));	// 境界線
		panel.setLayout( new FlowLayout());
		panel.add( copyButton );
		copyButton.addActionListener( new ActionListener() {							
			public void actionPerformed( ActionEvent e ) {
				// Copy, paste and clear all act on the grid's buffer; this panel keeps no copy of
				// its own.
				gridfield.copybuffer();
			}
		});
		panel.add( pasteButton );
		pasteButton.addActionListener( new ActionListener() {
							
			public void actionPerformed( ActionEvent e ) {
				gridfield.pastebuffer();
			}
		});
		panel.add( clearBufferButton );
		clearBufferButton.addActionListener( new ActionListener() {
							
			public void actionPerformed( ActionEvent e ) {
				gridfield.clearbuffer();
			}
		});
		return panel;
	}
	
	private JPanel makeRecdivPanel() {
		JPanel panel = new JPanel();
		panel.setBorder( new EtchedBorder( EtchedBorder.LOWERED ));	// 境界線
		panel.setLayout( new FlowLayout());
		panel.add( recdivCheck );
		panel.add( new JLabel( " " ) );	
		panel.add( new JLabel( "limit" ) );	
		panel.add( recdivlimitText );	
		panel.add( new JLabel( " " ) );	
		panel.add( new JLabel( "try" ) );	
		panel.add( recdivtryText );	
		return panel;
	}
	
	private JPanel makeSymmetryPanel() {
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ));
		// Listeners are added before the initial setSelected calls, so a flag that is true changes
		// the box's state, fires itemStateChanged, writes the same value back and runs the grid
		// updates during construction.
		rotate2Check.addItemListener( this );
		vaxisCheck.addItemListener( this );
		haxisCheck.addItemListener( this );
		panel.add( rotate2Check );
		panel.add( vaxisCheck );
		panel.add( haxisCheck );
		rotate2Check.setSelected( symmetry.rotate2 );	// 初期値
		vaxisCheck.setSelected( symmetry.vaxis );	// 初期値
		haxisCheck.setSelected( symmetry.haxis );	// 初期値
		return panel;
	}
	
	private JPanel makeRestCountPanel() {
		JPanel panel = new JPanel();
		panel.setBorder( new EtchedBorder( EtchedBorder.LOWERED ));	// 境界線
		panel.add( new JLabel("RestCount   *" ));
		panel.add( restcountweightfield );
		panel.add( new JLabel("        MDivCount   *" ));
		panel.add( mdivcountweightfield );
		return panel;
	}
	
	private JPanel makePresetPanel() {
		JPanel panel = new JPanel();
		panel.setBorder( new EtchedBorder( EtchedBorder.LOWERED ));	// 境界線
		JPanel panel2 = new JPanel();
		panel2.add( setHidButton );
		setHidButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ) {
				// Sets HIDDEN mode and refreshes; the green background marks that the mode has
				// been set.
				gridfield.setMode(GridField.MODE.HIDDEN);
				gridfield.refresh();
				setHidButton.setBackground( Color.green );
			}
		});
		panel2.add( clearPreButton );
		clearPreButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ) {
				// Clears the grid's preset shape and repaints; a null background returns the
				// Hidden button to its look-and-feel default.
				gridfield.clearPreShape();
				gridfield.repaint();
				setHidButton.setBackground( null );
			}
		});
		panel2.add( new JLabel("*" ));
		panel2.add( prefixweightfield );
		panel.add( panel2 );
		return panel;
	}
	
	private JPanel makePreNumPanel() {
		JPanel panel = new JPanel();
		panel.setBorder( new EtchedBorder( EtchedBorder.LOWERED ));	// 境界線
		JPanel panel2 = new JPanel();
		panel2.add( setNumButton );
		setNumButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ) {
				// Sets NUMBER mode and refreshes; green marks that the mode has been set.
				gridfield.setMode(GridField.MODE.NUMBER);
				gridfield.refresh();
				setNumButton.setBackground( Color.green );
			}
		});
		panel2.add( clearNumButton );
		clearNumButton.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ) {
				// Clears the grid's preset numbers and repaints; a null background restores the
				// Number button's default colour.
				gridfield.clearPreNumber();
				gridfield.repaint();
				setNumButton.setBackground( null );
			}
		});
		panel2.add( new JLabel("*" ));
		panel2.add( prenumweightfield );
		panel.add( panel2 );
		return panel;
	}
	
							// チェックボタンの処理
	public void itemStateChanged( ItemEvent e ) {
		// Fires on both select and deselect, so each flag always follows its box.
		ItemSelectable item = e.getItemSelectable();	// 操作部品の取得
		if( item == rotate2Check )						// Rotate 2チェックボタン?
			symmetry.rotate2 = rotate2Check.isSelected();
		if( item == vaxisCheck )						// vaxisボタン?
			symmetry.vaxis = vaxisCheck.isSelected();
		if( item == haxisCheck )						// haxisボタン?
			symmetry.haxis = haxisCheck.isSelected();
		// After any of the three boxes changes, the grid runs checkSymmetry, then adjustSize, then
		// refresh.
		gridfield.checkSymmetry();							// 対称性の把握
		gridfield.adjustSize();							// グリッドのサイズ調整
		gridfield.refresh();
	}	
							// ボタン押下処理
	public void actionPerformed( ActionEvent e ) {
		if( e.getSource() == resizeButton ) {			// サイズ変更ボタン?
			try {
				// new Integer does not trim, so empty text or text with spaces throws
				// NumberFormatException, caught below, leaving width, height and the grid
				// unchanged.
				int nw = new Integer( wText.getText() ).intValue();
				int nh = new Integer( hText.getText() ).intValue();
				// Each value is clamped into 1..limit; for example width 200 and height 0 become
				// 150 and 1.
				if( nw > WIDTHLIMIT ) nw = WIDTHLIMIT;
				if( nw < 1 ) nw = 1;
				if( nh > HEIGHTLIMIT ) nh = HEIGHTLIMIT;
				if( nh < 1 ) nh = 1;
				// Stored only after both fields have parsed, so a failure in either keeps the old
				// size.
				width = nw;
				height = nh;
				gridfield.setGridSize( width, height );
			} catch( NumberFormatException ex ) {}
		}
	} 
	
	public void updateUnitLabel() {
		int u = gridfield.getUnit();
		unitLabel.setText( " " + u + " " );
	}
	
	public void showDialog() {
		setVisible( true );
	}
	
	/**
	 * Returns the size last accepted by OK, not the current contents of the text fields.
	 */
	public Dimension getInputSize() {
		return new Dimension( width, height );
	}
	
	/**
	 * Changes only the displayed text; width and height keep their values until OK is pressed.
	 */
	public void setInputSize( int w, int h ) {
		wText.setText( "" + w );
		hText.setText( "" + h );
	}
}
