package unnamed;

/**
 * Decides whether itemId passes under the given filterMode.
 */
public interface Filter {
    boolean accept(int itemId, int filterMode);
}
