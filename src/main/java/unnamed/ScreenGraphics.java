/*
 * Wraps the MIDP Graphics of the current paint, which setGraphics must supply before any drawing
 * call. It keeps the clip at the configured screen size and holds a single saved copy of clip,
 * colour, stroke and translation. It also tracks an alpha taken from the last colour set, and that
 * alpha decides whether fillRectAlpha draws. rgb and the colour constants build opaque 0xAARRGGBB
 * values.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScreenGraphics {

    public static int maxAlpha = 64;
    private Graphics graphics;
    private int width;
    private int height;
    /**
     * setColor sets this from the top byte of the colour and setColorRgb sets it to 255; only
     * fillRectAlpha reads it.
     */
    private int alpha;
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;
    private int savedColor;
    private int savedStrokeStyle;
    private int savedTranslateX;
    private int savedTranslateY;
    /**
     * Marks that one saved state is held. A second saveState overwrites it rather than nesting.
     */
    private boolean saved;
    public static final int WHITE = rgb(255, 255, 255);
    public static final int SILVER = rgb(192, 192, 192);
    public static final int GRAY = rgb(128, 128, 128);
    public static final int DARK_GRAY = rgb(64, 64, 64);
    public static final int BLACK = rgb(0, 0, 0);
    public static final int RED = rgb(255, 0, 0);
    public static final int PINK = rgb(255, 175, 175);
    public static final int ORANGE = rgb(255, 200, 0);
    public static final int YELLOW = rgb(255, 255, 0);
    public static final int GREEN = rgb(0, 255, 0);
    public static final int MAGENTA = rgb(255, 0, 255);
    public static final int CYAN = rgb(0, 255, 255);
    public static final int BLUE = rgb(0, 0, 255);
    private boolean emuArcBug = false;

    public ScreenGraphics(int width, int height) {
        String[] paths = new String[]{"/config.ini"};
        byte[][] entries = new byte[1][0];
        byte[][] loaded = ArchiveReader.loadEntries(paths);
        if (loaded != null) {
            entries = loaded;
        }

        IniConfig config = new IniConfig(paths[0], entries[0]);
        if (config.getInt("EMU_ARC_BUG", 0) == 1) {
            this.emuArcBug = true;
        }

        this.width = width;
        this.height = height;
    }

    public void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void saveState() {
        this.saved = true;
        this.savedClipX = this.graphics.getClipX();
        this.savedClipY = this.graphics.getClipY();
        this.savedClipWidth = this.graphics.getClipWidth();
        this.savedClipHeight = this.graphics.getClipHeight();
        this.savedColor = this.graphics.getColor();
        this.savedStrokeStyle = this.graphics.getStrokeStyle();
        this.savedTranslateX = this.graphics.getTranslateX();
        this.savedTranslateY = this.graphics.getTranslateY();
    }

    public void restoreState() {
        // Does nothing unless saveState has run since the last restore.
        if (this.saved) {
            this.saved = false;
            // translate is relative, so the old translation is restored by moving back by the
            // change: saved (10, 0) and current (30, 5) give translate(-20, -5). Translation is
            // restored before setClip because clip coordinates are taken relative to the current
            // translation.
            int deltaX = this.graphics.getTranslateX() - this.savedTranslateX;
            int deltaY = this.graphics.getTranslateY() - this.savedTranslateY;
            this.graphics.translate(-deltaX, -deltaY);
            this.graphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
            this.graphics.setColor(this.savedColor);
            this.graphics.setStrokeStyle(this.savedStrokeStyle);
        }

    }

    public void resetClip() {
        // Uses the configured WIDTH and HEIGHT, which can differ from the device screen.
        this.graphics.setClip(0, 0, this.width, this.height);
    }

    public void drawRegion(GameImage image, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor) {
        this.graphics.drawRegion(image.image, srcX, srcY, srcWidth, srcHeight, transform, x, y, anchor);
    }

    public void clipRect(int x, int y, int w, int h) {
        this.graphics.clipRect(x, y, w, h);
    }

    public void drawChar(char character, int x, int y, int anchor) {
        this.graphics.drawChar(character, x, y, anchor);
    }

    public void drawImage(GameImage image, int x, int y, int anchor) {
        this.graphics.drawImage(image.image, x, y, anchor);
    }

    public void drawRect(int x, int y, int w, int h) {
        this.graphics.drawRect(x, y, w, h);
    }

    public static int rgb(int red, int green, int blue) {
        // Forces alpha to 0xFF and masks each channel to 8 bits. rgb(255, 200, 0) is 0xFFFFC800,
        // and a channel of 256 becomes 0.
        return -16777216 | (red & 255) << 16 | (green & 255) << 8 | (blue & 255) << 0;
    }

    public void drawString(String text, int x, int y, int anchor) {
        this.graphics.drawString(text, x, y, anchor);
    }

    public void drawSubstring(String text, int offset, int length, int x, int y, int anchor) {
        this.graphics.drawSubstring(text, offset, length, x, y, anchor);
    }

    public void fillRectAlpha(int x, int y, int w, int h) {
        // An alpha of 0 draws nothing and values 1 to 254 take the branch below. 255, and the
        // negative values setColor can produce, fill solid.
        if (this.alpha != 0) {
            if (this.alpha > 0 && this.alpha < 255) {
                // Translucent colours only build the corner points; nothing is drawn.
                int[] xs = new int[]{x, x + w, x + w, x};
                int[] ys = new int[]{y, y, y + h, y + h};
            } else {
                this.graphics.fillRect(x, y, w, h);
            }
        }

    }

    public int getClipHeight() {
        return this.graphics.getClipHeight();
    }

    public int getClipWidth() {
        return this.graphics.getClipWidth();
    }

    public int getClipX() {
        return this.graphics.getClipX();
    }

    public int getClipY() {
        return this.graphics.getClipY();
    }

    public int getColor() {
        return this.graphics.getColor();
    }

    public void setClip(int x, int y, int w, int h) {
        this.graphics.setClip(x, y, w, h);
    }

    public void setColor(int color) {
        this.graphics.setColor(color);
        // The shift keeps the sign, so an alpha byte of 0x80 or more gives a negative value.
        // 0xFF102030 gives -1 and fills solid, 0x40000000 gives 64 and fills nothing, and a plain
        // 0x102030 gives 0, so fillRectAlpha skips it.
        this.alpha = (color & -16777216) >> 24;
    }

    public void setColorRgb(int red, int green, int blue) {
        // Set to 255 so fills drawn before the next setColor are solid.
        this.alpha = 255;
        this.graphics.setColor(red, green, blue);
    }

    public void setFont(Font font) {
        this.graphics.setFont(font);
    }

    public void translate(int x, int y) {
        this.graphics.translate(x, y);
    }
}
