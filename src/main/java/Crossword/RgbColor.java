/*
 * Holds one RGB color, built from three components or from a Graphics context's current color, and
 * applyColor sets it back on a Graphics.
 */
package Crossword;

import javax.microedition.lcdui.Graphics;

public final class RgbColor
{
	public int red;
	public int blue;
	public int green;
	
	public RgbColor(final int r, final int g, final int b)
	{
		red = r;
		green = g;
		blue = b;
	}
	
	public RgbColor(final Graphics g)
	{
		red = g.getRedComponent();
		blue = g.getBlueComponent();
		green = g.getGreenComponent();
	}
	
	public final void applyColor(final Graphics g)
	{
		g.setColor(red, green, blue);	
	}
}
