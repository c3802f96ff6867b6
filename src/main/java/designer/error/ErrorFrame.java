/*
 * A single shared frame that collects database communication errors. addError wraps each
 * SQLException in an ErrorView and adds it to an ErrorViewer that holds at most 100 rows. Clicking
 * a row's link goes to errorViewHyperlinkDelegate, which opens the explanation dialog. wasShown
 * makes the frame pop up on its own only once, so later errors do not reopen a frame the user has
 * already seen and closed.
 */
package designer.error;

import designer.gui.Borders;
import designer.gui.DesignerFrame;
import designer.gui.Ignorable;
import designer.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import torn.bo.SQLProcessingAbortedException;
import torn.bo.util.BOUtils;
import torn.gui.GUIUtils;
import torn.util.ResourceManager;

public class ErrorFrame extends DesignerFrame implements Ignorable {
	
	public static final int ERROR	= 1;
	public static final int WARNING	= 2;
	public static final int INFO	= 3;

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ErrorFrame instance = null;
	
	public static ErrorFrame getInstance() {
		if(instance == null){
			instance = new ErrorFrame();
			instance.setVisible(false);
		}
		return instance;
	}
	
	public static void showErrorFrame() {
		getInstance().show();
	}
	
	/**
	 * Passed to ErrorViewer, which drops the oldest row once this many are listed.
	 */
	private static final int MAX_ERRORS = 100;
	
	private ErrorViewer	 errorViewer;
	private ExplainErrorDialog explainErrorDialog = null;
	
	/**
	 * Shared by every ErrorView; the event source is the clicked view, because ErrorView makes
	 * itself the source.
	 */
	private final ActionListener errorViewHyperlinkDelegate = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			ErrorView view = (ErrorView)event.getSource();
			SQLException error = view.getError();
			// The modal dialog is built on the first click, owned by this frame, and refilled for
			// each later error.
			if(explainErrorDialog == null)
				explainErrorDialog = new ExplainErrorDialog(ErrorFrame.this);
			explainErrorDialog.show(error);
		}
	};
	
	/**
	 * Set by every show(), including through showErrorFrame; once true, addError stops bringing
	 * the frame up.
	 */
	private boolean 	wasShown			= false;
	private String		lastErrorMessage	= null;
	
	private ErrorFrame(){
		super("Błędy komunikacji z bazą danych");
		setupFrame();
		// Packed before placement, so the corner position uses the final size.
		pack();
		// Placed in a screen corner.
		GUIUtils.toScreenCorner(this, SwingConstants.NORTH_EAST);
	}
	
	private JComponent createViewPane() {
		errorViewer = new ErrorViewer(MAX_ERRORS);
		errorViewer.setBackground(Color.white);
		JScrollPane scrollPane = new JScrollPane(errorViewer){
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				// At least 400x200, so a frame with no errors is not tiny.
				return new Dimension(Math.max(size.width, 400), Math.max(size.height, 200));
			}
		};
		scrollPane.setBackground(Color.white);
		// An unbounded maximum lets the vertical panel give all extra space to the list.
		scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		return scrollPane;
	}
	
	private void setupFrame(){
		JPanel contentPane = GUIUtils.createVerticalPanel();
		contentPane.add(GUIUtils.createBox(
			SwingConstants.HORIZONTAL, 
			2, 
			SwingConstants.CENTER,
			new Component[] { Box.createHorizontalStrut(10),
				  new JLabel(ResourceManager.getIcon("widgets/green-arrow-down.gif")),
				  Box.createHorizontalStrut(8),
				  createBlackLabel("Kliknij aby uzyskać wyjaśnienie")
			}
		));
		contentPane.add(Utils.createRigidVerticalStrut(4));
		contentPane.add(createViewPane());
		contentPane.add(Utils.createRigidVerticalStrut(4));
		contentPane.add(
			Utils.createMainButtonBar(
				new Object[] { createClearButton(), 
								createCloseButton()
				}
			)
		);
		contentPane.setBorder(Borders.empty4Pixels);
		setContentPane(contentPane);
		// Escape closes the frame.
		Utils.closeOnEscapeStroke(this);
		}
	
	private JLabel createBlackLabel(String text){
		JLabel label = new JLabel(text);
		label.setForeground(Color.black);
		return label;
	}
	
	public void clear(){
		errorViewer.clear();
	}
	
	public void show() {
		super.show();
		wasShown = true;
	}
	
	public void addError(int type, final SQLException error){
		
		// Cache consistency errors and user aborts are dropped without showing anything.
		if(BOUtils.isCacheConsistencyProblem(error))
			return;
		if(error instanceof SQLProcessingAbortedException)
			return;
		
		// type must be ERROR, WARNING or INFO; ErrorView throws IllegalArgumentException for any
		// other value.
		ErrorView errorView = new ErrorView(type, error);
		errorView.setHyperlinkDelegate(errorViewHyperlinkDelegate);
		errorViewer.addErrorView(errorView);
	
		if(!wasShown)
			show();
	}
	
}
