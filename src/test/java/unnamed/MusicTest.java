/*
 * Checks which track plays after the music prompt, on the title's volume page and in a fight.
 * playing() reports the MusicPlayer's URL only while its player is in state 400, the MMAPI started
 * state. Test a answers yes; b restarts the MIDlet and answers no.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The music of the title and of a fight, its volume, and the prompt that turns it off. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {

    /** The track that is playing, or null. */
    private String playing() throws Exception {
        Object music = Emu.call("MusicPlayer", "getInstance");
        Object player = Emu.get(music, "player");
        return player != null && (Integer) Emu.call(player, "getState") == 400 ? (String) Emu.get(music, "musicUrl") : null;
    }

    @Test
    public void a_yesPlaysTheTitleMusicTheVolumeStopsAndStartsItAndAFightHasItsOwn() throws Exception {
        Emu.toTitle();
        Emu.waitFor(() -> "/music/bmap.mid".equals(playing()), 5000);
        Emu.chooseTitleEntry(3);
        // Entry 3 leads to state 11, where five DOWNs bring soundIndex to 0 and stop the music,
        // and one UP starts it again.
        Emu.waitFor(() -> (Integer) Emu.get("MainMenuScreen", "state") == 11, 3000);
        for (int i = 0; i < 5; i++) {
            Emu.press(Emu.DOWN);
        }
        assertEquals(0, Emu.get("MainGame", "soundIndex"));
        assertNull(playing());
        Emu.press(Emu.UP);
        Emu.waitFor(() -> "/music/bmap.mid".equals(playing()), 5000);
        Emu.press(Emu.SOFT_RIGHT);

        Emu.chooseTitleEntry(0);
        Emu.waitScreen(2);
        // DOWN from 6,11 meets the bandit, starting a fight that has its own track.
        Emu.place(6, 11);
        Emu.press(Emu.DOWN);
        Emu.waitScreen(4);
        Emu.waitFor(() -> "/music/zhandou.mid".equals(playing()), 5000);
    }

    @Test
    public void b_noAtThePromptPlaysNothing() throws Exception {
        Emu.restart();
        Emu.toMusicPrompt();
        // SOFT_LEFT is the prompt's no, against the SOFT_RIGHT yes that Emu.toTitle presses.
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor(() -> (Integer) Emu.get("MainMenuScreen", "state") == 1, 5000);
        Emu.frames(10);
        assertNull(playing());
    }
}
