package unnamed;

/**
 * Implementations get menu, group, item and data ids, a string and an action code.
 */
public abstract interface EventHandler {
	public abstract boolean handleEvent(int menuId, int groupId, int itemId,
			int dataId, String data, int action);
}
