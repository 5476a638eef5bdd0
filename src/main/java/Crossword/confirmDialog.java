/*
 * Canvas that paints a pale yellow rounded panel 128 pixels high, 180 wide on screens at least 180
 * wide and 128 wide otherwise. The panel has a gray title strip in a large bold font, and the
 * message lines are centered below it in the current font.
 */
package Crossword;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class confirmDialog extends Canvas
{
	String title;
	String[] text;
	
	public confirmDialog(String label, String[] msg)
	{
		title = label;
		text = msg;
	}
	
	public void paint(Graphics g) {				
		int w = getWidth();
		int h = getHeight();
		
		// Example: w=176 gives size 128, so the panel's left edge is at (176-128)/2 = 24.
		int size = w>=180 ? 180 : 128;
		Font font, boldfont;
		int fontHeight, boldfontHeight;
		int y;
		
		g.setGrayScale(255);
		g.fillRect(0,0,w,h);
		
		font = g.getFont();
		boldfont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE );

		fontHeight = font.getHeight();
		boldfontHeight = boldfont.getHeight();
		
		g.setColor(255, 255, 180);
		g.fillRoundRect((w-size)/2, (h-128)/2, size, 128, 12, 12);			
		
		g.setGrayScale(200);
		// The title strip and inner border are inset 2 pixels on each side by adding 4 to the
		// width difference before halving.
		g.fillRoundRect((w-size + 4)/2, (h-124)/2, size-4, boldfontHeight+2, 12, 12);

		g.setGrayScale(0);
		g.drawRoundRect((w-size + 4)/2, (h-124)/2, size-4, boldfontHeight+2, 12, 12);
		
		g.drawRoundRect((w-size)/2, (h-128)/2, size, 128, 12, 12);
		g.drawRoundRect((w-size + 4)/2, (h-124)/2, size-4, 124, 12, 12);
		
		g.setGrayScale(0);

		// Draw the title at the top
		g.setFont(boldfont);
		g.drawString(title, w/2, (h-124)/2, g.TOP | g.HCENTER);

		// Draw the rest of the text
		g.setFont(font);

		// Centers the block of lines vertically on the screen. For example, h=208, fontHeight 15
		// and 3 lines give y=(208-45)/2=81.
		y = (h-fontHeight*text.length)/2;
		for(int i=0; i < text.length; i++)
		{
			g.drawString(text[i], w/2, y+(i*fontHeight), g.TOP | g.HCENTER);
		}
	}

}
