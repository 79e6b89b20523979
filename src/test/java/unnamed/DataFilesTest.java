package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The readers of the game's data files, reading the shipped files as the game does. */
public class DataFilesTest {

    @Test
    public void iniLinesEndAtCrAndKeysAreTrimmed() throws Exception {
        Object ini = Emu.make("IniConfig");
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
        Object missing = Emu.make("IniConfig", "/missing.ini", null);
        assertEquals(240, Emu.call(missing, "getInt", "WIDTH", 240));
    }

    @Test
    public void tableRowsAreFoundByKey() throws Exception {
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
        assertArrayEquals(logo, (byte[]) Emu.call(pack, "readEntry", "/LOGO.S"));
        assertNull(Emu.call(pack, "readEntry", "/missing.s"));
        assertNull(Emu.call("ArchiveReader", "open", "/missing.rc"));
    }
}
