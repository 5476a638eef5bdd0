/*
 * Keeps a list of messages in memory and persists it as one record in a device record store. Each
 * message is spread across five parallel vectors (sender, name, text, stamp, flag) that share one
 * index. The constructor loads the record at once, mutators only set the dirty flag, and nothing
 * reaches storage until save is called. formatMessage renders a message as markup, and
 * extractClues pulls numbered clue texts out of a message body that holds XML.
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

public final class MessageStore {


    private String storeName = "";
    /**
     * These five vectors must always have the same length, since an index into one names the same
     * message in all; every add and remove touches all five together.
     */
    private Vector senders = new Vector();
    private Vector names = new Vector();
    private Vector texts = new Vector();
    private Vector stamps = new Vector();
    private Vector flags = new Vector();
    
    /**
     * Set by every change and cleared by a save that wrote the record; save writes nothing while
     * it is false.
     */
    private boolean dirty = false;
    public MessageStore(String name) {
        this.storeName  = name;
        load();
    }
    
    public void addMessage(String sender, String name, String text, String date, boolean flag) {
        // The stamp alone decides duplicates, so a second message with an equal stamp string is
        // dropped even if its sender or text differs. load also goes through here, which leaves a
        // store that loaded any messages marked dirty.
        int index = stamps.indexOf(date);
        if (index >= 0) {
            // message already stored ..ignore it
        } else {
            senders.addElement(sender);
            names.addElement(name);
            texts.addElement(text);
            stamps.addElement(date);
            flags.addElement(new Boolean(flag));
            dirty = true;                        
        }
    }
    
        /**
         * Replaces only the text and flag and keeps sender, name and stamp; an index outside the
         * vectors makes Vector throw.
         */
        public void replaceMessage( String text, int index, boolean flag) {

            texts.setElementAt(text, index);
            flags.setElementAt(new Boolean(flag), index);
            dirty = true;                        

    }

    public int size() {
        return senders.size();
    }
    
    /**
     * Counts by reading each flag, so it is linear in the number of messages.
     */
    public int countFlagged() {
        int ans = 0;
        for (int i = 0; i < senders.size(); i++) {
            if (isFlagged(i)) {
                ans++;
            }
        }
            return ans;
   
    }
    
    public boolean isFlagged(int index) {
        return ((Boolean)flags.elementAt(index)).booleanValue();
    }

    public void clearFlag(int index) {
        flags.setElementAt(new Boolean(false), index);
        dirty = true;                                    
    }
    
    public void removeMessage(int index) {
        senders.removeElementAt(index);
        names.removeElementAt(index);
        texts.removeElementAt(index);
        stamps.removeElementAt(index);
        flags.removeElementAt(index);
        dirty = true;                
    }

    public String formatMessage(int index) {
        StringBuffer ans = new StringBuffer("");

        Calendar cal = Calendar.getInstance();
        // The stamp must hold whole seconds as a decimal int, or parseInt throws. Multiplying the
        // long by 1000 gives milliseconds without int overflow; a stamp of "86400" is one day past
        // the epoch, shown in the default time zone.
        long seconds = Integer.parseInt(stamps.elementAt(index).toString());
        cal.setTime(new Date(seconds * 1000));

        // A text starting with '<' is taken as markup and wrapped as is, with no From or Date
        // header. An empty text makes charAt throw here.
        if ((texts.elementAt(index).toString()).charAt(0) == '<') {
            // XML 
            ans.append("<msg>\n");
            ans.append(texts.elementAt(index));
            ans.append("</msg>\n");
        } else {

            ans.append("<msg>\n");
            ans.append("<p>" + "From : " + senders.elementAt(index) + " " + names.elementAt(index) + "\n");
            ans.append("Date : ");
            StringBuffer buff = new StringBuffer();
            buff.append(padTwoDigits((Integer.toString(cal.get(Calendar.DAY_OF_MONTH)))));
            buff.append("/");
            // Calendar months count from 0, hence the +1, so January prints as "01".
            buff.append(padTwoDigits((Integer.toString(cal.get(Calendar.MONTH) + 1))));
            buff.append("/");
            buff.append(padTwoDigits(Integer.toString(cal.get(Calendar.YEAR))));
            buff.append(" ");
            buff.append(padTwoDigits(Integer.toString(cal.get(Calendar.HOUR_OF_DAY))));
            buff.append(":");
            buff.append(padTwoDigits(Integer.toString(cal.get(Calendar.MINUTE))));

            ans.append(buff.toString());
            ans.append("\n\n</p>\n");
            ans.append("<p>\n");
            ans.append(texts.elementAt(index));
            ans.append("</p>\n");
            ans.append("</msg>\n");
        }
        System.out.println(ans.toString());
        return ans.toString();
    }
    
    public String extractClues(int index) {
        String state = "NONE";
        String xml = texts.elementAt(index).toString();
        
        // A parse failure is swallowed, so the tree parser then walks whatever the document held
        // before the error, possibly nothing.
        Document document = new Document();
        try {
            document.parse(new XmlParser(new InputStreamReader(new ByteArrayInputStream(xml.getBytes()))));
        } catch (Exception e) {} 

        TreeParser pr = new TreeParser(document);
          StringBuffer result = new StringBuffer("");
        ParseEvent event;
        int count=1;
        // Stops at the end of the document, or once two clues have been collected, since count starts
        // at 1.
        for (event = pr.read(); state != "DONE" && count < 3; event = pr.read()) {
          switch (event.getType()) {
            
            case ParseEvent.END_DOCUMENT:          
              state = "DONE";
              break;
            case ParseEvent.START_TAG:
              String ename = event.getName();
                ename = ename.toLowerCase();
                // Tag names are compared in lower case, so CLUE and Clue also match.
                if ((ename.equals("clue"))) {
                     // This extra read consumes the event right after the clue tag and appends its
                     // text; the loop's own read then resumes after it. The output looks like "1.
                     // first   2. second   ".
                     ParseEvent txtevent = pr.read();
                     result.append(count + ". ");
                     result.append(txtevent.getText());
                     result.append("   ");
                     count++;
                }
              break;

            case 32:
            case 1:
              break;

          }
        }
        return result.toString();        
        
    }
    
    /**
     * Pads single digits only, so "7" becomes "07" and a four-digit year comes back unchanged.
     */
    private static String padTwoDigits(String s) {
        String ans = s;
        if (ans != null) {
            if (ans.length() == 1) {
                ans = "0" + ans;
            }
        }
        return ans;
    }
    public String getStamp(int index) {
        return stamps.elementAt(index).toString();
    }
    /**
     * Joins sender, name and raw stamp with single spaces, without formatting the stamp.
     */
    public String describe(int index) {
        StringBuffer ans = new StringBuffer("");
         
        ans.append(senders.elementAt(index));
        ans.append(" ");
        ans.append(names.elementAt(index));
        ans.append(" ");
        ans.append(stamps.elementAt(index));
                
        return ans.toString();
    }
    
    /**
     * Reads only when the store holds exactly one record, and takes it as record 1. Opening with
     * true creates the store if it is missing, so a first run simply yields an empty list.
     */
    private void load() {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            if (rs.getNumRecords() == 1) {        
                byte[] data = rs.getRecord(1);
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);                    
                // Each message is four length-prefixed byte strings (an int count, then the bytes
                // in the platform default encoding) for sender, name, text and stamp, then one
                // boolean. This must match the write order in save.
                while (dis.available() > 0) {
                    int i = dis.readInt();
                    byte[] chunk = new byte[i];
                    dis.read(chunk);
                    String sender = new String(chunk);
                    i = dis.readInt();
                    chunk = new byte[i];
                    dis.read(chunk);
                    String name = new String(chunk);
                    i = dis.readInt();
                    chunk = new byte[i];
                    dis.read(chunk);
                    String text = new String(chunk);
                    i = dis.readInt();
                    chunk = new byte[i];
                    dis.read(chunk);
                    String date = new String(chunk);
                    boolean flag = dis.readBoolean();
                    addMessage(sender, name, text, date, flag);
                }
            }
        } catch (RecordStoreException rse) {
        } catch (IOException e) {
        } catch (Exception exc) {                
        } finally {
            closeInput(dis);
            closeInput(bais);
            closeStore(rs);
        }            
    }

    public void save() {
        if (!dirty) return; // no need to save anything !
        // An empty list deletes the whole store instead of writing an empty record; load then
        // finds no records and starts with nothing.
        if (senders.size() <= 0) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {}
            return;
        }
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        RecordStore rs = null;
        
        try {

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // Writes the same layout that load reads, one message after another in vector order,
            // so the order survives a save and a reload.
            for (int i = 0; i < senders.size(); i++) {
                String sender, name, text, stamp;
                sender = (String) senders.elementAt(i);
                name = (String) names.elementAt(i);
                text = (String) texts.elementAt(i);
                stamp = (String) stamps.elementAt(i);
                byte[] sen = sender.getBytes();
                byte[] nam = name.getBytes();
                byte[] tex = text.getBytes();
                byte[] stm = stamp.getBytes();
                
                dos.writeInt(sen.length);
                dos.write(sen);
                dos.writeInt(nam.length);
                dos.write(nam);
                dos.writeInt(tex.length);
                dos.write(tex);
                dos.writeInt(stm.length);
                dos.write(stm);
                dos.writeBoolean(((Boolean)flags.elementAt(i)).booleanValue());
            }
            byte[] data = baos.toByteArray();
            rs = RecordStore.openRecordStore(storeName, true);
            // The single record is overwritten in place; otherwise a new record is added.
            if (rs.getNumRecords() == 1) {                    
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            // Cleared only after the record was written, so any exception leaves the store dirty
            // and a later save tries again.
            dirty = false;
        } catch (RecordStoreException rse) {
        } catch (IOException e) {
        } finally {
            closeStream(dos);
            closeStream(baos);
            closeStore(rs);
        }            
    }
    /**
     * The three close helpers accept null and ignore errors, so the finally blocks can run them
     * whatever step failed first.
     */
    private static void closeStore(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException rse) {
            }
        }
    }


    private static void closeStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException ioe) {
            }
        }
    }

    private static void closeInput(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ioe) {
            }
        }
    }



}
