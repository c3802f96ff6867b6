/*
 * Static constants hold ready-made Swing borders that callers can share: a one-pixel black line,
 * and empty borders that pad each side by 0, 2, 4, 6, 8 or 10 pixels.
 */
package designer.gui;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Typowe wartoœci kraw¹dzi okien.
 */
public class Borders
{
	public static final Border blackLine		= new LineBorder(Color.black, 1);
	/**
	 * Zero insets on all four sides, so the component gets no extra border space.
	 */
	public static final Border empty			= new EmptyBorder(0, 0, 0, 0);
	public static final Border empty2Pixels		= new EmptyBorder(2, 2, 2, 2);
	public static final Border empty4Pixels		= new EmptyBorder(4, 4, 4, 4);
	public static final Border empty6Pixels		= new EmptyBorder(6, 6, 6, 6);
	public static final Border empty8Pixels		= new EmptyBorder(8, 8, 8, 8);
	public static final Border empty10Pixels	= new EmptyBorder(10, 10, 10, 10);
}
