/*
 * Keeps a list of messages in memory and persists it as one record of a named RMS record store.
 * Each message is spread over five parallel Vectors (sender, group, text, timestamp string, new
 * flag) that are only grown or shrunk together, so an index means the same message in all five.
 * The constructor loads the saved record; AddMessage, ReplaceMessage, MarkAsRead, Delete and
 * DeleteAll change only memory and set bChanged, and nothing is written until store() is called.
 * The remaining methods format a message as markup for display, as a short header or as a
 * forwarded excerpt, or pull clue text out of it.
 */
package Crossword;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.kxml.kdom.Document;
import org.kxml.kdom.TreeParser;
import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

public class MsgStore {

	//  lists containing the elements that should be placed in the RecordStore
	private String storename="";
    private Vector Names=new Vector();
    private Vector Groups=new Vector();
    private Vector Msgs=new Vector();
    private Vector TS=new Vector();
    private Vector NewMsg=new Vector();
    /**
     * Dirty flag: set by every mutator and cleared only after store() writes successfully.
     */
    private boolean bChanged=false;

    public MsgStore(String name){
    	storename=name;
    	// Loading goes through AddMessage, so bChanged is true after construction whenever
    	// anything was loaded, and the first store() rewrites the record.
    	load();
    }
    
    public void AddMessage(String user, String group, String msg, String ts, boolean newmsg){
    	int index;
    	// Timestamps act as the identity key: Vector.indexOf compares with equals, so a second
    	// message with the same timestamp string is dropped along with its flag, and bChanged
    	// stays as it was.
    	if ((index = TS.indexOf(ts)) >= 0){
    		// already have such a timestamp. Assume the message is already
    		// there, and don't add again.
    		return;
    	}
    	Names.addElement(user);
    	Groups.addElement(group);
    	Msgs.addElement(msg);
    	TS.addElement(ts);
    	NewMsg.addElement(new Boolean(newmsg));
    	
    	bChanged=true;    	
    }

    /**
     * Changes only text and flag; sender, group and timestamp stay, so the entry keeps its
     * position and its key.
     */
    public void ReplaceMessage(String msg, int index, boolean newmsg){
    	Msgs.setElementAt(msg,index);
    	NewMsg.setElementAt(new Boolean(newmsg),index);
    	bChanged = true;
    }
    
    /**
     * Counts all messages; NumNewMessages counts only those whose new flag is set.
     */
    public int NumMessages(){
    	return Names.size();
    }
    
    public int NumNewMessages(){
    	int count = 0;
    	
    	for (int i=0; i < Names.size(); i++){
    		if (IsNew(i)) count++;
    	}
    	return count;
    }
    
    public String getUser(int i){
        return (Names.elementAt(i)).toString();
    }
    public String getGroup(int i){
    	return (Groups.elementAt(i)).toString();
    }
    public String getMsg(int i){
        return (Msgs.elementAt(i)).toString();
    }
    public String getTS(int i){
        return (TS.elementAt(i)).toString();
    }
    public boolean IsNew(int i){
    	return ((Boolean) NewMsg.elementAt(i)).booleanValue();
    }
    public void MarkAsRead(int i){
    	NewMsg.setElementAt(new Boolean(false),i);
    	bChanged = true;
    }           
    
    /**
     * Removing from all five keeps them aligned; later messages shift down one index.
     */
    public void Delete(int index){
    	Names.removeElementAt(index);
    	Groups.removeElementAt(index);
    	Msgs.removeElementAt(index);
    	TS.removeElementAt(index);
    	NewMsg.removeElementAt(index);
    	bChanged = true;
    }
    
        public void DeleteAll(){
    	Names.removeAllElements();
    	Groups.removeAllElements();
    	Msgs.removeAllElements();
    	TS.removeAllElements();
    	NewMsg.removeAllElements();
    	bChanged = true;
    }    
        
      public String getMessage(int i) {
		StringBuffer str = new StringBuffer("");
		Calendar c = Calendar.getInstance();
		long ts = Integer.parseInt(TS.elementAt(i).toString());
		Date d = new Date(1000*ts);
		c.setTime(d);
        // Text that already starts with '<' is treated as markup and only wrapped in a msg
        // element; plain text gets a From/Date paragraph and a body paragraph, with the date as
        // dd/mm/yyyy hh:mm.
        if (Msgs.elementAt(i).toString().charAt(0) == '<'){
			str.append("<msg>\n");
			str.append(Msgs.elementAt(i));
			str.append("</msg>\n");        	
        }
        else {
			str.append("<msg>\n");
			str.append("<p>From : " + Names.elementAt(i) + " " + Groups.elementAt(i) + "\n");
			str.append("Date : ");
			str.append(getFormattedDate(c,true,true));
			str.append("\n\n</p>\n");
			str.append("<p>\n");
			str.append(Msgs.elementAt(i));
			str.append("</p>\n</msg>\n");
        }
        System.out.println(str.toString());
		return str.toString();
    }
    
public String Header2(int i) {
		
		int status = 0;
        String msg = Msgs.elementAt(i).toString();
		
        // The stored text is parsed as XML; a parse failure is ignored and the walk below reads
        // whatever the document holds.
        Document document = new Document();
        try {
        	document.parse(new XmlParser( new InputStreamReader( new ByteArrayInputStream(msg.getBytes()))));
        }
        catch (Exception  ex){
        	
        }

		ParseEvent pe = null;
        TreeParser parser = new TreeParser(document);        
		int count;
		StringBuffer clue = new StringBuffer("");
		count = 0;
		
		pe = parser.read();
		
		// collect the text of the first two clue elements
		while ((status != ParseEvent.END_DOCUMENT) && (count < 2)){
			switch (pe.getType()){
				case ParseEvent.END_DOCUMENT:
					status = ParseEvent.END_DOCUMENT;
					break;
				case ParseEvent.START_TAG:
				    // Tag names match case-insensitively, and the texts are joined with no
				    // separator, so clues "a" and "b" yield "ab". The event right after the start
				    // tag is taken as the text.
				    if (pe.getName().toLowerCase().equals("clue")){
						clue.append(parser.read().getText());
						count++;
					}
					break;
			}
			pe = parser.read();
		}
		return clue.toString();
	}
    
      public String getMessageForward(int i){
    	  StringBuffer str = new StringBuffer("");
    	  int startIndex = 0;
    	  String msg = (Msgs.elementAt(i)).toString();
    	  // slice the message if greater than 128 chars
    	  if (msg.length() > 128){
    		  msg = msg.substring(0,128);
    	  }
    	  // The excerpt is framed by lines of five dashes; a 200-character message keeps
    	  // characters 0 to 127.
    	  str.append("-----\n");
    	  str.append(msg);
    	  str.append("\n-----\n");
    	  return str.toString();
      }
      
      public static String addLeadingZero(String in)
      {
        String retVal = in;
        if ((in!=null) && (in.length()==1)) retVal = "0" + retVal;
        return retVal;
      }
      
      /**
       * Same padding as the other formatter, plus an optional " HH:MM" in 24-hour time: DATE 5,
       * MONTH 2, HOUR_OF_DAY 14, MINUTE 7 with year off gives "05/03 14:07".
       */
      public static String getFormattedDate(Calendar c, boolean year, boolean time )
      {
        StringBuffer sb = new StringBuffer();
        sb.append(addLeadingZero(Integer.toString(c.get(Calendar.DATE))));
        sb.append("/");
        sb.append(addLeadingZero(Integer.toString((c.get(Calendar.MONTH))+1)));
        if (year) {
          sb.append("/");
          sb.append(addLeadingZero(Integer.toString(c.get(Calendar.YEAR))));
        }   
        if (time) {
          sb.append(" ");
          sb.append(addLeadingZero(Integer.toString(c.get(Calendar.HOUR_OF_DAY))));
          sb.append(":");
          sb.append(addLeadingZero(Integer.toString(c.get(Calendar.MINUTE))));
        }        
        return sb.toString();
      }    
      
      
    
   /**
    * Unlike getMessage, the timestamp appears as the raw stored string, not as a date.
    */
   public String Header(int i) {
   
	  StringBuffer str = new StringBuffer("");
	  str.append(Names.elementAt(i));
	  str.append(" ");
	  str.append(Groups.elementAt(i));
	  str.append(" ");
	  str.append(TS.elementAt(i));
     
	  return str.toString();
  }
   
   /**
    * Reads the single record written by store(). Each message is four length-prefixed strings (a
    * readInt count, then that many bytes decoded with the default encoding) for sender, group,
    * text and timestamp, followed by the boolean new flag, repeated until the stream is exhausted.
    */
   private void load() {
		ByteArrayInputStream bais = null;
		DataInputStream     dis  = null;
		
		// Open the variable length records.
	    RecordStore rs = null;
        
        try {
          rs = RecordStore.openRecordStore(storename,true);
          // Any record count other than one loads nothing.
          if (rs.getNumRecords() == 1){
	          // Reconstruct the lists
	          byte[] record = rs.getRecord(1);
	          
              bais = new ByteArrayInputStream(record);
              dis = new DataInputStream(bais);
            
              while (dis.available() > 0){
	              byte[] namebytes;
            	  int namelen = dis.readInt();
	              namebytes = new byte[namelen];
	              dis.read(namebytes);
	              String name=new String(namebytes);
	               
	              int grouplen = dis.readInt();
	              byte[] groupbytes;
	              groupbytes = new byte[grouplen];
	              dis.read(groupbytes);
	              String group=new String(groupbytes);
	               
	              byte[] msgbytes;
	              int msglen = dis.readInt();
	              msgbytes = new byte[msglen];
	              dis.read(msgbytes);
	              String msg=new String(msgbytes);
	               
	              byte[] tsbytes;
	              int tslen = dis.readInt();
	              tsbytes = new byte[tslen];
	              dis.read(tsbytes);
	              String ts=new String(tsbytes);
	              
	              boolean read = dis.readBoolean();
	              // The variable named read holds the new flag written by store(), and AddMessage
	              // drops any entry whose timestamp repeats an earlier one.
	              AddMessage(name,group,msg,ts,read);
              }
          }
        } catch (RecordStoreException rse) {
        } catch (IOException ioe) {
        } catch (Exception ie) {
        } finally {
          // Any exception ends loading with the messages read so far kept; the streams and the
          // store are closed either way.
          closeInputStreamNoThrow(dis);
          closeInputStreamNoThrow(bais);
          closeRecordStoreNoThrow(rs);
        }
	  }
	  
	  public void store() {
	    // Without pending changes nothing is written.
	    if (!bChanged) return;
        // An empty list deletes the whole record store instead of writing an empty record; a
        // failed delete is ignored, and bChanged stays set.
        if (Names.size() <= 0){
        	try {
        		RecordStore.deleteRecordStore(storename);
        	} 
        	catch (Exception rse) {
        	}
        	return;
        }
        ByteArrayOutputStream baos = null;
		DataOutputStream     dos  = null;
		
		// Open the variable length records.
	    RecordStore rs = null;
	    try {
		    baos = new ByteArrayOutputStream();
		    dos = new DataOutputStream(baos);
          
	        for (int i =0; i < Names.size(); i++){
	        	  String name = (String) Names.elementAt(i);
	        	  String group = (String) Groups.elementAt(i);
	        	  String msg = (String) Msgs.elementAt(i);
	        	  String ts = (String) TS.elementAt(i);

	        	  byte[] nameBytes = name.getBytes();
			  	  byte[] groupBytes = group.getBytes();
			      byte[] msgBytes = msg.getBytes();
			      byte[] tsBytes = ts.getBytes();
			      
			      // The field order and types here must match load(): length and bytes for each of
			      // the four strings, then the flag.
			      dos.writeInt(nameBytes.length);
			      dos.write(nameBytes);
		          dos.writeInt(groupBytes.length);
		          dos.write(groupBytes);
		          dos.writeInt(msgBytes.length);
		          dos.write(msgBytes);
		          dos.writeInt(tsBytes.length);
		          dos.write(tsBytes);
		          dos.writeBoolean( ( (Boolean) NewMsg.elementAt(i)).booleanValue());
	          
	            }

          byte[] record = baos.toByteArray();
          rs = RecordStore.openRecordStore(storename,true);
          // Record 1 is overwritten when the store holds exactly one record; otherwise the bytes
          // are added as a new record.
          if (rs.getNumRecords() == 1){
          	rs.setRecord(1,record,0,record.length);
          } 
          else {
          	rs.addRecord(record,0,record.length);
          }
          // Reached only after the record is written, so a failed write leaves bChanged set and
          // the next store() tries again.
          bChanged = false;
        } catch (RecordStoreException rse) {
        } catch (IOException ioe) {
        } finally {
          closeOutputStreamNoThrow(dos);
          closeOutputStreamNoThrow(baos);
          closeRecordStoreNoThrow(rs);
        }
	  }
	  
	  /**
	   * These close helpers accept null and swallow the close exception, so they can run in
	   * finally blocks without replacing the outcome.
	   */
	  public static void closeRecordStoreNoThrow(RecordStore store)
	  {
	    if (store != null) {
	      try {
	        store.closeRecordStore();
	      } catch (RecordStoreException rse) {
	      }
	    }
	  }
	  
	  public static void closeOutputStreamNoThrow(OutputStream stream)
	  {
	    if (stream != null) {
	      try {
			stream.close();
	      } catch (IOException ioe) {
	      }
	    }
	  }
	  public static void closeInputStreamNoThrow(InputStream stream)
	  {
	    if (stream != null) {
	      try {
			stream.close();
	      } catch (IOException ioe) {
	      }
	    }
	  }  
	  
	  /**
	   * Removes the persisted store but leaves the in-memory lists and bChanged as they are, so a
	   * later store() with pending changes writes them back; a failure only prints a stack trace.
	   */
	  public synchronized void clear()
	  {
        try {
        	RecordStore.deleteRecordStore(storename);
        } catch (RecordStoreException rse) {
          rse.printStackTrace();
        }
	  }
}
