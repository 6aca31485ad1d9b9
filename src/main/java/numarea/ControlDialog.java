/*
 * Builds a non-modal dialog with five tabs, each a panel that shares the one GridField passed in.
 * Only the basic tab also receives the dialog itself. A change listener refreshes the shape tab's
 * table each time that tab becomes selected, so the table reflects the grid as it is at that
 * moment. pack runs last so the window is sized to fit all the tabs.
 */
package numarea;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class ControlDialog extends JDialog
					implements ActionListener,ItemListener {
	private GridField gridfield;
	private JTabbedPane tabbedpane;
	final DesignPanel designPage;									// 基本タブ
	final Component difficultyPage;								// 難易度タブ
	final MakePanel makePage;										// 作成タブ	
	final GraphPanel graphPage;										// グラフタブ
	final ShapePanel shapePage;									// 形状表示タブ
	
	public ControlDialog(GridField grid) {
		gridfield = grid;
		// Non-modal, so the main window stays usable while the dialog is open.
		setModal( false );
		setTitle( "Number Area Problem Generator" );
		Container container = getContentPane();			// Containerを取得する
		tabbedpane = new JTabbedPane();					// タブ表示
		container.add( tabbedpane );						// ペインに追加
		// The basic tab gets this dialog as well and passes it on to its FileIO load and save
		// calls.
		tabbedpane.addTab( "基本", designPage = new DesignPanel( gridfield, this )	);
		tabbedpane.addTab( "難度", difficultyPage = new DifficultyPanel( gridfield )	);
		tabbedpane.addTab( "作成", makePage = new MakePanel( gridfield ) );
		tabbedpane.addTab( "グラフ", graphPage = new GraphPanel( gridfield )	);
		tabbedpane.addTab( "形状", shapePage = new ShapePanel( gridfield ) );	
		tabbedpane.addChangeListener( new ChangeListener() {
						// タブ切り替え手続き
			public void stateChanged( ChangeEvent evt ) {
				// evt.getSource()の型は要ダウンキャスト(JTabbedPaneにする)
				JTabbedPane pane = (JTabbedPane)evt.getSource();
				// タブの切り替え先のcomponentを取得する
				Component currentpage = pane.getSelectedComponent();	
				// No other tab is refreshed on selection.
				if( currentpage == shapePage ) {
					shapePage.updateShapeTable();
				}
			}
		} );
		
		// ウィンドウの大きさを調整する
		pack();
	}
	
	public void showDialog() {
		setVisible( true );
	}
	
	public void itemStateChanged( ItemEvent e ) {
	}
	
	public void actionPerformed( ActionEvent e ) {
	}
}
