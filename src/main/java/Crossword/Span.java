package Crossword;

final class Span
{
	public int start;
	private int min;
	public int length;
	public int max;

	/**
	 * owner is not stored.
	 */
	public Span(final CrosswordCanvas owner, final int s, final int m, final int l, final int x)
	{
		start = s;
		min = m;
		length = l;
		max = x;

		// Keeps max at least min after construction.
		if (max < min) max = min;
	}
}
