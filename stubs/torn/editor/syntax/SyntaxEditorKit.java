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
 * background missing: none). Tabs stop every "TabSize" pixels (a root attribute), else every 8
 * spaces.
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

        public void paint(Graphics g, Shape a) {
            Rectangle r = a.getBounds();
            JTextComponent host = (JTextComponent) getContainer();
            loadRuns();
            tabBase = r.x;
            float[] xs = new float[runCount + 1];
            xs[0] = r.x;
            for (int i = 0; i < runCount; i++) {
                xs[i + 1] = xs[i] + width(runStart[i], runEnd[i], runStyle[i], xs[i]);
                Color background = runStyle[i] == null ? null : (Color) runStyle[i].getAttribute(StyleConstants.Background);
                if (background != null) {
                    g.setColor(background);
                    g.fillRect((int) xs[i], r.y, (int) Math.ceil(xs[i + 1]) - (int) xs[i], r.height);
                }
            }
            Highlighter highlighter = host.getHighlighter();
            if (highlighter instanceof LayeredHighlighter)
                ((LayeredHighlighter) highlighter).paintLayeredHighlights(g, getStartOffset(), getEndOffset(), a, host, this);
            int baseline = r.y + ascent();
            for (int i = 0; i < runCount; i++) {
                AttributeSet style = runStyle[i];
                Color foreground = style == null ? null : (Color) style.getAttribute(StyleConstants.Foreground);
                g.setColor(foreground != null ? foreground : host.getForeground());
                g.setFont(font(style));
                Utilities.drawTabbedText(runText(runStart[i], runEnd[i], style), xs[i], baseline, (Graphics2D) g, this, runStart[i]);
                if (style != null && StyleConstants.isUnderline(style))
                    g.drawLine((int) xs[i], baseline + 1, (int) xs[i + 1], baseline + 1);
            }
        }

        /** Lines line up at the left. */
        public float getAlignment(int axis) {
            return 0;
        }

        public float getPreferredSpan(int axis) {
            loadRuns();
            if (axis == Y_AXIS)
                return lineHeight();
            tabBase = 0;
            float x = 0;
            for (int i = 0; i < runCount; i++)
                x += width(runStart[i], runEnd[i], runStyle[i], x);
            return x + 1;
        }

        public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
            if (pos < getStartOffset() || pos > getEndOffset())
                throw new BadLocationException("Outside the line", pos);
            Rectangle r = a.getBounds();
            loadRuns();
            tabBase = r.x;
            float x = r.x;
            for (int i = 0; i < runCount && pos > runStart[i]; i++)
                x += width(runStart[i], Math.min(pos, runEnd[i]), runStyle[i], x);
            return new Rectangle((int) x, r.y, 1, lineHeight());
        }

        public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
            bias[0] = Position.Bias.Forward;
            Rectangle r = a.getBounds();
            loadRuns();
            tabBase = r.x;
            float x = r.x;
            if (fx < x)
                return getStartOffset();
            for (int i = 0; i < runCount; i++) {
                float w = width(runStart[i], runEnd[i], runStyle[i], x);
                if (fx < x + w)
                    return runStart[i] + Utilities.getTabbedTextOffset(runText(runStart[i], runEnd[i], runStyle[i]),
                            metrics(runStyle[i]), x, fx, this, runStart[i], true);
                x += w;
            }
            return getEndOffset() - 1;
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

        private void changed() {
            preferenceChanged(null, true, true);
            Container host = getContainer();
            if (host != null)
                host.repaint();
        }
    }
}
