package Crossword;

final class Span
{
	public int x;
	private int y;
	public int status;
	public int maxY;

	/**
	 * owner is not stored.
	 */
	public Span(final CrosswordCanvas owner, final int xIn, final int yIn, final int statusIn, final int maxYIn)
	{
		x = xIn;
		y = yIn;
		status = statusIn;
		maxY = maxYIn;

		// Keeps maxY at least y after construction.
		if (maxY < y) maxY = y;
	}
}
