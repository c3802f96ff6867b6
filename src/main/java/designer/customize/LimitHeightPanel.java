package designer.customize;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/** Panel w którym wysokość komponentu ograniczona jest do wysokości preferowanej. */
class LimitHeightPanel extends JPanel
{
	/**
	 * Keeps JPanel's default layout.
	 */
	public LimitHeightPanel() {}

	public LimitHeightPanel( LayoutManager layout )
	{
		super( layout );
	}

	/**
	 * Width is unbounded but height is capped at the preferred height, so box layouts stretch the
	 * panel only sideways.
	 */
	public Dimension getMaximumSize()
	{
		return new Dimension( Integer.MAX_VALUE,
							  super.getPreferredSize().height );
	}
}
