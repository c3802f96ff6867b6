/*
 * Horizontal status bar for an editor. From left to right it shows a caret-position label 60
 * pixels wide, a 4-pixel strut, an insertion-mode label 40 pixels wide, an 8-pixel strut, and a
 * toolbar built from the given tools. getMaximumSize lets the bar stretch in width but never
 * beyond its preferred height.
 */
package designer.editor;

import designer.util.Utils;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import torn.editor.features.CaretPositionPane;
import torn.editor.features.TextInsertionModeSwitch;
import torn.gui.GUIUtils;

class EditorStatusLine extends JPanel {

  EditorStatusLine(JTextComponent component, TextInsertionModeSwitch tims, Object [] tools) {
    // BoxLayout needs its target panel, so it is installed after construction instead of being
    // passed to super.
    super(null);
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    JLabel pane = new CaretPositionPane(component);
    pane.setForeground(Color.black);
    pane.setMinimumSize(new Dimension(60, 24));
    pane.setPreferredSize(new Dimension(60, 24));
    // Equal minimum, preferred and maximum widths keep the label at 60 pixels in the X-axis
    // BoxLayout, while its height may grow.
    pane.setMaximumSize(new Dimension(60, Integer.MAX_VALUE));
    
    
    pane.setBorder(new InsetBorder());
    JLabel tpane = tims.createLabelComponent();
    tpane.setForeground(Color.black);
    tpane.setMinimumSize(new Dimension(40, 24));
    tpane.setPreferredSize(new Dimension(40, 24));
    tpane.setMaximumSize(new Dimension(40, Integer.MAX_VALUE));
    
    tpane.setBorder(new InsetBorder());
    
    add(pane);
    add(Utils.createRigidHorizontalStrut(4));
    add(tpane);
    add(Utils.createRigidHorizontalStrut(8));
    add(GUIUtils.createToolBar(tools));
  }

  public Dimension getMaximumSize() {
    // Example: with a preferred height of 24, the maximum is unbounded width by 24, so a vertical
    // BoxLayout parent will not make the bar taller.
    Dimension d = getPreferredSize();
    return new Dimension(Integer.MAX_VALUE, d.height);
  }
}
