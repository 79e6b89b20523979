package unnamed;

/**
 * Decides whether a route walker may step onto the tile at column, row.
 */
public interface Filter {
    boolean accept(int column, int row);
}
