/*
 * Splash canvas that loads /crossword.png once in its constructor and paints it centered on a
 * white background. The constructor's display, color and title arguments are not stored. If
 * loading fails, the exception message is printed and logo stays null.
 */
package Crossword;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{
	private Image logo;

	public SplashCanvas(final Display d, final int r, final int g, final int b, final String thetitle)
	{
		try	{
			logo = Image.createImage("/crossword.png");
		} catch (Exception e) {
			System.out.println("Exception : " + e.getMessage());
		}
	}

	public final void paint(final Graphics g) { 
		final int w = getWidth();
		final int h = getHeight();
		final int cx = w/2;
		final int cy = h/2;

		// Draw the white background
		g.setGrayScale(255);
		g.fillRect(0,0,w,h);

		g.fillRect(0, 20, w, h-20);

		// Draw the logo
		g.drawImage(logo, cx, cy, Graphics.VCENTER | Graphics.HCENTER);

		g.setColor(128, 64, 32);

		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
	}
}
