package unnamed;

/**
 * One function of a compiled script: its name, its index and its code chunks. Callers fill the
 * fields directly.
 */
public class ScriptFunction {
    String name;
    int index;
    byte[][] data;
}
