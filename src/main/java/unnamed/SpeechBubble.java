/*
 * Shows a timed message while holding a script runner unfinished. update counts the timer down and
 * releases the runner. draw renders by state: state 0 draws a framed line of text at the anchor,
 * and state 1 draws a full-screen fill with an overlay view. Both render only while the timer is
 * positive.
 */
package unnamed;

public class SpeechBubble
{
    /**
     * Static, so every bubble shares one timer, and setTimeLeft on any instance changes it for
     * all.
     */
    public static int timeLeft;
    private int anchorX, anchorY, textColor;
    private String text;
    public int state;
    public Overlay view;
    DataStream target;

    public void setTarget(final DataStream dataStream) {
        this.target = dataStream;
        // Marks the runner unfinished so it waits until update releases it.
        this.target.setFinished(false);
    }

    public SpeechBubble(final int anchorX, final int anchorY) {
        this.textColor = ScreenGraphics.WHITE;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void setState(final int state) {
        this.state = state;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setTimeLeft(final int timeLeft) {
        SpeechBubble.timeLeft = timeLeft;
    }

    /**
     * State 0 ends on timeout or any key; state 1 ends only on timeout. The target is cleared
     * after setFinished(true), so it is signalled only once.
     */
    public void update() {
        switch (this.state) {
            case 0: {
                // One tick per update: with timeLeft 3, three calls bring it to 0 and the fourth
                // releases the target.
                if (SpeechBubble.timeLeft > 0) {
                    --SpeechBubble.timeLeft;
                }
                else if (this.target != null) {
                    this.target.setFinished(true);
                    SpeechBubble.timeLeft = 0;
                    this.target = null;
                }
                // A key press releases the target at once even with time left, and zeroing the
                // timer also hides the text in draw.
                if (BaseCanvas.anyPressed() && this.target != null) {
                    this.target.setFinished(true);
                    SpeechBubble.timeLeft = 0;
                    this.target = null;
                    break;
                }
                break;
            }
            case 1: {
                if (SpeechBubble.timeLeft > 0) {
                    --SpeechBubble.timeLeft;
                    break;
                }
                if (this.target != null) {
                    this.target.setFinished(true);
                    this.target = null;
                    SpeechBubble.timeLeft = 0;
                    // Dropping the view stops draw from stepping it.
                    this.view = null;
                    break;
                }
                break;
            }
        }
    }

    public void draw(final ScreenGraphics screenGraphics) {
        switch (this.state) {
            case 0: {
                if (SpeechBubble.timeLeft <= 0) {
                    break;
                }
                final int length = this.text.length();
                // The estimated width is charWidth times the text length; for example, 12 and 10
                // give 120, so the box starts 72 left of anchorX and is 144 wide. Text too wide
                // for screenWidth2 gets a fixed box from x 5, 230 wide.
                final int n = MainGame.charWidth * length;
                if (n < MainGame.screenWidth2) {
                    UiResources.fillRectColor(screenGraphics, 0xFF371104, this.anchorX - n / 2 - 12, this.anchorY - MainGame.lineHeight - 5, n + 24, MainGame.lineHeight + 10);
                    UiResources.drawFrame2(screenGraphics, this.anchorX - n / 2 - 12, this.anchorY - MainGame.lineHeight - 5, n + 24, MainGame.lineHeight + 10);
                }
                else {
                    UiResources.fillRectColor(screenGraphics, 0xFF371104, 5, this.anchorY - MainGame.lineHeight - 5, 230, MainGame.lineHeight + 10);
                    UiResources.drawFrame2(screenGraphics, 5, this.anchorY - MainGame.lineHeight - 5, 230, MainGame.lineHeight + 10);
                }
                screenGraphics.setColor(this.textColor);
                screenGraphics.drawString(this.text, this.anchorX, this.anchorY, 33);
                break;
            }
            case 1: {
                if (SpeechBubble.timeLeft > 0) {
                    screenGraphics.setColor(-16777216);
                    screenGraphics.fillRectAlpha(0, 0, BaseCanvas.getScreenWidth(), BaseCanvas.getScreenHeight());
                    if (this.view != null) {
                        this.view.step();
                        // The view is stepped inside draw, so it advances once per drawn frame
                        // while timeLeft is positive.
                        this.view.draw(screenGraphics, 120, 150);
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }
}
