package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The animation model: a picture cut into frames, grouped into actions (for characters, actions
 * 0-3 stand facing down, left, up and right, 4-7 walk the same ways). The .sprite file is
 * big-endian: a short action count, then per action a short frame count, then per frame the
 * shorts srcX, srcY, width, height, offsetX, offsetY (from the anchor) and ticks (steps the
 * frame is shown). A model whose files are missing has no frames and draws nothing.
 */
public class Overlay {
	/** Loaded models by path (frames and picture), shared until releaseAll. */
	private static Hashtable loaded = new Hashtable();

	private short[][][] actions;
	private GameImage image;
	private int action;
	private int frame;
	private int ticks;
	private int passes;
	private boolean looping = true;
	private boolean visible = true;

	public Overlay(String spritePath, String pngPath, byte[] spriteData, byte[] pngData) {
		String key = spritePath + "|" + pngPath;
		boolean byPath = spriteData == null && pngData == null;
		Object[] model = byPath ? (Object[]) loaded.get(key) : null;
		if (model == null) {
			GameImage picture = null;
			try {
				picture = GameImage.fromPathOrBytes(pngPath, pngData);
			} catch (Exception ex) {
				// a missing picture draws nothing
			}
			model = new Object[] {readActions(spritePath, spriteData), picture};
			if (byPath) {
				loaded.put(key, model);
			}
		}
		actions = (short[][][]) model[0];
		image = (GameImage) model[1];
	}

	/** A copy that shares the model's frames and picture and plays on its own. */
	public Overlay(Overlay model) {
		actions = model.actions;
		image = model.image;
	}

	/** Drops the shared models; the ones in use keep theirs. */
	public static void releaseAll() {
		loaded.clear();
	}

	private static short[][][] readActions(String path, byte[] data) {
		try {
			InputStream in = data != null ? new ByteArrayInputStream(data) : "".getClass().getResourceAsStream(path);
			DataInputStream sprite = new DataInputStream(in);
			short[][][] actions = new short[sprite.readShort()][][];
			for (int a = 0; a < actions.length; a++) {
				actions[a] = new short[sprite.readShort()][7];
				for (int f = 0; f < actions[a].length; f++) {
					for (int i = 0; i < 7; i++) {
						actions[a][f][i] = sprite.readShort();
					}
				}
			}
			sprite.close();
			return actions;
		} catch (Exception ex) {
			return new short[0][][];
		}
	}

	/** Chooses an action; it starts from its first frame when it is another than the current one. */
	public void setFrame(int action) {
		if (action >= 0 && action < actions.length && action != this.action) {
			this.action = action;
			frame = 0;
			ticks = 0;
		}
	}

	public int getCurrentFrame() {
		return action;
	}

	public int getFrameLimit() {
		return actions.length;
	}

	public int getFrameCount() {
		return action < actions.length ? actions[action].length : 0;
	}

	public int getFrameIndex() {
		return frame;
	}

	/** Times the current action has come back to its first frame. */
	int getPasses() {
		return passes;
	}

	/** One tick: after the frame's ticks the next frame shows; at the end it wraps or holds. */
	public void step() {
		int count = getFrameCount();
		if (count == 0 || ++ticks < actions[action][frame][6]) {
			return;
		}
		ticks = 0;
		if (frame + 1 < count) {
			frame++;
		} else if (looping) {
			frame = 0;
			passes++;
		}
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/** Draws the current frame with its offset from the anchor (x, y). */
	public void draw(ScreenGraphics g, int x, int y) {
		if (!visible || image == null || getFrameCount() == 0) {
			return;
		}
		short[] f = actions[action][frame];
		g.drawRegion(image, f[0], f[1], f[2], f[3], 0, x + f[4], y + f[5], 20);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getWidth() {
		return getFrameCount() > 0 ? actions[action][frame][2] : 0;
	}

	public int getHeight() {
		return getFrameCount() > 0 ? actions[action][frame][3] : 0;
	}

	public void setImage(GameImage image) {
		this.image = image;
	}
}
