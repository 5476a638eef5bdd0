/*
 * A text box that writes what the user typed into a CrosswordItem and then returns to a crossword
 * canvas.
 */
package Crossword;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text entry of up to 50 characters. OK is the only command: it copies the text into target, shows
 * returnScreen and re-renders it at owner.canvas_y.
 */
final class TextInputBox extends TextBox implements CommandListener
{
	private Command okCommand;
	private CrosswordCanvas returnScreen;
	private CrosswordItem target;
	private final CrosswordCanvas owner;
		
	public TextInputBox(final CrosswordCanvas owner, final CrosswordCanvas returnScreen, final CrosswordItem target, final String title, final boolean allowNumericOnly)
	{
		// allowNumericOnly selects the NUMERIC constraint instead of ANY. The box always starts
		// empty, so the target's current text is not shown for editing.
		super(title, "", 50, (allowNumericOnly ? TextField.NUMERIC : TextField.ANY) );
		this.owner = owner;
		okCommand = new Command("OK", Command.OK, 1);
		this.returnScreen = returnScreen;
		this.target = target;

		this.addCommand(okCommand);

		// The box is its own listener, so commandAction receives this box's commands.
		setCommandListener(this);
	}

	public final void commandAction(final Command command, final Displayable displayable)
	{
		if (command == okCommand)
		{
			// Overwrites target.text even when the entered string is empty.
			target.text = this.getString();
			System.out.println("Set text to " + target.text);
			Display.getDisplay(owner.midlet).setCurrent(returnScreen);
			// The return canvas is made current first and then rendered at the owner's canvas_y
			// position.
			returnScreen.render(owner.canvas_y);
		}
	}
}
