/*
 * Paints a splash screen: a white background, a centred pale yellow rounded box 128 pixels tall, a
 * grey title bar inside its top edge, a bold title, and lines of text centred as a block.
 */
package Crossword;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas2 extends Canvas {
    
   private String title;
  private String[] lines;
  public SplashCanvas2(String title, String[] lines) {    
      this.title = title;
      this.lines = lines;
  }
    
  public void paint(Graphics g) {
      int width =this.getWidth();
      int height =this.getHeight();
      int boxWidth = 128;
      // The box is 180 wide on screens at least 180 wide, otherwise 128; at 176 by 208 it sits at
      // x=24, y=40.
      if (width >= 180) {
          boxWidth = 180;
      }
      g.setGrayScale(255);
      g.fillRect(0,0,width, height);
      Font f = g.getFont();
      Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
      int fHeight = f.getHeight();
      int fTop = f.getHeight();
      g.setColor(255, 255, 180);
      g.fillRoundRect((width - (boxWidth))/2, (height - (128)) / 2, boxWidth , 128,12,12);
      g.setGrayScale(200);
      // The title bar is inset by 2 pixels and is one font height plus 2 tall, matching the plain
      // font.
      g.fillRoundRect((width - (boxWidth) + 4)/2, (height - (124)) / 2, boxWidth - 4 , fTop + 2,12,12);
      g.setGrayScale(0);
      g.drawRoundRect((width - (boxWidth) + 4)/2, (height - (124)) / 2, boxWidth - 4 , fTop + 2,12,12);
      g.drawRoundRect((width - (boxWidth))/2, (height - (128)) / 2, boxWidth , 128,12,12);
      g.drawRoundRect((width - (boxWidth) + 4)/2, (height - (124)) / 2, boxWidth - 4 , 124,12,12);
      g.setGrayScale(0);
      g.setFont(bold);
      g.drawString(title, width / 2,(height - (124)) / 2, Graphics.HCENTER | Graphics.TOP);
      g.setFont(f);
      // The lines are centred on the whole screen, not on the box, so too many lines spill past
      // it; three 14-pixel lines on a 208-high screen start at y=83.
      int yPos = (height - (fHeight * lines.length)) / 2;
      for (int i = 0; i < lines.length; i++) {
        g.drawString(lines[i], width / 2, yPos + (i * fHeight), Graphics.HCENTER | Graphics.TOP);
      }
    
  }
}
