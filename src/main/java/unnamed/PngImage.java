/*
 * Recolours a PNG by editing its palette chunk in place. load reads a resource into bytes, and
 * parse finds the PLTE chunk and records where its entries and CRC sit. toGrayscale or shiftHue
 * then rewrite the three-byte entries, and toImage recomputes the chunk CRC before building an
 * Image from the whole byte array. parse returns null when there is no palette chunk, and pixel
 * data is never touched. Hue shifting goes through a packed integer HSL form, with hue in degrees
 * and saturation and lightness on 0 to 255.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class PngImage {
    /**
     * The whole file; parse keeps the caller's array rather than a copy, so every edit lands in it
     * directly.
     */
    protected byte[] data;
    /**
     * Copy of the palette chunk taken at parse time; later code uses only its length, to size the
     * CRC range.
     */
    protected byte[] chunk;
    protected int chunkStart;
    protected int pixelStart;
    protected int crcOffset;
    /**
     * Number of three-byte palette entries: the chunk data length divided by 3.
     */
    protected int pixelCount;
    private static int[] crcTable;
    /**
     * Reached only through parse; it forces a collection and prints the memory in use, in KiB,
     * each time.
     */
    private PngImage() {
        System.gc();
        long l= Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        System.out.println("kpngUtils() useMemory:"+l/1024);
    }

    /**
     * The CRC is rewritten only here, so the palette edits must already be done.
     */
    public Image toImage() {
        writeCrc();
        return Image.createImage(data, 0,
                        data.length);
    }

    /**
     * Each entry becomes the integer mean of its channels; for example, 30, 60, 90 becomes 60, 60,
     * 60.
     */
    public void toGrayscale() {
        int idx = pixelStart;
        for (int i = 0; i < pixelCount; i++, idx += 3) {
            int value =
                    ((data[idx + 0] & 0xFF) + (data[idx + 1] & 0xFF)
                            + (data[idx + 2] & 0xFF))
                            / 3;
            data[idx + 0] = (byte) value;
            data[idx + 1] = (byte) value;
            data[idx + 2] = (byte) value;
        }
    }

    /**
     * Shifts are added to the unpacked components and then clamped rather than wrapped: hue 350
     * plus 20 stops at 360, which hueToChannel then treats as 0.
     */
    public void shiftHue(int hueShift, int saturationShift, int lightnessShift) {
        int idx = pixelStart;
        int len = pixelCount;
        for (int i = 0; i < len; i++, idx += 3) {
            int h =
                    rgbToHsl(data[idx + 0] & 255, data[idx + 1] & 255,
                            data[idx + 2] & 255);

            // Undoes rgbToHsl's packing: the low 9 bits hold hue, the next 8 saturation, and the
            // rest lightness.
            int hue = h % 512;
            int saturation = h / 512 % 256;
            int lightness = h / 131072;
            hue += hueShift;
            saturation += saturationShift;
            lightness += lightnessShift;

            if (hue < 0) {
                hue = 0;
            }

            if (saturation < 0) {
                saturation = 0;
            }

            if (lightness < 0) {
                lightness = 0;
            }

            if (hue > 360) {
                hue = 360;
            }

            if (saturation > 255) {
                saturation = 255;
            }

            if (lightness > 255) {
                lightness = 255;
            }

            int rgb = hslToRgb(hue, saturation, lightness);

            // hslToRgb packs red in the low byte, so this keeps the palette's red, green, blue
            // order.
            data[idx + 0] = (byte) (rgb >> 0 & 255);
            data[idx + 1] = (byte) (rgb >> 8 & 255);
            data[idx + 2] = (byte) (rgb >> 16 & 255);
        }

    }

    /**
     * The CRC covers the chunk type and data, skipping the 4-byte length before them and the
     * 4-byte CRC after them, as PNG requires, and is stored big-endian. It is computed from data,
     * so it reflects the edits.
     */
    private void writeCrc() {
        int crc = updateCrcRange(data, chunkStart + 4, chunk.length - 8);
        data[crcOffset + 0] = (byte) ((crc & 0xff000000) >> 24);
        data[crcOffset + 1] = (byte) ((crc & 0xff0000) >> 16);
        data[crcOffset + 2] = (byte) ((crc & 0xff00) >> 8);
        data[crcOffset + 3] = (byte) ((crc & 0xff) >> 0);
    }

    /**
     * Opens the resource once only to count its bytes, and load opens it again to read them;
     * returns -1 when the resource is missing.
     */
    private static int sizeOf(String s) {
        InputStream isr = s.getClass().getResourceAsStream(s);
        int k = countBytes(isr);

        if (isr != null) {
            try {
                isr.close();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }

        return k;
    }

    /**
     * Reads one byte at a time; on an IOException it returns the count reached so far.
     */
    private static int countBytes(InputStream inputstream) {
        if (inputstream == null) {
            return -1;
        }
        int i = 0;
        try {
            while (inputstream.read() != -1)
                i++;
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return i;
    }

    /**
     * Returns null for null input, when no palette chunk is found, or when the palette length is
     * not a multiple of 3; the scan takes the first match.
     */
    public static PngImage parse(byte bytes[]) {
        if (bytes == null) {
            return null;
        }
        // locate the PLTE chunk; its length field sits 4 bytes before the type
        int offset = -1;
        int i = bytes.length - 4;
        for (int k = 0; k < i; k++) {
            if ((bytes[k + 0] & 0xFF) != 0x50)
                continue;
            if ((bytes[k + 1] & 0xFF) != 0x4C)
                continue;
            if ((bytes[k + 2] & 0xFF) != 0x54)
                continue;
            if ((bytes[k + 3] & 0xFF) != 0x45)
                continue;
            offset = k - 4;
            break;
        }
        if (offset == -1)
            return null;

        // Big-endian 32-bit length of the palette data alone, excluding type and CRC.
        int dataLength = (bytes[offset + 0] & 0xFF) << 24
                | (bytes[offset + 1] & 0xFF) << 16
                | (bytes[offset + 2] & 0xFF) << 8
                | (bytes[offset + 3] & 0xFF) << 0;

        if (dataLength % 3 != 0) {
            return null;
        }

        // The 12 extra bytes are the length, type and CRC around the data; arraycopy throws if the
        // file ends before the chunk does.
        byte chunkBytes[] = new byte[dataLength + 12];
        System.arraycopy(bytes, offset, chunkBytes, 0, chunkBytes.length);

        PngImage png = new PngImage();
        png.data = bytes;
        png.chunk = chunkBytes;
        png.chunkStart = offset;
        png.pixelStart = offset + 8;
        // The CRC sits in the chunk's last 4 bytes, at offset + 8 + dataLength.
        png.crcOffset = offset + (png.chunk.length - 4);
        png.pixelCount = dataLength / 3;

        return png;
    }

    /**
     * Returns null for a null name, a missing resource or a read error, and otherwise whatever
     * parse returns. If the stream ends early, the unread tail of the buffer stays zero.
     */
    public static PngImage load(String s) {
        if (s == null) {
            return null;
        }
        int i = sizeOf(s);
        if (i == -1) {
            return null;
        }
        InputStream inputstream = s.getClass().getResourceAsStream(s);
        if (inputstream == null) {
            return null;
        }
        byte bytes[] = new byte[i];
        try {
            // A stream may hand the bytes over in parts.
            for (int got = 0, n; got < bytes.length && (n = inputstream.read(bytes, got, bytes.length - got)) > 0; got += n);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            return null;
        } finally {
            try {
                inputstream.close();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        return parse(bytes);
    }

    /**
     * CRC-32 table for the reflected polynomial 0xedb88320, built on first use by updateCrc.
     */
    private static void initCrcTable() {
        crcTable = new int[256];
        for (int i = 256, n = 0; n < i; n++) {
            int v = n;
            for (int t = 8, k = 0; k < t; k++) {
                v =
                        (v & 1) > 0 ? 0xedb88320 ^ v >>> 1
                                : v >>> 1;
            }
            crcTable[n] = v;
        }
    }

    /**
     * Throws for a null buffer or a range outside it. A zero length returns the seed as given;
     * otherwise the result is complemented, so updateCrcRange's seed of -1 plus this inversion
     * gives the PNG CRC-32.
     */
    private static int updateCrc(int seed, byte buf[], int offset, int length) {
        if (crcTable == null) {
            initCrcTable();
        }
        if (buf == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || offset > buf.length || length < 0
                || offset + length > buf.length || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return seed;
        }
        int crc = seed;
        int end = offset + length;
        for (int index = offset; index < end; index++) {
            crc =
                    crcTable[(crc ^ buf[index]) & 0xff]
                            ^ crc >>> 8;
        }
        return ~crc;
    }

    private static int updateCrcRange(byte buf[], int offset, int length) {
        return updateCrc(-1, buf, offset, length);
    }

    // packs hue + saturation * 512 + lightness * 131072, as hue takes 9 bits (0..359)
    private static int rgbToHsl(int red, int green, int blue) {
        int min = Math.min(red, Math.min(blue, green));
        int max = Math.max(red, Math.max(blue, green));
        int delta = max - min;
        // Midpoint of the largest and smallest channel, on 0 to 255.
        int lightness = (max + min) / 2;
        int hue = 0;
        int saturation = 0;
        // Gray input has no hue or saturation: 100, 100, 100 packs to 100 * 131072.
        if (delta == 0) {
            hue = 0;
            saturation = 0;
        } else {
            if (lightness < 128) {
                saturation = 256 * delta / (max + min);
            } else {
                saturation = 256 * delta / (512 - max - min);
            }

            int deltaRed =
                    (360 * (max - red) / 6 + 360 * delta / 2)
                            / delta;
            int deltaGreen =
                    (360 * (max - green) / 6 + 360 * delta / 2)
                            / delta;
            int deltaBlue =
                    (360 * (max - blue) / 6 + 360 * delta / 2)
                            / delta;

            // Pure red 255, 0, 0 gives lightness 127 and saturation 256, clamped to 255. deltaBlue
            // and deltaGreen are both 240, so hue is 0, and the packed result is 16776704.
            if (red == max) {
                hue = deltaBlue - deltaGreen;
            } else if (green == max) {
                hue = 120 + deltaRed - deltaBlue;
            } else if (blue == max) {
                hue = 240 + deltaGreen - deltaRed;
            }

            if (hue < 0) {
                hue += 360;
            }

            if (hue >= 360) {
                hue -= 360;
            }

            if (lightness >= 256) {
                lightness = 255;
            }

            if (saturation >= 256) {
                saturation = 255;
            }
        }
        return hue + saturation * 512 + lightness * 512 * 256;
    }

    /**
     * Integer inverse of rgbToHsl, so rounding loses a little. Hue 0, saturation 255 and lightness
     * 127 give high 253 and low 1, so the result is red 253, green 1, blue 1 rather than 255, 0,
     * 0. Red is returned in the low byte.
     */
    private static int hslToRgb(int hue, int saturation, int lightness) {
        int green;
        int red;
        int blue;
        if (saturation == 0) {
            red = green = blue = lightness;
        } else {
            int high;

            if (lightness < 128) {
                high = lightness * (256 + saturation) / 256;
            } else {
                high = lightness + saturation - saturation * lightness / 256;
            }

            int low = 2 * lightness - high;

            red = hueToChannel(low, high, hue + 120);
            green = hueToChannel(low, high, hue);
            blue = hueToChannel(low, high, hue - 120);
        }
        return red + green * 256 + blue * 256 * 256;
    }

    /**
     * Wraps hue once into 0 to 359. The channel then rises from low to high over 0 to 60, holds
     * high until 180, falls back to low by 240 and stays low after that. Callers pass hue plus or
     * minus 120, so one wrap covers hues from 0 to 360.
     */
    private static int hueToChannel(int low, int high, int hue) {
        if (hue < 0) {
            hue += 360;
        }

        if (hue >= 360) {
            hue -= 360;
        }

        if (hue < 60) {
            return low + ((high - low) * hue) / 60;
        }

        if (hue < 180) {
            return high;
        }

        if (hue < 240) {
            return low + ((high - low) * (240 - hue)) / 60;
        } else {
            return low;
        }
    }

}
