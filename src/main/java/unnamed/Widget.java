/*
 * Base for on-screen elements that hold position, size and visibility. Sizes pass through setters
 * that throw IllegalArgumentException when negative. The constructors use these setters too, so a
 * new widget of negative size fails at once.
 */
package unnamed;

public abstract class Widget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean visible = true;

    public Widget() {
        this.setWidth(0);
        this.setHeight(0);
    }

    public Widget(int width, int height) {
        this.setWidth(width);
        this.setHeight(height);
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Zero is allowed, and the no-argument constructor uses it.
     */
    protected void setWidth(int width) {
        if (width < 0) {
            throw new IllegalArgumentException();
        } else {
            this.width = width;
        }
    }

    protected void setHeight(int height) {
        if (height < 0) {
            throw new IllegalArgumentException();
        } else {
            this.height = height;
        }
    }
}
