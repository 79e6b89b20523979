package unnamed;

/**
 * A named value of a compiled script, tied to the ScriptLoader passed in.
 */
public class ScriptSymbol {
    private final ScriptLoader owner;
    public ScriptSymbol(final ScriptLoader owner) {
        this.owner = owner;
    }
    public int value;
    public String label;
}
