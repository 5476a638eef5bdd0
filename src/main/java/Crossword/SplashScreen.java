/*
 * Splash canvas that keeps the Display, title and an RGB color from its constructor, loads the
 * LogoImageFilename resource and paints it centered on a white background. start and stop do
 * nothing, and paint uses only the logo, not the stored color or title.
 */
package Crossword;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas
{
 	Display display;
	int count = 0;
	String msg = "Default";
	Image logo;
	int red ;
	int green ;
	int blue ;

	String strtitle;

	public SplashScreen(Display d, int r, int g, int b, String thetitle)
	{
		display = d;
		strtitle = thetitle;
		red = r;
		green = g;
		blue = b;
		try
		{
			// A failed load is printed and leaves logo null.
			logo = Image.createImage(LogoImageFilename);
		}
		catch (Exception e)
		{
			System.out.println("Exception : " + e.getMessage());
		}
	}

	public static final String LogoImageFilename = "/crossword.png";
	
	public void start(String message)
	{
	}

	public void stop()
	{
	}

	public int Width() {
		return getWidth();
	}

	public void paint(Graphics g) { 
		int w = getWidth();
		int h = getHeight();
		int cx = w/2;
		int cy = h/2;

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
