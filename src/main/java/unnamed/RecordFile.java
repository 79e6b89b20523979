/*
 * Keeps one save as the single record 1 of a named record store. Writes go to an in-memory
 * DataOutputStream and reach the store only in close. Reads load the whole record at open and are
 * then served from memory, so values must be read back in the order and types they were written.
 * close clears both streams, so each open starts a new pass.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * One saved record in the phone's record store. open with mode 6 starts a fresh record that close
 * stores; open with mode 1 reads the stored one, and returns false when there is none.
 */
public class RecordFile {
	private String name;
	private ByteArrayOutputStream bytes;
	private DataOutputStream out;
	private DataInputStream in;

	public static void delete(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception ex) {
			// nothing stored under that name
		}
	}

	/**
	 * Any mode other than 6 takes the read path. The store is opened without being created, so a
	 * missing store or a missing record throws, and open gives false.
	 */
	public boolean open(String name, int mode) {
		this.name = name;
		if (mode == 6) {
			bytes = new ByteArrayOutputStream();
			out = new DataOutputStream(bytes);
			return true;
		}
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			in = new DataInputStream(new ByteArrayInputStream(data));
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public void close() {
		if (out != null) {
			try {
				RecordStore store = RecordStore.openRecordStore(name, true);
				byte[] data = bytes.toByteArray();
				// A new store has no records, so the first save is added, and the record store
				// numbers it 1. Later saves overwrite that record 1.
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
				store.closeRecordStore();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		out = null;
		in = null;
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public boolean readBoolean() throws IOException {
		return in.readBoolean();
	}

	public String readString() throws IOException {
		return in.readUTF();
	}

	public void writeInt(int value) throws IOException {
		out.writeInt(value);
	}

	public void writeBoolean(boolean value) throws IOException {
		out.writeBoolean(value);
	}

	public void writeString(String value) throws IOException {
		out.writeUTF(value);
	}
}
