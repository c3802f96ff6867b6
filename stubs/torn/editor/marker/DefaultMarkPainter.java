/* Stand-in for torn.editor.marker.DefaultMarkPainter of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.marker;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

/** Paints a mark as a background of its colour under the text. */
public class DefaultMarkPainter extends DefaultHighlighter.DefaultHighlightPainter {
    private Color color = new Color(224, 224, 255);

    public DefaultMarkPainter() {
        super(null);
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
