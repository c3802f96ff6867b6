/* Stand-in for torn.editor.sticky.StickyNote of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.sticky;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A note stuck to a position of a document's text, with its colour. Changes of its "text",
 * "position" and "color" are told to its listeners (the note is the events' source).
 */
public class StickyNote {
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private String text;
    private int position;
    private Color color = new Color(255, 255, 200);

    public StickyNote(String text, int position) {
        this.text = text;
        this.position = position;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        String old = this.text;
        this.text = text;
        listeners.firePropertyChange("text", old, text);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        int old = this.position;
        this.position = position;
        listeners.firePropertyChange("position", old, position);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        Color old = this.color;
        this.color = color;
        listeners.firePropertyChange("color", old, color);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        listeners.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        listeners.removePropertyChangeListener(l);
    }
}
