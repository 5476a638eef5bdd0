/*
 * Renders a small tagged markup message onto a scrollable MIDP canvas, including forms, images,
 * sudoku grids and crossword grids, and lets the keypad move between its interactive parts. parse
 * feeds the text through a kXML tree into the recursive layoutElements, which places each tag.
 * Drawable pieces go into items and interactive ones into elements, while layoutText wraps text
 * and draws it into an off-screen buffer. render redraws all items into that buffer at a scroll
 * offset, and paint copies the buffer to the screen with a highlight box and a scroll bar.
 * keyPressed moves the highlight, the grid cursor or the scroll offset, and FIRE hands the
 * highlighted element to an editor or to the midlet; the buffer must exist before parse runs.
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
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.kxml.Attribute;
import org.kxml.kdom.Document;
import org.kxml.kdom.TreeParser;
import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

public final class CrosswordCanvas extends Canvas
{
	/**
	 * Supplies the title image for imglogo tags and receives the primary command of activated
	 * elements.
	 */
	Crossword_2 midlet;
	private String html;
	
	/**
	 * Image most recently placed by an imglogo or img tag; it sets the height and advance of that
	 * placement.
	 */
	private Image lastImage;
	/**
	 * Image cache keys in the form src + "&width=" + width, parallel to imageSlots; both are
	 * filled up to imageCount.
	 */
	private String[] imageUrls=new String[32];
	/**
	 * For each cache key, the index in items of the item that holds the already downloaded image.
	 */
	private int[] imageSlots=new int[32];
	private int imageCount=0;
	
	/**
	 * Everything render draws, in drawing order, including text lines, backgrounds, rules, images,
	 * bold markers and widgets; itemCount is the next free slot.
	 */
	private CrosswordItem[] items = new CrosswordItem[256];
	/**
	 * Interactive or submittable objects in document order; highlightIndex and the navigation code
	 * index this array, and elementCount is its next free slot.
	 */
	private CrosswordItem[] elements=new CrosswordItem[64];
	/**
	 * Forms in the order their tags open; the latest one, forms[formCount-1], is the one that
	 * later fields join.
	 */
	private ObjectForm[] forms=new ObjectForm[32];
	/**
	 * Grid that nested clue tags add words to; the crossword tag sets it before laying out its
	 * children.
	 */
	private CrosswordItem currentCrossword=null;
	
	private int elementCount=0;
	private int itemCount = 0;
	private int formCount = 0;
	/**
	 * Vertical scroll offset in pixels; render draws items shifted up by it, and paint offsets the
	 * highlight box and the scroll bar by it.
	 */
	int canvas_y = 0;
	/**
	 * Bottom of the laid-out document, from the root span's maxY; it drives scroll clamping and
	 * the size of the scroll bar thumb.
	 */
	private int documentHeight = 0;
	/**
	 * Off-screen image that all layout and render drawing goes into; paint only copies it to the
	 * screen.
	 */
	private Image buffer;
	/**
	 * Page background, white unless the root's bgcolor sets it; render and table cell backgrounds
	 * reuse it.
	 */
	private int bgRed = 255;
	private int bgBlue = 255;
	private int bgGreen = 255;
	private int textRed = 0;
	private int textGreen = 0;
	private int textBlue = 0;
	/**
	 * -1 means no highlight, 0 to 999 is an index into elements, and index + 1000 marks a
	 * highlighted element scrolled off screen, which paint then leaves unboxed.
	 */
	private int highlightIndex = -1;
	/**
	 * Set while a b tag's children are laid out, so text, options, submits and checkboxes pick the
	 * bold font.
	 */
	private boolean bold = false;
	/**
	 * Becomes true only at the end of a parse that throws nothing; until then paint shows a
	 * loading banner.
	 */
	private boolean completed = false;
	/**
	 * Colour for link text and for the highlight rectangle; the root's link attribute can replace
	 * it.
	 */
	private RgbColor linkColor = new RgbColor(0, 0, 255);
	Graphics graphics;
	private TextInputBox dlgBox;
	private OptionMenu menuBox;
	/**
	 * Set by a form tag; while it is true, each layoutElements call takes the latest form as
	 * currentForm and fields are added to it.
	 */
	private boolean inForm;
	private ObjectForm currentForm = null;

	public CrosswordCanvas(String strHtml, Crossword_2 midlet)
	{
		
			html = strHtml; 
			this.midlet=midlet;			
			// The buffer is sized to the canvas once, so layout widths and render both assume the
			// canvas size at construction.
			buffer = Image.createImage(this.getWidth(), this.getHeight());
			graphics = buffer.getGraphics();
		
	}
	
		

	/**
	 * Encodes the stored markup to bytes, builds a kXML document and walks it with a TreeParser,
	 * expecting the first event to be a msg element. Its bgcolor fills the buffer and becomes the
	 * page background, its link sets the link colour, and its children are laid out across the
	 * full canvas width from the top. On success completed is set and the first element is
	 * highlighted. Any exception only prints a message, so completed stays false and the loading
	 * banner remains. A different root lays out nothing but still completes.
	 */
	public final void parse()
	{
		try {			
			byte b[]=html.getBytes();
			InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(b));
	
			Document document = new Document();
			document.parse(new XmlParser(isr));
			TreeParser xr = new TreeParser(document);
			ParseEvent event = xr.read();
			if (event.getName().equals("msg")) {
				RgbColor c = parseColor(event, "bgcolor");
				if (c != null) {
					c.applyColor(graphics);
					// The colour is kept in fields because render repaints the whole background on
					// every redraw.
					bgRed = c.red;
					bgGreen = c.green;
					bgBlue = c.blue;
					graphics.fillRect(0, 0, getWidth()-1, getHeight());
				}
				// Text defaults to black, whatever the background.
				graphics.setColor(0, 0, 0);
				c = parseColor(event, "link");
				if (c != null) {
					linkColor = c;
				}
				Span span = layoutElements("msg", xr, 0, 0, getWidth(), 1);
				documentHeight = span.maxY;
			}
			completed = true;
			if (elementCount > 0) {
				// Starting at element 0 means the first DOWN press searches onward from the top of
				// the document.
				highlightIndex = 0;
			}
		} catch (Exception e) {
			
			System.out.println("Exception in ParseAndDisplay+ "+e.getMessage());
		}
	}

	/**
	 * Clears the buffer to white, fills it with the page background and redraws every item in
	 * order with its y shifted by -canvas_y, then asks for a repaint. The check box toggle and the
	 * key handlers call it after changing state; layoutElements calls it with 0. A failing item
	 * draw only prints a message, and the remaining items are skipped.
	 */
	public final void render(int canvas_y) {
		graphics.setGrayScale(255);
		graphics.fillRect(0, 0, this.getWidth()-1, this.getHeight());
		try { 	
			graphics.setColor(bgRed, bgGreen, bgBlue);
			graphics.fillRect(0, 0, this.getWidth()-1, this.getHeight());
			for (int i = 0; i< itemCount; i++) {
				items[i].draw(graphics, -canvas_y);
			}
		} catch (Exception e) {
			System.out.println("Exception + "+e.getMessage());
		}
		this.repaint();
	}

	// Reads an attribute of the form "#rrggbb"
	private static RgbColor parseColor(ParseEvent event, String strAttName) {
		Attribute att;

		att = event.getAttribute(strAttName);
		if (att != null) {
			String bgcolor = att.getValue().toString();
			bgcolor=bgcolor.substring(1);	
			int red = (int)Long.parseLong(bgcolor.substring(0,2), 16);
			int green = (int)Long.parseLong(bgcolor.substring(2,4),16);
			int blue = (int)Long.parseLong(bgcolor.substring(4,6),16);
			
			return new RgbColor(red, green, blue);
		}
		return null;
	}
	
		
	/**
	 * Returns the first element of type 14, which only crossword tags create, or null if the
	 * document has none.
	 */
	public final CrosswordItem findCrossword() {
		for (int i=0;i<elementCount;i++)
		{
			if (elements[i].type==14) //crossword
				return elements[i];
		}
		return null;
	}
	
	/**
	 * Maps a command back to the element that owns it by identity. Types 1, 2, 13 and 14 match on
	 * their primary, clear or sms command, and type 4 matches only on its primary command. Other
	 * types never match, and the result is null when nothing owns the command.
	 */
	public final CrosswordItem findItem(Command c) {
		for (int i=0;i<elementCount;i++)
		{
			switch (elements[i].type) {
				case 1: 				
				case 2:
				case 13:
				case 14: if (elements[i].primaryCommand==c || elements[i].clearCommand==c || elements[i].smsCommand==c)
												return elements[i];
											  break;
				case 4:	  if (elements[i].primaryCommand==c)
												return elements[i]; 
											  break;
			}									
		}
		return null;
	}
	
	// Lays out markup up to the closing tag of terminator; status END_DOCUMENT: the document ended
	private Span layoutElements(String terminator, TreeParser xr, int canvasX, int start_y, int width, int textAlign) throws IOException {
		
			int left = canvasX; int max_y = start_y;
			int align = textAlign;
			int termination = 0;
			String strMessage = null;
			ParseEvent event = xr.read();
			// Entering any nested layout inside a form points currentForm at the most recently
			// opened form.
			if (inForm) currentForm = forms[formCount-1];
			while (termination != ParseEvent.END_DOCUMENT && !(event.getType() == ParseEvent.END_TAG && event.getName().equals(terminator))) {
				switch (event.getType()) {
					case ParseEvent.END_DOCUMENT:
						termination = ParseEvent.END_DOCUMENT;
						break;
					case ParseEvent.END_TAG: 
						termination = ParseEvent.END_TAG;
						break;
					case ParseEvent.START_TAG:
						if (event.getName().toLowerCase().equals("table")) {
							int tableWidth;
							Attribute att=event.getAttribute("w");
							if (att == null) {
								tableWidth = width;
							} else {
								strMessage = att.getValue().toString();
								if (strMessage.endsWith("%")) {
									// A percent width is taken of the enclosing width; for example
									// w="50%" inside width 240 gives a 120 pixel table.
									int p=Integer.parseInt(strMessage.substring(0, strMessage.length()-1));
									tableWidth = p*width/100;
								} else {
									tableWidth = Integer.parseInt(strMessage);
								}
							}
							Span span = layoutElements("table", xr, canvasX, start_y, tableWidth, align);
							if (span.status == ParseEvent.END_DOCUMENT) return span; 
							start_y = span.maxY;
						} else if (event.getName().toLowerCase().equals("sudoku")) {						
							Attribute att=event.getAttribute("name");
							String name="";
							if (att!=null) name=att.getValue().toString();
							// The grid text is expected as the event right after the start tag.
							ParseEvent textEvent = xr.read();
							String grid = textEvent.getText();
							
							// Type 13 is built with the layout width and the screen height, and it
							// is also registered in elements so it can hold the highlight.
							CrosswordItem item = new CrosswordItem(13, name, grid, width, getHeight(), this);
							items[itemCount++] = item;
							elements[elementCount++] = item;
							if (inForm && currentForm != null) {
								currentForm.addObject(item);
							}
							// The cursor moves below the grid unless something on this row already
							// reaches lower.
							start_y = max_y = (max_y > start_y+item.height) ? max_y : start_y+item.height;
						} else if (event.getName().toLowerCase().equals("clue")) {
							int x = 0;
							int y = 0;
							int n = 0;
							String dir = null;
							String word = null;
							Attribute att=event.getAttribute("x");
							// Missing x, y or n default to 0, and a missing dir or answer stays
							// null.
							if (att != null) x = Integer.parseInt(att.getValue().toString().trim());
							att = event.getAttribute("y");
							if (att != null) y = Integer.parseInt(att.getValue().toString().trim());
							att = event.getAttribute("dir");
							if (att != null) dir = att.getValue().toString();
							att = event.getAttribute("n");
							if (att != null) n = Integer.parseInt(att.getValue().toString().trim());
							att = event.getAttribute("a");
							if (att != null) word = att.getValue().toString();
							
							ParseEvent textEvent = xr.read();
							String text = textEvent.getText();
							System.out.println("Adding clue "+text);
							// Requires an enclosing crossword tag, because currentCrossword is
							// only set when one starts.
							currentCrossword.addWord(x, y, dir, n, text, word);						
						} else if (event.getName().toLowerCase().equals("crossword")) {						
							Attribute att=event.getAttribute("name");
							String name="";
							if (att!=null) name=att.getValue().toString();
							CrosswordItem item = new CrosswordItem(14, name, null, width, getHeight(), this);
							items[itemCount++] = item;
							elements[elementCount++] = item;
							// Set before the nested layout so that the clue tags inside it add
							// their words to this grid.
							currentCrossword = item;
							if (inForm && currentForm != null) {
								currentForm.addObject(item);
							}
							
							Span span = layoutElements("crossword", xr, canvasX, start_y, width, align);
							if (span.status == ParseEvent.END_DOCUMENT) return span; 
							if (inForm && currentForm != null) {
								currentForm.addObject(item);
							}
							// After its clues have been added, the grid is cut to at most one
							// screen tall.
							if (item.height > getHeight()) item.height = getHeight();
							start_y = max_y = (max_y > start_y+item.height) ? max_y : start_y+item.height;
							
						} else if (event.getName().toLowerCase().equals("br")) {
																					
							// The current graphics font decides the line step; later text and
							// widgets may have changed it.
							int lineHeight = graphics.getFont().getHeight();
							if (max_y > (start_y+lineHeight)) {
								start_y = max_y;
							} else {
								start_y += lineHeight;
							}
								
							// A line break returns the cursor to the canvas's left edge, not to
							// the enclosing cell's left edge.
							canvasX = 0;
							
						} else if (event.getName().toLowerCase().equals("tr")) {
							Span span = layoutElements("tr", xr, canvasX, start_y, width, align);
							if (span.status == ParseEvent.END_DOCUMENT) return span; 
							start_y = span.maxY;
							
						} else if (event.getName().toLowerCase().equals("td")) {
							Attribute att=event.getAttribute("w");
							int tdWidth, colWidth;
							if (att == null) {
								tdWidth = width;
								colWidth = tdWidth;
								
							} else {
								strMessage = att.getValue().toString();
								if (strMessage.endsWith("%")) {
									int p=Integer.parseInt(strMessage.substring(0, strMessage.length()-1));
									// Percent cell widths are taken of width-5, so w="50%" inside
									// width 240 gives 117 pixels.
									tdWidth = p*(width-5)/100;
								} else {
									tdWidth = Integer.parseInt(strMessage);
								}
								colWidth = tdWidth;
								
							}
							RgbColor c = parseColor(event, "bgcolor");
							if (c != null) {
								// A cell with bgcolor first adds a filled type-9 rectangle from
								// the cell origin, drawn before its content.
								items[itemCount++] = new CrosswordItem(9, canvasX, start_y, width-1, getHeight()-1, c);
							}
							// Alignment is reset to left for each cell unless its align attribute
							// says center or right.
							align = 1;
							Attribute alignAtt=event.getAttribute("align");
							if (alignAtt != null) {
								strMessage = alignAtt.getValue().toString();
								if (strMessage.toLowerCase().equals("center")) {
									align = 2;
								} else if (strMessage.toLowerCase().equals("right")) {
									align = 3;
								}									
							}
							Span span = layoutElements("td", xr, canvasX, start_y, colWidth, align);
							// The row's bottom becomes the lowest of its cells so far.
							max_y = (span.maxY > max_y) ? span.maxY : max_y;
							if (c != null) {
								// After the content, a second type-9 rectangle in the page
								// background colour is added, starting at the row's current
								// bottom.
								items[itemCount++] = new CrosswordItem(9, canvasX, max_y, width-1, getHeight(), new RgbColor(bgRed,bgGreen, bgBlue));
							}
							if (att==null) {
								// A cell without a width ends wherever its content left the
								// cursor; one with a width advances by exactly that width.
								canvasX = span.x;
							} else {
								canvasX += tdWidth;
							}
							if (span.status == ParseEvent.END_DOCUMENT) return span; 
						
						} else if (event.getName().toLowerCase().equals("option")) {
							Attribute att=event.getAttribute("value");
							String name="";
							if (att!=null) name=att.getValue().toString();
							ParseEvent textEvent = xr.read();
							String strText = textEvent.getText();
							Font font = Font.getFont(Font.FACE_PROPORTIONAL, bold?Font.STYLE_BOLD:Font.STYLE_PLAIN, Font.SIZE_SMALL);
							graphics.setFont(font);
							int lineHeight = font.getHeight();
							strMessage=strText;
														
							int textWidth = font.stringWidth(strMessage);
							// left is the select's x in this nested call, so canvasX ends at the
							// right edge of the widest option.
							canvasX = (left + textWidth) > canvasX ? (left+textWidth) : canvasX;
							// The enclosing select stores its item at elements[elementCount]
							// without advancing the count, so each option appends its label and
							// value to that item.
							if (elements[elementCount] != null) {
								elements[elementCount].optionLabels[elements[elementCount].optionCount]=new String(strText);
								elements[elementCount].optionValues[elements[elementCount].optionCount]=new String(name);
								elements[elementCount].optionCount++;
							}
							
						} else if (event.getName().toLowerCase().equals("select")) {
						
							Attribute att=event.getAttribute("name");
							String name="";
							if (att!=null) name=att.getValue().toString();
							Font font = graphics.getFont();
							int lineHeight = font.getHeight();
							// Created with width 0; the width is set once the nested options have
							// been measured.
							CrosswordItem item = new CrosswordItem(5, canvasX, start_y, 0, lineHeight+2, name);
							elements[elementCount] = item;
							items[itemCount] = item;
							Span span = layoutElements("select", xr, canvasX, start_y, width, align);
							// For example, a select at x 10 with options 30 and 45 pixels wide
							// gets span.x 55, so span_width is 45, the box is 61 wide and the
							// cursor moves to 72.
							int span_width = span.x - canvasX;
							width -= span_width;
							elements[elementCount].width=span_width+16;
							if (inForm && currentForm != null) {
								currentForm.addObject(elements[elementCount]);
							}
							// The counters advance only now, so the nested option tags can address
							// this select at the current free slot.
							elementCount++; itemCount++;
							canvasX += span_width+17;
							max_y = (start_y+lineHeight+3 > max_y) ? start_y+lineHeight+3 : max_y;
							
						} else if (event.getName().toLowerCase().equals("b")) {
							bold = true;
							// Types 11 and 12 enclose the bold content in items, so render passes
							// through the bold switch in drawing order.
							items[itemCount++] = new CrosswordItem(11);
							Span span = layoutElements("b", xr, canvasX, start_y, width, align);
							items[itemCount++] = new CrosswordItem(12);
							bold = false;
							if (span.status == ParseEvent.END_DOCUMENT) return span; 
							start_y = span.maxY;
						} else if (event.getName().toLowerCase().equals("hr")) {
							RgbColor c = parseColor(event, "color");
							// A missing color attribute passes null as the rule's colour.
							items[itemCount++] = new CrosswordItem(10, canvasX, start_y, width, 0, c);
							
						} else if (event.getName().toLowerCase().equals("form")) {												
							inForm = true;
							// The method defaults to POST and the name and action stay null when
							// their attributes are absent.
							String formName=null, formAction=null, formMethod="POST";
							Attribute xaName=event.getAttribute("name");
							Attribute xaAction=event.getAttribute("action");
							Attribute xaMethod=event.getAttribute("method");
							if (xaName != null)	formName = xaName.getValue().toString();
							if (xaAction != null) formAction = xaAction.getValue().toString();
							if (xaMethod != null) formMethod = xaMethod.getValue().toString();
							forms[formCount] = new ObjectForm(formName, formAction, formMethod);
							currentForm = forms[formCount++];
							Span span = layoutElements("form", xr, canvasX, start_y, width, align);
							if (span.status == ParseEvent.END_DOCUMENT) return span; 
							start_y = span.maxY;
							
						} else if (event.getName().toLowerCase().equals("input")) {
							System.out.println("In <input>");
							Attribute att=event.getAttribute("type");
							if (att != null) {
								String strType=att.getValue().toString();
								if (strType.equals("text") || strType.equals("numeric")) {
									Attribute att2=event.getAttribute("size");
									Attribute att3=event.getAttribute("name");
									String name="";
									if (att3!=null) name=att3.getValue().toString();
									// Each size unit is 5 pixels, so the default size 20 gives a
									// 100 pixel box.
									int charWidth = 20;
									if (att2!=null) charWidth=Integer.parseInt(att2.getValue().toString());
									Font font = graphics.getFont();
									int lineHeight = font.getHeight();
									int boxStarts = canvasX;
									// Centering offsets the box by half the unused width, for
									// example (240-100)/2 = 70; right alignment puts it at
									// width-100 measured from the left edge.
									if (align==2) boxStarts += (width-charWidth*5)/2;
									else if (align==3) boxStarts = width-charWidth*5;
									CrosswordItem item = new CrosswordItem(3, boxStarts, start_y, charWidth*5, lineHeight+4, name);
									elements[elementCount] = item;
									items[itemCount] = item;
									// The numeric flag is later passed to the text input box that
									// FIRE opens.
									if (strType.equals("numeric")) item.numeric=true;
									if (inForm && currentForm != null) {
										currentForm.addObject(elements[elementCount]);
									}
									elementCount++; itemCount++;
									max_y = (max_y > start_y+lineHeight+4) ? max_y : start_y+lineHeight+4;
									canvasX += charWidth*5;
								} else if (strType.toLowerCase().equals("submit")) {
									Attribute att2=event.getAttribute("value");
									String strText="Submit";
									if (att2!=null) strText=att2.getValue().toString();
									Font font = Font.getFont(Font.FACE_PROPORTIONAL, bold?Font.STYLE_BOLD:Font.STYLE_PLAIN, Font.SIZE_SMALL);
									graphics.setFont(font);
									strMessage=strText;
									int lineHeight = font.getHeight();
									int textWidth = font.stringWidth(strMessage);
									if (currentForm != null) {
										// Inside a form, the button also carries the form's
										// action; outside, only its label is stored.
										CrosswordItem item = new CrosswordItem(4, canvasX, start_y, textWidth+10, lineHeight+6, currentForm.action, strText);
										elements[elementCount] = item;
										items[itemCount] = item;
									} else {
										CrosswordItem item = new CrosswordItem(4, canvasX, start_y, textWidth+10, lineHeight+6, strText);
										elements[elementCount] = item;
										items[itemCount] = item;
									}
									elementCount++; itemCount++;
									max_y = (max_y > start_y+lineHeight+6) ? max_y : start_y+lineHeight+6;
									canvasX += textWidth+10;
								} else if (strType.toLowerCase().equals("checkbox")) {
									Attribute att2=event.getAttribute("name");
									String name="check";
									if (att2!=null) name=att2.getValue().toString();
									// The label is read from the text event that follows the input
									// tag.
									ParseEvent textEvent = xr.read();
									String strText = textEvent.getText();
									Font font = Font.getFont(Font.FACE_PROPORTIONAL, bold?Font.STYLE_BOLD:Font.STYLE_PLAIN, Font.SIZE_SMALL);
									graphics.setFont(font);
									strMessage=strText;
									int lineHeight = font.getHeight();
									int textWidth = font.stringWidth(strMessage);
									// The width leaves room for a square box as tall as a text
									// line next to the label.
									CrosswordItem item = new CrosswordItem(6, canvasX, start_y, textWidth+lineHeight+4, lineHeight+6, name);
									if (strText != null) item.text = strText;
									elements[elementCount] = item;
									items[itemCount] = item;
									if (inForm && currentForm != null) {
										currentForm.addObject(item);
									}
									elementCount++; itemCount++;
									max_y = (max_y > start_y+lineHeight+6) ? max_y : start_y+lineHeight+6;
									canvasX += textWidth+10;
									
								} else if (strType.toLowerCase().equals("hidden")) {
									Attribute att2=event.getAttribute("name");
									Attribute att3=event.getAttribute("value");
										
									String name="";
									String strValue="";
									if (att2!=null) name=att2.getValue().toString();
									if (att3!=null) strValue=att3.getValue().toString();
									// A hidden field is stored only inside a form and only if it
									// has a name; it gets no position or size.
									if (currentForm != null) {
										if (att2!=null) {
											CrosswordItem item = new CrosswordItem(0, name, strValue);
											elements[elementCount] = item;
											items[itemCount] = item;
											if (inForm && currentForm != null) {
												currentForm.addObject(elements[elementCount]);
											}
											elementCount++; itemCount++;
										}
									}
								}
							}
						} else if (event.getName().toLowerCase().equals("imglogo")) {
							lastImage = midlet.titleImage;
							int x = canvasX;
							// With centre alignment the image x is moved to the middle of the
							// layout width.
							if (textAlign==2) {
								x = canvasX + width/2;
							}
							items[itemCount++] = new CrosswordItem(lastImage, x, start_y, 20);
							max_y = max_y > start_y+lastImage.getHeight() ? max_y : start_y+lastImage.getHeight();
							canvasX += lastImage.getWidth();
												
						} else if (event.getName().toLowerCase().equals("img")) {
							int index = 0;
							
							Attribute att=event.getAttribute("src");					
							
							int imageWidth = 0;
							Attribute att2=event.getAttribute("w");
							// Without w the image is requested at the full layout width; for
							// example w="50%" in width 200 gives a key ending "&width=100".
							strMessage = att2 == null ? ""+width : att2.getValue().toString();
							if (strMessage.endsWith("%")) {
								int p=Integer.parseInt(strMessage.substring(0, strMessage.length()-1));
								imageWidth = p*width/100;
							} else {
								imageWidth = Integer.parseInt(strMessage);
							}
							String desc = att.getValue().toString()+"&width="+imageWidth;														
							
							// reuse an image already fetched for the same address and width
							for (index=0;index<imageCount;index++) {
								// On a cache hit, the stored item's image is reused, and the new
								// key is recorded pointing at the same slot.
								if (imageUrls[index].compareTo(desc)==0) {
									lastImage = items[imageSlots[index]].image;
									int x = canvasX;
									if (textAlign==2) {
										x = canvasX + width/2;
									}
									items[itemCount++] = new CrosswordItem(lastImage, x, start_y, 20);
									max_y = max_y > start_y+lastImage.getHeight() ? max_y : start_y+lastImage.getHeight();
									canvasX += lastImage.getWidth();
									imageUrls[imageCount] = desc;
									imageSlots[imageCount] = imageSlots[index];
									imageCount++;
									break;
								}								
							}
							// The loop ran to the end, so nothing matched and the image must be
							// downloaded.
							if (index==imageCount) {
								// The key is written before the download but imageCount advances
								// only on success, so a failed fetch leaves no cache entry.
								imageUrls[imageCount] = desc;
								HttpConnection con = null;	
								DataInputStream dis = null;
								int status = -1;
								con = (HttpConnection)Connector.open(desc);								
								try {
								int size = -1;
								status = con.getResponseCode();                
				                if(status==HttpConnection.HTTP_OK)
				                    size = (int)con.getLength();
								if (size > 0) {
									dis = con.openDataInputStream(); 
									ByteArrayOutputStream bos = new ByteArrayOutputStream();
									byte[] chunk = new byte[1024];
									int read;
									// Reads exactly the announced length in chunks of up to 1024
									// bytes, stopping early only at end of stream.
									while (bos.size() < size && (read = dis.read(chunk, 0, Math.min(chunk.length, size - bos.size()))) != -1) {
										bos.write(chunk, 0, read);
									}
									// A stream that ends short throws, and the finally block still
									// closes the stream and connection.
									if (bos.size() < size) throw new EOFException();
									byte[] data = bos.toByteArray();
									lastImage = Image.createImage(data, 0, data.length);
									int x = canvasX;
									if (textAlign==2) {
										x = canvasX + width/2;
									}
									// The slot is the index the new image item is about to take,
									// so later cache hits can find it.
									imageSlots[imageCount] = itemCount;
									items[itemCount++] = new CrosswordItem(lastImage, x, start_y, textAlign);
									max_y = max_y > start_y+lastImage.getHeight() ? max_y : start_y+lastImage.getHeight();
									canvasX += lastImage.getWidth();
									imageCount++;
								}
								} finally {
									if (dis != null) dis.close();
									con.close();
								}
							}
												
						} else if (event.getName().toLowerCase().equals("a")) {
							Attribute att=event.getAttribute("href");
							// Link text is drawn in the link colour, since layoutText keeps the
							// graphics colour set here.
							linkColor.applyColor(graphics);
							ParseEvent textEvent = xr.read();
							String text = textEvent.getText();
							// The href and the text are read unchecked, so an a tag needs both an
							// href attribute and a text event.
							TextExtent extent = layoutText(text, canvasX, start_y, width, align, bold);
							
							
							start_y = extent.y + extent.height;
							max_y = start_y>max_y?start_y:max_y;
							strMessage=att.getValue().toString();
							
							// The link element covers the wrapped text's extent and is only added
							// to elements; its visible text was already stored as items by
							// layoutText.
							elements[elementCount++] = new CrosswordItem(1, extent.x, extent.y, extent.width+1, extent.height, strMessage, text, align);
						
						} else if (event.getName().toLowerCase().equals("sk")) {
							Attribute att=event.getAttribute("href");
							ParseEvent textEvent = xr.read();
							String text = textEvent.getText();
							strMessage=att.getValue().toString();							
							// A soft key element gets no position or drawing here and only keeps
							// its href and label.
							elements[elementCount++] = new CrosswordItem(2, strMessage, text, this);
							
						} else if (event.getName().toLowerCase().equals("p")) {	
							// Paragraphs use fgcolor when present and fall back to black, which
							// resets any link colour left on the graphics.
							RgbColor c = parseColor(event, "fgcolor");
							if (c != null) {
								c.applyColor(graphics);
							} else {
								graphics.setColor(0,0,0);
							}
							ParseEvent textEvent = xr.read();
							String text = textEvent.getText();
							TextExtent extent = layoutText(text, canvasX, start_y, width, align, bold);
							// The cursor moves below the paragraph; canvasX is left unchanged.
							start_y = extent.y + extent.height;
							max_y = start_y>max_y?start_y:max_y;		
						
						}
					default:
				}					
				event = xr.read();
			} 
			// Every nested call redraws the buffer with the canvas at the top, so partial layout
			// is already visible.
			this.render(0);
			return new Span(this, canvasX, start_y, termination, max_y);
	}


	/**
	 * Only acts when the highlight is on screen: values of 1000 and above, and -1, do nothing.
	 * Text fields open a TextInputBox, selects open an OptionMenu sized by their option count, and
	 * check boxes flip their state and redraw. Any other element fires its primary command through
	 * the midlet with this canvas as the source.
	 */
	public final void activateHighlighted()
	{
		if ((highlightIndex >= 0) && (highlightIndex < 1000))
		{
			if (elements[highlightIndex].type==3) //show TextBox screen if highlight has textbox
			{
				dlgBox = new TextInputBox(this, this, elements[highlightIndex], elements[highlightIndex].label, elements[highlightIndex].numeric);
				Display.getDisplay(midlet).setCurrent(dlgBox);
			}
			else if (elements[highlightIndex].type==5) //show Option Menu screen if highlight has <select> element
			{
				menuBox = new OptionMenu(this, this, elements[highlightIndex], elements[highlightIndex].optionCount);
				Display.getDisplay(midlet).setCurrent(menuBox);
			} else if (elements[highlightIndex].type==6) //toggle check box
			{
				if (elements[highlightIndex].checked)
				{
					elements[highlightIndex].checked = false;
				} else
				{
					elements[highlightIndex].checked = true;
				}
				// The check box is redrawn at once, then render repaints everything at the current
				// scroll offset.
				elements[highlightIndex].draw(graphics, canvas_y);
				render(canvas_y);
			} else // other items fire their primary command
			{
				midlet.commandAction(elements[highlightIndex].primaryCommand, this);		
			}
			
		}
	}


	/**
	 * Maps a key to a game action. While a sudoku or crossword holds an on-screen highlight, the
	 * arrows move its selected cell and FIRE opens its clue editor. Otherwise UP and DOWN move the
	 * highlight between selectable elements, scroll the page or both, and FIRE activates the
	 * highlight. maxScrollY is the furthest scroll that still fills the screen; for example, a
	 * 1000 pixel document on a 320 pixel screen gives 680.
	 */
	public final void keyPressed(int code) {
		final int action = this.getGameAction(code);
		boolean changed = false;		
		int maxScrollY = documentHeight-this.getHeight();			
		
		switch(action)
		{																	
			case Canvas.LEFT:
				// Types 13 and 14 are the grids; as the highest codes, they are the only ones that
				// pass the >= 13 test.
				if (highlightIndex >= 0 && highlightIndex < 1000 && elements[highlightIndex].type >= 13) { //sudoku or crossword
					CrosswordItem sudoku = elements[highlightIndex]; //Change column
					// A cell is a twelfth of the grid width; for example, width 240 gives 20 pixel
					// cells.
					int dim = sudoku.width/12;
					if (sudoku.selCol > 0) {
						sudoku.selCol--;
						if (sudoku.type == 14) { //Crossword
							// A crossword scrolls left once the cursor is within the first quarter
							// of its width; for example, with 20 pixel cells, selCol 5 and scrollX
							// 3 give 40 < 60, so scrollX becomes 2.
							if ((sudoku.selCol-sudoku.scrollX)*dim < sudoku.width/4 && sudoku.scrollX > 0) {
								sudoku.scrollX--;
							}											
						}
					}					
					render(canvas_y);
					break;
				}
				// without a highlighted grid LEFT and RIGHT act like UP
			case Canvas.RIGHT:
				if (highlightIndex >= 0 && highlightIndex < 1000 && elements[highlightIndex].type >= 13) { //sudoku or crossword
					CrosswordItem sudoku = elements[highlightIndex]; //Change column
					int dim = sudoku.width/12;
					if (sudoku.selCol < sudoku.cols-1) {
						sudoku.selCol++;
						if (sudoku.type == 14) { //Crossword
							// A crossword scrolls right past three quarters of its width, but only
							// while the columns left of the view still overflow it by more than 10
							// pixels.
							if ((sudoku.selCol-sudoku.scrollX)*dim > 3*sudoku.width/4 && (sudoku.cols-sudoku.scrollX)*dim > sudoku.width-10) {
								sudoku.scrollX++;
							}											
						}
					}					
					render(canvas_y);
					break;
				}
			case Canvas.UP:
				if (highlightIndex >= 0 && highlightIndex < 1000 && elements[highlightIndex].type >= 13) { //sudoku or crossword
					CrosswordItem sudoku = elements[highlightIndex];
					int dim = sudoku.width/12;
					if (sudoku.selRow > 0) {
						sudoku.selRow--;
						if (sudoku.type == 14) { //Crossword
							// Vertical crossword scrolling uses maxHeight, not width, to judge the
							// visible rows.
							if ((sudoku.selRow-sudoku.scrollY)*dim < sudoku.maxHeight/4 && sudoku.scrollY > 0) {
								sudoku.scrollY--;
							}											
						}
						changed = true;
					}					
					// At the top row the grid does not change, so the key goes on to scroll the
					// page instead.
					if (changed) {
						render(canvas_y);
						break;
					}
				}
				if (highlightIndex >= 1000) { //scroll up
					// An off-screen highlight comes back when its element is at most a quarter
					// screen above the top; canvas_y then becomes y minus a quarter screen, which
					// puts the element a quarter screen down.
					if (canvas_y-elements[highlightIndex-1000].y <= this.getHeight()/4 && canvas_y-elements[highlightIndex-1000].y > 0) {
						highlightIndex-=1000;
						canvas_y -= (this.getHeight()/4) - elements[highlightIndex].y+canvas_y;
					} else {
						canvas_y -= this.getHeight()/4;
					}
					if (canvas_y < 0) canvas_y = 0;					
					render(canvas_y);
				} else if (highlightIndex > 0) {
					int oldHighlight = highlightIndex;
					int i;
					// Searches backwards for the nearest selectable element.
					for (i=highlightIndex-1; i>=0; i--) {
						if (elements[i].isSelectable()) {
							highlightIndex = i;
							break;
						}
					}
					if (i<0) highlightIndex = oldHighlight; //nothing selectable above: keep the current item
					// The modulo strips any off-screen marker before comparing with the new index.
					if (oldHighlight%1000 != highlightIndex) {
						if (elements[highlightIndex].y - canvas_y >= this.getHeight()/4) {
							//highlight in view with some margin
							if (elements[highlightIndex].y - canvas_y < this.getHeight()/4) {
								canvas_y -= (this.getHeight()/4) - elements[highlightIndex].y+canvas_y;
							}
						} else {
							// When the new highlight is near or above the top edge, the page
							// scrolls up a quarter screen, and if the element is still above the
							// view it is marked off screen.
							canvas_y -= this.getHeight()/4;
							if (canvas_y < 0) canvas_y = 0;
							if (elements[highlightIndex].y < canvas_y) { 
								highlightIndex += 1000; //off screen highlight at top
							}
						}
					} else {
						// With nothing selectable above, the page only scrolls a quarter screen
						// and may mark the current highlight off screen.
						canvas_y -= this.getHeight()/4;
						if (canvas_y < 0) canvas_y = 0;
						if (elements[highlightIndex].y < canvas_y || canvas_y - elements[highlightIndex].y > this.getHeight()) {
							highlightIndex += 1000;
						}
					}
					if (canvas_y < 0) canvas_y = 0;
					render(canvas_y);
				} else if (highlightIndex == 0) {
					//top element already
					canvas_y -= (this.getHeight()/10);
					if (canvas_y < 0) canvas_y = 0;
					render(canvas_y);
				} else {
					//not selected
					canvas_y -= (this.getHeight()/10);
					if (canvas_y < 0) canvas_y = 0;
					render(canvas_y);
				}				
				break;
			case Canvas.DOWN:
				if (highlightIndex >= 0 && highlightIndex < 1000 && elements[highlightIndex].type >= 13) {
					CrosswordItem sudoku = elements[highlightIndex];
					int dim = sudoku.width/12;
					if (sudoku.selRow < sudoku.rows-1) {
						sudoku.selRow++;
						if (sudoku.type == 14) {
							if ((sudoku.selRow-sudoku.scrollY)*dim > 3*sudoku.maxHeight/4 && (sudoku.rows-sudoku.scrollY)*dim > sudoku.maxHeight) {
								sudoku.scrollY++;
							}
						}
						changed = true;
					}
					if (changed) {
						render(canvas_y);
						break;
					}
				}
				if (highlightIndex >= 1000) { //scroll down
					System.out.println("Object at "+elements[highlightIndex-1000].y+" canvas at "+canvas_y+" Highlight "+highlightIndex);					
					// While the off-screen element is still more than a screen below the top, the
					// page scrolls down a quarter screen; otherwise the marker is removed and
					// canvas_y becomes y minus three quarters of a screen.
					if (elements[highlightIndex-1000].y - canvas_y > this.getHeight()) {
						canvas_y += this.getHeight()/4;
					} else {
						System.out.println("Removing -1000");
						highlightIndex-=1000;
						canvas_y += elements[highlightIndex].y-canvas_y-(3*this.getHeight()/4);
					}
					System.out.println("HERE1 canvas_y = "+canvas_y);
					render(canvas_y);
				} else if (highlightIndex >= 0) {
					// Stays on the same element when nothing selectable follows.
					highlightIndex = findNextHighlight(highlightIndex);
					// The page only moves when the new highlight lies below three quarters of the
					// screen.
					if (elements[highlightIndex].y - canvas_y > 3*this.getHeight()/4) {
						if (elements[highlightIndex].y - canvas_y > this.getHeight()) {
							System.out.println("Highlight object at "+elements[highlightIndex].y+" canvas_y is "+canvas_y);
							// An element beyond the bottom edge is approached a tenth of a screen
							// at a time, with the highlight marked off screen.
							canvas_y += this.getHeight()/10;
							
							highlightIndex += 1000;
							
						} else {
							canvas_y = elements[highlightIndex].y - (3*this.getHeight()/4);
							
						}
						// The upper clamp comes first, so a document shorter than the screen,
						// which makes maxScrollY negative, still ends at 0.
						if (canvas_y > maxScrollY) canvas_y = maxScrollY;
						if (canvas_y < 0) canvas_y = 0;
						render(canvas_y);
						
					}
					System.out.println("HERE2 canvas_y = "+canvas_y);
				} else {
					canvas_y += (this.getHeight()/10);
					if (canvas_y > maxScrollY) canvas_y = maxScrollY;
					if (canvas_y < 0) canvas_y = 0;
					render(canvas_y);
					
				}
				break;
			case Canvas.FIRE:
				if (highlightIndex >= 0 && highlightIndex < 1000 && elements[highlightIndex].type >= 13) {
					// The grid's own editor handles FIRE while a grid is highlighted on screen.
					elements[highlightIndex].openClueEditor();
				} else {
					activateHighlighted();
				}
				break;
		}
		this.repaint();
		
	}

	
	

	// Word-wraps text into the given width, draws it and records the drawn lines as items
	private TextExtent layoutText(String strText, int canvasX, int start_y, int width, int align, boolean bold) {

		boolean done=false;

		Font font = Font.getFont(Font.FACE_PROPORTIONAL, bold?Font.STYLE_BOLD:Font.STYLE_PLAIN, Font.SIZE_SMALL);
		graphics.setFont(font);
		int lineHeight = font.getHeight();
		int lineStart = 0;
		int lineStop =  0;
		int lineWidth = 0;
		int ty = start_y;
		int maxStart = 0;
		int s = 0;
		while (!done) {
			while (lineWidth< width-2 && s>=0) {				
				lineStop = s;				
				int s2 = strText.indexOf(" ", s+1);
				int s3 = strText.indexOf("\n", s+1);
					if (s2 >=0 && (s3 < 0 || s3 >=s2)) {
						s = s2;
					} else {
						s = s3;
					}
				// When no break remains, the rest of the text is measured as one piece.
				if (s<0) s = strText.length();
				lineWidth = font.stringWidth(strText.substring(lineStart, s));
				if (s == s3) {
					if (lineWidth < width-2) {
						lineStop = s;
					} 
					break;
				} else if (s < strText.length()) {
				} else {
					if (lineWidth < width-2) {
						done=true;
						lineStop = strText.length();
					}
					break;
				}
			}									
			if (lineStop <= lineStart) {
				// Nothing fitted before the next break, so the line runs to that break even though
				// it overflows.
				lineStop = s; // can occur when a word wider than the line width occurs.
				if (s == strText.length()) done = true;
			}
			// A newline that ended the previous line is not drawn at the start of the next one.
			if (lineStart < lineStop && strText.charAt(lineStart) == '\n') lineStart++;
			// Captures the graphics' current colour, so each stored line repaints in the colour it
			// was drawn with.
			RgbColor c = new RgbColor(graphics);
			switch (align) {
				case 1: 
					graphics.drawString(strText.substring(lineStart, lineStop), canvasX, ty, Graphics.LEFT|Graphics.TOP);
					items[itemCount++] = new CrosswordItem(strText.substring(lineStart, lineStop), canvasX, ty, 1, c);
					break;							
				case 2: 
					graphics.drawString(strText.substring(lineStart, lineStop), canvasX + width/2, ty, Graphics.HCENTER|Graphics.TOP);
					items[itemCount++] = new CrosswordItem(strText.substring(lineStart, lineStop), canvasX+width/2, ty, 2, c);
					break;
				case 3: 
					graphics.drawString(strText.substring(lineStart, lineStop), canvasX+width, ty, Graphics.RIGHT|Graphics.TOP);
					items[itemCount++] = new CrosswordItem(strText.substring(lineStart, lineStop), canvasX+width, ty, 3, c);
					break;
			}
			lineStart = lineStop; ty += lineHeight;
			if (lineWidth > maxStart) {
				maxStart = lineWidth;
			}
			// A single space after a wrap point is skipped so that the next line does not begin
			// with it.
			if (lineStart < strText.length()-1 && strText.charAt(lineStart)==' ') lineStart++;
			lineWidth = 0;
			s = lineStop;
		
		} 
		switch (align) {
			case 2: return new TextExtent(canvasX+width/2-maxStart/2, start_y, maxStart, ty-start_y);
			case 3: return new TextExtent(canvasX+width-maxStart, start_y, maxStart, ty-start_y);
			default: return new TextExtent(canvasX, start_y, maxStart, ty-start_y);
		}
		
	}


	/**
	 * Fills the screen white and copies the buffer, then draws the highlight box in the link
	 * colour only for an on-screen highlight, since marked values of 1000 and above fail the
	 * elementCount check. A scroll bar sits in the rightmost 6 pixels, and a loading banner shows
	 * until parse completes.
	 */
	public final void paint(Graphics g) {
		final int width = this.getWidth();
		final int height = this.getHeight();
		int max = documentHeight-this.getHeight();
		g.setGrayScale(255);
		g.fillRect(0, 0, width, height);
		Font f = g.getFont();
		final int fontHeight = f.getHeight();
		
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setGrayScale(0);
		g.setFont(f);		
		g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		if (highlightIndex >= 0 && highlightIndex < elementCount) {
			linkColor.applyColor(g);
			g.drawRect(elements[highlightIndex].x, elements[highlightIndex].y-canvas_y, elements[highlightIndex].width, elements[highlightIndex].height);
		}
		// scroll bar
		g.drawRect(width-6, 0, width, height-1);
		g.setGrayScale(255);
		g.fillRect(width-5, 1, width-1, height-2);
		g.setGrayScale(160);
		if (max > 0) {
			// The thumb is scaled to the document; for example, a 320 pixel screen, a 1280 pixel
			// document and canvas_y 640 put an 80 pixel thumb at y 160.
			g.fillRect(width-5, height*canvas_y/documentHeight, 5, height*height/documentHeight);
		} else {
			// When the document fits on one screen, the whole track is filled.
			g.fillRect(width-5, 0, width-1, height);
		}
		if (!completed) {
			g.setGrayScale(255);
			g.fillRect(0, height-fontHeight, width, fontHeight);
			g.setGrayScale(0);
			g.drawString("Loading...", this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Returns the first selectable element after old, or old itself when none follows, so DOWN at
	 * the last element keeps its highlight.
	 */
	private int findNextHighlight(int old) {
		int check = old+1;
		System.out.println("Highlight "+check);
		while (check < elementCount && (!elements[check].isSelectable())) {
			check++;
		}
		if (check >= elementCount) {
			check = old;
		}
		return check;
	}
}
