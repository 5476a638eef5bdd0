/*
 * Builds a one-field entry screen for a crossword clue, where the field is labelled with the clue
 * text, prefilled with the current answer and offered with Enter and Cancel commands. GetAnswer
 * returns what was typed in upper case with spaces removed.
 */
package Crossword;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ClueForm extends Form 
{
	
	public static final Command OKCommand = new Command("Enter", Command.OK, 1);
	public static final Command CancelCommand = new Command("Cancel", Command.BACK, 1);
	TextField clueItem;

	public ClueForm(CommandListener middlet, String title, String clue, String answer)
	{
		super(title);
		// The field holds at most 15 characters of any kind.
		clueItem = new TextField(clue, answer, 15, TextField.ANY);	
		this.append(clueItem);
		addCommand(OKCommand);
		addCommand(CancelCommand);
	}
	public String removeSpaces(String s)
	{
		StringBuffer str= new StringBuffer();
		// Only the plain space is dropped, so "a b c" becomes "abc"; tabs and other whitespace are
		// kept.
		for (int i= 0; i<s.length(); i++)
		{
			char c= s.charAt(i);
			switch(c)
			{
			case ' ': break;
				default:
					str.append(c);
			}
		}
		return(str.toString());
	}
	public String GetAnswer()
	{
		String str= clueItem.getString().toUpperCase();
		return(removeSpaces(str));
	}
}
