/*
 * Tests MainMenuScreen's title states by keys. The @Before runs the logo and music prompt only
 * while the emulator is still on screen 0. Later tests therefore begin wherever the previous one
 * returned, which must be state 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The logo, the music prompt and the title menu with its pages, played by keys. */
public class TitleMenuTest {

    /** From the start: the logo runs into the music prompt; "yes" opens the title menu. */
    @Before
    public void toTitle() throws Exception {
        if (Emu.screen() == 0) {
            Emu.toTitle();
            // toTitle answers yes, so a sound index of 100 is checked only on that first pass.
            assertEquals(100, Emu.get("MainGame", "soundIndex"));
        }
        assertEquals(1, state());
    }

    private int state() throws Exception {
        return (Integer) Emu.get("MainMenuScreen", "state");
    }

    private Object menu() throws Exception {
        return Emu.get(Emu.game(), "menuScene");
    }

    @Test
    public void theCursorMovesAndWraps() throws Exception {
        // Steps DOWN to entry 0 first. DOWN then gives 1, two UPs from 1 wrap to 6, and DOWN from
        // 6 wraps back to 0.
        while ((Integer) Emu.get(menu(), "selectedIndex") != 0) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.DOWN);
        assertEquals(1, Emu.get(menu(), "selectedIndex"));
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
        assertEquals(6, Emu.get(menu(), "selectedIndex"));
        Emu.press(Emu.DOWN);
        assertEquals(0, Emu.get(menu(), "selectedIndex"));
    }

    @Test
    public void theVolumePageTurnsTheMusicDownAndUp() throws Exception {
        // Entry 3 opens the volume page (state 11). DOWN lowers the sound index from 100 to 80
        // with gauge 1, and two UPs return it to 100.
        Emu.chooseTitleEntry(3);
        Emu.waitFor(() -> state() == 11, 3000);
        Emu.press(Emu.DOWN);
        assertEquals(80, Emu.get("MainGame", "soundIndex"));
        assertEquals(1, Emu.get("MenuScreen", "gauge"));
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
        assertEquals(100, Emu.get("MainGame", "soundIndex"));
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(1, state());
    }

    @Test
    public void helpAndAboutShowTheirTextAndComeBack() throws Exception {
        Emu.chooseTitleEntry(4);
        Emu.waitFor(() -> state() == 5, 3000);
        // Help (state 5) shows MainGame's helpText. About (state 6) shows the text start.s passes
        // to about, with its "/n" kept as written.
        assertEquals(Emu.get("MainGame", "helpText"), Emu.get("MainMenuScreen", "infoText"));
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(1, state());
        Emu.chooseTitleEntry(5);
        Emu.waitFor(() -> state() == 6, 3000);
        assertEquals("版本 1.0/n一个手机角色扮演游戏。", Emu.get("MainMenuScreen", "infoText"));
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(1, state());
    }
}
