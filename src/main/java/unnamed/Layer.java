package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * One tile layer of a map. The file is little-endian: u16 columns, rows, tile width and tile
 * height, then one u32 cell per tile, row by row. A cell packs (tileset << 24) | (flags << 16) |
 * frame: tileset 0 is an empty cell, else tileset and frame count from 1; flags is the drawing
 * transform.
 */
public class Layer {
	private int cols;
	private int rows;
	private int tileWidth;
	private int tileHeight;
	private int[] cells;

	public static Layer loadFromBytes(byte[] data) {
		return data == null ? null : load(new ByteArrayInputStream(data));
	}

	public static Layer loadFromResource(String path) {
		return load("".getClass().getResourceAsStream(path));
	}

	private static Layer load(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			Layer layer = new Layer();
			layer.cols = GameUtils.readShort(in, 1);
			layer.rows = GameUtils.readShort(in, 1);
			layer.tileWidth = GameUtils.readShort(in, 1);
			layer.tileHeight = GameUtils.readShort(in, 1);
			layer.cells = new int[layer.cols * layer.rows];
			for (int i = 0; i < layer.cells.length; i++) {
				layer.cells[i] = GameUtils.readInt(in, 1);
			}
			in.close();
			return layer;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public int getCols() {
		return cols;
	}

	public int getRows() {
		return rows;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	/** The cell at column x, row y; 0 (empty) outside the layer. */
	public int getCellAt(int x, int y) {
		return x < 0 || y < 0 || x >= cols || y >= rows ? 0 : cells[y * cols + x];
	}

	public int getTilesetRef(int cell) {
		return cell >>> 24;
	}

	public int getFlags(int cell) {
		return (cell >> 16) & 0xFF;
	}

	public int getFrameRef(int cell) {
		return cell & 0xFFFF;
	}

	/** The tileset index at a tile, -1 when it is empty. */
	public int getTilesetAt(int x, int y) {
		return getTilesetRef(getCellAt(x, y)) - 1;
	}

	public int getFrameAt(int x, int y) {
		return getFrameRef(getCellAt(x, y)) - 1;
	}
}
