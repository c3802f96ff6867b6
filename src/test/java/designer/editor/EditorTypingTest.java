/*
 * Runs a pane built by featuredPane through key presses, named actions and typed text, then checks
 * the resulting text, caret, selection or painted pixels. Preferences come from the global node
 * and are shared by every test here, so several steps switch an option back after using it. Many
 * assertions join a sequence of observations with "|" or spaces, so one string comparison checks
 * the whole sequence in order. The logged-in context from start must exist before any pane is
 * built.
 */
package designer.editor;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import designer.db.DBContext;
import designer.editor.features.MenuCapable;
import designer.editor.features.TextTransformFeature;
import torn.prefs.Preferences;

/** Typing, undo and text changes on a pane prepared by Features.installAllFeatures (classic schema). */
class EditorTypingTest {
    /**
     * Set once in start and passed to featuredPane by every call to pane.
     */
    static DBContext context;

    @BeforeAll
    static void start() throws Exception {
        context = startClassicLoggedIn("TYPING");
    }

    static Preferences prefs(String path) {
        return Preferences.getGlobalInstance().node(path);
    }

    /** A featured pane with the text and caret (set once the pane has taken its edited item). */
    static JEditorPane pane(String text, int caret) throws Exception {
        // The lookup given to featuredPane answers null for every table and id.
        return featuredPane(context, (table, id) -> null, text, caret);
    }

    @Test
    void typingIndentsShiftsLinesReplacesTabsGoesHomeSmartlyAndClosesTagsAndBlocks() throws Exception {
        // The caret is at the end of "  x", so Enter under SimpleIndentEngine repeats the two
        // leading spaces on the new line, giving "  x\n  ".
        JEditorPane pane = pane("  x", 3);
        Preferences misc = prefs("/gui/editor/misc");
        assertEquals("  x\n  ", onEdt(() -> {
            misc.put("indent-engine", "torn.editor.indent.SimpleIndentEngine");
            press(pane, KeyEvent.VK_ENTER, 0);
            return pane.getText();
        }));
        // "ab" fills two columns and the tab stop is at four, so with replacement on Tab adds two
        // spaces. With replacement off, a literal tab is appended after them.
        assertEquals("ab  |ab  \t", onEdt(() -> {
            pane.setText("ab");
            misc.put("replace-tabs-with-spaces", Boolean.TRUE);
            press(pane, KeyEvent.VK_TAB, 0);
            String spaces = pane.getText();
            misc.put("replace-tabs-with-spaces", Boolean.FALSE);
            press(pane, KeyEvent.VK_TAB, 0);
            return spaces + "|" + pane.getText();
        }));
        // On empty text with tab size 80, one Tab becomes 80 spaces. Both options are then put
        // back to false and 4 so later steps see single tabs.
        assertEquals(" ".repeat(80), onEdt(() -> {
            pane.setText("");
            misc.put("tab-size", 80);
            misc.put("replace-tabs-with-spaces", Boolean.TRUE);
            press(pane, KeyEvent.VK_TAB, 0);
            misc.put("replace-tabs-with-spaces", Boolean.FALSE);
            misc.put("tab-size", 4);
            return pane.getText();
        }));
        // In "a\nb\nc" the range 0..3 covers "a\nb", so only the first two lines gain a tab.
        // Shift-left on the same lines removes it again.
        assertEquals("\ta\n\tb\nc|a\nb\nc", onEdt(() -> {
            pane.setText("a\nb\nc");
            pane.select(0, 3);
            act(pane, "shift-line-right");
            String right = pane.getText();
            act(pane, "shift-line-left");
            return right + "|" + pane.getText();
        }));
        // Starting from "    foo", Home moves to the first non-blank column (4), then to column 0,
        // then back to 4.
        assertEquals("4 0 4", onEdt(() -> {
            pane.setText("    foo");
            String caret = "";
            for (int i = 0; i < 3; i++) {
                press(pane, KeyEvent.VK_HOME, 0);
                caret += (i > 0 ? " " : "") + pane.getCaretPosition();
            }
            return caret;
        }));
        // With smart Home off, Home from offset 7 goes straight to 0. This option is not switched
        // back in this test.
        assertEquals(0, (int) onEdt(() -> {
            prefs("/gui/editor/behavior").put("smart-home-key-enabled", Boolean.FALSE);
            pane.setCaretPosition(7);
            press(pane, KeyEvent.VK_HOME, 0);
            return pane.getCaretPosition();
        }));
        // Auto-text adds the closing tag but leaves the caret at 3, right after "<b>".
        assertEquals("<b></b> 3", onEdt(() -> {
            pane.setText("");
            type(pane, "<b>");
            return pane.getText() + " " + pane.getCaretPosition();
        }));
        // Inside a $$( script with an open for loop, the typed "end;" is completed to "end loop;".
        String script = "$$(\nfor i in 1..2 loop\n  null;\n";
        assertEquals(script + "end loop;", onEdt(() -> {
            pane.setText(script);
            pane.setCaretPosition(script.length());
            type(pane, "end;");
            return pane.getText();
        }));
        // With auto-text off, "<b>" gets no closing tag.
        assertEquals("<b>", onEdt(() -> {
            prefs("/gui/editor/features").put("auto-text-enabled", Boolean.FALSE);
            pane.setText("");
            type(pane, "<b>");
            return pane.getText();
        }));
        // Turned back on so the auto-text test below sees it enabled.
        prefs("/gui/editor/features").put("auto-text-enabled", Boolean.TRUE);
    }

    @Test
    void theLinesBelowAShiftOfSeveralLinesAreDrawnFromTheTextAsItNowIs() throws Exception {
        // Three lines start with two tabs; the selection runs from offset 2 to the end of "three",
        // so shift-left takes one tab from "one", "two" and "three" but not from "end;".
        String text = "a\n\t\tone\n\t\ttwo\n\t\tthree\n\t\tend;\nfour";
        JEditorPane pane = pane(text, 0);
        // The picture after the shift is later compared with a fresh layout of the same text, so
        // any line still drawn from the old text would show as different pixels.
        BufferedImage shifted = onEdt(() -> {
            pane.select(2, text.indexOf("three") + 5);
            act(pane, "shift-line-left");
            pane.setCaretPosition(0);
            return image(pane);
        });
        assertTrue(onEdt(() -> {
            // Setting the current text again makes the pane lay the text out from scratch, giving
            // the reference image.
            pane.setText(pane.getText());
            pane.setCaretPosition(0);
            return same(shifted, image(pane));
        }));
    }

    /**
     * The caret is hidden so its blink state cannot make two paints of the same text differ.
     */
    static BufferedImage image(JEditorPane pane) {
        BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        pane.getCaret().setVisible(false);
        pane.paint(image.getGraphics());
        return image;
    }

    /**
     * Walks a's size only and returns false at the first differing pixel, so b must be at least as
     * large as a.
     */
    static boolean same(BufferedImage a, BufferedImage b) {
        for (int x = 0; x < a.getWidth(); x++)
            for (int y = 0; y < a.getHeight(); y++)
                if (a.getRGB(x, y) != b.getRGB(x, y))
                    return false;
        return true;
    }

    /** The pane painted with the text, the caret after the first tag (once its mark is found). */
    static BufferedImage render(JEditorPane pane, String text) throws Exception {
        onEdt(() -> {
            pane.setText(text);
            pane.setCaretPosition(3);
            return null;
        });
        return onEdt(() -> image(pane));
    }

    /**
     * Builds the menu stored in the "html-text-conversion-menu" client property and clicks one
     * item by index. The test below uses 1 to show tag names in upper case and 0 to turn that off.
     */
    static void convertTagNames(JEditorPane pane, int item) throws Exception {
        onEdt(() -> {
            ((JMenu) ((MenuCapable) pane.getClientProperty("html-text-conversion-menu")).createMenuElement()).getItem(item).doClick();
            return null;
        });
    }

    @Test
    void theTextConversionMenuShowsTagNamesInUpperCase() throws Exception {
        JEditorPane pane = pane("", 0);
        BufferedImage upper = render(pane, "<P>x</P>");
        // Before any conversion, "<p>" and "<P>" paint differently.
        assertFalse(same(upper, render(pane, "<p>x</p>")));
        convertTagNames(pane, 1);
        // After item 1, the lowercase text paints pixel for pixel like the uppercase one.
        assertTrue(same(upper, render(pane, "<p>x</p>")));
        convertTagNames(pane, 0);
        assertFalse(same(upper, render(pane, "<p>x</p>")));
    }

    @Test
    void undoAndRedoGoBackAndForthOneActionAtATime() throws Exception {
        JEditorPane pane = pane("", 0);
        // The pane's own "undo" and "redo" actions are read so that their enabled state can be
        // checked.
        Action undo = pane.getActionMap().get("undo"), redo = pane.getActionMap().get("redo");
        assertFalse(onEdt(() -> undo.isEnabled()));
        // Each edit runs in its own event-thread call, and the checks expect three separate undo
        // steps: "ab", "abcd", then "bc" replaced by "X" to give "aXd".
        onEdt(() -> {
            type(pane, "ab");
            return null;
        });
        onEdt(() -> {
            type(pane, "cd");
            return null;
        });
        onEdt(() -> {
            pane.select(1, 3);
            type(pane, "X");
            return null;
        });
        assertEquals("aXd", onEdt(() -> pane.getText()));
        // Three undos give "abcd" (the replacement undone as one step), "ab" and the empty text.
        // After that, undo is disabled and redo enabled.
        assertEquals("abcd|ab||false true", onEdt(() -> {
            String steps = "";
            for (int i = 0; i < 3; i++) {
                act(pane, "undo");
                steps += pane.getText() + "|";
            }
            return steps + undo.isEnabled() + " " + redo.isEnabled();
        }));
        onEdt(() -> {
            act(pane, "redo");
            return null;
        });
        // One redo brings back "ab" with the caret at 1 and enables undo again.
        assertEquals("ab 1 true", onEdt(() -> pane.getText() + " " + pane.getCaretPosition() + " " + undo.isEnabled()));
    }

    @Test
    void transformsCommentsAndClipboardActionsChangeTheText() throws Exception {
        JEditorPane pane = pane("hello wORLD", 0);
        Action[] transforms = onEdt(() -> TextTransformFeature.createTextTransformActions(pane));
        // The first transform is disabled while nothing is selected. Over the whole text, the four
        // actions give upper case, lower case, title case and swapped case in turn, and the
        // selection stays 0-11.
        assertEquals("false HELLO WORLD|hello world|Hello World|hELLO wORLD| 0-11", onEdt(() -> {
            String result = transforms[0].isEnabled() + " ";
            pane.selectAll();
            for (Action transform : transforms) {
                transform.actionPerformed(null);
                result += pane.getText() + "|";
            }
            return result + " " + pane.getSelectionStart() + "-" + pane.getSelectionEnd();
        }));
        String page = "<p>x</p>\n$$(\n  null;\n)$$";
        // On the HTML line the comment action wraps the line in <!-- -->. On the script line it
        // prefixes "--". Each uncomment must restore the page exactly.
        assertEquals("<!--<p>x</p>-->|" + page + "|--  null;|" + page, onEdt(() -> {
            pane.setText(page);
            pane.setCaretPosition(1);
            act(pane, "comment");
            String html = pane.getText().split("\n")[0];
            act(pane, "uncomment");
            String back = pane.getText();
            pane.setCaretPosition(page.indexOf("null"));
            act(pane, "comment");
            String script = pane.getText().split("\n")[2];
            act(pane, "uncomment");
            return html + "|" + back + "|" + script + "|" + pane.getText();
        }));
        Action cut = pane.getActionMap().get("cut-to-clipboard");
        // Cut is disabled without a selection. Copying "ab" leaves the text as it was, cutting "a"
        // gives "bc", and cut is disabled again once the selection is gone.
        assertEquals("false abc|bc false", onEdt(() -> {
            pane.setText("abc");
            pane.setCaretPosition(0);
            String result = cut.isEnabled() + " ";
            pane.select(0, 2);
            act(pane, "copy-to-clipboard");
            result += pane.getText() + "|";
            pane.select(0, 1);
            act(pane, "cut-to-clipboard");
            return result + pane.getText() + " " + cut.isEnabled();
        }));
        // Pasting at offset 2 inserts "a", the last thing cut rather than the earlier copy, giving
        // "bca".
        assertEquals("bca", onEdt(() -> {
            pane.setCaretPosition(2);
            act(pane, "paste-from-clipboard");
            return pane.getText();
        }));
    }

    @Test
    void autoTextClosesOnlyOpenElementsAndTheInnermostOpenLoopOrIf() throws Exception {
        JEditorPane pane = pane("", 0);
        String script = "$$(\nloop\n  if x then null; end if;\n";
        // The cases include a tag already closed before the typed text, the void <br>, a closing
        // tag already after the caret, comments, declarations and CDATA, none of which get a
        // second close. In the script cases, a begin block takes a plain "end;", and "end;"
        // becomes "end loop;" only because the inner if is already closed.
        String[][] cases = { // text before the caret, after it, typed, the text then
                {"<p>", "", " $", "<p> $"}, {"", "", "<br>", "<br>"}, {"", "</b>", "<b>", "<b></b>"},
                {"", "", "<table class=\"main\">", "<table class=\"main\"></table>"}, {"", "", "<!", "<!"},
                {"", "", "<?xml version=\"1.0\"?>", "<?xml version=\"1.0\"?>"}, {"", "", "<![CDATA[x]]>", "<![CDATA[x]]>"},
                {"$$(\nbegin\n  null;\n", "", "end;", "$$(\nbegin\n  null;\nend;"},
                {script, "", "end;", script + "end loop;"}, {script + "  if y then\n", "", "end if;", script + "  if y then\nend if;"}};
        // The typed text is passed as the assertion message so a failure names its case.
        for (String[] c : cases)
            assertEquals(c[3], onEdt(() -> {
                pane.setText(c[0] + c[1]);
                pane.setCaretPosition(c[0].length());
                type(pane, c[2]);
                return pane.getText();
            }), c[2]);
    }
}
