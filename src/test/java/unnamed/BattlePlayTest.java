package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fights started from the map, played by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattlePlayTest {
    private Object map;

    @Before
    public void newGame() throws Exception {
        map = Emu.newGame();
    }

    private Object battle() throws Exception {
        return Emu.get("MainGame", "battleScene");
    }

    private Object hero() throws Exception {
        return ((Vector<?>) Emu.get("MainGame", "actors")).elementAt(0);
    }

    /** Walks from the tile above into the thing at (col, row) and waits for the fight. */
    private void fight(int col, int row) throws Exception {
        Emu.place(col, row - 1);
        Emu.press(Emu.DOWN);
        for (int i = 0; i < 10 && Emu.screen() == 2; i++) {
            Emu.press(Emu.OK);
        }
        Emu.waitScreen(4);
    }

    /** The battle's state; -1 once the battle is over. */
    private int state() throws Exception {
        Object battle = battle();
        return battle == null ? -1 : (Integer) Emu.get(battle, "state");
    }

    /** Waits for the command menu, then picks a tab by its key: 攻 up, 商 down, 技 left, 物 right. */
    private void tab(String label) throws Exception {
        Emu.waitFor(() -> state() == 2 && (Integer) Emu.get(battle(), "menuMode") == 0, 15000);
        Object tabs = Emu.get(battle(), "mainMenu");
        if (!label.equals(Emu.get(Emu.get(tabs, "selected"), "name"))) {
            Emu.press("攻".equals(label) ? Emu.UP : "商".equals(label) ? Emu.DOWN : "技".equals(label) ? Emu.LEFT : Emu.RIGHT);
        }
        assertEquals(label, Emu.get(Emu.get(tabs, "selected"), "name"));
        Emu.press(Emu.OK);
    }

    private Object enemy() throws Exception {
        return ((Vector<?>) Emu.get(battle(), "activeUnits")).elementAt(0);
    }

    @Test
    public void a_anEnemyOnTheMapStartsAFightAndItsMenuMovesBetweenTabs() throws Exception {
        fight(6, 12);
        assertEquals("山贼", Emu.call(enemy(), "getTitle"));
        // the bandit falls to one blow; these menu tests need it standing
        Emu.call(enemy(), "setHealth", 500);
        Emu.waitFor(() -> state() == 2, 15000);
        Object tabs = Emu.get(battle(), "mainMenu");
        assertEquals("攻", Emu.get(Emu.get(tabs, "selected"), "name"));
        Emu.press(Emu.DOWN);
        assertEquals("商", Emu.get(Emu.get(tabs, "selected"), "name"));
        Emu.press(Emu.LEFT);
        assertEquals("技", Emu.get(Emu.get(tabs, "selected"), "name"));
        Emu.press(Emu.UP);
        assertEquals("攻", Emu.get(Emu.get(tabs, "selected"), "name"));
    }

    @Test
    public void b_theBattleShopSellsAPropForMoney() throws Exception {
        int money = (Integer) Emu.call("PlayerStats", "getMoney");
        tab("商");
        Emu.press(Emu.OK);
        Emu.press(Emu.OK);
        assertEquals(money - 20, Emu.call("PlayerStats", "getMoney"));
        assertTrue((Boolean) Emu.call(Emu.get("MainGame", "propBag"), "hasCard", 0, 10));
        Emu.frames(25);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.press(Emu.SOFT_RIGHT);
    }

    @Test
    public void c_anItemHealsAndTheEnemyTakesItsTurn() throws Exception {
        Emu.call(hero(), "setHealth", 40);
        tab("物");
        Emu.press(Emu.OK);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> (Integer) Emu.call(hero(), "getHealth") > 40, 5000);
        assertEquals(40 + 120 * 20 / 100 + 50, Emu.call(hero(), "getHealth"));
        // then the enemy takes its turn (a blow that hits or misses), and the command menu comes back
        Emu.waitFor(() -> state() == 4, 10000);
        Emu.waitFor(() -> state() == 2, 15000);
    }

    @Test
    public void d_aSkillCostsMpAndIsRefusedWithoutEnough() throws Exception {
        assertEquals(40, Emu.call(hero(), "getMana"));
        tab("技");
        Emu.press(Emu.OK);
        Emu.waitFor(() -> state() == 3, 3000);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> state() == 4, 15000);
        assertEquals(10, Emu.call(hero(), "getMana"));
        assertTrue((Integer) Emu.call(enemy(), "getHealth") < 500);

        tab("技");
        Emu.press(Emu.OK);
        Emu.waitFor(() -> state() == 3, 3000);
        Emu.press(Emu.OK);
        // not enough MP: the message shows and the command menu comes back without a cast
        Emu.waitFor(() -> state() == 2, 10000);
        assertEquals(10, Emu.call(hero(), "getMana"));
        // an attack after the refusal asks for its target first
        tab("攻");
        Emu.waitFor(() -> state() == 3, 3000);
        Emu.frames(3);
        assertEquals(1, Emu.get(Emu.get(battle(), "battlePanel"), "setupStep"));
        // back to the commands, for the fight to go on
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor(() -> state() == 2, 3000);
    }

    /** Moves the item grid's cursor (two to a row) to the escape charm. */
    private void escapeCard() throws Exception {
        for (int i = 0; i < 5 && (Integer) Emu.get("BattleScene", "propID") != 3; i++) {
            Emu.press(Emu.RIGHT);
        }
        assertEquals(3, Emu.get("BattleScene", "propID"));
    }

    @Test
    public void e_theEscapeItemLeavesANormalFight() throws Exception {
        tab("物");
        escapeCard();
        Emu.press(Emu.OK);
        Emu.waitScreen(2);
        Emu.waitFor(() -> (Integer) Emu.get(map, "mode") == 3, 5000);
    }

    @Test
    public void f_anAttackWinsAndTheRewardsLevelTheHeroUp() throws Exception {
        int money = (Integer) Emu.call("PlayerStats", "getMoney");
        fight(9, 12);
        tab("攻");
        Emu.waitFor(() -> state() == 3, 3000);
        Emu.press(Emu.OK);
        Emu.waitFor(() -> state() == 5, 15000);
        Emu.waitScreen(2);
        // gold 10 x 4 and experience 10 x 2, which is past level 1's 11
        assertEquals(money + 40, Emu.call("PlayerStats", "getMoney"));
        assertEquals(2, Emu.call(hero(), "getLevel"));
        // the enemy's script goes on and gives the map back
        Emu.waitFor(() -> (Integer) Emu.get(map, "mode") == 3, 5000);
    }

    @Test
    public void g_aBossFightRefusesTheEscapeItemAndALossRunsDied() throws Exception {
        fight(12, 6);
        tab("物");
        escapeCard();
        Emu.press(Emu.OK);
        // refused: the boss takes its turn and the fight goes on
        Emu.waitFor(() -> state() == 4 || state() == 6, 10000);
        assertEquals(4, Emu.screen());
        long end = System.currentTimeMillis() + 60000;
        while (Emu.screen() == 4 && System.currentTimeMillis() < end) {
            Object battle = battle();
            if (battle != null && (Integer) Emu.get(battle, "state") == 2 && (Integer) Emu.get(battle, "menuMode") == 0) {
                // attack: the first tab, then its target
                if (!"攻".equals(Emu.get(Emu.get(Emu.get(battle, "mainMenu"), "selected"), "name"))) {
                    Emu.press(Emu.UP);
                }
                Emu.press(Emu.OK);
                Emu.press(Emu.OK);
            }
            Emu.frames(5);
        }
        // the boss's blows fell the hero; died.s takes the game back to the title
        Emu.waitScreen(1);
    }
}
