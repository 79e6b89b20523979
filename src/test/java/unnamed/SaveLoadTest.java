/*
 * Plays a save and a load through the pause menu by keys. JUnit's name-ascending order turns the
 * four tests into one sequence, and each depends on the state the previous one leaves. Test a
 * fixes a position, a label and the sound index, then saves to slot one. Test b changes all of
 * them by walking on and winning a fight, then loads and checks that each saved value returns.
 * Test c tries an empty slot and then reloads the filled one. Test d quits to the title, restarts
 * the emulator and continues from the title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving to a slot from the pause menu, loading it back, and continuing after a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {

    private Object map() throws Exception {
        return Emu.get(Emu.game(), "mapScene");
    }

    private Object menu() throws Exception {
        return Emu.get(Emu.game(), "pauseMenu");
    }

    /**
     * Builds the position as "x,y" from the player's offsets, the form compared with "5,5" after
     * each load.
     */
    private String at() throws Exception {
        Object hero = Emu.get(map(), "player");
        return Emu.call(hero, "getOffsetX") + "," + Emu.call(hero, "getOffsetY");
    }

    /** Opens the system page of the pause menu on the given item (0 save, 1 load). */
    private void systemPage(int item) throws Exception {
        // The soft key is pressed only once the map reports mode 3, the same mode every load in
        // this class waits for.
        Emu.waitFor(() -> (Integer) Emu.get(map(), "mode") == 3, 5000);
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScreen(3);
        Emu.waitFor(() -> (Boolean) Emu.get(menu(), "slidingIn"), 5000);
        // Presses DOWN until the cursor reads 5, at most 8 times. The loop therefore ends even if
        // the cursor never gets there, and the menuIndex assertion below decides the outcome.
        for (int i = 0; i < 8 && (Integer) Emu.get(menu(), "cursor") != 5; i++) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.OK);
        // Each RIGHT moves one item along the system page. Load (item 1) takes one press and save
        // (item 0) takes none.
        for (int i = 0; i < item; i++) {
            Emu.press(Emu.RIGHT);
        }
        assertEquals(item, Emu.get(menu(), "menuIndex"));
    }

    private Object hero() throws Exception {
        return ((Vector<?>) Emu.get("MainGame", "actors")).elementAt(0);
    }

    private int[] labels() throws Exception {
        // mainLabels is a static array the test writes into directly. Index 5 is the marker
        // compared after loading.
        return (int[]) Emu.get("GameState", "mainLabels");
    }

    @Test
    public void a_theGameIsSavedToSlotOne() throws Exception {
        Emu.toTitle();
        Emu.press(Emu.OK);
        Emu.waitScreen(2);
        // Puts the hero on tile (5, 5), sets label 5 to 7 and sets the sound index to 60, giving
        // each a known value to return after the load.
        Emu.place(5, 5);
        labels()[5] = 7;
        Emu.set("MainGame", "soundIndex", 60);
        systemPage(0);
        Emu.press(Emu.OK);
        Object dialog = Emu.get(menu(), "detailPanel");
        // DOWN moves the confirmation to 确定 before OK commits the save.
        Emu.press(Emu.DOWN);
        assertEquals("确定", Emu.get(Emu.get(dialog, "selected"), "name"));
        Emu.press(Emu.OK);
        // The save passes through screen 6 and then comes back to screen 2.
        Emu.waitScreen(6);
        Emu.waitScreen(2);
        assertEquals("李淳风", ((String[]) Emu.get("MenuScreen", "saveNames"))[0]);
    }

    @Test
    public void b_loadingSlotOneBringsBackWhatWasSaved() throws Exception {
        // Records Emu.count(0, 1) before anything changes; the load must bring it back to this
        // number.
        int medicine = Emu.count(0, 1);
        // walk on and win a fight: the place, money, level and items change
        Emu.place(6, 11);
        Emu.press(Emu.DOWN);
        Emu.waitScreen(4);
        // Waits up to 15 seconds for a battle scene to exist and reach state 2. The two OK presses
        // that follow close it, and the map returns as screen 2.
        Emu.waitFor(() -> Emu.get("MainGame", "battleScene") != null
                && (Integer) Emu.get(Emu.get("MainGame", "battleScene"), "state") == 2, 15000);
        Emu.press(Emu.OK);
        Emu.press(Emu.OK);
        Emu.waitScreen(2);
        Emu.waitFor(() -> (Integer) Emu.get(map(), "mode") == 3, 5000);
        Emu.place(12, 10);
        // Changes the load must undo: one more item in the bag, label 5 cleared and the sound
        // index raised to 100.
        Emu.call(Emu.get("MainGame", "propBag"), "addToPrimary", 1);
        labels()[5] = 0;
        Emu.set("MainGame", "soundIndex", 100);
        // Money 90 and level 2 show the fight was won. After loading they must read 50 and 1
        // again.
        assertEquals(90, Emu.call("PlayerStats", "getMoney"));
        assertEquals(2, Emu.call(hero(), "getLevel"));

        systemPage(1);
        Emu.press(Emu.OK);
        Emu.waitScreen(6);
        Emu.waitScreen(2);
        Emu.waitFor(() -> (Integer) Emu.get(map(), "mode") == 3, 5000);
        assertEquals("/map/m1.ini", Emu.get("MainGame", "mapName"));
        assertEquals("5,5", at());
        assertEquals(50, Emu.call("PlayerStats", "getMoney"));
        assertEquals(1, Emu.call(hero(), "getLevel"));
        assertEquals(medicine, Emu.count(0, 1));
        assertEquals(7, labels()[5]);
        assertEquals(60, Emu.get("MainGame", "soundIndex"));
        // the bandit beaten after the save is back
        Vector<?> enemies = (Vector<?>) Emu.get(map(), "enemies");
        assertEquals(2, enemies.size());
        // the bandits and the guard stay on their saved tiles
        Emu.frames(8);
        for (Object enemy : enemies) {
            assertEquals(true, Emu.call(enemy, "isVisible"));
            assertEquals(Emu.get(enemy, "spawnX"), Emu.call(enemy, "getOriginX"));
            assertEquals(Emu.get(enemy, "spawnY"), Emu.call(enemy, "getOriginY"));
        }
        Object guard = ((Vector<?>) Emu.get(map(), "routeNpcs")).elementAt(0);
        // The guard starts at column 12, row 12, which is 12 * 16 = 192 pixels. Its origin Y must
        // be 192 + 16 = 208, and its X at least 192 + 8 = 200.
        assertEquals(12 * 16 + 16, Emu.call(guard, "getOriginY"));
        assertTrue((Integer) Emu.call(guard, "getOriginX") >= 12 * 16 + 8);
    }

    @Test
    public void c_anEmptySlotSaysSo() throws Exception {
        // DOWN moves to the second slot (archiveSlot 1), which is empty. OK then sets flowCode 1
        // and the game stays on screen 3 instead of loading.
        systemPage(1);
        Emu.press(Emu.DOWN);
        assertEquals(1, Emu.get("MenuScreen", "archiveSlot"));
        Emu.press(Emu.OK);
        assertEquals(1, Emu.get(menu(), "flowCode"));
        assertEquals(3, Emu.screen());
        // a filled slot then loads with no no-save message after it
        Emu.frames(25);
        Emu.press(Emu.UP);
        Emu.press(Emu.OK);
        assertEquals(0, Emu.get(menu(), "flowCode"));
        Emu.waitScreen(6);
        Emu.waitScreen(2);
        // Ends on the system page, which test d starts from.
        systemPage(1);
    }

    @Test
    public void d_afterARestartContinueOnTheTitleLoadsTheSlot() throws Exception {
        // quit to the title, and leave the game from there
        Emu.frames(25);
        // From the load item, RIGHT is pressed up to 5 times until menuIndex reaches 4, the quit
        // entry.
        for (int i = 0; i < 5 && (Integer) Emu.get(menu(), "menuIndex") != 4; i++) {
            Emu.press(Emu.RIGHT);
        }
        assertEquals(4, Emu.get(menu(), "menuIndex"));
        Object dialog = Emu.get(menu(), "detailPanel");
        Emu.press(Emu.DOWN);
        assertEquals("确定", Emu.get(Emu.get(dialog, "selected"), "name"));
        Emu.press(Emu.OK);
        // Title state 1 is reached after quitting. UP and OK then open state 7, and two SOFT_RIGHT
        // presses stop the game loop.
        Emu.waitFor(() -> (Integer) Emu.get("MainMenuScreen", "state") == 1, 5000);
        Emu.press(Emu.UP);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> (Integer) Emu.get("MainMenuScreen", "state") == 7, 3000);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor(() -> !(Boolean) Emu.get(Emu.game(), "running"), 3000);

        // The test expects the slot to survive Emu.restart. On the title, DOWN and OK reach state
        // 3, and OK there loads the slot, confirmed by position 5,5 and label 7.
        Emu.restart();
        Emu.toTitle();
        Emu.press(Emu.DOWN);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> (Integer) Emu.get("MainMenuScreen", "state") == 3, 3000);
        Emu.press(Emu.OK);
        Emu.waitScreen(6);
        Emu.waitScreen(2);
        Emu.waitFor(() -> (Integer) Emu.get(map(), "mode") == 3, 5000);
        assertEquals("5,5", at());
        assertEquals(7, labels()[5]);
    }
}
