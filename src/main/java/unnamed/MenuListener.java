package unnamed;

public interface MenuListener {
    /**
     * Takes the menu's event type, the key's code and game key, and the chosen entry's text.
     */
    public void onAction(int eventType, int keyCode, int key, String identifier);
}
