package unnamed;

/**
 * Holds position, size, offset, speed and lifetime for one sprite. offsetY can be set but has no
 * getter here.
 */
public class SpriteData
{
    private String name;
    private int width;
    private int y;
    private int lifetime;
    private int x;
    private int height;
    private int offsetY;
    private int id;
    private int offsetX;
    private int speed;

    public void setId(final int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setX(final int x) {
        this.x = x;
    }

    public int getX() {
        return this.x;
    }

    /**
     * Relative move. For example, x 10 with moveX(-3) gives 7.
     */
    public void moveX(final int n) {
        this.x += n;
    }

    public void setY(final int y) {
        this.y = y;
    }

    public int getY() {
        return this.y;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void setOffsetX(final int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public void setOffsetY(final int offsetY) {
        this.offsetY = offsetY;
    }

    public void setSpeed(final int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return this.speed;
    }

    public void setLifetime(final int lifetime) {
        this.lifetime = lifetime;
    }

    public int getLifetime() {
        return this.lifetime;
    }
}
