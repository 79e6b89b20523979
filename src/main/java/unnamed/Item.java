package unnamed;

/**
 * A value and label tied to the ScriptLoader passed in.
 */
public class Item {
    private final ScriptLoader owner;
    public Item(final ScriptLoader owner) {
        this.owner = owner;
    }
    public int value;
    public String label;
}
