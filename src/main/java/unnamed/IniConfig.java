/*
 * Parses key=value text from a classpath resource or a byte array into a Hashtable of trimmed
 * strings, skipping blank lines and lines that start with ';'. Each load clears old entries and
 * resets encoding detection; readLine then decides from the first byte whether the text is
 * single-byte or two-byte little-endian and keeps that choice for the rest of the stream. Getters
 * return the stored string or parse it as an int, using the given default only when the key is
 * absent.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class IniConfig {

	Hashtable entries = new Hashtable();

	/** Creates a new instance of IniConfig */

	public IniConfig() {}
    
    /**
     * Null or empty bytes fall back to loading the named resource.
     */
    public IniConfig( String resource, byte[] data) {
	this();

		if ( data == null || data.length < 1)
	    {
			loadResource( resource);
	    }
	else
	{
		loadBytes( data);
	}

    }

	public void clear()
    {

		entries.clear();

		mode = -1;
    }

	public boolean loadStream(InputStream is) {

		clear();

		if (is == null) {
	    return false;
		}

		try {

            String keyAndValue;

			while( (keyAndValue = readLine(is)) != null) {
	    if (keyAndValue.equals(""))
				{
					continue;
				}
				else if (keyAndValue.charAt(0) == ';')
				{
					continue;
				}
	    
	    int equals = keyAndValue.indexOf( "=");
	    // Lines without '=' are ignored, and a repeated key overwrites the earlier value.
	    if( equals != -1)
				{
					// Splits at the first '=', so values may contain '=': 'a = b=c' stores key 'a'
					// with value 'b=c'.
					String key = keyAndValue.substring(0, equals);
					String value = keyAndValue.substring(equals + 1, keyAndValue.length());

					key = key.trim();
					value = value.trim();

					entries.put(key, value);


				}
			}

		}
		catch (IOException ex) {
			ex.printStackTrace();
	    return false;
		}

		return true;

    }

	public boolean loadBytes( byte[] data)
    {

		if( data == null) return false;

		ByteArrayInputStream bais = new ByteArrayInputStream( data);
		if( bais == null) return false;
		boolean result = loadStream( bais);
		try
	    {
			bais.close();

	    }
		catch (IOException ex)
	    {
			ex.printStackTrace();
	    }

		return result;

    }

	public boolean loadResource( String resource)
    {
		InputStream is = this.getClass().getResourceAsStream(resource);

		if( is == null) return false;

		boolean result = loadStream( is);
		try
	    {
			is.close();

	    }
		catch (IOException ex)
	    {
			ex.printStackTrace();
	    }

		return result;

    }

	// -1 = not yet detected, 0 = single-byte, 1 = two-byte little-endian
	int mode = -1;

	/**
	 * A line ends at a carriage return, and the next byte (two bytes in two-byte mode) is skipped
	 * unread as its line feed. End of stream returns the partial line; null comes only when no
	 * byte was left. A leading 0xFF selects two-byte mode and the byte after it is skipped too.
	 */
	private String readLine(InputStream is) throws IOException {

		String result = "";

		int ch1 = is.read();

		if (ch1 == -1)
	    return null;

		int ch2 = 0;

	// mode check
		if (mode == -1)
	    {

			if (ch1 == 0xFF)
		{

		    is.skip(1);
		    ch1 = is.read();
		    ch2 = is.read();
		    
		    mode = 1;
		    
		}
	    else
		{
			mode = 0;
		}
	    }
		else if (mode == 1)
		ch2 = is.read();

		switch (mode)
	    {
		case 0:
	    // ASCII Read

	    while (ch1 != -1) {

				if (ch1 == 13) {

		    is.skip(1); // Skip the new-line character (10)
		    return result;
				}

				result += (char)ch1;

				ch1 = is.read();
	    }

	    return result;


		case 1:
	    // UCS-2LE Read

	    while ((ch1 != -1) && (ch2 != -1)) {

				if ((ch1 == 13) && (ch2 == 0)) {

		    is.skip(2); // Skip the new-line character (10)
		    return result;

				}

				// Low byte first: bytes 0x41 then 0x00 give 'A'.
				char ch3 = (char)((ch1  & 0x00FF) | ((ch2 & 0x00FF) << 8));

				result += (char)ch3;

            ch1 = is.read();
            ch2 = is.read();
	    }

	    return result;


		case 2:
	    return result;

	    
		default:
	    return null;

	    
	    }


    }

	public int getInt(String key, int defaultValue)
    {

			String value = (String) entries.get(key);

			if ( value == null)
		    {

					return defaultValue;

		    }

			// A present but non-numeric value throws NumberFormatException instead of returning
			// the default.
			return Integer.parseInt(value);

    }

	public String getString(String key, String defaultValue)
    {

			String value = (String) entries.get(key);

			if ( value == null)
		    {

					return defaultValue;

		    }

			return value;

    }

}
