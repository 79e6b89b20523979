/*
 * Runs a fixed-delay game loop on its own thread and turns MIDP key events into per-frame bit
 * masks for subclasses. loadKeyConfig reads key codes, screen size and frame delay from
 * /config.ini, and it must run before the shared ScreenGraphics is built. Each loop pass repaints
 * synchronously. paint latches the key events gathered since the last frame and then calls the
 * subclass render. Static flags let other code ask for a delayed sound, a music stop, a URL or an
 * exit, and the loop thread carries these out.
 */
package unnamed;

import RenroNex.KApp;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas implements Runnable {
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Holds milliseconds per frame, not frames per second. loadKeyConfig replaces the initial 1
     * with STD_FMS, which defaults to 34.
     */
    private static int frameRate = 1;
    private static int keyCount = 19;
    /**
     * Index i holds the device key code that sets mask bit 1 << (i + 1). Index 0 maps to 2 and
     * index 18 to 524288, so bit 0 is never used.
     */
    private static int[] keyMap = new int[keyCount];
    /**
     * Copy of keyState taken by updateKeyState each frame. keyState below is the live mask that
     * key events change between frames.
     */
    private static int heldKeys;
    private static int keyState;
    public static int pressedThisFrame;
    /**
     * The pending masks collect events by OR between frames, so presses of two different keys
     * before one paint both reach the next frame. updateKeyState moves them into the ThisFrame
     * fields and zeroes them.
     */
    private static int pendingPressed;
    private static int releasedThisFrame;
    private static int pendingReleased;
    private static int repeatedThisFrame;
    private static int pendingRepeated;
    private static ScreenGraphics renderer;
    private Thread thread;
    private boolean running;
    private int frameCount;
    public int frameDelay;
    private long frameTime;
    private long fpsWindowStart;
    private long lastFps;
    private long fpsFrames;
    /**
     * Grows by frameDelay each frame rather than by measured time, so a frame that overran still
     * counts as one delay.
     */
    private long totalTime;
    protected static int currentScreen;
    public static int touchScriptType;
    public static boolean actionPending = false;
    public static boolean restartPending = false;
    public static String actionArg = "";
    public static byte actionArgByte = -1;
    /**
     * Counts loop frames since requestAction, and the sound plays once it passes 3.
     */
    public static byte actionTimer = 0;
    /**
     * run checks this only after the frame loop ends, so a URL request takes effect when the
     * canvas stops, not during play.
     */
    public static boolean urlPending = false;
    public static String url = null;
    public static boolean exitPending = false;
    int spareKeyA = 43;
    int spareKeyB = 18;

    /**
     * loadKeyConfig comes first because it sets the static width and height that the renderer is
     * sized with, and the frame delay that frameDelay copies.
     */
    public BaseCanvas() {
        loadKeyConfig();
        this.setFullScreenMode(true);
        this.frameDelay = frameRate;
        this.frameCount = 0;
        renderer = new ScreenGraphics(screenWidth, screenHeight);
    }


    /**
     * Each value falls back to a built-in default when its key is absent. The defaults 48 to 57,
     * 42 and 35 are the MIDP codes for digits 0 to 9, star and pound. When loadEntries returns
     * null, entries[0] stays null, and that null is what IniConfig receives.
     */
    public void loadKeyConfig() {
        String[] paths = new String[]{"/config.ini"};
        byte[][] entries = new byte[1][];
        byte[][] loaded = ArchiveReader.loadEntries(paths);
        if (loaded != null) {
            entries = loaded;
        }

        IniConfig config = new IniConfig(paths[0], entries[0]);
        BaseCanvas.keyMap[0] = config.getInt("KEY_0", 48);
        BaseCanvas.keyMap[1] = config.getInt("KEY_1", 49);
        BaseCanvas.keyMap[2] = config.getInt("KEY_2", 50);
        BaseCanvas.keyMap[3] = config.getInt("KEY_3", 51);
        BaseCanvas.keyMap[4] = config.getInt("KEY_4", 52);
        BaseCanvas.keyMap[5] = config.getInt("KEY_5", 53);
        BaseCanvas.keyMap[6] = config.getInt("KEY_6", 54);
        BaseCanvas.keyMap[7] = config.getInt("KEY_7", 55);
        BaseCanvas.keyMap[8] = config.getInt("KEY_8", 56);
        BaseCanvas.keyMap[9] = config.getInt("KEY_9", 57);
        BaseCanvas.keyMap[10] = config.getInt("KEY_STAR", 42);
        BaseCanvas.keyMap[11] = config.getInt("KEY_POUND", 35);
        BaseCanvas.keyMap[12] = config.getInt("KEY_UP", -1);
        BaseCanvas.keyMap[13] = config.getInt("KEY_DOWN", -2);
        BaseCanvas.keyMap[14] = config.getInt("KEY_LEFT", -3);
        BaseCanvas.keyMap[15] = config.getInt("KEY_RIGHT", -4);
        BaseCanvas.keyMap[16] = config.getInt("KEY_OK", -5);
        BaseCanvas.keyMap[17] = config.getInt("KEY_SELECT", -6);
        BaseCanvas.keyMap[18] = config.getInt("KEY_BACK", -7);
        screenWidth = config.getInt("WIDTH", 240);
        screenHeight = config.getInt("HEIGHT", 320);
        // STD_FMS is a delay in milliseconds. With the default 34, a frame whose repaint takes 10
        // ms sleeps for the remaining 24.
        frameRate = config.getInt("STD_FMS", 34);
        config.getInt("DEBUG", 0);
        touchScriptType = config.getInt("TOUCH_SCRIPT_TYPE", 0);
    }

    /**
     * Schedules a sound for the loop instead of playing it at once. Calling again before it plays
     * replaces the argument and restarts the countdown.
     */
    public static void requestAction(String arg, int argByte) {
        actionPending = true;
        actionArgByte = (byte) argByte;
        actionArg = arg;
        actionTimer = 0;
    }

    /**
     * serviceRepaints makes paint run inside this loop. When running drops, or a later start has
     * handed the loop to a new thread, the thread handles any pending URL and exit once and then ends.
     */
    public void run() {
        while (true) {
            while (this.running && this.thread == Thread.currentThread()) {
                long frameStart = System.currentTimeMillis();
                // repaint followed by serviceRepaints runs paint on this thread, so frameTime
                // measures key latching plus render.
                this.requestRedraw();
                ++this.frameCount;
                this.frameTime = System.currentTimeMillis() - frameStart;
                // Sleeps only for what is left of frameDelay. A frame that took as long or longer
                // yields instead, so slow frames run back to back.
                if (this.frameTime < (long) this.frameDelay) {
                    try {
                        Thread.sleep((long) this.frameDelay - this.frameTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Thread.yield();
                }

                this.totalTime += this.frameDelay;
                // Nothing advances while soundIndex is 0, so the request stays pending until sound
                // is on. Because of the post-increment the check sees 0, 1, 2, 3 and then 4, so
                // the sound plays on the fifth such frame.
                if (actionPending && MainGame.soundIndex > 0) {
                    if (actionTimer++ > 3) {
                        MusicPlayer.getInstance().play(actionArg, actionArgByte);
                        actionTimer = 0;
                        actionPending = false;
                    }
                }

                // Clearing the flag first makes the music stop happen once, at the end of the next
                // frame after the flag is raised.
                if (restartPending) {
                    restartPending = false;
                    MusicPlayer.getInstance().stop();
                }
            }

            if (urlPending) {
                urlPending = false;

                try {
                    KApp.getInstance().platformRequest(url);
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // KApp.exit runs after the URL step above, so a pending URL is requested before the
            // application ends.
            if (exitPending) {
                KApp.exit(0);
            }

            return;
        }
    }

    public void start() {
        // The guard keeps repeat calls from starting a second thread while running. fpsWindowStart
        // is reset so the first FPS window begins with the new thread.
        if (!this.running) {
            this.running = true;
            this.thread = new Thread(this);
            this.fpsWindowStart = System.currentTimeMillis();
            this.thread.start();
        }
    }

    public void stop() {
        // The loop finishes its current frame before it sees the change, and stop does not wait
        // for it.
        if (this.running) {
            this.running = false;
            this.thread = null;
        }
    }

    public void exit() {
        // exitPending is raised before stop so the loop thread finds it when it leaves its frame
        // loop and calls KApp.exit.
        exitPending = true;
        this.stop();
    }

    public static void setCurrentScreen(int screen) {
        currentScreen = screen;
    }

    /**
     * Called once per paint, before render. Events between two frames add up in the pending masks;
     * here they become this frame's masks and the pending masks restart at 0.
     */
    public void updateKeyState() {
        pressedThisFrame = pendingPressed;
        heldKeys = keyState;
        releasedThisFrame = pendingReleased;
        repeatedThisFrame = pendingRepeated;
        pendingPressed = 0;
        pendingReleased = 0;
        pendingRepeated = 0;
    }

    public abstract void render();

    /**
     * Clip and font are set on every call because the Graphics handed in can differ from one call
     * to the next. Keys are latched before render so that render sees every event since the last
     * frame.
     */
    public void paint(Graphics graphics) {
        renderer.setGraphics(graphics);
        renderer.resetClip();
        Font font = GameUtils.getFont();
        renderer.setFont(font);
        this.updateKeyState();
        this.render();
        // Counts frames within 1000 ms windows. When a window closes, its count becomes lastFps
        // and counting restarts at 0.
        if (System.currentTimeMillis() - this.fpsWindowStart >= 1000L) {
            this.fpsWindowStart = System.currentTimeMillis();
            this.lastFps = this.fpsFrames;
            this.fpsFrames = 0L;
        } else {
            ++this.fpsFrames;
        }

    }

    public void requestRedraw() {
        this.repaint();
        this.serviceRepaints();
    }

    public static ScreenGraphics getRenderer() {
        return renderer;
    }

    /**
     * Overrides Canvas to report the configured WIDTH and HEIGHT rather than the device's own
     * size; getHeight does the same.
     */
    public int getWidth() {
        return screenWidth;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public int getHeight() {
        return screenHeight;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public void keyPressed(int keyCode) {
        int previousState = keyState;
        if (keyCode == keyMap[0]) {
            keyState |= 2;
        } else if (keyCode == keyMap[1]) {
            keyState |= 4;
        } else if (keyCode == keyMap[2]) {
            keyState |= 8;
        } else if (keyCode == keyMap[3]) {
            keyState |= 16;
        } else if (keyCode == keyMap[4]) {
            keyState |= 32;
        } else if (keyCode == keyMap[5]) {
            keyState |= 64;
        } else if (keyCode == keyMap[6]) {
            keyState |= 128;
        } else if (keyCode == keyMap[7]) {
            keyState |= 256;
        } else if (keyCode == keyMap[8]) {
            keyState |= 512;
        } else if (keyCode == keyMap[9]) {
            keyState |= 1024;
        } else if (keyCode == keyMap[10]) {
            keyState |= 2048;
        } else if (keyCode == keyMap[11]) {
            keyState |= 4096;
        } else if (keyCode == keyMap[12]) {
            keyState |= 8192;
        } else if (keyCode == keyMap[13]) {
            keyState |= 16384;
        } else if (keyCode == keyMap[14]) {
            keyState |= 32768;
        } else if (keyCode == keyMap[15]) {
            keyState |= 65536;
        } else if (keyCode == keyMap[16]) {
            keyState |= 131072;
        } else if (keyCode == keyMap[17]) {
            keyState |= 262144;
        } else if (keyCode == keyMap[18]) {
            keyState |= 524288;
        }

        // & binds before ^, so this is keyState ^ (previousState & keyState), the newly set bits.
        // Example: previous 2 (key 0 down) and KEY_1 pressed gives keyState 6; 6 & 2 = 2 and 6 ^ 2
        // = 4. An unmapped code, or a key already down, adds 0.
        pendingPressed |= keyState ^ previousState & keyState;
        this.onKeyDown(keyCode);
    }

    public void keyReleased(int keyCode) {
        int previousState = keyState;
        if (keyCode == keyMap[0]) {
            keyState &= -3;
        } else if (keyCode == keyMap[1]) {
            keyState &= -5;
        } else if (keyCode == keyMap[2]) {
            keyState &= -9;
        } else if (keyCode == keyMap[3]) {
            keyState &= -17;
        } else if (keyCode == keyMap[4]) {
            keyState &= -33;
        } else if (keyCode == keyMap[5]) {
            keyState &= -65;
        } else if (keyCode == keyMap[6]) {
            keyState &= -129;
        } else if (keyCode == keyMap[7]) {
            keyState &= -257;
        } else if (keyCode == keyMap[8]) {
            keyState &= -513;
        } else if (keyCode == keyMap[9]) {
            keyState &= -1025;
        } else if (keyCode == keyMap[10]) {
            keyState &= -2049;
        } else if (keyCode == keyMap[11]) {
            keyState &= -4097;
        } else if (keyCode == keyMap[12]) {
            keyState &= -8193;
        } else if (keyCode == keyMap[13]) {
            keyState &= -16385;
        } else if (keyCode == keyMap[14]) {
            keyState &= -32769;
        } else if (keyCode == keyMap[15]) {
            keyState &= -65537;
        } else if (keyCode == keyMap[16]) {
            keyState &= -131073;
        } else if (keyCode == keyMap[17]) {
            keyState &= -262145;
        } else if (keyCode == keyMap[18]) {
            keyState &= -524289;
        }

        // previousState & previousState is previousState, so this is keyState ^ previousState, the
        // bit just cleared. Releasing KEY_1 from 6 gives 2, and 2 ^ 6 = 4. Releasing a key that
        // was not down adds 0.
        pendingReleased |= keyState ^ previousState & previousState;
        this.onKeyUp(keyCode);
    }

    public void keyRepeated(int keyCode) {
        // Repeats change only pendingRepeated, not keyState, so they never create a press or a
        // held bit.
        if (keyCode == keyMap[0]) {
            pendingRepeated |= 2;
        } else if (keyCode == keyMap[1]) {
            pendingRepeated |= 4;
        } else if (keyCode == keyMap[2]) {
            pendingRepeated |= 8;
        } else if (keyCode == keyMap[3]) {
            pendingRepeated |= 16;
        } else if (keyCode == keyMap[4]) {
            pendingRepeated |= 32;
        } else if (keyCode == keyMap[5]) {
            pendingRepeated |= 64;
        } else if (keyCode == keyMap[6]) {
            pendingRepeated |= 128;
        } else if (keyCode == keyMap[7]) {
            pendingRepeated |= 256;
        } else if (keyCode == keyMap[8]) {
            pendingRepeated |= 512;
        } else if (keyCode == keyMap[9]) {
            pendingRepeated |= 1024;
        } else if (keyCode == keyMap[10]) {
            pendingRepeated |= 2048;
        } else if (keyCode == keyMap[11]) {
            pendingRepeated |= 4096;
        } else if (keyCode == keyMap[12]) {
            pendingRepeated |= 8192;
        } else if (keyCode == keyMap[13]) {
            pendingRepeated |= 16384;
        } else if (keyCode == keyMap[14]) {
            pendingRepeated |= 32768;
        } else if (keyCode == keyMap[15]) {
            pendingRepeated |= 65536;
        } else if (keyCode == keyMap[16]) {
            pendingRepeated |= 131072;
        } else if (keyCode == keyMap[17]) {
            pendingRepeated |= 262144;
        } else if (keyCode == keyMap[18]) {
            pendingRepeated |= 524288;
        }

        this.onKeyRepeat(keyCode);
    }

    public static int getMappedKey(int index) {
        // index runs from 0 to 18 in the order of loadKeyConfig; any other index throws
        // ArrayIndexOutOfBoundsException.
        return keyMap[index];
    }

    public abstract void onKeyDown(int keyCode);

    public abstract void onKeyUp(int keyCode);

    public abstract void onKeyRepeat(int keyCode);

    public static boolean isPressed(int mask) {
        return (mask & pressedThisFrame) != 0;
    }

    public static boolean isHeld(int mask) {
        // Because pressedThisFrame counts as held, a key pressed and released between two frames
        // still reads as held for that one frame, even though heldKeys has already lost the bit.
        return (mask & (pressedThisFrame | heldKeys)) != 0;
    }

    public static boolean anyPressed() {
        return pressedThisFrame != 0;
    }

    public static boolean anyHeld() {
        return pressedThisFrame != 0 || heldKeys != 0;
    }

    public void clearKeyState() {
        // keyState is zeroed too, so a key still physically down reports nothing until it is
        // released and pressed again. keyPressed only reports bits that were not already set.
        pendingPressed = pressedThisFrame = 0;
        keyState = heldKeys = 0;
        pendingReleased = releasedThisFrame = 0;
        pendingRepeated = repeatedThisFrame = 0;
    }
}
