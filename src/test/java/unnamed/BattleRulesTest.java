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
        scene = Emu.get("MainGame", "effectPlayer");
        Emu.call(scene, "init");
        Emu.call("MainGame", "bindEffects");
        Emu.call("MainGame", "playRandomEffect", "/enemy.db", 1, 1, 1, 1);
        heroes = Emu.get("MainGame", "actors");
        hero = ((Vector<?>) heroes).elementAt(0);
        enemy = ((Vector<?>) Emu.get(scene, "activeUnits")).elementAt(0);
    }

    @Test
    public void anAttackHitsOrMissesByTheHerosEvasionAndDamageHasAFloor() throws Exception {
        Object panel = Emu.get(scene, "battlePanel");
        Emu.call(hero, "setEvasion", 20);
        for (int i = 0; i < 50; i++) {
            assertFalse((Boolean) Emu.call(panel, "rollHit"));
        }
        Emu.call(hero, "setEvasion", -100);
        for (int i = 0; i < 50; i++) {
            assertTrue((Boolean) Emu.call(panel, "rollHit"));
        }
        Emu.set(panel, "castPhase", 0);
        Emu.call(enemy, "setLives", 9999);
        Emu.call(panel, "computeCastDamage", 0, 0, 0);
        assertEquals(10, Emu.get(panel, "damageValue"));
    }

    @Test
    public void anEnemysBleedingEndsAfterThreeTurns() throws Exception {
        Object fighters = Emu.get(scene, "actionPanel");
        Object g = Emu.call(Emu.call("GameImage", "createBlank", 240, 320), "createCanvas");
        Emu.call(enemy, "setFlagA", 2);
        for (int turn = 1; turn <= 3; turn++) {
            assertEquals(2, Emu.call(enemy, "getFlagA"));
            int energy = (Integer) Emu.call(enemy, "getEnergy");
            while (!(Boolean) Emu.call(fighters, "trySpend", g, 0, 1)) {
                // the message shows until the wait is over
            }
            assertEquals(energy - 1, Emu.call(enemy, "getEnergy"));
        }
        assertEquals(0, Emu.call(enemy, "getFlagA"));
        assertEquals(0, Emu.call(enemy, "getFlagB"));
    }

    @Test
    public void thePartyLevelsUpWhenItsPoolReachesTheThreshold() throws Exception {
        Object panel = Emu.get(scene, "battlePanel");
        Emu.call(hero, "setTurnOrder", 10);
        Emu.call(panel, "applyLevelUp");
        assertEquals(1, Emu.call(hero, "getLevel"));
        Emu.call(hero, "setTurnOrder", 12);
        Emu.call(panel, "applyLevelUp");
        assertEquals(2, Emu.call(hero, "getLevel"));
        assertEquals(1, Emu.call(hero, "getTurnOrder"));
    }
}
