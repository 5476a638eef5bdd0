/*
 * Parses a server reply in XML into status fields and a list of messages, then formats those
 * messages for display. ParseMail builds a kXML document from the bytes and walks its events with
 * a TreeParser. An auth element sets the status, invite count, credit count, error text and
 * last-message marker, an sp element sets the sponsor text, and each complete msg element appends
 * one entry to four parallel Vectors indexed alike. Nothing is cleared between calls, so repeated
 * ParseMail calls add to the same lists and count, which the getters, getMessage and Header then
 * read by index.
 */
package Crossword;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.kxml.Attribute;
import org.kxml.kdom.Document;
import org.kxml.kdom.TreeParser;
import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

public class MailXMLparser {
	
    Document document;
 
    /**
     * User, Group, TS and Message only grow together in ParseMail, so index i refers to the same
     * message in each.
     */
    Vector User = new Vector();
    Vector Group = new Vector();
    Vector TS = new Vector();
    Vector Message = new Vector();
    
    int num_messages = 0;
    int num_invites = 0;
    /**
     * -1 means no credit count was reported; ParseMail resets it to -1 whenever the c attribute is
     * absent.
     */
    int num_sms_credits = -1;
    
    boolean statusok = false;
    boolean statuscreated = false;
    
    String error_message = "";  
    String Sponsors = "";
    String lastmsg = "";
    
    // Strip out anything before the <?xml declaration.
    private byte[] getXMLDocument(byte[] xmlData) throws IOException {
      // The bytes are decoded with the platform default encoding and re-encoded the same way after
      // slicing; input without the declaration throws IOException.
      String dataAsString = new String(xmlData);
      int index=-1;
      index = dataAsString.indexOf("<?xml");
      if (index == -1) {
        throw new IOException("Invalid XML");
      }
      String theXMLData = dataAsString.substring(index);
      return theXMLData.getBytes();
    }    
    
    public int ParseMail(byte[] data) throws IOException {
        boolean eod=false;
        ParseEvent pe=null;
        
        String dataAsString = new String(data);
        System.out.println("In Parse : " + dataAsString);
       
        document = new Document();
        // Fields are only set in the walk below, after the whole reply has been parsed into the
        // document.
        document.parse(new XmlParser( new InputStreamReader( new ByteArrayInputStream(data))));
        TreeParser parser = new TreeParser(document);

        while (!eod){
            pe = parser.read();
            switch ( pe.getType()){
                case ParseEvent.END_DOCUMENT:
                    eod = true;
                    break;
                case ParseEvent.START_TAG:
                    if (pe.getName().equals("auth")){
                        Attribute status = pe.getAttribute("st");
                        if (status != null){
                            // st="created" also counts as ok, so statusok is true for either value
                            // while statuscreated marks only the second; any other value clears
                            // both.
                            statusok = status.getValue().toString().equals("ok");
                            statuscreated = status.getValue().toString().equals("created");
                            if (statuscreated) statusok = true;
                        }
                        
                        Attribute invites = pe.getAttribute("i");
                        if (invites != null){
                            // A non-numeric i or c value throws NumberFormatException out of
                            // ParseMail. A missing one resets its count, unlike m and l below,
                            // which keep their earlier value when absent.
                            num_invites = Integer.parseInt(invites.getValue().toString());
                        } 
                        else {
                            num_invites = 0;
                        }
                        
                        Attribute credits = pe.getAttribute("c");
                        if (credits != null){
                            num_sms_credits = Integer.parseInt(credits.getValue().toString());
                        } 
                        else {
                            num_sms_credits = -1;
                        }                         
                        
                        Attribute msg = pe.getAttribute("m");
                        if (msg != null){
                            error_message = msg.getValue().toString();
                        } 

                        Attribute lm = pe.getAttribute("l");
                        if (lm != null){
                            lastmsg = lm.getValue().toString();
                        } 
                    }
                    else if (pe.getName().equals("sp")){
                    	Attribute sp_attribute = pe.getAttribute("n");
                    	if (sp_attribute != null) Sponsors = sp_attribute.getValue().toString();
                    }
                    // Just read any message - it is up to the caller
                    // to decide if they care or not
                    else if (pe.getName().equals("msg")){
                    	String msgstr;
                    	
                        Attribute usr = pe.getAttribute("u");
                        Attribute grp = pe.getAttribute("g");
                        Attribute ts = pe.getAttribute("ts");
                        Attribute msg = pe.getAttribute("m");   // Message within tag
                        
                        // A msg element lacking any of u, g, ts or m is skipped and not counted.
                        if (usr != null && grp != null && ts != null && msg != null){
                            User.addElement(usr.getValue().toString());
                            Group.addElement(grp.getValue().toString());
                            TS.addElement(ts.getValue().toString());
                            msgstr = msg.getValue().toString();
                            // "-!-" means the message text follows as the element's content
                            if (msgstr.equals("-!-")){
                                // The next event is taken as the element's text content, so the
                                // text must directly follow the start tag.
                                pe = parser.read();
                                msgstr = pe.getText();
                            }
                            Message.addElement(msgstr);
                            num_messages++;
                        }           
                    }
                    break;
            }
        }
        // The total across all calls, not just this one, since num_messages is never reset.
        return num_messages;
    }
    
    /**
     * Pads only one-character strings: "7" becomes "07", while "12", an empty string and null come
     * back unchanged.
     */
    public static String addLeadingZero(String in)
    {
      String retVal = in;
      if ((in!=null) && (in.length()==1)) retVal = "0" + retVal;
      return retVal;
    }
    
    public static String getFormattedDate(Calendar c, boolean year)
    {
      StringBuffer sb = new StringBuffer();
      sb.append(addLeadingZero(Integer.toString(c.get(Calendar.DATE))));
      sb.append("/");
      // Calendar.MONTH is zero-based, hence +1: DATE 5 and MONTH 2 give "05/03", and a four-digit
      // year passes through addLeadingZero unchanged.
      sb.append(addLeadingZero(Integer.toString((c.get(Calendar.MONTH))+1)));
      if (year) {
        sb.append("/");
        sb.append(addLeadingZero(Integer.toString(c.get(Calendar.YEAR))));
      }      
      return sb.toString();
    }    
    
    public static String getFormattedTime(Calendar c, boolean seconds)
    {
      StringBuffer sb = new StringBuffer();
      // 24-hour clock: HOUR_OF_DAY 9 and MINUTE 5 give "09:05", followed by ":SS" when seconds is
      // true.
      sb.append(addLeadingZero(Integer.toString(c.get(Calendar.HOUR_OF_DAY))));
      sb.append(":");
      sb.append(addLeadingZero(Integer.toString(c.get(Calendar.MINUTE))));
      if (seconds) {
        sb.append(":");
        sb.append(addLeadingZero(Integer.toString(c.get(Calendar.SECOND))));
      }      
      return sb.toString();
    }    
    
    /**
     * These accessors throw ArrayIndexOutOfBoundsException for i outside 0 to num_messages-1.
     */
    public String getUser(int i){
        return User.elementAt(i).toString();
    }
    public String getGroup(int i){
    	return Group.elementAt(i).toString();
    }
    public String getMsg(int i){
        return Message.elementAt(i).toString();
    }
    public String getTS(int i){
        return TS.elementAt(i).toString();
    }
    
   /**
    * True once any sp element with a non-empty n attribute has been parsed; the value persists
    * across calls.
    */
   public boolean SponsorsReceived(){
    	return Sponsors.length() > 0;
    }
    
    /**
     * True once any auth element carried a non-empty l attribute; like Sponsors, it is not cleared
     * by later calls.
     */
    public boolean LastMsgUpdate(){
    	return lastmsg.length() > 0;
    }
    
    
public String getMessage(int i) {
      StringBuffer str = new StringBuffer("");
      Calendar c = Calendar.getInstance();
      // The timestamp is whole seconds since the epoch as a decimal string; Integer.parseInt
      // limits it to int range, and the product is computed in long, so "60" gives a Date 60000
      // milliseconds after the epoch, read in the default time zone.
      long ts = Integer.parseInt(TS.elementAt(i).toString());
      Date d = new Date(1000*ts);
      c.setTime(d);
      // Result layout: a From line with user and group, a Date line as dd/mm/yyyy, a blank line,
      // then the message body.
      str.append("From : " + User.elementAt(i) + " " + Group.elementAt(i) + "\n");
      str.append("Date : ");
      str.append(getFormattedDate(c,true));
      str.append("\n\n");
      str.append(Message.elementAt(i));
      str.append("\n");
      return str.toString();
  }
    
   public String Header(int i) {
    
      Calendar c = Calendar.getInstance();
      long ts = Integer.parseInt(TS.elementAt(i).toString());
      Date d = new Date(1000*ts);
      c.setTime(d);    
      StringBuffer str = new StringBuffer("");
      
      // Numbering is one-based for display, so entry 0 starts with "1 : ".
      str.append((i+1)+ " : ");
      str.append(User.elementAt(i));
      str.append(" ");
      str.append(Group.elementAt(i));
      str.append(" ");
      str.append(getFormattedDate(c,true));
      return str.toString();
  }   
}
