/*
 * Sets up global Swing and library settings once at startup: it registers the image resource pool,
 * routes message dialogs to the application's helpers, installs a look and feel driven by a
 * preference, and applies styles to toolbar and button-bar buttons. It also sets tree and program
 * icons and form defaults, then installs the unhandled-exception hook. initGUI runs these steps in
 * a fixed order. Later steps read icons from the pool registered first, and read fonts and borders
 * from the look and feel installed before them. Unhandled errors raise a dialog that can turn them
 * into an HTML bug report opened in a browser.
 */
package designer;

import designer.gui.Borders;
import designer.util.DataFormats;
import designer.util.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.IconUIResource;

import torn.debug.BugReport;
import torn.gui.ComponentStyle;
import torn.gui.GUIUtils;
import torn.gui.customize.MessageDialogStyle;
import torn.gui.event.ExceptionHook;
import torn.gui.event.HookedEventManager;
import torn.gui.form.ControlStyle;
import torn.gui.form.StandardForm;
import torn.gui.frame.TornFrame;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.report.Report;
import torn.report.ReportManager;
import torn.report.ReportTarget;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

/**
 The manager for GUI globals, for example looks & feels, default icons,
 error handling, etc.
*/
public class DesignerUIManager {
	/**
	 * One shared instance is returned by getToolBarButtonStyle and also registered globally. It
	 * adds itself as a listener to each button it sets up, so its border and font fields are
	 * shared by every toolbar button.
	 */
	private static final ComponentStyle toolBarButtonStyle = new ToolBarButtonStyle();

    /**
     * Each installer runs once, in this order, and the exception hook is installed only after
     * every other setting is in place.
     */
    static void initGUI() {
		// set resource pool
        // Registers the image pool under "/designer/images", so the relative names used below,
        // such as "widgets/tree-collapsed.gif", resolve against that folder.
        ResourceManager.addResourcePool(
        	new SimpleImageResourcePool(Main.class.getClassLoader(), "/designer/images"));

		installMessageDialogStyle();        
        // This runs before initFormsLookAndFeel, so the text field border and label font captured
        // there come from the chosen look and feel.
        installLookAndFeel();

        installToolBarButtonStyle();
        
        installButtonBarButtonStyle();

		setupTreeIcons();
		setupProgramIcon();
		initFormsLookAndFeel();

        // install error hook last, after all GUI settings were done.
		installErrorHook();        
    }
	    

    // Error handling
    
    /**
     Creates and prints a bug report on specified throwable.
     I/O errors while printing the report are ignored.
    */
    public static void printBugReport(Throwable t) {
		try {
			BugReport.createBugReport(t).print();
		} catch (IOException e1) {
		}
    }
    

    // Tool bar buttons style
    
    public static ComponentStyle getToolBarButtonStyle() {
    	return toolBarButtonStyle;
    }

	private static void installToolBarButtonStyle() {        
		GUIUtils.setToolBarButtonStyle(toolBarButtonStyle);        
    }
    
    /**
     * Gives each toolbar button an empty border, which switches to an etched border while the
     * mouse is over an enabled button. The same Border, Insets and Font objects are reused for all
     * buttons. As a mouse listener and an 'enabled' listener on each button, it resets the border
     * when the mouse leaves or the button is disabled.
     */
    static private final class ToolBarButtonStyle implements MouseListener, PropertyChangeListener, ComponentStyle {
        final Border noMouse = Borders.empty2Pixels;
		final Border mouseOver = BorderFactory.createEtchedBorder();
		final Insets margin = new Insets(2,2,2,2);
		/**
		 * Created on the first button that has text, then reused. It is derived from Label.font as
		 * it stands at that moment.
		 */
		Font font = null;
		
    	public void setupComponent(Component c) {        	            			
			JButton button = (JButton)c;				
			button.setMargin(margin);
			button.setFocusPainted(false);
			button.addMouseListener(this);
			// Registered only for 'enabled' changes, so other property changes never reach
			// propertyChange.
			button.addPropertyChangeListener("enabled", this);
			// Only buttons with non-null text get the smaller font and have their text centred
			// below the icon. Icon-only buttons keep their font and text placement.
			if (button.getText() != null ) { // set text font on buttons with text on it
				if (font == null) {
					font = createToolBarTextFont();        			            			            			
				}
				button.setFont(font);
				button.setVerticalTextPosition(SwingConstants.BOTTOM);	
				button.setHorizontalTextPosition(SwingConstants.CENTER);	
			}
			// Every button starts with the empty border, so the etched border appears only after
			// mouseEntered.
			button.setBorder(noMouse);
        }
        
        public void mouseEntered(MouseEvent e) {  
        	JButton button = (JButton)e.getSource();	        	
        	// Disabled buttons keep the empty border even while hovered.
        	if (button.isEnabled()) {            		
            	button.setBorder(mouseOver);
            }		            		            		            		
        }
        public void mouseExited(MouseEvent e)  {
        	JButton button = (JButton)e.getSource();
            // The border is reset without checking the enabled state.
            button.setBorder(noMouse);
        }
        public void mousePressed(MouseEvent e) {}
        public void mouseClicked(MouseEvent e) {}
        public void mouseReleased(MouseEvent e) {}

        public void propertyChange(PropertyChangeEvent e) {  
            // if button becomes disabled, we set the 'no mouse' border, 
            // since MouseExited will not be called for disabled button.
        	JButton button = (JButton)e.getSource(); 
            // A reference comparison is enough because every border reset here uses the same
            // noMouse object. Re-enabling a button changes nothing, so the etched border returns
            // only on the next mouseEntered.
            if (!button.isEnabled() && button.getBorder() != noMouse) {  
                button.setBorder(noMouse);
            }
        }			
		
    }
    
    /**
     * Returns a plain font at 90% of the label font size; for example, a 12-point Label.font gives
     * 10.8 points.
     */
    private static Font createToolBarTextFont() {
    	Font defaultFont = UIManager.getFont("Label.font");
    	return defaultFont.deriveFont(Font.PLAIN, defaultFont.getSize2D() * 0.9f);
    }

    
    // Button Bar Buttons Style
    
    private static void installButtonBarButtonStyle() {    	
		GUIUtils.setButtonBarButtonStyle(new ButtonBarButtonStyle());
    }
    
    /**
     * Uses the same text font and text placement as toolbar buttons, but sets no margin, border or
     * listeners. One instance is created at install time and caches the font on the first button
     * that has text.
     */
    private static final class ButtonBarButtonStyle implements ComponentStyle {
		Font font = null;
		
    	public void setupComponent(Component c) {
			JButton button = (JButton)c;
			button.setFocusPainted(false);
			if (button.getText() != null ) { // set text font on buttons with text on it
				if (font == null) {
					font = createToolBarTextFont();        			            			            			
				}
				button.setFont(font);
				button.setVerticalTextPosition(SwingConstants.BOTTOM);	
				button.setHorizontalTextPosition(SwingConstants.CENTER);	
			}
		}
    }

	
    // Initialization of some global forms properties
	
	/** initialization of some global forms properties. */
	private static void initFormsLookAndFeel() {
        StandardForm.setDefaultProperty(StandardForm.SELECT_ALL_WHEN_FOCUSED, Boolean.TRUE);
        StandardForm.setDefaultProperty(StandardForm.RIGHT_ALIGNED_NUMERIC_CONTROLS, Boolean.TRUE);
                
        // set a global control style for uneditable text fields, for a gray bottom line.
		final Border uneditableTextFieldBorder = new AbstractBorder() {		    
		    // Read once, when the border is created. Its insets are reused so a read-only field
		    // keeps the same size as an editable one, even though only a single line is painted.
		    final Border defaultBorder = UIManager.getBorder("TextField.border");		        
		    final Color color = new Color(110,110,110);

		    public Insets getBorderInsets(Component c) {		        
		        return defaultBorder.getBorderInsets(c);
		    }
		    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {		        
		        g.setColor(color);
		        // Draws one horizontal line two pixels above the bottom edge; for example, y = 0
		        // and h = 20 put the line at y 18, spanning the full width.
		        g.drawLine(x, y + h - 2, x + w, y + h - 2);
		    }		    
		};
		
		StandardForm.setDefaultProperty(StandardForm.TEXT_FIELD_CONTROL_STYLE, 
			new ControlStyle() {
				public void setupComponent(Component comp, int flags) {
					JTextField field = (JTextField)comp;			        			        
					// Only controls set up with the READ_ONLY flag get the line border; other
					// fields keep the border they already had.
					if ((flags & StandardForm.READ_ONLY) != 0) {
					   field.setBorder(uneditableTextFieldBorder);				    
					}
				}
			}
	 	);
			
		// Measures the current time, formatted with the long timestamp format, in the label font,
		// adds 30% and truncates to an int; for example, 140 px becomes 182.
		int preferredWidth = (int)(new JLabel().getFontMetrics(UIManager.getFont("Label.font"))
			.stringWidth(DataFormats.longTimestampFormat.format(new Date())) * 1.3f);
		// make preferred width a multiple of 10
		preferredWidth = preferredWidth - preferredWidth % 10;
		// set width to fit the long time stamp (plus a bit extra).. 
        StandardForm.setDefaultProperty(
        	StandardForm.SIMPLE_DATE_CONTROL_PREFERRED_WIDTH, 
        	new Integer(preferredWidth));        	 
	}

        
    // Miscelanous    
        
	private static void setupProgramIcon() {
		// The path is resolved against the /designer/images pool registered in initGUI, and the
		// image becomes the default icon for TornFrame windows.
		ImageIcon img = ResourceManager.getIcon("icon/designer16x16.gif");
        TornFrame.setDefaultImageIcon(img.getImage());    
	}
	


	private static void setupTreeIcons() {
		ImageIcon collapsed = ResourceManager.getIcon("widgets/tree-collapsed.gif");
		ImageIcon expanded = ResourceManager.getIcon("widgets/tree-expanded.gif");        
        // UIManager.put stores these in the developer defaults, which take precedence over the
        // look and feel's own tree icons.
        UIManager.put("Tree.collapsedIcon", new IconUIResource(collapsed));
        UIManager.put("Tree.expandedIcon", new IconUIResource(expanded));        
	}
    
    
    private static void installErrorHook() {
		// set up error handling, first ReportManager and then HookedEventManager
        ReportManager.setTarget(new ReportTarget() {
            public void print(Report report) throws IOException {
                // Each report goes to a new temporary .html file that is deleted when the VM
                // exits, so the file stays readable in the browser while the program runs.
                File temp = File.createTempFile("__temp", ".html");
                temp.deleteOnExit();
                OutputStream os = new FileOutputStream(temp);
                try {
                    // The report text is encoded with the encoding the report declares.
                    Writer fw = new OutputStreamWriter(os, report.getEncoding());
                    BufferedWriter w = new BufferedWriter(fw, 4048);
                    w.write(report.getContent());
                    // Closing the buffered writer flushes it into the file. The finally block
                    // closes the stream even if writing throws, and the IOException still
                    // propagates out of print.
                    w.close();
                    fw.close();
                } finally {
                    os.close();
                }
				// The file is opened through Main.openURL, which shows an error dialog if no
				// browser can be launched.
				designer.Main.openURL(temp.toURL().toString());
	        }            
        });                	
		HookedEventManager.install();
		
		ExceptionHook hook = new ExceptionHook() {
			public void unhandledException(Throwable t) {
				String msg = BugReport.getStackTrace(t);
				
				// check if it is a known exception
				if (msg.indexOf("InputMethod") != -1 || msg.indexOf("PRException") != -1) {
					System.out.println("[WARNING] Ignornig error : " + t.getClass().getName());
					return;
				} 
				
                // dump the stack trace
                System.out.print(msg);
                
                // option 1 is "Raport"
                if (Messages.showOptionDialog(null, "Nieobsłużony wyjątek", "Błąd", 
                		new Object[] {"OK", "Raport"}) == 1) {
                	printBugReport(t);
                }
			}						
		};
		
		// The same hook object handles both unhandled exceptions and errors.
		HookedEventManager.setUnhandledExceptionHook(hook);
		HookedEventManager.setErrorHook(hook);
    }
    
    
    // Message Dialogs style
    
    private static void installMessageDialogStyle() {
        // Each method passes its arguments unchanged to the matching Messages helper, so library
        // dialogs look the same as the application's own dialogs.
        MessageDialogStyle.setGlobalInstance(new MessageDialogStyle() {

            public void showErrorMessage(Component parent, String msg) {
                Messages.showErrorMessage(parent, msg);
            }

            public void showInfoMessage(Component parent, String msg) {
                Messages.showInfoMessage(parent, msg);
            }

            public void showWarningMessage(Component parent, String msg) {
                Messages.showWarningMessage(parent, msg);
            }

            public int showConfirmDialog(Component parent, String caption, String msg, int messageStyle) {
                return Messages.showOptionDialog(parent, caption, msg, messageStyle);
            }

            public Object showInputDialog(Component parent, String caption, String msg, Object[] values, Object startingValue) {
                return Messages.showInputDialog(parent, caption, msg, values, startingValue);                 
            }
        });
    }
    

    // Look & Feel
    
    private static void installLookAndFeel() {
    	final Preferences pref = Preferences.getGlobalInstance();    	
    	final Preferences preferencesNode = pref.node("gui/general");
        // Reads "look-and-feel" from the gui/general node, resolves it to a class name, and sets
        // that look and feel only when it differs from the current class.
        PreferenceChangeListener listener = new PreferenceChangeListener() {                
            public void preferenceChange(PreferenceChangeEvent p) {
                try {                 			
                    String lafClassName = getLookAndFeelClassName((String)preferencesNode.get("look-and-feel"));
                    // don't set the look & feel again if it is already the current one
                    if (!lafClassName.equals(UIManager.getLookAndFeel().getClass().getName()))
                        UIManager.setLookAndFeel(lafClassName);
                } catch (RuntimeException e) {
                	// Runtime exceptions pass through unchanged. Checked ones from setLookAndFeel,
                	// such as an unsupported look and feel, become an InternalError with no
                	// message.
                	throw e;
                } catch (Exception e) {            	    
                	throw new InternalError();
                }
            }
            String getLookAndFeelClassName(String lookAndFeelName) {                    
                UIManager.LookAndFeelInfo[] lafList = UIManager.getInstalledLookAndFeels();                
                for (int i=0; i<lafList.length; i++) {
                    UIManager.LookAndFeelInfo laf = lafList[i];
                    if (laf.getName().equalsIgnoreCase(lookAndFeelName))
                        return laf.getClassName();
                }
                // use first in list
                return lafList[0].getClassName();
            }
        };
        // Called once directly to apply the stored preference now; the null event is never read.
        // Later changes arrive through the listener registered below.
        listener.preferenceChange(null);               
        preferencesNode.addPreferenceChangeListener("look-and-feel", listener);                
    }
    
    
	/**
	 * UIManager fires a "lookAndFeel" property change when the look and feel is switched. The
	 * listener then refreshes the whole component tree of c, but only if c is a Window or has no
	 * parent. Nested components are reached when their top-level container's tree is updated.
	 */
	public static void installLookAndFeelHandler(final Component c, Disposables d) {
		PropertyChangeListener listener = new PropertyChangeListener() {			
			public void propertyChange(PropertyChangeEvent evt) {				  
				if ("lookAndFeel".equals(evt.getPropertyName())) {					
					// ignore attached components, update only windows and top-level components.
					if (c instanceof Window || c.getParent() == null) {
							SwingUtilities.updateComponentTreeUI(c); 					
					}
				}				
			}
		};
									
		UIManager.addPropertyChangeListener(listener);
		// If d is given, disposing it unregisters the listener; with null, the listener stays
		// registered with UIManager.
		if (d != null) {
			d.add(new Disposable() {
				public void dispose() {
					UIManager.removePropertyChangeListener(listener);
				}
			});
		}
	}
}
