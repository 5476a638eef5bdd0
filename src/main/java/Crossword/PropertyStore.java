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
 * Keeps name/value strings in two parallel vectors, where index i in Names belongs to index i in
 * Values. It saves them all as a single record in the "properties" record store.
 */
public class PropertyStore {

	private String storename = "properties";
	private Vector Names;
	private Vector Values;

	public PropertyStore ()
	{
		Names = new Vector();
		Values = new Vector();
		// Fills the vectors from the record store, so a new instance starts with the values last
		// stored.
		load();
	}

	public void SetPropertyStore(String p)
	{
		// setProperty returns true only when a value was added or changed, so the record is
		// rewritten only then.
		if (setProperty("pindex", p))
		{
			store();
		}
	}

	public String getProperty(String propertyName)
	{
		String retVal = null;
		int index = Names.indexOf( propertyName );

		if (index != -1)
		{
			// Found the specified property
			retVal = (String)Values.elementAt(index);
			System.out.println("Index of " + propertyName + " is " + index + " = " + retVal);
		}
		else
		{
			System.out.println("Index of " + propertyName + " is " + index);
		}

		return retVal;
	}

	/**
	 * A null name or value leaves both lists unchanged and returns false. The method only changes
	 * memory; store() must be called to persist.
	 */
	public synchronized boolean setProperty(String propertyName, String propertyValue)
	{
		boolean needToSave = false;

		if (propertyName != null && propertyValue != null)
		{
			// Make sure the specified property exists in our list and make sure it needs changing
			int index = Names.indexOf( propertyName );
			System.out.println("Here : Index of " + propertyName + " is " + index);

			if (index == -1)
			{
				// Need to add this property to the list
				Names.addElement(propertyName);
				Values.addElement(propertyValue);
				needToSave = true;
			}
			else
			{
				// Property already exists.  Just need to update its value
				String value = (String)Values.elementAt(index);
				// Need to update if new value is different
				if (!value.equals(propertyValue))
				{
					Values.setElementAt(propertyValue, index);
					needToSave = true;
				}
			}
		}

		return needToSave;
	}

	/**
	 * The record holds repeated entries until its bytes run out: int name length, name bytes, int
	 * value length, value bytes. Example: "ab"="x" takes 4+2+4+1 = 11 bytes.
	 */
	private void load()
	{
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		RecordStore rs = null;

		try
		{
			// Open or create the record store
			rs = RecordStore.openRecordStore(
			storename, true );

			// Only read the store if it holds exactly one record
			if (rs.getNumRecords() == 1)
			{
				System.out.println("Record Store contains data");

				// Retrieve the record
				byte[] record = rs.getRecord(1);

				// create the input stream
				bais = new ByteArrayInputStream(record);
				dis = new DataInputStream(bais);

				// read until the all property values have been read
				while (dis.available() > 0)
				{
					// read the name
					int nameLen = dis.readInt();
					byte[] nameBytes = new byte[nameLen];
					dis.read(nameBytes);
					String name = new String(nameBytes);

					// make sure this property name is in our list
					int index = Names.indexOf(name);
					// A known name keeps its index and gets the stored value. A new name is
					// appended to both vectors, which keeps them aligned.
					if (index == -1)
					{
						// value not in already in list
						Names.addElement(name);
					}

					// read the value
					int valueLen = dis.readInt();
					byte[] valueBytes = new byte[valueLen];
					dis.read(valueBytes);
					String value = new String(valueBytes);

					// If it didn't already exist in the list then add the value to
					// our list.  If it already existed, then just set the value
					// since the name list should be in sequence with the
					// value list
					if (index == -1)
					{
						Values.addElement(value);
					}
					else
					{
						Values.setElementAt(value,index);
					}

					System.out.println("Found " + name + " = " + value);
				}
			}
		}
		catch (RecordStoreException rse)
		{
			// Couldn't load, so just return
			return;
		}
		catch (IOException ioe)
		{
			// Couldn't load, so just return
			return ;
		}
		finally
		{
			// Runs on success and on failure alike. Each helper ignores null, so the store is
			// still closed when reading failed before a stream existed.
			closeInputStreamNoThrow(dis);
			closeInputStreamNoThrow(bais);
			closeRecordStoreNoThrow(rs);
		}
	}

	/**
	 * Writes every pair into one record. It replaces record 1 when the store holds exactly one
	 * record, otherwise it adds a record. Failures are swallowed, so memory can hold values that
	 * were never saved.
	 */
	public void store()
	{
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		RecordStore rs = null;

		try
		{
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			// For each name/value pair flatten them into the storage array
			for (int i=0; i<Names.size(); i++)
			{
				String name = (String) Names.elementAt(i);
				String value = (String) Values.elementAt(i);

				// getBytes and new String in load both use the platform default encoding, so the
				// two must match.
				byte[] nameBytes = name.getBytes();
				byte[] valueBytes = value.getBytes();

				// The lengths written are byte counts, not character counts, because load reads
				// exactly that many bytes.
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
			if ((rs.getNumRecords() == 1))
			{
				rs.setRecord(1, record, 0, record.length);
			}
			else
			{
				rs.addRecord(record, 0, record.length);
			}
		}
		catch (RecordStoreException rse)
		{
			// Couldn't store, so just return
			return;
		}
		catch (IOException ioe)
		{
			// Couldn't store.  Just return
			return;
		}
		finally
		{
			closeOutputStreamNoThrow(dos);
			closeOutputStreamNoThrow(baos);
			closeRecordStoreNoThrow(rs);
		}
	}

	public static void closeRecordStoreNoThrow(RecordStore store)
	{
		if (store != null)
		{
			try
			{
				store.closeRecordStore();
			}
			catch (RecordStoreException rse) {}
		}
	}

	public static void closeOutputStreamNoThrow(OutputStream stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException ioe) {}
		}
	}

	public static void closeInputStreamNoThrow(InputStream stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException ioe) {}
		}
	}

	/**
	 * Deletes the whole store but leaves the in-memory vectors intact, so a later store() writes
	 * them back.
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
