/*
 * Runs compiled scripts from a pack through ResourceManager and ScriptLoader. The host is a
 * dynamic-proxy ScriptHost that appends each command, with the arguments it reads, to a shared
 * list. The first test runs engine.s. In it, a command's returned value picks a branch, a host
 * registered by name pops its arguments, and a parked script resumes on a later game update and
 * calls a sub-script. The other tests cover an unknown function, two scripts loaded from one pack,
 * and a game loop that is stopped and restarted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The script engine running compiled scripts from a pack, against hosts that record what they get. */
public class ScriptEngineTest {
    /**
     * Guarded by its own lock, because entries are also added from the game's update, as the
     * resumed script in the first test shows.
     */
    private final List<String> seen = new ArrayList<>();

    /** A ScriptHost that records each command with the arguments it reads. */
    private Object host() throws Exception {
        Class<?> type = Emu.type("ScriptHost");
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Only handleCommand is recorded; every other method called through the proxy returns
            // null.
            if (!method.getName().equals("handleCommand")) {
                return null;
            }
            Object script = args[0];
            String command = (String) args[1];
            synchronized (seen) {
                // ask reads an int, a string and a boolean in that order, then hands 7 back.
                // engine.s compares that result with 7 to jump to @seven.
                if (command.equals("ask")) {
                    seen.add("ask " + Emu.call(script, "readInt") + " " + Emu.call(script, "readString") + " "
                            + Emu.call(script, "readBoolean"));
                    Emu.call(script, "returnInt", 7);
                } else if (command.equals("pair")) {
                    // With 'named.pair 3 4' the two pops give 4 and then 3, which shows that
                    // arguments are popped from the end.
                    seen.add("pair " + Emu.call(script, "popInt") + " " + Emu.call(script, "popInt"));
                } else if (command.equals("park")) {
                    // Clearing the finished flag makes the script wait after park; the test later
                    // sets the flag back to true.
                    Emu.call(script, "setFinished", false);
                    seen.add("park");
                } else {
                    // Any other command, such as note, logs its name with one string argument.
                    seen.add(command + " " + Emu.call(script, "readString"));
                }
            }
            return null;
        });
    }

    private List<String> seen() {
        synchronized (seen) {
            // Copies the list under the lock so assertions never read it while the update thread
            // appends.
            return new ArrayList<>(seen);
        }
    }

    @Test
    public void aScriptRunsItsCommandsParksAndResumesOnALaterUpdate() throws Exception {
        Object engine = Emu.call("ResourceManager", "getInstance");
        Object host = host();
        // Registers the same proxy under "named", so 'named.pair' and 'named.note' also reach it.
        Emu.call(engine, "registerHandler", host, "named");
        Object script = Emu.call(engine, "load", "/test/engine.s", host);
        Emu.call(script, "runScript", "main", false);
        // The own host got its arguments in order, the result took the branch, the named host
        // popped its arguments from the end, and the script waits after "park".
        assertEquals(List.of("ask 1 two true", "pair 4 3", "park"), seen());

        Emu.call(script, "setFinished", true);
        // The last three entries arrive on a later update, so the test waits up to 3 seconds for
        // six in all.
        Emu.waitFor(() -> seen().size() == 6, 3000);
        // The game's next update resumed it; callScript ran the sub-script, whose returnScript
        // woke the caller.
        assertEquals(List.of("note resumed", "note sub", "note back"), seen().subList(3, 6));
    }

    @Test
    public void anUnknownFunctionDoesNothing() throws Exception {
        Object engine = Emu.call("ResourceManager", "getInstance");
        Object script = Emu.call(engine, "load", "/test/engine.s", host());
        // engine.s has no function of this name. After 5 frames the host has recorded nothing.
        Emu.call(script, "runScript", "missing");
        Emu.frames(5);
        assertEquals(List.of(), seen());
    }
    @Test
    public void aLoaderReadsTwoScriptsFromOnePackAndAMissingPackLoadsNothing() throws Exception {
        Object loader = Emu.make("ScriptLoader");
        Emu.call(loader, "loadFromResource", "/elder.s");
        Object elder = Emu.get(loader, "functionTable");
        Emu.call(loader, "loadFromResource", "/sage.s");
        assertNotNull(Emu.get(loader, "functionTable"));
        // A second loadFromResource replaces functionTable with a new object rather than reusing
        // the first.
        assertNotSame(elder, Emu.get(loader, "functionTable"));
        Object lost = Emu.make("ScriptLoader");
        Emu.call(lost, "loadFromResource", "/nowhere/x.s");
        assertEquals(null, Emu.get(lost, "functionTable"));
    }

    @Test
    public void reloadedVariablesKeepTheirColoursAndARestartedLoopRunsAlone() throws Exception {
        // The colour of variable 5 must match before and after reload.
        int brown = (Integer) Emu.call("GameState", "getColor", 5);
        Emu.call("GameState", "reload");
        assertEquals(brown, Emu.call("GameState", "getColor", 5));
        Object game = Emu.game();
        Thread loop = (Thread) Emu.get(game, "thread");
        Object paused = Emu.get(game, "paused");
        Emu.call(game, "stop");
        Emu.call(game, "start");
        // Restores the paused value read before the stop and start.
        Emu.set(game, "paused", paused);
        // The old thread must end within 2 seconds, so only the new loop runs.
        loop.join(2000);
        assertFalse(loop.isAlive());
    }
}
