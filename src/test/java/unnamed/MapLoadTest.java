/*
 * Loads the first map file into a new TileMap and checks tile flags, the objects handed to the
 * object factory, and the hotspot found by position. The factory is a proxy that records each call
 * as "id x,y name" and answers true, so the expected list also fixes the order in which objects
 * are reported.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The builder's first map loaded through TileMap: tiles, objects and hotspots. */
public class MapLoadTest {

    @Test
    public void theMapLoadsItsTilesObjectsAndHotspots() throws Exception {
        List<String> objects = new ArrayList<>();
        Class<?> factory = Emu.type("EventHandler");
        // The proxy is built with the game's class loader, because EventHandler has to be the very
        // type TileMap was loaded against.
        Object handler = Proxy.newProxyInstance(factory.getClassLoader(), new Class<?>[] {factory},
                (proxy, method, args) -> {
                    objects.add(args[0] + " " + args[2] + "," + args[3] + " " + args[4]);
                    return true;
                });
        Object map = Emu.make("TileMap");
        Emu.call(map, "setObjectFactory", handler);
        assertTrue((Boolean) Emu.call(map, "loadMap", "/map/m1.ini", ""));

        assertEquals(20, Emu.call(map, "getColumns"));
        assertTrue((Boolean) Emu.call(Emu.call(map, "getTile", 0, 5, 5), "isEnabled"));
        assertFalse((Boolean) Emu.call(Emu.call(map, "getTile", 0, 0, 5), "isEnabled"));
        assertFalse((Boolean) Emu.call(Emu.call(map, "getTile", 0, 10, 3), "isEnabled"));
        assertNull(Emu.call(map, "getTile", 1, 5, 5));

        // Positions are pixel multiples of 16: 48,96 divides to tile 3,6.
        assertEquals(List.of("0 48,96 /elder.s", "0 96,32 /sage.s", "33 192,192 /guard.s", "77 256,256 /dog.s",
                "55 128,80 /sign.s", "44 96,192 /bandit.s", "44 144,192 /bandit.s", "0 192,96 /boss.s", "0 128,128 /friend.s", "0 224,64 /merchant.s"), objects);

        // The well is absent from the factory's list, yet findObject finds it on exactly 3,9 and
        // gives null on the neighbouring tiles.
        assertEquals("/well.s", Emu.call(Emu.call(map, "findObject", 3, 9), "getName"));
        assertNull(Emu.call(map, "findObject", 3, 8));
        assertNull(Emu.call(map, "findObject", 4, 9));
    }
}
