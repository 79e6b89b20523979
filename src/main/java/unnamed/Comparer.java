package unnamed;

/**
 * Orders two elements for GameUtils.sort by the given key; negative, zero or positive.
 */
public interface Comparer {
	int compareSprites(Object a, Object b, int key, boolean descending);
}
