/*
 * One step of a scripted intro: a still picture shown for a set time, a sprite animation played a
 * number of times, or the music on/off prompt. The owner calls update to advance timing, draw to
 * paint the step over a full-screen background, and isFinished to learn when to move on. The
 * constructor used fixes the kind, and for the first constructor the path does too.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class Scene {
    final int TYPE_PICTURE;
    final int TYPE_ANIMATION;
    final int TYPE_OPTION;
    int posX;
    int posY;
    public int type;
    boolean finished;
    public String name;
    GameImage picture;
    GameImage logo2;
    GameImage logo3;
    long startTime;
    int duration;
    RepeatingSprite animation;
    private final ScriptPlayer owner;

    public Scene(ScriptPlayer owner, String path, byte[] data, int duration, int x, int y) {
        this.owner = owner;
        this.TYPE_PICTURE = 1;
        this.TYPE_ANIMATION = 2;
        this.TYPE_OPTION = 3;
        this.name = "";

        try {
            // The "music" path loads no image and leaves name empty; this is the prompt step.
            if (path.equals("music")) {
                this.type = TYPE_OPTION;
                return;
            }

            this.name = path;
            // The first logo also loads its two companion images from the same data bytes.
            if (this.name.equals("/logo_1.png")) {
                this.logo2 = GameImage.fromPathOrBytes("/logo_2.png", data);
                this.logo3 = GameImage.fromPathOrBytes("/logo_3.png", data);
            }

            this.picture = GameImage.fromPathOrBytes(path, data);
            this.startTime = System.currentTimeMillis();
            this.duration = duration;
            this.type = TYPE_PICTURE;
            this.posX = x;
            this.posY = y;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Scene(ScriptPlayer owner, String imagePath, String dataPath, byte[] imageData, byte[] frameData, int x, int y, int repeatCount) {
        this.owner = owner;
        this.TYPE_PICTURE = 1;
        this.TYPE_ANIMATION = 2;
        this.TYPE_OPTION = 3;
        this.name = "";
        this.animation = new RepeatingSprite();
        this.animation.init(imagePath, dataPath, imageData, frameData, x, y);
        this.animation.startRepeat(repeatCount);
        this.type = TYPE_ANIMATION;
        StringBuffer buffer = new StringBuffer();
        buffer.append("ownType");
        buffer.append(this.type);
        String message = buffer.toString();
        System.out.println(message);
    }

    void update() {
        if (this.type == TYPE_PICTURE) {
            // The clock starts at construction, and the picture ends only once elapsed time
            // exceeds duration. With 2000 ms it is still showing at 2000 and finished at 2001.
            if (!this.finished && (long)this.duration < System.currentTimeMillis() - this.startTime) {
                this.finished = true;
            }
        } else if (this.type == TYPE_ANIMATION) {
            this.animation.update();
        }

    }

    void draw(ScreenGraphics graphics) {
        if (this.type == TYPE_PICTURE) {
            // setColorRgb sets the wrapper's alpha to 255, which makes fillRectAlpha draw a solid
            // fill behind the image.
            graphics.setColorRgb(MainGame.logoBgRed, MainGame.logoBgGreen, MainGame.logoBgBlue);
            graphics.fillRectAlpha(0, 0, MainGame.getScreenWidth(), MainGame.getScreenHeight());
            graphics.resetClip();
            if (this.name.equals("/logo_1.png")) {
                int top = 80;
                // Anchor 1 is HCENTER, so both images are centred on half of screenWidth2, at
                // heights 80 and 150.
                graphics.drawImage(this.logo3, MainGame.screenWidth2 / 2, top, 1 | Graphics.VCENTER);
                graphics.drawImage(this.picture, MainGame.screenWidth2 / 2, top + 70, 1 | Graphics.VCENTER);
            } else {
                graphics.drawImage(this.picture, this.posX, this.posY, 1 | Graphics.VCENTER);
            }
        } else if (this.type == TYPE_ANIMATION) {
            graphics.setColorRgb(MainGame.logoBgRed, MainGame.logoBgGreen, MainGame.logoBgBlue);
            graphics.fillRectAlpha(0, 0, MainGame.getScreenWidth(), MainGame.getScreenHeight());
            graphics.resetClip();
            this.animation.paintFrame(graphics);
        } else if (this.type == TYPE_OPTION) {
            int top = 80;
            graphics.setColor(-1);
            // -1 is opaque white; the bottom edge of the prompt sits at y 220.
            graphics.drawString("是否开启音乐", MainGame.screenWidth2 / 2, top + 140, 1 | Graphics.BOTTOM);
            MainMenuScreen.renderYesNo(graphics);
        }

    }

    boolean isFinished() {
        if (this.type == TYPE_PICTURE) {
            return this.finished;
        } else if (this.type == TYPE_ANIMATION) {
            return !this.animation.running;
        } else {
            return true;
        }
    }
}
