package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Edits the palette of a PNG in place and rebuilds the image; colour changes touch only the
 * palette entries.
 */
public class PngImage {
    protected byte[] data;
    protected byte[] chunk;
    protected int chunkStart;
    protected int pixelStart;
    protected int crcOffset;
    protected int pixelCount;
    private static int[] crcTable;
    /**
     * Only parse creates instances; the constructor forces a collection and logs heap use in
     * kilobytes.
     */
    private PngImage() {
        System.gc();
        long l= Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        System.out.println("kpngUtils() useMemory:"+l/1024);
    }

    public Image toImage() {
        // Palette edits invalidate the stored CRC, so it is rewritten before the bytes are
        // decoded.
        writeCrc();
        Image image = null;
        image =
                Image.createImage(data, 0,
                        data.length);
        return image;
    }

    /**
     * Each palette entry becomes the integer mean of its three bytes: 30, 60, 90 become 60 each.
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

    public void shiftHue(int hueShift, int saturationShift, int valueShift) {
        int idx = pixelStart;
        int len = pixelCount;
        for (int i = 0; i < len; i++, idx += 3) {
            int h =
                    rgbToHsv(data[idx + 0] & 255, data[idx + 1] & 255,
                            data[idx + 2] & 255);

            // Unpack and clamp: hue to 0..360, the other two components to 0..255.
            int j = h % 512;
            int k = h / 512 % 256;
            int k3 = h / 131072;
            j += hueShift;
            k += saturationShift;
            k3 += valueShift;

            if (j < 0) {
                j = 0;
            }

            if (k < 0) {
                k = 0;
            }

            if (k3 < 0) {
                k3 = 0;
            }

            if (j > 360) {
                j = 360;
            }

            if (k > 255) {
                k = 255;
            }

            if (k3 > 255) {
                k3 = 255;
            }

            int i1 = hsvToRgb(j, k, k3);

            data[idx + 0] = (byte) (i1 >> 0 & 255);
            data[idx + 1] = (byte) (i1 >> 8 & 255);
            data[idx + 2] = (byte) (i1 >> 16 & 255);
        }

    }

    private void writeCrc() {
        // The CRC covers the type and data bytes, skipping the 4-byte length and the 4 CRC bytes
        // themselves, and is stored big-endian.
        int crc = updateCrcRange(data, chunkStart + 4, chunk.length - 8);
        data[crcOffset + 0] = (byte) ((crc & 0xff000000) >> 24);
        data[crcOffset + 1] = (byte) ((crc & 0xff0000) >> 16);
        data[crcOffset + 2] = (byte) ((crc & 0xff00) >> 8);
        data[crcOffset + 3] = (byte) ((crc & 0xff) >> 0);
    }

    /**
     * Returns -1 when the resource is missing; otherwise the stream is read to its end once just
     * to count bytes.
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

    public static PngImage parse(byte bytes[]) {
        if (bytes == null) {
            return null;
        }
        // locate the PLTE chunk; its length field sits 4 bytes before the type
        int offset = -1;
        // Stopping 4 short of the end keeps k + 3 inside the array.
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

        int dataLength = (bytes[offset + 0] & 0xFF) << 24
                | (bytes[offset + 1] & 0xFF) << 16
                | (bytes[offset + 2] & 0xFF) << 8
                | (bytes[offset + 3] & 0xFF) << 0;

        // Palette entries are 3 bytes each, so any other length is rejected.
        if (dataLength % 3 != 0) {
            return null;
        }

        // Length field, type, data and CRC: 4 + 4 + dataLength + 4 bytes.
        byte chunkBytes[] = new byte[dataLength + 12];
        System.arraycopy(bytes, offset, chunkBytes, 0, chunkBytes.length);

        PngImage png = new PngImage();
        // The caller's array is kept rather than copied, so edits and the CRC rewrite change it
        // directly.
        png.data = bytes;
        png.chunk = chunkBytes;
        png.chunkStart = offset;
        // Entry data starts after the 4-byte length and the 4-byte type.
        png.pixelStart = offset + 8;
        png.crcOffset = offset + (png.chunk.length - 4);
        png.pixelCount = dataLength / 3;

        return png;
    }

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

    private static void initCrcTable() {
        crcTable = new int[256];
        // Standard CRC-32 table using the reflected polynomial 0xEDB88320, the one PNG uses.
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

    private static int updateCrc(int i, byte buf[], int j, int k) {
        // The table is built lazily on first use.
        if (crcTable == null) {
            initCrcTable();
        }
        if (buf == null) {
            throw new NullPointerException();
        }
        if (j < 0 || j > buf.length || k < 0
                || j + k > buf.length || j + k < 0) {
            throw new IndexOutOfBoundsException();
        }
        // An empty range returns the seed unchanged, without the final inversion.
        if (k == 0) {
            return i;
        }
        int l = i;
        int i1 = j + k;
        for (int j1 = j; j1 < i1; j1++) {
            l =
                    crcTable[(l ^ buf[j1]) & 0xff]
                            ^ l >>> 8;
        }
        return ~l;
    }

    private static int updateCrcRange(byte buf[], int i, int j) {
        // Seeding with -1 and inverting at the end yields the standard CRC-32.
        return updateCrc(-1, buf, i, j);
    }

    // packs hue + saturation * 512 + lightness * 131072, as hue takes 9 bits (0..359)
    private static int rgbToHsv(int i, int j, int k) {
        int l = Math.min(i, Math.min(k, j));
        int i1 = Math.max(i, Math.max(k, j));
        int j1 = i1 - l;
        int k1 = (i1 + l) / 2;
        int l1 = 0;
        int i2 = 0;
        // Gray input has no hue or saturation: 100, 100, 100 packs to 100 * 131072.
        if (j1 == 0) {
            l1 = 0;
            i2 = 0;
        } else {
            if (k1 < 128) {
                i2 = 256 * j1 / (i1 + l);
            } else {
                i2 = 256 * j1 / (512 - i1 - l);
            }

            int j2 =
                    (360 * (i1 - i) / 6 + 360 * j1 / 2)
                            / j1;
            int l2 =
                    (360 * (i1 - j) / 6 + 360 * j1 / 2)
                            / j1;
            int k3 =
                    (360 * (i1 - k) / 6 + 360 * j1 / 2)
                            / j1;

            if (i == i1) {
                l1 = k3 - l2;
            } else if (j == i1) {
                l1 = 120 + j2 - k3;
            } else if (k == i1) {
                l1 = 240 + l2 - j2;
            }

            if (l1 < 0) {
                l1 += 360;
            }

            if (l1 >= 360) {
                l1 -= 360;
            }

            if (k1 >= 256) {
                k1 = 255;
            }

            if (i2 >= 256) {
                i2 = 255;
            }
        }
        return l1 + i2 * 512 + k1 * 512 * 256;
    }

    private static int hsvToRgb(int i, int j, int k) {
        int l;
        int i1;
        int j1;
        // Zero saturation makes all three channels equal to the lightness.
        if (j == 0) {
            i1 = l = j1 = k;
        } else {
            int i2;

            if (k < 128) {
                i2 = k * (256 + j) / 256;
            } else {
                i2 = k + j - j * k / 256;
            }

            int j2 = 2 * k - i2;

            i1 = hueToChannel(j2, i2, i + 120);
            l = hueToChannel(j2, i2, i);
            j1 = hueToChannel(j2, i2, i - 120);
        }
        return i1 + l * 256 + j1 * 256 * 256;
    }

    private static int hueToChannel(int i, int j, int k) {
        // One wrap is enough because callers pass a hue in 0..360 plus or minus 120.
        if (k < 0) {
            k += 360;
        }

        if (k >= 360) {
            k -= 360;
        }

        if (k < 60) {
            return i + ((j - i) * k) / 60;
        }

        if (k < 180) {
            return j;
        }

        if (k < 240) {
            return i + ((j - i) * (240 - k)) / 60;
        } else {
            return i;
        }
    }

}
