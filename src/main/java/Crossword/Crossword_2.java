/*
 * Runs the crossword MIDlet. On first start it seeds a persistent message store with the built-in
 * puzzles, shows a splash screen and then a list of puzzles. commandAction routes commands by the
 * screen that raised them: opening a puzzle builds a CrosswordCanvas from its stored message, Save
 * writes the edited grid back, Check shows a new canvas filled from the solution table, Delete
 * goes through a confirm form, and New Xwords shows a purchase page that sends a text message.
 * currentPage, previousList and activeInbox carry the navigation state between these screens.
 */
package Crossword;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Crossword_2 extends MIDlet implements CommandListener { 
	public static final Command OKCommand = new Command("OK", Command.OK, 1);
	public static final Command SoftOKCommand= new Command("OK", Command.SCREEN, 1);
	public static final Command CancelCommand= new Command("Cancel", Command.CANCEL, 1);
	public static final Command InboxCommand= new Command("Main Menu", Command.BACK, 1);
	public static final Command SelectCommand= new Command("Select", Command.OK, 1);
	public static final Command NewCommand= new Command("New Xwords", Command.SCREEN, 1);
	public static final Command backCommand= new Command("Back", Command.BACK, 2);
	public static final Command saveCommand= new Command("Save", Command.SCREEN, 2);
	public static final Command checkCommand= new Command("Check", Command.SCREEN, 2);
	public static final Command ReadCommand= new Command("View", Command.OK, 1);
	public static final Command DeleteCommand= new Command("Delete", Command.CANCEL, 3);
	public static final Command exitCommand= new Command("Exit", Command.EXIT, 1);
	public static final Command enterCommand= new Command("Enter", Command.OK, 1);
    /**
     * startApp seeds exactly this many entries from Crosswords, so it must not exceed that array's
     * length.
     */
    public static final int NUMCROSSWORDS= 3;
    public static final int STARTCROSSWORD= 1;

    /**
     * Each entry is one puzzle in crossword/clue markup with x, y, dir and n attributes per clue.
     * Entry k is stored with stamp k+1, which CheckSolution uses to find the matching solution.
     */
    public static final String Crosswords[]= 
    	{
    	"<crossword><clue x='0' y='1' dir='H' n='7'>Caller (7)</clue>" +
    	"<clue x='8' y='1' dir='H' n='5'>Wed (5)</clue>" +
    	"<clue x='0' y='3' dir='H' n='3'>Merry (3)</clue>" +
    	"<clue x='4' y='3' dir='H' n='9'>Story (9)</clue>" +
    	"<clue x='2' y='5' dir='H' n='11'>Suitable (11)</clue>" +
    	"<clue x='0' y='7' dir='H' n='11'>Admit (11)</clue>" +
    	"<clue x='0' y='9' dir='H' n='9'>A dancer (9)</clue>" +
    	"<clue x='10' y='9' dir='H' n='3'>Strange (3)</clue>" +
    	"<clue x='0' y='11' dir='H' n='5'>Near (5)</clue>" +
    	"<clue x='6' y='11' dir='H' n='7'>Sailor (7)</clue>" +
    	"<clue x='1' y='0' dir='V' n='5'>Last (5)</clue>" +
    	"<clue x='3' y='0' dir='V' n='3'>Cover (3)</clue>" +
    	"<clue x='5' y='0' dir='V' n='4'>Trance (4)</clue>" +
    	"<clue x='9' y='0' dir='V' n='9'>Game bird (9)</clue>" +
    	"<clue x='11' y='0' dir='V' n='7'>Secret (7)</clue>" +
    	"<clue x='7' y='2' dir='V' n='6'>Threefold (6)</clue>" +
    	"<clue x='3' y='4' dir='V' n='9'>Invertebrate (9)</clue>" +
    	"<clue x='5' y='5' dir='V' n='6'>Recompense (6)</clue>" +
    	"<clue x='1' y='6' dir='V' n='7'>Scribbles (7)</clue>" +
    	"<clue x='11' y='8' dir='V' n='5'>Viper (5)</clue>" +
    	"<clue x='7' y='9' dir='V' n='4'>Tidy (4)</clue>" +
    	"<clue x='9' y='10' dir='V' n='3'>Strike (3)</clue></crossword>",

    	"<crossword><clue x='2' y=' 0' dir='H' n='10'>Conducive (10)</clue>" +
    	"<clue x='0' y='2' dir='H' n='5'>Weak (5)</clue>" +
    	"<clue x='6' y='2' dir='H' n='7'>Break up (7)</clue>" +
    	"<clue x='0' y='4' dir='H' n='8'>Fully (8)</clue>" +
    	"<clue x='9' y='4' dir='H' n='4'>Prejudice (4)</clue>" +
    	"<clue x='0' y='6' dir='H' n='6'>Angry (6)</clue>" +
    	"<clue x='7' y='6' dir='H' n='6'>Peril (6)</clue>" +
    	"<clue x='0' y='8' dir='H' n='4'>Declare (4)</clue>" +
    	"<clue x='5' y='8' dir='H' n='8'>Dig (8)</clue>" +
    	"<clue x='0' y='10' dir='H' n='7'>Building (7)</clue>" +
    	"<clue x='8' y='10' dir='H' n='5'>Gruesome fiend (5)</clue>" +
    	"<clue x='1' y='12' dir='H' n='10'>Blockade (10)</clue>" +
    	"<clue x='2' y='0' dir='V' n='5'>Festival (5)</clue>" +
    	"<clue x='4' y='0' dir='V' n='8'>Intrepid (8)</clue>" +
    	"<clue x='6' y='0' dir='V' n='6'>Excessively (6)</clue>" +
    	"<clue x='8' y='0' dir='V' n='4'>Additionally (4)</clue>" +
    	"<clue x='10' y='0' dir='V' n='7'>Chief (7)</clue>" +
    	"<clue x='0' y='1' dir='V' n='10'>Unmanly (10)</clue>" +
    	"<clue x='12' y='2' dir='V' n='10'>Lawless (10)</clue>" +
    	"<clue x='8' y='5' dir='V' n='8'>Pompous address (8)</clue>" +
    	"<clue x='2' y='6' dir='V' n='7'>Feeling (7)</clue>" +
    	"<clue x='6' y='7' dir='V' n='6'>Highly skilled (6)</clue>" +
    	"<clue x='10' y='8' dir='V' n='5'>Approximately (5)</clue>" +
    	"<clue x='4' y='9' dir='V' n='4'>Sage (4)</clue></crossword>",

    	"<crossword><clue x='0' y=' 1' dir='H' n='7'>Valour (7)</clue>" +
    	"<clue x='8' y='1' dir='H' n='5'>Ghastly (5)</clue>" +
    	"<clue x='0' y='3' dir='H' n='5'>Under (5)</clue>" +
    	"<clue x='6' y='3' dir='H' n='7'>Quarrel (7)</clue>" +
    	"<clue x='2' y='5' dir='H' n='11'>Acknowledgement (11)</clue>" +
    	"<clue x='0' y='7' dir='H' n='11'>Temper (11)</clue>" +
    	"<clue x='0' y='9' dir='H' n='7'>Free (7)</clue>" +
    	"<clue x='8' y='9' dir='H' n='5'>Spin (5)</clue>" +
    	"<clue x='0' y='11' dir='H' n='5'>Wrong (5)</clue>" +
    	"<clue x='6' y='11' dir='H' n='7'>Travel (7)</clue>" +
    	"<clue x='1' y='0' dir='V' n='5'>Revolt (5)</clue>" +
    	"<clue x='3' y='0' dir='V' n='6'>Facetious (6)</clue>" +
    	"<clue x='5' y='0' dir='V' n='3'>Enquire (3)</clue>" +
    	"<clue x='9' y='0' dir='V' n='6'>Marionette (6)</clue>" +
    	"<clue x='11' y='0' dir='V' n='7'>The novel (7)</clue>" +
    	"<clue x='7' y='2' dir='V' n='7'>Stateliness (7)</clue>" +
    	"<clue x='5' y='4' dir='V' n='7'>Own (7)</clue>" +
    	"<clue x='1' y='6' dir='V' n='7'>Quandary (7)</clue>" +
    	"<clue x='3' y='7' dir='V' n='6'>Delight (6)</clue>" +
    	"<clue x='9' y='7' dir='V' n='6'>Advancing (6)</clue>" +
    	"<clue x='11' y='8' dir='V' n='5'>Avarice (5)</clue>" +
    	"<clue x='7' y='10' dir='V' n='3'>Task (3)</clue></crossword>" 	
    	};
    /**
     * One solution grid per puzzle, in the same order as Crosswords. The shared index is the only
     * link between the two arrays, so their length and order must stay matched.
     */
    public static final String Solutions[]=
    	{
        "#F#L#C###P#P#VISITOR#MARRY#N#D#M#T#R#I#GAY#NARRATIVE#L#S###I#R#A###APPROPRIATE#S#I#E#L#D#E#ACKNOWLEDGE###R#E#A###E#A#BALLERINA#ODD#W#E#D#E#H#D#CLOSE#MARINER#S#S###T#T#R#",
        "##F#V#U#A#L##E#E#A#N#L#E##FRAIL#DISBANDF#S#O#U#O#D#IENTIRELY#BIASM###O#Y#H#N#OIREFUL#DANGERN#M#S#E#R###DAVOW#EXCAVATET#T#W#P#N#B#REDIFICE#GHOUL##O#S#R#U#U#Y#INVESTMENT##",
    	"#R#J#A###P#F##E#O#S##LURID#B#C#K#D#P#C#BELOW#DISPUTE#L#S#P#G#E#I###RECOGNITION#D###S#I###N#DISPOSITION###L#L#E#Y#N#G#RELEASE#TWIRL#M#A#S#J#A#E#AMISS#JOURNEY#A#E###B#D#D#"	
    	};

	private CrosswordCanvas buyPage;
	public String current_url;// url of the current page
	/**
	 * Holds at most 32 entries, and pushToUrlList drops the oldest when it is full.
	 */
	private String[] urlStack;// stores the backstack
	private int urlCount; // index into backstack
	Image titleImage;
	private ListMenu puzzleList;
	/**
	 * The list that confirm-delete and Back return to; it is set to puzzleList whenever a puzzle
	 * is opened or the main list is shown.
	 */
	private ListMenu previousList;
	private PropertyStore settings;
	private confirmDialog confirmForm;
	private MessageStore inbox;
	/**
	 * The store that confirm-delete removes from; it is set together with previousList.
	 */
	private MessageStore activeInbox;
	private SplashScreen mainCanvas;
	/**
	 * The canvas of the puzzle being played. commandAction handles commands from it separately
	 * from every other screen.
	 */
	private CrosswordCanvas currentPage;
	/**
	 * A read-only solution view built by CheckSolution.
	 */
	private CrosswordCanvas messagePage;
	/**
	 * These are values for messageMode, set in DisplayMessage and read when OK is pressed on that
	 * form.
	 */
	public static final int MAIL=0;
	public static final int CURRENTFCG=1;
	public static final int SUDOKU=1; 
	public static final int XWORD = 2; 
	public static final int TYPE=2; 
	public static final String TITLESTRING="Crossword";
	private int messageMode= MAIL;
	
	/**
	 * These are the default highlight colour components. startApp lets the Red, Green and Blue
	 * application properties override them, and they are passed to the splash screen and puzzle
	 * list.
	 */
	private int red= 113;
	private int green= 187;
	private int blue= 58;

	public Crossword_2(){
		current_url= null;// no pages visited yet
		urlStack= new String[32];// allow visits to 32 pages
		urlCount= 0;

	}
	/**
	 * Turns each pair of hex digits into one character, so "4142" gives "AB". An odd trailing
	 * digit is ignored because the loop stops before the last index, and a pair that fails to
	 * parse is skipped. With complement set, each value v becomes 256-v, which pairs with toHex's
	 * complement option: "bf" (191) gives 'A' (65). Null or empty input returns null.
	 */
	public static final String fromHex(String str, boolean complement)
	{
		String hex= "";
		if (str == null || str.length()==0)
		    	return(null);
		// This allows one slot per input character, but only the first j slots, one per parsed
		// pair, form the result.
		char result[]= new char[str.length()];
		int i= 0;
		int j= 0;
		for (i= 0; i< str.length()-1; i+=2)
		{
			try{
                hex= str.substring(i,i+2);
                long c= Long.parseLong(hex,16);
                if (complement)
                    c= 256-c;
                result[j++]= (char)c;
			} catch(Exception e){}
		}
		return(new String(result, 0, j));

	}
	/**
     * Converts 0..15 to 0x0..0xf
     */
    public static final char toHexChar(int i) {
        if (0 <= i && i <= 9) {
            return (char)('0' + i);
        } else {
            return (char)('a' + (i-10));
        }
    }
    /**
     * Change string into hex format.
     */
    public static final String toHex(String str, boolean complement)
    {
        if (str == null || str.length()==0)
	    	return(null);
        // Each input character gives two output characters, and only its low eight bits are
        // encoded, so 'A' (65) gives "41".
        char[] h= new char[2*str.length()];
        int j= 0;
        for (int i= 0; i < str.length(); i++)
        {
        	try{
            int v = (int)str.charAt(i);
            // With complement, 'A' (65) is written as 256-65 = 191, which is "bf".
            if (complement)
                v= 256-v;
            h[j++] = toHexChar((v >>> 4) & 0x0F);
            h[j++] = toHexChar(v & 0x0F);
        	} catch (Exception e){}
        }
        String s= new String(h, 0, j);
        return(s);
    }
    public void CheckSolution(CrosswordItem xw)
    {
    	// The stamp minus one indexes both Crosswords and Solutions, so stamp "2" opens index 1.
    	int n= Integer.parseInt(inbox.getStamp(puzzleList.getSelected()))-1;// stamp is the puzzle's number
    	messagePage= new CrosswordCanvas("<msg>"+Crosswords[n]+"</msg>", this);
    	messagePage.addCommand(backCommand);
    	messagePage.setCommandListener(this);
        Display.getDisplay(this).setCurrent(messagePage);
        messagePage.parse();
        messagePage.removeCommand (saveCommand);// no saving of partial solutions
        xw= messagePage.findCrossword();
        // Highlighting is turned off, the solution is loaded into the grid, and render redraws the
        // page.
        xw.highlightEnabled= false;
        xw.loadGrid(Solutions[n]);
        messagePage.render(0);
    }
    
	/**
	 * Commands from currentPage go through the Select/Check/Enter/Save chain, while from other
	 * screens only Exit is checked first. Delete is then handled for any screen, and the later
	 * blocks match the source screen: solution view, confirm form, purchase page and puzzle list.
	 * The final else covers every screen that is not the puzzle list, including a puzzle page
	 * whose commands fall through.
	 */
	public void commandAction( Command command, Displayable display )
		{
		if (display!= currentPage ||currentPage== null)
		{	
			if (command== exitCommand)
			{
				Display.getDisplay(this).setCurrent(null);
			    // The store is saved before notifyDestroyed so that edits and deletions persist.
			    inbox.save();
				destroyApp(true);
		        notifyDestroyed();
	            return;
			}
		}
     	else if (command == SelectCommand)
			currentPage.activateHighlighted();
		else if (command == checkCommand)// create new msg page with the solution in it
			CheckSolution(currentPage.findCrossword());
		else if (command == enterCommand) {
			CrosswordItem xview = currentPage.findItem(command);
			// Nothing happens when no crossword item is found.
			if (xview != null)
				xview.openClueEditor();
		} else if (command == saveCommand) 
		{// get answer array, save in inbox (with modifications)
			CrosswordItem xview = currentPage.findItem(command);
			// Replaces the selected entry's stored message with the grid serialised by toXml, then
			// saves and rebuilds the list, which becomes the current screen.
			inbox.replaceMessage (xview.toXml(), puzzleList.getSelected(), true);
			inbox.save();
			this.DisplayMail(true);
		}
		// This is checked for every source screen, so Delete on the puzzle list always lands here.
		if (command== DeleteCommand )
		{
			ConfirmDelete();
			return;
		}
		if (messagePage!= null && display==messagePage )
		{
			if (command== backCommand)
			{
				Display.getDisplay(this).setCurrent(currentPage);
				return;
			}
		}
		if (confirmForm!= null && display==confirmForm)
		{
			if (command== OKCommand)
			{
				int i= previousList.getSelected();
				// The index is checked against activeInbox, the store paired with previousList, so
				// the removed message and list row match. An out-of-range selection leaves the
				// confirm form showing.
				if (i>=activeInbox.size() || i<0)
					return;
				activeInbox.removeMessage(i);
				previousList.removeItem(previousList.getSelected());
				previousList.repaint();
				activeInbox.save();
			}
		    Display.getDisplay(this).setCurrent(previousList);
		    return;
		}
		if (buyPage!= null && display==buyPage)
			{
			if (command== OKCommand)
				{
				// Returns to the list straight away; SendSMS ignores any send failure, so none
				// reaches here.
				SendSMS("NEWCROSSWORD");
				Display.getDisplay(this).setCurrent(puzzleList); 
				return;
				}
			if (command== CancelCommand)
				{
				Display.getDisplay(this).setCurrent(puzzleList); 
	    		return;
				}
			}
		if (puzzleList!= null && display==puzzleList)
		{	// open the selected puzzle
			// Any of these four commands opens the entry, including the list's own OK.
			if (command == SelectCommand || command == ReadCommand || command == OKCommand || command== ListMenu.okCommand)
			{
				int i= puzzleList.getSelected();
				if (i<0 || i>=inbox.size())
					return;	
				// Clears the entry's flag and recounts before building the page from the stored
				// message.
				inbox.clearFlag(i);
				inbox.countFlagged();
				currentPage= new CrosswordCanvas(inbox.formatMessage(i), this);
		        currentPage.addCommand(InboxCommand);
		        currentPage.addCommand (checkCommand);
		        currentPage.setCommandListener(this);
		        activeInbox= inbox;
		        // Set so that a later Delete or Back acts on this list and store.
		        previousList= puzzleList;
				Display.getDisplay(this).setCurrent(currentPage);
		        currentPage.parse();
				return;
			}
			if (command== NewCommand)
		    {
				// The OK and Cancel commands of this page are handled in the buyPage block above.
				buyPage= new CrosswordCanvas("<msg><table width='100%'><tr><td>"+
						"<b><p>Get more Crosswords<br/></p></b></td></tr><tr>"+
						"<td><p>Select Ok to buy 30 more crosswords. " +
						"This will send an SMS to our servers which you will be charged \u00a31 for. " +
						"You will be sent a link which will allow you to " +
						"download the next crossword app with 10 " +
						"more crosswords in it. Email help@crossword.example with any problems."
						+"</p></td></tr></table></msg>",
						this);
				buyPage.addCommand(OKCommand);
				buyPage.addCommand(CancelCommand);
				buyPage.setCommandListener(this);
		        Display.getDisplay(this).setCurrent(buyPage); 
		        buyPage.parse();
		        Display.getDisplay(this).setCurrent(buyPage); 
				return;
		    }
			
		}
		else
		{
			if (command== backCommand)
			{
				// Back from any screen other than the list returns to previousList.
				Display.getDisplay(this).setCurrent(previousList);
				return;
			}
			if (command== OKCommand)
			{
				// messageMode holds the mode from the last DisplayMessage call: MAIL shows the
				// main list, and CURRENTFCG returns to previousList.
				switch (messageMode)
				{
				case MAIL: 
					showMainList();
					return;
				case CURRENTFCG: 
	        		Display.getDisplay(this).setCurrent(previousList);
	        		break;
				}
				return;
			}
			if (command== InboxCommand)
			{
				// This is also reached from a puzzle page, whose commands fall through the earlier
				// blocks.
				showMainList();
			}
		}
		}
	
	/**
	 * Sends the text as one message over a Wireless Messaging connection to a fixed server
	 * address. Any exception from opening to sending is caught and ignored, so the caller gets no
	 * sign of failure.
	 */
	public void SendSMS (String message)
		{
		MessageConnection conn;
		Message msg;
		String server= "sms://447700900000"; 
		try
		{
				  conn = (MessageConnection) Connector.open( server );
				  msg = conn.newMessage( MessageConnection.TEXT_MESSAGE );
				  ((TextMessage)msg).setPayloadText( message);
				  ((TextMessage)msg).setAddress( server);
				  conn.send( msg );
		}      
		  catch( Exception y ) {	
		  }
		}

	/**
	 * Shows the puzzle list and resets activeInbox and previousList to it, so confirm-delete and
	 * Back act on the main store.
	 */
	private void showMainList()
		{
		Display.getDisplay(this).setCurrent(puzzleList);
    	activeInbox= this.inbox;
	   previousList= puzzleList;
		}
	/**
	 * Builds the confirm form and splash screen first, then opens the inbox. When no pindex
	 * property exists yet, it seeds the inbox with every built-in puzzle, saves it and calls
	 * SetPropertyStore. The splash stays up for about 1.5 seconds before DisplayMail builds and
	 * shows the puzzle list.
	 */
	public void startApp() 
		{
		settings= new PropertyStore();
		int i;
		if (settings.getProperty("pindex")!= null)
			i= Integer.parseInt(settings.getProperty("pindex"));
		String message[]= {"Are you sure",  "you want to delete", "this ?"}; 
		confirmForm= new confirmDialog("Confirm", message);
	    confirmForm.addCommand (this.OKCommand);
	    confirmForm.addCommand (this.CancelCommand);
	    confirmForm.setCommandListener ( this );
	    // A non-numeric property value makes Integer.parseInt throw NumberFormatException out of
	    // startApp.
	    if (getAppProperty("Red")!=null)
	    		red = Integer.parseInt(getAppProperty("Red"));
	    if (getAppProperty("Blue")!=null)
	    		blue = Integer.parseInt(getAppProperty("Blue"));	
	    if (getAppProperty("Green")!=null)
    			green = Integer.parseInt(getAppProperty("Green"));
	    
	    mainCanvas = new SplashScreen(Display.getDisplay(this), red, green, blue, TITLESTRING);
	    mainCanvas.addCommand (this.exitCommand);
	    mainCanvas.setCommandListener(this);
		inbox= new MessageStore("inbox");
		
		if (settings.getProperty("pindex")== null)
			{
			for (i= 0; i<NUMCROSSWORDS; i++)
			{
				// The stamp is the 1-based puzzle number as text, for example "1" for
				// Crosswords[0], and CheckSolution relies on it.
				inbox.addMessage("Crossword", "", Crosswords[i], ""+(i+1), true);
			}
			inbox.save();
			settings.SetPropertyStore("1");
			}
		Display.getDisplay(this).setCurrent(this.mainCanvas);
		try{
			titleImage= Image.createImage ("/title.png");
			}
		catch (Exception e) 
			{System.out.println("Exception : "+e.getMessage());}
		if (titleImage!= null)
		{
			// On first start puzzleList is still null, so the header image is applied in
			// DisplayMail instead.
			if(this.puzzleList!= null)
				this.puzzleList.setHeaderImage(titleImage);
		}
		try{
			// Keeps the splash screen visible before the list replaces it.
			Thread.sleep(1500);// in milliseconds
			}catch(Exception e){}
		DisplayMail(true);
		}
	/*
     Called when MIDlet is paused. 
	*/
	public void pauseApp() 
		{
		}         
	/*    Called to signal the MIDlet to terminate. 
     *
     * @param unconditional if true, then the MIDlet has to
     * be unconditionally terminated and all resources has to be released. 
	*/
	public void destroyApp(boolean unconditional) 
		{
		}
	/*
	 * Shows the message in a form with an OK command; the mode decides
	 * where OK leads afterwards.
	 */
	public void DisplayMessage(String label, String message, boolean bleep, int mode)
	{
		messageMode= mode;
		Form form= new Form (label);
		form.append (message);
		form.addCommand (this.OKCommand);
	    form.setCommandListener ( this );
		Display.getDisplay(this).setCurrent(form);
	}
	/*
	 * Shows the form asking to confirm the delete.
	 */
	public void ConfirmDelete()
	{
		Display.getDisplay(this).setCurrent(this.confirmForm);
	}

	/** 
	 * Shows a page, with a Back command when there is a back stack.
	 * @param str
	 */
	public void DisplayPage (String str)
	{
		currentPage= new CrosswordCanvas (str, this);
		// Back is offered only when the back stack is not empty.
		if (urlCount>0)
			currentPage.addCommand (backCommand);
		currentPage.setCommandListener(this);
		Display.getDisplay(this).setCurrent(currentPage); 
        currentPage.parse();
	}
	public void pushToUrlList(String url)
		{
		
		// Below capacity the url is simply pushed. When the stack is full, every entry shifts down
		// one, dropping the oldest, the new url goes in slot 31, and urlCount stays 32.
		if (this.urlCount<32)
			urlStack[urlCount++]= url;
		else
			{
			for (int i= 0; i<31; i++)
				urlStack[i]= urlStack[i+1];
			urlStack[31]= url;
			}
		}
	public String popFromUrlList()
		{
		// An empty stack returns null.
		if (urlCount>0)
			return(urlStack[--urlCount]);
		return(null);
		}

	/**
	 * Rebuilds the puzzle list from the store, with one label from describe and one entry from
	 * extractClues per message, or an empty list when the store is empty. It then adds the colour,
	 * header image and commands. With show set, the list is also displayed through showMainList.
	 */
	public void DisplayMail(boolean show)
		{

		if (inbox.size()>0)
			{
			String s[]= new String[inbox.size()];
			String url[]= new String[inbox.size()];
			for (int i= 0; i<inbox.size(); i++)
				{
				s[i]= inbox.describe(i);
				url[i]= inbox.extractClues(i);
				inbox.isFlagged(i);
				}
			puzzleList= new ListMenu("Your Puzzles", s, url, this);
			}
		else
			puzzleList= new ListMenu("Your Puzzles", null, null, this);
		puzzleList.setHighlightColor(red, green, blue);
		if (titleImage!= null)
			this.puzzleList.setHeaderImage(titleImage);
		puzzleList.addCommand (this.ReadCommand);
		puzzleList.addCommand(NewCommand);
		puzzleList.addCommand(DeleteCommand);
	    puzzleList.addCommand (this.exitCommand);
	    puzzleList.setCommandListener(this);
		if (show)
			{
	        showMainList();
			}
		}
}
