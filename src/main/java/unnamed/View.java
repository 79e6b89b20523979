package unnamed;

import java.util.Vector;

/**
 * A focusable view. A root view holds items; one item in the tree has the focus (focused),
 * and the keys the canvas receives go to it while its root is the current view.
 */
public class View extends Widget {
	public static View current;
	public static View focused;
	protected Dispatcher listener;
	protected int eventId;
	protected int index;
	protected int normalColor;
	protected String text;
	protected SkinBorder border;
	private View parent;
	private Vector items = new Vector();

	public static void pressKey(int code) {
		if (focused != null && focused.parent == current) {
			focused.handleKeyDown(code);
		}
	}

	public static void repeatKey(int code) {
		if (focused != null && focused.parent == current) {
			focused.handleKeyRepeat(code);
		}
	}

	public static void releaseKey(int code) {
		if (focused != null && focused.parent == current) {
			focused.handleKeyUp(code);
		}
	}

	public void setListener(Dispatcher listener) {
		this.listener = listener;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public void setPosition(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		setWidth(width);
		setHeight(height);
	}

	/** Places this item at (x, y) inside its parent, with the parent's listener and event id. */
	public void init(View parent, int kind, int x, int y, int width, int height) {
		this.parent = parent;
		setPosition(parent.x + x, parent.y + y, width, height);
		listener = parent.listener;
		eventId = parent.eventId;
		parent.items.addElement(this);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFontColor(int color) {
		normalColor = color;
	}

	public void setBorder(SkinBorder border) {
		this.border = border;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void select() {
		focused = this;
	}

	public View getFocused() {
		return focused;
	}

	/** Paints the items of this view. */
	public void draw(ScreenGraphics g) {
		for (int i = 0; i < items.size(); i++) {
			((View) items.elementAt(i)).paint(g);
		}
	}

	/** The focused item is framed by its border. */
	public void paint(ScreenGraphics g) {
		if (border != null && getFocused() == this) {
			border.paintByStyle(g, x, y, width, height);
		}
	}

	public void handleKeyDown(int code) {
	}

	public void handleKeyUp(int code) {
	}

	public void handleKeyRepeat(int code) {
	}
}
