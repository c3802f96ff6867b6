/*
 * Makes Tab insert spaces up to the next tab stop. Tab size and enabled state come from
 * preferences, and the Tab key is bound to the "tab" action only while replacement is enabled.
 */
package designer.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import torn.editor.common.SegmentCache;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;

final class TabHandler extends AbstractAction implements PreferenceChangeListener {

	final KeyStroke TAB = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
	boolean enabled;
	int tabSize;
	private final Preferences preferencesNode;
	private final JTextComponent textComponent;

	TabHandler(Preferences preferencesNode, JTextComponent textComponent) {
		this.preferencesNode = preferencesNode;
		this.textComponent = textComponent;
	}

	/**
	 * A null event reloads both values; otherwise only the changed key is re-read.
	 */
	public void preferenceChange(PreferenceChangeEvent evt) {
		if (evt == null) {
			updateTabSize();
			updateEnabled();
		}
		else if ("replace-tabs-with-spaces".equals(evt.getKey())) {
			updateEnabled();
		}
		else if ("tab-size".equals(evt.getKey())) {
			updateTabSize();
		}
	}

	void updateEnabled() {
		boolean enabled = preferencesNode.getBoolean("replace-tabs-with-spaces", false);

		// The input map changes only on a real change, keeping the binding matched to the flag.
		if (this.enabled != enabled) {
			this.enabled = enabled;

			InputMap im = textComponent.getInputMap();

			if (enabled) {
				im.put(TAB, "tab");
			}
			else {
				im.remove(TAB);
			}
		}
	}

	void updateTabSize() {
		tabSize = preferencesNode.getInt("tab-size", 4);
	}

	public void actionPerformed(ActionEvent evt) {
		int caretPosition = textComponent.getCaretPosition();

		if (caretPosition == -1) return;

		// The segment comes from a shared cache and is returned in finally, even if an exception
		// escapes.
		Segment segment = SegmentCache.getSegment();

		try {
			Document document = textComponent.getDocument();
			Element line = document.getDefaultRootElement();

			line = line.getElement(line.getElementIndex(caretPosition));

			int lineStart = line.getStartOffset();

			document.getText(lineStart, line.getEndOffset() - lineStart, segment);

			// Kolumna kursora z uwzględnieniem szerokości tabulacji.
			int lineVisual = 0;
			int lineLogical = caretPosition - lineStart;

			// Ordinary characters add one column, a tab jumps to the next multiple of tabSize.
			// With tabSize 4 and "a\tb" before the caret: 'a' gives 1, the tab 4, 'b' 5; then 4 -
			// 5 % 4 = 3 spaces are inserted, reaching column 8.
			for (int i = 0; i < lineLogical; ++i) {
				if (segment.array[segment.offset + i] != '\t') {
					++lineVisual;
				}
				else {
					lineVisual = lineVisual - lineVisual % tabSize + tabSize;
				}
			}
			int spacesToInsert = tabSize - lineVisual % tabSize;

			document.insertString(caretPosition, ReplaceTabsWithSpacesFeature.spaces(spacesToInsert), null);
		}
		catch (BadLocationException ex) {
			// Offsets come from the document's own line elements, so a BadLocationException is
			// treated as unexpected and rethrown as InternalError.
			throw new InternalError();
		}
		finally {
			SegmentCache.releaseSegment(segment);
		}
	}
}
