/*
 * Draws a thin etched frame in the look-and-feel's shadow, highlight and control colors, reserving
 * one pixel at the top and left and two at the bottom and right.
 */
package designer.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

final class InsetBorder extends AbstractBorder
{
  private static final Insets insets = new Insets(1, 1, 2, 2);


  public void paintBorder(final Component component, final Graphics graphics, final int x, final int y, final  int width, final int height)
  {
    graphics.translate(x, y);
    graphics.setColor(UIManager.getColor("controlShadow"));
    // With width 10 the shadow rectangle spans columns 0 to 8, which leaves column 9 and the
    // matching bottom row free for the highlight lines.
    graphics.drawRect( 0, 0, width-2, height-2 );
    graphics.setColor(UIManager.getColor("controlHighlight"));
    graphics.drawLine(width-1, 1    , width-1, height-1);
    graphics.drawLine(1      , height-1, width-1, height-1);
    graphics.setColor(UIManager.getColor("control"));
    graphics.drawLine(width-2, 2    , width-2, 2);
    graphics.drawLine(1      , height-2, 1      , height-2);
    graphics.translate(-x, -y);
  }


  public Insets getBorderInsets(final Component component)
  {
    return insets;
  }
}
