package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The animation model, particles and the choice box's key routing. */
public class AnimationTest {

    @Test
    public void aModelStepsThroughAnActionsFramesAndWraps() throws Exception {
        Object hero = Emu.make("Overlay", "/zhujue1.sprite", "/zhujue1.png", null, null);
        assertEquals(8, Emu.call(hero, "getFrameLimit"));
        Emu.call(hero, "setFrame", 4);
        assertEquals(2, Emu.call(hero, "getFrameCount"));
        for (int i = 0; i < 4; i++) {
            assertEquals(0, Emu.call(hero, "getFrameIndex"));
            Emu.call(hero, "step");
        }
        assertEquals(1, Emu.call(hero, "getFrameIndex"));
        for (int i = 0; i < 4; i++) {
            Emu.call(hero, "step");
        }
        assertEquals(0, Emu.call(hero, "getFrameIndex"));
        assertEquals(24, Emu.call(hero, "getHeight"));
    }

    @Test
    public void aMissingModelHasNoFramesAndEndsItsParticleAtOnce() throws Exception {
        Object none = Emu.make("Overlay", "/none.sprite", "/none.png", null, null);
        assertEquals(0, Emu.call(none, "getFrameCount"));
        Emu.call(none, "step");
        Emu.call(none, "draw", Emu.call(Emu.call("GameImage", "createBlank", 24, 24), "createCanvas"), 10, 10);
        Object particle = Emu.make("Particle");
        Emu.call(particle, "setSprite", none);
        Emu.call(particle, "update");
        assertTrue((Boolean) Emu.call(particle, "isFinished"));
        assertFalse((Boolean) Emu.get(particle, "visible"));
        assertFalse((Boolean) Emu.get(particle, "active"));
    }

    @Test
    public void aParticleEndsAfterItsLoops() throws Exception {
        Object particle = Emu.make("Particle");
        Emu.call(particle, "setSprite", Emu.make("Overlay", "/zhujue1.sprite", "/zhujue1.png", null, null));
        Emu.call(particle, "setFrame", 4);
        Emu.call(particle, "setLoops", 2);
        for (int i = 0; i < 15; i++) {
            Emu.call(particle, "update");
        }
        assertFalse((Boolean) Emu.call(particle, "isFinished"));
        Emu.call(particle, "update");
        assertTrue((Boolean) Emu.call(particle, "isFinished"));
    }

    @Test
    public void theChoiceBoxMovesItsFocusAndFiresTheChosenItem() throws Exception {
        Object box = Emu.make("OptionMenu");
        Emu.call(box, "parseOptions", "甲\u0007乙\u0007丙");
        Emu.call(box, "attachView");
        Object[] items = (Object[]) Emu.get(box, "items");
        assertEquals(items[0], Emu.get("View", "focused"));
        Emu.call("View", "pressKey", Emu.UP);
        assertEquals(items[1], Emu.get("View", "focused"));
        Emu.call("View", "pressKey", Emu.DOWN);
        Emu.call("View", "pressKey", Emu.DOWN);
        assertEquals(items[2], Emu.get("View", "focused"));
        Emu.call("View", "pressKey", Emu.OK);
        Emu.call("View", "releaseKey", Emu.OK);
        assertEquals(2, Emu.get(box, "state"));
        assertEquals(2, Emu.call(box, "getSelectedIndex"));
    }
}
