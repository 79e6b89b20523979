/*
 * Draws a selection cursor: paintMain draws the highlighted icon, paintAlt the plain one, and
 * paintOverlay an animated layer that every Cursor shares. Icons are strips of equal cells, and a
 * clip shows one cell at a time; horizontal says whether the strip runs across or down. Each paint
 * method resets the clip before it returns, so callers draw afterwards with no clip.
 */
package unnamed;

public class Cursor {

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public void setOverlay(Overlay overlay) {
        // The overlay is static, so setting it through any instance replaces it for all instances.
        Cursor.overlay = overlay;
    }

    public void setOverlayLevel(int level) {
        // Without an overlay this call does nothing.
        if (null != Cursor.overlay) {
            Cursor.overlay.setFrame(level);
        }
    }

    public void setImage(GameImage image) {
        this.image = image;
    }

    public void setAltImage(GameImage altImage) {
        this.altImage = altImage;
    }

    /**
     * 绘制遮罩层.
     * @param g 绘制上下文对象.
     */
    public void paintOverlay(ScreenGraphics g, int x, int y) {
        if(null != overlay) {
            // x and y are not used here. The clip is cleared, then the overlay is stepped once per
            // paint and drawn at a fixed position.
            g.resetClip();
            overlay.step();
            overlay.draw(g, 0xAF, 0x11D);
        }
    }

    /**
     * The clip shows one cell of the strip. Example: iconW 24 and frame 2 draw the image at x-48,
     * so the third cell is visible.
     */
    public void paintAlt(ScreenGraphics g, int x, int y, int iconW, int iconH, int frame, int alpha) {
        if(null != altImage) {
            g.setClip(x, y, iconW, iconH);
            if(horizontal) {
                g.drawImage(altImage, x - iconW * frame, y, 0x10 | 4);
            }
            else {
                g.drawImage(altImage, x, y - iconH * frame, 0x10 | 4);
            }
        }
        g.resetClip();
    }

    /**
     * mode selects the frame decoration in vertical mode. The listed values mirror ListMenu
     * modes; other values draw no frame.
     */
    public void paintMain(ScreenGraphics g, int x, int y, int iconW, int iconH, int frame, int mode) {
        if(null != image) {
            if(horizontal) {
                // The static useAltIcon switches every horizontal cursor between the two backing
                // images. The backing is drawn 18 to the left and 13 above the icon, and it is
                // drawn before setClip, so it is not limited to the icon cell.
                if(Cursor.useAltIcon) {
                    g.drawImage(UiResources.skillLearnedImage, x - 18, y - 13, 0x10 | 4);
                }
                else {
                    g.drawImage(UiResources.skillSelectImage, x - 18, y - 13, 0x10 | 4);
                }
                g.setClip(x, y, iconW, iconH);
                g.drawImage(image, x - iconW * frame, y, 0x10 | 4);
            }
            else {
                switch (mode) {
                    case 7: case 8: case 9:
                    case 12: case 15: case 26: case 999:
                        g.drawImage(UiResources.selectFrameImage, x - 21, y - 5, 0x10 | 4);
                        break;
                    case 13: case 18: case 22: case 23:
                    case   33: case 36:
                        g.drawImage(UiResources.selectFrameImage, x - 13, y - 4, 0x10 | 4);
                        break;
                    default:
                        break;
                }
                g.setClip(x, y, iconW, iconH);
                // A vertical strip steps down by iconH per frame. For example, iconH 16 and frame
                // 3 draw the image at y-48.
                g.drawImage(image, x, y - iconH * frame, 0x10 | 4);
            }
        }
        g.resetClip();
    }

    public static Overlay overlay;
    protected GameImage image;
    protected GameImage altImage;
    protected boolean horizontal;
    public static boolean useAltIcon = false;
}
