/*
 * A menu entry that draws centred text and reports key input to its listener through
 * TextUtil.sendEvent. state 1 marks the select key as held down. Releasing that key returns state
 * to 0 and sends event (2, 1). Up and down keys send (1, 3) and (1, 2), but only while nothing is
 * pressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuItem extends View {
    private int state;

    public void handleKeyDown(int code) {
        // Indexes 16 and 5 are KEY_OK and KEY_5, 13 and 8 are KEY_DOWN and KEY_8, and 12 and 2 are
        // KEY_UP and KEY_2, following loadKeyConfig.
        if (BaseCanvas.getMappedKey(16) == code || BaseCanvas.getMappedKey(5) == code) {
            this.state = 1;
        } else if (BaseCanvas.getMappedKey(13) != code && BaseCanvas.getMappedKey(8) != code) {
            if (BaseCanvas.getMappedKey(12) == code || BaseCanvas.getMappedKey(2) == code) {
                if (this.state == 0) {
                    TextUtil.sendEvent(this, 1, 3, this.listener);
                }
            }
        } else if (this.state == 0) {
            TextUtil.sendEvent(this, 1, 2, this.listener);
        }

    }

    public void handleKeyUp(int code) {
        if (BaseCanvas.getMappedKey(16) == code && this.state != 0 || BaseCanvas.getMappedKey(5) == code && this.state != 0) {
            if (this.state == 1) {
                this.state = 0;
                TextUtil.sendEvent(this, 2, 1, this.listener);
            }
        }

    }

    public void drawIcon(ScreenGraphics graphics) {
        int iconX = this.x + this.width / 2;
        int iconY = this.y + 5;
        if (this.state == 1) {
            ++iconX;
            ++iconY;
        }

        int previousColor = graphics.getColor();
        // -65536 is 0xFFFF0000, opaque red, used for the focused item. With anchor HCENTER | TOP
        // the text's top sits 3 pixels below y.
        if (this.getFocused() == this) {
            graphics.setColor(-65536);
        } else {
            graphics.setColor(this.normalColor);
        }

        graphics.drawString(this.text, iconX, iconY - 2, 1 | Graphics.TOP);
        graphics.setColor(previousColor);
    }

    public void paint(ScreenGraphics graphics) {
        // While state is 1, drawIcon draws the text one pixel down and right.
        if (this.state == 0 || this.state == 1) {
            super.paint(graphics);
            this.drawIcon(graphics);
        }

    }
}
