/*
 * A preference control shown as a single button, editing a list of names stored as one string with
 * '|' separators. Clicking opens an input dialog that shows the list space-separated. Accepted
 * text is converted back, and the listener is notified only when the result differs.
 */
package designer.customize;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.AbstractControl;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.gui.input.InputElements;

class StringListPopupControl implements AbstractControl, ActionListener 
{
	/**
	 * Only one listener is held: adding replaces it, and removing clears it whatever is passed.
	 */
	private ChangeListener listener;
	private String value;

	private JButton button = new JButton("Wybierz");

	public StringListPopupControl()
	{
		button.addActionListener(this);
		button.setRequestFocusEnabled(false);
	}

	public void addChangeListener(ChangeListener listener)
	{
		this.listener = listener;
	}

	public void removeChangeListener(ChangeListener l)
	{
		this.listener = null;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object stringList)
	{
		// Notifies even when the value is unchanged, unlike the dialog path.
		value = (String) stringList;
		fireStateChanged();
	}

	private void fireStateChanged()
	{
		if (listener != null)
		{
			ChangeEvent ev = new ChangeEvent(this);
			listener.stateChanged(ev);
		}
	}

	public Component getPane()
	{
		return button;
	}

	public void actionPerformed(ActionEvent event)
	{
		InputElement element = InputElements.createStringInput();
		element.setValue(stdListToUserList(value));
		
		String s = (String) InputDialog.getUserInput(button, "Podaj listę nazw elementów HTML", element);
		if (s != null && !userListtoStdList(s).equals(value))
		{
			value = userListtoStdList(s);
			fireStateChanged();
		}
	}

	private static String stdListToUserList(String str)
	{
		return str.replace('|', ' ');
	}

	private static String userListtoStdList(String str)
	{
		// Runs of spaces or tabs collapse to one '|'; for example, "a  \tb c" gives "a|b|c".
		// Whitespace at the edges still becomes a separator, so " a " gives "|a|".
		int i = 0;
		int eot = str.length();
		StringBuffer buf = new StringBuffer(eot);

		while (i < eot)
		{
			int ch = str.charAt(i++);
			if (isWhitespace(ch))
			{
				// a run of whitespace becomes a single separator
				buf.append('|');
				while (i < eot && isWhitespace(str.charAt(i)))
					i++;
			}
			else
			{
				buf.append((char)ch);
			}
		}
		
		return buf.toString();
	}
	
	private static boolean isWhitespace(int ch)
	{
		// Only space and tab count; other whitespace stays inside the names.
		return ch == ' ' || ch == '\t';
	}
}
