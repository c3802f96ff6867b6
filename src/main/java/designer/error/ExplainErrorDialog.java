/*
 * Modal dialog that lays out one SQLException's code, trimmed message, SQL state and
 * ErrorExplainer explanation in read-only text areas beside labels. show(SQLException) fills the
 * fields, makes OK the default button, repacks, centres the dialog on its owner and then displays
 * it; calling show() with no argument throws. OK, Escape and the close box all dispose the dialog,
 * and ErrorFrame reuses the same instance for each new error.
 */
package designer.error;

import designer.gui.Borders;
import designer.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

import torn.gui.GUIUtils;
import torn.util.GenericActionListener;

public class ExplainErrorDialog extends JDialog {
	
	/**
	 * Black for real values, dark grey for the "(brak)" placeholder.
	 */
	private final static Color solidColor = new Color(0,0,0);
	private final static Color shadowColor = new Color(0x3c, 0x3c, 0x3c);
	
	private JComponent infoPane;
	
	/**
	 * Field initialisers run after the JDialog constructor and before this constructor's body, so
	 * these areas exist when setupFrame lays them out.
	 */
	private JTextComponent jtpCode			= createTextPane();
	private JTextComponent jtpError			= createTextPane();
	private JTextComponent jtpSQLState		= createTextPane();
	private JTextComponent jtpExplanation	= createTextPane();
	
	private JButton okButton;
	
	public ExplainErrorDialog(Frame owner){
		super(owner, "Objaśnienie błędu", true);
		setupFrame();
		pack();
	}
	
	private  JTextComponent createTextPane() {
		JTextArea ta = new JTextArea();
		ta.setBackground( getBackground() );
		ta.setFont( UIManager.getFont("Label.font") );
		ta.setEditable( false );					
		ta.setHighlighter(null);
		return ta;
	}
	
	private JComponent createInfoPane(){
		final JPanel pane = new JPanel(new GridBagLayout()){
			
			// Width is unbounded but height stays at the preferred size, so the vertical glue
			// below takes any spare height.
			public Dimension getMaximumSize() {
				return new Dimension(
					Integer.MAX_VALUE, 
					super.getPreferredSize().height
				);
			}
		};
		
		GridBagConstraints labelC = new GridBagConstraints();
		// Labels and contents use equal weights, so they share extra width evenly.
		labelC.weightx = 17;
		labelC.insets = new Insets(0, 4, 2, 10);
		labelC.anchor = GridBagConstraints.EAST;
		
		GridBagConstraints contentC = new GridBagConstraints();
		contentC.weightx = 17;
		// REMAINDER ends the row, so each label and its content form one row.
		contentC.gridwidth =GridBagConstraints.REMAINDER;
		contentC.anchor = GridBagConstraints.WEST;
		contentC.insets = new Insets(0, 10, 2, 0);
		
		pane.add(new JLabel("kod błędu"), labelC);
		pane.add(jtpCode, contentC);
		pane.add(new JLabel("tekst błędu"),labelC);
		pane.add(jtpError, contentC);
		pane.add(new JLabel("stan SQL"),labelC);
		pane.add(jtpSQLState, contentC);
		pane.add(new JLabel("wyjaśnienie"), labelC);
		pane.add(jtpExplanation, contentC);
		pane.setBorder(new EmptyBorder(2, 8, 2, 8));
		return pane;
	}
	
	private JComponent createButtonPane(){
		JPanel pane = GUIUtils.createButtonPanel(0, 0, FlowLayout.RIGHT);
		pane.setBorder(Borders.empty4Pixels);
		okButton = GUIUtils.createButton("  &OK  ");
		okButton.addActionListener(new GenericActionListener(this, "dispose"));
		pane.add(okButton);
		return pane;
	}
	
	private void setupFrame(){
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel contentPane = GUIUtils.createVerticalPanel();
		infoPane = createInfoPane();
		contentPane.add(Utils.createRigidVerticalStrut(4));
		contentPane.add(infoPane);
		// The glue keeps the button bar at the bottom.
		contentPane.add(Box.createVerticalGlue());
		contentPane.add(createButtonPane());
		// Escape anywhere in the window disposes the dialog.
		contentPane.registerKeyboardAction(
			new GenericActionListener(this, "dispose"),
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW
		);
		setContentPane(contentPane);
	}

	public void show() {
		// Throws so the dialog is never shown before its fields are filled.
		throw new RuntimeException("Don't use show(), use show(SQLException) instead");
	}

	private void setPaneText(JTextComponent pane, String text){
		// A null or empty value shows the "(brak)" placeholder in grey.
		if(text == null || text.length() == 0){
			pane.setText("(brak)");
			pane.setForeground(shadowColor);
		}
		else {
			pane.setText(text);
			pane.setForeground(solidColor);
		}
	}
	
	private String getErrorCode(SQLException e){
		// A code of 0 is treated as absent and gets the placeholder; 2800 becomes "2800".
		return e.getErrorCode() == 0 ? null : String.valueOf(e.getErrorCode());
	}


	public void show(SQLException e) {
		setPaneText(jtpCode, getErrorCode(e) );
		// A null message becomes "", which setPaneText turns into the placeholder.
		setPaneText(jtpError, e.getMessage() == null ? "" : e.getMessage().trim() );	
		setPaneText(jtpSQLState, e.getSQLState() );
		
		
		setPaneText(jtpExplanation,
			ErrorExplainer.explain(e));
		getRootPane().setDefaultButton(okButton);
		// Packs again because the new texts change the sizes.
		pack();
		
		// Centred after packing, then moved back onto the screen if it sticks out.
		GUIUtils.centerOn(this, getOwner());
		GUIUtils.adjustOnScreen(this);
		
		// Calls the inherited show, because this class's own show() throws.
		super.show();
	}

}
