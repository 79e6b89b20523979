package unnamed;

/**
 * Text helpers for the dialogue and its choice box.
 */
public class TextUtil {

	/**
	 * Turns each "/n" a script writes into the line break the dialogue box knows ('\u0005').
	 */
	public static String wrap(String text) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			if (text.startsWith("/n", i)) {
				out.append('\u0005');
				i++;
			} else {
				out.append(text.charAt(i));
			}
		}
		return out.toString();
	}

	/** Tells the listener of a key on an item: its event id, the kind and code, and its index. */
	public static void sendEvent(View source, int type, int code, Dispatcher listener) {
		if (listener != null) {
			listener.dispatch(source.eventId, type, code, source.index, source.text, source);
		}
	}
}
