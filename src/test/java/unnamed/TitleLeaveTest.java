/*
 * Starts at the music prompt, where SOFT_LEFT answers no and reaches title state 1 with sound
 * index 0 and gauge 5. The exit page (state 7) is opened and then backed out of with SOFT_LEFT. It
 * is opened again, and two SOFT_RIGHT presses pass through state 10 and stop the game loop with no
 * URL left pending.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Leaving from the title: "no" to music, then exit through its confirm and logo pages. */
public class TitleLeaveTest {

    @Test
    public void noMusicThenExitEndsTheMidlet() throws Exception {
        Emu.toMusicPrompt();
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor(() -> (Integer) Emu.get("MainMenuScreen", "state") == 1, 5000);
        assertEquals(0, Emu.get("MainGame", "soundIndex"));
        assertEquals(5, Emu.get("MenuScreen", "gauge"));

        Emu.press(Emu.UP);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> (Integer) Emu.get("MainMenuScreen", "state") == 7, 3000);
        Emu.press(Emu.SOFT_LEFT);
        assertEquals(1, Emu.get("MainMenuScreen", "state"));
        Emu.press(Emu.OK);
        Emu.waitFor(() -> (Integer) Emu.get("MainMenuScreen", "state") == 7, 3000);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(10, Emu.get("MainMenuScreen", "state"));
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor(() -> !(Boolean) Emu.get(Emu.game(), "running"), 3000);
        assertFalse((Boolean) Emu.get("BaseCanvas", "urlPending"));
    }
}
