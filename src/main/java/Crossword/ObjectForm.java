/*
 * Collects up to 16 CrosswordItem objects in insertion order and keeps only the action string from
 * its constructor.
 */
package Crossword;

public final class ObjectForm
{
	public String action;
	private CrosswordItem[] objects = new CrosswordItem[16];
	private int numObjects = 0;

	public ObjectForm(String name, String action, String method) {
		this.action = action;
	}

	public final void addObject(CrosswordItem item) {
		objects[numObjects++] = item;
	}
}
