/*
 * One row of the error list: a severity icon next to a read-only text area that shows
 * ErrorExplainer.getErrorMessage for the exception. The text area's action listener calls
 * fireHyperlinkActivated, which passes a prebuilt ActionEvent, with this view as its source, to
 * the delegate set by setHyperlinkDelegate. The icon, the text and the view itself are all capped
 * at their preferred sizes, so a BoxLayout does not stretch them.
 */
package designer.error;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import torn.gui.HyperlinkTextArea;
import torn.util.GenericActionListener;
import torn.util.ResourceManager;

public class ErrorView extends JPanel {
	
	/**
	 * Same values as ErrorFrame's constants, which callers pass straight through.
	 */
	public static final int ERROR	= 1;
	public static final int WARNING	= 2;
	public static final int INFO	= 3;
	
	private static final Icon iconError		= ResourceManager.getIcon("small/error.gif");
	private static final Icon iconWarning 	= ResourceManager.getIcon("small/caution.gif");
	private static final Icon iconInfo		= ResourceManager.getIcon("small/info.gif"); 
	
	private int type;
	private SQLException error;
	private ActionListener hyperlinkDelegate;
	/**
	 * Built once in setHyperlinkDelegate; until then it and the delegate are null.
	 */
	private ActionEvent hyperlinkEvent;
	
	public ErrorView(int type, SQLException error) {
		super(null);
		this.type 	= type;
		this.error 	= error;
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.CENTER;
		c.weightx = -1;
		c.gridwidth = 1;
		add(						// the icon
			fixWidth(
				new JLabel(
					getIcon(type)
				)
			),
			c	
		);
		add(Box.createHorizontalStrut(10), c);
		// REMAINDER makes the text the last cell of the row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(							// the text
			fixWidth(createTextPane()),
			c
		);
		setBorder(new EmptyBorder(1, 4, 1, 4));
		setBackground(Color.white);
	}

	/**
	 * Setting the maximum to the preferred size stops the layout from stretching the component.
	 */
	private static JComponent fixWidth(JComponent component){
		component.setMaximumSize(
			component.getPreferredSize()
		);
		return component;
	}
	
	/**
	 * Any other type throws, so the constructor fails.
	 */
	private static Icon getIcon(int type){
				switch(type){
					case ERROR:		return iconError;
					case WARNING:	return iconWarning;
					case INFO:		return iconInfo;
					default:		throw new IllegalArgumentException();
				}
	}
	
	private HyperlinkTextArea createTextPane(){
		HyperlinkTextArea jta = new HyperlinkTextArea();
		// The text is fixed at construction and does not follow later changes.
		jta.setText(ErrorExplainer.getErrorMessage(error));
		jta.setEditable( false );					
		jta.setBackground( getBackground() );
		jta.setForeground( Color.black );
		jta.setBackground( Color.white );
		jta.setFont( UIManager.getFont("Label.font") );
		jta.setHighlighter(null);
		jta.setEnabled(true);
		jta.addActionListener(new GenericActionListener(this, "fireHyperlinkActivated"));
		return jta;
	}
	
	public Dimension getMaximumSize(){
		return getPreferredSize();
	}
	
	public int getType() {
		return type;
	}
	
	public SQLException getError() {
		return error;
	}
	
	public void setHyperlinkDelegate(ActionListener hyperlinkDelegate) {
		this.hyperlinkDelegate = hyperlinkDelegate;
		// Its source is this view, which lets ErrorFrame's delegate cast getSource() to ErrorView
		// and read the error.
		this.hyperlinkEvent = new ActionEvent(this, ActionEvent.ACTION_FIRST, "ACTIVATED");
	}
	
	/**
	 * Does nothing until a delegate is set.
	 */
	public void fireHyperlinkActivated() {
		if(hyperlinkDelegate != null)
			hyperlinkDelegate.actionPerformed(hyperlinkEvent);
	}
	
}
