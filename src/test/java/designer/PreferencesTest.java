/*
 * Checks the Preferences module in one logged-in session started once for the class, with the
 * cases run in the order of their @Order numbers. All of them share the global Preferences store,
 * so later cases read what earlier ones stored. Order 4 expects the delay of 900 left by order 2
 * and the limit of 55 from order 1. Order 5 expects the non-bold Keyword stored by order 3.
 */
package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import designer.db.DBContext;
import designer.editor.features.SyntaxHighlightingFeature;
import torn.bo.monitor.DialogPopupQueryMonitor;
import torn.editor.syntax.SyntaxDocument;
import torn.gui.ColorField;
import torn.gui.JRadioGroup;
import torn.gui.NumericField;
import torn.prefs.Preferences;
import torn.util.Disposables;

/** The Preferences module (no-authentication): pages show the stored values, OK stores them, Cancel drops them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PreferencesTest {
    static DBContext context;

    @BeforeAll
    static void start() throws Exception {
        context = startLoggedIn("jpalio", "PREFS");
    }

    static Preferences prefs(String path) {
        return Preferences.getGlobalInstance().node(path);
    }

    /**
     * Reads the private timeToPopupDialog of the adapter by reflection, so that a stored delay can
     * be shown to reach the live monitor and not just the store.
     */
    static int popupDelay() throws Exception {
        java.lang.reflect.Field f = DialogPopupQueryMonitor.class.getDeclaredField("timeToPopupDialog");
        f.setAccessible(true);
        return f.getInt(context.getAsynchronousDataAccessAdapter());
    }

    static void edt(Runnable r) throws Exception {
        onEdt(() -> { r.run(); return null; });
    }

    @Test
    @Order(1)
    void theTreeListsEveryPageAndEachPageShowsTheStoredValuesOfItsNode() throws Exception {
        // Values are stored in each node before the module opens, so each page has something other
        // than its default to show.
        Color fg = new Color(0x102030), search = new Color(0xA0B0C0);
        edt(() -> {
            prefs("/gui/editor/text-appeareance").put("foreground", fg);
            prefs("/gui/editor/misc").put("undo-redo-limit", 55);
            prefs("/gui/editor/features").put("marker-enabled", Boolean.FALSE);
            prefs("/gui/editor/search").put("highlight-matching-text-color", search);
            prefs("/gui/editor/behavior").put("smart-home-key-enabled", Boolean.FALSE);
            prefs("/gui/facilities").put("object-editor-history-enabled", Boolean.FALSE);
            prefs("/export-import").put("encoding", "ISO-8859-2");
            prefs("/data-transfer").put("wait-dialog-popup-delay", 3500);
            prefs("/profile-management").put("load-on-login", "on-first-login");
        });
        JInternalFrame f = openModule("Preferencje", "Preferencje");
        JTree tree = find(f, JTree.class, t -> true);
        // Collects the label of every visible tree row; the expected list implies the tree opens
        // fully expanded in this order.
        List<String> rows = onEdt(() -> {
            List<String> r = new ArrayList<>();
            for (int i = 0; i < tree.getRowCount(); i++)
                r.add(tree.getPathForRow(i).getLastPathComponent().toString());
            return r;
        });
        assertEquals(List.of("Preferencje", "Interfejs użytkownika", "Ogólne", "Edytor", "Wygląd tekstu", "Różne", "Funkcje",
            "Wyszukiwanie", "Zachowanie", "Udogodnienia", "Eksport i import", "Transfer danych", "Profile użytkownika"), rows);

        assertEquals("Interfejs MDI (jednookienkowy)", ((JComboBox) field(preferencesPage(f, "Ogólne"), "Model interfejsu")).getSelectedItem());
        assertEquals(fg, ((ColorField) field(preferencesPage(f, "Wygląd tekstu"), "Domyślny kolor tekstu")).getValue());
        assertEquals("55", find(preferencesPage(f, "Różne"), NumericField.class, x -> true).getText());
        assertFalse(checkBox(preferencesPage(f, "Funkcje"), "Włączony").isSelected());
        assertEquals(search, ((ColorField) field(preferencesPage(f, "Wyszukiwanie"), "Kolor ")).getValue());
        assertFalse(checkBox(preferencesPage(f, "Zachowanie"), "Sprytny klawisz HOME").isSelected());
        assertFalse(checkBox(preferencesPage(f, "Udogodnienia"), "Przyciski historii edycji").isSelected());
        assertEquals("ISO-8859-2", ((JComboBox) field(preferencesPage(f, "Eksport i import"), "Kodowanie")).getSelectedItem());
        assertEquals("3500", ((JTextField) field(preferencesPage(f, "Transfer danych"), "Pokaż okienko oczekiwania po (msec)")).getText());
        // no-authentication: the profile page shows the value but cannot change it
        Container profile = preferencesPage(f, "Profile użytkownika");
        JRadioGroup load = find(profile, JRadioGroup.class, x -> true);
        // Index 1 is the option shown for the "on-first-login" value stored above.
        assertEquals(1, load.getSelectedIndex());
        // Under no-authentication neither the radio group nor the checkbox may be enabled.
        assertFalse(load.isEnabled() || checkBox(profile, "Zapisz przed wylogowaniem").isEnabled());
        edt(() -> button(f, "Anuluj").doClick());
    }

    /** True when painting the pane puts the colour on some pixel. */
    static boolean paints(JEditorPane pane, Color color) {
        BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        pane.paint(g);
        g.dispose();
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) == color.getRGB())
                    return true;
        return false;
    }

    @Test
    @Order(2)
    void okStoresTheChangesOfSeveralPagesWhichTakeEffectAndCancelDropsThem() throws Exception {
        Color keywordBackground = new Color(0x33CC66);
        // A standalone editor pane bound to the syntax and text nodes stands in for an open
        // editor, so a style stored through the module can be seen reaching it.
        JEditorPane code = onEdt(() -> {
            StyleContext styles = SyntaxHighlightingFeature.createStyleContext(prefs("/gui/editor/text-appeareance/syntax"),
                prefs("/gui/editor/text-appeareance"), new Disposables());
            JEditorPane p = new JEditorPane();
            p.setEditorKit(SyntaxHighlightingFeature.createEditorKit());
            p.setDocument(new SyntaxDocument(styles, SyntaxHighlightingFeature.getPalioTokenizer(false, true)));
            p.setText("$$(begin null; end;)$$");
            p.setSize(400, 60);
            return p;
        });
        // Before any change no pixel carries the keyword background.
        assertFalse(onEdt(() -> paints(code, keywordBackground)));

        JInternalFrame f = openModule("Preferencje", "Preferencje");
        // The same delay field object is read again after the module reopens, so the module keeps
        // its components between openings.
        JTextField delay = (JTextField) field(preferencesPage(f, "Transfer danych"), "Pokaż okienko oczekiwania po (msec)");
        edt(() -> delay.setText("500"));
        edt(() -> checkBox(f, "Sprytny klawisz HOME").doClick());
        Container text = preferencesPage(f, "Wygląd tekstu");
        selectItem(find(text, JList.class, x -> true), "Keyword");
        // The colour chooser is modal, so the button is clicked without waiting.
        clickLater(button(text, "Tło"));
        JDialog chooser = waitFor(() -> showingWindow(JDialog.class, d -> find(d, JColorChooser.class, c -> true) != null));
        edt(() -> {
            find(chooser, JColorChooser.class, c -> true).setColor(keywordBackground);
            button(chooser, "OK").doClick();
        });
        // The live delay is still 3500 until OK, so edits take no effect while the module is open.
        assertEquals(3500, popupDelay());
        edt(() -> button(f, "OK").doClick());

        assertFalse(f.isShowing());
        assertEquals(500, prefs("/data-transfer").get("wait-dialog-popup-delay"));
        assertEquals(500, popupDelay());
        assertEquals(Boolean.TRUE, prefs("/gui/editor/behavior").get("smart-home-key-enabled"));
        assertEquals(keywordBackground, prefs("/gui/editor/text-appeareance/syntax/Keyword").get("background"));
        // The pane may repaint with the new style only later, so this waits instead of asserting
        // once.
        waitFor(() -> paints(code, keywordBackground));

        // A value stored while the module is closed shows when it opens again; Cancel drops the edits.
        edt(() -> prefs("/data-transfer").put("wait-dialog-popup-delay", 900));
        JInternalFrame again = openModule("Preferencje", "Preferencje");
        assertEquals("900", delay.getText());
        edt(() -> {
            delay.setText("700");
            checkBox(again, "Sprytny klawisz HOME").doClick();
            button(again, "Anuluj").doClick();
        });
        // Cancel leaves the store as it was and puts the fields back to the stored values.
        assertEquals(900, prefs("/data-transfer").get("wait-dialog-popup-delay"));
        assertEquals(Boolean.TRUE, prefs("/gui/editor/behavior").get("smart-home-key-enabled"));
        assertEquals("900", delay.getText());
        assertTrue(checkBox(again, "Sprytny klawisz HOME").isSelected());
    }

    @Test
    @Order(3)
    void aSchemaLoadsIntoThePreviewAndAnEditedStyleIsStoredInTheSyntaxNode() throws Exception {
        // Created before the schema is loaded; the last assertion checks that its plain text takes
        // the dark schema's colour once OK is pressed.
        StyleContext editor = onEdt(() -> SyntaxHighlightingFeature.createStyleContext(prefs("/gui/editor/text-appeareance/syntax"),
            prefs("/gui/editor/text-appeareance"), new Disposables()));
        JInternalFrame f = openModule("Preferencje", "Preferencje");
        Container text = preferencesPage(f, "Wygląd tekstu");
        JEditorPane preview = find(text, JEditorPane.class, x -> true);
        StyleContext styles = ((SyntaxDocument) preview.getDocument()).getStyleContext();
        // The schema combo is told apart from the page's other combos by "Ciemny" as its second
        // item.
        JComboBox schemas = find(text, JComboBox.class, c -> c.getItemCount() > 1 && "Ciemny".equals(String.valueOf(c.getItemAt(1))));
        assertEquals("Domyślny", String.valueOf(schemas.getItemAt(0)));

        // Loading a schema changes the preview's styles, its background and the background field
        // at once, before OK.
        edt(() -> schemas.setSelectedIndex(1));
        assertEquals(new Color(0x569CD6), StyleConstants.getForeground(styles.getStyle("Keyword")));
        assertEquals(new Color(0x1E1E1E), preview.getBackground());
        assertEquals(new Color(0x1E1E1E), ((ColorField) field(text, "Domyśly kolor tła")).getValue());

        JList list = find(text, JList.class, x -> true);
        // The style list's renderer shows each style name under its own label.
        for (String[] shown : new String[][] {{"ScriptComment", "Komentarz PL/SQL"}, {"PalioComment", "Komentarz PALIO"}})
            assertEquals(shown[1], onEdt(() -> ((JLabel) list.getCellRenderer().getListCellRendererComponent(list, shown[0], 0, false, false)).getText()));
        selectItem(list, "Keyword");
        // Keyword is bold in the loaded schema; unchecking it changes the preview's style right
        // away.
        assertTrue(checkBox(text, "Pogrubienie").isSelected());
        edt(() -> checkBox(text, "Pogrubienie").doClick());
        assertFalse(StyleConstants.isBold(styles.getStyle("Keyword")));
        edt(() -> button(f, "OK").doClick());

        Preferences keyword = prefs("/gui/editor/text-appeareance/syntax/Keyword");
        // OK stores both the edited bold flag and the schema's colours in the syntax and text
        // nodes.
        assertEquals(Boolean.FALSE, keyword.get("bold"));
        assertEquals(new Color(0x569CD6), keyword.get("foreground"));
        assertEquals(new Color(0x1E1E1E), prefs("/gui/editor/text-appeareance").get("background"));
        assertEquals(new Color(0xD4D4D4), onEdt(() -> StyleConstants.getForeground(editor.getStyle("NormalText"))), "an open editor's plain text");
    }

    @Test
    @Order(5)
    void theStyleBoxesShowTheShownStyleAsALoadedSchemaOrCancelLeavesIt() throws Exception {
        // Runs after order 3, so Keyword starts non-bold; loading "Domyślny" makes it bold, and
        // Cancel shows the stored non-bold state again.
        JInternalFrame f = openModule("Preferencje", "Preferencje");
        Container text = preferencesPage(f, "Wygląd tekstu");
        selectItem(find(text, JList.class, x -> true), "Keyword");
        assertFalse(checkBox(text, "Pogrubienie").isSelected());
        JComboBox schemas = find(text, JComboBox.class, c -> c.getItemCount() > 1 && "Ciemny".equals(String.valueOf(c.getItemAt(1))));
        edt(() -> schemas.setSelectedIndex(0));
        assertTrue(checkBox(text, "Pogrubienie").isSelected());
        edt(() -> button(f, "Anuluj").doClick());
        assertFalse(checkBox(text, "Pogrubienie").isSelected());
    }

    @Test
    @Order(4)
    void numbersOutsideTheRangeOfTheirFieldAreRefused() throws Exception {
        JInternalFrame f = openModule("Preferencje", "Preferencje");
        JTextField delay = (JTextField) field(preferencesPage(f, "Transfer danych"), "Pokaż okienko oczekiwania po (msec)");
        edt(() -> delay.setText("20000"));
        clickLater(button(f, "OK"));
        // 20000 is past the 10..10000 range, so OK shows the message, the module stays open and
        // the stored 900 is kept.
        answer("musi być w zakresie 10..10000", "OK");
        assertTrue(f.isShowing());
        assertEquals(900, prefs("/data-transfer").get("wait-dialog-popup-delay"));

        NumericField undo = find(preferencesPage(f, "Różne"), NumericField.class, x -> true);
        assertEquals("55", undo.getText());
        // The field refuses the seven-digit 1000000 as it is typed and keeps 55, but takes 999999,
        // so this limit is kept at input time, not on OK.
        edt(() -> undo.setText("1000000"));
        assertEquals("55", undo.getText());
        edt(() -> undo.setText("999999"));
        assertEquals("999999", undo.getText());
        edt(() -> button(f, "Anuluj").doClick());
        // Cancel brings the field back to the stored 55.
        assertEquals("55", undo.getText());
        assertEquals(55, prefs("/gui/editor/misc").get("undo-redo-limit"));
    }
}
