/*
 * Plays the merchant's shop kinds, and the companion joining and leaving, by keys on a game
 * started before each test. talk stands left of a person and walks into them, then waits for the
 * choice box. answer picks an option. openShop talks to the merchant at (14, 4) and waits for
 * screen 5, and leave backs out of the shop and finishes the script's farewell. The money
 * assertions carry over from test to test in name order (75, 25, 25, 15, 5, 5), so the tests
 * depend on running in that sequence.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The merchant's shops and the companion joining and leaving, played by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopPartyTest {
    private Object map;
    private Object shop;

    @Before
    public void newGame() throws Exception {
        map = Emu.newGame();
        // Each shop's outcome is read from the result field of this scene.
        shop = Emu.get("MainGame", "tradeScene");
    }

    /** Walks into the person at (col, row) from the left and waits for the choice box. */
    private void talk(int col, int row) throws Exception {
        Emu.place(col - 1, row);
        Emu.press(Emu.RIGHT);
        Object box = Emu.get(Emu.get("MainGame", "dialogueBox"), "selectBox");
        // The choice box is on screen once the current View is the box's own view.
        Emu.waitFor(() -> Emu.get("View", "current") == Emu.get(box, "view"), 5000);
    }

    /** Chooses an answer of the choice box: answers stack upward, so UP moves to the next. */
    private void answer(int index) throws Exception {
        for (int i = 0; i < index; i++) {
            Emu.press(Emu.UP);
        }
        Emu.press(Emu.OK);
    }

    private void openShop(int kind) throws Exception {
        // The merchant's answers run 0 arms, 1 drugs, 2 sell, 3 treasure and 4 skills. kind is
        // passed straight to answer.
        talk(14, 4);
        answer(kind);
        Emu.waitScreen(5);
    }

    private int money() throws Exception {
        return (Integer) Emu.call("PlayerStats", "getMoney");
    }

    private Object hero(int index) throws Exception {
        return ((Vector<?>) Emu.get("MainGame", "actors")).elementAt(index);
    }

    /** Leaves the shop; the merchant's script goes on with a farewell and gives the map back. */
    private void leave() throws Exception {
        // Each SOFT_RIGHT backs out one level, up to 4 presses with 10 frames between, until the
        // screen is no longer 5.
        for (int i = 0; i < 4 && Emu.screen() == 5; i++) {
            Emu.press(Emu.SOFT_RIGHT);
            Emu.frames(10);
        }
        Emu.waitScreen(2);
        // The farewell dialogue must reach state 4 before OK dismisses it and the map returns to
        // mode 3.
        Emu.waitFor(() -> (Integer) Emu.get(Emu.get("MainGame", "dialogueBox"), "state") == 4, 5000);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> (Integer) Emu.get(map, "mode") == 3, 5000);
    }

    @Test
    public void a_anItemIsSoldForMoneyAndTheShopIsLeft() throws Exception {
        openShop(2);
        Emu.press(Emu.OK);
        Emu.press(Emu.OK);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.OK);
        // Selling gives result 1 and raises money to 75, and card (0, 1) is no longer in the bag.
        assertEquals(1, Emu.get(shop, "result"));
        assertEquals(75, money());
        assertTrue(!(Boolean) Emu.call(Emu.get("MainGame", "propBag"), "hasCard", 0, 1));
        leave();
    }

    @Test
    public void b_aSkillIsLearned() throws Exception {
        openShop(4);
        Emu.press(Emu.OK);
        Emu.press(Emu.OK);
        // Learning a skill gives result 11, money drops to 25, and hasSkill(0, 0) turns true.
        assertEquals(11, Emu.get(shop, "result"));
        assertEquals(25, money());
        assertTrue((Boolean) Emu.call("SkillManager", "hasSkill", 0, 0));
        leave();
    }

    @Test
    public void c_aPurchaseWithoutEnoughMoneyIsRefused() throws Exception {
        openShop(0);
        Emu.press(Emu.OK);
        Emu.press(Emu.OK);
        // Result 3, with money still 25, marks the refused purchase.
        assertEquals(3, Emu.get(shop, "result"));
        assertEquals(25, money());
        leave();
    }

    @Test
    public void d_anItemIsBoughtForAMemberOrForTheBag() throws Exception {
        openShop(1);
        Emu.press(Emu.OK);
        Emu.press(Emu.OK);
        assertEquals(1, Emu.get(shop, "result"));
        assertEquals(15, money());
        // The first purchase costs 10 (25 to 15) and puts card (0, 0) in the bag.
        assertTrue((Boolean) Emu.call(Emu.get("MainGame", "propBag"), "hasCard", 0, 0));
        // After 30 frames, a second purchase chooses the bag option with DOWN. It costs another 10
        // and leaves exactly one reserve card.
        Emu.frames(30);
        Emu.press(Emu.OK);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.OK);
        assertEquals(5, money());
        assertEquals(1, ((Object[]) Emu.call("DeckManager", "getReserveCards")).length);
        leave();
    }

    @Test
    public void e_treasureIsPaidInOre() throws Exception {
        // Counts equipment first, so the treasure must add exactly one piece.
        int pieces = ((Object[]) Emu.call("EquipInventory", "getItems", 0)).length;
        openShop(3);
        Emu.press(Emu.OK);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.OK);
        assertEquals(8, Emu.get(shop, "result"));
        // Treasure is paid in red stones, which drop to 60 while money stays at 5.
        assertEquals(60, Emu.call("PlayerStats", "getRedStones"));
        assertEquals(5, money());
        assertEquals(pieces + 1, ((Object[]) Emu.call("EquipInventory", "getItems", 0)).length);
        leave();
    }

    @Test
    public void f_aMemberJoinsAtTheLeadersLevelLeavesAndRejoinsWithWhatItHad() throws Exception {
        // The leader gets level 3 and experience 40. The companion must join at level 3, and the
        // leader's experience must stay 40.
        Emu.call(hero(0), "setLevel", 3);
        Emu.call(hero(0), "setExperience", 40);
        // while she is out, her second answer leaves the party as it is
        talk(8, 8);
        answer(1);
        Emu.waitFor(() -> (Integer) Emu.get(map, "mode") == 3, 5000);
        assertEquals(1, ((Vector<?>) Emu.get("MainGame", "actors")).size());
        talk(8, 8);
        answer(0);
        Emu.waitFor(() -> ((Vector<?>) Emu.get("MainGame", "actors")).size() == 2, 5000);
        assertEquals("柳闻樱", Emu.call(hero(1), "getName"));
        assertEquals(3, Emu.call(hero(1), "getLevel"));
        assertEquals(40, Emu.call(hero(0), "getExperience"));
        // Health 77 is set while she is in the party. After she leaves and rejoins, it must still
        // read 77, with level 3.
        Emu.call(hero(1), "setHealth", 77);
        // while she is in, her first answer does not add her again
        talk(8, 8);
        answer(0);
        Emu.waitFor(() -> (Integer) Emu.get(map, "mode") == 3, 5000);
        assertEquals(2, ((Vector<?>) Emu.get("MainGame", "actors")).size());

        talk(8, 8);
        // With her in the party, answer 1 takes the leaving branch, and the party drops back to
        // one actor.
        answer(1);
        Emu.waitFor(() -> ((Vector<?>) Emu.get("MainGame", "actors")).size() == 1, 5000);

        talk(8, 8);
        answer(0);
        Emu.waitFor(() -> ((Vector<?>) Emu.get("MainGame", "actors")).size() == 2, 5000);
        assertEquals(77, Emu.call(hero(1), "getHealth"));
        assertEquals(3, Emu.call(hero(1), "getLevel"));
    }
}
