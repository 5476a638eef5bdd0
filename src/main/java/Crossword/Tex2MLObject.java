/*
 * Each instance is one element of a page drawn on a phone canvas, such as a link, text box,
 * select, checkbox, image, text string, filled rectangle, line, font switch, or a Sudoku or
 * crossword board; which one depends on `type` and on the constructor used. Draw switches on
 * `type` and calls the matching paint helper. The Game* methods move a cursor (sudoku_x, sudoku_y)
 * that both boards share. The crossword also scrolls through offset_x and offset_y. A crossword
 * needs AddClue calls after its constructor before it can be drawn or navigated; GameSelect opens
 * a ClueForm, and its commands come back to commandAction, which writes the answer into board.
 */
package Crossword;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements CommandListener so the ClueForm opened by GameSelect can report OK or back-out
 * commands to this board.
 */
public class Tex2MLObject implements CommandListener { 
   static final int LEFT=1;
   static final int CENTER=2;
   static final int RIGHT=3;
   XMLCanvas canvas;
   ClueForm clueform;
   public int	type;
   public int cx,cy,width,height;
   public int screenheight;
   public int align=CENTER;
   public int sudoku_x=0,sudoku_y=0;
   public int offset_x=0,offset_y=0;
   public Color c=null;
   public String text;
   public String link;
   public String name="Data";
   
   public Command softkey;
   public Command softkey2;
   public Command softkey3;
   
   public Tex2MLForm form=null;
   
   // Select Data
   public String[] options=null,values=null;
   public Image	img=null;
   
   public int		num_options=0;
   public int		selected_option=-1; // Not selected
   public int max_x=0;
   public int max_y=0;
   
   /**
    * Indexed by the type constant, so its 15 entries cover HIDDEN (0) through CROSSWORD (14); a
    * type outside that range would make Visible() throw.
    */
   public final boolean visible[]={false,true,false,true,true,true,true,false,false,false,false,false,false,true,true};
   
   // Graphics variables
   public boolean bold=false;
   public boolean		selected=false;
   public boolean		numeric=false;
   public boolean showclues=true;
   
   /**
    * One crossword entry that starts at cell (x,y) and runs n cells across or down; num is its
    * running number within its direction, handed out by AddClue.
    */
   private class Clue {
	  int x;
	  int y;
	  boolean dir; // True=Horizontal
	  int n;
	  int num;
	  String text="";
	  
	  Clue(int x_, int y_, boolean dir_, int n_, String text_, int num_) {
		 x=x_; y=y_;
		 dir=dir_;
		 n=n_;
		 num=num_;
		 text=text_;
	  }
	  
	  public String Title() {
		 if(dir) return ""+num+" Across";
	     return ""+num+" Down";
	  }
	  
	  /**
	   * Reads the entry's letters from board (indexed [x][y]) and stops at the first 0, which
	   * marks an open cell with no letter yet. The a= attribute is written only when all n cells
	   * are filled. For example, with n=5 and only three letters present, ans has length 3, so the
	   * clue is saved without an answer.
	   */
	  public String toString(char board[][]) {
		 String ans="";
	     if(dir) { // Horizontal - so copy x cell to x+n.
		 	for(int i=x;i<x+n;i++) {
				if(board[i][y]==0) break;
			 	ans=ans+""+board[i][y];
		 	}
	     } else {
		 	for(int j=y;j<y+n;j++) {
				if(board[x][j]==0) break;
			 	ans=ans+""+board[x][j];		 
		 	}
	     }
	     if(ans.length()==n) {
			System.out.println("Answer is "+ans);
	     }
	     if(ans.length()==n)
	     	return "<clue x=\""+x+"\" y=\""+y+"\" dir=\""+(dir?'H':'V')+"\" n=\""+n+"\" a=\""+Crossword.Clue.escape(ans)+"\">"+Crossword.Clue.escape(text)+"</clue>";
	     return "<clue x=\""+x+"\" y=\""+y+"\" dir=\""+(dir?'H':'V')+"\" n=\""+n+"\">"+Crossword.Clue.escape(text)+"</clue>";
	  }
   }
   
   // Crossword variables
   public Clue clues[]=new Clue[32];
   /**
    * n_across and n_down are post-incremented in AddClue, so the first across clue and the first
    * down clue both get number 0.
    */
   public int n_clues=0,n_across=0,n_down=0;
   /**
    * Indexed [x][y]. '#' marks a blocked cell, 0 marks an open cell that is still empty, and any
    * other character is a letter the player has entered.
    */
   public char board[][]=new char[16][16];
   /**
    * Holds the index in clues of the clue that covers each cell, or -1 if none does; where an
    * across and a down entry cross, the clue added later overwrites the earlier one.
    */
   public int  cluegrid[][]=new int[16][16];
   
   
    // Const Items
   public static final int HIDDEN = 0;
   public static final int LINK = 1;
   public static final int SOFTLINK = 2;
   public static final int TEXTBOX= 3;
   public static final int BUTTON = 4;
   public static final int SELECT = 5;
   public static final int CHECKBOX = 6;
   public static final int IMAGE = 7;
   public static final int STRING = 8;
   public static final int FILL = 9;
   public static final int LINE = 10;
   public static final int BOLDON = 11;
   public static final int BOLDOFF = 12;
   public static final int SUDOKU= 13;
   public static final int CROSSWORD= 14;

   // Crossword or Sudoku board.
   public Tex2MLObject(int t, String n, String data, int w, int h, XMLCanvas cv) {
      type=t;
      name=n;
      canvas=cv;
      // For a crossword, every cell starts blocked and unmapped, and max_x and max_y stay 0 until
      // AddClue opens cells. Any other type takes the 9x9 Sudoku path, whose height is the smaller
      // of w and h so the grid stays square.
      if(type==CROSSWORD) {
         n_across=0;
         n_down=0;
         for(int i=0;i<16;i++) {
            for(int j=0;j<16;j++) {
               board[i][j]='#';
               cluegrid[i][j]=-1;
            }
         }
         width=w;
         screenheight=h;
         cv.addCommand(Crossword_2.enterCommand);
         softkey2=Crossword_2.enterCommand;
         cv.addCommand(Crossword_2.saveCommand);
         softkey=Crossword_2.saveCommand;
      } else {
         max_x=9;
         max_y=9;
         cv.addCommand(Crossword_2.saveCommand);
         softkey=Crossword_2.saveCommand;
         softkey2=new Command("Clear cell",Command.SCREEN,2);
         cv.addCommand(softkey2);
         softkey3=new Command("SMS Solution",Command.SCREEN,2);
         cv.addCommand(softkey3);
         // Givens followed by entries; if only the givens are supplied, use them for both.
         if(data.length()==162) text=data;
         else text=data+data;
         width=w;
         height=w>h?h:w;
      }
   }

   /**
    * The command is added to the canvas at once, whereas the positioned link constructors below
    * only create their soft key.
    */
   public Tex2MLObject(int t, String lk,String txt,Canvas c) {
      type=t;
      link=lk;
      softkey=new Command(txt,Command.SCREEN,2);
      c.addCommand(softkey);
   };   
 
   public Tex2MLObject(int t, int x, int y,int w, int h, String n) {
      type=t;
      cx=x; cy=y;
      width=w; height=h; 
      name=n;
      if(type==SELECT)
      {
	 System.out.println("Allocating Options");
	 options=new String[16];
	 values=new String[16];
      }
   };


   /**
    * The soft key is labelled with the name, but it is not added to any canvas here.
    */
   public Tex2MLObject(int t, int x, int y,int w, int h, String lk, String n) {
      type=t;
      cx=x; cy=y;
      width=w; height=h; 
      link=lk;
      	  
      name=n;
	  softkey=new Command(n,Command.SCREEN,2);
   };
   
   public Tex2MLObject(int t, int x, int y,int w, int h, String lk, String n, int a) {
      type=t;
      cx=x; cy=y;
      width=w; height=h; 
      link=lk;
      	  
      name=n;
      align=a;
	  softkey=new Command(n,Command.SCREEN,2);	  
   };


   public Tex2MLObject(int t, String Name, String n ) {
      type=t;
      name=Name;
      text=n;
   };


   public Tex2MLObject(String n , int x , int y, int a, Color col)
   {
      type=STRING;
      name=n; 
      cx=x;cy=y; 
      align=a;
	  c = col;
   }
   
   public Tex2MLObject(Image i , int x , int y, int a) {
      type=IMAGE;
      img=i; 
      cx=x;
      cy=y;
      align=a;
   }
   
   public Tex2MLObject(int t,int x,int y, int w, int h, Color col) {
     type=t;  c=col;
     cx=x; cy=y; width=w; height=h;
   }
   
   public Tex2MLObject(int t) { type=t; }


   /**
    * Looks up the element's type in the visible table.
    */
   public boolean Visible() { return visible[type]; }
  
   /**
    * Delegates to the attached form and returns null when no form has been attached.
    */
   public String PostData(String field, String item) {
	 if(form==null) return null;
     return form.PostData(field,item);
   }

   public void DrawHighlight(Graphics g, int yofs) {  g.drawRect(cx, cy+yofs, width, height);   }
   
   // Disable showing clues
   public void DisableClues() {  showclues=false; }
   
   public void Toggle() {
		if(selected)
		   selected=false;
		else
		   selected=true;
   }

   // ShowSolution(): copy the solution information in the parameter into
   //                 the Crossword board.
   public void ShowSolution(String solution) {
	   // Reads max_x*max_y characters row by row, with y outer and x inner, the same order CWboard
	   // writes in; a shorter string makes charAt throw. For example, with max_x=5 and max_y=3 it
	   // reads 15 characters, and character 7 lands in board[2][1].
	   int pos=0;
	   for(int y=0;y<max_y;y++) for(int x=0;x<max_x;x++)
			 board[x][y]=solution.charAt(pos++);
   }


   /**
    * Cells are width/12 pixels tall, matching DrawCrossword. For example, with width 240 the cell
    * size is 20; with screenheight 300 the row scrolls up once it is drawn above 75 px. Returns
    * false at the top row so the caller can handle the key some other way.
    */
   public boolean GameUp() {
      int view_y=width/12;
	  if(sudoku_y>0) { 
		 sudoku_y--; 
	     if(type==CROSSWORD) {
		 	if((sudoku_y-offset_y)*view_y<screenheight/4) {
				if(offset_y>0) offset_y--;
			}
	     }
		 return true; 
	  }
	  return false;
   
   }
   /**
    * Scrolls down when the cursor row is drawn below three quarters of the screen, but only while
    * the rows from offset_y to max_y still take up more than the screen height, so the grid's last
    * row never scrolls past the bottom.
    */
   public boolean GameDown() {
		 int view_y=width/12;
		 if(sudoku_y<max_y-1) {
			sudoku_y++; 
	     	if(type==CROSSWORD) {
				if((sudoku_y-offset_y)*view_y>3*screenheight/4) {
					if((max_y-offset_y)*view_y  > screenheight) offset_y++;
			  	
				}
	      	}
			return true; 
		 }
		 return false; 
   }
   /**
    * Mirrors GameUp horizontally, using a quarter of the width as the trigger.
    */
   public boolean GameLeft() { 
	 int view_x=width/12;
	 if(sudoku_x>0) { 
	    sudoku_x--; 
	    if(type==CROSSWORD) {
		 	if((sudoku_x-offset_x)*view_x<width/4) { if(offset_x>0) offset_x--; }
	    }
	    return true; 
	 }
	 return false; 
   }
   /**
    * The overflow test leaves a 10 px margin, so the grid stops scrolling once its right edge fits
    * within width-10.
    */
   public boolean GameRight() {
	 int view_x=width/12;
	 if(sudoku_x<max_x-1) {
	 	sudoku_x++; 
	    if(type==CROSSWORD) {
		   if((sudoku_x-offset_x)*view_x>3*width/4) {
				if((max_x-offset_x)*view_x  > width-10) offset_x++;
			}
	    }
	    return true; 
	 }
	 return false; 
   }
   
   // Enter a digit into the current square, unless it is one of the given cells.
   public void GameEntry(int s) {
      // ofs is the row-major cell index into the 81 givens, and the player's entry sits at 81+ofs.
      // For example, the cursor at (2,1) gives ofs 11 and entry character 92. Only cells whose
      // given is 'x' can be edited, and s must be one digit or text grows past 162 characters.
      int ofs=sudoku_y*9+sudoku_x;
   
      if(!showclues) return;
	 	  
      if(text.charAt(ofs)=='x') {
		 // Replace with selected.
		 text=text.substring(0,81+ofs)+s+text.substring(81+ofs+1);
	  }
   }
     
   /**
    * Unlike GameEntry, this does not check showclues; it resets the entry to 'x' only for cells
    * that have no given.
    */
   public void ClearCell() {
      int ofs=sudoku_y*9+sudoku_x;
      if(text.charAt(ofs)=='x') {
		 // Clear the entered digit.
		 text=text.substring(0,81+ofs)+'x'+text.substring(81+ofs+1);
	  }
   }

   /**
    * Finds the clue under the cursor and, on OK, copies the answer along it. An across answer
    * fills the cursor's row starting at clue.x, and a down answer fills the cursor's column
    * starting at clue.y. Characters beyond n are ignored, and a shorter answer leaves the
    * remaining cells unchanged.
    */
   public void commandAction(Command c, Displayable d) {
	  

   	  Clue clue=null;
	  if(cluegrid[sudoku_x][sudoku_y]>=0) clue=clues[cluegrid[sudoku_x][sudoku_y]];
	  if(clue==null) return;
	  
	  if(c == ClueForm.OKCommand) {
		 int pos=0;		 
		 String text = clueform.GetAnswer();
	  	 if(clue.dir) {
			pos=0;
		 	for(int i=clue.x;i<clue.x+clue.n && pos<text.length();i++,pos++) 
				board[i][sudoku_y]=text.charAt(pos);
	  	 } else {
			for(int j=clue.y;j<clue.y+clue.n && pos<text.length();j++,pos++) 
				board[sudoku_x][j]=text.charAt(pos);
	  	 }
		 
	     // Switches back to the canvas and repaints it so the new letters appear.
	     Display.getDisplay(canvas.cform).setCurrent(canvas); 
		 canvas.ReDisplay(canvas.canvas_y); // And Display	 
	   } else { 
	   	 Display.getDisplay(canvas.cform).setCurrent(canvas);  // Back out
	   }
   }
   
   
   /**
    * Opens a ClueForm titled with the clue under the cursor and listens for its commands; on a
    * blocked cell with no clue, nothing happens.
    */
   public void GameSelect() {	   
	  
	  Clue clue=null;
	  if(cluegrid[sudoku_x][sudoku_y]>=0) clue=clues[cluegrid[sudoku_x][sudoku_y]];
	  if(clue==null) return;

	  clueform = new ClueForm(this,clue.Title(),clue.text,"");
	  clueform.setCommandListener(this);
      Display.getDisplay(canvas.cform).setCurrent(clueform);

   }
   
   // Serialise the clues and the current answers as XML.
   public String Save() {
   	// Clues are written in the order AddClue stored them, each including its answer only if
   	// complete.
   	String ret="<crossword>";
	for(int i=0;i<n_clues;i++) {
	 	ret+=clues[i].toString(board);	
	}   

	ret+="</crossword>";
	return ret;
   }

   // Main Paint Method.
   public void Draw(Graphics g,int yofs) {
	  
      // Saves the current colour so that this element's colour c applies only while it is drawn;
      // FILL restores it straight after filling.
      Color old=new Color(g);
      if(c!=null) c.Set(g);

		switch(type) {
		  case LINE: g.drawLine(cx,cy+yofs,cx+width,cy+yofs+height); break;
		  case FILL: g.fillRect(cx,cy+yofs,width,height); old.Set(g); break;
		  case TEXTBOX:
		  	     {
				    Font f = g.getFont();
					int fontH=f.getHeight();
			 		
		        	// The box width is rounded down to a multiple of 5, so a width of 123 draws a
		        	// box 120 wide.
		        	int eachsize = width / 5; 
					
	         		g.setGrayScale(0);
			 		g.drawRect(cx,cy+yofs,eachsize*5,fontH+4);
					g.setGrayScale(255);
	         		g.fillRect(cx+1,cy+1+yofs,eachsize*5-2,fontH+2);
	         		g.setGrayScale(0);
                      
                     if(text!=null) g.drawString(text,cx+1,cy+1+yofs,Graphics.TOP|Graphics.LEFT);	 
					}; break;
             case SELECT: DrawSelect(g,cx,cy+yofs,width); break;
	    	 case CHECKBOX: DrawCheckBox(g,cx,cy+yofs,width,height,text); break;
	 	 	 case IMAGE: switch(align) {
		  	 	  case CENTER: g.drawImage(img, cx, cy+yofs, Graphics.TOP|Graphics.HCENTER); break;
		   	      case RIGHT: g.drawImage(img, cx, cy+yofs, Graphics.TOP|Graphics.RIGHT); break;
		   	      default: g.drawImage(img, cx, cy+yofs, Graphics.TOP|Graphics.LEFT); break;
				} break;
	     case BUTTON: DrawButton(g,cx,cy+yofs,width,height,name); break;      
         case STRING: switch(align) {
		 	          case CENTER: g.drawString(name, cx,cy+yofs, Graphics.TOP|Graphics.HCENTER); break;
			          case RIGHT: g.drawString(name, cx,cy+yofs, Graphics.TOP|Graphics.RIGHT); break;
			          default: g.drawString(name, cx,cy+yofs, Graphics.TOP|Graphics.LEFT); break;
		 		  } break;   
		  // These two cases change the font of the Graphics and leave it set, so they affect every
		  // element drawn after them in the same pass.
		  case BOLDON: Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL); 
		          g.setFont(f); 
		  break;
          case BOLDOFF: f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); 
		        g.setFont(f); 
				break;
		  case SUDOKU: DrawSudoku(g,yofs); break;		// Sudoku grid.
		  case CROSSWORD: DrawCrossword(g,yofs); break;  // Draw A Crossword - Scrolling.
	     }
	  if(c!=null) old.Set(g);
   }
    
   
   /**
    * The arrays exist only when the SELECT constructor created them, and they hold 16 entries, so
    * a 17th call goes past their end.
    */
   public void AddOption(String caption,String value)
   {
      options[num_options] = new String(caption);
      values[num_options] = new String(value);
      num_options++;
   }
   
   
   /**
    * The cell size comes from the smaller dimension minus 9, which leaves room for the extra pixel
    * after every third cell that thickens the 3x3 box borders. For example, width 240 and height
    * 200 give w=(200-9)/9=21 and startx=(240-5-189)/2=23.
    */
   public void DrawSudoku(Graphics g, int yofs) {
	   g.setGrayScale(0);
                       
       int w = (width-9) / 9;
	   if(width>height)  { w=(height-9) / 9; }
       int startx=(width-5-9*w)/2;
       int starty=(height-5-9*w)/2;
	   int x,y;
	   int ofs=0;
	   
       y=2+yofs;
	   
	   for(int j=0;j<9;j++) {
           x=startx;       
		   for(int i=0;i<9;i++) {
             g.drawRect(x,y,w,w);
			 
			 // Highlight current Cell
			 if(sudoku_x==i && sudoku_y==j) {
			    g.setColor(255,128,128); g.fillRect(x+1,y+1,w-1,w-1); g.setGrayScale(0);
			 }
							 			 
			 // Givens are drawn in bold; otherwise the player's entry from the second 81
			 // characters is drawn in plain type, and 'x' in both leaves the cell empty.
			 if(text.charAt(ofs)!='x') {
			    Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL); 
		        g.setFont(f); 
				g.drawString(""+text.substring(ofs,ofs+1),x+w/2,y+1,Graphics.TOP|Graphics.HCENTER);
			 } else if(text.charAt(81+ofs)!='x') {
			    Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); 
		        g.setFont(f); 
				g.drawString(""+text.substring(81+ofs,82+ofs),x+w/2,y+1,Graphics.TOP|Graphics.HCENTER);
			 }
      		 if((i+1)%3==0) x++;          
			 x+=w;
			 ofs++;
     	   }
		   if((j+1)%3==0) y++;
		   
		   y+=w;
	   }
   }
   
   /**
    * Ignores the clue when the array is full, a coordinate is negative or off the 16x16 grid, or
    * the run would pass the edge. For example, an across clue at x=12 with length 5 reaches 17 and
    * is rejected.
    */
   public void AddClue(int x, int y, String dir, int length, String txt, String sol)
   {
	  if(n_clues>=clues.length || x<0 || y<0 || length<0 || x>=board.length || y>=board[x].length) return;
	  if(dir.compareTo("H")==0 ? x+length>board.length : y+length>board[x].length) return;
	  clues[n_clues] = new Clue(x,y,dir.compareTo("H")==0,length,txt,dir.compareTo("H")==0?n_across++:n_down++ );
	  if(dir.compareTo("H")==0) { // Horizontal - mark cells x to x+length.
		 for(int i=x;i<x+length;i++) {
		  	// Only blocked cells are opened, so letters already placed by a crossing clue's
		  	// solution are kept.
		  	if(board[i][y]=='#') board[i][y]=0;	 // Blank		 
			cluegrid[i][y]=n_clues;
		 }	 
		 if(x+length>max_x) max_x = x+length;
	  } else {
		 for(int j=y;j<y+length;j++) {
		  	if(board[x][j]=='#') board[x][j]=0;	 // Blank		 		  
			cluegrid[x][j]=n_clues;
		 }	 
		 if(y+length>max_y) max_y = y+length;	     
	  }
	  int view_y=width/12;	 
	  // The drawn height grows with the deepest clue; for example, width 240 and max_y 10 give 200
	  // px.
	  height = max_y * view_y;
	  
	  // A supplied solution is copied into the run, up to the clue length or the length of sol,
	  // whichever is shorter.
	  if(sol!=null) {
		  if(dir.compareTo("H")==0) { // Horizontal - so copy x cell to x+length.
		 	int pos=0;
		 	for(int i=x;i<x+length && pos<sol.length();i++,pos++) 
				board[i][y]=sol.charAt(pos);		
	  	  } else {
	   		int pos=0;
	   		for(int i=y;i<y+length && pos<sol.length();i++,pos++) 
		   		 board[x][i]=sol.charAt(pos);		
	      }
	  }
	  
	  n_clues++;
   }
   

   /**
    * Writes max_y*max_x characters row by row; open empty cells and blocked cells both become '#',
    * so the result can be passed to ShowSolution.
    */
   public String CWboard() {
	   String ans="";
	   for(int j=0;j<max_y;j++) {
		  for(int i=0;i<max_x;i++) {
			 ans+=(board[i][j]==0)?'#':board[i][j];
		  }
	   }
	   return ans;
   }
   
   /**
    * Keeps only the letters entered, row by row, and drops both empty and blocked cells, so the
    * result carries no positions.
    */
   public String CWboardStrip() {
	   String ans="";
	   for(int j=0;j<max_y;j++) {
		  for(int i=0;i<max_x;i++) {
			 if(board[i][j]==0||board[i][j]=='#') continue; // Skip empty or blocked cells.
			 ans+=board[i][j];
		  }
	   }
	   return ans;
   }
   
   // Draw the Crossword - Scrollable.
   public void DrawCrossword(Graphics g, int yofs) {
       // The grid and highlights are painted in a first pass and the letters in a second, so the
       // highlight fills never cover a letter.
       int startx=3;
	   int x,y;
	   int ofs=0;
	   Clue clue=null;
	   
	   if(cluegrid[sudoku_x][sudoku_y]>=0) clue=clues[cluegrid[sudoku_x][sudoku_y]];
	  
	   g.setGrayScale(0);
                       
       int view_y=width/12;
	   int view_x=view_y;
	   
       y=2+yofs;
	   
	   // Draw the grid - highlight the selected word.
	   ofs=0;
	   for(int j=offset_y;j<max_y;j++) {
           x=startx;       
		   for(int i=offset_x;i<max_x;i++) {
				
			     g.drawRect(x,y,view_x,view_y);
			     if(board[i][j]=='#') {
				 	g.setGrayScale(0);
					g.fillRect(x+1,y+1,view_x-1,view_y-1);
			     }
			   		// When the cursor is on an open cell, the whole clue run is painted light red
			   		// at its scrolled position and the cursor cell is painted darker on top. An
			   		// across run uses the current row's y, and a down run works out each row's y
			   		// from offset_y.
			   		if(sudoku_x==i && sudoku_y==j) { // Selected Cell - highlight;
						if(board[i][j]=='#') {
						   g.setColor(128,64,64);
						   g.fillRect(x+1,y+1,view_x-1,view_y-1);		
			 	           g.setGrayScale(0);	
						} else if(clue!=null && showclues) {
							if(clue.dir) {
								for(int ix=clue.x;ix<clue.x+clue.n;ix++) {					
								   int jx = startx + (ix-offset_x)*view_x; // Paint at scrolled coord
								   g.setColor(255,128,128); g.fillRect(jx+1,y+1,view_x-1,view_y-1); 
							    }
								
							} else {
								for(int iy=clue.y;iy<clue.y+clue.n;iy++) {
								   int jy = yofs + 2 + (iy-offset_y)*view_y; // Paint at scrolled coord
								   g.setColor(255,128,128); g.fillRect(x+1,jy+1,view_x-1,view_y-1); 
							    }
							}
							g.setColor(128,64,64); g.fillRect(x+1,y+1,view_x-1,view_y-1);	
			 	           	g.setGrayScale(0);				
						} else if(clue!=null) {							   		   		
						   g.setColor(255,128,128); g.fillRect(x+1,y+1,view_x-1,view_y-1); 
			 	           g.setGrayScale(0);				
						}
			   		}
					
				 x+=view_x;
			     ofs++;
	   		}
		    y+=view_y;
	   }
	  
	   // Paint the letters.
	   y=2+yofs;
	   g.setGrayScale(0);
	   
	   Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL); 
	   g.setFont(f); 
	   ofs=0;
	   for(int j=offset_y;j<max_y;j++) {
           x=startx;       
		   for(int i=offset_x;i<max_x;i++) {
		   
		   		// Skip blocked and empty cells
		   		if(board[i][j]!='#' && board[i][j]!='\0')
		        	g.drawString(""+(""+board[i][j]),x+view_x/2,y+1,Graphics.TOP|Graphics.HCENTER);				
				
				x+=view_x; 
				ofs++;
			}
			y+=view_y;			 
	   }
	   
	   
	   // The clue text is measured first without painting. The box then goes at the top when the
	   // cursor is in the lower half and at the bottom otherwise, so it does not cover the cursor.
	   if(clue!=null && showclues) {
		  TextExtent rect = FindLineBreaks(g,clue.text,0,0,width-4,false);
		  x=0;
		  if(sudoku_y>max_y/2) {
			  y=0;
		  } else
		  	 y=screenheight-rect.height;
		  g.setGrayScale(255); g.fillRect(x,y,width,rect.height);
		  g.setGrayScale(0); g.drawRect(x,y,width,rect.height);
		  FindLineBreaks(g,clue.text,x+2,y,width,true);
       } 
   }

   // Word-wrap msg to lines narrower than max_w, drawing them if paint is set; returns the bounding box.
   public TextExtent FindLineBreaks(Graphics g, String msg, int xs, int ys, int max_w, boolean paint) {
	    // Greedy word wrap: each line is extended word by word (breaking at spaces or newlines)
	    // while its width stays under max_w-2, and endpos remembers the last break that fitted. A
	    // newline always ends the line. Leaves the small plain font set on g.
	    Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); 
		g.setFont(f); 
	    int fontH= f.getHeight();
	
	    int pos=0;
		int next=0;
		int nextcr=0;
	    boolean finished=false;
	    int x=xs,y=ys;
	    int endpos=0;
        int w=0,maxwidth=0;
        int startpos=0;
	    
		while(!finished) {
		   while(w<(max_w-2) && pos>=0) {
			  endpos=pos;
			  next=msg.indexOf(" ",pos+1);	
			  nextcr=msg.indexOf("\n",pos+1);
			    
			  pos=next;
			  if(pos<0 || (nextcr>=0 && nextcr<pos)) pos=nextcr;
			    
			  if(pos<0) pos=msg.length();
				  
			  w = f.stringWidth(msg.substring(startpos,pos));
			    
			  if(pos==nextcr) { // Newline encountered before end of line.
			      if(w<max_w-2) endpos=pos;
			      break;
			  } 
			  if(pos>=msg.length()) {	// Handle last line.
			     if(w<max_w-2) { finished=true; endpos=msg.length();
			     }
			     break;
			  }
		  }
	      // At end of line.
		  if(endpos<=startpos) { endpos=pos; if(pos==msg.length()) finished=true; }
		  
		  if(startpos<endpos && msg.charAt(startpos)=='\n') startpos++;	  
		  
		  if(paint) {
		     g.drawString(msg.substring(startpos,endpos),x,y,Graphics.TOP|Graphics.LEFT);
		  }
		  startpos=endpos;
		  y+=fontH;
		  if(w>maxwidth) { maxwidth=w; }
		 
		  // A space that starts the next line is skipped so that wrapped lines are not indented.
		  if(startpos<msg.length()-1 && msg.charAt(startpos)==' ') startpos++; // Skip past space at start

		  w=0;
		  pos=endpos;
		}
		// The extent starts at xs,ys; its width is the widest line measured and its height is the
		// number of lines times the font height.
		return new TextExtent(x,ys,maxwidth,(y-ys));
   }


   
   
   /**
    * Draws a field w+16 wide whose right end holds a button with a down arrow made of five lines,
    * each narrower than the one above. The chosen caption is drawn only when text is set, and
    * selected_option must then index an option that has been added.
    */
   public void DrawSelect(Graphics g,int x,int y,int w) {
	   System.out.println("In Draw Select");
       Font f = g.getFont();
       int fontH=f.getHeight();
                     
	   g.setGrayScale(0);
	   g.drawRect(x,y,w+16,fontH+3);
	   g.setGrayScale(255);
	   g.fillRect(x+1,y+1,w+16-2,fontH+2);
	   
	   DrawButton(g,x+w+1,y+1,13,fontH+1,"");   
    		   
	   g.setGrayScale(0);
       g.drawLine(x+w+3,y+4,x+w+11,y+4);
       g.drawLine(x+w+4,y+5,x+w+10,y+5);
       g.drawLine(x+w+5,y+6,x+w+9,y+6);
       g.drawLine(x+w+6,y+7,x+w+8,y+7);
       g.drawLine(x+w+7,y+8,x+w+7,y+8);
	    
	   if(text!=null)
       { 
		g.setGrayScale(255);
	    g.fillRect(x+1,y+1,w-17,height-2);
	    g.setGrayScale(0);
 	    g.drawString(options[selected_option],x+1,y,Graphics.TOP|Graphics.LEFT);
	   }
   }

   
   /**
    * Draws a raised look: a light fill, white top and left edges, and two darker greys along the
    * bottom and right, so the button takes w+2 by h+1 pixels.
    */
   public void DrawButton(Graphics g, int x,int y,int w,int h,String text) {
	 	g.setColor(236,223,216); g.fillRect(x,y,w+1,h);
		
		g.setGrayScale(255);
        g.drawLine(x,y,x+w,y);
        g.drawLine(x,y,x,y+h-1);
   
        g.setColor(172,168,153);
		g.drawLine(x+w,y+1,x+w,y+h);
		g.drawLine(x+1,y+h-1,x+w+1,y+h-1);
		g.setColor(113,111,100);
		g.drawLine(x+w+1,y,x+w+1,y+h);
		g.drawLine(x,y+h,x+w+1,y+h);
		
 		g.setGrayScale(0);
	    g.drawString(text,x+w/2,y+2,Graphics.TOP|Graphics.HCENTER);
   }

 
   /**
    * The box is moved down by 4 px and its size is h-4. When selected, the tick is drawn with
    * fixed offsets, two lines per stroke to make it thicker, so it fits boxes of about 14 px or
    * more.
    */
   public void DrawCheckBox(Graphics g,int x,int y,int w,int h,String text) {
               
       int boxsize = h - 4; // Size of the 'check' box

       y+=4;
       h-=4;
                       
	   g.setGrayScale(0);
	   g.drawRect(x,y,boxsize-1,h-1);

	   g.setColor(236,223,216); g.fillRect(x+1,y+1,boxsize-2,h-2);
	   g.setGrayScale(0);
                    
       if(selected)
       {
          g.drawLine(x+4,y+8,x+7,y+11);
          g.drawLine(x+5,y+8,x+8,y+11);
          g.drawLine(x+8,y+11,x+12,y+5);
          g.drawLine(x+9,y+11,x+13,y+5);
       }
       g.drawString(text,x+boxsize+1,y+2,Graphics.TOP|Graphics.LEFT);
   }
}
