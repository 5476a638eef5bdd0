package Crossword;

/**
 * The box that a block of laid-out text covers: its left, top, width and height.
 */
final class TextExtent
{
	public int x;
	public int y;
	public int width;
	public int height;

	public TextExtent(final int xIn, final int yIn, final int widthIn, final int heightIn)
	{
		x = xIn;
		y = yIn;
		width = widthIn;
		height = heightIn;
	}
}
