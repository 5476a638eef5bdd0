/*
 * A scrolling list canvas where each entry takes two text rows: a bold label above a plain detail
 * line. The selected entry is filled with the highlight color, and the list sits under an optional
 * header image and a title bar, with a scroll bar on the right. keyPressed moves selected with UP
 * and DOWN and passes FIRE, star and pound to the CommandListener as okCommand, softLeftCommand
 * and softRightCommand, then repaints. paint picks the first visible entry from selected so that
 * the selected entry stays on screen.
 */
package Crossword;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListMenu extends Canvas
{
	private String title;
	private String labels[], details[];
	/**
	 * Number of live entries, which can be less than labels.length after removeItem; paint and
	 * navigation look only at the first count entries.
	 */
	int count;
	private int highlightRed = 113, highlightGreen = 187, highlightBlue = 58; // Highlight Green
	private int selected = 0;
	CommandListener listener = null;
	private Image headerImage = null;
	/**
	 * Shared by all instances and handed to the listener when FIRE is pressed.
	 */
	static final Command okCommand = new Command("OK", Command.SCREEN, 0);
	/**
	 * The two soft commands have empty labels and are only passed to the listener, from keyPressed
	 * for star and pound.
	 */
	private static Command softLeftCommand = new Command("", Command.SCREEN, 3);
	private static Command softRightCommand = new Command("", Command.SCREEN, 3);

	public ListMenu(String title, String labels[], String details[], CommandListener l)
	{
		this.title = title;		
		// A null labels array gives an empty list; otherwise details must hold at least
		// labels.length strings, because paint reads details[i] for each visible entry.
		if (labels == null)
		{
			this.labels = null;
			this.details = null;
			count = 0;			
		}
		else
		{
			this.labels = labels;
			this.details = details;
			count = labels.length;			
		}
		// Must be non-null before star, pound or FIRE is pressed, since keyPressed calls it
		// without a check.
		this.listener = l;		
	}

	public final void setHeaderImage(Image i)
	{
		headerImage = i;
	}
	
	public final void setHighlightColor(int R, int G, int B)
	{
		highlightRed = R;
		highlightGreen = G;
		highlightBlue = B;		
	}
	
	public final int getSelected ()
	{
		return selected;
	}

	/**
	 * Shifts later entries down one place and decrements count. The arrays keep their length, and
	 * selected moves up when it was the last entry.
	 */
	public final void removeItem(int i)
	{
		for(int j = i; j < count-1; j++)
		{
			this.labels[j] = this.labels[j+1];
			if (this.details != null)
				this.details[j] = this.details[j+1];
		}
		
		count--;		
		// When the last entry is removed, count becomes 0 and selected becomes -1.
		if (selected >= count) selected = count - 1;
	}
	
	public void keyPressed(int keyCode)
	{
		int gameAction = getGameAction(keyCode);
		
		// Neither soft-key branch returns, so the game-action switch and repaint still run
		// afterwards.
		if (keyCode == KEY_STAR)
		{
			listener.commandAction(softLeftCommand, this);
		}
		
		if (keyCode == KEY_POUND)
		{
			listener.commandAction(softRightCommand, this);
		}
		
		switch (gameAction) 
		{
		case UP:
			selected = (selected > 0)? selected - 1 : 0;
			break;
		case DOWN:			
			// DOWN clamps at count-1, so with an empty list selected becomes -1 and no row is
			// highlighted.
			selected = (selected < count-1)? selected + 1 : count - 1;
			break;
		case FIRE: // Center select key
			listener.commandAction(okCommand, this);
			break;			
		}
		
		repaint();					
	}
	
	public void paint(Graphics g) {
		
		int w = getWidth();
		int h = getHeight();
		
		int headerY = 0;
		int y = 0;
		int i = 0;
		Font font, boldfont;
		int fontHeight;
		
		// Clear Background
		g.setGrayScale(255);
		g.fillRect(0,0,w,h);
		
		// Draw Header Image
		if (headerImage != null)
		{
			headerY = headerImage.getHeight();
			g.fillRect(0,0,w,headerY);
			g.drawImage(headerImage, w/2, 0, g.TOP | g.HCENTER);
		}
		
		// The list starts 20 pixels below the header; the title bar is drawn inside that gap.
		y += headerY + 20;
		
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		fontHeight = font.getHeight();
		boldfont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
		
		// Show selected items			
		int numentries = (h-y) / (fontHeight*2); // each entry takes two rows
		int j=0;
		
		// Once selected reaches the last visible slot, the window aligns to the bottom. With
		// numentries 5 and selected 6, j=2, so rows 2 to 6 are shown and the selected entry is
		// drawn last.
		if (selected+1 >= numentries)
		{
			y = h - (numentries * fontHeight * 2);
			j = selected + 1 - numentries;
		}
		
		// Also stops at count, so a short list leaves blank space below it.
		for(i = j; (i < (j + numentries)) && (i < count); i++)
		{						
			if(selected == i) // mark the selected item
			{
				g.setColor(highlightRed, highlightGreen, highlightBlue);
				// Leaves a 1-pixel gap above each highlighted row; the text over the fill is then
				// drawn white.
				g.fillRect(0, y+1, w, (fontHeight*2)-1);
			
				g.setGrayScale(255);
			}		
			else
			{
				g.setGrayScale(0);				
			}
			
			g.setFont(boldfont);
			g.drawString(labels[i], 3, y+1, Graphics.TOP | Graphics.LEFT);
			g.setFont(font);
			g.drawString(details[i], 3, y+1+fontHeight, Graphics.TOP | Graphics.LEFT);
			y = y + (fontHeight * 2);
		}
		
		// Title bar
		g.setFont(boldfont);
		g.setColor(highlightRed, highlightGreen, highlightBlue);
		g.fillRect(0, headerY, w, fontHeight-1);
		g.setGrayScale(255);
		g.drawLine(0, headerY + (fontHeight-1), w, headerY + (fontHeight-1));		
		g.drawString(title, 0, headerY, Graphics.TOP | Graphics.LEFT);
		
		// Scroll Bar
		g.drawRect(w-6, headerY + fontHeight, w, h-headerY - fontHeight - 1);
		g.setGrayScale(255); // White
		g.fillRect(w-5, headerY + fontHeight + 1, w-1, h-headerY - fontHeight - 2);
		g.setGrayScale(160); // Gray			
		if (count > 0)
		{
			// The thumb offset and height follow j/count and numentries/count of the track. For
			// example, track 140, count 10, j 2 and numentries 5 give offset 28 and height 70.
			g.fillRect(w-5, headerY + fontHeight + ((h-headerY - fontHeight) * j/count), w-1, (h-headerY - fontHeight) * numentries/count);
		}	
		else
		{
			// An empty list fills the whole track gray.
			g.fillRect(w-5, headerY + fontHeight, w-1, h-headerY - fontHeight);
		}
	}
}
