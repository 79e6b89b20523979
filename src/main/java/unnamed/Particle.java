package unnamed;

/**
 * A positioned play of a model: it shows the model's current action for its loops (one unless
 * set), then hides and ends itself. A model without frames ends at its first update. A particle
 * with a direction falls by its speed each update, drifting left (2) or right (3), and lives on
 * until its caller drops it.
 */
public class Particle {
	public boolean visible = true;
	public boolean active = true;
	/** Updates played so far; with a duration the particle ends when it reaches it. */
	public int lifetime;
	public int direction;
	public int posX;
	public int posY;
	private Overlay sprite;
	private int speed = 1;
	private int loops = 1;
	private int startPasses;
	private int duration;
	private boolean finished;

	public void setSprite(Overlay sprite) {
		this.sprite = sprite;
		startPasses = sprite == null ? 0 : sprite.getPasses();
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/** Where the particle starts. */
	public void setPosition2(int x, int y) {
		setPosition(x, y);
	}

	public void moveTo(int x, int y) {
		setPosition(x, y);
	}

	/** Plays the given action of the model. */
	public void setFrame(int action) {
		if (sprite != null) {
			sprite.setFrame(action);
		}
	}

	/** The model's action that this particle shows. */
	public void setStyle(int style) {
		setFrame(style);
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/** Starts a play of the given number of loops. */
	public void setLoops(int loops) {
		this.loops = loops;
		start();
	}

	public void start() {
		visible = true;
		active = true;
		finished = false;
		setSprite(sprite);
	}

	public boolean isFinished() {
		return finished;
	}

	public void update() {
		if (finished) {
			return;
		}
		lifetime++;
		if (sprite == null || sprite.getFrameCount() == 0) {
			end();
			return;
		}
		sprite.step();
		if (direction != 0) {
			// a falling particle lives until its caller drops it
			posY += speed;
			posX += direction == 2 ? -speed : direction == 3 ? speed : 0;
		} else if (sprite.getPasses() - startPasses >= loops || duration > 0 && lifetime >= duration) {
			end();
		}
	}

	private void end() {
		visible = false;
		active = false;
		finished = true;
	}

	public void paint(ScreenGraphics g) {
		if (visible && sprite != null) {
			sprite.draw(g, posX, posY);
		}
	}
}
