package unnamed;

public interface Renderable {
    /**
     * Draws onto target at x, y; phase and map come from the caller.
     */
    void render(ScreenGraphics target, int x, int y, int phase, TileMap map);
}
