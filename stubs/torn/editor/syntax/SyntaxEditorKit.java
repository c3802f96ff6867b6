/* Stand-in for torn.editor.syntax.SyntaxEditorKit of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Editor kit for SyntaxDocuments: the root is a vertical box of line views, and a line view paints
 * each token in the font, colours and underline of its style (foreground missing: the component's;
 * background missing: none); the selected text, while the selection shows, in the component's
 * selected-text colour. Tabs stop every "TabSize" pixels (a root attribute), else every 8
 * spaces. When the pane's client property "lineWrap" is TRUE, lines wrap at its width.
 */
public class SyntaxEditorKit extends DefaultEditorKit {
    private static final ViewFactory viewFactory = new ViewFactory() {
        public View create(Element element) {
            return element.getParentElement() == null ? new BoxView(element, View.Y_AXIS) : new LineView(element);
        }
    };

    public ViewFactory getViewFactory() {
        return viewFactory;
    }

    /** Lays the lines out again when the pane's client property "lineWrap" changes. */
    private static final PropertyChangeListener lineWrapHandler = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            JEditorPane pane = (JEditorPane) e.getSource();
            View root = pane.getUI().getRootView(pane);
            View box = root.getViewCount() > 0 ? root.getView(0) : null;
            for (int i = 0; box != null && i < box.getViewCount(); i++)
                if (box.getView(i) instanceof LineView)
                    ((LineView) box.getView(i)).changed();
            pane.revalidate();
        }
    };

    public void install(JEditorPane pane) {
        super.install(pane);
        pane.addPropertyChangeListener("lineWrap", lineWrapHandler);
    }

    public void deinstall(JEditorPane pane) {
        pane.removePropertyChangeListener("lineWrap", lineWrapHandler);
        super.deinstall(pane);
    }

    public Document createDefaultDocument() {
        return new SyntaxDocument();
    }

    /** One line: its text without the '\n', split into runs of one style. */
    static final class LineView extends View implements TabExpander {
        private final Segment text = new Segment();
        private int tabBase;
        private int runCount;
        private int[] runStart = new int[8];
        private int[] runEnd = new int[8];
        private AttributeSet[] runStyle = new AttributeSet[8];
        private float wrapWidth = -1;
        private int[] rows;

        LineView(Element element) {
            super(element);
        }

        private void loadRuns() {
            int p0 = getStartOffset(), p1 = getEndOffset() - 1;
            runCount = 0;
            Document doc = getDocument();
            if (doc instanceof SyntaxDocument) {
                SyntaxDocument sd = (SyntaxDocument) doc;
                TokenSet tokens = sd.getLineTokens(sd.getDefaultRootElement().getElementIndex(p0), text);
                int pos = p0;
                for (int i = 0; i < tokens.size(); i++) {
                    int end = Math.min(pos + tokens.getTokenLength(i), p1);
                    if (end > pos)
                        addRun(pos, end, sd.getTokenAttributes(tokens.getTokenType(i)));
                    pos += tokens.getTokenLength(i);
                }
            } else if (p1 > p0) {
                addRun(p0, p1, null);
            }
        }

        private void addRun(int start, int end, AttributeSet style) {
            if (runCount == runStart.length) {
                runStart = java.util.Arrays.copyOf(runStart, runCount * 2);
                runEnd = java.util.Arrays.copyOf(runEnd, runCount * 2);
                runStyle = java.util.Arrays.copyOf(runStyle, runCount * 2);
            }
            runStart[runCount] = start;
            runEnd[runCount] = end;
            runStyle[runCount++] = style;
        }

        private Segment runText(int start, int end) {
            try {
                getDocument().getText(start, end - start, text);
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
            return text;
        }

        /** The run's text as its style shows it: converted by the style's "TextConversion". */
        private Segment runText(int start, int end, AttributeSet style) {
            Segment s = runText(start, end);
            Object conversion = style == null ? null : style.getAttribute("TextConversion");
            if (!(conversion instanceof TextConversion))
                return s;
            char[] shown = new char[s.count];
            for (int i = 0; i < shown.length; i++)
                shown[i] = ((TextConversion) conversion).convert(s.array[s.offset + i]);
            return new Segment(shown, 0, shown.length);
        }

        private Font font(AttributeSet style) {
            Document doc = getDocument();
            if (style == null || !(doc instanceof SyntaxDocument))
                return getContainer().getFont();
            return ((SyntaxDocument) doc).getStyleContext().getFont(style);
        }

        private FontMetrics metrics(AttributeSet style) {
            return getContainer().getFontMetrics(font(style));
        }

        private FontMetrics baseMetrics() {
            Document doc = getDocument();
            return metrics(doc instanceof SyntaxDocument ? ((SyntaxDocument) doc).getTokenAttributes(-1) : null);
        }

        private int lineHeight() {
            int height = baseMetrics().getHeight();
            for (int i = 0; i < runCount; i++)
                height = Math.max(height, metrics(runStyle[i]).getHeight());
            return height;
        }

        private int ascent() {
            int ascent = baseMetrics().getAscent();
            for (int i = 0; i < runCount; i++)
                ascent = Math.max(ascent, metrics(runStyle[i]).getAscent());
            return ascent;
        }

        private float width(int start, int end, AttributeSet style, float x) {
            return Utilities.getTabbedTextWidth(runText(start, end, style), metrics(style), x, this, start);
        }

        /** Whether the host wraps lines: its client property "lineWrap" is TRUE. */
        private boolean wraps() {
            Container host = getContainer();
            return host instanceof JComponent && Boolean.TRUE.equals(((JComponent) host).getClientProperty("lineWrap"));
        }

        /** The width of the text from..to of this line (its runs loaded), starting at x. */
        private float span(int from, int to, float x) {
            float start = x;
            for (int i = 0; i < runCount; i++) {
                int s = Math.max(from, runStart[i]), e = Math.min(to, runEnd[i]);
                if (e > s)
                    x += width(s, e, runStyle[i], x);
            }
            return x - start;
        }

        /**
         * The start offsets of the rows of the line (its runs loaded): one row, or, when the host
         * wraps lines, as many as fit the view's width, broken after white space where there is some.
         * They are worked out again once the line has moved (an edit above it that no event names).
         */
        private int[] rows() {
            if (rows != null && rows[0] == getStartOffset())
                return rows;
            int[] result = {getStartOffset()};
            if (!wraps() || wrapWidth <= 0)
                return rows = result;
            int rowCount = 1, lastBreak = -1;
            tabBase = 0;
            float x = 0;
            for (int i = 0; i < runCount; i++) {
                FontMetrics m = metrics(runStyle[i]);
                Segment s = runText(runStart[i], runEnd[i], runStyle[i]);
                char[] chars = s.array;
                int offset = s.offset, count = s.count;
                for (int k = 0; k < count; k++) {
                    char c = chars[offset + k];
                    int p = runStart[i] + k;
                    if (p > result[rowCount - 1] && x + (c == '\t' ? 0 : m.charWidth(c)) > wrapWidth) {
                        int at = lastBreak > result[rowCount - 1] ? lastBreak : p;
                        if (rowCount == result.length)
                            result = java.util.Arrays.copyOf(result, rowCount * 2);
                        result[rowCount++] = at;
                        x = span(at, p, 0);
                    }
                    x += c == '\t' ? nextTabStop(x, p) - x : m.charWidth(c);
                    if (c == ' ' || c == '\t')
                        lastBreak = p + 1;
                }
            }
            return rows = java.util.Arrays.copyOf(result, rowCount);
        }

        private int rowEnd(int[] rows, int k) {
            return k + 1 < rows.length ? rows[k + 1] : getEndOffset() - 1;
        }

        public void paint(Graphics g, Shape a) {
            Rectangle r = a.getBounds();
            JTextComponent host = (JTextComponent) getContainer();
            loadRuns();
            int[] rows = rows();
            int height = lineHeight(), ascent = ascent();
            tabBase = r.x;
            for (int k = 0; k < rows.length; k++)
                paintRow(g, host, rows[k], rowEnd(rows, k), r.x, r.y + k * height, height, -1);
            Highlighter highlighter = host.getHighlighter();
            if (highlighter instanceof LayeredHighlighter)
                ((LayeredHighlighter) highlighter).paintLayeredHighlights(g, getStartOffset(), getEndOffset(), a, host, this);
            for (int k = 0; k < rows.length; k++)
                paintRow(g, host, rows[k], rowEnd(rows, k), r.x, r.y + k * height, height, ascent);
        }

        /** Paints the backgrounds (ascent -1) or the text of the runs from..to in a row at x, y. */
        private void paintRow(Graphics g, JTextComponent host, int from, int to, float x, int y, int height, int ascent) {
            boolean selection = host.getCaret() != null && host.getCaret().isSelectionVisible() && host.getSelectedTextColor() != null;
            int sel0 = selection ? host.getSelectionStart() : to, sel1 = selection ? host.getSelectionEnd() : to;
            for (int i = 0; i < runCount; i++) {
                int s = Math.max(from, runStart[i]), e = Math.min(to, runEnd[i]);
                if (e <= s)
                    continue;
                AttributeSet style = runStyle[i];
                float w = width(s, e, style, x);
                if (ascent < 0) {
                    Color background = style == null ? null : (Color) style.getAttribute(StyleConstants.Background);
                    if (background != null) {
                        g.setColor(background);
                        g.fillRect((int) x, y, (int) Math.ceil(x + w) - (int) x, height);
                    }
                } else {
                    Color foreground = style == null ? null : (Color) style.getAttribute(StyleConstants.Foreground);
                    Color color = foreground != null ? foreground : host.getForeground();
                    g.setFont(font(style));
                    for (int p = s, q; p < e; p = q) {
                        boolean selected = p >= sel0 && p < sel1;
                        q = selected ? Math.min(e, sel1) : sel0 > p ? Math.min(e, sel0) : e;
                        g.setColor(selected ? host.getSelectedTextColor() : color);
                        float px = x + width(s, p, style, x);
                        Utilities.drawTabbedText(runText(p, q, style), px, y + ascent, (Graphics2D) g, this, p);
                    }
                    g.setColor(color);
                    if (style != null && StyleConstants.isUnderline(style))
                        g.drawLine((int) x, y + ascent + 1, (int) (x + w), y + ascent + 1);
                }
                x += w;
            }
        }

        /** Lines line up at the left. */
        public float getAlignment(int axis) {
            return 0;
        }

        public float getPreferredSpan(int axis) {
            loadRuns();
            if (axis == Y_AXIS)
                return rows().length * lineHeight();
            tabBase = 0;
            return span(getStartOffset(), getEndOffset() - 1, 0) + 1;
        }

        /** A wrapping line takes any width. */
        public int getResizeWeight(int axis) {
            return axis == X_AXIS && wraps() ? 1 : 0;
        }

        public float getMinimumSpan(int axis) {
            return axis == X_AXIS && wraps() ? 0 : super.getMinimumSpan(axis);
        }

        public void setSize(float width, float height) {
            if ((int) width != (int) wrapWidth) {
                wrapWidth = width;
                if (wraps()) {
                    rows = null;
                    preferenceChanged(null, false, true);
                }
            }
        }

        public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
            if (pos < getStartOffset() || pos > getEndOffset())
                throw new BadLocationException("Outside the line", pos);
            Rectangle r = a.getBounds();
            loadRuns();
            int[] rows = rows();
            int k = rows.length - 1;
            while (k > 0 && pos < rows[k])
                k--;
            tabBase = r.x;
            float x = r.x + span(rows[k], Math.min(pos, rowEnd(rows, k)), r.x);
            int height = r.height == 0 ? 0 : lineHeight();
            return new Rectangle((int) x, r.y + k * height, 1, height);
        }

        public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
            bias[0] = Position.Bias.Forward;
            Rectangle r = a.getBounds();
            loadRuns();
            int[] rows = rows();
            int k = Math.max(0, Math.min(rows.length - 1, (int) ((fy - r.y) / lineHeight())));
            int from = rows[k], to = rowEnd(rows, k);
            tabBase = r.x;
            float x = r.x;
            if (fx < x)
                return from;
            for (int i = 0; i < runCount; i++) {
                int s = Math.max(from, runStart[i]), e = Math.min(to, runEnd[i]);
                if (e <= s)
                    continue;
                float w = width(s, e, runStyle[i], x);
                if (fx < x + w)
                    return s + Utilities.getTabbedTextOffset(runText(s, e, runStyle[i]),
                            metrics(runStyle[i]), x, fx, this, s, true);
                x += w;
            }
            return k + 1 < rows.length ? to - 1 : to;
        }

        public float nextTabStop(float x, int tabOffset) {
            Object size = getDocument().getDefaultRootElement().getAttributes().getAttribute("TabSize");
            int tabSize = size instanceof Integer && ((Integer) size).intValue() > 0
                    ? ((Integer) size).intValue() : 8 * baseMetrics().charWidth(' ');
            return tabBase + ((int) ((x - tabBase) / tabSize) + 1) * tabSize;
        }

        public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            changed();
        }

        public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            changed();
        }

        public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            changed();
        }

        void changed() {
            rows = null;
            preferenceChanged(null, true, true);
            Container host = getContainer();
            if (host != null)
                host.repaint();
        }
    }
}
