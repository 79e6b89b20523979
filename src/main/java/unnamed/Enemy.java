package unnamed;

/**
 * An enemy on the map. It walks on its own tiles (tileX, tileY), a tile at a time in a random
 * direction, inside its box (home plus or minus its ranges) and only onto tiles the map lets it
 * enter. The map checks whether it stands on the hero's tile.
 */
public class Enemy extends MoveSprite {
	/** Frames an enemy stands between two steps. */
	private static final int STEP_WAIT = 30;

	public int homeX;
	public int homeY;
	public int tileX;
	public int tileY;
	public int spawnX;
	public int spawnY;
	public int rangeLeft;
	public int rangeRight;
	public int rangeUp;
	public int rangeDown;
	private MapBounds map;
	private int mode;
	private int wait;
	private String scriptName;

	public void setListener(MapBounds map) {
		this.map = map;
	}

	public void stepModel() {
		super.stepModel();
		if (!atTarget()) {
			accumulate();
			moveTowardTarget();
			return;
		}
		if (map == null || ++wait < STEP_WAIT) {
			return;
		}
		wait = 0;
		// Directions as the walking actions count them: 0 down, 1 left, 2 up, 3 right.
		int direction = GameUtils.randomInt(4);
		int column = tileX + (direction == 1 ? -1 : direction == 3 ? 1 : 0);
		int row = tileY + (direction == 0 ? 1 : direction == 2 ? -1 : 0);
		if (column < homeX - rangeLeft || column > homeX + rangeRight || row < homeY - rangeUp
				|| row > homeY + rangeDown || !map.canMoveTo(column, row)) {
			return;
		}
		setFrameIfValid(4 + direction);
		setTarget(getOriginX() + (column - tileX) * defaultWidth, getOriginY() + (row - tileY) * defaultHeight);
		tileX = column;
		tileY = row;
	}

	public void stopMovement() {
		setTarget(getOriginX(), getOriginY());
	}

	/** Back home after the hero met it; mode 3 keeps showEnemy from showing it again. */
	public void resetState() {
		tileX = homeX;
		tileY = homeY;
		setOrigin(spawnX, spawnY);
		stopMovement();
		mode = 3;
	}

	public int getMode() {
		return mode;
	}

	public void setImage(String scriptName) {
		this.scriptName = scriptName;
	}

	public String getScriptName() {
		return scriptName;
	}
}
