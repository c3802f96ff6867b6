/*
 * Stacks ErrorViews vertically with the newest on top, keeping at most maxErrors. errorsList holds
 * the views in the same order as their boxes among the children, and a vertical glue always stays
 * last to push the rows up.
 */
package designer.error;

import designer.gui.Borders;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

class ErrorViewer extends JPanel {

	private List errorsList = new ArrayList();
	
	private int maxErrors; 

	public ErrorViewer(int maxErrors) {
		super(null);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.maxErrors = maxErrors;
		setBorder(Borders.empty2Pixels);
		add(Box.createVerticalGlue());
	}

	public void addErrorView(ErrorView error){
		// At the cap, for example 100 of 100, index 99 is removed and the size drops to 99, which
		// is the index of the oldest box; the glue sits at 100.
		if(errorsList.size() >= maxErrors){
			errorsList.remove( errorsList.size() - 1 );
			// the oldest view's box sits just before the trailing glue
			remove(errorsList.size());
		}
		errorsList.add(0, error);
		Box box = Box.createHorizontalBox();
		box.add(error);
		box.add(Box.createHorizontalGlue());
		// Index 0 puts the newest error at the top.
		add(box, 0);
		revalidate();
	}
	
	public void clear(){
		errorsList.clear();
		removeAll();
		// removeAll also drops the glue, and addErrorView's index arithmetic needs it to be the
		// last child.
		add(Box.createVerticalGlue());
		revalidate();
		repaint();
	}
	
}
