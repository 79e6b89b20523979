package unnamed;

/**
 *触摸按钮
 */
public class TouchButton extends ScriptActor {

    public Overlay sprite = new Overlay("/d.sprite", "/d.png", null, null);

    public boolean touched;

    public TouchButton(){
        sprite.setVisible(true);
    }

    public void stepModel(){
        super.stepModel();
        updateHighlight();
    }

    public void updateHighlight(){
        if(touched){
        }
    }

    /**
     * 检查触点是否在按钮附近
     */
    public void checkTouch(int x, int y){
        // A touch counts only within 3 tiles on both axes. For a button at (10,10), a touch at
        // (13,7) hits and one at (14,10) misses.
        int moveX = Math.abs(x - getOffsetX());
        int moveY = Math.abs(y - getOffsetY());
        if(moveX < 4 && moveY < 4){
            touched = true;
        }
        else {
            touched = false;
        }
    }

    public void paint(ScreenGraphics screen, int x, int y){
        super.paint(screen, x, y);
        drawHighlight(screen, x, y);
    }

    public void drawHighlight(ScreenGraphics screen, int x, int y){
        if(touched){
            // The highlight is drawn 32 pixels above the paint position.
            sprite.draw(screen, x, y - 32);
        }
    }
}
