/*
 * Drives the pause menu from the map with keys, the tests running in name order on one shared
 * game. Test a recruits the companion so that later tests have two party members, and d stores an
 * item in the bag that g expects to find. open waits for the map to take keys, opens the menu with
 * SOFT_LEFT, moves the cursor to an entry, checks that its picture fits the 240 by 320 screen and
 * presses OK; close backs out with SOFT_RIGHT until the map returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu opened from the map, played by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
    private Object map;
    private Object menu;

    @Before
    public void newGame() throws Exception {
        map = Emu.newGame();
        menu = Emu.get(Emu.game(), "pauseMenu");
    }

    private int state() throws Exception {
        return (Integer) Emu.get(menu, "state");
    }

    private int sub() throws Exception {
        return (Integer) Emu.call(menu, "getSubState");
    }

    /** Opens the menu from the map and chooses an entry of its slide list. */
    private void open(int entry) throws Exception {
        Emu.waitFor(() -> (Integer) Emu.get(map, "mode") == 3, 5000);
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScreen(3);
        Emu.waitFor(() -> (Boolean) Emu.get(menu, "slidingIn"), 5000);
        // Capped at eight presses; the assertion then fails if the entry was never reached.
        for (int i = 0; i < 8 && (Integer) Emu.get(menu, "cursor") != entry; i++) {
            Emu.press(Emu.DOWN);
        }
        assertEquals(entry, Emu.get(menu, "cursor"));
        // the slide list's picture for this entry, where MenuScreen.drawSlide puts it, is inside the screen
        short[] f = ((short[][][]) Emu.get(Emu.get("UiResources", "menuSprite"), "actions"))[entry][0];
        // The x position depends on slideOffset at the moment of the check; 240 by 320 is the
        // screen size given to the emulator.
        int x = 22 + (Integer) Emu.get(menu, "slideOffset") - f[2] + f[4];
        int y = f[3] - 95 + f[5];
        assertTrue(x >= 0 && y >= 0 && x + f[2] <= 240 && y + f[3] <= 320);
        Emu.press(Emu.OK);
    }

    /** Backs out to the map. */
    private void close() throws Exception {
        // Each SOFT_RIGHT gets 600 ms, since leaving nested pages can take several presses; five
        // at most.
        for (int i = 0; i < 5 && Emu.screen() == 3; i++) {
            Emu.press(Emu.SOFT_RIGHT);
            Emu.frames(15);
        }
        Emu.waitScreen(2);
    }

    private Object member(int index) throws Exception {
        return ((Vector<?>) Emu.get("MainGame", "actors")).elementAt(index);
    }

    @Test
    public void a_theCompanionJoinsAndTheMenuOpensAndCloses() throws Exception {
        // The friend at pixel 128,128 stands on tile 8,8, so DOWN from 8,7 talks to him; answering
        // the first choice adds the second actor.
        Emu.place(8, 7);
        Emu.press(Emu.DOWN);
        Object box = Emu.get(Emu.get("MainGame", "dialogueBox"), "selectBox");
        Emu.waitFor(() -> Emu.get("View", "current") == Emu.get(box, "view"), 5000);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> ((Vector<?>) Emu.get("MainGame", "actors")).size() == 2, 5000);

        Emu.waitFor(() -> (Integer) Emu.get(map, "mode") == 3, 5000);
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScreen(3);
        assertEquals(0, state());
        close();
    }

    @Test
    public void b_statusShowsEachMemberAndLeftRightChangesIt() throws Exception {
        open(0);
        assertEquals(1, state());
        assertEquals(1, sub());
        assertEquals(0, Emu.get(menu, "selected"));
        Emu.press(Emu.RIGHT);
        assertEquals(1, Emu.get(menu, "selected"));
        Emu.press(Emu.LEFT);
        assertEquals(0, Emu.get(menu, "selected"));
        // With two members, LEFT from member 0 wraps to member 1.
        Emu.press(Emu.LEFT);
        assertEquals(1, Emu.get(menu, "selected"));
        close();
    }

    @Test
    public void c_anItemHealsAMemberAndItsCountFalls() throws Exception {
        Emu.call(member(0), "setHealth", 40);
        int medicine = Emu.count(0, 1);
        open(2);
        Emu.press(Emu.OK);
        Emu.press(Emu.OK);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> (Integer) Emu.call(member(0), "getHealth") > 40, 5000);
        // The expected health is 40 + 2400 / 100 + 50 = 114 in integer arithmetic.
        assertEquals(40 + 120 * 20 / 100 + 50, Emu.call(member(0), "getHealth"));
        assertEquals(medicine - 1, Emu.count(0, 1));
        Emu.waitFor(() -> state() == 1, 5000);
        close();
    }


    /** In a list of actions or targets, moves the selection (DOWN) to the one with this label. */
    private void pick(Object panel, String label) throws Exception {
        // Reads the name of the selected entry and stops after at most six DOWNs.
        for (int i = 0; i < 6 && !label.equals(Emu.get(Emu.get(panel, "selected"), "name")); i++) {
            Emu.press(Emu.DOWN);
        }
        assertEquals(label, Emu.get(Emu.get(panel, "selected"), "name"));
        Emu.press(Emu.OK);
    }

    @Test
    public void d_itemsMoveToAMemberOrTheBagAndShowTheirDetails() throws Exception {
        open(2);
        int id = (Integer) Emu.call(Emu.get(menu, "current"), "getSelectedId");
        int mine = Emu.count(0, id);
        // The transfer to 柳闻樱 moves one card from member 0 to member 1, who is expected to have
        // none beforehand.
        Emu.press(Emu.OK);
        pick(Emu.get(menu, "subPanel"), "转移");
        pick(Emu.get(menu, "detailPanel"), "柳闻樱");
        assertEquals(mine - 1, Emu.count(0, id));
        assertEquals(1, Emu.count(1, id));
        Emu.waitFor(() -> state() == 1, 5000);

        int bag = ((Object[]) Emu.call("DeckManager", "getReserveCards")).length;
        // The second transfer, to 包裹, adds one reserve card.
        Emu.press(Emu.OK);
        pick(Emu.get(menu, "subPanel"), "转移");
        pick(Emu.get(menu, "detailPanel"), "包裹");
        assertEquals(bag + 1, ((Object[]) Emu.call("DeckManager", "getReserveCards")).length);
        Emu.waitFor(() -> state() == 1, 5000);

        Emu.press(Emu.OK);
        // 详情 opens state 3, and SOFT_RIGHT returns to state 2, the list of actions.
        pick(Emu.get(menu, "subPanel"), "详情");
        assertEquals(3, state());
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(2, state());
        close();
    }

    @Test
    public void e_equipmentIsEquippedUnequippedMovedAndShown() throws Exception {
        open(1);
        Object list = Emu.get(menu, "current");
        // Up to four DOWNs look for equipment id 2.
        for (int i = 0; i < 4 && (Integer) Emu.call(list, "getSelectedId") != 2; i++) {
            Emu.press(Emu.DOWN);
        }
        assertEquals(2, Emu.call(list, "getSelectedId"));
        // calcStat(0, 0) is read before equipping; equipping must raise it and unequipping must
        // bring back the exact value.
        int defence = (Integer) Emu.call("BattleController", "calcStat", 0, 0);
        Emu.press(Emu.OK);
        pick(Emu.get(menu, "subPanel"), "装备");
        assertEquals(1, Emu.get(menu, "resultCode"));
        assertTrue((Integer) Emu.call("BattleController", "calcStat", 0, 0) > defence);
        Emu.waitFor(() -> state() == 1, 5000);

        Emu.press(Emu.OK);
        pick(Emu.get(menu, "subPanel"), "卸载");
        assertEquals(3, Emu.get(menu, "resultCode"));
        assertEquals(defence, Emu.call("BattleController", "calcStat", 0, 0));
        Emu.waitFor(() -> state() == 1, 5000);

        Emu.press(Emu.OK);
        pick(Emu.get(menu, "subPanel"), "详情");
        assertEquals(3, state());
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(2, state());

        // Still in state 2 after the details, the actions panel takes the transfer without another
        // OK, and member 1 ends with one equipment item.
        pick(Emu.get(menu, "subPanel"), "转移");
        pick(Emu.get(menu, "detailPanel"), "柳闻樱");
        assertEquals(1, ((Object[]) Emu.call("EquipInventory", "getItems", 1)).length);
        Emu.waitFor(() -> state() == 1, 5000);
        close();
    }

    @Test
    public void f_theSkillPagesListTheLearnedSkillAndItsDetails() throws Exception {
        open(3);
        // The skill page opens on id 193 with one learned skill, 剑气; OK shows its details in state
        // 2 with selectedId 1.
        assertEquals(193, Emu.call(Emu.get(menu, "current"), "getSelectedId"));
        Object skills = Emu.get(menu, "subPanel");
        assertEquals(1, ((Vector<?>) Emu.get(skills, "items")).size());
        assertEquals("剑气", Emu.get(Emu.get(skills, "selected"), "name"));
        Emu.press(Emu.OK);
        assertEquals(2, state());
        assertEquals(1, Emu.get("ItemMenuPanel", "selectedId"));
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(1, state());
        close();
    }

    @Test
    public void g_theBagListsWhatWasStoredInIt() throws Exception {
        open(6);
        // The bag page has sub-state 16; choosing 道具 has to list at least the item d moved into
        // the bag.
        assertEquals(16, sub());
        pick(Emu.get(menu, "detailPanel"), "道具");
        assertEquals(2, state());
        assertTrue(((Vector<?>) Emu.get(Emu.get(menu, "storePanel"), "items")).size() > 0);
        close();
    }

    @Test
    public void h_helpShowsAndComesBack() throws Exception {
        open(4);
        // Help is sub-state 10, and SOFT_RIGHT goes straight back to state 0.
        assertEquals(10, sub());
        // the help of a new game, with no break mark that the page would print
        String help = (String) Emu.get("MainGame", "helpText");
        assertTrue(help.length() > 0 && help.indexOf("/n") < 0);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(0, state());
        close();
    }

    @Test
    public void i_theSystemPageSetsTheVolumeShowsTheMissionAndQuitsToTheTitle() throws Exception {
        open(5);
        // Two RIGHTs reach menuIndex 2, where each DOWN lowers soundIndex by 20 and UP raises it
        // back.
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        assertEquals(2, Emu.get(menu, "menuIndex"));
        int sound = (Integer) Emu.get("MainGame", "soundIndex");
        Emu.press(Emu.DOWN);
        assertEquals(sound - 20, Emu.get("MainGame", "soundIndex"));
        Emu.press(Emu.UP);
        assertEquals(sound, Emu.get("MainGame", "soundIndex"));
        Emu.press(Emu.RIGHT);
        assertEquals(3, Emu.get(menu, "menuIndex"));
        // The next RIGHT shows the mission text; the one after opens a panel where 确定 quits to the
        // title, screen 1.
        assertEquals("老者说山贼常在村南出没。", Emu.get("MainGame", "missionText"));
        Emu.press(Emu.RIGHT);
        pick(Emu.get(menu, "detailPanel"), "确定");
        Emu.waitScreen(1);
    }

}
