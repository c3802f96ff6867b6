/* Stand-in for torn.gui.ColorField of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A colour: a swatch button opening a colour chooser, and (while no colour is allowed) a button
 * clearing it. Listeners hear every change of the value.
 */
public class ColorField extends JPanel {
    private Color value;
    private final JButton swatch = new JButton();
    private final JButton clear = new JButton("\u00d7");
    private final EventListenerList listeners = new EventListenerList();

    public ColorField() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        swatch.setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(Color.gray);
                g.drawRect(x, y, 35, 13);
                if (value != null) {
                    g.setColor(value);
                    g.fillRect(x + 1, y + 1, 35, 13);
                } else {
                    g.drawLine(x, y + 13, x + 35, y);
                }
            }
            public int getIconWidth() {
                return 36;
            }
            public int getIconHeight() {
                return 14;
            }
        });
        swatch.setMargin(new Insets(2, 2, 2, 2));
        swatch.setToolTipText("Wybierz kolor");
        swatch.addActionListener(e -> {
            Color c = JColorChooser.showDialog(this, "Wybierz kolor", value);
            if (c != null)
                setValue(c);
        });
        clear.setMargin(new Insets(2, 4, 2, 4));
        clear.setToolTipText("Bez koloru");
        clear.addActionListener(e -> setValue(null));
        add(swatch);
        add(clear);
    }

    public void setNullColorEnabled(boolean enabled) {
        clear.setVisible(enabled);
    }

    public Color getValue() {
        return value;
    }

    public void setValue(Color color) {
        if (color == null ? value == null : color.equals(value))
            return;
        value = color;
        swatch.repaint();
        ChangeEvent ev = new ChangeEvent(this);
        ChangeListener[] ls = listeners.getListeners(ChangeListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].stateChanged(ev);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        swatch.setEnabled(enabled);
        clear.setEnabled(enabled);
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }
}
