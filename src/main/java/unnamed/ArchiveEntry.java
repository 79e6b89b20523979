package unnamed;

/**
 * Plain holder with no behaviour. Callers fill name, index and data directly.
 */
public class ArchiveEntry {
    String name;
    int index;
    byte[][] data;
}
