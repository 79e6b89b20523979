package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** "More games" hands the script's address to the phone and ends the game. */
public class MoreGamesTest {

    @Test
    public void moreGamesRequestsItsAddress() throws Exception {
        Emu.toTitle();
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> !(Boolean) Emu.get(Emu.game(), "running"), 3000);
        assertEquals("http://localhost/", Emu.get("BaseCanvas", "url"));
        Emu.waitFor(() -> !(Boolean) Emu.get("BaseCanvas", "urlPending"), 3000);
    }
}
