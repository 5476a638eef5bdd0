/*
 * Renders a small XML markup page onto an off-screen image and lets the user move between its
 * interactive elements and operate them on a MIDP canvas. ParseMessage builds a kDOM tree from the
 * page bytes and hands the event stream to ParsePart. ParsePart recurses once per container
 * element and lays out text, images, form controls, a sudoku and a crossword from top to bottom.
 * As it goes, it appends each drawable to the cache array and each selectable item to the objects
 * array. ReDisplay replays the cache onto the off-screen image at the current scroll offset, and
 * paint copies that image to the screen and adds the highlight outline and scrollbar. keyPressed
 * moves the highlight and the scroll offset canvas_y, while SelectPressed opens nested text-entry
 * or choice screens that write their result back into the object and return to this canvas.
 */
package Crossword;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.kxml.Attribute;
import org.kxml.kdom.Document;
import org.kxml.kdom.TreeParser;
import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

/**
 * Holds the whole parsed page: the drawing-command cache, the selectable objects, the forms, the
 * scroll offset and the off-screen image that every parse step draws into.
 */
public class XMLCanvas extends Canvas {

    /**
     * Owning MIDlet. It supplies the Display used to switch screens, the title image for imglogo,
     * and the commandAction that SelectPressed forwards other object types to.
     */
    Crossword_2 cform;

    /**
     * Markup text of the page; ParseAndDisplay converts it to bytes and parses it.
     */
    String message;
    /** The last image just loaded */
    Image this_image;
    /** URLs of loaded images (need these to avoid loading same image twice) */
    String[] image_urls = new String[32];
    /** Corresponding index in cached objects for each image URL */
    int[] image_index = new int[32];
    /** Number of loaded images */
    int num_images = 0;
        
    /** Cache of drawing commands */
    Tex2MLObject[] cache = new Tex2MLObject[256];    
    /** Interactive objects */
    Tex2MLObject[] objects = new Tex2MLObject[64];
    /** Interactive Forms */
    Tex2MLForm[] forms = new Tex2MLForm[32];

    /**
     * Most recently created crossword object. Clue elements are added to it, so a clue only works
     * after a crossword element has been parsed.
     */
    Tex2MLObject crossword = null;

    /**
     * Count of filled slots in objects, which holds 64 entries. The order in this array is the
     * highlight order that NextHighlight and PrevHighlight step through.
     */
    int num_objects = 0;
    /**
     * Count of filled slots in cache, which holds 256 entries. ReDisplay draws the first
     * num_cache_objects entries in order, so later entries paint over earlier ones.
     */
    int num_cache_objects = 0;
    /**
     * Count of forms created. While in_form is set, forms[num_forms-1] is treated as the current
     * form.
     */
    int num_forms = 0;
    Image[] img= new Image[12];

    int num_lines=0;
    /** Position of the canvas inside the page (measured from top) */
    int canvas_y = 0;
    /** Total page height */
    int canvas_height = 0;
    /** First line to display (defaults to 0) */
    int first_line=0;
    /** Off-screen image buffer */
    Image canvas;

    /** Default background color (white) */
    int bgred = 255, bgblue=255,bggreen=255;
    /** Default foreground (text) color */
    int fgred = 0, fgblue=0, fggreen=0;
    /** Default link color */
    Color linkColor;
    /** Currently highlighted object (-1 means none) */
    int highlight_object = -1;
    /** True if bold style currently selected */
    boolean bold=false;
    /** True if we have finished parsing the page */
    boolean loaded=false;
 
    /**
     * Graphics of the off-screen canvas image, not of the screen. Parsing, ReDisplay and the input
     * screens all draw through it, and its current font and color carry over from one element to
     * the next.
     */
    Graphics g;
    /**
     * Entry screen opened by SelectPressed for a highlighted text box; it writes the entered text
     * back and returns here.
     */
    Tex2TextField textfield;
    /**
     * Choice screen opened by SelectPressed for a highlighted select; it writes the chosen option
     * back and returns here.
     */
    Tex2Select tex2select;
    /** These are used to indicate if we are in <form></form> */
    boolean in_form;
    /**
     * Form that newly parsed controls join. ParsePart resets it to the latest form on each entry
     * while in_form is set.
     */
    Tex2MLForm this_form=null;

    /**
     * Result of ParsePart: the pen position where the part ended, the last event type recorded
     * (END_DOCUMENT tells callers to stop), and the lowest y reached.
     */
    private class RetCoords
    {
        public int x;
        public int y;
        public int status;
        public int max_y;
        
        public RetCoords(int ix, int iy, int istatus, int maxy)
        {
            x = ix;
            y = iy;
            status=istatus;
            max_y=maxy;
            // Keeps max_y at least as large as y, so callers can use max_y as the bottom of
            // everything laid out; for example, RetCoords(0, 120, s, 90) reports max_y 120.
            if ( max_y<y )
                max_y = y;
        }
    }
        
    /**
     * Creates the off-screen image at the canvas size and keeps its Graphics in g. Parsing is
     * deferred until ParseAndDisplay is called.
     */
    public XMLCanvas( String msg, Crossword_2 form )
    {
        // Links are blue unless the msg element supplies a link attribute.
        linkColor = new Color (0,0,255);
        message = msg;
        cform=form;
        canvas = Image.createImage(getWidth(),getHeight());
        g = canvas.getGraphics();
    }

    /**
     * Parses message from its first byte at the page top, highlights object 0 when any selectable
     * object exists, and marks the page loaded. Any exception is printed and swallowed, so a
     * failed parse leaves loaded false and paint keeps showing the loading banner.
     */
    public void ParseAndDisplay()
    {
        try
        {
            // Both the conversion to bytes here and the reader built in ParseMessage use the
            // platform default encoding.
            ParseMessage( message.getBytes(), 0 );
            if ( num_objects>0 )
                highlight_object=0;
            loaded=true;
        }
        catch (Exception e)
        {
            System.out.println( "Exception in ParseAndDisplay+ " + e.getMessage() );
        }
    }

    public int Width()
    {
        return getWidth();
    }

    /**
     * Rebuilds the off-screen image from scratch: clears it, fills it with the page background,
     * replays every cached drawing command shifted up by y_offset, and then asks the screen to
     * repaint. Because the whole cache is replayed, a change to an object's state only appears
     * after this runs.
     */
    public void ReDisplay( int y_offset )
    {
        g.setGrayScale(255);
        g.fillRect(0,0,getWidth()-1,getHeight());

        try
        {
            g.setColor(bgred,bggreen,bgblue);
            g.fillRect(0,0,getWidth()-1,getHeight());
            // Objects draw in insertion order, so a td background FILL queued before the cell's
            // contents ends up beneath them. An exception from any object stops the remaining ones
            // and is only printed.
            for ( int i=0; i<num_cache_objects; i++ )
                cache[i].Draw(g,-y_offset);
        }
        catch(Exception e)
        {
            System.out.println("Exception + " + e.getMessage() );
        }

        repaint();
    }

    /**
     * Reads a color attribute written as one marker character followed by six hex digits; for
     * example, "#FF8000" gives red 255, green 128 and blue 0. Returns null when the attribute is
     * absent, which callers treat as keeping their default. A value shorter than seven characters,
     * or one with non-hex digits, throws.
     */
    public Color GetColor( ParseEvent pe, String name )
    {
        Attribute AttribBG = pe.getAttribute(name);
        if ( AttribBG != null )
        {
            // substring(1) drops the leading marker character before the three two-digit pairs are
            // read.
            String hexString = AttribBG.getValue().toString().substring(1);
            int red = (int) Long.parseLong(hexString.substring(0,2), 16);
            int green = (int) Long.parseLong(hexString.substring(2,4), 16);
            int blue = (int) Long.parseLong(hexString.substring(4,6), 16);
            return new Color(red,green,blue);
        }
        
        return null;
    }

    /**
     * Returns the first CROSSWORD among the selectable objects, or null when the page has none.
     */
    public Tex2MLObject getCrossword()
    {
        for ( int i=0; i<num_objects; i++ )
        {
            if ( objects[i].type == Tex2MLObject.CROSSWORD )
                return objects[i];
        }

        return null;
    }
    
    /**
     * Finds the object bound to soft-key command c by reference comparison. Links, soft links,
     * sudoku and crossword objects match any of their three soft keys, buttons match only the
     * first, and other types never match. The first match in objects order wins, and null means c
     * belongs to no object.
     */
    public Tex2MLObject CheckForObjectLinks( Command c )
    {
        for ( int i=0; i<num_objects; i++ )
        {
            switch ( objects[i].type )
            {
            case Tex2MLObject.LINK:
            case Tex2MLObject.SOFTLINK:
            case Tex2MLObject.SUDOKU:
            case Tex2MLObject.CROSSWORD:
                if ( objects[i].softkey == c || objects[i].softkey2 == c || objects[i].softkey3 == c )
                    return objects[i];
                break;
                
            case Tex2MLObject.BUTTON:
                if ( objects[i].softkey == c )
                    return objects[i];
                break;
            }
        }

        return null;
    }

    /**
     * Builds a kDOM document from data and walks it with a TreeParser. A page is laid out only
     * when its first event is the msg element. The bgcolor and link attributes of msg set the page
     * colors, and then ParsePart lays out the body from ystart using the full canvas width.
     * canvas_height receives the lowest y reached, which keyPressed and paint use as the page
     * length. loaded is set even when the root is not msg.
     */
    public void ParseMessage(byte[] data, int ystart)
        throws IOException
        {
        int x=0;
        Color c;
        int y=ystart;

        Document document = new Document();
        // The markup is parsed into a tree first; the TreeParser below then replays that tree as a
        // stream of events.
        document.parse(new XmlParser(new InputStreamReader(new ByteArrayInputStream(data))));

        ParseEvent pe=null;
        boolean eod=false;
        TreeParser parser = new TreeParser(document);

        /** The <msg> element encloses the entire page */
        pe = parser.read();
        if ( pe.getName().equals("msg") )
        {
            /** Set page background color */
            c = GetColor( pe, "bgcolor" );
            if ( c != null )
            {
                c.Set(g);
                /** This will be used as the clear color whenever the display is redrawn (ReDisplay) */
                bgred   = c.red;
                bggreen = c.green;
                bgblue  = c.blue;

                // Fills the off-screen image at once, so anything drawn during parsing sits on the
                // page color.
                g.fillRect(0,0,getWidth()-1,getHeight());
            }

            /** Default text color */
            g.setColor(fgred,fggreen,fgblue);

            /** Default link color */
            c = GetColor( pe, "link" );
            if ( c != null )
                linkColor = c;
            
            // Layout starts at x 0 with left alignment. The returned status is not checked because
            // nothing follows the root.
            RetCoords ret=ParsePart( "msg", parser, x, y, getWidth(), Tex2MLObject.LEFT );
            canvas_height  = ret.max_y;
        }

        loaded=true;
    }

    /**
     * Maps the align attribute, compared case-insensitively, to CENTER or RIGHT. A missing
     * attribute or any other value gives LEFT.
     */
    public int GetAlign( ParseEvent pe )
    {
        Attribute AttribAlign = pe.getAttribute("align");
        if ( AttribAlign == null )
            return Tex2MLObject.LEFT;

        String str = AttribAlign.getValue().toString();
        if ( str.toLowerCase().equals("center") )
            return Tex2MLObject.CENTER;
        if ( str.toLowerCase().equals("right") )
            return Tex2MLObject.RIGHT;

        return Tex2MLObject.LEFT;
    }

    /**
     * Consumes events until the END_TAG named name or the end of the document. Each start tag is
     * laid out at pen position x, y within max_width, and container elements recurse so their
     * content stops at the matching end tag. x moves right for inline items, y moves down for
     * blocks, and max_y tracks the lowest pixel used so far. Callers return as soon as the status
     * is END_DOCUMENT, so the recursion unwinds in one pass.
     */
    public RetCoords ParsePart(String name, TreeParser parser, int x, int y, int max_width, int al)
        throws IOException
        {
            ParseEvent pe=null;
            int status=0;
            int max_y=y;
            // start_x is the left edge of this part; option children measure from it so the
            // enclosing select learns its widest entry.
            int start_x = x;
            Color c;
            // align starts as the caller's alignment. A td child replaces it, and the new value
            // then also applies to later siblings in this part.
            int align=al;
        
            pe=parser.read();
            // On entering any part inside a form, the latest form becomes current again, which
            // restores this_form after a nested form has returned.
            if ( in_form )
                this_form=forms[num_forms-1];

            // The loop stops only on the end tag that matches name. Other end tags just record
            // END_TAG in status, and the loop continues.
            while ( status != ParseEvent.END_DOCUMENT && ( pe.getType() != ParseEvent.END_TAG || !pe.getName().equals(name) ))
            {
                switch ( pe.getType() )
                {
                    case ParseEvent.END_DOCUMENT:
                        status=ParseEvent.END_DOCUMENT;
                        break;
                    case ParseEvent.END_TAG:
                        status=ParseEvent.END_TAG;
                        break;
                    case ParseEvent.START_TAG:
                        if ( pe.getName().toLowerCase().equals("table") )
                        {
                            // A table width in w is either a percentage of the available width or
                            // an absolute pixel count; for example, "50%" with max_width 176 gives
                            // 88. Without w the table takes the full width.
                            Attribute AttribWidth = pe.getAttribute("w");
                            String str_width;
                            int width;
                            if ( AttribWidth != null )
                            {
                                str_width = AttribWidth.getValue().toString();
                                if ( str_width.endsWith("%") )
                                {
                                    int tmp = Integer.parseInt(str_width.substring(0,str_width.length()-1));
                                    width = (tmp*max_width)/100;
                                }
                                else
                                    width = Integer.parseInt(str_width);
                            }
                            else
                                width=max_width;
                            RetCoords ret = ParsePart( "table", parser, x, y, width, align );
                            if ( ret.status == ParseEvent.END_DOCUMENT )
                                return ret;
                            // The next element starts below the lowest point the table reached,
                            // and x is left unchanged.
                            y=ret.max_y;
                        }
                        else if ( pe.getName().toLowerCase().equals("sudoku") )
                        {
                            // The sudoku's content is the text event that follows its start tag.
                            // The object spans the available width and the screen height, and it
                            // is both drawn and selectable.
                            String sdname ="";
                            Attribute AttribName = pe.getAttribute("name");
                            if ( AttribName != null )
                                sdname=AttribName.getValue().toString();

                            String text;
                            pe = parser.read();
                            text = pe.getText();
                            
                            Tex2MLObject obj = new Tex2MLObject( Tex2MLObject.SUDOKU, sdname, text, max_width, this.getHeight(), this );
                            cache[num_cache_objects++] = obj;
                            objects[num_objects++] = obj;
                            if ( in_form )
                            {
                                obj.form = this_form;
                                if ( this_form != null )
                                    this_form.AddObject(obj);
                            }

                            // Moves the pen below the sudoku, unless something beside it already
                            // reaches further down.
                            max_y = max_y > (y + obj.height) ? max_y : y+obj.height;
                            y=max_y;
                        }

                        else if ( pe.getName().toLowerCase().equals("clue") )
                        {
                            // Reads the grid position x and y, direction dir, number n and answer
                            // a. Missing numeric attributes default to 0 and missing strings to
                            // null, and numbers are trimmed before parsing, so " 3" is accepted.
                            int cwx=0, cwy=0, cwn=0;
                            String cwdir = null;
                            String ans=null;
                            
                            Attribute atr = pe.getAttribute("x");
                            if ( atr != null )
                                cwx=Integer.parseInt(atr.getValue().toString().trim());

                            atr = pe.getAttribute("y");
                            if ( atr != null )
                                cwy=Integer.parseInt(atr.getValue().toString().trim());

                            atr = pe.getAttribute("dir");
                            if ( atr != null )
                                cwdir=atr.getValue().toString();

                            atr = pe.getAttribute("n");
                            if ( atr != null )
                                cwn=Integer.parseInt(atr.getValue().toString().trim());

                            atr = pe.getAttribute("a");
                            if ( atr != null )
                                ans = atr.getValue().toString();
                                
                            String clue="";
                            // The clue text is the single text event right after the start tag;
                            // the loop's generic END_TAG case consumes the following end tag.
                            pe=parser.read();
                            clue=pe.getText();

                            System.out.println("Adding clue " + clue);
                            // crossword must already be set by an enclosing or earlier crossword
                            // element; if it is null, this call throws.
                            crossword.AddClue(cwx,cwy,cwdir,cwn,clue,ans);
                            
                        }
                        else if ( pe.getName().toLowerCase().equals("crossword") )
                        {
                            // A crossword is created with no text; its clues come from the clue
                            // elements nested inside it.
                            String sdname = "";
                            Attribute AttribName = pe.getAttribute("name");
                            if ( AttribName != null )
                                sdname=AttribName.getValue().toString();
                            Tex2MLObject obj = new Tex2MLObject( Tex2MLObject.CROSSWORD, sdname, null, max_width, this.getHeight(), this );
                            cache[num_cache_objects++] = obj;
                            objects[num_objects++] = obj;
                            // crossword is set before the recursion so that clue elements inside
                            // this element reach this object.
                            crossword=obj;
                            if ( in_form )
                            {
                                obj.form = this_form;
                                if ( this_form != null )
                                    this_form.AddObject(obj);
                            }

                            RetCoords ret = ParsePart( "crossword", parser, x, y, max_width, align );
                            if ( ret.status == ParseEvent.END_DOCUMENT )
                                return ret;

                            if ( in_form )
                            {
                                obj.form = this_form;
                                if ( this_form != null )
                                    this_form.AddObject(obj);
                            }

                            // The crossword is laid out no taller than one screen, so the
                            // following content starts at most one screen height below it.
                            if ( obj.height > this.getHeight() )
                            {
                                obj.height=this.getHeight();
                            }
                            
                            max_y = max_y > (y+obj.height) ? max_y : y+obj.height;
                            y=max_y;
                        }
                        else if ( pe.getName().toLowerCase().equals("br") )
                        {
                            // A line break moves to the lowest point already used when that is
                            // more than one font line down, and otherwise moves one font line. For
                            // example, y 40, max_y 70 and font height 12 give y 70. x returns to
                            // 0, not to start_x.
                            Font font = g.getFont();
                            int fontHeight = font.getHeight();
                            if ( max_y > (y+fontHeight) )
                                y = max_y;
                            else
                                y += fontHeight;
                            x=0;
                        }
                        else if ( pe.getName().toLowerCase().equals("tr") )
                        {
                            // A row is laid out recursively from the current x. Its cells advance
                            // x only inside the recursive call, so the next row starts at the same
                            // x, below the tallest cell.
                            RetCoords ret = ParsePart( "tr", parser, x, y, max_width, align );
                            if ( ret.status == ParseEvent.END_DOCUMENT )
                                return ret;
                            y=ret.max_y;
                        }
                        else if ( pe.getName().toLowerCase().equals("td") )
                        {
                            // Cell width comes from w, either as pixels or as a percentage of
                            // max_width minus 5; for example, "50%" of 176 gives 85. Without w the
                            // cell may use the whole available width.
                            Attribute AttribWidth = pe.getAttribute("w");
                            String str_width;
                            int width;
                            if ( AttribWidth == null )
                                width=max_width;
                            else
                            {
                                str_width = AttribWidth.getValue().toString();
                                if ( str_width.endsWith("%") )
                                {
                                    int tmp = Integer.parseInt(str_width.substring(0,str_width.length()-1));
                                    width = (tmp*(max_width-5))/100;
                                }
                                else
                                    width = Integer.parseInt(str_width);
                            }
                            // A bgcolor queues a FILL ahead of the cell contents so the contents
                            // draw on top of it. The fill starts at the cell's top left and covers
                            // max_width-1 pixels across and a full screen height down.
                            c = GetColor( pe, "bgcolor" );
                            if ( c != null )
                                cache[num_cache_objects++] = new Tex2MLObject(Tex2MLObject.FILL,x,y,max_width-1,this.getHeight()-1,c);
                            
                            align=GetAlign(pe);

                            // Cell contents are laid out with the cell's own width and alignment.
                            RetCoords ret = ParsePart( "td", parser, x, y, width, align );
                            max_y = ret.max_y > max_y ? ret.max_y : max_y;

                            // Repaints with the page background from the bottom of the cell
                            // downward, covering the part of the earlier fill that reached below
                            // the cell.
                            if ( c != null )
                                cache[num_cache_objects++] = new Tex2MLObject(Tex2MLObject.FILL,x,max_y,max_width-1,this.getHeight(),new Color(bgred,bggreen,bgblue));


                            // Without w, the next cell starts where this cell's content stopped;
                            // with w, it starts exactly width pixels further right.
                            if ( AttribWidth == null )
                                x=ret.x;
                            else
                                x += width;

                            if ( ret.status == ParseEvent.END_DOCUMENT )
                                return ret;
                        }
                        else if ( pe.getName().toLowerCase().equals("option") )
                        {
                            // An option's label is the following text event, and its value
                            // defaults to the empty string. It is added to the SELECT object that
                            // the enclosing select element parked at objects[num_objects].
                            Attribute AttribOpt = pe.getAttribute("value");
                            String optval = "";
                            if ( AttribOpt != null )
                                optval=AttribOpt.getValue().toString();

                            String text;
                            pe = parser.read();
                            text = pe.getText();

                            Font font = Font.getFont(Font.FACE_PROPORTIONAL,bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN,Font.SIZE_SMALL);
                            g.setFont(font);
                            int width = font.stringWidth(text);

                            // x becomes the larger of itself and start_x plus this label's width.
                            // For example, labels 30 and 45 pixels wide starting at 10 leave x at
                            // 55.
                            x =( start_x + width )>x ? start_x+width : x;
                            if ( objects[num_objects] != null )
                                objects[num_objects].AddOption(text,optval);
                        }
                        else if ( pe.getName().toLowerCase().equals("select") )
                        {
                            // Creates the choice object and parks it at objects[num_objects]
                            // without advancing the counters, so option children parsed in the
                            // recursion below can add themselves to it. The counters advance only
                            // after the options have been read.
                            Attribute AttribName = pe.getAttribute("name");
                            String textname = "";
                            if ( AttribName != null )
                                textname=AttribName.getValue().toString();

                            Font font = g.getFont();
                            int fontHeight = font.getHeight();
                            Tex2MLObject obj = new Tex2MLObject( Tex2MLObject.SELECT, x, y, 0, fontHeight+2, textname );
                            objects[num_objects] = obj;
                            cache[num_cache_objects] = obj;

                            RetCoords ret = ParsePart( "select", parser, x, y, max_width, align );

                            // The width of the widest option is measured from the returned x. The
                            // drawn box gets 16 extra pixels and the pen advance 17, and max_width
                            // for later siblings shrinks by the label width.
                            int width = ret.x-x;
                            max_width = max_width-width;
                            objects[num_objects].width = width+16;
                            if ( in_form )
                            {
                                objects[num_objects].form=this_form;
                                if ( this_form != null )
                                     this_form.AddObject(objects[num_objects]);
                            }
                            num_objects++;
                            num_cache_objects++;
                            
                            x += width + 17;
                            max_y=y+fontHeight+3 > max_y ? y+fontHeight+3 : max_y;
                        }
                        else if ( pe.getName().toLowerCase().equals("b") )
                        {
                            // Bold is applied in two ways: BOLDON and BOLDOFF markers surround the
                            // enclosed content in the cache, and the bold flag is read by text
                            // measurement while that content is laid out.
                            bold = true;
                            /** Use cached objects to do the styles */
                            cache[num_cache_objects++] = new Tex2MLObject(Tex2MLObject.BOLDON);
                            RetCoords tmp = ParsePart( "b", parser, x, y, max_width, align );
                            cache[num_cache_objects++] = new Tex2MLObject(Tex2MLObject.BOLDOFF);
                            bold=false;
                            if ( tmp.status == ParseEvent.END_DOCUMENT )
                                return tmp;
                            y=tmp.max_y;
                        }
                        else if ( pe.getName().toLowerCase().equals("hr") )
                        {
                            // A horizontal rule spans max_width at the current y. With no color
                            // attribute the LINE object receives null, and y is not advanced.
                            c = GetColor( pe, "color" );
                            cache[num_cache_objects++] = new Tex2MLObject(Tex2MLObject.LINE,x,y,max_width,0,c);
                        }
                        else if ( pe.getName().toLowerCase().equals("form") )
                        {
                            // Starts a new form with name and action defaulting to null and method
                            // defaulting to POST. It makes the form current and lays out its
                            // content, so the controls inside join it.
                            in_form=true;
                            
                            String formname=null;
                            String action=null;
                            String method="POST";
                            Attribute AttribName = pe.getAttribute("name");
                            Attribute AttribAction = pe.getAttribute("action");
                            Attribute AttribMethod = pe.getAttribute("method");
                            if ( AttribName != null )
                                formname = AttribName.getValue().toString();

                            if ( AttribAction != null )
                                action = AttribAction.getValue().toString();

                            if ( AttribMethod != null )
                                method = AttribMethod.getValue().toString();

                            forms[num_forms] = new Tex2MLForm( formname, action, method );
                            this_form=forms[num_forms++];
                            
                            RetCoords ret = ParsePart( "form", parser, x, y, max_width, align );
                            if ( ret.status == ParseEvent.END_DOCUMENT )
                                return ret;
                            y=ret.max_y;
                        }
                        else if ( pe.getName().toLowerCase().equals("input") )
                        {
                            System.out.println( "In <input>" );
                            // Only inputs with a type attribute are handled. text and numeric make
                            // a text box, submit makes a button, checkbox makes a labelled toggle
                            // and hidden makes an invisible value; other types are ignored.
                            Attribute AttribType = pe.getAttribute("type");
                            if ( AttribType != null )
                            {
                                String str=AttribType.getValue().toString();
                        
                                if ( str.equals("text") || str.equals("numeric") )
                                {
                                    Attribute AttribSize = pe.getAttribute("size");
                                    Attribute AttribName = pe.getAttribute("name");
                                    String textname = "";

                                    if ( AttribName != null )
                                        textname=AttribName.getValue().toString();
                                    // size counts characters at five pixels each, so the default
                                    // of 20 gives a 100 pixel box.
                                    int size = 20;
                                    if ( AttribSize != null )
                                        size = Integer.parseInt(AttribSize.getValue().toString());

                                    Font font = g.getFont();
                                    int fontHeight = font.getHeight();
                                    int ix=x;
                                    // Centering places the box in the middle of max_width; for
                                    // example, x 0, max_width 176 and size 20 give ix 38. Right
                                    // alignment ends the box at max_width, measured from 0.
                                    if ( align == Tex2MLObject.CENTER )
                                        ix = x+(max_width-size*5)/2;
                                    else if ( align == Tex2MLObject.RIGHT )
                                        ix = max_width-size*5;
                                    Tex2MLObject obj = new Tex2MLObject ( Tex2MLObject.TEXTBOX, ix, y, size*5, fontHeight+4, textname );
                                    objects[num_objects] = obj;
                                    cache[num_cache_objects] = obj;
                                    
                                    // numeric makes the text entry screen accept only digits.
                                    if ( str.equals("numeric") )
                                        obj.numeric=true;

                                    if ( in_form )
                                    {
                                        objects[num_objects].form=this_form;
                                        if ( this_form != null )
                                             this_form.AddObject(objects[num_objects]);
                                    }

                                    
                                    num_objects++;
                                    num_cache_objects++;
                                    max_y=y+fontHeight+4 > max_y ? y+fontHeight+4 : max_y;
                                    x=x+size*5;
                                }
                                else if ( str.toLowerCase().equals("submit") )
                                {
                                    // The button label comes from value and defaults to Submit.
                                    // The box is the label width plus 10 wide and the font height
                                    // plus 6 tall.
                                    String submit = "Submit";
                                    Attribute AttribValue = pe.getAttribute("value");
                                    if ( AttribValue != null )
                                        submit = AttribValue.getValue().toString();
                                    
                                    Font font = Font.getFont(Font.FACE_PROPORTIONAL,bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN,Font.SIZE_SMALL);
                                    g.setFont(font);
                                    int fontHeight=font.getHeight();
                                    int w=font.stringWidth(submit);
                                    Tex2MLObject obj;

                                    // Inside a form the button carries the form's action;
                                    // otherwise it has only its label.
                                    if ( this_form != null )
                                    {
                                        obj = new Tex2MLObject ( Tex2MLObject.BUTTON, x, y, w+10, fontHeight+6, this_form.action, submit );
                                        objects[num_objects] = obj;
                                        cache[num_cache_objects] = obj;
                                    }
                                    else
                                    {
                                        obj = new Tex2MLObject( Tex2MLObject.BUTTON, x, y, w+10, fontHeight+6, submit);
                                        objects[num_objects] = obj;
                                        cache[num_cache_objects] = obj;
                                    }

                                    if ( in_form )
                                        objects[num_objects].form=this_form;


                                    num_objects++;
                                    num_cache_objects++;
                                    max_y=max_y > y+fontHeight+6 ? max_y : y+fontHeight+6;
                                    x=x+w+10;

                                }
                                else if ( str.toLowerCase().equals("checkbox") )
                                {
                                    // The name defaults to check, and the label is the next text
                                    // event. The box is the label width plus the font height plus
                                    // 4 wide.
                                    Attribute AttribValue = pe.getAttribute("name");
                                    String name_str="check";
                                    if ( AttribValue != null )
                                        name_str=AttribValue.getValue().toString();

                                    String text;
                                    pe = parser.read();
                                    text = pe.getText();
                                    
                                    Font font = Font.getFont(Font.FACE_PROPORTIONAL,bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN,Font.SIZE_SMALL);
                                    g.setFont(font);
                                    int fontHeight=font.getHeight();
                                    int w=font.stringWidth(text);
                                    Tex2MLObject obj = new Tex2MLObject(Tex2MLObject.CHECKBOX, x, y, w+fontHeight+4, fontHeight+6,name_str);

                                    if ( text != null )
                                        obj.text=text;

                                    objects[num_objects] = obj;
                                    cache[num_cache_objects] = obj;
                                    if ( in_form )
                                    {
                                        obj.form=this_form;
                                        if ( this_form != null )
                                            this_form.AddObject(obj);
                                    }


                                    if ( in_form )
                                        objects[num_objects].form=this_form;

                                    num_objects++;
                                    num_cache_objects++;
                                    max_y=max_y > y+fontHeight+6 ? max_y : y+fontHeight+6;
                                    x=x+w+10;
                                }
                                else if ( str.toLowerCase().equals("hidden") )
                                {
                                    // A hidden field is created only when a current form exists
                                    // and the name attribute is present. It carries the name and
                                    // value and takes no space in the layout.
                                    Attribute AttribName = pe.getAttribute("name");
                                    Attribute AttribValue = pe.getAttribute("value");
                                    String textname = "";
                                    String value = "";

                                    if ( AttribName != null )
                                        textname=AttribName.getValue().toString();
                                    if ( AttribValue != null )
                                        value=AttribValue.getValue().toString();
                                    
                                    if ( this_form != null && AttribName!=null )
                                    {
                                        Tex2MLObject obj = new Tex2MLObject( Tex2MLObject.HIDDEN,textname,value );
                                        objects[num_objects]=obj;
                                        cache[num_cache_objects] = obj;

                                        if ( in_form )
                                        {
                                            objects[num_objects].form=this_form;
                                            if ( this_form != null )
                                                this_form.AddObject(objects[num_objects]);
                                        }
                                        num_objects++;
                                        num_cache_objects++;
                                    }
                                }
                            }
                        }
                        else if ( pe.getName().toLowerCase().equals("imglogo") )
                        {
                            // Draws the owner's title image at the pen, shifted by half of
                            // max_width when al equals 2, and moves the pen right by the image
                            // width.
                            this_image=cform.titleImage;
                            int cx;
                            if ( al == 2 )
                                cx=x+max_width/2;
                            else
                                cx=x;
                                    
                            cache[num_cache_objects++] = new Tex2MLObject(this_image,cx,y,20);
                            max_y=max_y > y+this_image.getHeight() ? max_y : y+this_image.getHeight();
                            x=x+this_image.getWidth();
                        }
                        else if ( pe.getName().toLowerCase().equals("img") )
                        {
                            // Image width comes from w as pixels or as a percentage of max_width,
                            // and defaults to max_width. The width is appended to src as a query
                            // parameter, so the same src at two widths is fetched twice. src is
                            // required; a missing one throws.
                            String url;
                            int len=0,width;
                            String str_width;
                            DataInputStream is=null;

                            Attribute AttribURL = pe.getAttribute("src");
                            Attribute AttribWidth = pe.getAttribute("w");
                            str_width = AttribWidth == null ? ""+max_width : AttribWidth.getValue().toString();
                            if ( str_width.endsWith("%") )
                            {
                                int tmp = Integer.parseInt(str_width.substring(0,str_width.length()-1));
                                width = (tmp*max_width)/100;
                            }
                            else
                                width = Integer.parseInt(str_width);

                            url = AttribURL.getValue().toString()+"&width="+width;
                            int i;
                            // A linear search over the URLs fetched so far. A hit reuses the Image
                            // held by the cached object of the first fetch, so no request is made.
                            for ( i=0; i<num_images; i++ )
                            {
                                /** Have we already got this image? If so, just draw it again */
                                if ( image_urls[i].compareTo(url) == 0 )
                                {
                                    this_image=cache[image_index[i]].img;
                                    int cx;
                                    if ( al == 2 )
                                        cx=x+max_width/2;
                                    else
                                        cx=x;
                                    cache[num_cache_objects++] = new Tex2MLObject(this_image,cx,y,20);
                                    max_y=max_y > y+this_image.getHeight() ? max_y : y+this_image.getHeight();
                                    x=x+this_image.getWidth();

                                    /** Occupy a new slot that points at the image already fetched */
                                    image_urls[num_images]=url;
                                    // The new slot copies the cache index of the original rather
                                    // than i, so later lookups still reach the object that holds
                                    // the Image.
                                    image_index[num_images]=image_index[i];

                                    num_images++;
                                    break;
                                }
                            }
                            /** If this is a new image, load it and store the URL */
                            if ( i==num_images )
                            {
                                // The URL is written now, but num_images only advances when the
                                // image loads, so after a failed fetch the slot is overwritten by
                                // the next image.
                                image_urls[num_images] = url;
                                
                                HttpConnection con = (HttpConnection)Connector.open(url);
                                try {
                                int resp = con.getResponseCode();
                                // Any status other than 200 is treated as having no content. A
                                // response that does not report its length also leaves len
                                // non-positive, and the image is skipped.
                                if ( resp == HttpConnection.HTTP_OK )
                                    len = (int)con.getLength();
                                else
                                    len=-1;
                                        

                                if ( len > 0 )
                                {
                                    is = con.openDataInputStream();
                                    // Reads exactly the advertised number of bytes before decoding
                                    // them into an Image.
                                    byte[] imgdata = readImageData( is, len );
                                    this_image=Image.createImage( imgdata, 0, imgdata.length );
                                    int cx;
                                    if ( al == 2 )
                                        cx=x+max_width/2;
                                    else
                                        cx=x;
                                    // Records which cache slot holds this image so that repeated
                                    // URLs can reuse it.
                                    image_index[num_images] = num_cache_objects;
                                    cache[num_cache_objects++] = new Tex2MLObject(this_image,cx,y,al);
                                    max_y=max_y > y+this_image.getHeight() ? max_y : y+this_image.getHeight();
                                    x=x+this_image.getWidth();
                                    num_images++;
                                }
                                } finally {
                                    if ( is != null )
                                        is.close();
                                    con.close();
                                }
                            }
                        }
                        else if ( pe.getName().toLowerCase().equals("a") )
                        {
                            // A link's text is the next text event, wrapped and drawn in the link
                            // color. Its LINK object covers the text's extent and goes only into
                            // objects, because FindLineBreaks has already cached the text itself.
                            // href is required.
                            String url, text;
                            Attribute AttribURL = pe.getAttribute("href");
                            linkColor.Set(g);

                            pe = parser.read();
                            text = pe.getText();
                            TextExtent rect = FindLineBreaks(text,x,y,max_width,align,bold);
                            // y moves to just below the last wrapped line, and x is left as it
                            // was.
                            y = rect.y + rect.height;
                            max_y=y>max_y ? y : max_y;
                            url = AttribURL.getValue().toString();
                            objects[num_objects++] = new Tex2MLObject(Tex2MLObject.LINK,rect.x,rect.y,rect.width+1,rect.height,url,text,align);
                        }
                        else if ( pe.getName().toLowerCase().equals("sk") )
                        {
                            // A soft link takes href and the next text event, but it is neither
                            // drawn nor given a position; it only joins the selectable objects.
                            String url, text;
                            Attribute AttribURL = pe.getAttribute("href");
                            pe = parser.read();
                            text = pe.getText();
                            url=AttribURL.getValue().toString();
                            objects[num_objects++] = new Tex2MLObject(Tex2MLObject.SOFTLINK,url,text,this);
                        }
                        else if ( pe.getName().toLowerCase().equals("p") )
                        {
                            // A paragraph draws its text in fgcolor when that is given, and
                            // otherwise in the default foreground, wrapped within max_width. The
                            // color stays set on g for later elements.
                            String text;
                            c=GetColor(pe, "fgcolor");
                            if ( c != null )
                                c.Set(g);
                            else
                                g.setColor(fgred,fgblue,fggreen);

                            pe = parser.read();
                            text = pe.getText();
                            TextExtent rect = FindLineBreaks(text,x,y,max_width,align,bold);
                            y = rect.y + rect.height;
                            max_y=y>max_y ? y : max_y;
                        }
                    }
                    // Advances to the next event. Branches that read a text event themselves leave
                    // the following end tag for this read.
                    pe = parser.read();
                }
            // Each completed part, nested ones included, redraws the whole cache at offset 0, so
            // the page fills in step by step while it loads.
            ReDisplay(0);
            return new RetCoords(x,y,status,max_y);
        }

    /**
     * Acts on the highlighted object only while it is on screen, that is, when its index is below
     * 1000. A text box opens a text entry screen, a select opens a choice list, and a checkbox
     * toggles and redraws. For any other type, its first soft key is forwarded to the owner's
     * commandAction.
     */
    public void SelectPressed()
    {
        if ( highlight_object >= 0 && highlight_object < 1000 )
        {
            if ( objects[highlight_object].type == Tex2MLObject.TEXTBOX )
            {
                textfield = new Tex2TextField( this, this, objects[highlight_object], objects[highlight_object].name, objects[highlight_object].numeric );
                Display.getDisplay(cform).setCurrent(textfield);
            }
            else if ( objects[highlight_object].type == Tex2MLObject.SELECT )
            {
                tex2select = new Tex2Select( this, this, objects[highlight_object], objects[highlight_object].num_options );
                Display.getDisplay(cform).setCurrent(tex2select);
            }
            else if ( objects[highlight_object].type == Tex2MLObject.CHECKBOX )
            {
                objects[highlight_object].Toggle();
                objects[highlight_object].Draw( g, canvas_y );
                ReDisplay( canvas_y );
            }
            else
                cform.commandAction(objects[highlight_object].softkey,this);
        }
    }

    /**
     * Translates the key to a game action and updates the highlight and the scroll position. A
     * highlight_object of 1000 or more means the object at that index minus 1000 was chosen but is
     * still off screen. Further UP or DOWN presses scroll towards it and remove the offset once it
     * is within reach. While an object whose type is at or above SUDOKU is highlighted on screen,
     * it receives arrow and fire keys as game moves. A repaint follows every key.
     */
    public void keyPressed(int KeyCode)
    {
        int i=-1;
        int code;
        int last_hl=-1;

        code = getGameAction(KeyCode);
        // Largest scroll offset that still fills the screen. It is negative when the page is
        // shorter than the screen, and the clamps below then end at 0.
        int max_y = canvas_height - this.getHeight();

        switch ( code )
        {
        case Canvas.LEFT:
            // When the highlighted object is not a game object, LEFT falls through to the RIGHT
            // test and then to UP handling, so LEFT acts like UP. RIGHT falls through to UP in the
            // same way.
            if ( highlight_object>=0 && highlight_object < 1000 && objects[highlight_object].type >= Tex2MLObject.SUDOKU )
            {
                objects[highlight_object].GameLeft();
                ReDisplay(canvas_y);
                break;
            }
        case Canvas.RIGHT:
            if ( highlight_object>=0 && highlight_object < 1000 && objects[highlight_object].type >= Tex2MLObject.SUDOKU )
            {
                objects[highlight_object].GameRight();
                ReDisplay(canvas_y);
                break;
            }
        case Canvas.UP:
            // A game object that consumes UP, signalled by GameUp returning true, keeps the
            // highlight; otherwise the key moves the highlight or scrolls.
            if ( highlight_object >= 0 && highlight_object < 1000 && objects[highlight_object].type >= Tex2MLObject.SUDOKU 
                 && objects[highlight_object].GameUp() )
                ReDisplay(canvas_y);
            else if ( highlight_object >= 1000 )
            {
                // diff is how far the pending object lies above the top of the screen. With a 200
                // pixel screen: more than 50 above scrolls up 50; between 1 and 50 clears the
                // pending mark and scrolls so the object sits 50 pixels below the top; anything
                // else just scrolls up 50.
                int diff = canvas_y-objects[highlight_object-1000].cy;
                if ( diff > this.getHeight()/4 )
                {
                    canvas_y = canvas_y-this.getHeight()/4;
                }
                else if  ( diff > 0 )
                {
                    highlight_object=highlight_object-1000;
                    // This simplifies to canvas_y = cy minus a quarter of the screen height.
                    canvas_y=canvas_y-(this.getHeight()/4 - objects[highlight_object].cy + canvas_y);
                }
                else
                    canvas_y=canvas_y-this.getHeight()/4;
                if ( canvas_y < 0 )
                    canvas_y = 0;
                ReDisplay(canvas_y);
            }

            else if ( highlight_object > 0 )
            {
                // last_hl is below 1000 here, so the modulo leaves it unchanged; a different index
                // means PrevHighlight found an earlier visible object.
                last_hl=highlight_object;
                highlight_object=PrevHighlight(highlight_object);
                if ( last_hl%1000 != highlight_object )
                {
                    // If the new object is less than a quarter screen below the top, the view
                    // scrolls up a quarter screen. If the object is still above the new top, it is
                    // marked pending with the 1000 offset.
                    if ( ( objects[highlight_object].cy - canvas_y ) < this.getHeight()/4 )
                    {
                        canvas_y=canvas_y-this.getHeight()/4;
                        if ( canvas_y < 0 )
                            canvas_y = 0;
                        if ( objects[highlight_object].cy < canvas_y )
                            highlight_object+=1000;
                    }
                    else if ( ( objects[highlight_object].cy - canvas_y ) < this.getHeight()/4 )
                        canvas_y=canvas_y-(this.getHeight()/4 - objects[highlight_object].cy + canvas_y);
                }
                else
                {
                    // With no earlier visible object, the view scrolls up a quarter screen, and
                    // the current object is marked pending if it now lies above the top.
                    canvas_y=canvas_y-this.getHeight()/4;
                    if ( canvas_y < 0 )
                        canvas_y=0;
                    if ( objects[highlight_object].cy < canvas_y || (canvas_y - objects[highlight_object].cy) > this.getHeight() )
                        highlight_object+=1000;
                }
                if ( canvas_y < 0 )
                    canvas_y = 0;
                ReDisplay(canvas_y);
            }
            else if ( highlight_object == 0 )
            {
                // With object 0 highlighted or no highlight at all, the view scrolls up a tenth of
                // the screen and stops at the top.
                canvas_y=canvas_y-this.getHeight()/10;
                if ( canvas_y < 0 )
                    canvas_y=0;
                ReDisplay(canvas_y);
            }
            else
            {
                canvas_y=canvas_y-this.getHeight()/10;
                if ( canvas_y < 0 )
                    canvas_y=0;
                ReDisplay(canvas_y);
            }
            break;
        case Canvas.DOWN:
            // A game object that consumes DOWN keeps the highlight.
            if ( highlight_object >= 0 && highlight_object < 1000 && objects[highlight_object].type >= Tex2MLObject.SUDOKU 
                && objects[highlight_object].GameDown() )
            {
                ReDisplay(canvas_y);
            }
            else if ( highlight_object >= 1000 )
            {
                System.out.println( "Object at " + objects[highlight_object-1000].cy + " canvas at " + canvas_y + " Highlight " + highlight_object );
                // If the pending object is still more than a screen below the top, the view
                // scrolls a quarter screen. Otherwise the mark is cleared and the view scrolls so
                // the object sits three quarters down; for example, screen 200 and cy 500 give
                // canvas_y 350.
                if ( objects[highlight_object-1000].cy - canvas_y > this.getHeight() )
                    canvas_y = canvas_y + this.getHeight()/4;
                else
                {
                    System.out.println( "Removing -1000");
                    highlight_object=highlight_object-1000;
                    canvas_y=canvas_y + (objects[highlight_object].cy-canvas_y) - 3*this.getHeight()/4;
                }
                System.out.println( "HERE1 canvas_y = " + canvas_y );
                ReDisplay(canvas_y);
            }
            else
            {
                if ( highlight_object >= 0 )
                {
                    // Moves to the next visible object. If it lies more than three quarters of the
                    // screen below the top and beyond the screen, it is marked pending and the
                    // view scrolls a tenth. If it is within the screen, the view scrolls so the
                    // object sits exactly three quarters down; for example, screen 200, canvas_y 0
                    // and cy 180 give canvas_y 30. The result is clamped to the range 0 through
                    // max_y.
                    highlight_object=NextHighlight(highlight_object);
                    if ( (objects[highlight_object].cy - canvas_y) > 3*this.getHeight()/4 )
                    {
                        /** Is it below the bottom of the screen? */
                        if ( (objects[highlight_object].cy - canvas_y) > this.getHeight() )
                        {
                            System.out.println( "Highlight object at " +  objects[highlight_object].cy + " canvas_y is " + canvas_y );
                            canvas_y += this.getHeight()/10;
                            highlight_object += 1000;
                        }
                        else
                            canvas_y = objects[highlight_object].cy - 3*this.getHeight()/4;

                        if ( canvas_y > max_y )
                            canvas_y = max_y;
                        if ( canvas_y < 0 )
                            canvas_y = 0;
                        ReDisplay(canvas_y);
                    }
                    System.out.println( "HERE2 canvas_y = " + canvas_y );
                }
                else
                {
                    // With no highlight at all, DOWN is plain scrolling by a tenth of the screen.
                    canvas_y += this.getHeight()/10;
                    if ( canvas_y > max_y )
                        canvas_y = max_y;
                    if ( canvas_y < 0 )
                        canvas_y = 0;
                    ReDisplay(canvas_y);
                }
            }
            break;
        case Canvas.FIRE:
            // FIRE goes to the game object while it is highlighted on screen; otherwise
            // SelectPressed handles it.
            if ( highlight_object >= 0 && highlight_object < 1000 && objects[highlight_object].type >= Tex2MLObject.SUDOKU )
            {
                objects[highlight_object].GameSelect();
                break;
            }
            SelectPressed();
            break;
        }
        repaint();
    }

    /**
     * Word-wraps msg into lines no wider than w minus 2 pixels, using the small proportional font
     * (bold when requested) and breaking at spaces and newlines. Each line is drawn at once onto
     * the off-screen image and is also cached as a text object with the current color and
     * alignment. Lines start at y and move down one font height each. Returns the block's extent:
     * the widest measured line, the number of lines times the font height, and x shifted for
     * center or right alignment.
     */
    public TextExtent FindLineBreaks(String msg, int x, int y, int w, int align, boolean bold)
    {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL,bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN,Font.SIZE_SMALL);
        g.setFont(font);
        int fontHeight=font.getHeight();
        int endIndex=0,index=0,index1=0, index2=0, width=0, max_width=0;
        int beginIndex=0;
        int ystart=y;
        boolean end=false;

        while ( !end )
        {
            // Extends the candidate line word by word; endIndex keeps the last break that still
            // fit while index probes the next one.
            while ( width < (w-2) && index >= 0 )
            {
                endIndex = index;
                index1 = msg.indexOf (" ", index + 1);
                index2 = msg.indexOf ("\n", index + 1);
                // Takes whichever of the next space or the next newline comes first; a newline
                // ends the line at once.
                if ( index1 >= 0 && ( index2 < 0 || index2 >= index1 ))
                    index = index1;
                else
                    index=index2;
                
                if ( index < 0 )
                    index=msg.length();

                width = font.stringWidth(msg.substring(beginIndex,index));
                // At a newline the line ends there if it fits, and otherwise at the previous
                // break.
                if ( index == index2 )
                {
                    if ( width < w-2 )
                        endIndex=index;
                    break;
                }
                else if ( index >= msg.length() )
                {
                    if ( width < w-2 )
                    {
                        end=true;
                        endIndex=msg.length();
                    }
                    break;
                }
            }

            // A single word wider than the line cannot be broken, so it is emitted whole on a line
            // of its own. If that word reaches the end of msg, wrapping finishes.
            if ( endIndex <= beginIndex )
            {
                endIndex=index;
                if ( index == msg.length() )
                    end=true;
            }

            // A newline that ended the previous line is skipped so it is not drawn at the start of
            // this line.
            if ( beginIndex < endIndex && msg.charAt(beginIndex) == '\n' )
                beginIndex++;

            // Captures the current color of g so the cached line redraws in the same color later.
            Color c = new Color(g);
            switch ( align )
            {
            case Tex2MLObject.LEFT:
                g.drawString(msg.substring(beginIndex,endIndex),x,y,Graphics.TOP | Graphics.LEFT);
                cache[num_cache_objects++]=new Tex2MLObject(msg.substring(beginIndex,endIndex),x,y,Tex2MLObject.LEFT,c);
                break;
            case Tex2MLObject.CENTER:
                // Centered lines anchor at the middle of the column, and right-aligned lines
                // anchor at its right edge.
                g.drawString(msg.substring(beginIndex,endIndex),x+w/2,y,Graphics.TOP | Graphics.HCENTER);
                cache[num_cache_objects++]=new Tex2MLObject(msg.substring(beginIndex,endIndex),x+w/2,y,Tex2MLObject.CENTER,c);
                break;
            case Tex2MLObject.RIGHT:
                g.drawString(msg.substring(beginIndex,endIndex),x+w,y,Graphics.TOP | Graphics.RIGHT);
                cache[num_cache_objects++]=new Tex2MLObject(msg.substring(beginIndex,endIndex),x+w,y,Tex2MLObject.RIGHT,c);
                break;
            }

            beginIndex=endIndex;
            y+=fontHeight;
            if ( width > max_width )
                max_width = width;
            // Drops one space after the break so the next line does not start with it.
            if ( ((beginIndex)<(msg.length()-1)) && msg.charAt(beginIndex) == ' ' )
                beginIndex++;
            width=0;
            index = endIndex;
        }

        // The returned x is the left edge of the text block. For center alignment, x 0, w 176 and
        // a widest line of 100 give 38.
        switch ( align )
        {
        case Tex2MLObject.LEFT:
            return new TextExtent(x,ystart,max_width,y-ystart);
        case Tex2MLObject.CENTER:
            return new TextExtent(x+w/2-max_width/2,ystart,max_width,y-ystart);
        case Tex2MLObject.RIGHT:
            return new TextExtent(x+w-max_width,ystart,max_width,y-ystart);
        }

        return new TextExtent(x,ystart,max_width,y-ystart);
    }

    /**
     * Copies the off-screen page image to the screen, outlines the highlighted object at the
     * current scroll offset, and draws a scrollbar in the rightmost six pixels. Until loading
     * finishes, it also draws a Loading banner at the bottom right.
     */
    public void paint(Graphics g)
    {
        int w=this.getWidth();
        int h=this.getHeight();
        int max_y = canvas_height - this.getHeight();

        g.setGrayScale(255);
        g.fillRect(0,0,w,h);
        int first=0;

        Font font = g.getFont();
        int fontHeight = font.getHeight();
        Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL);
        int visible_options=h/fontHeight;
        int y=0;
        g.setGrayScale(0);
        g.setFont(font);
        int endIndex=0, index=0, index1=0, index2=0, width=0;
        int beginIndex=0;
        int visible_lines=0;
        int img_index=0;
        boolean end=false;
        
        g.drawImage(canvas,0,0,Graphics.TOP | Graphics.LEFT);

        // A pending index of 1000 or more fails the num_objects test, because objects holds only
        // 64 entries. So no outline is drawn while the chosen object is off screen.
        if ( highlight_object>=0 && highlight_object < num_objects ) 
        {
            linkColor.Set(g);
            objects[highlight_object].DrawHighlight(g,-canvas_y);
        }

        g.drawRect(w-6,0,w,h-1);
        g.setGrayScale(255);
        g.fillRect(w-5, 1, w-1, h-2);
        g.setGrayScale(160);

        // The thumb's position and length are the visible window's share of the page; for example,
        // screen 200, page 800 and canvas_y 200 give a thumb at 50 that is 50 long. max_y above 0
        // also ensures canvas_height is non-zero for these divisions. A page no taller than the
        // screen gets a full-length thumb.
        if ( max_y > 0 )
            g.fillRect(w-5, h*canvas_y/canvas_height, 5, (h*h)/canvas_height);
        else
            g.fillRect(w-5, 0, w-1, h);
        
        /** Indicate in lower right that page has not loaded yet */
        if ( !loaded )
        {
            g.setGrayScale(255);
            g.fillRect(0, h-fontHeight, w, fontHeight);
            g.setGrayScale(0);
            g.drawString( "Loading...", getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT );
        }
        return;
}
    /**
     * Returns the index of the next object after index whose Visible reports true, or index itself
     * when none follows, so the highlight stays on the last visible object.
     */
    public int NextHighlight( int index ) 
    {
        int new_index=index+1;
        System.out.println( "Highlight " + new_index );
        while ( new_index < num_objects && !objects[new_index].Visible() )
            new_index++;

        if ( new_index >= num_objects )
            new_index=index;

        return new_index;
    }

    /**
     * Searches backwards in the same way as NextHighlight, returning index itself when no earlier
     * visible object exists.
     */
    public int PrevHighlight( int index )
    {
        int new_index=index-1;

        while ( new_index >= 0 && !objects[new_index].Visible() )
            new_index--;
        if ( new_index < 0 )
            new_index=index;

        return new_index;
    }
    

    /**
     * Reads exactly len bytes in chunks of at most 1024; for example, 2500 bytes take at least
     * three reads of 1024, 1024 and 452. A stream that ends early throws EOFException rather than
     * returning a short image.
     */
    private static byte[] readImageData( DataInputStream is, int len ) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int remaining = len;
        while ( remaining > 0 )
        {
            int n = is.read( buf, 0, remaining < buf.length ? remaining : buf.length );
            if ( n < 0 )
                throw new EOFException();
            out.write( buf, 0, n );
            remaining -= n;
        }
        return out.toByteArray();
    }

    public static final int IMAGE = -2;
    public static final int END_DOCUMENT = 65535;

    /**
     * Choice screen for a SELECT object that lists its options. OK stores the choice in the
     * object, redraws the object on the page image and returns to the page canvas.
     */
    private static class Tex2Select extends FastChoiceGroup implements CommandListener {
        XMLCanvas canvas;
        Tex2MLObject object;
        public final Command TFokCommand;
        /**
         * SelectPressed passes the same XMLCanvas as both owner and canvas; owner supplies the
         * Graphics, scroll offset and MIDlet.
         */
        private final XMLCanvas owner;


        public Tex2Select(XMLCanvas a_owner, XMLCanvas canvas, Tex2MLObject object, int num_options)
        {
            super( "Select Option " + object.name, object.options, null, null );
            owner=a_owner;
            TFokCommand = new Command("OK",Command.OK, 1);
            n_options = num_options;
            this.object=object;
            this.canvas = canvas;
            listener=this;
            addCommand(TFokCommand);
            setCommandListener(this);
        }

        public void commandAction(Command c, Displayable d)
        {
            // Either this screen's own OK or the inherited okCommand confirms the choice; other
            // commands are ignored.
            if ( c == TFokCommand || c == okCommand )
            {
                // Stores the entry of values at the chosen index as the object's text, and the
                // index itself as selected_option.
                object.text = object.values[getValue()];
                object.selected_option=getValue();
                object.Draw(owner.g,-owner.canvas_y);
                Display.getDisplay(owner.cform).setCurrent( canvas );
                canvas.repaint();
            }
        }
    }

    /**
     * Text entry screen for a TEXTBOX object, titled with the object's name. It holds up to 50
     * characters, accepts only digits for numeric boxes, and always starts empty. OK copies the
     * entered string into the object's text and returns to the page canvas.
     */
    private static class Tex2TextField extends TextBox implements CommandListener {
        
        XMLCanvas canvas;
        Tex2MLObject object;
        public final Command TFokCommand;
        private final XMLCanvas owner;
        

        public Tex2TextField(XMLCanvas a_owner, XMLCanvas canvas, Tex2MLObject object, String title, boolean numeric )
        {
            super( title, "", 50, numeric ? TextField.NUMERIC : TextField.ANY );
            owner=a_owner;
            TFokCommand = new Command("OK",Command.OK, 1);
            this.canvas = canvas;
            this.object = object;
            addCommand(TFokCommand);
            setCommandListener(this);
        }

        public void commandAction(Command c, Displayable d)
        {
            if ( c == TFokCommand )
            {
                object.text = getString();
                System.out.println( "Set text to " + object.text );
                Display.getDisplay(owner.cform).setCurrent( canvas );
                // Replays the cache at the current scroll offset so the new text appears on the
                // page.
                canvas.ReDisplay(owner.canvas_y);
            }
        }
    }

}
