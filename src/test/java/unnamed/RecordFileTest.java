/*
 * Drives RecordFile through the emulator's reflective helper. One instance opens a named record
 * with 6, writes typed values and closes. A fresh instance opened with 1 must then read those
 * values back in the same order and with the same types. The second test checks that opening with
 * 1 returns false, both for a name that was never written and for one removed by the static
 * delete.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** RecordFile on the emulator's record store. */
public class RecordFileTest {

    @Test
    public void aClosedRecordReadsBackInOrder() throws Exception {
        Object out = Emu.make("RecordFile");
        assertTrue((Boolean) Emu.call(out, "open", "slot", 6));
        Emu.call(out, "writeInt", 42);
        Emu.call(out, "writeBoolean", true);
        Emu.call(out, "writeString", "林风");
        Emu.call(out, "writeInt", -7);
        // The record is closed before a second instance opens it for reading.
        Emu.call(out, "close");

        Object in = Emu.make("RecordFile");
        assertTrue((Boolean) Emu.call(in, "open", "slot", 1));
        assertEquals(42, Emu.call(in, "readInt"));
        assertEquals(true, Emu.call(in, "readBoolean"));
        assertEquals("林风", Emu.call(in, "readString"));
        assertEquals(-7, Emu.call(in, "readInt"));
    }

    @Test
    public void aMissingOrDeletedRecordDoesNotOpen() throws Exception {
        assertFalse((Boolean) Emu.call(Emu.make("RecordFile"), "open", "never", 1));
        Object out = Emu.make("RecordFile");
        Emu.call(out, "open", "gone", 6);
        Emu.call(out, "writeInt", 1);
        Emu.call(out, "close");
        // delete is called on the class name rather than on an instance.
        Emu.call("RecordFile", "delete", "gone");
        assertFalse((Boolean) Emu.call(Emu.make("RecordFile"), "open", "gone", 1));
    }
}
