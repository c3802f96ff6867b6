/*
 * Starts the whole program on a fresh database folder. It then builds syntax documents whose
 * styles come from the shared preferences and checks the style name of the token found at chosen
 * text. It also checks pixels captured from the screen with Robot in frames it shows, and Enter
 * indentation on a plain text area. The style names are compared with assertSame, which checks
 * identity, so they match only where the document returns the same string instances as the
 * literals.
 */
package designer.editor;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import designer.Main;
import designer.editor.features.IndentationFeature;
import designer.editor.features.SyntaxHighlightingFeature;
import designer.main.MainFrame;
import torn.editor.syntax.SyntaxDocument;
import torn.prefs.Preferences;
import torn.util.Disposables;

/** The designer's editor kit highlights page markup and scripts; Enter indents per preference. */
class SyntaxEditingTest {
    /**
     * Covers a tag with an attribute, a $* reference, a $ parameter, a $ function call, an entity,
     * a style block, a $$( script and a $// line.
     */
    static final String PAGE = "<p class=\"x\">$*12 $name $fun(1) &amp;</p>\n<style>p { color: red }</style>\n"
            + "$$(begin null; /* c */ end;)$$ $// x\n";

    @BeforeAll
    static void startProgram() throws Exception {
        useNewDatabaseFolder("jpalio");
        Main.main(new String[] {"database.connection_spec=localhost:1521:REPO"});
        waitFor(() -> MainFrame.getInstance().isShowing());
    }

    static Preferences prefs(String path) {
        return Preferences.getGlobalInstance().node(path);
    }

    static String style(SyntaxDocument doc, String text) throws Exception {
        // Uses the first occurrence of the text and reads the token starting at that offset.
        int at = doc.getText(0, doc.getLength()).indexOf(text);
        return doc.getTokenInfoForPosition(at).getTokenStyle();
    }

    static SyntaxDocument document(boolean jPalio) {
        // Each call builds a new style context from the current preferences, so a change made
        // before the call is already in the new styles, which the plain-text check relies on.
        StyleContext styles = SyntaxHighlightingFeature.createStyleContext(prefs("/gui/editor/text-appeareance/syntax"),
                prefs("/gui/editor/text-appeareance"), new Disposables());
        return new SyntaxDocument(styles, SyntaxHighlightingFeature.getPalioTokenizer(jPalio, true));
    }

    /** Screen pixels of text in the pane (called on the event thread). */
    static BufferedImage shot(JEditorPane pane, String text) throws Exception {
        int at = pane.getText().indexOf(text);
        Rectangle from = pane.modelToView(at), to = pane.modelToView(at + text.length());
        Point p = new Point(from.x, from.y);
        SwingUtilities.convertPointToScreen(p, pane);
        return new Robot().createScreenCapture(new Rectangle(p.x, p.y, to.x - from.x, from.height));
    }

    static void show(java.awt.Component c, int y) {
        JFrame frame = new JFrame();
        frame.add(new JScrollPane(c));
        // Frames shown at different y (40 and 300) keep the two test windows from covering each
        // other.
        frame.setBounds(40, y, 700, 200);
        frame.setVisible(true);
    }

    static boolean has(BufferedImage image, Color color) {
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) == color.getRGB())
                    return true;
        return false;
    }

    @Test
    void theEditorKitPaintsPageMarkupAndScriptInThePreferredStylesAndRepaintsOnChange() throws Exception {
        JEditorPane pane = onEdt(() -> {
            JEditorPane p = new JEditorPane();
            p.setEditorKit(SyntaxHighlightingFeature.createEditorKit());
            p.setDocument(document(false));
            p.setText(PAGE);
            show(p, 40);
            return p;
        });
        SyntaxDocument doc = (SyntaxDocument) pane.getDocument();
        String[][] expected = {{"p class", "TagName"}, {"class", "AttributeName"}, {"\"x\"", "AttributeValue"},
                {"$*12", "ObjectReference"}, {"$name", "Parameter"}, {"$fun", "PalioFunction"}, {"&amp;", "Entity"},
                {"color", "PropertyName"}, {"red", "PropertyValue"}, {"$$(", "ScriptMarker"}, {"begin", "Keyword"},
                {"null", "Keyword"}, {"/* c */", "ScriptComment"}, {"; /*", "Operator"}, {"$// x", "NormalText"}};
        for (String[] e : expected)
            assertSame(e[1], style(doc, e[0]), e[0]);
        // jPalio pages: $// starts a comment, $= is a function, $$( is no script.
        SyntaxDocument jpalio = document(true);
        jpalio.insertString(0, "$$(x)$$ $=(1) $// note\n", null);
        assertSame("NormalText", style(jpalio, "$$("));
        assertSame("PalioFunction", style(jpalio, "$="));
        assertSame("PalioComment", style(jpalio, "$// note"));

        Color keyword = (Color) prefs("/gui/editor/text-appeareance/syntax/Keyword").get("foreground");
        Color script = (Color) prefs("/gui/editor/text-appeareance/syntax/Script").get("background");
        // "begin" must show both the keyword foreground and the script background, while "$*12",
        // outside the script, lacks the script background.
        waitFor(() -> pane.isShowing() && has(shot(pane, "begin"), keyword) && has(shot(pane, "begin"), script));
        assertFalse(onEdt(() -> has(shot(pane, "$*12"), script)));

        prefs("/gui/editor/text-appeareance/syntax/Keyword").put("background", Color.YELLOW);
        // The keyword's own background replaces the script background behind "begin"; waitFor
        // allows for the repaint after the preference change.
        waitFor(() -> has(shot(pane, "begin"), Color.YELLOW) && !has(shot(pane, "begin"), script));

        // Script text takes the stored plain-text style from the start, not only after it changes.
        Preferences normal = prefs("/gui/editor/text-appeareance/syntax/NormalText");
        // The old foreground is kept and put back after the check.
        Object foreground = normal.get("foreground");
        assertEquals(Color.MAGENTA, onEdt(() -> {
            normal.put("foreground", Color.MAGENTA);
            return StyleConstants.getForeground(document(false).getStyleContext().getStyle("ScriptText"));
        }));
        onEdt(() -> {
            normal.put("foreground", foreground);
            return null;
        });
    }

    @Test
    void enterIndentsTheNewLineAsTheMiscPreferenceSays() throws Exception {
        Preferences misc = prefs("/gui/editor/misc");
        JTextArea area = onEdt(() -> {
            JTextArea a = new JTextArea();
            IndentationFeature.install(a, misc, new Disposables());
            show(a, 300);
            return a;
        });
        waitFor(() -> area.isShowing());
        // A null engine or a class name that does not exist adds nothing after Enter, while
        // SimpleIndentEngine repeats the line's tab and two spaces.
        String[][] cases = {{null, "\t  begin\n"}, {"torn.editor.indent.SimpleIndentEngine", "\t  begin\n\t  "},
                {"no.such.Engine", "\t  begin\n"}};
        for (String[] c : cases) {
            misc.put("indent-engine", c[0]);
            assertEquals(c[1], onEdt(() -> {
                area.setText("\t  begin");
                // The key press is dispatched straight to the area, so it does not depend on
                // focus.
                area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
                return area.getText();
            }), c[0]);
        }
    }

    @Test
    void openingACommentRecoloursTheLinesBelowUntilUndone() throws Exception {
        JEditorPane pane = onEdt(() -> {
            JEditorPane p = new JEditorPane();
            p.setEditorKit(SyntaxHighlightingFeature.createEditorKit());
            p.setDocument(document(false));
            p.setText("$$(\nbegin\n  null;\nend;)$$\n<b>");
            return p;
        });
        SyntaxDocument doc = (SyntaxDocument) pane.getDocument();
        UndoManager undo = new UndoManager();
        doc.addUndoableEditListener(undo);
        onEdt(() -> {
            pane.setCaretPosition(3);
            pane.replaceSelection("/*");
            return null;
        });
        assertSame("ScriptComment", style(doc, "null"));
        assertSame("ScriptMarker", style(doc, ")$$"));
        assertSame("TagName", style(doc, "b>"));
        onEdt(() -> {
            undo.undo();
            return null;
        });
        assertSame("Keyword", style(doc, "null"));
    }
}
