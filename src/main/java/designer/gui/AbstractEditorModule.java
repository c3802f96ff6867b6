package designer.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.ValidationException;
import torn.util.VetoException;

/**
 * Czêœciowa implementacja modu³u edytora.
 */
public abstract class AbstractEditorModule implements EditorModule
{
	//
	//	Zmienne prywatne
	//

	// nazwa modu³u
	private final String name;
	
	// s³uchacz zmian w module
	private ChangeListener listener = null;

	/**
	 * One event object is created up front and reused for every notification, since its source is
	 * always this module.
	 */
	private ChangeEvent changeEvent;

	//
	//	Konstruktor
	//

	/**
	 * Inicjuje nazwò modu³u.
	 */
	public AbstractEditorModule(String name)
	{
		this.name = name;
		changeEvent = new ChangeEvent(this);
	}

	//
	//	Metody EditorModule
	//

	/**
	 * Zwraca nazwê modu³u edytowalnej zawartoœci.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Dodaje s³uchacza zmian w module edytowalnej zawartoœci.
	 */
	public void addContentChangeListener(ChangeListener listener)
	{
		// Holds a single listener: adding a second one replaces the first.
		this.listener = listener;
	}

	/**
	 * Usuwa s³uchacza zmian w module.
	 */
	public void removeContentChangeListener(ChangeListener listener)
	{
		// Removal compares by identity, so a listener that is not the current one leaves the field
		// unchanged.
		if (this.listener == listener)
			this.listener = null;
	}

	/**
	 * Implementacja wyzwalania zdarzenia <code>ChangeEvent</code> w swoich
	 * u¿ytkownikach.
	 */
	protected void fireContentChanged()
	{
		if (listener != null)
			listener.stateChanged(changeEvent);
	}

	/**
	 * Domyœlne zachowanie: brak czynnoœci.
	 */
	public void setContent(Object content) throws VetoException
	{
	}

	/**
	 * Domyœlne zachowanie: brak czynnoœci.
	 */
	public void validate(Object content) throws ValidationException
	{
	}
}
