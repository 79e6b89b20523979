package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads named entries from one resource archive laid out as a 16-byte header, a table of name
 * hashes, a table of offset, size and extra ints, then the data area.
 */
public class ArchiveReader
{
	public static boolean  enabled  = true;
	public static String   resourcePath = "";
	private static boolean canReset = true;
	
	// archive header
	protected int     magic;
	protected int     version;
	protected int     flags;
	protected int     nameTableOffset;
	protected int     dataTableOffset;
	protected int     entryCount;
	protected int[]   nameHashes;
	protected int[]   dataOffsets;
	protected int[]   dataSizes;
	protected int[]   extraData;
	protected boolean wideIndex;
	
	// archive I/O
	protected String      path;
	protected InputStream stream;
	protected int         position; // input stream position for sequential reading
	
	// prevents instantiating objects by other classes, open() is only allowed way
	private ArchiveReader() { }
	
	
	public static ArchiveReader open(String resourcePath) throws IOException
	{
		InputStream archiveStream = null;
		
		ArchiveReader archive = null;
		
		int[]        nameIndices, dataOffsets, dataSizes, extraData;
		
		
		// path must have at least 2 characters
		if(resourcePath == null || resourcePath.length() < 2)
			return null; // path invalid
		
		// create archive stream
		if((archiveStream = resourcePath.getClass().getResourceAsStream(resourcePath)) == null)
			return null;
		
		// The 2-byte magic is always read big-endian because the byte-order flag comes after it;
		// the whole header is read before any field is checked.
		try
		{
			// read archive header
			int magic   = readUnsignedShort(archiveStream, 0);
			int version = readUnsignedByte(archiveStream);
			int flag    = readUnsignedByte(archiveStream);
			
			// flags
			int byteOrder = (flag & 0x80) >> 7;
			// Bit 7 of the flag byte selects the byte order for every later int (0 is big-endian),
			// bit 6 sets wideIndex, and the low four bits must equal 1.
			int wideSpecifier = (flag & 0x40) >> 6;
			int specVersion = (flag & 0x0F);
			
			int nameTableOffset   = readInt(archiveStream, byteOrder);
			int dataTableOffset   = readInt(archiveStream, byteOrder);
			int numEntries        = readInt(archiveStream, byteOrder);
			
			// check for errors in archive header
			if(magic != 0x5243) { archiveStream.close(); return null; }  // header must be 'RC'
			if(specVersion != 0x01) { archiveStream.close(); return null; } // specification number
			if(version != 0x01) { archiveStream.close(); return null; } // archive version
			
			// read dataset name table
			nameIndices = new int[numEntries];
			// Each entry takes 4 bytes of name table plus 12 bytes of data table, so with n
			// entries the data area starts at byte 16 + 16 * n.
			for(int i = 0; i < numEntries; i++)
				nameIndices[i] = readInt(archiveStream, byteOrder);
			
			// read file data table
			dataOffsets = new int[numEntries];
			dataSizes   = new int[numEntries];
			extraData   = new int[numEntries];
			for(int i = 0; i < numEntries; i++)
			{
				dataOffsets[i] = readInt(archiveStream, byteOrder);
				dataSizes[i]   = readInt(archiveStream, byteOrder);
				extraData[i]   = readInt(archiveStream, byteOrder);
			}
			
			if((archive = new ArchiveReader()) == null)
				return null;
			archive.magic              = magic;
			archive.version            = version;
			archive.flags              = flag;
			archive.nameTableOffset    = nameTableOffset;
			archive.dataTableOffset    = dataTableOffset;
			archive.entryCount         = numEntries;
			archive.nameHashes         = nameIndices;
			archive.dataOffsets        = dataOffsets;
			archive.dataSizes          = dataSizes;
			archive.extraData          = extraData;
			archive.wideIndex          = (wideSpecifier == 1) ? true : false;
			archive.path               = resourcePath;
			archive.stream             = archiveStream;
			// The stream now sits at the start of the data area, which is where entry offsets
			// count from, hence position 0.
			archive.position           = 0;
		}
		catch(Exception ex)
		{
			// error reading archive, probably invalid, free resources
			archiveStream.close();
			throw ex;
			
		}
		
		return archive;
	}
	
	/**
	 * A null path marks the reader closed, so close and rewind return at once and calling close
	 * twice does nothing.
	 */
	public void close() throws IOException
	{
		// close object if not already closed, otherwise ignore call
		if(path == null)
			return;
		nameHashes         = null;
		dataOffsets        = null;
		dataSizes          = null;
		extraData          = null;
		path               = null;
		position           = 0;
		if(stream != null)
			stream.close();
		stream             = null;
	}
	
	/**
	 * Returns the stream to the start of the data area. canReset is static, so once one reset
	 * fails every reader reopens the resource on rewind.
	 */
	public void rewind() throws IOException
	{
		if(path == null)
			return;
		if(stream == null)
			return;
		
		// seek to start of data file
		// if InputStream does not support mark and reset, need to reopen file
		if(canReset)
		{
			try { stream.reset(); } // if stream supports mark & reset, this succeeds
			catch(IOException ex)
			{
				// couldn't reset stream marker
				canReset = false; // class does not support resetting marker, open file next time
				
				stream.close(); // close current file
				if((stream = path.getClass().getResourceAsStream(path)) == null) // open new file
					throw new IOException();
			}
		}
		else
		{
			// open new stream to reset to start of file, close old stream
			if(stream != null)
			{
				stream.close();
				stream    = null;
			}
			if((stream = path.getClass().getResourceAsStream(path)) == null)
				throw new IOException();
		}
		// skip to start of data file
		stream.skip(16 + entryCount * 16);
		// The skip above passes the header and both tables, e.g. 3 entries give 16 + 48 = 64
		// bytes, so position 0 again matches data offset 0.
		position = 0;
	}
	
	/**
	 * Names are upper-cased before hashing, so lookups ignore case. Only hashes are stored, so the
	 * first slot with a matching hash wins. entryCount must be above zero, since zero makes the
	 * modulo throw ArithmeticException.
	 */
	public int findIndex(String name)
	{
		// hash dataset name
		name = name.toUpperCase();
		int hash = name.hashCode();
		// Masking the sign bit keeps the start slot non-negative even when hashCode is negative.
		int start = (hash & 0x7FFFFFFF) % entryCount;
		int index = start;
		// linear probing from the hashed slot; note: at least 1 file in archive
		while(nameHashes[index] != hash)
		{
				// Probing wraps around the table and returns -1 on coming back to the start slot,
				// so a missing name still ends the search.
				index = (index + 1) % entryCount;
				if(nameHashes[index] == hash) break;
				if(index == start) return -1;
		}
		return index;
	}
	
	public int getOffset(String name)
	{
		// Returns -1 for an unknown name; offsets are relative to the data area.
		int n = findIndex(name);
		return n == -1 ? -1 : dataOffsets[n];
	}
	
	
	// Load a particular file from the loaded archive
	public byte[] readEntry(String name) throws IOException
	{
		return readEntry(name, ArchiveReader.enabled);
	}
	
	public byte[][] readEntries(String[] names) throws IOException
	{
		return readEntries(names, ArchiveReader.enabled);
	}

	
	
	// Read Entry
	//    IN - name: Entry name
	//    IN - enabled: enable reading from ArchiveReader (global)
	//    RET - If successful, a byte array with the file contents, null if not successful
	// Attemps to read from ArchiveReader
	public byte[] readEntry(String name, boolean enabled) throws IOException
	{
		if(enabled) // read from ArchiveReader
		{
			// Find dataset name in hash table
			int n = findIndex(name);
			if(n == -1) return null;
			
			int offset = dataOffsets[n];
			int size   = dataSizes[n];
			byte[] data;
			
			// position 'seek' within archive file
			int deltaSeek = offset - position;
			// A forward move skips the gap, while a backward move rewinds and skips from the data
			// start, since an InputStream cannot seek back.
			if(deltaSeek < 0)
			{
				// rewind to start of stream, skip to item offset
				try
				{
					rewind();
					stream.skip(offset);
					position = offset;
				}
				catch(Exception ex) { ex.printStackTrace(); return null; }
			}
			else
			{
				// skip forwards to item offset
				position += deltaSeek;
				stream.skip(deltaSeek);
			}
			
			// read data from archive
			data = new byte[size];
			if(data == null) return null;
			// position grows by size before the read, so a read that ends early returns null with
			// position already counting the whole entry. A stream may hand the bytes over in parts.
			position += size;
			int got = 0;
			for(int part = 0; got < size && (part = stream.read(data, got, size - got)) > 0; got += part);
			if(got != size) return null;
			
			return data;
		}
		else // read from data files
		{
			// With the archive disabled, the name is used as a resource path and the whole
			// resource is read, to its end.
			InputStream in = name.getClass().getResourceAsStream(name);
			if(in == null) return null;
			
			// read the whole resource
			ByteArrayOutputStream whole = new ByteArrayOutputStream();
			byte[] part = new byte[1024];
			for(int n; (n = in.read(part)) > 0; ) whole.write(part, 0, n);
			byte[] data = whole.toByteArray();
			
			in.close();
			return data;
		}
	}
	
	/**
	 * Names are sorted by data offset so entries are read with forward skips only. sortKey keeps
	 * each name's original index, so results come back in the caller's order, but the names array
	 * itself is left reordered. An unknown name makes the sort throw IllegalArgumentException.
	 */
	public byte[][] readEntries(String[] names, boolean enabled) throws IOException
	{
		int[] sortKey = new int[names.length];		
		for(int n = 0; n < sortKey.length; n++)
			sortKey[n] = n;
		quickSort(names, sortKey, 0, names.length-1);
		
		byte[][] data = new byte[names.length][];
		for(int n = 0; n < names.length; n++)
			data[sortKey[n]] = readEntry(names[n], enabled);
		return data;
	}
	

    // Stream I/O helper funtions
	
    public static int readUnsignedByte(InputStream stream) throws IOException
    {
        int value = stream.read();
        if(value < 0)
                throw new EOFException();
        return value;
    }

    /**
     * With order 0 the bytes 0x12, 0x34 give 0x1234; any other order gives 0x3412.
     */
    public static int readUnsignedShort(InputStream stream, int order) throws IOException
    {
        int byte_b = stream.read();
        int byte_a = stream.read();
        // read() returns -1 at end of stream, and OR-ing in any negative value gives a negative
        // result.
        if((byte_b | byte_a) < 0)
                throw new EOFException();

        if(order == 0) return (byte_b & 0xFF) << 8 | (byte_a & 0xFF) << 0;
        else       return (byte_b & 0xFF) << 0 | (byte_a & 0xFF) << 8;
    }

    /**
     * With order 0 the bytes 01 02 03 04 give 0x01020304; any other order gives 0x04030201.
     */
    public static int readInt(InputStream stream, int order) throws IOException
    {
        int byte_d = stream.read();
        int byte_c = stream.read();
        int byte_b = stream.read();
        int byte_a = stream.read();
        if((byte_d | byte_c | byte_b | byte_a) < 0)
                throw new EOFException();

        // read and convert bytes in big/little-endian format
        if(order == 0) // big endian
                return (byte_d & 0xFF) << 24 | (byte_c & 0xFF) << 16 | (byte_b & 0xFF) << 8 | (byte_a & 0xFF) << 0;
        else           // little endian
                return (byte_d & 0xFF) << 0 | (byte_c & 0xFF) << 8 | (byte_b & 0xFF) << 16 | (byte_a & 0xFF) << 24;
    }

    // sorts entry names by data offset, keeps track of position in original array
    public void quickSort(String[] entryName, int[] keyPosition, int left, int right)
    {
        // This is a partition around the middle element, and each comparison costs two findIndex
        // lookups.
        int i = left;
        int j = right;
        String tmp;
        if (right > left) {
            String pivot = entryName[(left + right) / 2];
 
            while (i <= j) {
                    while (i < right && -1 ==(compareHashes(entryName[i], pivot))) i++;
                    while (j > left && 1 == (compareHashes(entryName[j], pivot))) j--;
                    if (i <= j) {
                        // swap entryName
                        tmp = entryName[i];
                        entryName[i]= entryName[j];
                        entryName[j] = tmp;
                        // swap sort-key
                        int itmp    = keyPosition[i];
                        keyPosition[i]  = keyPosition[j];
                        keyPosition[j]  = itmp;
                        i++;
                        j--;
                    }
            }

            if (left < j)
                    quickSort(entryName, keyPosition, left, j);
            if (i < right)
                    quickSort(entryName, keyPosition, i, right);
        }
    }

    // getOffset() wrapper for quickSort
    private int compareHashes(String left, String right)
    {
        // Data offsets are compared here, not hashes, and the -1 returned for an unknown name
        // throws.
        int leftHash  = getOffset(left);
        int rightHash = getOffset(right);
        if ((leftHash | rightHash) < 0)
                throw new IllegalArgumentException();
 
        if (leftHash > rightHash) return 1;
        else if (leftHash < rightHash) return -1;
        else return 0;
    }
    
    /**
     * Opens the archive at resourcePath, reads all the names and closes it. Returns null when
     * disabled, when the archive is missing or rejected, or on any exception.
     */
    public static byte[][] loadEntries(String[] fileNames)
    {
    	byte[][]       data;
        ArchiveReader  archive = null;
        
        if(!enabled)
        {
        	return null; // nothing loaded
        }
        
        try
        {
        	archive = ArchiveReader.open(resourcePath);
        	
        	// archive could not be read
        	if(archive == null)
        	{
        		return null;
        	}
        	data = archive.readEntries(fileNames);
        	archive.close();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	try { if(archive != null) archive.close(); } catch(IOException e) { }
        	return null;
        }

        return data;
    }

}
