package designer.gui;

import designer.DesignerUIManager;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import torn.gui.GUIUtils;
import torn.gui.event.EventHook;
import torn.gui.event.HookedEventManager;
import torn.gui.frame.TornFrame;
import torn.util.ResourceManager;

/**
 * Okno edytora. Wspomaga prac owewnêtrznym oknom przegl¹darki:
 *
 * <ul>
 *	<li>przykrywa okno, gdy okno jest niedostêpne.
 *	<li>do³¹cza domyœlny przycisk.
 * </ul>
 */
public class DesignerFrame extends TornFrame
{
	//
	//	Zmienne statyczne
	//

	private static final boolean blinkBugWorkaround =
			(System.getProperty("java.specification.version").compareTo("1.4") < 0);

	//
	//	Zmienne prywatne
	//

	// stan dostepnosci okna
	private boolean enabled = true;

	// tryb maksymalizacji
	private boolean maximize = false;

	//
	//	Inicjalizator statyczny
	//

	static
	{
		// The third character of the specification version is the minor digit, e.g. "1.3" gives
		// '3', so the workaround is on for versions below 1.4. A "1.x" version format is assumed.
		if (blinkBugWorkaround)
			// w javie ponizej 1.4 blokuje zdarzenia klawiatury i myszy
			// kierowane do wylaczonej ramki.
			HookedEventManager.registerEventHook(new EventHook()
		{
			// Returning false blocks the key or mouse event while the frame is marked disabled.
			public boolean eventDispatched(AWTEvent event)
			{
				// przefiltruj zdarzenie.
				if (filterEvent(event))
				{
					Object source = event.getSource();
					if (source instanceof DesignerFrame)
						return ((DesignerFrame) source).isEnabled();
				}

				return true;
			}

			public boolean eventPosted(AWTEvent event)
			{
				return true;
			}
		});
	}

	//
	//	Konstruktor
	//

	/**
	 * Inicjuje obiekt.
	 */
	public DesignerFrame(String title)
	{
		super(title);
		// The frame's disposables let the look-and-feel handler be released together with the
		// frame.
		DesignerUIManager.installLookAndFeelHandler(this, getDisposables());
	}

	//
	//	Metody statyczne
	//

	/**
	 * Tworzy przycisk z zadan¹ etykiet¹ i grafik¹. Przycisk umieszcza
	 * tekst pod grafik¹.
	 */
	private static JButton createButton(String label, Icon icon)
	{
		JButton button = GUIUtils.createButton(label, icon);

		// ca³y tekst pod ikon¹.
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);

		return button;
	}

	//
	//	Pomocnicze funkcje firmowe
	//

	/**
	 * Tworzy przcisk "Zamknij"
	 */
	protected JButton createCloseButton()
	{
		// Text is placed under the icon, as for every button made by createButton.
		JButton button = createButton("&Zamknij", ResourceManager.getIcon("basic/cancel.gif"));
		button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					close();
				}
			});

		return button;
	}

	/**
	 * Tworzy przycisk "OK"
	 */
	protected JButton createOkButton()
	{
		JButton button = createButton("&OK", ResourceManager.getIcon("basic/ok.gif"));
		button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ok();
				}
			});

		return button;
	}


	/**
	 * Empty by default; subclasses override ok, cancel, clear and revert to react to the buttons.
	 */
	protected void ok()
	{
	}

	/**
	 * Tworzy przycisk "Anuluj"
	 */
	protected JButton createCancelButton()
	{
		JButton button = createButton("&Anuluj", ResourceManager.getIcon("basic/cancel.gif"));
		button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					cancel();
				}
			});

		return button;
	}


	protected void cancel()
	{
	}

	/**
	 * Tworzy przycisk "Wyczyœæ"
	 */
	protected JButton createClearButton()
	{
		JButton button = createButton("&Wyczy\u015b\u0107", ResourceManager.getIcon("basic/clear.gif"));
		button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					clear();
				}
			});

		return button;
	}


	protected void clear()
	{
	}

	/**
	 * Tworzy przycisk "Przywróć"
	 */
	protected JButton createRevertButton()
	{
		JButton button = createButton("&Przywr\u00f3\u0107", ResourceManager.getIcon("actions/undo.gif"));
		button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					revert();
				}
			});

		return button;
	}


	protected void revert()
	{
	}

	//
	//	Metody filtruj¹ce
	//

	private static boolean filterEvent(AWTEvent event)
	{
		// Only keyboard and mouse click events are filtered; motion, focus and window events
		// always pass.
		switch (event.getID())
		{
			case KeyEvent.KEY_TYPED:
			case KeyEvent.KEY_PRESSED:
			case KeyEvent.KEY_RELEASED:

			case MouseEvent.MOUSE_CLICKED:
			case MouseEvent.MOUSE_PRESSED:
			case MouseEvent.MOUSE_RELEASED:
				return true;

			default:
				return false;
		}
	}

	//
	//	Metody TornFrame
	//

	/**
	 * Przy obejsciu bledu migotania tylko zapamietuje stan dostepnosci,
	 * w przeciwnym razie korzysta z zachowania domyslnego.
	 */
	public void setEnabled(boolean enabled)
	{
		// With the workaround on, the state is only stored, and the event hook does the blocking
		// instead of the frame being disabled.
		if (blinkBugWorkaround)
			this.enabled = enabled;
		else
			super.setEnabled(enabled);
	}

	public boolean isEnabled()
	{
		// Must read the same state that setEnabled wrote, or the event hook would filter using a
		// different value.
		return blinkBugWorkaround ? enabled : super.isEnabled();
	}

	/**
	 * Ustawia tryb maksymalizacji.
	 */
	public void setMaximize(boolean maximize)
	{
		this.maximize = maximize;
	}

	/**
	 * Ustawia ramke nadrzedna na podstawie okna zawierajacego komponent.
	 */
	public void setParentFrameFromComponent(Component c)
	{
		// pobierz ramkê, w której mieœci siê komponent.
		Window parentWindow = (c instanceof Window) ?
				(Window) c : SwingUtilities.windowForComponent(c);

		// Windows that are not TornFrame instances, or a missing window, leave the parent frame
		// unchanged.
		if (parentWindow instanceof TornFrame)
			setParentFrame((TornFrame) parentWindow);
	}
}
