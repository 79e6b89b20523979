package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A hotspot of a map: a tile whose script runs when the hero arrives on it. The event file is
 * little-endian: u16 count, then per hotspot u16 column, u16 row and the script path (u8 length
 * and UTF-16LE chars). A missing file has no hotspots.
 */
public class MapObject implements ScriptHost {
	public DataStream script;
	private int x;
	private int y;
	private String name;

	public static MapObject[] loadFromBytes(byte[] data) {
		return load(data == null ? null : new ByteArrayInputStream(data));
	}

	public static MapObject[] loadFromResource(String path) {
		return load("".getClass().getResourceAsStream(path));
	}

	private static MapObject[] load(InputStream in) {
		if (in == null) {
			return new MapObject[0];
		}
		try {
			MapObject[] objects = new MapObject[GameUtils.readShort(in, 1)];
			for (int i = 0; i < objects.length; i++) {
				objects[i] = new MapObject();
				objects[i].x = GameUtils.readShort(in, 1);
				objects[i].y = GameUtils.readShort(in, 1);
				objects[i].name = GameUtils.readString(in, 0);
			}
			in.close();
			return objects;
		} catch (Exception ex) {
			ex.printStackTrace();
			return new MapObject[0];
		}
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String getName() {
		return name;
	}

	/** A hotspot takes no commands. */
	public void handleCommand(DataStream script, String command) {
	}
}
