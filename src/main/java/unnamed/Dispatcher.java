package unnamed;

/**
 * Receives a numbered event with three integer arguments, text and data.
 */
public interface Dispatcher {
    void dispatch(int code, int arg1, int arg2, int arg3, String text, Object data);
}
