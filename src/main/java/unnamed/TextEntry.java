/*
 * Holds a text string and an x, y offset set by callers; as a script host it receives commands
 * through handleCommand and ignores every one.
 */
package unnamed;

public class TextEntry implements ScriptHost {

	private String text;

	private int offsetX;

	private int offsetY;

	public DataStream view;

	public TextEntry() {
	}

	public void setText(String s) {
		text = s;
	}

	public String getText() {
		return text;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void handleCommand(DataStream script, String command) {
	}
}
