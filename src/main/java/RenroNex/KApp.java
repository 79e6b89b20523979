/*
 * MIDlet entry point: the constructor records the single instance and builds the MainGame canvas,
 * startApp shows and starts it, pauseApp stops it, and the static exit ends the MIDlet through
 * that stored instance.
 */
package RenroNex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseCanvas;
import unnamed.MainGame;

public class KApp extends MIDlet {
    private static Display display;
    private static KApp instance;
    private BaseCanvas canvas;

    public KApp() {
        instance = this;
        canvas = new MainGame();
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        display.setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp() {
        canvas.stop();
    }

    protected void destroyApp(boolean unconditional) {

    }

    public static KApp getInstance() {
        return instance;
    }

    public static void exit(int code) {
        instance.notifyDestroyed();
    }
}
