/*
 * Checks battle rules one at a time on a fresh fight that is built before each test. The game is
 * started, the effect player and battle scene are readied, effects are bound, and a random battle
 * is drawn from /enemy.db. The first hero and the first active enemy are kept in fields. Each test
 * reaches inner state through Emu, setting fields and calling methods directly instead of pressing
 * keys, and compares the numbers that come out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The rules a fight rests on, on a battle set up as the loading transition sets it up. */
public class BattleRulesTest {
    private Object scene;
    private Object heroes;
    private Object hero;
    private Object enemy;

    @Before
    public void setUpABattle() throws Exception {
        Emu.midlet();
        Emu.call("MainGame", "initEffectPlayer");
        scene = Emu.get("MainGame", "battleScene");
        Emu.call(scene, "init");
        Emu.call("MainGame", "bindEffects");
        Emu.call("MainGame", "startRandomBattle", "/enemy.db", 1, 1, 1, 1);
        heroes = Emu.get("MainGame", "actors");
        hero = ((Vector<?>) heroes).elementAt(0);
        enemy = ((Vector<?>) Emu.get(scene, "activeUnits")).elementAt(0);
    }

    /**
     * A blank 240 by 320 image's canvas, for the methods that draw while they work.
     */
    private Object canvas() throws Exception {
        return Emu.call(Emu.call("GameImage", "createBlank", 240, 320), "createCanvas");
    }

    @Test
    public void anAttackHitsOrMissesByTheHerosEvasionAndDamageHasAFloor() throws Exception {
        Object panel = Emu.get(scene, "battlePanel");
        Emu.call(hero, "setEvasion", 20);
        // All fifty rolls must miss at evasion 20, and all fifty must hit at -100, so one stray
        // roll fails the test.
        for (int i = 0; i < 50; i++) {
            assertFalse((Boolean) Emu.call(panel, "rollHit"));
        }
        Emu.call(hero, "setEvasion", -100);
        for (int i = 0; i < 50; i++) {
            assertTrue((Boolean) Emu.call(panel, "rollHit"));
        }
        // Against defense 9999 the damage still comes out as 10, its floor.
        Emu.set(panel, "castPhase", 0);
        Emu.call(enemy, "setDefense", 9999);
        Emu.call(panel, "computeCastDamage", 0, 0, 0);
        assertEquals(10, Emu.get(panel, "damageValue"));
    }

    @Test
    public void anEnemysBleedingEndsAfterThreeTurns() throws Exception {
        Object fighters = Emu.get(scene, "actionPanel");
        Object g = canvas();
        Emu.call(enemy, "setBleed", 2);
        for (int turn = 1; turn <= 3; turn++) {
            assertEquals(2, Emu.call(enemy, "getBleed"));
            int energy = (Integer) Emu.call(enemy, "getHealth");
            // trySpend is polled until it returns true, and the test takes that as one finished
            // turn.
            while (!(Boolean) Emu.call(fighters, "trySpend", g, 0, 1)) {
                // the message shows until the wait is over
            }
            // Each of the three turns costs the enemy 1 health while bleed stays 2. After the
            // third turn, both bleed and its turn count are 0.
            assertEquals(energy - 1, Emu.call(enemy, "getHealth"));
        }
        assertEquals(0, Emu.call(enemy, "getBleed"));
        assertEquals(0, Emu.call(enemy, "getBleedTurns"));
    }

    @Test
    public void thePartyLevelsUpWhenItsPoolReachesTheThreshold() throws Exception {
        Object panel = Emu.get(scene, "battlePanel");
        Emu.call(hero, "setExperience", 10);
        Emu.call(panel, "applyLevelUp");
        assertEquals(1, Emu.call(hero, "getLevel"));
        // 12 passes the level 1 threshold of 11 while 10 does not. The 1 left over is 12 minus 11.
        Emu.call(hero, "setExperience", 12);
        Emu.call(panel, "applyLevelUp");
        assertEquals(2, Emu.call(hero, "getLevel"));
        assertEquals(1, Emu.call(hero, "getExperience"));
    }
    @Test
    public void anEnemysDamageIsWorkedOutAgainstTheHeroItPicks() throws Exception {
        Emu.call("MainGame", "addActor", 102);
        Object second = ((Vector<?>) heroes).elementAt(1);
        Object fighters = Emu.get(scene, "actionPanel");
        Object g = canvas();
        // Attack 500 against defense 0 and defense 1000 makes the pick visible. Damage above 10
        // must mean hero 0 was chosen, and the other hero must get 10 or less.
        Emu.call(enemy, "setAttack", 500);
        Emu.call(hero, "setDefense", 0);
        Emu.call(second, "setDefense", 1000);
        for (int i = 0; i < 20; i++) {
            // These three fields are reset each round so rollTurn starts a new enemy turn from its
            // first step.
            Emu.set(fighters, "phase", 1);
            Emu.set(fighters, "actionStep", 0);
            Emu.set(fighters, "introShown", false);
            do {
                Emu.call(fighters, "rollTurn");
            } while ((Integer) Emu.get(fighters, "stepState") != 1);
            // drawTarget is called until actionStep reaches 1, by which point damage and heroIndex
            // are read as set.
            while ((Integer) Emu.get(fighters, "actionStep") != 1) {
                Emu.call(fighters, "drawTarget", g);
            }
            int damage = (Integer) Emu.get(fighters, "damage");
            assertEquals((Integer) Emu.get(fighters, "heroIndex") == 0, damage > 10);
        }
    }

    @Test
    public void anAreaCastBoostsAndDealsEachUnitsOwnDamage() throws Exception {
        Emu.call("MainGame", "startRandomBattle", "/enemy.db", 2, 2, 1, 1);
        Vector<?> units = (Vector<?>) Emu.get(scene, "activeUnits");
        Object panel = Emu.get(scene, "battlePanel");
        Object g = canvas();
        Emu.call(Emu.get("MainGame", "skillBook"), "addSkill", 0, 7);
        // The skill just added is the last one SkillManager lists for hero 0, so its slot is the
        // length minus 1.
        Emu.set(panel, "skillSlot", ((Object[]) Emu.call("SkillManager", "getSkills", 0)).length - 1);
        Emu.set(panel, "skillType", 0);
        Emu.set("SkillController", "targetMode", 1);
        Emu.call(units.elementAt(0), "setBlind", 1);
        Emu.call(units.elementAt(0), "setDefense", 0);
        Emu.call(units.elementAt(1), "setDefense", 0);
        // Both units have defense 0, but only the blinded unit 0 gets the raise, from 100 to 130.
        Emu.call(panel, "computeDamageValues", 100, 100, 100, 0);
        assertEquals(130, ((int[]) Emu.get(panel, "damages"))[0]);
        assertEquals(100, ((int[]) Emu.get(panel, "damages"))[1]);
        // each unit loses its own entry when the numbers have risen
        int[] damages = new int[units.size()];
        damages[0] = 20;
        damages[1] = 30;
        // The computed entries are replaced by 20 and 30, so the health each unit loses can be
        // checked against its own entry.
        Emu.set(panel, "damages", damages);
        int energy = (Integer) Emu.call(units.elementAt(0), "getMaxHealth");
        Emu.call(units.elementAt(0), "setHealth", energy);
        Emu.call(units.elementAt(1), "setHealth", energy);
        while ((Integer) Emu.get(panel, "phase") != 4) {
            Emu.call(panel, "playDamageSequence", g);
        }
        assertEquals(energy - 20, Emu.call(units.elementAt(0), "getHealth"));
        assertEquals(energy - 30, Emu.call(units.elementAt(1), "getHealth"));
        // removeDeadUnits takes out both the mode 3 and the mode 5 unit, so the list shrinks by
        // exactly two.
        Emu.call(units.elementAt(0), "setMode", 3);
        Emu.call(units.elementAt(1), "setMode", 5);
        int left = units.size() - 2;
        Emu.call(scene, "removeDeadUnits");
        assertEquals(left, units.size());
    }

    @Test
    public void aCombinedCardHealsAHeroWithFullEnergyAndEffectsClearWhole() throws Exception {
        Object g = canvas();
        Emu.call(hero, "addMana", 100000);
        Emu.call(hero, "addHealth", -1);
        // With mana raised and health one short, selectEventCode with 3 and zeros leaves 33
        // pending.
        Emu.call("SkillController", "selectEventCode", g, 3, 0, 0, 0, 0);
        assertEquals(33, Emu.get("SkillController", "pendingEventCode"));
        Object panel = Emu.get(scene, "battlePanel");
        Object manager = Emu.get(panel, "skillManager");
        Vector<?> effects = (Vector<?>) Emu.get(manager, "effects");
        // Any two objects will do; clearEffects must empty the shared vector whatever it holds.
        Emu.call(effects, "addElement", "a");
        Emu.call(effects, "addElement", "b");
        Emu.call(panel, "clearEffects");
        assertEquals(0, effects.size());
        // released animations are made again on the next play
        Emu.call("SkillManager", "loadSprites");
        Emu.call(manager, "initAnimation");
        Emu.call(manager, "releaseAnimations");
        // After releaseAnimations, loading and initAnimation again must give a non-null animation.
        Emu.call("SkillManager", "loadSprites");
        Emu.call(manager, "initAnimation");
        assertTrue(Emu.get("SkillManager", "animation") != null);
    }
}
