package designer.main;

import designer.Application;
import designer.DesignerUIManager;
import designer.Globals;
import designer.db.ContextListener;
import designer.db.DBContext;
import designer.gui.DesignerFrame;
import designer.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.SlidePane;
import torn.gui.frame.TornFrame;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Property;
import torn.util.ResourceManager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Glowne okno aplikacji. Zawiera MDI desktop oraz slide menu (menu lotne
 * pokazywane i chowane skrotami klawiszowymi). Istnieje mozliwosc
 * przelaczenia do stanu "kompaktowego", czyli zastapienia desktopu oraz
 * slide menu standardowym pasem menu.
 */
public class MainFrame extends DesignerFrame {
	
	// guiPreferencesNode: Preferences; 
	// note: Preferences node dt. stanu interfejsu graficznego.

	static final Preferences guiPreferencesNode= 
		Preferences.getGlobalInstance().node("/gui/general"); 
		
	///////////////////
	// CONST SECTION //
	///////////////////
	
	// title [String]:
	// Caly czas niezmienny tekst wyswietlany na pasku tytulowym okna.

	private static final String title = "PALIO Designer";

	//////////////////
	// DATA SECTION //
	//////////////////
	
	// applicationMenu: ApplicationMenu;
	// Menu aplikacji (wspolne dla trybu MDI i kompaktowego).
	//
	
	private final ApplicationMenu applicationMenu= new ApplicationMenu();
	
	// environment: Environment;
	// Aktualne srodowisko pracy (kazdy kontekst bazy posiada wlasne
	// otoczenie skladajace sie z otwartych modulow).

	private Environment environment;

	// global_openModules: ArrayList#[Module];
	// Lista globalnie otwartych modulow (niezaleznie od kontekstu)
	//
	// Type invariant: nie null, zawiera niepuste wartosci.

	private final ArrayList global_openModules= new ArrayList();

	// desktopPane: JDesktopPane;
	// Obszar roboczy dla trybu MDI, tworzony przy pierwszym uzyciu.
	// 
	// Type invariant: null v nie null.
	
	private JDesktopPane desktopPane;
		
	////////////////////////
	// CONSTRUCTOR METHOD //
	////////////////////////

	/**
	 * Inicjalizuje obiekt.
	 */

	private MainFrame() {
		// The frame is a singleton built only through getInstance; the content pane is replaced
		// with a BorderLayout panel so updateFrameContent can add by "North" and "Center".
		super(title);
		setContentPane(new JPanel(new BorderLayout()));
		pack();
		// Listeners are installed in the constructor, and installEnvironmentHandler immediately
		// builds the first environment and frame content, so the frame is fully laid out when
		// getInstance returns.
		installTitleUpdater();
		installEnvironmentHandler();
		// Closing is routed through close(), which either asks the application to exit or only
		// hides the window depending on the application mode.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	//////////////////////////
	// MODIFICATION METHODS //
	//////////////////////////
	
	/**
	 * Tworzy Pane obslugujacy menu.
	 * 
	 * @param comp Komponent ktory zostanie otoczony panelem.
	 * @return Pane opakowujacy 
	 */

	private SlidePane createSlidePane(Component comp) {
		final SlidePane pane= new SlidePane(comp);
		// Skroty Ctrl+Alt+strzalka chowaja i pokazuja menu (tylko w trybie MDI).
		
		ExtendedAction 
			hideAction= new ExtendedAction
			(
				"Schowaj menu",
				new Property
				(
					"AcceleratorKey", 
					KeyStroke.getKeyStroke(KeyEvent.VK_UP,InputEvent.CTRL_MASK | InputEvent.ALT_MASK)
				) 

			)
			{
				public void actionPerformed(ActionEvent e)
				{
					// Both shortcuts do nothing in compact mode even though the pane stays bound;
					// the preference is read on each key press, not cached.
					if (guiPreferencesNode.getBoolean("mdi", true) && pane.isContentVisible())
						pane.setContentVisible(false);
				}

			}
		, 
		showAction= new ExtendedAction
			(
				"Pokaż menu",
				new Property
				(
					"AcceleratorKey", 
					KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,InputEvent.CTRL_MASK | InputEvent.ALT_MASK)
				) 

			)
			{
				public void actionPerformed(ActionEvent e)
				{
					if (guiPreferencesNode.getBoolean("mdi", true) && !pane.isContentVisible())
						pane.setContentVisible(true);
				}

			}
		;
		
		// Bindings are registered on the slide pane itself, so a new pair is created each time
		// updateFrameContent rebuilds the MDI layout.
		Utils.registerActionKeyBinding(pane, "hideMenuAction", hideAction);
		Utils.registerActionKeyBinding(pane,"showMenuAction",	showAction);

		return pane;
	}
	
	/**
	 * Zmienia aktualna zawartosc okna (srodowisko MDI lub wersja
	 * kompaktowa z samym paskiem menu).
	 * 
	 * @param mdi Prawda, gdy ma byc ustawiony kontent MDI. 
	 */
	
	private void updateFrameContent(boolean mdi)
	{
		final Container frameContentPane= getContentPane();
		if (mdi)
		{
			// Content is cleared before adding, so switching modes never leaves both the menu bar
			// and the slide pane in the frame; applicationMenu is shared and must have only one
			// parent.
			frameContentPane.removeAll();
	
			// The desktop pane is reused across mode switches; only the background wrapper and
			// slide pane are recreated.
			DesktopBackground background= new DesktopBackground(getDesktopPane());
			frameContentPane.add(createSlidePane(applicationMenu),"North");
			frameContentPane.add(background,"Center");
	
			GUIUtils.maximize(this);
		}
		else
		{
			// Screen size and insets are read before removeAll so the height can be computed from
			// the bare menu: e.g. menu 24 px, insets 30 top and 4 bottom gives a 58 px high window
			// across the full screen width.
			Dimension screenDim= 
				Toolkit.getDefaultToolkit().getScreenSize();
			Insets insets= getInsets();
	
			frameContentPane.removeAll();
	
			frameContentPane.add(applicationMenu,"North");
			
			setBounds
			(
				0,
				0,
				screenDim.width,
				applicationMenu.getPreferredSize().height +
				insets.top                                             +
				insets.bottom                                          
			);
			
			GUIUtils.maximizeHorizontally(this);
		}
	}
	
	/* (non-Javadoc)
	 * @see designer.gui.DesignerFrame#close()
	 */
	
	public void close() {
		if
		(
			"multiple-sites".equals
			(
				Globals.getStringParameter
				(
					"application.mode"
				)
			)
		)
			designer.Application.maybeExit();
		else
			this.setVisible(false);
	}
	
    /**
     * Aktualizuje wyswietlany na pasku tytulowym okna tytul, w zaleznosci
     * od aktywnego kontekstu.
     */
    
    private void installTitleUpdater() {

    	Application.addContextListener
    	(
    		new ContextListener() {
    	
			    public void contextAdded(DBContext ctx) {
			    }
			    public void contextRemoved(DBContext ctx) {
			    }
			    public void activeContextChanged(DBContext oldCtx, DBContext newCtx) 
			    {
			    	// A null new context restores the plain title; otherwise the context name is
			    	// appended after " : ".
			    	setTitle(newCtx==null ? title : title+" : "+newCtx.getName());
			    }
				
    		}
    	);

    }
	
	//////////////////////////////////
	// MODULE ENVIRONMENT MAIN VIEW //
	//////////////////////////////////
	
	// Sekcja ze srodowiskiem dla modulow.
	
	/**
	 * Pokazuje wewnetrzna ramke na pulpicie.
	 * 
	 * @param frame Ramka.
	 */
	
	private void showInternalFrame(JInternalFrame frame)
	{
		final JDesktopPane desktopPane= getDesktopPane();
		// The return value is discarded; the call has no effect on the logic below.
		desktopPane.getDesktopManager();
		
		// Size and placement are applied only when the frame is first added to the desktop, so a
		// user-resized frame keeps its size when shown again.
		if(!CollectionUtils.contains(desktopPane.getAllFrames(),frame))
		{
			Dimension DIM= desktopPane.getSize();
			Dimension dim= frame.getPreferredSize(); 
	
			// A frame wider than three quarters of the desktop, or at least as tall, is grown to
			// the whole desktop size; e.g. on a 1000x700 desktop a 800x300 frame becomes 1000x700.
			if(dim.width>DIM.width*.75f || dim.height>=DIM.height)
				dim= new Dimension(DIM.width,DIM.height);
					
			frame.setPreferredSize(dim);
			frame.setSize(dim);
			
			desktopPane.add(frame);
	
			// Only a frame that now spans the full desktop width is maximized; a veto simply
			// leaves it at its set size.
			if(dim.width>=DIM.width)
				try
				{
					frame.setMaximum(true);
				}
				catch(PropertyVetoException xVeto)
				{
				}
		}

		frame.setVisible(true);
		// show() is called in addition to setVisible so the frame is also brought to the front.
		frame.show();

		try 
		{
			// Selection may be vetoed by the frame; the frame then stays visible but inactive.
			frame.setSelected(true);
		} 
		catch (PropertyVetoException xVeto)
		{
		}

	}

	/**
	 * Pokazuje ramke jako osobne okno.
	 * 
	 * @param frame Ramka.
	 */
	
	private void showStandaloneFrame(TornFrame frame)
	{
		Dimension dim;
		final Dimension DIM;
		
		// Placement is computed only on the first show, so later shows keep wherever the user
		// moved the window.
		if(frame.isShownFirstTime())
		{
			frame.pack();
			dim= frame.getPreferredSize();
			DIM= getToolkit().getScreenSize(); 
	
			// DIM.height= wysokosc maksymalna uzywajaca przestrzeni wolnej (dolnej)
			// w stosunku do menu.
			DIM.height-= getHeight(); 
			
			// A window wider than three quarters of the screen is widened to full width and given
			// the full free height.
			if(dim.width>DIM.width*.75f)
				dim= new Dimension(DIM.width,DIM.height);
	
			if(dim.height>DIM.height)
				dim= new Dimension(dim.width,DIM.height);
			
			frame.setParentFrame(this);	
					
			// Windows open at the left edge directly under the main frame.
			frame.setBounds
			(
				0, 
				getY() + getHeight(),
				dim.width,
				dim.height
			);
		}
		
		frame.show();
	}
	
	/**
	 * Zwraca srodowisko aktywnego kontekstu bazodanowego.
	 * 
	 * @return Dane biezacego srodowiska.
	 */
	
	GUIEnvironment getEnvironment()
	{
		return environment;
	}
	
	/**
	 * Instaluje handler zmiany srodowisk pracy:
	 * - zmiana trybu MDI w preferencjach,
	 * - usuniecie i przelaczenie kontekstu.
	 */
	
	private void installEnvironmentHandler() {

		// One environment per database context is kept in environmentCache, so switching contexts
		// restores that context's open modules.
		class EnvironmentHandler implements PreferenceChangeListener,ContextListener {
		
			final HashMap environmentCache= new HashMap(17);
			boolean mdi= guiPreferencesNode.getBoolean("mdi",true);
			
			/* (non-Javadoc)
			 * @see torn.prefs.PreferenceChangeListener#preferenceChange(torn.prefs.PreferenceChangeEvent)
			 */
		
			public void preferenceChange(PreferenceChangeEvent evt)
			{
				boolean newMDI= guiPreferencesNode.getBoolean("mdi",true);
				if(mdi!=newMDI)
				{
					// The flag is updated before rebuilding so later context switches apply the
					// new mode.
					mdi= newMDI;

					updateFrameContent(mdi);
					
					// The current environment is hidden in the old mode before setMDI, so its
					// frames are closed the way they were opened.
					environment.hide();
					environment.setMDI(mdi);
					environment.show(null);
				}
			}
			
			/* (non-Javadoc)
			 * @see designer.db.ContextListener#contextAdded(designer.db.DBContext)
			 */
			
		    public void contextAdded(DBContext ctx)
		    {
		    }

			/* (non-Javadoc)
			 * @see designer.db.ContextListener#contextRemoved(designer.db.DBContext)
			 */
		
			public void contextRemoved
			(
		    	DBContext ctx
		 	)
			{
				// Only contexts that were activated have an environment; removing any other
				// context does nothing.
				Environment env= (Environment)environmentCache.get(ctx);
				if(env!=null)
				{
					env.dispose();
					environmentCache.remove(ctx);
				}
			}
			
		    public void activeContextChanged
		    (
		    	DBContext oldCtx, 
		    	DBContext newCtx
		    )
		    {
		    	// The previous environment is passed to show so modules opened for all contexts
		    	// and visible there stay visible after the switch.
		    	Environment prevEnv= environment;
		    	
		    	if(prevEnv!=null)
		    		prevEnv.hide();

		    	// A context seen for the first time gets a fresh environment; a null context is
		    	// also a valid cache key.
		    	environment= (Environment)environmentCache.get(newCtx);
				if(environment==null)
				{
					environment= new Environment();
					environmentCache.put(newCtx,environment);
				}

				environment.setMDI(mdi);
				environment.show(prevEnv);
		    }
		    
		    void init()
		    {
		    	// init runs before the listeners are registered, so the initial environment exists
		    	// before any event can reach environment.
		    	DBContext activeContext= Application.getActiveContext();
		    	
		    	environment= new Environment();
		    	environmentCache.put(activeContext,environment);

		    	environment.setMDI(mdi);
		    	
		    	// Note: pierwsze wywolanie update'a poza powyzszymi metodami.
		    	
		    	updateFrameContent(mdi);
		    	environment.show(null);
		    }
		}
		
		EnvironmentHandler handler= new EnvironmentHandler();
		handler.init();
		
		guiPreferencesNode.addPreferenceChangeListener(handler);
		Application.addContextListener(handler);
		
	}

	/**
	 * Czysci pulpit obszaru roboczego MDI.
	 */
	
	private void clearDesktopPane() {
		// The desktop may not exist yet when the frame has only been in compact mode.
		if(desktopPane!=null)
			desktopPane.removeAll();
	}

	/**
	 * Pobiera obszar roboczy, tworzac go przy pierwszym uzyciu.
	 * 
	 * @return Obszar roboczy.
	 */
	
	private JDesktopPane getDesktopPane() {
		// Creation is lazy so compact-only sessions never build the desktop.
		if(desktopPane==null)
		{
			// MDI:
			desktopPane= new Desktop(this);
			bugWorkaround_4748141(desktopPane);
			DesignerUIManager.installLookAndFeelHandler(desktopPane, null);
		}
		
		return desktopPane;
	}

	////////////////
	// GOODS BUGS //
	////////////////
	
	/**
	 * Obejscie bledu JDK 4748141: w wersjach 1.4 do obszaru roboczego
	 * dodawana jest pusta ramka wewnetrzna.
	 * 
	 * @param desktopPane Obszar roboczy ktory bedzie naprawiony.
	 */

	private static void bugWorkaround_4748141(JDesktopPane desktopPane)
	{
		// Applied only on 1.4 runtimes, where an empty internal frame is added to the new desktop.
		if(System.getProperty("java.version").startsWith("1.4"))
		{
			JInternalFrame frame = new JInternalFrame();
			desktopPane.add( frame );
		}
	}
	
	////////////////////////////
	// ACCESS METHOD'S STERED //
	////////////////////////////
	
	// Singleton'owy...
	
	/**
	 * Jedyna instancja okna.
	 */
	
	private static MainFrame instance= null;
	
	/**
	 * Dostarcza jedyna instancje okna, tworzac ja przy pierwszym uzyciu.
	 * 
	 * @return Glowne okno aplikacji.
	 */

	public static MainFrame getInstance() {
		// Not synchronized; must be called from one thread, normally the event dispatch thread.
		if(instance==null)
			instance= new MainFrame();
			
		return instance;
	}

	/////////////////////
	// INTERNAL SHITS //
	///////////////////

	/**
	 * Zbiorowisko modulow dla srodowiska jednego kontekstu.
	 */
	
	final class Environment extends GUIEnvironment 
	{
		/**
		 * Lista otwartych modulow.
		 *
		 * Type invariant: nie null.
		 */ 
		
		final ArrayList openModules= new ArrayList();
	
		/**
		 * Lista modulow aktywnych (w kolejnosci aktywizacji).
		 * 
		 * Type invariant: nie null.
		 */

		final ArrayList visibleModules= new ArrayList();
		
		/**
		 * Prawda, gdy srodowisko jest w trybie MDI.
		 */
		
		private boolean mdi;

		/**
		 * Wskaznik czy srodowisko jest ukryte; wtedy zdarzenia ramek
		 * modulow nie zmieniaja listy aktywnych modulow.
		 */
		
		boolean hidden = true;
		
		public void setMDI(boolean mdi)
		{
			this.mdi= mdi;
		}
		
		public void dispose()
		{
			// Marked hidden first so frame close events during disposal do not edit
			// visibleModules.
			hidden= true;
			int size = openModules.size();
			for (int i= 0; i < size; i++ )
				((Module)openModules.get(i)).dispose();
				
			// Global modules are forgotten for all contexts, not only this one.
			global_openModules.clear();
			openModules.clear();
			visibleModules.clear();
			clearDesktopPane();
		}
		
		public void hide()
		{
			// Hiding before closing frames keeps visibleModules intact, so show can reopen exactly
			// the modules that were active.
			hidden= true;
			int size = openModules.size();
			for (int i= 0; i < size; i++ )
			{
				Module module= (Module)openModules.get(i);				
				
				if(mdi)
					module.getInternalFrame().setVisible(false);
				else
					module.getStandaloneFrame().close();
			}
		}

		public void show(Environment prevUI)
		{
			Module module;
			
			// A copy is iterated because showing frames fires activation events that reorder
			// visibleModules.
			Object activeModules[]= visibleModules.toArray();
			for(int i=0;i<activeModules.length;i++)
			{
				module= (Module)activeModules[i];  
				if(mdi)
					showInternalFrame(module.getInternalFrame());
				else
					showStandaloneFrame(module.getStandaloneFrame());
			}
			
			if(prevUI!=null)
			{
				int size = global_openModules.size();
				
				for (int i= 0; i < size; i++ )
				{
					module= (Module)global_openModules.get(i);
					if(prevUI.visibleModules.contains(module))
					{
						if(mdi)
							showInternalFrame(module.getInternalFrame());
						else
							showStandaloneFrame(module.getStandaloneFrame());
					}
				}	
			}				
			
			// Cleared only after all frames are shown, so showing them does not reorder the
			// activation list.
			hidden= false;
		}
		
		public void openModule(final Module module, boolean forAllContexts)
		{
			// Global registration happens even if the module is already open in this environment.
			if(forAllContexts)
				if(!global_openModules.contains(module))
					global_openModules.add(module);
					
			if(mdi)
			{
				JInternalFrame frame= module.getInternalFrame();
				// The observer is added only once per module, so its frame reports activation a
				// single time per event.
				if(!openModules.contains(module))
				{
					// modul otwarty za pierwszym razem:
					openModules.add(module);
					addWindowObserver(frame,module);		
				}
			
				showInternalFrame(frame);	
			}
			else
			{
				TornFrame frame= module.getStandaloneFrame();
				if(!openModules.contains(module))
				{
					// modul otwarty za pierwszym razem:
					openModules.add(module);
					addWindowObserver(frame,module);		
				}
	
				showStandaloneFrame(frame);	
			}
		}
		
		/**
		 * Dodaje obserwator aktywizacji modulu.
		 * 
		 * @param frame Ramka modulu.
		 * @param module Modul.
		 */
		
		void addWindowObserver(JInternalFrame frame,final Module module)
		{
			frame.addInternalFrameListener
			(
				new InternalFrameAdapter() 
				{
				    public void internalFrameActivated(InternalFrameEvent evt) 
				    {
				    	// Activation counts as opening: the module moves to the end of
				    	// visibleModules, which show replays in that order.
				    	internalFrameOpened(evt);
				    }
	
				    public void internalFrameOpened(InternalFrameEvent evt) 
				    {
				    	if(!hidden)
				    	{
				    		visibleModules.remove(module);
				    		visibleModules.add(module);
				    	}
				    }
			    
				    public void internalFrameClosed(InternalFrameEvent evt) 
				    {
				    	if(!hidden)
							visibleModules.remove(module);
				    }
				    
				}
	    	);
		}

		/**
		 * [analog]
		 * 
		 * @param frame Ramka modulu.
		 * @param module Modul.
		 */
		
		void addWindowObserver(TornFrame frame,final Module module)
		{
			frame.addWindowListener
			(
				new WindowAdapter() {
				
				    public void windowActivated(WindowEvent evt) 
				    {
				    	windowOpened(evt);
				    }
				    
				    public void windowOpened(WindowEvent evt) 
				    {
				    	if(!hidden)
				    	{
				    		visibleModules.remove(module);
				    		visibleModules.add(module);
							}
				    }
			    
				    public void windowClosed(WindowEvent evt) 
				    {
				    	if(!hidden)
				    		visibleModules.remove(module);
				    }
				    
				}
	    	);
		}
		
		/**
		 * Frames are only hidden, not disposed; the module stays in openModules and can be shown
		 * again.
		 */
		public void closeModule(Module module)
		{
			if(mdi)
			{
				module.getInternalFrame().setVisible(false);
			}
			else
			{
				module.getStandaloneFrame().close();
			}			
		}
		
		public DesignerFrame getFrameForModule(Module module)
		{
			// In MDI mode a module's frame is the main window, since internal frames are not
			// windows.
			return mdi
				?MainFrame.getInstance()
				:(DesignerFrame)module.getStandaloneFrame();
		}
			
	}
	
    /**
     * Pulpit MDI.
     */

	static final class Desktop extends JDesktopPane 
	{
		/**
		 * Okno macierzyste.
		 */

		private final MainFrame mainFrame; 
		
		/**
		 * Tworzy obiekt.
		 *
		 * @param mainFrame Okno macierzyste.
		 */
		
		Desktop(MainFrame mainFrame)
		{
			this.mainFrame= mainFrame;
		}
	
		/* (non-Javadoc)
		 * @see javax.swing.JDesktopPane#isOpaque()
		 */
		 
		public boolean isOpaque() 
		{
			// Tlo maluje DesktopBackground.
			return false;
		}
		
	}
	////////////////
	////////////////
	
	/**
	 * Tlo pulpitu wypelnione kafelkowana ikona.
	 */
	
	private static final class DesktopBackground extends JComponent
	{

		// icon: Icon;
		// Ikona powtarzana w tle.
		//
		
		private final Icon icon;

		// iconWidth, iconHeight: int;
		// Wymiary ikony.
		
		private final int iconWidth, iconHeight;
		
		// desktop: Component;
		// Pulpit rozciagany na calej powierzchni tla.
		//
		// Type invariant: nie null.
		
		final Component desktop;
		
		/**
		 * Tworzy tlo i umieszcza na nim pulpit.
		 * 
		 * @param desktop Pulpit.
		 */
		
		public DesktopBackground(Component desktop)
		{
			this.desktop= desktop;
			
			icon= ResourceManager.getIcon("background/lines.gif");
			iconWidth= icon.getIconWidth();
			iconHeight= icon.getIconHeight();

			setBackground(Color.white);
			setDoubleBuffered(false);
			add(desktop);
		}
	
		//////////////////////////////
		// COMPONENT PORTION SHITS //
		/////////////////////////////
	
		/* (non-Javadoc)
		 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
		 */
		 
		public void paintComponent(Graphics g)
		{
			final Rectangle clip= g.getClipBounds();
	
			int clip_x= clip.x;
			int clip_y= clip.y;
			int clip_width= clip.width;
			int clip_height= clip.height;
	
			final int 
				startWidth = clip_x - clip_x%iconWidth,
				startHeight = clip_y - clip_y%iconHeight,
				endWidth = clip_x + clip_width - (clip_x+clip_width)%iconWidth,
				endHeight = clip_y + clip_height - (clip_y+clip_height)%iconHeight
			;
	
			for(int i = startWidth; i <= endWidth; i+= iconWidth )
				for(int j = startHeight; j <= endHeight; j+= iconHeight )
					icon.paintIcon(this,g,i,j);
	
		}
		
		/*
		 * @see java.awt.Container#doLayout()
		 */

		public void doLayout()
		{
			desktop.setBounds(0,0,getWidth(),getHeight());
		}
	
		/*
		 * @see javax.swing.JComponent#isValidateRoot()
		 */
		 
		public boolean isValidateRoot()
		{
			return true;
		}

		/* (non-Javadoc)
		 * @see javax.swing.JComponent#isOpaque()
		 */
		
		public boolean isOpaque()
		{
			return true;
		}
		
	}

}
