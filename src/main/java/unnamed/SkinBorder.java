/*
 * Draws a rectangular frame around a box in one of three styles, chosen by style. Style 0 uses
 * loadSkin to read a skin INI, in which each corner and each edge segment is a source rectangle
 * inside one image. For that style, paint runs layout to place the corners, builds each edge once
 * as a strip by repeating its segment, and caches the strips until the box size changes. It then
 * draws the background, the strips and finally the corners. Styles 1 and 2 draw plain outlines
 * from borderColors and backgroundColor, and paintByStyle clips to the box and dispatches on
 * style.
 */
package unnamed;

/**
 * Instances are mutable and hold per-size caches, so one instance painted at two different sizes
 * in turn rebuilds all four strips on every paint.
 */
public class SkinBorder {


    //0：图片边框       1：多层线框   2：双线框
    public int style = 0;

    ///////////////////--style 0--///////////////////////
    public GameImage image;

    /**
     * Cached edge strips, one per side with the next three fields. Null means the strip is rebuilt
     * from image on the next paint; a side with no room between its corners never gets one.
     */
    private GameImage leftTile;

    private GameImage rightTile;

    private GameImage topTile;

    private GameImage bottomTile;

    /**
     * 左上角.
     */
    private int leftTopPosX;
    private int leftTopPosY;
    /**
     * Source rectangle of this corner inside image. paint clips to the corner's screen rectangle
     * and shifts the whole image by (leftTopAngleX, leftTopAngleY), so only this rectangle shows
     * there. The other three corners follow the same scheme.
     */
    public int leftTopAngleX;
    public int leftTopAngleY;
    public int leftTopAngleWidth;
    public int leftTopAngleHeight;
    /**
     * 左下角.
     */
    private int leftDownPosX;
    private int leftDownPosY;
    public int leftDownAngleX;
    public int leftDownAngleY;
    public int leftDownAngleWidth;
    public int leftDownAngleHeight;
    /**
     * 右上角.
     */
    private int rightTopPosX;
    private int rightTopPosY;
    public int rightTopAngleX;
    public int rightTopAngleY;
    public int rightTopAngleWidth;
    public int rightTopAngleHeight;
    /**
     * 右下角.
     */
    private int rightDownPosX;
    private int rightDownPosY;
    public int rightDownAngleX;
    public int rightDownAngleY;
    public int rightDownAngleWidth;
    public int rightDownAngleHeight;
    /**
     * 左侧边框.
     */
    public int leftBorderX;
    /**
     * Source rectangle of one left edge segment. leftBorderX is also the strip's inset from the
     * frame's left edge, so the strip sits as far in from the frame edge as the segment sits in
     * from the image edge.
     */
    public int leftBorderY;
    public int leftBorderWidth;
    public int leftBorderHeight;
    /**
     * 上侧边框.
     */
    public int topBorderX;
    public int topBorderY;
    public int topBorderWidth;
    public int topBorderHeight;
    /**
     * 下侧边框.
     */
    public int downBorderX;
    /**
     * The bottom strip's distance from the frame bottom equals the segment's distance from the
     * image bottom, so it is drawn at y + height - image.getHeight() + downBorderY. The right
     * strip uses rightBorderX and the image width the same way.
     */
    public int downBorderY;
    public int downBorderWidth;
    public int downBorderHeight;
    /**
     * 右侧边框.
     */
    public int rightBorderX;
    public int rightBorderY;
    public int rightBorderWidth;
    public int rightBorderHeight;
    /**
     * 是否显示 背景色 0透明 1COLOR_R,COLOR_G,COLOR_B 2COLOR_R2,COLOR_G2,COLOR_B2  3COLOR_R3,COLOR_G3,COLOR_B3
     */
    public int isGround;
    /**
     * Three RGB presets for the background fill; isGround 1, 2 or 3 picks one, and each component
     * is passed unchanged to setColorRgb.
     */
    public int colorR;
    public int colorG;
    public int colorB;
    public int colorR2;
    public int colorG2;
    public int colorB2;
    public int colorR3;
    public int colorG3;
    public int colorB3;

    /**
     * Number of whole segments that fit between the two corners of each edge, set by layout. The
     * leftover part of an edge is filled by one clipped partial segment.
     */
    private int leftTileCount;
    private int topTileCount;
    private int bottomTileCount;
    private int rightTileCount;

    /**
     * Box size the cached strips were built for. Both start at 0, so the first paint at any
     * nonzero size builds the strips.
     */
    private int cachedWidth;
    private int cachedHeight;







    ///////////////////--style 1/2--///////////////////////
    private int borderSize;
    private int backgroundColor;
    /**
     * Outline colours for styles 1 and 2. paintLineStyle reads borderSize entries and
     * paintDoubleStyle reads entries 0 and 1, so the array must be at least that long before those
     * styles are drawn. It starts empty.
     */
    private int[] borderColors = new int[0];



    public SkinBorder() {
    }

    /**
     * Makes a style 0 copy that shares the same image object and copies every corner, edge and
     * colour setting. Positions, tile counts and strips stay unset until the copy's first paint,
     * and the style 1/2 fields keep their defaults.
     */
    public SkinBorder(SkinBorder copyFrom) {
        this.style = 0;
        this.image = copyFrom.image;
        this.leftTopAngleX = copyFrom.leftTopAngleX;
        this.leftTopAngleY = copyFrom.leftTopAngleY;
        this.leftTopAngleWidth = copyFrom.leftTopAngleWidth;
        this.leftTopAngleHeight = copyFrom.leftTopAngleHeight;
        this.leftDownAngleX = copyFrom.leftDownAngleX;
        this.leftDownAngleY = copyFrom.leftDownAngleY;
        this.leftDownAngleWidth = copyFrom.leftDownAngleWidth;
        this.leftDownAngleHeight = copyFrom.leftDownAngleHeight;
        this.rightTopAngleX = copyFrom.rightTopAngleX;
        this.rightTopAngleY = copyFrom.rightTopAngleY;
        this.rightTopAngleWidth = copyFrom.rightTopAngleWidth;
        this.rightTopAngleHeight = copyFrom.rightTopAngleHeight;
        this.rightDownAngleX = copyFrom.rightDownAngleX;
        this.rightDownAngleY = copyFrom.rightDownAngleY;
        this.rightDownAngleWidth = copyFrom.rightDownAngleWidth;
        this.rightDownAngleHeight = copyFrom.rightDownAngleHeight;
        this.leftBorderX = copyFrom.leftBorderX;
        this.leftBorderY = copyFrom.leftBorderY;
        this.leftBorderWidth = copyFrom.leftBorderWidth;
        this.leftBorderHeight = copyFrom.leftBorderHeight;
        this.topBorderX = copyFrom.topBorderX;
        this.topBorderY = copyFrom.topBorderY;
        this.topBorderWidth = copyFrom.topBorderWidth;
        this.topBorderHeight = copyFrom.topBorderHeight;
        this.downBorderX = copyFrom.downBorderX;
        this.downBorderY = copyFrom.downBorderY;
        this.downBorderWidth = copyFrom.downBorderWidth;
        this.downBorderHeight = copyFrom.downBorderHeight;
        this.rightBorderX = copyFrom.rightBorderX;
        this.rightBorderY = copyFrom.rightBorderY;
        this.rightBorderWidth = copyFrom.rightBorderWidth;
        this.rightBorderHeight = copyFrom.rightBorderHeight;
        this.isGround = copyFrom.isGround;
        this.colorR = copyFrom.colorR;
        this.colorG = copyFrom.colorG;
        this.colorB = copyFrom.colorB;
        this.colorR2 = copyFrom.colorR2;
        this.colorG2 = copyFrom.colorG2;
        this.colorB2 = copyFrom.colorB2;
        this.colorR3 = copyFrom.colorR3;
        this.colorG3 = copyFrom.colorG3;
        this.colorB3 = copyFrom.colorB3;
        // 注意：不复制 cachedWidth 和 cachedHeight
    }

    /**
     * Fills image and every rectangle and colour field from the INI entry resourceName; keys that
     * are absent yield 0. An exception after the INI is parsed is logged, and the fields already
     * assigned stay as they are. Strips cached from an earlier skin are kept; clearTiles drops
     * them if the size does not change.
     */
    public void loadSkin(String resourceName) {
        style = 0;
        String[] skinFiles = new String[1];
        skinFiles[0] = resourceName;
        byte[][] skinData = new byte[skinFiles.length][0];
        byte[][] loaded = ArchiveReader.loadEntries(skinFiles);
        // When the archive returns null, the one-entry array of empty byte arrays stays in place,
        // so IniConfig gets an empty buffer rather than null.
        if (loaded != null) {
            skinData = loaded;
        }
        IniConfig iniConfig = new IniConfig(skinFiles[0], skinData[0]);
        String imageFile = iniConfig.getString("Image", "");
        try {
            image = GameImage.fromPathOrBytes(imageFile, null);

            leftTopAngleX = iniConfig.getInt("LEFT_TOP_ANGLE_X", 0);
            leftTopAngleY = iniConfig.getInt("LEFT_TOP_ANGLE_Y", 0);
            leftTopAngleWidth = iniConfig.getInt("LEFT_TOP_ANGLE_WIDTH", 0);
            leftTopAngleHeight = iniConfig.getInt("LEFT_TOP_ANGLE_HEIGHT", 0);
            leftDownAngleX = iniConfig.getInt("LEFT_DOWN_ANGLE_X", 0);
            leftDownAngleY = iniConfig.getInt("LEFT_DOWN_ANGLE_Y", 0);
            leftDownAngleWidth = iniConfig.getInt("LEFT_DOWN_ANGLE_WIDTH", 0);
            leftDownAngleHeight = iniConfig.getInt("LEFT_DOWN_ANGLE_HEIGHT", 0);
            rightTopAngleX = iniConfig.getInt("RIGHT_TOP_ANGLE_X", 0);
            rightTopAngleY = iniConfig.getInt("RIGHT_TOP_ANGLE_Y", 0);
            rightTopAngleWidth = iniConfig.getInt("RIGHT_TOP_ANGLE_WIDTH", 0);
            rightTopAngleHeight = iniConfig.getInt("RIGHT_TOP_ANGLE_HEIGHT", 0);
            rightDownAngleX = iniConfig.getInt("RIGHT_DOWN_ANGLE_X", 0);
            rightDownAngleY = iniConfig.getInt("RIGHT_DOWN_ANGLE_Y", 0);
            rightDownAngleWidth = iniConfig.getInt("RIGHT_DOWN_ANGLE_WIDTH", 0);
            rightDownAngleHeight = iniConfig.getInt("RIGHT_DOWN_ANGLE_HEIGHT", 0);
            leftBorderX = iniConfig.getInt("LEFT_BORDER_X", 0);
            leftBorderY = iniConfig.getInt("LEFT_BORDER_Y", 0);
            leftBorderWidth = iniConfig.getInt("LEFT_BORDER_WIDTH", 0);
            leftBorderHeight = iniConfig.getInt("LEFT_BORDER_HEIGHT", 0);
            topBorderX = iniConfig.getInt("TOP_BORDER_X", 0);
            topBorderY = iniConfig.getInt("TOP_BORDER_Y", 0);
            topBorderWidth = iniConfig.getInt("TOP_BORDER_WIDTH", 0);
            topBorderHeight = iniConfig.getInt("TOP_BORDER_HEIGHT", 0);
            downBorderX = iniConfig.getInt("DOWN_BORDER_X", 0);
            downBorderY = iniConfig.getInt("DOWN_BORDER_Y", 0);
            downBorderWidth = iniConfig.getInt("DOWN_BORDER_WIDTH", 0);
            downBorderHeight = iniConfig.getInt("DOWN_BORDER_HEIGHT", 0);
            rightBorderX = iniConfig.getInt("RIGHT_BORDER_X", 0);
            rightBorderY = iniConfig.getInt("RIGHT_BORDER_Y", 0);
            rightBorderWidth = iniConfig.getInt("RIGHT_BORDER_WIDTH", 0);
            rightBorderHeight = iniConfig.getInt("RIGHT_BORDER_HEIGHT", 0);
            isGround = iniConfig.getInt("ISGROUND", 0);
            colorR = iniConfig.getInt("COLOR_R", 0);
            colorG = iniConfig.getInt("COLOR_G", 0);
            colorB = iniConfig.getInt("COLOR_B", 0);
            colorR2 = iniConfig.getInt("COLOR_R2", 0);
            colorG2 = iniConfig.getInt("COLOR_G2", 0);
            colorB2 = iniConfig.getInt("COLOR_B2", 0);
            colorR3 = iniConfig.getInt("COLOR_R3", 0);
            colorG3 = iniConfig.getInt("COLOR_G3", 0);
            colorB3 = iniConfig.getInt("COLOR_B3", 0);
        } catch (Exception e) {
            Debug.log("KWSkin ini load wrong");
            e.printStackTrace();
        }
    }

    /**
     * Puts the four corners flush with the box edges and counts the whole segments between them.
     * Example: height 100, corner heights 16 and 16 and leftBorderHeight 20 give leftDownPosY =
     * top + 84 and leftTileCount = 68 / 20 = 3, leaving 8 pixels for a partial segment. Every
     * segment size used as a divisor must be nonzero, or an ArithmeticException is thrown.
     */
    public void layout(int left, int top, int width, int height) {
        //左上角.
        leftTopPosX = left;
        leftTopPosY = top;
        //左下角.
        leftDownPosX = left;
        leftDownPosY = top + height - leftDownAngleHeight;
        //右上角.
        rightTopPosX = left + width - rightTopAngleWidth;
        rightTopPosY = top;
        //右下角.
        rightDownPosX = left + width - rightDownAngleWidth;
        rightDownPosY = top + height - rightDownAngleHeight;
        //左边框.
        leftTileCount = (height - leftTopAngleHeight - leftDownAngleHeight) / leftBorderHeight;
        //上边框.
        topTileCount = (width - leftTopAngleWidth - rightTopAngleWidth) / topBorderWidth;
        //底边框.
        bottomTileCount = (width - leftDownAngleWidth - rightDownAngleWidth) / downBorderWidth;
        //右边框.
        rightTileCount = (height - rightTopAngleHeight - rightDownAngleHeight) / rightBorderHeight;
    }


    /**
     * layout runs first because every draw position below depends on it. The graphics colour is
     * restored at the end, but the clip is left at the whole screen rather than the caller's clip.
     */
    public void paint(ScreenGraphics graphics, int x, int y, int width, int height) {
        layout(x, y, width, height);
        int oldColor = graphics.getColor();
        if (isGround != 0) {
            //背景色 0透明 1COLOR_R,COLOR_G,COLOR_B 2COLOR_R2,COLOR_G2,COLOR_B2  3COLOR_R3,COLOR_G3,COLOR_B3
            if (isGround == 1) {
                graphics.setColorRgb(colorR, colorG, colorB);
            } else if (isGround == 2) {
                graphics.setColorRgb(colorR2, colorG2, colorB2);
            } else if (isGround == 3) {
                graphics.setColorRgb(colorR3, colorG3, colorB3);
            }
            // The fill runs from the inner edge of the left strip to the start of the right strip,
            // and from below the top strip to the start of the bottom strip; it uses the image
            // size the same way the right and bottom strips are placed. Nonzero isGround values
            // other than 1 to 3 fill with whatever colour graphics already holds.
            graphics.fillRectAlpha(x + leftBorderX + leftBorderWidth, y + topBorderY + topBorderHeight, width - leftBorderWidth - leftBorderX - image.getWidth() + rightBorderX, height - topBorderHeight - topBorderY - image.getHeight() + downBorderY);
        }
        // Strips depend only on size, not position, so moving the box reuses them.
        if (cachedWidth != width || cachedHeight != height) {
            leftTile = null;
            rightTile = null;
            topTile = null;
            bottomTile = null;
            cachedWidth = width;
            cachedHeight = height;
        }

        int leftStartX = 0;
        int leftStartY = 0;
        int leftSrcWidth = 0;
        int leftSrcHeight = height - leftDownAngleHeight;
        int topStartX = 0;
        int topSrcWidth = width - rightTopAngleWidth;
        int bottomSrcWidth = width - rightDownAngleWidth;
        int rightSrcHeight = height - rightDownAngleHeight;

        int srcWidth = leftBorderWidth;
        int srcHeight = height - leftDownAngleHeight - leftTopAngleHeight;
        // Skipped when the corners leave no room or the segment has zero width.
        if (srcWidth > 0 && srcHeight > 0) {
            if (leftTile == null) {
                leftTile = GameImage.createBlank(srcWidth, srcHeight);
                ScreenGraphics tileGraphics = leftTile.createCanvas();
                int hh = 0;
                for (int i = 0; i < leftTileCount; ++i) {
                    tileGraphics.setClip(0, hh, leftBorderWidth, leftBorderHeight);
                    // Shifting the whole image by the segment's source offset places that segment
                    // at (0, hh) in the strip, and the clip keeps only that segment.
                    tileGraphics.drawImage(image, 0 - leftBorderX, hh - leftBorderY, 4 | 16);
                    hh += leftBorderHeight;
                }
                // After the whole segments, one more clipped draw fills the rows left over below
                // them, such as the 8 pixels in the layout example.
                tileGraphics.setClip(0, hh, leftBorderWidth, leftSrcHeight - hh);
                tileGraphics.drawImage(image, 0 - leftBorderX, hh - leftBorderY, 4 | 16);
            }
            graphics.drawImage(leftTile, leftTopPosX + leftBorderX, leftTopPosY + leftTopAngleHeight, 0);
        }

        srcWidth = width - leftTopAngleWidth - rightTopAngleWidth;
        srcHeight = topBorderHeight;
        if (srcWidth > 0 && srcHeight > 0) {
            if (topTile == null) {
                topTile = GameImage.createBlank(srcWidth, srcHeight);
                ScreenGraphics tileGraphics = topTile.createCanvas();
                int ww = 0;
                for (int i = 0; i < topTileCount; ++i) {
                    tileGraphics.setClip(ww, 0, topBorderWidth, topBorderHeight);
                    tileGraphics.drawImage(image, ww - topBorderX, 0 - topBorderY, 4 | 16);
                    ww += topBorderWidth;
                }
                tileGraphics.setClip(ww, 0, topSrcWidth - ww, topBorderHeight);
                tileGraphics.drawImage(image, ww - topBorderX, 0 - topBorderY, 4 | 16);
            }
            graphics.drawImage(topTile, leftTopPosX + leftTopAngleWidth, leftTopPosY + topBorderY, 0);
        }
        srcWidth = width - leftDownAngleWidth - rightDownAngleWidth;
        srcHeight = downBorderHeight;
        if (srcWidth > 0 && srcHeight > 0) {
            if (bottomTile == null) {
                bottomTile = GameImage.createBlank(srcWidth, srcHeight);
                ScreenGraphics tileGraphics = bottomTile.createCanvas();
                int ww = 0;
                for (int i = 0; i < bottomTileCount; ++i) {
                    tileGraphics.setClip(ww, 0, downBorderWidth, downBorderHeight);
                    tileGraphics.drawImage(image, ww - downBorderX, 0 - downBorderY, 4 | 16);
                    ww += downBorderWidth;
                }
                tileGraphics.setClip(ww, 0, bottomSrcWidth - ww, downBorderHeight);
                tileGraphics.drawImage(image, ww - downBorderX, 0 - downBorderY, 4 | 16);
            }
            graphics.drawImage(bottomTile, (leftDownPosX + leftDownAngleWidth), (y + height - image.getHeight() + downBorderY), 0);
        }
        srcWidth = rightBorderWidth;
        srcHeight = height - rightTopAngleHeight - rightDownAngleHeight;
        if (srcWidth > 0 && srcHeight > 0) {
            if (rightTile == null) {
                rightTile = GameImage.createBlank(srcWidth, srcHeight);
                ScreenGraphics tileGraphics = rightTile.createCanvas();
                int hh = 0;
                for (int i = 0; i < rightTileCount; ++i) {
                    tileGraphics.setClip(0, hh, rightBorderWidth, rightBorderHeight);
                    tileGraphics.drawImage(image, 0 - rightBorderX, hh - rightBorderY, 4 | 16);
                    hh += rightBorderHeight;
                }
                tileGraphics.setClip(0, hh, rightBorderWidth, rightSrcHeight - hh);
                tileGraphics.drawImage(image, 0 - rightBorderX, hh - rightBorderY, 4 | 16);
            }
            graphics.drawImage(rightTile, (x + width - image.getWidth() + rightBorderX), (rightTopPosY + rightTopAngleHeight), 0);
        }

        // Corners are drawn last so they cover the ends of the strips.
        graphics.setClip(leftTopPosX, leftTopPosY, leftTopAngleWidth, leftTopAngleHeight);
        graphics.drawImage(image, leftTopPosX - leftTopAngleX, leftTopPosY - leftTopAngleY, 4 | 16);
        graphics.setClip(leftDownPosX, leftDownPosY, leftDownAngleWidth, leftDownAngleHeight);
        graphics.drawImage(image, leftDownPosX - leftDownAngleX, leftDownPosY - leftDownAngleY, 4 | 16);
        graphics.setClip(rightTopPosX, rightTopPosY, rightTopAngleWidth, rightTopAngleHeight);
        graphics.drawImage(image, rightTopPosX - rightTopAngleX, rightTopPosY - rightTopAngleY, 4 | 16);
        graphics.setClip(rightDownPosX, rightDownPosY, rightDownAngleWidth, rightDownAngleHeight);
        graphics.drawImage(image, rightDownPosX - rightDownAngleX, rightDownPosY - rightDownAngleY, 4 | 16);
        graphics.setColor(oldColor);
        graphics.setClip(0, 0, BaseCanvas.getScreenWidth(), BaseCanvas.getScreenHeight());
    }

    /**
     * Clips to the box widened by two pixels on the right and bottom, so outlines on the far edges
     * are not cut off. A style other than 0 to 2 draws nothing. The clip is reset on exit, so any
     * clip the caller set is lost.
     */
    public void paintByStyle(ScreenGraphics graphics, int x, int y, int width, int height) {
        graphics.resetClip();
        graphics.setClip(x, y, width + 2, height + 2);

        switch (style) {
            case 0:
                paint(graphics, x, y, width, height);
                break;
            case 1:
                paintLineStyle(graphics, x, y, width, height);
                break;
            case 2:
                paintDoubleStyle(graphics, x, y, width, height);
                break;

            default:
                break;
        }

        graphics.resetClip();
    }

    /**
     * Draws borderSize nested rectangles, where ring i is inset i pixels on every side and uses
     * borderColors[i]. Example: borderSize 3 at width 50 draws rectangles 50, 48 and 46 wide at x,
     * x+1 and x+2.
     */
    public void paintLineStyle(ScreenGraphics graphics, int x, int y, int width, int height) {
        if (isGround != 0) {
            graphics.setColor(backgroundColor);
            //填充
            graphics.fillRectAlpha(x + borderSize, y + borderSize, width - borderSize, height - borderSize);
        }
        for (int i = 0; i < borderSize; i++) {
            graphics.setColor(borderColors[i]);
            graphics.drawRect(x + i, y + i, width - i * 2, height - i * 2);
        }
    }

    /**
     * The two rectangles overlap. One is full width but a pixel shorter at top and bottom, the
     * other full height but a pixel narrower at each side, so the four outermost corner pixels
     * stay undrawn.
     */
    public void paintDoubleStyle(ScreenGraphics graphics, int x, int y, int width, int height) {
        if (isGround != 0) {
            graphics.setColor(backgroundColor);

            //填充
            graphics.fillRectAlpha(x + 1, y + 1, width - 2, height - 2);
        }
        graphics.setColor(borderColors[0]);
        graphics.drawRect(x, y + 1, width, height - 2);
        graphics.setColor(borderColors[1]);
        graphics.drawRect(x + 1, y, width - 2, height);
    }

    /**
     * Makes the next paint rebuild all strips; this is needed after changing image or an edge
     * rectangle while the box size stays the same.
     */
    public void clearTiles() {
        this.leftTile = null;
        this.rightTile = null;
        this.topTile = null;
        this.bottomTile = null;
    }
}
