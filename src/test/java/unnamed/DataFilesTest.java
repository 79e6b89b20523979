/*
 * Reads the shipped INI, table, archive and PNG resources, and small inline byte arrays, through
 * the game's own readers. It checks lookups by key, defaults for missing keys or files, and
 * byte-exact results.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/** The readers of the game's data files, reading the shipped files as the game does. */
public class DataFilesTest {

    @Test
    public void iniLinesEndAtCrAndKeysAreTrimmed() throws Exception {
        Object ini = Emu.make("IniConfig");
        // The spaces around A and 1 are dropped, and the line starting with ';' defines no B. C
        // keeps everything after its first '='.
        Emu.call(ini, "loadBytes", (Object) " A = 1 \r\n;B=2\r\nC=x=y\r\n".getBytes("UTF-8"));
        assertEquals(1, Emu.call(ini, "getInt", "A", 0));
        assertEquals(7, Emu.call(ini, "getInt", "B", 7));
        assertEquals("x=y", Emu.call(ini, "getString", "C", null));
        assertEquals("none", Emu.call(ini, "getString", "D", "none"));
    }

    @Test
    public void iniResourceIsReadAndAMissingOneGivesDefaults() throws Exception {
        Object config = Emu.make("IniConfig", "/config.ini", null);
        assertEquals(1, Emu.call(config, "getInt", "TOUCH_SCRIPT_TYPE", 0));
        assertEquals(1, Emu.call(config, "getInt", "MAP_BUF_BG2", 0));
        // A missing resource still yields an object whose lookups return the caller's default.
        Object missing = Emu.make("IniConfig", "/missing.ini", null);
        assertEquals(240, Emu.call(missing, "getInt", "WIDTH", 240));
    }

    @Test
    public void tableRowsAreFoundByKey() throws Exception {
        // Gives columns 0 through 2 of the row whose key is 101, three strings; an unknown key or
        // a missing file gives null.
        String[] row = (String[]) Emu.call("StringTable", "getStrings", "/allRole.db", "101", 0, 2);
        assertArrayEquals(new String[] {"101", "李淳风", "120"}, row);
        assertNull(Emu.call("StringTable", "getStrings", "/allRole.db", "999", 0, 2));
        assertNull(Emu.call("TableFile", "load", "/missing.db"));
    }

    @Test
    public void archiveEntriesAreFoundByNameInAnyCase() throws Exception {
        Object pack = Emu.call("ArchiveReader", "open", "/ss.rc");
        byte[] logo = (byte[]) Emu.call(pack, "readEntry", "/logo.s");
        assertNotNull(logo);
        // The upper-case name returns the same bytes as the lower-case one.
        assertArrayEquals(logo, (byte[]) Emu.call(pack, "readEntry", "/LOGO.S"));
        assertNull(Emu.call(pack, "readEntry", "/missing.s"));
        assertNull(Emu.call("ArchiveReader", "open", "/missing.rc"));
    }
    @Test
    public void anEntryHandedOverInPartsIsReadWholeAndAHuePastAByteSurvivesAShift() throws Exception {
        byte[] logo = (byte[]) Emu.call(Emu.call("ArchiveReader", "open", "/ss.rc"), "readEntry", "/logo.s");
        Object pack = Emu.call("ArchiveReader", "open", "/ss.rc");
        // The stream is wrapped so each read hands back at most one byte, which forces readEntry
        // to keep reading until the entry is full.
        Emu.set(pack, "stream", new FilterInputStream((InputStream) Emu.get(pack, "stream")) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        });
        assertArrayEquals(logo, (byte[]) Emu.call(pack, "readEntry", "/logo.s"));

        Object png = Emu.make("PngImage");
        byte[] purple = {(byte) 128, 0, (byte) 255};
        Emu.set(png, "data", purple.clone());
        Emu.set(png, "pixelStart", 0);
        Emu.set(png, "pixelCount", 1);
        // One pixel of 128, 0, 255 shifted by zero must keep each channel within 4 of its start,
        // the 255 included.
        Emu.call(png, "shiftHue", 0, 0, 0);
        byte[] shifted = (byte[]) Emu.get(png, "data");
        for (int i = 0; i < 3; i++) {
            assertEquals(purple[i] & 255, shifted[i] & 255, 4);
        }
    }
}
