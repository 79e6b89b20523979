/*
 * Plays a list of Scene entries one at a time; advance moves the current entry along and render
 * draws it. Type 3 entries wait for one of two key presses, and other entries are updated until
 * they report finished. After the last entry, the listener receives a dispatch carrying this
 * player's index and code 2.
 */
package unnamed;

import java.util.Vector;

public class ScriptPlayer {

	private int index;

	private Dispatcher listener;

	private int current;

	private Vector entries;

	public ScriptPlayer() {
		this.entries=new Vector();
	}

	public void setListener(Dispatcher listener) {
		this.listener = listener;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void addEntry(String path, byte[] data, int duration, int x, int y) {
		Scene scene = new Scene(this, path, data, duration, x, y);
		entries.addElement(scene);
	}

	public void addEntry(String imagePath, String dataPath, byte[] imageData, byte[] frameData, int x, int y, int repeatCount) {
		Scene scene = new Scene(this, imagePath, dataPath, imageData, frameData, x, y, repeatCount);
		entries.addElement(scene);
	}

	/**
	 * When the last entry is type 3, current moves past the end of the list, so later advance and
	 * render calls do nothing. For other types, current stays on the last entry, which render
	 * keeps drawing.
	 */
	public void advance() {
		if (current < entries.size()) {
			Scene scn = (Scene) entries.elementAt(current);
			if (scn.type == 3) {
				if (BaseCanvas.isPressed(0x80000)) {
					MainGame.playSound(100);
					if (current < entries.size() - 1) {
						current++;
						startEntry(current);
					} else {
						current++;
						finish();
					}
				} else if (BaseCanvas.isPressed(0x40000)) {
					MenuScreen.gauge = 5;
					MainGame.playSound(0);
					if (current < entries.size() - 1) {
						current++;
						startEntry(current);
					} else {
						current++;
						finish();
					}
				}
			} else {
				scn.update();
				if (scn.isFinished())
					if (current < entries.size() - 1) {
						current++;
						startEntry(current);
					} else {
						finish();
					}
			}
		}
	}

	/**
	 * advance calls this only when moving to a later entry, never for the first one.
	 */
	public void startEntry(int i) {
		((Scene) entries.elementAt(i)).startTime = System.currentTimeMillis();
	}

	private void finish() {
		listener.dispatch(index, 2, 0, 0, null, null);
	}

	public void render(ScreenGraphics grx) {
		if (current < entries.size())
			((Scene) entries.elementAt(current)).draw(grx);
	}

}
