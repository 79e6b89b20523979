/*
 * Base drawable holding an optional animation model, origin and offset positions, a facing, and an
 * optional repeating overlay. loadModel builds the model and turns on looping. The frame setters
 * ignore a request when no model is loaded, when the frame is at or beyond getFrameLimit, or when
 * it is already current, so repeated calls do not restart an animation. paint draws only when the
 * sprite is visible and has a model; paintOverlay is separate and draws only while an overlay is
 * set.
 */
package unnamed;

public class Sprite {
	
    public static int defaultWidth = 16;
    public static int defaultHeight = 16;
    protected Overlay model;
    protected boolean visible;
    protected String animPath;
    protected String imagePath;
    protected int originX;
    protected int originY;
    protected int facing;
    protected int offsetX;
    protected int offsetY;
    public String label;
	/**
	 * Frame count recorded by setFrameWithListener when the frame actually changes.
	 */
	public int frame;
	/**
	 * Set true by setFrameWithListener; nothing in this class clears it.
	 */
	public boolean changed;
	public DataStream listener;
	protected RepeatingSprite overlay;
	protected boolean overlayActive;
	protected int overlayOffsetX;
	protected int overlayOffsetY;

    public Overlay getModel() {
		return model;
	}

    public void setOffset(int i, int j) {
        offsetX = i;
        offsetY = j;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setFacing(int i) {
        facing = i;
    }

    public int getFacing() {
        return facing;
    }
    
    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public void setPaths(String animPath, String imagePath) {
        this.animPath = animPath;
        this.imagePath = imagePath;
    }

    public String getAnimPath() {
        return animPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Turns looping on; the two paths passed also become the sprite's animation and image paths.
     */
    public final void loadModel(String animPath, String imagePath, byte animData[], byte imageData[]) {
        model = new Overlay(animPath, imagePath, animData, imageData);
        model.setLooping(true);
        setPaths(animPath, imagePath);
    }

    public final void setFrameIfValid(int i) {
        if (model == null) {
            return;
        }
        if (i >= model.getFrameLimit()) {
            return;
        }
        if (model.getCurrentFrame() != i) {
            model.setFrame(i);
        }
    }

	/**
	 * Like setFrameIfValid, but an actual change also records the frame count, flags changed and
	 * stores the listener. A rejected or repeated frame leaves the previous listener in place.
	 */
	public final void setFrameWithListener(int i, DataStream listener) {
        if (model == null) {
            return;
        }
        if (i >= model.getFrameLimit()) {
            return;
        }
        if (model.getCurrentFrame() != i) {
        	model.setFrame(i);
            frame = model.getFrameCount();
            changed = true;
            this.listener = listener;
        }
	}

    public final int getFrame() {
        if (model == null) {
            return 0;
        }
        return model.getCurrentFrame();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public final Overlay getModelRef() {
        return model;
    }

    public void stepModel() {
        model.step();
    }

    public void paint(ScreenGraphics g, int i, int j) {
        if (!visible) {
            return;
        }
        if (model != null) {
            model.draw(g, i, j);
        }
    }

	public void setOverlay(RepeatingSprite overlay) {
		overlayActive = true;
		this.overlay = overlay;
	}

	public void clearOverlay() {
		this.overlay=null;
		overlayActive=false;
	}

	public void setOverlayOffset(int x, int y) {
		this.overlayOffsetX=x;
		this.overlayOffsetY=y;
	}

	/**
	 * Steps the overlay on every call, so painting twice in one frame advances it twice; the
	 * stored offset is added to x, y.
	 */
	public void paintOverlay(ScreenGraphics g, int x, int y) {
		if(overlayActive==true){
			overlay.update();
			overlay.paintAt(g, x+this.overlayOffsetX, y+this.overlayOffsetY);	
		}
	}

	/**
	 * Returns the same value as getOriginY.
	 */
	public int getOriginYValue() {
		return originY;
	}

	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	public final void clearModel() {
		model=null;
	}

}
