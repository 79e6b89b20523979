package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test support: the real MIDlet running in MicroEmulator (Headless) in the test JVM, one per test
 * class (each runs in its own JVM). The game's classes are reached through the MIDlet's class
 * loader, which reads resources as the game does; keys go to its canvas as the phone sends them.
 */
public final class Emu {
    /** MicroEmulator's key codes (config.ini defaults). */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static MIDlet midlet;

    private Emu() {
    }

    /** Starts the MIDlet once and returns it. */
    public static synchronized MIDlet midlet() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath", "target/classes" + java.io.File.pathSeparator + "target/test-classes",
                    "RenroNex.KApp"});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != null, 10000);
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /**
     * Starts the MIDlet again in the same emulator, as a phone does after it was closed: the
     * record store is kept, the game's classes are loaded anew.
     */
    public static synchronized void restart() throws Exception {
        MIDlet old = midlet();
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(false);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != old, 10000);
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /** The game's canvas, MainGame. */
    public static Object game() throws Exception {
        return get(midlet(), "canvas");
    }

    public static Class<?> type(String name) throws Exception {
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true,
                midlet().getClass().getClassLoader());
    }

    /** Waits for the logo's music prompt. */
    public static void toMusicPrompt() throws Exception {
        waitFor(() -> (Integer) get(get(game(), "spriteManager"), "current") == 1, 15000);
    }

    /** From the start: "yes" to music at the prompt, then the title menu. */
    public static void toTitle() throws Exception {
        toMusicPrompt();
        press(SOFT_RIGHT);
        waitFor(() -> (Integer) get("MainMenuScreen", "state") == 1, 5000);
    }

    /** Moves the title menu's bar to an entry and opens it. */
    public static void chooseTitleEntry(int entry) throws Exception {
        Object menu = get(game(), "menuScene");
        while ((Integer) get(menu, "selectedIndex") != entry) {
            press(DOWN);
        }
        press(OK);
    }

    /** From the start, a new game on the first map; a game already on a map is kept. */
    public static Object newGame() throws Exception {
        if (screen() < 2) {
            toTitle();
            press(OK);
            waitScreen(2);
        }
        return get(game(), "mapScene");
    }

    /** Puts the hero on a tile, standing, once the map takes keys. */
    public static void place(int col, int row) throws Exception {
        Object map = get(game(), "mapScene");
        waitFor(() -> (Integer) get(map, "mode") == 3, 5000);
        Object hero = get(map, "player");
        call(hero, "setOffset", col, row);
        call(hero, "setOrigin", col * 16 + 8, row * 16 + 16);
        call(hero, "setTarget", col * 16 + 8, row * 16 + 16);
        frames(2);
    }

    /** How many of a prop a party member carries. */
    public static int count(int member, int id) throws Exception {
        int n = 0;
        for (Object card : (Object[]) call("DeckManager", "getCards", member)) {
            if ((Integer) call(card, "getId") == id) {
                n += (Integer) call(card, "getCount");
            }
        }
        return n;
    }

    /** Presses and releases a key, with frames for the game to see both. */
    public static void press(int keyCode) throws Exception {
        call(game(), "keyPressed", keyCode);
        frames(3);
        call(game(), "keyReleased", keyCode);
        frames(2);
    }

    public static void frames(int count) throws InterruptedException {
        Thread.sleep(40L * count);
    }

    /** Waits until the condition holds, or fails after the timeout. */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The current screen of the game (0 logo, 1 title, 2 map, 3 menu, 4 battle, 5 shop, 6 transition). */
    public static int screen() throws Exception {
        return (Integer) get("BaseCanvas", "currentScreen");
    }

    public static void waitScreen(int screen) throws Exception {
        waitFor(() -> screen() == screen, 15000);
    }

    public static Object make(String name, Object... args) throws Exception {
        for (Constructor<?> c : type(name).getDeclaredConstructors()) {
            if (fits(c.getParameterTypes(), args)) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls a method on an object, or a static one when target is a class name. */
    public static Object call(Object target, String method, Object... args) throws Exception {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && fits(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    public static Object get(Object target, String field) throws Exception {
        return field(target, field).get(target instanceof String ? null : target);
    }

    public static void set(Object target, String field, Object value) throws Exception {
        field(target, field).set(target instanceof String ? null : target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (args[i] == null) {
                if (t.isPrimitive()) {
                    return false;
                }
            } else if (t.isPrimitive()) {
                String box = args[i].getClass().getSimpleName().toLowerCase();
                if (!box.startsWith(t.getName().substring(0, 3))) {
                    return false;
                }
            } else if (!t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
