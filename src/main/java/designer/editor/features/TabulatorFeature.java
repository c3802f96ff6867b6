package designer.editor.features;

import designer.util.Disposal;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;

import torn.editor.syntax.SyntaxDocument;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 * Keeps the "TabSize" root attribute of a SyntaxDocument in pixels, derived from the "tab-size"
 * preference and the width of a space in the style's font.
 */
public class TabulatorFeature {

  /**
   * Installs a handler which updates tab size used by given text component. The
   * tab size is updated under four circumstances:
   * <ul>
   *  <li>during installation - in order to establish tab size for first time,
   *  <li>when document property change,
   *  <li>when style of document change,
   *  <li>when preference settings changes.
   * </ul>
   *
   * @param preferencesNode Preferences where setting about tabulation is stored.
   *    The current settings are got form here when tab size must be update because
   *    of any circumstance above.
   * @param disposables The collection to which disposables will be added for
   *    installed listeners: preferences, document and style; may be null.
   */
  public static void install(final JTextComponent textComponent, final Style style, final Preferences preferencesNode, Disposables disposables) {

    // One object serves as the listener for all three sources, so the same instance must be passed
    // when the listeners are removed.
    final class TabulatorUpdater
      implements ChangeListener, PreferenceChangeListener, PropertyChangeListener
    {

      /**
       * Reused across updates; it holds only "TabSize", which is overwritten each time.
       */
      final SimpleAttributeSet attr = new SimpleAttributeSet();
      public TabulatorUpdater() {
      }
      //-+ PropertyChangeListener methods
      public void propertyChange(PropertyChangeEvent event) {
        updateTabSize();
      }
      //-+ ChangeListener methods
      public void stateChanged(ChangeEvent event) {
        updateTabSize();
      }
      //-+ PreferenceChangeListener methods
      public void preferenceChange(PreferenceChangeEvent event) {
        updateTabSize();
      }

      FontRenderContext getFontRenderContext() {
        Graphics graphics = textComponent.getGraphics();
        if (graphics instanceof Graphics2D) {
          FontRenderContext fontRenderContext = ((Graphics2D)graphics).getFontRenderContext();
          graphics.dispose();
          return fontRenderContext;
        }
        else {
          // getGraphics returns null when the component is not displayable; a default render
          // context is used in that case.
          return new FontRenderContext(null, false, false);
        }
      }
      void updateTabSize() {
        Document document = textComponent.getDocument();
        if (document instanceof SyntaxDocument) {
          SyntaxDocument syntaxDoc = (SyntaxDocument)document;
          Integer oldTabSize = (Integer)syntaxDoc.getDefaultRootElement().getAttributes().getAttribute("TabSize");
          // Defaults to 4 spaces when the preference is not set.
          int tabSize = preferencesNode.getInt("tab-size", 4);
          Font font = syntaxDoc.getStyleContext().getFont(style);
          // tab size in pixels: number of spaces times the width of a space
          Integer newTabSize = new Integer(tabSize * (int)Math.ceil(font.getStringBounds(" ", getFontRenderContext()).getWidth()));
          // The document is updated only when the value changes, which avoids extra root attribute
          // events.
          if (oldTabSize == null || ! oldTabSize.equals(newTabSize)) {
            attr.addAttribute("TabSize", newTabSize);
            // A false second argument presumably merges the attribute into the root rather than
            // replacing the existing attributes.
            syntaxDoc.setRootAttributes(attr, false);
          }
        }
      }
    }

    // create updater
    TabulatorUpdater tabulatorUpdater = new TabulatorUpdater();
    // install
    tabulatorUpdater.updateTabSize();
    // A replaced document gets the tab size again, and documents that are not SyntaxDocuments are
    // ignored.
    textComponent.addPropertyChangeListener("document", tabulatorUpdater);
    // A font change in the style changes the width of a space, so the size is recomputed.
    style.addChangeListener(tabulatorUpdater);
    preferencesNode.addPreferenceChangeListener("tab-size", tabulatorUpdater);
    // dispose
    if (disposables != null) {
      disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "tab-size", tabulatorUpdater));
      disposables.add(Disposal.propertyChangeListenerDisposal(textComponent, "document", tabulatorUpdater));
      disposables.add(Disposal.changetListenerDisposal(style, tabulatorUpdater));
    }
  }
}
