/*
 * Shows the text from the grid's getShapeCounts in a read-only, monospaced, always-scrollable
 * area. The constructor registers the panel on the grid as shapepanel, and updateShapeTable
 * replaces the whole text on each call.
 */
package numarea;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

// shape panel
class ShapePanel extends JPanel {
	
	// owning grid field
	private GridField gridfield;
	
	// shape area count text
	private JTextArea shapeTextArea;
	
	// ctor
	ShapePanel(GridField grid) {
		gridfield = grid;
		grid.shapepanel = this; // back reference
		
		setLayout(new BorderLayout());
		
		Font monofont = new Font("Monospaced", Font.BOLD, 12);
		shapeTextArea = new JTextArea();
		shapeTextArea.setFont(monofont);
		shapeTextArea.setEditable(false);
		JScrollPane scrollpane = new JScrollPane(
				shapeTextArea, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(scrollpane, BorderLayout.CENTER);
	}
	
	// update panel
	void updateShapeTable() {
		// The panel is stored on the grid before the text area exists, so a call in that gap
		// returns without change.
		if (shapeTextArea == null) return;
		
		shapeTextArea.setText(gridfield.getShapeCounts());
	}
}
