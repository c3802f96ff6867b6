package designer.main;

import designer.DesignerUIManager;
import designer.db.DBContext;
import designer.gui.DesignerFrame;
import designer.util.Disposal;
import designer.util.Utils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;

import torn.gui.frame.TornFrame;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.ResourceManager;

/**
 * Bazowa klasa modulow aplikacji. Klasy dziedziczace dostarczaja zawartosc
 * modulu, a ta klasa tworzy dla niej ramke wewnetrzna lub osobne okno.
 */

public abstract class Module implements Disposable
{
	
	////////////////////
	// CONSTS SHITS //
	//////////////////
	
	// title: String;
	// Tytul modulu.
	
	private final String title;

	// id: String;
	// Identyfikator modulu. 
	
	private final String id;

	// context: DBContext;
	// Kontekst tworzenia modulu.
	
	public final DBContext context;
	
	//////////////////////
	// SURFACE SHITS //
	/////////////////////
	
	// iconName: String;
	// Nazwa ikony ramki wewnetrznej. 
	//
	// Type invariant: null v nie null.
	
	private String iconName;
	
	// menuBar: JMenuBar;
	// Pasek menu modulu, tworzony przy pierwszym uzyciu.
	
	private JMenuBar menuBar;
	
	// contentPane: Container;
	
	private Container contentPane;
	
	// internalFrame: JInternalFrame;
	// Ramka wewnetrzna (tryb MDI), tworzona przy pierwszym uzyciu.
	
	private JInternalFrame internalFrame;
	
	// standaloneFrame: TornFrame;
	// Osobne okno modulu, tworzone przy pierwszym uzyciu.
	
	private TornFrame standaloneFrame;
	
	// lastFrame: Object;
	// Ostatnia ramka, do ktorej wstawiono zawartosc (TornFrame lub JInternalFrame).
	//
	// Type invariant: ramka lub null. 
	
	private Object lastFrame;
	
	//////////////////////
	// DISPOSAL SHITS //
	////////////////////
	
	// disposables: Disposables;
	// Lista obiektow do usuniecia wraz z modulem. 
	//
	// Type invariant: nie null, zawiera jedynie dysponibilne.
	 
	protected final Disposables disposables= new Disposables();
	
	//////////////////////////////
	// OVERRIDABLE SHITS //
	//////////////////////////////
	
	/**
	 * @return <code>JMenuBar</code> do wykorzystania. Przy pierwszym
	 * wywolaniu wyznacza wartosc <code>menuBar</code>.
	 */
	
	private JMenuBar getJMenuBar()
	{
		if(menuBar==null)
			menuBar= createMenuBar();
			
		return menuBar;
	}
	
	/**
	 * @return Zawartosc modulu (wraz z paskiem narzedzi, jesli istnieje).
	 */
	 
	private Container getContentPane()
	{
		if(contentPane==null)
		{
			contentPane= createContentPane();
				
			Component toolBar= createToolBar();
			// When a toolbar exists the content is wrapped with it on top, and the wrapper is
			// cached as the content pane.
			if(toolBar != null)
				contentPane= Utils.northCenterPane(toolBar,contentPane);
	
		}
		
		return contentPane;
	}

	/**
	 * @return Ramka wewnetrzna.
	 */
	
	JInternalFrame getInternalFrame()
	{
		if(internalFrame==null)
		{
			internalFrame= new JInternalFrame
			(
				getTitle(),
				true, // resizable
				true, // closable
				true, // maximizable
				true  // iconifiable
			);

			// Cleanup of the look-and-feel handler is tied to this module's disposables.
			DesignerUIManager.installLookAndFeelHandler(internalFrame, disposables);
			internalFrame.setOpaque(true);

			if(iconName!=null)
				internalFrame.setFrameIcon(ResourceManager.getIcon(iconName));
			
			disposables.add(Disposal.genericDisposal(internalFrame));
		}

		// Content and menu bar can belong to only one frame; they are moved here only when the
		// other frame held them last.
		if(internalFrame!=lastFrame)
		{
			// - Set inner components if frame isn't set.
			
			internalFrame.setContentPane(getContentPane());
	
			JMenuBar jMenuBar= getJMenuBar();
			if(jMenuBar!=null)
				internalFrame.setJMenuBar(jMenuBar);
				
			// Recording the current owner avoids re-parenting the same components on every call.
			lastFrame= internalFrame;
		}
		
		return internalFrame;
	}
	
	/**
	 * @return Osobne okno modulu.
	 */
	
	TornFrame getStandaloneFrame()
	{
		if(standaloneFrame==null)
		{
			standaloneFrame= new DesignerFrame(getTitle());
			DesignerUIManager.installLookAndFeelHandler(standaloneFrame, disposables);
			disposables.add(standaloneFrame);
		}
		
		// Content moves back from the internal frame when switching to standalone mode.
		if(standaloneFrame!=lastFrame)
		{
			// - Set inner components if frame isn't set.
			
			standaloneFrame.setContentPane(getContentPane());
	
			JMenuBar jMenuBar= getJMenuBar();
			if(jMenuBar!=null)
				standaloneFrame.setJMenuBar(jMenuBar);
				
			lastFrame= standaloneFrame;
		}
		
		return standaloneFrame;
	}
	
	/**
	 * @return Okno modulu: osobne okno, glowne okno (gdy istnieje tylko
	 * ramka wewnetrzna) lub null.
	 */
	 
	public DesignerFrame getFrame()
	{
		MainFrame mainFrame= MainFrame.getInstance();
		// A standalone frame takes priority even when an internal frame was also created.
		if(standaloneFrame!=null)
			return (DesignerFrame)standaloneFrame;
		else
		if(internalFrame!=null)
			return mainFrame;
		else
			return null; 
	}
	
	//////////////////////////
	// CONSTRUCTOR METHOD //
	//////////////////////////
	
	/**
	 * Tworzy obiekt.
	 * 
	 * @param context Kontekst modulu.
	 * @param id Symbol modulu.
	 * @param title Tytul modulu.
	 */
	
	public Module(DBContext context,String id,String title)
	{
		this.context = context;
		this.id = id;
		this.title= title;
	}

	/**
	 * Zwalnia zasoby modulu.
	 */
	
	public void dispose()
	{
		// Disposes everything registered, including any frames created by the getters above.
		disposables.disposeAll();
	}
	
	/////////////////
	// CZYTNIKI //
	////////////////

	public String getId(){
		return id;
	}

	/**
	 * @return Tytul modulu.
	 */
	
	public String getTitle()
	{
		return title;
	}

	//////////////////////
	// CHANGING TOOUCH //
	/////////////////////
	
  public Component createToolBar()
  {
    // Subclasses may override; null means no toolbar is added.
    return null;
  }
  public JMenuBar createMenuBar()
  {
    // Null means the frame keeps no module menu bar.
    return null;
  }

  /**
   * Called once, on the first frame request; the result is cached.
   */
  public abstract Container createContentPane();
    	
    /**
     * Uruchamia modul.
     */
    
    public void open()
    {
      // Opening and closing go through ModuleManager by id rather than acting on this instance.
      ModuleManager.openModule(id);
    }
    
    /**
     * Zamyka modul.
     */
    
    public void close()
    {
      ModuleManager.closeModule(id);
    }
    
    /**
     * Ustawia nazwe ikony modulu.
     * 
     * @param iconName Nowa nazwa ikony.
     */
    
    public void setIconName(String iconName)
    {
    	this.iconName= iconName;
    }
    
}
