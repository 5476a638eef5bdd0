/*
 * Holds an RGB triple that can be read from a Graphics context's current colour or applied back to
 * one with Set, so a colour can be saved and later restored.
 */
package Crossword;

import javax.microedition.lcdui.Graphics;

public class Color 
{
	public int red;
	public int blue;
	public int green;
	public Color(int r, int g, int b)
	{
		red = r; green = g; blue = b;
	}
	public Color(Graphics graphics)
	{
		getColor(graphics);
	}
	public void Set(Graphics graphics)
	{
		graphics.setColor(red, green, blue);
	}
	public void getColor(Graphics graphics)
	{
		red = graphics.getRedComponent();
		blue = graphics.getBlueComponent();
		green = graphics.getGreenComponent();
	}
}
