/*
 * Shows source text read-only with syntax highlighting from a PL/SQL tokenizer, plus a toolbar for
 * search, going to a line and a keyword display choice. The style context comes from the global
 * editor syntax preferences node and is given the disposables list, which dispose() empties
 * through disposeAll.
 */
package designer.parts;

import designer.editor.features.ContextSensitiveTextConversionFeature;
import designer.editor.features.SearchFeature;
import designer.editor.features.SyntaxHighlightingFeature;
import designer.gui.Borders;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.SyntaxEditorKit;
import torn.gui.GUIUtils;
import torn.prefs.Preferences;
import torn.util.Disposable;
import torn.util.Disposables;

/** Panel podglądu kodu źródłowego z podświetlaniem składni.
 */
public class SourcePreviewPane extends JPanel implements Disposable
{
  private final Disposables disposables = new Disposables();
  private final JEditorPane textPane = new JEditorPane();
  
  /** Konstruktor. Buduje komponent.
   */
  public SourcePreviewPane()
  {
    super(new BorderLayout());
    
    // Wyglad okna edytora.
    textPane.setEditable(false);
    textPane.setBorder(Borders.empty2Pixels);
    StyleContext sc = SyntaxHighlightingFeature.createStyleContext
    (
      Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax"), null, disposables
    );
    // The kit is set before the document because setting an editor kit installs that kit's default
    // document, which would replace a document set earlier.
    textPane.setEditorKit(new SyntaxEditorKit());
    textPane.setDocument(new SyntaxDocument(sc, SyntaxHighlightingFeature.getPLSQLTokenizer()));
    
    // Pasek narzędzi:
    SearchFeature searchFeature = new SearchFeature(textPane);
    // The combo pane gets the Keyword and Keyword2 styles of the same context the document uses,
    // so its choice affects keywords shown here.
    add(GUIUtils.createToolBar
    (
      false,
      new Object[] 
      {
        searchFeature.findTextAction,
        searchFeature.goToLineAction,
        "-",
        ContextSensitiveTextConversionFeature.createComboBoxPane
        (
          "Wy\u015bwietlaj s\u0142owa kluczowe", 
          new Style[] {sc.getStyle("Keyword"), sc.getStyle("Keyword2")}
        )
      } 
    ), BorderLayout.NORTH);
    add(new JScrollPane(textPane), BorderLayout.CENTER);
  }
  
  /** Ustawia tekst w komponencie.
   *
   * @param text tekst do wyświetlenia
   */
  public void setText(String text)
  {
    textPane.setText(text);
    // Moves the caret to the start so the new text opens at its top.
    textPane.setCaretPosition(0);
  }
 
  public void dispose()
  {
    disposables.disposeAll();
  }
}
