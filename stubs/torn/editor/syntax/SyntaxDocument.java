/* Stand-in for torn.editor.syntax.SyntaxDocument of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

/**
 * A plain text document (root "section", one element per line) whose lines are tokenized by a
 * Tokenizer; each token is shown in the style of the style context named by the token's style.
 * The start state of every line is kept; an edit tokenizes on from the edited lines until the
 * states meet the old ones again, and lines further down whose state changed are reported as
 * changed so they repaint. A change of any style of the context is reported as a change of the
 * whole document.
 */
public class SyntaxDocument extends PlainDocument {
    private final StyleContext styleContext;
    private Tokenizer tokenizer;
    /** Start state of each line; known for lines below valid. */
    private int[] states = {0};
    private int valid = 1;
    private final Set watchedStyles = new HashSet();

    public SyntaxDocument() {
        this(new StyleContext(), null);
    }

    public SyntaxDocument(StyleContext styleContext, Tokenizer tokenizer) {
        this.styleContext = styleContext;
        this.tokenizer = tokenizer;
        styleContext.addChangeListener(new StyleWatcher(this, true));
        watchStyles();
    }

    protected AbstractElement createDefaultRoot() {
        SimpleAttributeSet name = new SimpleAttributeSet();
        name.addAttribute(ElementNameAttribute, SectionElementName);
        writeLock();
        try {
            BranchElement root = (BranchElement) createBranchElement(null, name);
            root.replace(0, 0, new Element[] {createLeafElement(root, null, 0, 1)});
            return root;
        } finally {
            writeUnlock();
        }
    }

    public StyleContext getStyleContext() {
        return styleContext;
    }

    public Tokenizer getTokenizer() {
        return tokenizer;
    }

    public void setTokenizer(Tokenizer tokenizer) {
        this.tokenizer = tokenizer;
        valid = 1;
        fireWholeChange();
    }

    /** The token at pos (a walker standing on it); pos is kept within the text. */
    public TokenInfo getTokenInfoForPosition(int pos) {
        return new Walker(pos);
    }

    public TokenWalker getTokenWalkerForPosition(int pos) {
        return new Walker(pos);
    }

    /** Adds (or with replace, sets) attributes of the root element, e.g. "TabSize" in pixels. */
    public void setRootAttributes(AttributeSet attributes, boolean replace) {
        writeLock();
        try {
            MutableAttributeSet root = (MutableAttributeSet) getDefaultRootElement();
            if (replace) {
                root.removeAttributes(root.copyAttributes().getAttributeNames());
                root.addAttribute(ElementNameAttribute, SectionElementName);
            }
            root.addAttributes(attributes);
            fireChange(0, getLength());
        } finally {
            writeUnlock();
        }
    }

    /** The style of a token type: the named style, else "Common", else the default style. */
    AttributeSet getTokenAttributes(int tokenType) {
        String name = tokenizer != null && tokenType >= 0 ? tokenizer.getStyleName(tokenType) : null;
        Style style = name != null ? styleContext.getStyle(name) : null;
        if (style == null)
            style = styleContext.getStyle("Common");
        return style != null ? style : styleContext.getStyle(StyleContext.DEFAULT_STYLE);
    }

    /** The tokens of a line; text is pointed at the line's characters ('\n' included). */
    TokenSet getLineTokens(int line, Segment text) {
        Element e = getDefaultRootElement().getElement(line);
        try {
            getContent().getChars(e.getStartOffset(), e.getEndOffset() - e.getStartOffset(), text);
        } catch (BadLocationException ex) {
            throw new IllegalStateException(ex);
        }
        if (tokenizer == null) {
            TokenSet single = new TokenSet();
            single.add(text.count, 0);
            return single;
        }
        return tokenizer.tokenizeLine(lineState(line), text.array, text.offset, text.count);
    }

    private int lineState(int line) {
        Segment text = new Segment();
        while (valid <= line) {
            int previous = valid - 1;
            states[valid] = getLineTokens(previous, text).getEndState(states[previous]);
            valid++;
        }
        return states[line];
    }

    protected void fireInsertUpdate(DocumentEvent e) {
        int[] extra = linesChanged(e);
        super.fireInsertUpdate(e);
        if (extra != null)
            fireChange(extra[0], extra[1] - extra[0]);
    }

    protected void fireRemoveUpdate(DocumentEvent e) {
        int[] extra = linesChanged(e);
        super.fireRemoveUpdate(e);
        if (extra != null)
            fireChange(extra[0], extra[1] - extra[0]);
    }

    /**
     * Brings the line states up to date after lines were replaced (edits and their undo alike);
     * returns the offsets of lines past the replaced ones whose state changed, or null.
     */
    private int[] linesChanged(DocumentEvent e) {
        Element root = getDefaultRootElement();
        DocumentEvent.ElementChange change = e.getChange(root);
        int index, removed, added;
        if (change != null) {
            index = change.getIndex();
            removed = change.getChildrenRemoved().length;
            added = change.getChildrenAdded().length;
        } else {
            index = root.getElementIndex(e.getOffset());
            removed = added = 1;
        }
        int count = root.getElementCount();
        if (states.length - removed + added != count || index >= states.length) {
            states = new int[count];
            valid = 1;
            return new int[] {0, getLength()};
        }
        int[] old = states;
        states = new int[count];
        System.arraycopy(old, 0, states, 0, Math.min(index + 1, count));
        System.arraycopy(old, index + removed, states, index + added, old.length - index - removed);
        int oldValid = valid;
        if (index >= oldValid || tokenizer == null) {
            valid = Math.min(valid, index + 1);
            return null;
        }
        int firstAfter = index + added;
        int knownEnd = oldValid - removed + added;
        valid = index + 1;
        int lastRepainted = -1;
        Segment text = new Segment();
        for (int line = index; line + 1 < count; line++) {
            int next = getLineTokens(line, text).getEndState(states[line]);
            int target = line + 1;
            boolean known = target >= firstAfter && target < knownEnd;
            if (known && states[target] == next) {
                valid = knownEnd;
                break;
            }
            states[target] = next;
            valid = target + 1;
            if (target >= firstAfter) {
                if (!known)
                    break;
                lastRepainted = target;
            }
        }
        if (lastRepainted < 0)
            return null;
        return new int[] {root.getElement(firstAfter).getStartOffset(),
                Math.min(getLength(), root.getElement(lastRepainted).getEndOffset())};
    }

    private void fireChange(int offset, int length) {
        DefaultDocumentEvent event = new DefaultDocumentEvent(offset, Math.max(1, length), DocumentEvent.EventType.CHANGE);
        event.end();
        fireChangedUpdate(event);
    }

    private void fireWholeChange() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireWholeChange();
                }
            });
            return;
        }
        writeLock();
        try {
            fireChange(0, getLength());
        } finally {
            writeUnlock();
        }
    }

    private void watchStyles() {
        ChangeListener watcher = new StyleWatcher(this, false);
        for (java.util.Enumeration names = styleContext.getStyleNames(); names.hasMoreElements();) {
            Style style = styleContext.getStyle((String) names.nextElement());
            if (style != null && watchedStyles.add(style))
                style.addChangeListener(watcher);
        }
    }

    /**
     * Tells the document of style changes (or, on the context, of added styles) without keeping it
     * from being collected.
     */
    private static final class StyleWatcher implements ChangeListener {
        private final WeakReference document;
        private final boolean context;

        StyleWatcher(SyntaxDocument document, boolean context) {
            this.document = new WeakReference(document);
            this.context = context;
        }

        public void stateChanged(ChangeEvent e) {
            SyntaxDocument doc = (SyntaxDocument) document.get();
            if (doc == null) {
                if (e.getSource() instanceof Style)
                    ((Style) e.getSource()).removeChangeListener(this);
                return;
            }
            if (context)
                doc.watchStyles();
            else
                doc.fireWholeChange();
        }
    }

    /** Stands on one token; moves over the lines' tokens. */
    private final class Walker implements TokenWalker {
        private final Segment text = new Segment();
        private int line;
        private TokenSet tokens;
        private int index;
        private int tokenStart;

        Walker(int pos) {
            pos = Math.max(0, Math.min(pos, getLength()));
            load(getDefaultRootElement().getElementIndex(pos));
            while (index < tokens.size() - 1 && tokenStart + tokens.getTokenLength(index) <= pos)
                tokenStart += tokens.getTokenLength(index++);
        }

        private void load(int l) {
            line = l;
            tokens = getLineTokens(l, text);
            index = 0;
            tokenStart = getDefaultRootElement().getElement(l).getStartOffset();
        }

        public boolean next() {
            if (index + 1 < tokens.size()) {
                tokenStart += tokens.getTokenLength(index++);
                return true;
            }
            if (line + 1 >= getDefaultRootElement().getElementCount())
                return false;
            load(line + 1);
            return true;
        }

        public boolean previous() {
            if (index > 0) {
                tokenStart -= tokens.getTokenLength(--index);
                return true;
            }
            if (line == 0)
                return false;
            load(line - 1);
            while (index < tokens.size() - 1)
                tokenStart += tokens.getTokenLength(index++);
            return true;
        }

        public String getTokenStyle() {
            return tokenizer == null ? null : tokenizer.getStyleName(tokens.getTokenType(index));
        }

        public String getTokenText() {
            try {
                return getContent().getString(tokenStart, getTokenLength());
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }

        public Segment getTokenText(Segment segment) {
            try {
                getContent().getChars(tokenStart, getTokenLength(), segment);
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
            return segment;
        }

        public int getTokenStartOffset() {
            return tokenStart;
        }

        public int getTokenLength() {
            return tokens.getTokenLength(index);
        }
    }
}
