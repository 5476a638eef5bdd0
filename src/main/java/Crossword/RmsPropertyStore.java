package Crossword;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Uses the same store name and record layout as PropertyStore, so both classes read and write the
 * same data.
 */
public final class RmsPropertyStore {
	private String storename = "properties";
	private Vector names = new Vector();
	private Vector values = new Vector();

	public RmsPropertyStore()
	{
		load();
	}

	/**
	 * Saves the value under the fixed name "pindex". The record is rewritten only when that value
	 * was added or changed.
	 */
	public final void setPropertyStore(final String propertyValue)
	{
		// Serialises every pair, not just "pindex": int name length, name bytes, int value length,
		// value bytes.
		if (setProperty("pindex", propertyValue)) {
			ByteArrayOutputStream baos = null;
			DataOutputStream dos = null;
			RecordStore rs = null;

			try {
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);

				// For each name/value pair flatten them into the storage array
				for (int i=0; i<names.size(); i++) {
					String name = (String) names.elementAt(i);
					String value = (String) values.elementAt(i);

					byte[] nameBytes = name.getBytes();
					byte[] valueBytes = value.getBytes();

					dos.writeInt(nameBytes.length);
					dos.write(nameBytes);
					dos.writeInt(valueBytes.length);
					dos.write(valueBytes);
				}

				byte[] record = baos.toByteArray();

				// Open (and create if necessary) the record store
				rs = RecordStore.openRecordStore(
					storename, true );

				// Store all the data as a single record or update
				// record 1 if it already exists
				if ((rs.getNumRecords() == 1)) {
					// Record 1 is replaced only when it is the sole record; otherwise a new record
					// is added.
					rs.setRecord(1, record, 0, record.length);
				} else {
					rs.addRecord(record, 0, record.length);
				}
			} catch (RecordStoreException rse)	{
				// Couldn't store, so just return
				return;
			} catch (IOException ioe) {
				// Couldn't store.  Just return
				return;
			} finally {
				closeOutputStreamNoThrow(dos);
				closeOutputStreamNoThrow(baos);
				closeRecordStoreNoThrow(rs);
			}
		}
	}

	public final String getProperty(final String propertyName)
	{
		String retVal = null;
		final int index = this.names.indexOf(propertyName);

		if (index != -1) { // Found the specified property
			retVal = (String)this.values.elementAt(index);
			System.out.println("Index of " + propertyName + " is " + index + " = " + retVal);
		} else {
			System.out.println("Index of " + propertyName + " is " + index);
		}

		return retVal;
	}

	/**
	 * Only the value is null-checked here. Returns true when the lists changed and need saving.
	 */
	private synchronized boolean setProperty(final String propertyName, final String propertyValue) {
		boolean needToSave = false;
		
		if (null != propertyValue) { // Make sure the specified property exists in our list and make sure it needs changing
			final int index = names.indexOf( propertyName );
			System.out.println("Here : Index of " + propertyName + " is " + index);
			
			if (index == -1) { // Need to add this property to the list
				names.addElement(propertyName);
				values.addElement(propertyValue);
				needToSave = true;
			} else { // Property already exists.  Just need to update its value
				final String value = (String)values.elementAt(index);
				
				if (!value.equals(propertyValue)) {
					values.setElementAt(propertyValue, index);
					needToSave = true;
				}
			}
		}

		return needToSave;
	}

	/**
	 * Fails silently: on any store or read error, the pairs read so far stay in memory and the
	 * rest are dropped.
	 */
	private void load() {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		RecordStore rs = null;

		try {
			// Open or create the record store
			rs = RecordStore.openRecordStore(storename, true);

			// Only read the store if it holds exactly one record
			if ( rs.getNumRecords() == 1 ) {
				System.out.println("Record Store contains data");

				// get a array of bytes from the record store containing all the strings
				final byte[] record = rs.getRecord(1);

				// create the input stream
				bais = new ByteArrayInputStream(record);
				dis = new DataInputStream(bais);

				// read until the all property values have been read
				while (dis.available() > 0)
				{
					// read the name
					final int nameLen = dis.readInt();
					final byte[] nameBytes = new byte[nameLen];

					dis.read(nameBytes);

					final String name = new String(nameBytes);

					// make sure this property name is in our list
					final int index = names.indexOf(name);

					// A new name is appended to both vectors at the same index. An existing name
					// has its value overwritten by the stored one.
					if (index == -1) // value not in already in list
					{
						names.addElement(name);
					}

					// read the value
					final int valueLen = dis.readInt();
					final byte[] valueBytes = new byte[valueLen];

					dis.read(valueBytes);

					final String value = new String(valueBytes);

					// If it didn't already exist in the list then add the value to our list.  If it already existed, then just set the value
					// since the name list should be in sequence with the value list
					if (index == -1) {
						values.addElement(value);
					} else {
						values.setElementAt(value, index);
					}

					System.out.println("Found " + name + " = " + value);
				}
			}
		} catch (RecordStoreException rse) {
			// Couldn't load, so just return
			return;
		} catch (IOException ioe) {
			// Couldn't load, so just return
			return ;
		} finally {
			// Closes in reverse order of opening, and runs on both the success and the failure
			// path.
			closeInputStreamNoThrow(dis);
			closeInputStreamNoThrow(bais);
			closeRecordStoreNoThrow(rs);
		}
	}

	private static void closeRecordStoreNoThrow(final RecordStore store) {
		if (null != store) {
			try	{
				store.closeRecordStore();
			} catch (RecordStoreException rse) {}
		}
	}

	private static void closeOutputStreamNoThrow(final OutputStream stream) {
		if (null != stream)	{
			try	{
				stream.close();
			} catch (IOException ioe) {}
		}
	}

	private static void closeInputStreamNoThrow(final InputStream stream) {
		if (null != stream) {
			try	{
				stream.close();
			} catch (IOException ioe) {}
		}
	}
}
