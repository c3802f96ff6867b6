/*
 * Lets one text component switch between several contents while keeping caret and selection per
 * content. When the "content" client property changes, the outgoing content's state is saved under
 * its ID; on a later event-queue turn the new ID is read and its saved state restored, or caret
 * and selection reset to 0.
 */
package designer.editor.features;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Umożliwia gospodarowanie na pojedynczym <tt>JTextComponent'cie</tt> wieloma
 * niezależnymi zawartościami.
 *
 * Przy zmianie zawartości zapamiętywana jest pozycja kursora i zaznaczenie
 * poprzedniej zawartości, a dla nowej są one odtwarzane.
 */
public class MultipleContentSupportFeature {

	public static void install(final JTextComponent textComponent) {
		class DocumentChangeHandler implements PropertyChangeListener, Runnable {

			/**
			 * WeakHashMap holds its keys weakly, so an entry goes away once its content ID is no
			 * longer referenced elsewhere.
			 */
			final WeakHashMap stateCache = new WeakHashMap();
			Object contentID;

			public void propertyChange(PropertyChangeEvent evt) {
				// poprzednia zawartość
				if (this.contentID != null) {
					this.stateCache.put(this.contentID, new EditorState(textComponent));
				}

				// contentID is read again when the deferred run happens, so it reflects the
				// property's value at that moment.
				SwingUtilities.invokeLater(this);
			}

			public void run() {// zawartość bieżąca
				this.contentID = textComponent.getClientProperty("content");

				// A null content leaves contentID null, so the next change saves nothing.
				if (this.contentID != null) {
					EditorState state = (EditorState) this.stateCache.get(this.contentID);

					if (state != null) {
						state.reset(textComponent);
					}
					else {
						EditorState.clearState(textComponent);
					}
				}
			}
		}

		textComponent.addPropertyChangeListener("content", new DocumentChangeHandler());
	}

	/**
	 * Stan komponentu: pozycja kursora i zaznaczenie.
	 */
	static final class EditorState {

		final int caretPosition;
		final int selectionStart;
		final int selectionEnd;

		EditorState(JTextComponent t) {
			caretPosition = t.getCaretPosition();
			selectionStart = t.getSelectionStart();
			selectionEnd = t.getSelectionEnd();
		}

		EditorState(int caretPosition, int selectionStart, int selectionEnd) {
			this.caretPosition = caretPosition;
			this.selectionStart = selectionStart;
			this.selectionEnd = selectionEnd;
		}

		public void reset(JTextComponent t) {
			// kursor, ograniczony do długości dokumentu
			t.setCaretPosition(Math.min(caretPosition, t.getDocument().getLength()));

			// selekcja
			t.select(selectionStart, selectionEnd);
			if (selectionEnd > selectionStart)
			{
				t.getCaret().setSelectionVisible(true);
			}

			try { // przewijanie do pozycji kursora
				// If the stored position lies outside the document, modelToView throws and the
				// empty catch skips scrolling.
				Rectangle r = t.modelToView(caretPosition);

				if (r != null) t.scrollRectToVisible(r);
			}

			catch (BadLocationException ex) {
			}
		}

		static void clearState(JTextComponent t) {
			// position
			t.setCaretPosition(0);

			// selection
			t.select(0, 0);
		}
	}
}
