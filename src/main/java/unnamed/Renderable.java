package unnamed;

public interface Renderable {
    /**
     * TileMap calls this before each priority pass of a layer with the layer and the last and next
     * priority, with 100, 100, 100 when the map is drawn whole, and with -1, -1, -1 at the end.
     */
    void render(ScreenGraphics target, int layer, int lastPriority, int priority, TileMap map);
}
