package unnamed;

/**
 * Receives a numbered event from a component: a value and a code whose meaning the sender sets,
 * an index, text and the sender.
 */
public interface Dispatcher {
    void dispatch(int eventId, int value, int code, int index, String text, Object source);
}
