/*
 * Abstract base for screen entities that carry a position, frame size and index, draw offsets and
 * a ListMenu. Each of the four final render methods either delegates to an attached Cursor or
 * falls back to a subclass hook. The Cursor paths pass the actor's offsets plus either its frame
 * width or its frame index. Every render method then calls the matching overlay or alpha hook with
 * the menu's mode. The At variants draw at the given coordinates and then store them as the
 * actor's position, and globalOffset and cursorValue are static, so every actor shares them.
 */
package unnamed;

public abstract class Actor {
    protected boolean activated;
    protected ListMenu menu;
    protected Cursor cursor;
    /**
     * Set only by setCursor and never cleared here, so once a cursor is attached the render
     * methods stop using the renderNoCursor and renderBase fallbacks.
     */
    protected boolean hasCursor;
    public int frameWidth;
    public int frameHeight;
    protected int frameIndex;
    public int x;
    public int y;
    public int overlayX;
    public int overlayY;
    public String name;
    public int height;
    public int offsetX;
    public int offsetY;
    public static int globalOffset;
    /**
     * In renderCursor it swaps the main cursor paint for the overlay paint, and in renderAlt it
     * suppresses cursor painting; renderAt and renderAltAt ignore it.
     */
    private boolean hidden;
    public static int cursorValue;

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static void setGlobalOffset(int offset) {
        globalOffset = offset;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setCursor(Cursor cursor) {
        this.hasCursor = true;
        this.cursor = cursor;
    }

    public void setFrameIndex(int index) {
        this.frameIndex = index;
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setMenu(ListMenu menu) {
        this.menu = menu;
    }

    public void activate() {
        this.activated = true;
    }

    public void setFrameWidth(int width) {
        this.frameWidth = width;
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public void setFrameHeight(int height) {
        this.frameHeight = height;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * menu must be set before any render call, because menu.mode is read on every path; a hidden
     * actor with no Cursor.overlay paints no cursor but still gets its overlay hook.
     */
    public final void renderCursor(ScreenGraphics g, int anchor) {
        if (this.hasCursor) {
            if (!this.hidden) {
                this.cursor.paintMain(g, this.x, this.y, this.offsetX, this.offsetY, this.getFrameWidth(), anchor);
            } else if (Cursor.overlay != null) {
                cursorValue = this.getFrameHeight();
                this.cursor.setOverlayLevel(cursorValue);
                this.cursor.paintOverlay(g, this.overlayX, this.overlayY);
            }
        } else {
            this.renderNoCursor(g);
        }

        this.renderOverlay(g, this.menu.mode);
    }

    public final void renderAt(ScreenGraphics g, int x, int y, int anchor) {
        if (this.hasCursor) {
            this.cursor.paintMain(g, x, y, this.offsetX, this.offsetY, this.getFrameWidth(), anchor);
        } else {
            this.renderNoCursor(g);
        }

        this.x = x;
        this.y = y;
        this.renderOverlay(g, this.menu.mode);
    }

    public final void renderAlt(ScreenGraphics g, int anchor) {
        if (this.hasCursor) {
            if (!this.hidden) {
                // The frame index takes the place of the frame width that paintMain receives.
                this.cursor.paintAlt(g, this.x, this.y, this.offsetX, this.offsetY, this.getFrameIndex(), anchor);
            }
        } else {
            this.renderBase(g);
        }

        this.renderAlpha(g, this.menu.mode);
    }

    public final void renderAltAt(ScreenGraphics g, int x, int y, int anchor) {
        if (this.hasCursor) {
            this.cursor.paintAlt(g, x, y, this.offsetX, this.offsetY, this.getFrameIndex(), anchor);
        } else {
            this.renderBase(g);
        }

        this.x = x;
        this.y = y;
        this.renderAlpha(g, this.menu.mode);
    }

    public int getHeight() {
        return this.height;
    }

    public abstract void update();

    public abstract void renderBase(ScreenGraphics g);

    public abstract void renderAlpha(ScreenGraphics g, int mode);

    public abstract void renderNoCursor(ScreenGraphics g);

    public abstract void renderOverlay(ScreenGraphics g, int mode);
}
