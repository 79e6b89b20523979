/*
 * Reads a binary table resource into memory, one typed array per column, and lets rows be fetched
 * as strings by row number or by the value in the key column. load reads, in this order: a 12-byte
 * header (magic, version, flags, data offset, key column, column count, row count); then one type
 * byte and a name for each column; then all cells row by row. Unsupported files give null. While
 * reading, load builds a Hashtable from the key-column value, in text form, to the row number. The
 * readX helpers follow the byte order taken from the flags.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class TableFile
{
	// 私有构造函数，禁止外界 new 实例
	private TableFile()
	{
	}

	// magic value which identifies the type of the file
	protected int magic;
	// global properties of the data file
	protected int flags;
	// offset into the file where the data starts
	protected int dataOffset;
	// version of the file format
	protected int version;
	// index of the column which has unique values
	protected int keyColumn;
	// number of columns in the table
	protected int columnCount;
	// number of rows in the table
	protected int rowCount;
	// byte order flag (bit 7 of flags), 0 means high byte first
	protected int bigEndian;
	// character encoding (low 4 bits of flags)
	protected int charEncoding;
	protected int[] columnTypes;
	protected String[] columnNames;
	protected Hashtable rowIndex;
	protected Object[] columnData; // byte[] /short[] /int[] /String[]

	public static TableFile load(String resPath) throws IOException
	{
		// The lookup goes through the String class's getResourceAsStream, so a path starting with
		// "/" is taken from the root of the class path.
		InputStream in = resPath.getClass().getResourceAsStream(resPath);

		if (in == null)
			return null;
		try
		{
			TableFile table = null;

			// The magic is always read high byte first, because the byte-order flag comes later in
			// the header.
			int magic = TableFile.readUnsignedShort(in, 0);
			int version = TableFile.readUnsignedByte(in);
			int flags = TableFile.readUnsignedByte(in);
			// For example, flags 0x81 give bigEndian 1, so the low byte comes first, and encoding
			// 1 (UTF-16).
			int bigEndian = (flags & 0x80) >> 7;
			int charEncoding = (flags & 0x0f);

			int dataOffset = TableFile.readInt(in, bigEndian);
			int keyColumn = TableFile.readUnsignedByte(in);
			int columnCount = TableFile.readUnsignedByte(in);
			int rowCount = TableFile.readUnsignedShort(in, bigEndian);
			// Check magic
			if (magic != 0x4442) // "DB"
				return null;
			// Check character encoding
			if (charEncoding != 1) // only UTF-16 is supported
				return null;
			// Check version
			if (version != 1)
				return null;
			// Check keyColumn
			if (keyColumn < 0 || keyColumn >= columnCount)
				return null;
			// Allocate memory
			int[] columnTypes = new int[columnCount];
			String[] columnNames = new String[columnCount];
			Object[] columnData = new Object[columnCount];
			// Load the column descriptions
			for (int i = 0; i < columnCount; i++)
			{
				// Each column name is read with the same length-prefixed string format as the
				// cells.
				columnTypes[i] = TableFile.readUnsignedByte(in);
				columnNames[i] = TableFile.readString(in, bigEndian,
						charEncoding);
				switch (columnTypes[i])
				{
				case 1: // unsigned __int8
					columnData[i] = new byte[rowCount];
					break;
				case 2: // unsigned __int16
					columnData[i] = new short[rowCount];
					break;
				case 3: // unsigned __int32
					columnData[i] = new int[rowCount];
					break;
				case 4: // string
					columnData[i] = new String[rowCount];
					break;
				default:
					Debug.log("default");
					return null;
				}
			}

			// Cells are stored row by row, so for each row the loop reads every column in order.
			Hashtable rowIndex = new Hashtable(rowCount);
			Object key = null;
			Object value = null;

			for (int i = 0; i < rowCount; i++)
			{
				for (int j = 0; j < columnCount; j++)
				{
					Object column = columnData[j];
					int type = columnTypes[j];
					switch (type)
					{
					case 1: // unsigned __int8
						byte[] data8 = (byte[]) column;
						int ival = TableFile.readUnsignedByte(in);
						data8[i] = (byte) ival;
						if (j == keyColumn)
						{
							key = "" + data8[i];
							value = new Integer(i);
						}
						break;
					case 2: // unsigned __int16
						short[] data16 = (short[]) column;
						ival = TableFile.readUnsignedShort(in, bigEndian);
						data16[i] = (short) ival;
						if (j == keyColumn)
						{
							key = "" + data16[i];
							value = new Integer(i);
						}
						break;
					case 3: // unsigned __int32
						int[] data32 = (int[]) column;
						ival = TableFile.readInt(in, bigEndian);
						data32[i] = ival;
						if (j == keyColumn)
						{
							key = "" + ival;
							value = new Integer(i);
						}
						break;
					case 4: // string
						String[] dataString = (String[]) column;
						dataString[i] = TableFile.readString(in, bigEndian,
								charEncoding);
						if (j == keyColumn)
						{
							key = dataString[i];
							value = new Integer(i);
						}
						break;
					default:
						Debug.log("j=" + j);
						Debug.log("i=" + i);
						Debug.log("wrong");
					}
				}
				// If two rows share a key, the later row replaces the earlier one in the index.
				rowIndex.put(key, value);
			}

			table = new TableFile();
			if (table == null)
				return null;

			table.magic = magic;
			table.flags = flags;
			table.dataOffset = dataOffset;
			table.version = version;
			table.keyColumn = keyColumn;
			table.columnCount = columnCount;
			table.rowCount = rowCount;
			table.bigEndian = bigEndian;
			table.charEncoding = charEncoding;
			table.columnTypes = columnTypes;
			table.columnNames = columnNames;
			table.rowIndex = rowIndex;
			table.columnData = columnData;

			return table;
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			// The stream is closed on every exit, including the null returns and exceptions.
			in.close();
		}
	}

	public void release()
	{
		columnTypes = null;
		columnNames = null;
		// After release, getRow and getRowByKey can no longer be used, because the column arrays
		// are gone.
		rowIndex.clear();
		columnData = null;
	}

	public String[] getRow(int row)
	{
		String[] cells = new String[columnCount];
		for (int i = 0; i < columnCount; i++)
		{
			Object data = columnData[i];
			switch (columnTypes[i])
			{
			case 1: // unsigned __int8
				byte[] data1 = (byte[]) data;
				// Masking undoes the sign of the stored byte: a stored −56 is shown as "200".
				cells[i] = "" + (data1[row] & ((1 << 8) - 1));
				break;

			case 2: // unsigned __int16
				short[] data2 = (short[]) data;
				cells[i] = "" + (data2[row] & ((1 << 16) - 1));
				break;

			case 3: // unsigned __int32
				int[] data4 = (int[]) data;
				cells[i] = "" + data4[row];
				break;

			case 4: // string
				String[] stringData = (String[]) data;
				cells[i] = stringData[row];
				break;
			}
		}
		return cells;
	}

	public String[] getRowByKey(String key)
	{
		Integer index = (Integer) rowIndex.get(key);
		if (index != null)
			return getRow(index.intValue());
		return null;
	}

	/** Unsigned 8-bit */
	public static int readUnsignedByte(InputStream in) throws IOException
	{
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	/** Unsigned 16-bit */
	public static int readUnsignedShort(InputStream in, int bigEndian)
			throws IOException
	{
		int ch1 = in.read();
		int ch2 = in.read();
		// -1 has its sign bit set, so if either read hits end of stream the OR is negative.
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		// Bytes 0x01 0x02 give 258 when bigEndian is 0 and 513 when it is 1.
		if (bigEndian == 0)
			return ((ch1 & 0xff) << 8) + ((ch2 & 0xff) << 0);
		else
			return ((ch1 & 0xff) << 0) + ((ch2 & 0xff) << 8);
	}

	/** Signed/Unsigned 32-bit */
	public static int readInt(InputStream in, int bigEndian) throws IOException
	{
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		if (bigEndian == 0)
			return ((ch1 & 0xff) << 24) + ((ch2 & 0xff) << 16)
					+ ((ch3 & 0xff) << 8) + ((ch4 & 0xff) << 0);
		else
			return ((ch1 & 0xff) << 0) + ((ch2 & 0xff) << 8)
					+ ((ch3 & 0xff) << 16) + ((ch4 & 0xff) << 24);
	}

	public static String readString(InputStream in, int bigEndian,
			int charEncoding) throws IOException
	{
		if (charEncoding == 0)
		{
			throw new IllegalArgumentException();
		}
		else if (charEncoding == 1)
		{
			// Read UTF-16 chars, prefixed by the byte length
			int length = TableFile.readUnsignedShort(in, bigEndian);
			// The prefix counts bytes, so a prefix of 6 gives 3 chars.
			char[] chars = new char[length / 2];
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) TableFile.readUnsignedShort(in, bigEndian);
			return new String(chars);
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
}
