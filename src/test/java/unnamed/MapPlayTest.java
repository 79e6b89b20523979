/*
 * Plays the first map by sending key codes to the canvas and reading the game's fields back
 * through Emu. The tests run in name order on one emulator and one game, because Emu.newGame keeps
 * a game already on a map, so each test starts where the last one left the hero and the scripts; d
 * answers the question that c leaves open. closeDialogues pages until the map's mode is 3 again,
 * the mode Emu.place also waits for.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game on the first map, played by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapPlayTest {
    private Object map;
    private Object hero;

    /**
     * Runs before each test but starts a game only the first time; after that it just re-reads the
     * map and the hero.
     */
    @Before
    public void newGame() throws Exception {
        map = Emu.newGame();
        hero = Emu.get(map, "player");
    }

    private String at() throws Exception {
        return Emu.call(hero, "getOffsetX") + "," + Emu.call(hero, "getOffsetY");
    }

    private Object dialogue() throws Exception {
        return Emu.get("MainGame", "dialogueBox");
    }

    /** Pages the dialogue until the script hands control back to the map. */
    private void closeDialogues() throws Exception {
        // Capped at 20 presses, so a script that never hands control back fails the assertion
        // below instead of hanging.
        for (int i = 0; i < 20 && (Integer) Emu.get(map, "mode") != 3; i++) {
            Emu.press(Emu.OK);
            Emu.frames(5);
        }
        assertEquals(3, Emu.get(map, "mode"));
    }

    @Test
    public void a_newGameReachesTheFirstMap() throws Exception {
        assertEquals(2, Emu.screen());
        assertEquals("/map/m1.ini", Emu.get("MainGame", "mapName"));
        assertEquals("3,3", at());
    }

    @Test
    public void b_theKeysWalkTheHeroWallsBlockAndTheCameraFollows() throws Exception {
        Emu.place(5, 5);
        Emu.press(Emu.RIGHT);
        Emu.frames(5);
        assertEquals("6,5", at());
        // The digit key '2' walks like UP: from 6,5 the hero reaches 6,4.
        Emu.press('2');
        Emu.frames(5);
        assertEquals("6,4", at());
        // The step up from 5,1 is refused, and this close to the top-left the view stays at 0.
        Emu.place(5, 1);
        Emu.press(Emu.UP);
        Emu.frames(5);
        assertEquals("5,1", at());
        Object view = Emu.get(map, "mapView");
        assertEquals(0, Emu.call(view, "getViewX"));
        // Two presses of '6' take the hero from 16,8 to 18,8, far enough right that the view
        // scrolls.
        Emu.place(16, 8);
        for (int i = 0; i < 2; i++) {
            Emu.press('6');
            Emu.frames(5);
        }
        assertEquals("18,8", at());
        assertTrue((Integer) Emu.call(view, "getViewX") > 0);
    }

    @Test
    public void c_walkingIntoTheNpcTypesItsDialogueAndAKeyPagesIt() throws Exception {
        // The elder loaded at pixel 48,96 stands on tile 3,6, so DOWN from 3,5 walks into him.
        Emu.place(3, 5);
        Emu.press(Emu.DOWN);
        // The waits follow the box: it opens with finished false, types more than three
        // characters, then reaches state 4, after which OK pages on.
        Emu.waitFor(() -> !(Boolean) Emu.get(dialogue(), "finished"), 3000);
        Emu.waitFor(() -> (Integer) Emu.get(dialogue(), "visibleCount") > 3, 3000);
        Emu.waitFor(() -> (Integer) Emu.get(dialogue(), "state") == 4, 5000);
        Emu.press(Emu.OK);
        // the next page is the question; once it is typed, its choices take the keys
        Object box = Emu.get(dialogue(), "selectBox");
        Emu.waitFor(() -> Emu.get("View", "current") == Emu.get(box, "view"), 5000);
    }

    @Test
    public void d_theChoiceTakesUpDownAndOkAndTheScriptActsOnIt() throws Exception {
        // No key opens the question here; it is the one c left on screen.
        Object box = Emu.get(dialogue(), "selectBox");
        Object[] items = (Object[]) Emu.get(box, "items");
        Emu.press(Emu.UP);
        assertEquals(items[1], Emu.get("View", "focused"));
        Emu.press(Emu.DOWN);
        assertEquals(items[0], Emu.get("View", "focused"));
        int medicine = Emu.count(0, 1);
        Emu.press(Emu.OK);
        closeDialogues();
        // the first answer is the one that gives the medicine
        assertEquals(medicine + 1, Emu.count(0, 1));
    }

    @Test
    public void e_theScriptTileAndTheHotspotRunTheirScripts() throws Exception {
        // Stepping right from 6,3 runs the script tile, which shows a cue box with a running
        // speech bubble timer.
        Emu.place(6, 3);
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> Emu.get(Emu.game(), "cueBox") != null && (Integer) Emu.get("SpeechBubble", "timeLeft") > 0, 3000);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> (Integer) Emu.get(map, "mode") == 3, 3000);

        // DOWN from 3,8 reaches the well hotspot on 3,9, whose script sets self label 1 to 1.
        Emu.place(3, 8);
        Emu.press(Emu.DOWN);
        Emu.waitFor(() -> ((int[]) Emu.get("GameState", "selfLabels"))[1] == 1, 3000);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> (Integer) Emu.get(map, "mode") == 3, 3000);
    }

    @Test
    public void f_theRouteNpcWalksItsRoute() throws Exception {
        // Once he moves, the first route NPC keeps to row 12 and columns 12 to 15.
        Object guard = ((Vector<?>) Emu.get(map, "routeNpcs")).elementAt(0);
        int start = (Integer) Emu.call(guard, "getOffsetX");
        Emu.waitFor(() -> (Integer) Emu.call(guard, "getOffsetX") != start, 5000);
        int x = (Integer) Emu.call(guard, "getOffsetX");
        assertTrue(x >= 12 && x <= 15);
        assertEquals(12, Emu.call(guard, "getOffsetY"));
    }

    @Test
    public void f_theRouteNpcWalksOnAfterATalk() throws Exception {
        Object guard = ((Vector<?>) Emu.get(map, "routeNpcs")).elementAt(0);
        // in his way, the hero stops him on the tile beside
        Emu.waitFor(() -> (Integer) Emu.call(guard, "getOffsetX") == 12, 10000);
        // Standing on 14,12 blocks the guard coming from 12, so he halts on 13 and reaches his
        // target there; LEFT then talks to him, and with the hero sent off to 5,5 he leaves 13.
        Emu.place(14, 12);
        Emu.waitFor(() -> (Integer) Emu.call(guard, "getOffsetX") == 13 && (Boolean) Emu.call(guard, "atTarget"), 5000);
        Emu.press(Emu.LEFT);
        closeDialogues();
        Emu.place(5, 5);
        Emu.waitFor(() -> (Integer) Emu.call(guard, "getOffsetX") != 13, 5000);
    }

    @Test
    public void g_theTriggersMarkerShowsNearIt() throws Exception {
        Object trigger = ((Vector<?>) Emu.get(map, "triggers")).elementAt(0);
        // One step left from 12,9 leaves the trigger untouched, while the step left from 9,7 sets
        // touched.
        Emu.place(12, 9);
        Emu.press(Emu.LEFT);
        Emu.frames(5);
        assertFalse((Boolean) Emu.get(trigger, "touched"));
        Emu.place(9, 7);
        Emu.press(Emu.LEFT);
        Emu.frames(5);
        assertTrue((Boolean) Emu.get(trigger, "touched"));
    }

    @Test
    public void h_keySevenPausesAndResumes() throws Exception {
        Emu.place(5, 10);
        // '7' switches controlEnabled off; while it is off LEFT leaves the hero on 5,10, and a
        // second '7' lets him walk to 4,10.
        Emu.press('7');
        assertFalse((Boolean) Emu.get(map, "controlEnabled"));
        Emu.press(Emu.LEFT);
        assertEquals("5,10", at());
        Emu.press('7');
        assertTrue((Boolean) Emu.get(map, "controlEnabled"));
        Emu.press(Emu.LEFT);
        Emu.frames(5);
        assertEquals("4,10", at());
    }

    @Test
    public void i_theMapEffectsShowAndEnd() throws Exception {
        // Facing up from 6,3 starts the talk whose script shakes the map, runs the curtains, then
        // shows screen 10.
        Emu.place(6, 3);
        Emu.press(Emu.UP);
        Emu.waitFor(() -> (Integer) Emu.get(dialogue(), "state") == 4, 5000);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> (Boolean) Emu.get("MainGame", "mapShaking"), 3000);
        // the shaking ends with its cue's countdown, then the curtains close and open
        Emu.waitFor(() -> (Boolean) Emu.get("MainGame", "movieOn"), 5000);
        Emu.waitFor(() -> !(Boolean) Emu.get("MainGame", "movieOn"), 10000);
        assertFalse((Boolean) Emu.get("MainGame", "mapShaking"));
        Emu.waitScreen(10);
        // a falling leaf lives on until it leaves the screen
        Vector<?> leaves = (Vector<?>) Emu.get("MapScene", "particles");
        Emu.waitFor(() -> leaves.size() > 0, 10000);
        Object leaf = leaves.elementAt(0);
        Emu.frames(5);
        assertTrue((Boolean) Emu.get(leaf, "visible"));
        // the words are revealed a character at a time; once all show, OK goes back to the map
        Emu.waitFor(() -> Emu.get(map, "textChars") != null
                && (Integer) Emu.get(map, "visibleChars") == ((char[]) Emu.get(map, "textChars")).length, 15000);
        Emu.press(Emu.OK);
        Emu.waitScreen(2);
        // Back on the map a timer runs until OK ends it and the mode returns to 3.
        Emu.waitFor(() -> (Boolean) Emu.get("MainGame", "mapTimerOn"), 3000);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> (Integer) Emu.get(map, "mode") == 3, 3000);
        assertFalse((Boolean) Emu.get("MainGame", "mapTimerOn"));
    }

    @Test
    public void j_touchingTheEnemyStartsTheFight() throws Exception {
        // The bandit at pixel 96,192 stands on tile 6,12, just below 6,11, and touching him goes
        // through screen 6 to the battle screen 4.
        Emu.place(6, 11);
        Emu.press(Emu.DOWN);
        Emu.waitScreen(6);
        Emu.waitScreen(4);
        assertNotEquals(null, Emu.get("MainGame", "battleScene"));
    }
}
