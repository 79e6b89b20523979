package unnamed;

/**
 * TileMap hands each map object it reads over: its type, its id, its x and y in pixels, its label
 * and its packed position.
 */
public interface EventHandler {
	boolean handleEvent(int type, int objectId, int x, int y,
			String label, int position);
}
