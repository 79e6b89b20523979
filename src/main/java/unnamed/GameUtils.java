/*
 * Static helpers used across the game: image and resource loading, random numbers, a shared small
 * font, a recursive quicksort driven by a Comparer, a string splitter, and readers for big- or
 * little-endian integers and length-prefixed strings from an InputStream.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class GameUtils {

    // Static fields.
    private static Random random = new Random();

    /**
     * Face 0, style 0 and size 8 are the MIDP system, plain and small font constants.
     */
    private static Font font = Font.getFont(0, 0, 8);

    public static int defaultMargin = 6;
    public static int defaultPadding = 7;

    /// Private constructor.
    private GameUtils() {
    }

    /**
     * Loads an image resource from storage.
     */
    public static GameImage loadImage(String resourcePath) {
        GameImage image = null;
        try {
            // A failed load is only logged, so callers get null back and must check for it.
            image = GameImage.fromPathOrBytes(resourcePath, null);
        } catch (IOException e) {
            System.out.println("can't load image" + resourcePath);
        }
        return image;
    }

    /**
     * Opens a classpath resource and returns a stream.
     */
    public static InputStream getResourceStream(String path) {
        InputStream in = (path.getClass().getResourceAsStream(path));
        return in;
    }


    public static int randomInt(int limit) {
        // Clearing the sign bit keeps the value non-negative, so the result lies in 0..limit-1. A
        // limit of 0 throws ArithmeticException.
        return (random.nextInt() & 0x7FFFFFFF) % limit;
    }

    public static int randomRange(int min, int max) {
        // Both ends are inclusive. randomRange(3, 5) calls randomInt(3), which gives 0..2, and
        // then adds 3.
        return randomInt(max - min + 1) + min;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static Font getFont() {
        return font;
    }



    /**
     * Sorts the given array using quicksort.
     *
     * @param source        the data array
     * @param left          starting index (inclusive)
     * @param right         ending index (inclusive)
     * @param descending    ascending or descending
     * @param key           comparison key index
     * @param callback      comparator callback
     */
    public static void sort(Object[] source, int left, int right, boolean descending, int key, Comparer callback) {
        int i = left;
        int j = right;
        Object pivot;
        if(right > left) {
            // Partitions around the middle element. i stops at the first item not ordered before
            // the pivot and j at the first item not ordered after it, and that pair is swapped.
            // Each side is then sorted recursively, with descending and key passed through to
            // compareSprites.
            pivot = source[(left + right) / 2];
            while(i <= j) {
                while(i < right && callback.compareSprites(source[i], pivot, key, descending) < 0) {
                    ++i;
                }
                while(j > left && callback.compareSprites(source[j], pivot, key, descending) > 0) {
                    --j;
                }
                if(i <= j) {
                    Object temp;
                    // Items that compare equal are not swapped, though i and j still move past
                    // them.
                    if(callback.compareSprites(source[i], source[j], key, descending) != 0) {
                        temp = source[i];
                        source[i] = source[j];
                        source[j] = temp;
                    }
                    ++i;
                    --j;
                }
            }
            if(left < j) {
                sort(source, left, j, descending, key, callback);
            }
            if(i < right) {
                sort(source, i, right, descending, key, callback);
            }
        }
    }

    public static String[] split(String input, char separator) {
        if(input == null) {
            return null;
        }
        Vector list = new Vector();
        int left = 0;
        int length = input.length();
        for(int i = 0; i < length; ++i) {
            if(input.charAt(i) == separator) {
                // Empty pieces are skipped, so "a,,b," gives {"a","b"}. The last piece is added
                // only when the string does not end with the separator.
                if(i - left >= 1) {
                    list.addElement(input.substring(left, i));
                }
                left = i + 1;
            }
            else if(i == length - 1) {
                list.addElement(input.substring(left, length));
            }
        }
        int count = list.size();
        // An input with no non-empty pieces, such as "" or ",,", returns null rather than an empty
        // array.
        if(count == 0) {
            return null;
        }

        String[] output = new String[count];
        for(int idx = 0; idx < count; ++idx) {
            output[idx] = (String)list.elementAt(idx);
        }
        return output;
    }

    public static int readByte(InputStream in) throws IOException {
        int value = in.read();
        if(value < 0) {
            throw new EOFException();
        }
        return value;
    }

    public static int readInt(InputStream in, int order) throws IOException {
        int b0 = in.read();
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        // read returns -1 at the end of the stream, so OR-ing the four bytes gives a negative
        // result if any one of them is missing.
        if((b0 | b1 | b2 | b3) < 0) {
            throw new EOFException();
        }
        else {
            // order 0 reads big-endian and any other value little-endian. Bytes 01 02 03 04 give
            // 0x01020304 or 0x04030201.
            return order == 0?(b0 << 24) + (b1 << 16) + (b2 << 8) + (b3 << 0):(b0 << 0) + (b1 << 8) + (b2 << 16) + (b3 << 24);
        }
    }
    public static int readShort(InputStream in, int order) throws IOException {
        int b0 = in.read();
        int b1 = in.read();
        if((b0 | b1) < 0) {
            throw new EOFException();
        }
        // The same rule applies on two bytes: 0x41 0x00 gives 0x4100 with order 0 and 0x0041
        // otherwise.
        return order == 0?(b0 << 8) + (b1 << 0):(b0 << 0) + (b1 << 8);
    }


    public static String readString(InputStream in, int format) {
        String result = null;

        try {
            switch(format) {
                // Format 0 is one length byte (0..255) followed by that many little-endian 16-bit
                // characters. Other formats and read errors return null.
                case 0:
                    StringBuffer buffer = new StringBuffer();
                    int length = readByte(in);
                    buffer.setLength(length);

                    for(int i = 0; i < length; ++i) {
                        buffer.setCharAt(i, (char)readShort(in, 1));
                    }

                    result = buffer.toString();
                    break;
                default:
                    System.out.println("不支持的格式:" + format);
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("字符串格式错误:" + format);
            result = null;
        }

        return result;
    }

}
