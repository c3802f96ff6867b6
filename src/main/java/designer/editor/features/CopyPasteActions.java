/*
 * Wraps the text component's built-in cut, copy and paste actions in menu-ready actions that carry
 * labels, Ctrl+X/C/V accelerators and icons. It also adds the Shift+Delete, Ctrl+Insert and
 * Shift+Insert bindings. A caret listener enables cut and copy only while text is selected.
 * Triggering a wrapper runs the kit action it holds with the same event.
 */
package designer.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import torn.gui.ExtendedAction;
import torn.util.Property;
import torn.util.ResourceManager;

public class CopyPasteActions {
	private final JTextComponent textComponent;
	public final Action cutAction, copyAction, pasteAction;

	public CopyPasteActions(JTextComponent textComponent) {
		this.textComponent = textComponent;
		// The kit actions are read from the map now, before Features.installAllFeatures puts the
		// wrappers under the same names, so each forwarder holds the original action and not
		// itself.
		ActionMap actionMap = textComponent.getActionMap();
		cutAction = new ActionForwarder(this,
				actionMap.get(DefaultEditorKit.cutAction), "Wy&tnij",
				new Property("AcceleratorKey", KeyStroke.getKeyStroke(
						KeyEvent.VK_X, InputEvent.CTRL_MASK)),
				new Property("MenuItemIcon",
						ResourceManager
								.getIcon("actions/cut-to-clipboard.gif")));
		copyAction = new ActionForwarder(this,
				actionMap.get(DefaultEditorKit.copyAction), "&Kopiuj",
				new Property("AcceleratorKey", KeyStroke.getKeyStroke(
						KeyEvent.VK_C, InputEvent.CTRL_MASK)),
				new Property("MenuItemIcon",
						ResourceManager
								.getIcon("actions/copy-to-clipboard.gif")));
		pasteAction = new ActionForwarder(this,
				actionMap.get(DefaultEditorKit.pasteAction), "&Wklej",
				new Property("AcceleratorKey", KeyStroke.getKeyStroke(
						KeyEvent.VK_V, InputEvent.CTRL_MASK)),
				new Property("MenuItemIcon",
						ResourceManager
								.getIcon("actions/paste-from-clipboard.gif")));
		installKeyBindings();
		installCopyPasteActionsUpdater();
	}

	/**
	 * These bindings use the kit's action names, so each key runs whatever the action map holds
	 * under that name when the key is pressed.
	 */
	private void installKeyBindings() {
		InputMap inputMap = textComponent.getInputMap();
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
				InputEvent.SHIFT_MASK), DefaultEditorKit.cutAction);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
				InputEvent.CTRL_MASK), DefaultEditorKit.copyAction);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
				InputEvent.SHIFT_MASK), DefaultEditorKit.pasteAction);
	}

	private void installCopyPasteActionsUpdater() {
		CaretListener listener = new CaretListener() {
			// Starts at true so that the forced first call below, made when nothing is selected,
			// sees a change and disables cut and copy.
			boolean isSelection = true;

			public void caretUpdate(CaretEvent e) {
				// For example, a selection of 5..5 gives false (empty) and 5..9 gives true. Paste
				// is never enabled or disabled here.
				boolean selection = (textComponent.getSelectionEnd() > textComponent
						.getSelectionStart());
				// Enabled state changes only on a transition, so ordinary caret moves that keep
				// the same selection state do nothing.
				if (selection == isSelection) {
					return;
				}
				isSelection = selection;
				cutAction.setEnabled(isSelection);
				copyAction.setEnabled(isSelection);
			}
		};
		// The event is unused, so null works for syncing the initial state before the listener is
		// attached.
		listener.caretUpdate(null);
		textComponent.addCaretListener(listener);
	}

	/**
	 * Forwards actionPerformed to the wrapped action with the same event. The two constructors
	 * differ only in how many properties they pass to ExtendedAction.
	 */
	static final class ActionForwarder extends ExtendedAction {
		final Action action;
		private final CopyPasteActions owner;

		public ActionForwarder(CopyPasteActions owner, Action action,
				String name, Property property) {
			super(name, property);
			this.owner = owner;
			this.action = action;
		}

		public ActionForwarder(CopyPasteActions owner, Action action,
				String name, Property property1, Property property2) {
			super(name, property1, property2);
			this.owner = owner;
			this.action = action;
		}

		public void actionPerformed(ActionEvent e) {
			action.actionPerformed(e);
		}
	}
}
