/*
 * Exercises the inventory and settings code by calling the game's methods instead of pressing
 * keys. Before each test bindBattle is called on the canvas and its pauseMenu is taken. The tests
 * change static bags and labels that outlive them; only the settings test puts its values back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The inventory rules the pause menu and the shop rest on. */
public class MenuRulesTest {
    private Object menu;

    @Before
    public void bindTheMenu() throws Exception {
        Emu.call(Emu.game(), "bindBattle");
        menu = Emu.get(Emu.game(), "pauseMenu");
    }

    @Test
    public void cardsStackAndAreRemovedWhenTheirCountRunsOut() throws Exception {
        Object deck = Emu.get("MainGame", "propBag");
        // Two adds of id 1 stack into one card of count 2, so two ids give two cards; this holds
        // only if primaryList starts empty.
        Emu.call(deck, "addToPrimary", 1);
        Emu.call(deck, "addToPrimary", 1);
        Emu.call(deck, "addToPrimary", 2);
        Vector<?> cards = (Vector<?>) Emu.get("DeckManager", "primaryList");
        assertEquals(2, cards.size());
        assertEquals(2, Emu.call(cards.elementAt(0), "getCount"));
        // The first decrement lowers the count to 1, the second removes the card, shifting id 2 to
        // index 0.
        Emu.call(deck, "decrementCard", 0, 0);
        assertEquals(1, Emu.call(cards.elementAt(0), "getCount"));
        Emu.call(deck, "decrementCard", 0, 0);
        assertEquals(1, cards.size());
        assertEquals(2, Emu.call(cards.elementAt(0), "getId"));
    }

    @Test
    public void equipmentIsEquippedAndUnequippedByIdWithItsLevelCheck() throws Exception {
        Object bag = Emu.get("MainGame", "equipBag");
        Emu.call(bag, "addItem", 1);
        Emu.call(bag, "addItem", 3);
        Emu.set(menu, "selected", 0);
        Object[] items = (Object[]) Emu.call("EquipInventory", "getItems", 0);

        // The slot comes from ItemMenuPanel.selectedIndex and the member from the menu's selected:
        // id 1 goes into slot 0 with code 1, equipping it again gives code 8, and unequipping
        // gives code 3 and clears the slot.
        Emu.set("ItemMenuPanel", "selectedIndex", 0);
        Emu.call(menu, "equipById", 1);
        assertEquals(1, Emu.get(menu, "resultCode"));
        assertEquals(1, Emu.call(items[0], "getValue"));
        Emu.call(menu, "equipById", 1);
        assertEquals(8, Emu.get(menu, "resultCode"));
        Emu.call(menu, "unequipItem");
        assertEquals(3, Emu.get(menu, "resultCode"));
        assertEquals(0, Emu.call(items[0], "getValue"));

        Emu.set("ItemMenuPanel", "selectedIndex", 1);
        // Id 3 in slot 1 is refused with code 7, and the slot stays 0.
        Emu.call(menu, "equipById", 3);
        assertEquals(7, Emu.get(menu, "resultCode"));
        assertEquals(0, Emu.call(items[1], "getValue"));
    }

    @Test
    public void theEquipmentListIsBuiltFromTheTable() throws Exception {
        Emu.call(Emu.get("MainGame", "equipBag"), "addItem", 2);
        Emu.set(menu, "selected", 0);
        Emu.call(menu, "openEquipList");
        Object list = Emu.get(menu, "current");
        String[] labels = (String[]) Emu.get(list, "labels");
        // Id 2, added last, ends the list under the label 布衣, and selecting its item answers id 2.
        assertEquals("布衣", labels[labels.length - 1]);
        Emu.call(list, "setSelected", ((Vector<?>) Emu.get(list, "items")).lastElement());
        assertEquals(2, Emu.call(list, "getSelectedId"));
    }
    @Test
    public void buttonRowsStackAndAListWithNothingChosenAnswersItsFirstIndex() throws Exception {
        Object panel = Emu.make("ItemMenuPanel");
        Emu.call(panel, "buildLevelButtons", new int[] {1, 2, 3, 4, 5});
        Vector<?> buttons = (Vector<?>) Emu.get(panel, "items");
        int line = (Integer) Emu.get("MainGame", "lineHeight");
        // The fifth of five buttons sits two line heights below 270.
        assertEquals(270 + 2 * line, Emu.call(buttons.elementAt(4), "getY"));
        Emu.set(panel, "selected", null);
        // With no selected item the index falls back to 0.
        assertEquals(0, Emu.call(panel, "getSelectedIndex"));
    }

    @Test
    public void settingsWithNoStoredLabelsStillLoadTheirSlots() throws Exception {
        Emu.call(menu, "loadSettings");
        int[] labels = (int[]) Emu.get("GameState", "selfLabels");
        String[] names = (String[]) Emu.get("MenuScreen", "saveNames");
        String name = names[2];
        // Empty labels are saved together with a slot name; loading restores the name and a full
        // array of 100 labels. The originals are then saved back, because the record store
        // persists.
        Emu.set("GameState", "selfLabels", new int[0]);
        names[2] = "slot three";
        Emu.call(menu, "saveSettings");
        names[2] = "";
        Emu.call(menu, "loadSettings");
        assertEquals("slot three", names[2]);
        assertEquals(100, ((int[]) Emu.get("GameState", "selfLabels")).length);
        Emu.set("GameState", "selfLabels", labels);
        names[2] = name;
        Emu.call(menu, "saveSettings");
    }
}
