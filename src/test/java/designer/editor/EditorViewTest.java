/*
 * Opens the find, replace and go-to-line dialogs on a featured pane, paints the pane and its
 * gutter into images and looks for preference colours inside the rectangles of chosen text. It
 * also reads the marker's mark and the heights of collapsed lines. Dialogs are found by title
 * among showing windows with waitFor. Options a test changes on the shared global preferences are
 * set back at its end.
 */
package designer.editor;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import designer.db.DBContext;
import designer.editor.features.MenuCapable;
import torn.editor.common.Fragment;
import torn.editor.features.LineNumberPane;
import torn.editor.gutter.Gutter;
import torn.editor.marker.Marker;
import torn.editor.search.FindTextPane;
import torn.editor.search.SearchAndReplacePane;
import torn.editor.textblock.DefaultTextBlockModel;
import torn.editor.textblock.TextBlockCollapser;
import torn.prefs.Preferences;

/** Search, line display, marks and block collapsing on a pane prepared by Features.installAllFeatures (classic schema). */
class EditorViewTest {
    /**
     * Set once in start and used by every pane built in this class.
     */
    static DBContext context;

    @BeforeAll
    static void start() throws Exception {
        context = startClassicLoggedIn("VIEW");
    }

    static Preferences prefs(String path) {
        return Preferences.getGlobalInstance().node(path);
    }

    static JEditorPane pane(String text, int caret) throws Exception {
        return featuredPane(context, (table, id) -> null, text, caret);
    }

    /**
     * Paints at the component's current size; unlike the typing test's helper, this one leaves the
     * caret visible.
     */
    static BufferedImage image(Component c) {
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(image.getGraphics());
        return image;
    }

    /** Whether the colour is in the image within the rectangle. */
    static boolean has(BufferedImage image, Rectangle r, Color color) {
        for (int x = Math.max(0, r.x); x < Math.min(image.getWidth(), r.x + r.width); x++)
            for (int y = Math.max(0, r.y); y < Math.min(image.getHeight(), r.y + r.height); y++)
                if (image.getRGB(x, y) == color.getRGB())
                    return true;
        return false;
    }

    /** The pane's rectangle of the text from..to (on one line). */
    static Rectangle textBounds(JEditorPane pane, int from, int to) throws BadLocationException {
        Rectangle a = pane.modelToView(from), b = pane.modelToView(to);
        return new Rectangle(a.x, a.y, b.x - a.x, a.height);
    }

    static JDialog dialog(String title) throws Exception {
        // Waits until a showing dialog has exactly this title.
        return waitFor(() -> showingWindow(JDialog.class, d -> title.equals(d.getTitle())));
    }

    @Test
    void findFindNextReplaceAndGoToLineWithTheMatchesHighlighted() throws Exception {
        // "foo" occurs at 0, "Foo" at 8 and "foo" at 16. The first find selects 0-3 and the dialog
        // is expected to be hidden afterwards.
        String text = "foo bar\nFoo baz foo\nend";
        JEditorPane pane = pane(text, 0);
        onEdt(() -> {
            act(pane, "find-text");
            return null;
        });
        JDialog find = dialog("Znajdź tekst");
        assertEquals("0-3 false", onEdt(() -> {
            FindTextPane findPane = (FindTextPane) find.getContentPane();
            findPane.getSearchField().setText("foo");
            findPane.findAction.actionPerformed(null);
            return pane.getSelectionStart() + "-" + pane.getSelectionEnd() + " " + find.isVisible();
        }));
        // The search ignores case, so find-next stops at 8 and 16 and then wraps around to 0.
        assertEquals("8 16 0 ", onEdt(() -> {
            String starts = "";
            for (int i = 0; i < 3; i++) {
                act(pane, "find-next");
                starts += pane.getSelectionStart() + " ";
            }
            return starts;
        }));
        // After the wrap the match at 16-19 is not selected, so the match highlight colour shows
        // there, while "bar" at 4-7 must not have it.
        Color matched = (Color) prefs("/gui/editor/search").get("highlight-matching-text-color");
        assertTrue(onEdt(() -> has(image(pane), textBounds(pane, 16, 19), matched)));
        assertFalse(onEdt(() -> has(image(pane), textBounds(pane, 4, 7), matched)));

        onEdt(() -> {
            act(pane, "search-and-replace");
            return null;
        });
        JDialog replace = dialog("Szukaj i zamień");
        // Replace-all changes all three matches, "Foo" included, to "X".
        assertEquals("X bar\nX baz X\nend", onEdt(() -> {
            SearchAndReplacePane replacePane = (SearchAndReplacePane) replace.getContentPane();
            replacePane.getSearchField().setText("foo");
            replacePane.getReplaceField().setText("X");
            replacePane.replaceAllAction.actionPerformed(null);
            return pane.getText();
        }));
        onEdt(() -> {
            act(pane, "go-to-line");
            return null;
        });
        JDialog goTo = dialog("Przejdź do linii");
        assertEquals("X bar\nX baz X\n".length(), (int) onEdt(() -> {
            // The second child of the dialog's content pane is the line-number field; posting its
            // action event submits it.
            JTextField number = (JTextField) ((java.awt.Container) goTo.getContentPane()).getComponent(1);
            number.setText("3");
            number.postActionEvent();
            return pane.getCaretPosition();
        }));
    }

    @Test
    void lineNumbersCurrentLineSelectedTextLineWrapAndFontSizeFollowTheirPreferences() throws Exception {
        JEditorPane pane = pane("one\ntwo\nthree", 0);
        Gutter gutter = onEdt(() -> gutterOf(pane));
        Preferences misc = prefs("/gui/editor/misc");
        // A distinct red is used for selected text so that it cannot be confused with other
        // colours; the old value is kept and restored.
        Color selected = new Color(201, 0, 0), unselected = (Color) misc.get("selection-foreground");
        onEdt(() -> {
            misc.put("selection-foreground", selected);
            pane.select(0, 3);
            pane.getCaret().setSelectionVisible(true);
            return null;
        });
        // Only "one" (0-3) is selected, so "two" (4-7) must not show the colour.
        assertTrue(onEdt(() -> has(image(pane), textBounds(pane, 0, 3), selected)));
        assertFalse(onEdt(() -> has(image(pane), textBounds(pane, 4, 7), selected)));
        misc.put("selection-foreground", unselected);
        onEdt(() -> {
            misc.put("line-numbering-enabled", Boolean.TRUE);
            misc.put("highlight-line-at-cursor-enabled", Boolean.TRUE);
            return null;
        });
        // The gutter's first child is the line-number pane once numbering is on.
        LineNumberPane numbers = (LineNumberPane) onEdt(() -> gutter.getComponent(0));
        Color number = (Color) misc.get("line-numbering-color"), line = (Color) misc.get("highlight-line-at-cursor-color");
        int width = onEdt(() -> numbers.getWidth());
        assertTrue(onEdt(() -> has(image(numbers), new Rectangle(0, 0, width, pane.modelToView(0).height), number)));
        // This strip lies near the right edge of the second line, away from any text, so only the
        // current-line background can paint it. The caret is at 0 at first, so the line is not
        // highlighted until the caret moves to 5.
        Rectangle lineEnd = onEdt(() -> new Rectangle(pane.getWidth() - 20, pane.modelToView(4).y, 10, 4));
        assertTrue(onEdt(() -> !has(image(pane), lineEnd, line)));
        onEdt(() -> {
            pane.setCaretPosition(5);
            return null;
        });
        assertTrue(onEdt(() -> has(image(pane), lineEnd, line)));
        onEdt(() -> {
            // 120 lines bring three-digit numbers, so the number pane must grow wider; waitFor
            // allows for the width to change later.
            pane.setText("x\n".repeat(120) + "word ".repeat(60));
            return null;
        });
        assertTrue(waitFor(() -> numbers.getWidth() > width));

        // The text ends with 300 characters of words on one line starting at offset 240.
        int end = onEdt(() -> pane.getDocument().getLength());
        onEdt(() -> {
            misc.put("line-wrap-enabled", Boolean.TRUE);
            return null;
        });
        // With wrap on, the end of that line drops at least two line heights below its start and
        // stays within the visible width. With wrap off, it returns to the same y.
        assertTrue(waitFor(() -> pane.modelToView(end).y >= pane.modelToView(240).y + 2 * pane.modelToView(0).height
                && pane.modelToView(end).x < pane.getVisibleRect().width));
        onEdt(() -> {
            misc.put("line-wrap-enabled", Boolean.FALSE);
            return null;
        });
        assertTrue(waitFor(() -> pane.modelToView(end).y == pane.modelToView(240).y));

        int height = onEdt(() -> pane.modelToView(0).height);
        // In this menu, item 4 must make lines more than one and a half times as tall, and item 2
        // must bring them back to the starting height.
        MenuCapable fontSizes = (MenuCapable) pane.getClientProperty("quick-font-size-adjust-menu");
        onEdt(() -> {
            ((JMenu) fontSizes.createMenuElement()).getItem(4).doClick();
            return null;
        });
        assertTrue(waitFor(() -> pane.modelToView(0).height > height * 3 / 2));
        onEdt(() -> {
            ((JMenu) fontSizes.createMenuElement()).getItem(2).doClick();
            misc.put("line-numbering-enabled", Boolean.FALSE);
            misc.put("highlight-line-at-cursor-enabled", Boolean.FALSE);
            return null;
        });
        assertEquals(height, (int) waitFor(() -> pane.modelToView(0).height));
    }

    /**
     * Sets the caret, then in a separate event-thread call returns the text under the marker's
     * mark, or null when there is no mark.
     */
    static String mark(JEditorPane pane, int caret) throws Exception {
        onEdt(() -> {
            pane.setCaretPosition(caret);
            return null;
        });
        return onEdt(() -> {
            Fragment mark = ((Marker) pane.getClientProperty("marker")).getMark();
            return mark == null ? null : pane.getText().substring(mark.getStartOffset(), mark.getEndOffset());
        });
    }

    @Test
    void theMarkerMarksTheBracketTagOrBlockThatBelongsWithTheCaretAndTheJumpGoesThere() throws Exception {
        String text = "<div><b>x</b></div>\n$$(\nbegin\n  f(a, (b));\nend;\n)$$";
        JEditorPane pane = pane(text, 0);
        // The caret sits just after "f(", so the mark is the ")" that closes f. The jump lands
        // just after that ")", which is the one before ";".
        int paren = text.indexOf("f(") + 1;
        assertEquals(")", mark(pane, paren));
        assertEquals(text.indexOf(");") + 1, (int) onEdt(() -> {
            act(pane, "jump-to-related-token");
            return pane.getCaretPosition();
        }));
        // Inside "<div>", the mark is the closing "</div>", and its rectangle is painted in the
        // marker colour.
        assertEquals("</div>", mark(pane, 1));
        Color color = (Color) prefs("/gui/editor/features").get("marker-color");
        int close = text.indexOf("</div>");
        assertTrue(onEdt(() -> has(image(pane), textBounds(pane, close, close + 6), color)));
        assertEquals("end", mark(pane, text.indexOf("begin")));
        // The jump's block returns null, so mark is always called: a caret right after "end" must
        // mark "begin".
        assertEquals("begin", onEdt(() -> {
            act(pane, "jump-to-related-token");
            return null;
        }) == null ? mark(pane, text.indexOf("end;") + 3) : null);
        // Between "a" and "," there is nothing to pair, so there is no mark and the jump action is
        // disabled.
        assertNull(mark(pane, text.indexOf("a,") + 1));
        assertFalse(onEdt(() -> pane.getActionMap().get("jump-to-related-token").isEnabled()));
        onEdt(() -> {
            prefs("/gui/editor/features").put("marker-enabled", Boolean.FALSE);
            return null;
        });
        // With the marker switched off, the mark is still computed but no longer painted.
        assertEquals("</div>", mark(pane, 1));
        assertFalse(onEdt(() -> has(image(pane), textBounds(pane, close, close + 6), color)));
        prefs("/gui/editor/features").put("marker-enabled", Boolean.TRUE);
    }

    /** Clicks the collapsing box of the line in the gutter. */
    static void clickBox(JEditorPane pane, int line) throws Exception {
        onEdt(() -> {
            Component part = gutterOf(pane).getComponent(1);
            int offset = pane.getDocument().getDefaultRootElement().getElement(line).getStartOffset();
            int y = Gutter.toPartY(part, pane, pane.modelToView(offset).y) + 4;
            part.dispatchEvent(new MouseEvent(part, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, y, 1, false));
            return null;
        });
    }

    /** The height of the line in the pane (0: hidden); called on the event thread. */
    static int lineHeight(JEditorPane pane, int line) throws BadLocationException {
        return pane.modelToView(pane.getDocument().getDefaultRootElement().getElement(line).getStartOffset()).height;
    }

    @Test
    void collapsingAScriptOrAListedTagHidesItsLinesUntilExpanded() throws Exception {
        onEdt(() -> {
            // Only table and div are listed, so <div> can collapse but <p> cannot.
            prefs("/gui/editor/features").put("text-block-collapsing-tag-list", "table|div");
            return null;
        });
        JEditorPane pane = pane("$$(\nbegin\n  null;\nend;\n)$$\n<div>\n<p>a</p>\n</div>\n<p>\n</p>", 0);
        int height = onEdt(() -> lineHeight(pane, 0)), paneHeight = onEdt(() -> pane.getPreferredSize().height);
        assertEquals("0-4 5-7 ", onEdt(() -> {
            String blocks = "";
            TextBlockCollapser collapser = (TextBlockCollapser) pane.getClientProperty("text-block-collapser");
            for (Object block : collapser.getTextBlockModel().getBlocks())
                blocks += ((DefaultTextBlockModel.Block) block).getStartLine() + "-" + ((DefaultTextBlockModel.Block) block).getEndLine() + " ";
            return blocks;
        }), "one block per script or listed tag, however many lines it has");
        clickBox(pane, 0);
        waitFor(() -> lineHeight(pane, 1) == 0);
        assertEquals("0 0 0 0 " + height, onEdt(() -> {
            String heights = "";
            for (int line = 1; line <= 5; line++)
                heights += (line > 1 ? " " : "") + lineHeight(pane, line);
            return heights;
        }));
        assertEquals(paneHeight - 4 * height, (int) onEdt(() -> pane.getPreferredSize().height));
        clickBox(pane, 5);
        assertEquals("0 0 " + height, onEdt(() -> lineHeight(pane, 6) + " " + lineHeight(pane, 7) + " " + lineHeight(pane, 8)));
        // Clicking the two boxes again expands both blocks. A click on the <p> line, which starts
        // no block, must not shrink the pane, so the starting height is expected.
        clickBox(pane, 0);
        clickBox(pane, 5);
        clickBox(pane, 8);
        assertEquals(paneHeight, (int) onEdt(() -> pane.getPreferredSize().height));
    }

    @Test
    void theSearchHonoursCaseWholeWordsAndDirectionAndGoToLineRefusesLinesThatAreNotThere() throws Exception {
        // "Foo" is at 0, "food" at 4, "foo" at 9 and at 13. Ignoring case from 0 finds 0.
        // Case-sensitive skips "Foo" and finds "food" at 4. Whole words from 0 finds "Foo" at 0.
        // Case and words from 10 skips the match it is inside and finds 13. Adding backwards from
        // 13 finds 9. Backwards alone from 0 wraps to 13.
        String text = "Foo food foo\nfoo";
        JEditorPane pane = pane(text, 0);
        onEdt(() -> {
            act(pane, "find-text");
            return null;
        });
        FindTextPane find = (FindTextPane) dialog("Znajdź tekst").getContentPane();
        String[][] cases = { // checked options (case, words, backwards), caret, found selection start or -1
                {"", "0", "0"}, {"c", "0", "4"}, {"w", "0", "0"}, {"cw", "10", "13"}, {"cwb", "13", "9"}, {"b", "0", "13"}};
        for (String[] c : cases)
            assertEquals(c[2], onEdt(() -> {
                // The boxes are taken in the order checkBoxes finds them and matched to case,
                // words and backwards.
                JCheckBox[] options = checkBoxes(find);
                for (int k = 0; k < 3; k++)
                    options[k].setSelected(c[0].indexOf("cwb".charAt(k)) >= 0);
                find.getSearchField().setText("foo");
                pane.setCaretPosition(Integer.parseInt(c[1]));
                return find.find() ? String.valueOf(pane.getSelectionStart()) : "-1";
            }), c[0] + " from " + c[1]);
        // A string that does not occur makes find return false.
        assertEquals("false", onEdt(() -> {
            find.getSearchField().setText("bar");
            return String.valueOf(find.find());
        }));
        onEdt(() -> {
            pane.setCaretPosition(4);
            act(pane, "go-to-line");
            return null;
        });
        JDialog goTo = dialog("Przejdź do linii");
        assertEquals("4 true", onEdt(() -> {
            JTextField number = (JTextField) ((java.awt.Container) goTo.getContentPane()).getComponent(1);
            number.setText("3");
            number.postActionEvent();
            return pane.getCaretPosition() + " " + goTo.isVisible();
        }));
    }

    /**
     * Collects check boxes depth-first in component order, recursing into every nested container.
     */
    static JCheckBox[] checkBoxes(Container root) {
        java.util.List<JCheckBox> boxes = new java.util.ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof JCheckBox)
                boxes.add((JCheckBox) c);
            else if (c instanceof Container)
                boxes.addAll(java.util.List.of(checkBoxes((Container) c)));
        }
        return boxes.toArray(new JCheckBox[0]);
    }
}
