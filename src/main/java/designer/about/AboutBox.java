package designer.about;

import designer.Version;
import designer.gui.Borders;
import designer.gui.DesignerFrame;
import designer.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.ResourceManager;

/**
 * Okno informacji o programie.
 */
public class AboutBox extends DesignerFrame
{
	/** Akcja powodująca zamknięcie okna. */
	private final Action action_close = new GenericAction( "    &OK    ", new MethodInvocation( this, "close" ));

	
	/**
	 * Field initialisers run after the superclass constructor and before this body, so
	 * action_close already exists when setupFrame gives it to the OK button.
	 */
	public AboutBox()
	{
		super( "O programie" );
		setupFrame();
		// pack sizes the frame from the finished content pane, and centring needs that size, hence
		// this order.
		pack();
		GUIUtils.centerOnScreen( this );
	}

	private void setupFrame()
	{
		// Text column: program lines, an icon between 8 px struts, then author lines, with 20 px
		// struts at top and bottom.
		Box vBox = Box.createVerticalBox();

		vBox.add( Utils.createRigidVerticalStrut( 20 ));
		String[] progInfo = createProgramInfo();
		for( int i = 0; i < progInfo.length; i++ ) {
			JLabel label = new JLabel( progInfo[ i ]);
			label.setForeground( Color.black );
			vBox.add( label );
		}
		vBox.add( Utils.createRigidVerticalStrut( 8 ));
		vBox.add( GUIUtils.center( new JLabel( ResourceManager.getIcon( "torn32x32.gif" ))));
		vBox.add( Utils.createRigidVerticalStrut( 8 ));
		
		String[] authorsInfo = createAuthorsInfo();
		for( int i = 0; i < authorsInfo.length; i++ ) {
			JLabel label = new JLabel( authorsInfo[ i ]);
			label.setForeground( Color.black );
			vBox.add( label );
		}
		vBox.add( Utils.createRigidVerticalStrut( 20 ));
		
		JPanel upperPanel = new JPanel();
		upperPanel.setLayout( new BoxLayout( upperPanel, BoxLayout.X_AXIS ));
		upperPanel.setBorder( Borders.empty4Pixels );
		upperPanel.add( GUIUtils.center( new JLabel( ResourceManager.getIcon( "info/designer.gif" ))));
		upperPanel.add( vBox );
		
		JButton okButton = GUIUtils.createButton( action_close );
		ButtonPane buttonPane = GUIUtils.createButtonBar( SwingConstants.HORIZONTAL, 
															4, 
															false, 
															null, 
															new Object[] { okButton });
		// Registered as the root pane's default button, so Enter can trigger OK.
		getRootPane().setDefaultButton( okButton );
		
		/*
		 * jeśli istneje dodatkowy plik z informacjami o programie dodaj te
		 * informacje do okna
		 */
		String rightText = createAdditionalInfo();
		JPanel lowerPanel = GUIUtils.createVerticalPanel();
		lowerPanel.setBorder( Borders.empty4Pixels );
		// With extra text, a 7-row read-only text area in a scroll pane sits above the buttons
		// between 8 px struts; otherwise only the button bar is added.
		if( rightText.length() > 0 ) {
			lowerPanel = GUIUtils.createVerticalPanel();
			JTextArea textArea = new JTextArea();
			textArea.setBorder( Borders.empty2Pixels );
			textArea.setEditable( false );
			textArea.setRows( 7 );
			textArea.setText( rightText );
			JScrollPane sp = new JScrollPane( textArea );
			sp.setMaximumSize( new Dimension( Short.MAX_VALUE, Short.MAX_VALUE ));
			lowerPanel.add( Utils.createRigidVerticalStrut( 8 ));
			lowerPanel.add( sp );
			lowerPanel.add( Utils.createRigidVerticalStrut( 8 ));
			lowerPanel.add( buttonPane );
		}
		else {
			lowerPanel.add( buttonPane );
		}
		
		// Version lines are shifted 30 px right by a leading strut, with glue filling the rest of
		// the row.
		Box labelBox = Box.createVerticalBox();
		String[] versionInfo = createVersionInfo();
		for( int i = 0; i < versionInfo.length; i++ ) {
			JLabel label =  new JLabel( versionInfo[ i ], SwingConstants.LEFT );
			label.setForeground( Color.black );
			labelBox.add( label );
		}

		JPanel jPanel1 = GUIUtils.createVerticalPanel();
		jPanel1.setBorder( Borders.empty4Pixels );
		jPanel1.add( upperPanel );
		jPanel1.add( Utils.createRigidVerticalStrut( 4 ));
		jPanel1
			.add( GUIUtils.createBox( 
									  SwingConstants.HORIZONTAL,
									  0, 
									  new Component[] {
										  Box.createHorizontalStrut( 30 ), 
										  labelBox, 
										  Box.createHorizontalGlue() }));
		jPanel1.add( Utils.createRigidVerticalStrut( 8 ));
		// Glue takes any extra height, keeping the button area at the bottom of the window.
		jPanel1.add( Box.createVerticalGlue());
		jPanel1.add( lowerPanel );
		setContentPane( jPanel1 );
		Utils.closeOnEscapeStroke( this );
	}

	private static String createAdditionalInfo()
	{
		// The leading slash makes the path absolute from the classpath root; getResource returns
		// null when the resource is absent.
		URL u = AboutBox.class.getResource( "/designer/info.txt" );
		return Utils.getFileContentAsString( u );
	}

	private static String[] createProgramInfo()
	{
		ArrayList result = new ArrayList( 2 );

		result.add( "PALIO Designer" );

		String copyright = Version.getAppCopyright();
		if( copyright != null )
			result.add( "Copyright \u00A9 " + copyright );

		return (String[]) result.toArray( new String[ result.size() ]);
	}
	
	private static String[] createAuthorsInfo()
	{
		// The second line is padded with spaces so its name lines up under the first.
		return new String[] { "Autorzy : Adam Nowak,",
							  "          Piotr Zielinski" };
	}

	private static String[] createVersionInfo()
	{
		// The version line appears only when a version is known, with the release date appended in
		// parentheses only when that is known too, e.g. "wersja  V   ( D )". The JVM line from the
		// java.version property is always added, giving one or two entries.
		ArrayList result = new ArrayList( 3 );

		String ver = Version.getAppVersion();
		if( ver != null ) {
			String s = "wersja  " + ver;
			String rd = Version.getAppReleaseDate();
			if( rd != null )
				s += "   ( " + rd + " )" ;
			result.add( s );
		}

		String jvmver = System.getProperty( "java.version" );
		result.add( "JVM  " + jvmver );

		return (String[]) result.toArray( new String[ result.size() ]);
	}
}
