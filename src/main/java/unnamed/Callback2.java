package unnamed;

public interface Callback2 {
    /**
     * Takes a command code, two int arguments and a string.
     */
    public void onAction(int cmd, int p1, int p2, String p3);
}
