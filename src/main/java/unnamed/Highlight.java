/*
 * Draws one image at an offset with a vertical wobble from pulse, optionally framed by four filled
 * strips in flashColor. The static pulsing, showBorder and flashColor settings apply to every
 * instance, and render uses whatever offset the last pulse call left.
 */
package unnamed;

public class Highlight {
    public int offsetX;
    public int offsetY;
    GameImage image;
    public int pulseOffset;
    public static boolean pulsing;
    public int[] pulseSteps = new int[]{-1, 1};
    private int pulseIndex;
    public static boolean showBorder;
    public static int flashColor;

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setImage(GameImage image) {
        this.image = image;
    }

    /**
     * While pulsing, successive calls yield -1, 1, -1 and so on; turning pulsing off zeroes the
     * offset and rewinds the index, so the next run starts at -1.
     */
    public void pulse() {
        if (pulsing) {
            this.pulseOffset = this.pulseSteps[this.pulseIndex];
            ++this.pulseIndex;
            if (this.pulseIndex > this.pulseSteps.length - 1) {
                this.pulseIndex = 0;
            }
        } else {
            this.pulseOffset = 0;
            this.pulseIndex = 0;
        }

    }

    public static void setFlashColor(int color) {
        flashColor = color;
    }

    public void render(ScreenGraphics g) {
        g.resetClip();
        g.drawImage(this.image, this.offsetX, this.offsetY + this.pulseOffset, 0x14);
        if (showBorder) {
            g.setColor(flashColor);
            // pulseOffset is added to the strips' lengths and thicknesses, not to their positions.
            g.fillRectAlpha(0 + this.offsetX, 58, 2, 190 + this.pulseOffset);
            g.fillRectAlpha(2 + this.offsetX, 58, 236, 2 + this.pulseOffset);
            g.fillRectAlpha(238 + this.offsetX, 58, 2, 190 + this.pulseOffset);
            g.fillRectAlpha(2 + this.offsetX, 246, 236, 2 + this.pulseOffset);
        }

    }
}
