/*
 * Holds the game's shared UI images, frame skins, text position settings and a message timer as
 * static fields, along with static helpers that draw from them. loadImages, loadFrames and
 * loadFightImages fill the fields and must run before the helpers that read them;
 * releaseFightImages clears the fight set again. Several icon helpers clip the graphics to one
 * cell and shift a strip image so that only the frame at the given index shows inside it, then
 * reset the clip. drawEventMessage turns a numeric event code, plus a name, detail and amount,
 * into one text line and hands it to drawWrappedText at textX and textY.
 */
package unnamed;

public class UiResources {
    public static GameImage confirmImage;
    public static GameImage cancelImage;
    /** The progress strip drawn behind the map words. */
    public static GameImage backgroundImage;

    public static GameImage[] levelIcons;
    public static Overlay menuSprite;
    public static GameImage titleImage;
    public static GameImage nameFrameImage;
    public static GameImage levelFrameImage;
    public static GameImage hmFrameImage;
    public static GameImage hpImage;
    public static GameImage mpImage;
    public static GameImage fontImage1;
    public static GameImage fontImage2;
    public static GameImage fontImage3;
    public static GameImage skillBackImage;
    public static GameImage skillTextImage;
    public static GameImage skillSelectImage;
    public static GameImage skillLearnedImage;
    public static GameImage numberImage1;
    public static GameImage numberImage2;
    public static GameImage boxImage;
    public static GameImage gemImage;
    public static GameImage spareImage;
    public static GameImage moneyImage;
    public static GameImage soundOnImage;
    public static GameImage soundOffImage;
    public static GameImage equipImage;
    public static GameImage blueBoxImage;
    public static GameImage tenImage;
    public static GameImage dealImage;
    public static SkinBorder frameBox1;
    public static SkinBorder frameBox2;
    public static SkinBorder frameBoxA;
    public static SkinBorder frameBoxB;
    public static SkinBorder frameBoxC;
    public static SkinBorder frameBox3;
    public static GameImage actorNameImage;
    public static GameImage barImage1;
    public static GameImage barImage2;
    public static GameImage signImage;
    public static GameImage yellowArrowImage;
    public static GameImage loseBloodImage;
    public static GameImage selectFrameImage;
    public static GameImage fightTipImage;
    public static Overlay doubleArrowSprite;
    public static Overlay fightSprite;
    public static GameImage targetImage;
    /**
     * Rebuilt by initMessageTimer with step 100 and limit 2; nothing else in this class reads or
     * advances it.
     */
    public static TickTimer messageTimer;
    /**
     * drawEventMessage reads textX, not this field, so it only sets the starting value.
     */
    public static int defaultTextX = 18;
    /**
     * Copied once at class setup, so changing defaultTextX later does not move textX. The same
     * applies to textY.
     */
    public static int textX = defaultTextX;
    /**
     * Width limit passed to drawWrappedText for event messages; see drawWrappedText for how a row
     * can end up wider than this.
     */
    public static int textMaxWidth = 195;
    /**
     * Case 42 of drawEventMessage copies this value back into textY, which undoes any change
     * callers had made to textY.
     */
    public static int defaultTextY = 255;
    public static int textY = defaultTextY;
    /**
     * Extra vertical shift added to every event message line; it starts at 0 and nothing in this
     * class changes it.
     */
    public static int textYOffset;
    public static GameImage movie1Image;
    public static GameImage movie2Image;

    /**
     * Fills the general UI fields that the non-fight, non-frame draw helpers need.
     * drawConfirmAndCancel calls getHeight and getWidth on these images directly, so calling it
     * before this runs throws a NullPointerException.
     */
    public static void loadImages() {
        confirmImage = GameUtils.loadImage("/picture/sure.png");
        cancelImage = GameUtils.loadImage("/picture/cancel.png");

        movie1Image = GameUtils.loadImage("/picture/movie1.png");
        movie2Image = GameUtils.loadImage("/picture/movie2.png");
        selectFrameImage = GameUtils.loadImage("/picture/selecFrame.png");

        // Indexes 0 to 4 hold the files named 1.png to 5.png, because each path uses i + 1; for
        // example, i = 0 builds /picture/1.png.
        levelIcons = new GameImage[5];
        for (int i = 0; i < 5; i++) {
            levelIcons[i] = GameUtils.loadImage("/picture/" + (i + 1) + ".png");
        }
        titleImage = GameUtils.loadImage("/picture/biaoti.png");
        nameFrameImage = GameUtils.loadImage("/picture/nameFrame.png");
        levelFrameImage = GameUtils.loadImage("/picture/lvFrame.png");
        hmFrameImage = GameUtils.loadImage("/picture/hmFrame.png");
        hpImage = GameUtils.loadImage("/picture/HP.png");
        mpImage = GameUtils.loadImage("/picture/MP.png");
        fontImage1 = GameUtils.loadImage("/picture/zi1.png");
        fontImage2 = GameUtils.loadImage("/picture/zi2.png");
        fontImage3 = GameUtils.loadImage("/picture/zi3.png");
        numberImage1 = GameUtils.loadImage("/picture/shuzi1.png");
        numberImage2 = GameUtils.loadImage("/picture/shuzi2.png");
        boxImage = GameUtils.loadImage("/picture/kuang.png");
        gemImage = GameUtils.loadImage("/picture/baoshi.png");
        moneyImage = GameUtils.loadImage("/picture/money.png");
        skillBackImage = GameUtils.loadImage("/picture/skillBack.png");
        skillTextImage = GameUtils.loadImage("/picture/skillZi.png");
        skillSelectImage = GameUtils.loadImage("/picture/skillSelect.png");
        skillLearnedImage = GameUtils.loadImage("/picture/skilled.png");
        equipImage = GameUtils.loadImage("/picture/equip.png");
        blueBoxImage = GameUtils.loadImage("/picture/blueKuang.png");
        dealImage = GameUtils.loadImage("/picture/deal.png");
        actorNameImage = GameUtils.loadImage("/picture/actorName.png");
        barImage1 = GameUtils.loadImage("/picture/changtiao1.png");
        barImage2 = GameUtils.loadImage("/picture/changtiao2.png");
        signImage = GameUtils.loadImage("/picture/sign.png");
        soundOnImage = GameUtils.loadImage("/picture/sound1.png");
        soundOffImage = GameUtils.loadImage("/picture/sound2.png");
        yellowArrowImage = GameUtils.loadImage("/picture/yellowArrow.png");
        loseBloodImage = GameUtils.loadImage("/picture/loseBlood.png");
        // Each sprite is built by MapScene.loadSprite from a .sprite data file paired with its png
        // sheet.
        doubleArrowSprite = MapScene.loadSprite("/picture/shuangArrow.sprite", "/picture/shuangArrow.png");
        menuSprite = MapScene.loadSprite("/picture/menuMain.sprite", "/picture/menuMain.png");
        // Every call to loadImages replaces messageTimer with a fresh timer.
        initMessageTimer();
    }

    /**
     * Fight-only images, loaded apart from loadImages. drawTarget and drawTenIcon need this to
     * have run, and it must be called again after releaseFightImages.
     */
    public static void loadFightImages() {
        targetImage = GameUtils.loadImage("/picture/tack.png");
        tenImage = GameUtils.loadImage("/picture/10.png");
        fightTipImage = GameUtils.loadImage("/picture/fightTiShi.png");
        fightSprite = MapScene.loadSprite("/picture/fight.sprite", "/picture/fight.png");
    }

    /**
     * Clears only the four fight references. Until loadFightImages runs again, drawTarget and
     * drawTenIcon pass null images to the graphics.
     */
    public static void releaseFightImages() {
        targetImage = null;
        tenImage = null;
        fightTipImage = null;
        fightSprite = null;
    }

    /**
     * Builds the six frame skins. Three of them read their own ini files, while frameBoxA,
     * frameBoxB and frameBoxC are made by passing frameBox2 to the SkinBorder constructor after
     * frameBox2 has loaded. This must run before updateFrames or any drawFrame helper.
     */
    public static void loadFrames() {
        frameBox1 = new SkinBorder();
        frameBox1.loadSkin("/kuang1.ini");
        frameBox2 = new SkinBorder();
        frameBox2.loadSkin("/kuang2.ini");
        frameBoxA = new SkinBorder(frameBox2);
        frameBoxB = new SkinBorder(frameBox2);
        frameBoxC = new SkinBorder(frameBox2);
        frameBox3 = new SkinBorder();
        frameBox3.loadSkin("/kuang3.ini");
    }

    /**
     * Calls clearTiles on all six skins, so loadFrames must have run first or this throws a
     * NullPointerException on frameBox1.
     */
    public static void updateFrames() {
        frameBox1.clearTiles();
        frameBox2.clearTiles();
        frameBoxA.clearTiles();
        frameBoxB.clearTiles();
        frameBoxC.clearTiles();
        frameBox3.clearTiles();
    }

    /**
     * Replaces any existing timer with a new object rather than resetting it, so code still
     * holding the old TickTimer keeps using a separate timer.
     */
    public static void initMessageTimer() {
        messageTimer = new TickTimer();
        messageTimer.setStep(100);
        messageTimer.setLimit(2);
    }

    /**
     * Clips to one 17 by 15 cell and shifts the target strip left by index cells, so only that
     * frame shows. For example, index 2 draws the image at x - 34, which exposes its columns 34 to
     * 50.
     */
    public static void drawTarget(ScreenGraphics g, int x, int y, int index) {
        g.setClip(x, y, 17, 15);
        g.drawImage(targetImage, x - index * 17, y, 4 | 16);
        g.resetClip();
    }

    /**
     * Index into MainGame.actors, chosen by initActiveHero; activeHeroSet records that the choice
     * has been made.
     */
    public static int activeHero;
    public static boolean activeHeroSet;

    /**
     * When avoidFight is false, picks an index with randomRange(0, actors.size() - 1); otherwise
     * it uses 0.
     */
    public static void initActiveHero() {
        // One-shot. Once activeHeroSet is true, later calls keep the first index until the flag
        // is cleared.
        if (!activeHeroSet) {
            if (MainGame.avoidFight == false) {
                activeHero = GameUtils.randomRange(0, MainGame.actors.size() - 1);
            } else {
                activeHero = 0;
            }
            activeHeroSet = true;
        }
    }

    /**
     * Draws one char at a time on a fixed grid, using MainGame.charWidth as both the column step
     * and the line height, after setting color -1 on g, which stays set. The wrap check runs after
     * each char, so a row holds the first count n for which n * w > maxWidth. With w = 12 and
     * maxWidth = 195, a row takes 17 chars, and the last one starts at 192 and ends at 204, past
     * maxWidth. A null text throws at toCharArray, and an empty text draws nothing.
     */
    public static void drawWrappedText(ScreenGraphics g, String text, int baseX, int baseY, int maxWidth) {
        g.setColor(-1);
        char[] word = text.toCharArray();
        int y = 0;
        int w = MainGame.charWidth;
        int h = MainGame.charWidth;
        int x = 0;
        for (int i = 0; i < word.length; i++) {
            g.drawChar(word[i], baseX + x * w, baseY + y, 4 | 16);
            x++;
            // wrap to the next line once the row is wider than maxWidth
            if (x * w > maxWidth) {
                x = 0;
                y += h;
            }
        }
    }

    public static void drawConfirm(ScreenGraphics g, int x, int y) {
        g.drawImage(confirmImage, x, y, 16 | 4);
    }

    public static void drawCancel(ScreenGraphics g, int x, int y) {
        g.drawImage(cancelImage, x, y, 16 | 4);
    }

    public static void drawTitle(ScreenGraphics g, int x, int y) {
        g.drawImage(titleImage, x, y, 16 | 4);
    }

    public static void drawBox(ScreenGraphics g, int x, int y) {
        g.drawImage(boxImage, x, y, 4 | 16);
    }

    /**
     * Passes the anchor value 32 | 4 instead of the 4 | 16 used by the other image helpers here.
     */
    public static void drawTenIcon(ScreenGraphics g, int x, int y) {
        g.drawImage(tenImage, x, y, 32 | 4);
    }

    /**
     * Each drawFrame helper paints one preloaded skin with paintByStyle over the given rectangle.
     * drawFrameCopy paints frameBoxA, and frameBoxB and frameBoxC have no draw helper in this
     * class.
     */
    public static void drawFrame1(ScreenGraphics g, int x, int y, int w, int h) {
        frameBox1.paintByStyle(g, x, y, w, h);
    }

    public static void drawFrame2(ScreenGraphics g, int x, int y, int w, int h) {
        frameBox2.paintByStyle(g, x, y, w, h);
    }

    public static void drawFrameCopy(ScreenGraphics g, int x, int y, int w, int h) {
        frameBoxA.paintByStyle(g, x, y, w, h);
    }

    public static void drawFrame3(ScreenGraphics g, int x, int y, int w, int h) {
        frameBox3.paintByStyle(g, x, y, w, h);
    }

    /**
     * Font strips stack their entries vertically in 13-pixel rows. The image moves up by 13 *
     * index so that row index lands in the 25 by 13 clip; for example, index 3 draws the strip at
     * y - 39.
     */
    public static void drawFontA(ScreenGraphics g, int x, int y, int index) {
        g.setClip(x, y, 25, 13);
        g.drawImage(fontImage1, x, y - 13 * index, 4 | 16);
        g.resetClip();
    }

    public static void drawFontB(ScreenGraphics g, int x, int y, int index) {
        g.setClip(x, y, 25, 13);
        g.drawImage(fontImage2, x, y - 13 * index, 4 | 16);
        g.resetClip();
    }

    /**
     * Uses the same vertical row scheme as drawFontA, but with a 37-pixel-wide cell for the third
     * font strip.
     */
    public static void drawFontC(ScreenGraphics g, int x, int y, int index) {
        g.setClip(x, y, 37, 13);
        g.drawImage(fontImage3, x, y - 13 * index, 4 | 16);
        g.resetClip();
    }

    /**
     * Equip icons sit side by side in 23 by 19 cells; for example, index 4 draws the strip at x -
     * 92 so the fifth icon falls inside the clip.
     */
    public static void drawEquipIcon(ScreenGraphics g, int x, int y, int index) {
        g.setClip(x, y, 23, 19);
        g.drawImage(equipImage, x - 23 * index, y, 4 | 16);
        g.resetClip();
    }


    /**
     * Uses 12 by 12 cells laid out horizontally, with the same left-shift scheme as drawEquipIcon.
     */
    public static void drawSignIcon(ScreenGraphics g, int x, int y, int index) {
        g.setClip(x, y, 12, 12);
        g.drawImage(signImage, x - 12 * index, y, 4 | 16);
        g.resetClip();
    }

    /**
     * Arrow frames are stacked vertically, each 4 pixels tall in a 7-pixel-wide clip; for example,
     * index 1 draws the strip at y - 4.
     */
    public static void drawArrowIcon(ScreenGraphics g, int x, int y, int index) {
        g.setClip(x, y, 7, 4);
        g.drawImage(yellowArrowImage, x, y - 4 * index, 4 | 16);
        g.resetClip();
    }

    /**
     * The image is drawn unshifted at x, so only its leftmost width pixels of the top 7 rows show.
     * Width 0 shows nothing, and a width at or above the image width shows those rows in full.
     */
    public static void drawImageStrip(ScreenGraphics g, GameImage image, int x, int y, int width) {
        g.setClip(x, y, width, 7);
        g.drawImage(image, x, y, 4 | 16);
        g.resetClip();
    }

    /**
     * The color stays set on g after the fill, so later draws on g use it until something changes
     * it.
     */
    public static void fillRectColor(ScreenGraphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        g.fillRectAlpha(x, y, w, h);
    }


    /**
     * Confirm is placed at x 0, and cancel at screenWidth2 minus its own width. Both use
     * screenHeight2 minus the image height as y; for example, with screenHeight2 320 and a
     * 20-pixel-tall image, y is 300.
     */
    public static void drawConfirmAndCancel(ScreenGraphics g) {
        UiResources.drawConfirm(g, 0, MainGame.screenHeight2 - UiResources.confirmImage.getHeight());
        UiResources.drawCancel(g, MainGame.screenWidth2 - UiResources.cancelImage.getWidth(), MainGame.screenHeight2 - UiResources.cancelImage.getHeight());
    }

    /**
     * value selects the message. name, detail and amount are read only by the cases that build
     * them in, so callers may pass null or 0 for the rest. detail is used by cases 1, 3, 18, 33
     * and 74, and amount by cases 9, 10, 21, 34, 41, 43, 44, 45 and 48.
     */
    public static void drawEventMessage(ScreenGraphics g, int value, String name,
                                        String detail, int amount) {
        String message = null;
        // Extra y offset for this message. Cases 19, 21 and 44 add one MainGame.lineHeight, so
        // their text sits one line below the others.
        int height = 0;
        switch (value) {
            case 1:
                message = name + "装备" + detail;
                break;
            case 2:
                message = "转移到包裹";
                break;
            case 3:
                message = name + "卸下装备" + detail;
                break;
            case 4:
                message = "此装备并没有被佩戴";
                break;
            case 5:
                message = "转移到" + name;
                break;
            case 6:
                message = name + "的装备栏已满";
                break;
            case 7:
                message = "您的等级不够";
                break;
            case 8:
                message = "此道具在战斗时不能使用";
                break;
            case 9:
                message = name + "血气加" + amount;
                break;
            case 10:
                message = name + "内力加" + amount;
                break;
            case 11:
                message = name + "的血气已满";
                break;
            case 12:
                message = "所有队友的血气和内力都有所增加";
                break;
            case 13:
                message = name + "的内力已满";
                break;
            case 14:
                message = "所有人员的血气和内力都已满";
                break;
            case 15:
                message = name + "的道具栏已满";
                break;
            case 16:
                message = name + "进行攻击";
                break;
            case 17:
                message = name + "进行暴击攻击";
                break;
            case 18:
                message = name + "使出技能" + detail;
                break;
            case 19:
                message = name + "躲避攻击";
                height += MainGame.lineHeight;
                break;
            case 20:
                message = name + "内力不足";
                break;
            case 21:
                message = name + "受到" + amount + "伤害";
                height += MainGame.lineHeight;
                break;
            case 22:
                message = name + "已经被消灭";
                break;
            case 23:
                message = "逃跑成功";
                break;
            case 24:
                message = "逃跑失败";
                break;
            case 25:
                message = "购买成功";
                break;
            case 26:
                message = "你的金钱不够";
                break;
            case 27:
                message = "成功卖出";
                break;
            case 28:
                message = "你的矿石不够";
                break;
            case 29:
                message = "队列中没有武器的专属角色";
                break;
            case 30:
                message = "打造成功";
                break;
            case 31:
                message = name + "没有装备武器";
                break;
            case 32:
                message = "武器不兼容该技能";
                break;
            case 33:
                message = name + "学习技能" + detail;
                break;
            case 34:
                message = name + "流血" + amount;
                break;
            case 35:
                message = name + "流血死亡";
                break;
            case 36:
                message = name + "已经死亡,无法战斗";
                break;
            case 37:
                message = name + "中了眩晕,一回合不能做任何行动";
                break;
            case 38:
                message = name + "中了流血,三回合持续掉血";
                break;
            case 39:
                message = name + "中了致盲,三回合内所有物攻和武攻命中率下降70%";
                break;
            case 40:
                message = name + "中了封技,三回合内不可使用技能攻击";
                break;
            // Builds the same text as case 34 from the same name and amount.
            case 41:
                message = name + "流血" + amount;
                break;
            case 42:
                textY = defaultTextY;
                message = "敌人全部被消灭,获得战斗胜利";
                break;
            case 43:
                message = "获得金钱" + amount;
                break;
            case 44:
                message = "获得经验" + amount;
                height += MainGame.lineHeight;
                break;
            case 45:
                message = name + "等级提升到" + amount + "级";
                break;
            case 46:
                message = name + "提升一级";
                break;
            case 47:
                message = "得到物品" + name;
                break;
            case 48:
                message = "得到矿石" + amount + "个";
                break;
            case 49:
                message = name + "逃跑了";
                break;
            case 50:
                message = name + "已经死亡,不能对他使用该道具";
                break;
            case 51:
                message = name + "没有死亡,不能复活";
                break;
            case 52:
                message = name + "复活成功";
                break;
            case 53:
                message = name + "血气和内力都已满";
                break;
            case 54:
                message = name + "血气和内力有所增加";
                break;
            case 55:
                message = name + "没有流血";
                break;
            case 56:
                message = "解除" + name + "的流血";
                break;
            case 57:
                message = name + "没有被致盲";
                break;
            case 58:
                message = "解除" + name + "的致盲";
                break;
            case 59:
                message = name + "没有眩晕";
                break;
            case 60:
                message = "解除" + name + "的眩晕";
                break;
            case 61:
                message = name + "未被封技，无须使用该药品";
                break;
            case 62:
                message = "解除" + name + "的封技";
                break;
            case 63:
                message = name + "无任何异常状态";
                break;
            case 64:
                message = "解除" + name + "所有异常状态";
                break;
            case 65:
                message = name + "3回合内提高物攻武攻上线20%";
                break;
            case 66:
                message = name + "还处在提高物功和武功中";
                break;
            case 67:
                message = name + "3回合内提高物防武防上线20%";
                break;
            case 68:
                message = name + "还处在提高物防和武防中";
                break;
            case 69:
                message = name + "3回合内提高回避率20%";
                break;
            case 70:
                message = name + "还处在提高回避率中";
                break;
            case 71:
                message = "此道具在非战斗时不能使用";
                break;
            case 72:
                message = "剧情道具不可以使用";
                break;
            case 73:
                message = "我方全部死亡，战斗失败";
                break;
            case 74:
                message = detail + "已学习过该技能";
                break;
            case 75:
                message = name + "身上没有任何道具";
                break;
            case 76:
                // As the last case, it needs no break.
                message = "该物品已装备";
        }

        // Only values 1 to 76 set a message; any other value leaves it null and drawWrappedText
        // throws. The base y is textY, so the reset in case 42 also moves where that line is
        // drawn.
        UiResources.drawWrappedText(g, message, UiResources.textX, UiResources.textY + height + UiResources.textYOffset, UiResources.textMaxWidth);
    }

    /**
     * Lays the chars out left to right in cells w pixels wide, starting at x, and draws each
     * through drawImageChar. There is no wrapping or width limit, so long text keeps extending to
     * the right.
     */
    public static void drawImageText(ScreenGraphics g, GameImage image, String text, int x, int y, int w, int h) {
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            drawImageChar(g, image, chars[i], x + i * w, y, w, h);
        }

    }

    /**
     * Picks a frame index for c, then clips to one w by h cell and shifts the strip left by index
     * * w. Chars not matched by the earlier tests take c - 48, so '7' gives 7, and with w = 8 the
     * strip is drawn at x - 56. The c == 48 branch gives the same 0 that c - 48 would.
     */
    public static void drawImageChar(ScreenGraphics g, GameImage image, char c, int x, int y, int w, int h) {
        int index = 0;
        // frame index in the glyph strip: digits 0-9, '+' and '/' share 10, '-' is 11, '%' and ':' are 12
        if (c == 43) {
            index = 10;
        } else if (c == 45) {
            index = 11;
        } else if (c == 48) {
            index = 0;
        } else if (c == 47) {
            index = 10;
        } else if (c != 37 && c != 58) {
            index = c - 48;
        } else {
            index = 12;
        }

        g.setClip(x, y, w, h);
        g.drawImage(image, x - index * w, y, 4 | 16);
        g.resetClip();
    }

    /**
     * Also sets color -1, but hands layout to TextWrapper instead of using the fixed char grid of
     * drawWrappedText; the color stays set on g afterwards.
     */
    public static void drawPlainText(ScreenGraphics g, String text, int x, int y, int maxWidth) {
        g.setColor(-1);
        TextWrapper.drawWrappedText(g, text, x, y, maxWidth);
    }
}
