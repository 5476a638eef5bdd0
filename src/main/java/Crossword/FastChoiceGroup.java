/*
 * Draws a scrollable menu on a full-screen canvas where each option takes two text rows, a bold
 * label and a plain second line, under an optional centered logo and a colored title bar. Options
 * live in two parallel arrays whose used length is n_options, so after deletions the arrays can be
 * longer than the list. Up and down keys move m_selected within range, and paint works out the
 * first visible row from it. Fire, star and pound are reported to the CommandListener given at
 * construction as okCommand, starCommand or hashCommand, with this canvas as the source.
 */
package Crossword;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FastChoiceGroup extends Canvas  {
	static final Command okCommand = new Command("OK", Command.SCREEN, 0);
    static final Command backCommand = new Command("Back", Command.SCREEN, 1);
    static final Command exitCommand = new Command("Exit", Command.SCREEN, 1);
    /**
     * keyPressed passes these two objects for the star and pound keys; since both labels are
     * empty, a listener can only tell them apart by reference.
     */
    static final Command starCommand = new Command("", Command.SCREEN, 3);
    static final Command hashCommand = new Command("", Command.SCREEN, 3);
    
    StringBuffer insulin_str = new StringBuffer("");
    String str;
    String title;
    String options[];
    String line2[];
    int n_options;
    
    /**
     * Highlight color for the selected row and the title bar, as 8-bit red, green and blue
     * components; setBGColor replaces it.
     */
    int red=0x71;
    int green=0xbb;
    int blue=0x3a;
    
    /**
     * Index of the highlighted option; setSelectedIndex and keyPressed keep it between 0 and
     * n_options-1 while the list is not empty.
     */
    int m_selected = 0;

    CommandListener listener = null;
    Image logo = null;
    
    public FastChoiceGroup(String label, String opts[], String lines[], CommandListener ltn) {
        title = label;
        // A null option array gives an empty list, which addOption can then grow from zero.
        if (opts!=null){
            options = opts;
            line2 = lines;
            n_options = opts.length;
        } 
        else {
        	options = null;
        	line2 = null;
        	n_options = 0;
        }
        
        listener = ltn;
    }

    public void setLogo(Image i){
        logo = i;
    }

    public void setBGColor(int r,int g,int b){
        red = r; green = g; blue = b;
    }
    
    /**
     * Overwrites one slot in place; a null argument leaves that half unchanged, and an index
     * outside the arrays throws ArrayIndexOutOfBoundsException.
     */
    public void setOption(int index, String opt, String line){
    	if (opt != null){
	    	options[index] = opt;
    	}
    	if (line != null){
    		line2[index] = line;
    	}
    }    
    
    public void addOption(java.lang.String opt, java.lang.String line) {
        
    	// Each add copies both arrays into new ones one longer, which also drops any slots past
    	// n_options left behind by delete or DeleteAll.
    	String[] optsarray = new String[n_options+1];
    	String[] linearray = new String[n_options+1];
    	
    	for (int i=0; i < n_options; i++){
    		optsarray[i] = options[i];
    		linearray[i] = line2[i];
    	}
    	options = optsarray;
    	line2 = linearray;
    	
        options[n_options] = opt;
        line2[n_options] = line;
        n_options++;
    }   
    public int getValue(){
    	return m_selected;
    }
    
    public void setSelectedIndex(int pos, boolean redraw){
    	// Clamps out-of-range positions: with 4 options, pos 9 becomes 3 and pos -2 becomes 0.
    	// With no options the first branch sets -1.
    	if (pos >= n_options){
    		m_selected = n_options -1;
    	}
    	else if (pos < 0){
    		m_selected = 0;
    	}
    	else m_selected = pos;
    	if (redraw){
    		repaint();
    	}
    }
    /**
     * Later entries shift down one slot. The arrays keep their length, and only n_options marks
     * the end. A selection past the new end moves to the last option.
     */
    public void delete(int index) {
    	// Deleting the last index runs no iterations; only the count drops.
    	for (int i=index; i < n_options-1; i++){
    		options[i] = options[i+1];
    		if (line2 != null){
    			line2[i] = line2[i+1];
    		}
    	}
    	n_options--;    
    	setSelectedIndex(m_selected, false);
    }
    /**
     * Only the count is reset; the old strings stay in the arrays until the next addOption
     * replaces them.
     */
    public void DeleteAll() {
    	n_options = 0;
    }    

    public void keyPressed(int KeyCode) {
        int i=-1;
        int code = getGameAction(KeyCode);
        
        // Star and pound are checked on the raw key code before the game-action switch, so a
        // device that also maps them to a game action triggers both.
        if (KeyCode == Canvas.KEY_STAR){
            listener.commandAction(starCommand,this);
        }
        if (KeyCode == Canvas.KEY_POUND){
            listener.commandAction(hashCommand,this);
        }
        
        switch(code){
        
            case Canvas.UP:
                // Movement stops at either end instead of wrapping.
                m_selected = m_selected > 0 ? m_selected - 1 : 0;
                break;
            case Canvas.DOWN:
                m_selected = m_selected < n_options -1 ? m_selected+1 : n_options -1;
                break;
            case Canvas.RIGHT:
                break;
            case Canvas.LEFT:
                break;
            case Canvas.FIRE:
                listener.commandAction(okCommand,this);
                break;
        }
        // Repaints after every key, including keys that change nothing.
        repaint();
        
    }

    public void paint(Graphics g){
        int w = getWidth();
        int h = getHeight();

        int offset = 0;
        int first=0;
        if (logo != null){
          offset = logo.getHeight();
        }
        
        g.setGrayScale(0xff);
        g.fillRect(0,0,w,h);  // Clear screen
        
        if (logo != null){
            g.fillRect(0,0,w,offset);
            g.drawImage(logo,w/2,0,Graphics.HCENTER|Graphics.TOP);
        }
        
        // Rows start 20 pixels below the logo, leaving room for the title bar that is drawn last.
        int y=offset + 20;
        
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int fontHeight = font.getHeight();
        Font boldfont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        
        // how many options can we show
        int visible_options = (h-y)/(2*fontHeight); // each option takes two rows
        
        // Once the selection would reach the last visible row, the list is bottom-aligned and
        // scrolled so the selection sits on that row. Example: h=200, no logo, fontHeight 15 gives
        // 180/30 = 6 rows; with m_selected 7, y becomes 200-180 = 20 and first becomes 2, showing
        // options 2 to 7.
        if (m_selected+1 >= visible_options){
        	y=h-visible_options*2*fontHeight;
        	first = m_selected+1 - visible_options;
        }
        
        for (int i=first; i < first + visible_options; i++){
        	if (i< n_options){
	            // The selected row gets a band in the highlight color with white text; other rows
	            // are black on white.
	            if (m_selected == i){
	                g.setColor(red,green,blue);
	                g.fillRect(0,y+1,w,2*fontHeight-1);
	                g.setGrayScale(0xff);
	            }
	            else {
	                g.setGrayScale(0);
	            }
	            
	            g.setFont(boldfont);
	            g.drawString(options[i],3,y+1,Graphics.TOP|Graphics.LEFT);
	            
	            g.setFont(font);
	            g.drawString(line2[i],3,y+1 + fontHeight,Graphics.TOP|Graphics.LEFT);
	            
	            y = y + 2*fontHeight;
        	}
        }
        
        g.setFont(font);
        
        // draw the title
        
        g.setColor(red,green,blue);
        // The title is drawn after the options so it covers any row that scrolled into its band.
        g.fillRect(0,offset,w,fontHeight-1);
        g.setGrayScale(0xff);
        g.drawLine(0,offset+fontHeight-1,w,offset+fontHeight-1);
        g.drawString(title,0,offset,Graphics.TOP|Graphics.LEFT);
        
        // Scroll bar in the rightmost 6 pixels below the title: a frame, a white track, then a
        // gray thumb.
        g.drawRect(w-6,offset + fontHeight,w,h-offset-fontHeight-1);
        g.setGrayScale(0xff);
        g.fillRect(w-5,offset + fontHeight+1,w-1,h-offset-fontHeight-2);
        g.setGrayScale(0xa0);
        if (n_options > 0){
	        // Thumb position and length are proportional: with a 180-pixel track, 12 options,
	        // first 2 and 6 visible, it starts 30 pixels down and is 90 pixels long. With no
	        // options the thumb fills the track, which also avoids dividing by zero.
	        g.fillRect(w-5,offset + fontHeight+(h-offset-fontHeight)*first/n_options,w-1,(h-offset-fontHeight)*visible_options/n_options);
        }
        else {
	        g.fillRect(w-5,offset + fontHeight,w-1,h-offset-fontHeight);        	
        }        
    }
}
