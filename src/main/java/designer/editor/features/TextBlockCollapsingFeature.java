/*
 * Adds collapsible text blocks to an editor gutter, driven by a preferences node. install builds a
 * local Installer that applies the current preferences once and then reacts to changes. As
 * collapsing is turned on or off, it swaps a TextBlockCollapser's gutter component and a plain
 * filler at gutter index 1. PalioBlockBuilder decides where blocks end: it scans one line's tokens
 * for a "$$(" script opener or an opening tag whose name is in the configured list, and reports
 * the line of the matching closer. The collapser is created lazily on first enable and reused
 * afterwards, and later preference edits recolor its gutter component or give it a new block
 * model.
 */
package designer.editor.features;

import designer.editor.features.util.SyntaxUtils;
import designer.util.Disposal;
import designer.util.Utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import torn.editor.common.SegmentUtilities;
import torn.editor.gutter.Gutter;
import torn.editor.syntax.Keywords;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;
import torn.editor.syntax.util.TagInfo;
import torn.editor.syntax.util.TagParser;
import torn.editor.syntax.util.TagWalker;
import torn.editor.textblock.DefaultTextBlockModel;
import torn.editor.textblock.TextBlockCollapser;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.TextUtils;

public class TextBlockCollapsingFeature {
    public static void install(final JTextComponent textComponent,
                               final Preferences preferencesNode,
                               final Gutter gutter,
                               final boolean jPalio,
                               Disposables disposables) {

        // Holds the collapser and filler for one component; enabled mirrors the last applied
        // preference and starts false, so the first enabled preference triggers installation.
        final class Installer implements PreferenceChangeListener {
            TextBlockCollapser textBlockCollapser;
            Component filler;

            boolean enabled = false;


            /**
             * Keys other than the five listed here are ignored; color and block rules are read
             * anyway when the collapser is first created.
             */
            public void preferenceChange(PreferenceChangeEvent e) {
                if (e != null) {
                    String key = e.getKey();
                    if ("text-block-collapsing-enabled".equals(key)) {
                        updateEnabled();
                    } else if ("text-block-collapsing-color".equals(key)) {
                        updateColor();
                    } else if ("text-block-collapsing-script".equals(key)
                            || "text-block-collapsing-tags".equals(key)
                            || "text-block-collapsing-tag-list".equals(key)) {
                        updateBlockBuilder();
                    }
                } else {
                    // A null event means initial setup, which only needs the enabled state
                    // applied.
                    updateEnabled();
                }
            }

            void updateEnabled() {
                // Defaults to enabled when the preference is absent; the block below runs only on
                // a real change, so repeated events with the same value never add gutter
                // components twice.
                boolean enabled = preferencesNode.getBoolean("text-block-collapsing-enabled", true);
                if (enabled != this.enabled) {
                    this.enabled = enabled;
                    if (enabled) {
                        // Created only once; disabling keeps the collapser, so re-enabling reuses
                        // it together with its current model.
                        if (textBlockCollapser == null) {
                            createTextBlockCollapser();
                        }
                        textBlockCollapser.install(textComponent);
                        if (filler != null) gutter.remove(filler);
                        // Index 1 is the slot shared with the filler, so whichever of the two is
                        // active keeps the same position among the gutter's components.
                        gutter.add(textBlockCollapser.getGutterComponent(), 1);
                    } else {
                        textBlockCollapser.uninstall(textComponent);
                        gutter.remove(textBlockCollapser.getGutterComponent());
                        if (filler == null)
                            filler = Utils.createFiller();
                        gutter.add(filler, 1);
                    }

                    // to ensure that gutter is properly redrawn
                    Component parent = gutter.getParent();
                    if (parent != null) {
                        parent.invalidate();
                        parent.validate();
                        parent.repaint();
                    } else {
                        gutter.invalidate();
                    }
                }
                // On the first call, when collapsing is disabled, a filler goes in at index 1 so
                // the gutter keeps its layout without the collapser.
                if (!this.enabled && filler == null) {
                    filler = Utils.createFiller();
                    gutter.add(filler, 1);
                }
            }

            void createTextBlockCollapser() {
                // Builds the model from current preferences and then applies the color;
                // updateColor does nothing until textBlockCollapser is assigned, so this order
                // matters.
                textBlockCollapser = new TextBlockCollapser(
                        new DefaultTextBlockModel(createBlockBuilder()));
                updateColor();
            }

            DefaultTextBlockModel.BlockBuilder createBlockBuilder() {
                boolean script = preferencesNode.getBoolean("text-block-collapsing-script", true);
                boolean tags = preferencesNode.getBoolean("text-block-collapsing-tags", true);
                // Tag names are separated by '|', e.g. "div|table" gives {"div", "table"}; with
                // tag blocks turned off the list is null and the builder skips every tag check.
                String[] tagList = tags ? TextUtils.split((String) preferencesNode.get("text-block-collapsing-tag-list", ""), '|') : null;
                return new PalioBlockBuilder(script, tagList);
            }

            void updateColor() {
                if (textBlockCollapser != null) {
                    // Read without a default value and cast straight to Color.
                    Color color = (Color) preferencesNode.get("text-block-collapsing-color");
                    Component gutterComponent = textBlockCollapser.getGutterComponent();
                    gutterComponent.setForeground(color);
                    gutterComponent.repaint();
                }
            }

            void updateBlockBuilder() {
                // Before the collapser exists this does nothing; createBlockBuilder reads the
                // latest values when the collapser is created.
                if (textBlockCollapser != null) {
                    // A new model replaces the old one because PalioBlockBuilder's settings are
                    // final and cannot be changed in place.
                    textBlockCollapser.setTextBlockModel(new DefaultTextBlockModel(createBlockBuilder()));
                }
            }

        }

        Installer installer = new Installer();

        // Applies the enabled state before listening, so the gutter is set up even if no
        // preference ever changes.
        installer.preferenceChange(null);
        preferencesNode.addPreferenceChangeListener(installer);
        if (disposables != null) {
            // Lets disposal detach the listener from the preferences node.
            disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, installer));
        }
    }


    /**
     * Finds block ends one line at a time for DefaultTextBlockModel; its settings are fixed at
     * construction, and the token walker is cached between lines within one model update.
     */
    final static class PalioBlockBuilder extends DefaultTextBlockModel.BasicBlockBuilder {

        /**
         * Reusable buffer that every getTokenText call overwrites, including calls from
         * findScriptCloser, so its contents hold only until the next call.
         */
        final Segment text = new Segment();

        final boolean script;
        final Keywords tagKeywords;

        TokenWalker token;

        PalioBlockBuilder(boolean script, String[] tagList) {
            this.script = script;
            // A null tag list turns tag-based blocks off: tagKeywords stays null and every tag
            // branch below is skipped.
            if (tagList != null) {
                this.tagKeywords = new Keywords(false);
                for (int i = 0; i < tagList.length; i++) {
                    tagKeywords.put(tagList[i]);
                }
            } else {
                this.tagKeywords = null;
            }
        }

        public void updateModel(DefaultTextBlockModel model, DefaultTextBlockModel.ModelChanges changes, int startLine, int endLine) {
            super.updateModel(model, changes, startLine, endLine);
            // Dropped after each update, so the next update starts from a freshly obtained walker.
            this.token = null;
        }

        /**
         * Returns the last line of a block starting on the given line, or -1 when none starts
         * there. A closer on the same line does not count and scanning moves on, so blocks always
         * span at least two lines. Without a tokenizer nothing is collapsible.
         */
        protected int findBlockEndLine(Element root, int line) {
            SyntaxDocument doc = (SyntaxDocument) root.getDocument();
            if (doc.getTokenizer() == null) return -1;

            Element lineElt = root.getElement(line);
            int startOffset = lineElt.getStartOffset();
            int endOffset = lineElt.getEndOffset();

            // Bounds the closer search, which may run well past this line toward the end of the
            // text.
            int docLen = doc.getLength();

            // 0 after an opening tag marker, 1 after a closing one
            int tagType = 0;

            // The walker is kept across calls for consecutive lines and only reset in updateModel,
            // so each line continues from where the previous scan stopped; a walker anywhere but at
            // this line's start (a scan that stopped at a block start, or another line scanned
            // before) is re-seeked.
            if (token == null || token.getTokenStartOffset() != startOffset) {
                token = doc.getTokenWalkerForPosition(startOffset);
            }

            // find last line for block beginning at start line
            do {
                String tokenStyle = token.getTokenStyle();
                if (tokenStyle == "ScriptMarker") {
                    if (script) {
                        if (SegmentUtilities.equals(token.getTokenText(text), "$$(")) {
                            // Searches from just after the opener so the opener itself is not
                            // examined again.
                            int scriptEnd = findScriptCloser(doc, token.getTokenStartOffset() + token.getTokenLength(), docLen);
                            if (scriptEnd != -1) {
                                int endLine = root.getElementIndex(scriptEnd);
                                if (endLine > line) {
                                    return endLine;
                                }
                            }
                        }
                    }
                } else if (tokenStyle == "TagMarker") {
                    if (tagKeywords != null) {
                        // Fills the shared segment with the marker text for the two checks below.
                        token.getTokenText(text);

                        // A "<" marker re-arms tag names and "/>" turns them off; any other marker
                        // text keeps the previous state, so a name after "/>" is ignored until the
                        // next "<".
                        if (isOpenTagStartMarker(text)) {
                            tagType = 0;
                        } else if (isCloseTagStartMarker(text)) {
                            tagType = 1;
                        }
                    }
                } else if (tokenStyle == "TagName") {
                    if (tagKeywords != null && tagType == 0) {
                        if (isTagNameListed(token.getTokenText(text))) {
                            // Re-parses the tag around the name to learn its type and to locate
                            // its complementary tag.
                            TagWalker tagWalker = TagParser.getTagWalkerForPosition(doc, token.getTokenStartOffset());
                            TagInfo tag = tagWalker.current();
                            // Only opening tags are matched against their complementary
                            // tag; other tags never start a block.
                            if (tag != null && tag.getTagType() == TagInfo.OPEN_TAG) {
                                TagInfo complementaryTag = TagParser.findComplementaryTag(tagWalker);
                                if (complementaryTag != null) {
                                    // The block ends on the line where the complementary tag
                                    // begins.
                                    int endLine = root.getElementIndex(complementaryTag.getTagStartOffset());
                                    if (endLine > line) {
                                        return endLine;
                                    }
                                }
                            }
                        }
                    }
                }
            } while (token.next() && token.getTokenStartOffset() < endOffset);

            return -1;
        }

        private int findScriptCloser(SyntaxDocument doc, int offset, int length) {
            // A local walker shadows the field, so the cached line walker keeps its position.
            TokenWalker token = doc.getTokenWalkerForPosition(offset);
            do {
                String tokenStyle = token.getTokenStyle();
                if (tokenStyle == "ScriptMarker") {
                    if (SegmentUtilities.equals(token.getTokenText(text), ")$$")) {
                        return token.getTokenStartOffset();
                    }
                }
                // An HTML-style token reached before any closer ends the search with -1, so an
                // unclosed script never stretches into later markup.
                if (SyntaxUtils.isHTMLStyle(tokenStyle)) {
                    return -1;
                }
            } while (token.next() && token.getTokenStartOffset() < length);
            return -1;
        }

        private boolean isTagNameListed(Segment s) {
            // Matches the segment's characters directly, without building a String.
            return tagKeywords.isKeyword(s.array, s.offset, s.count);
        }

        private static boolean isOpenTagStartMarker(Segment s) {
            // True for exactly one character, "<".
            return (s.count == 1 && s.array[s.offset] == '<');
        }

        private static boolean isCloseTagStartMarker(Segment s) {
            // True for exactly the two characters "/>".
            return (s.count == 2 && s.array[s.offset] == '/' && s.array[s.offset + 1] == '>');
        }

    }

}
