package unnamed;

public class RepeatingSprite extends BaseController{
	
	protected boolean running;
	//变量-位置
	private int posX;
	private int posY;
	//变量-控制
	private int frameCount;
	private boolean waiting;
	private int repeatsLeft;
	
	public void init(String animPath, String imagePath, byte[] animData, byte[] imageData, int x, int y) {
		open(animPath, imagePath, animData, imageData);
		frameCount = model.getFrameCount();
		posX = x;
		posY = y;		
	}
	public void startRepeat(int count) {
		repeatsLeft = count;
		running = true;
	}
	/**
	 * A pass ends once the last frame has shown and the frame index is back at 0. A count of -1
	 * loops forever and never notifies. When the count runs out, playback stops and listener is
	 * notified once.
	 */
	@Override
	public void update(){
		if (!running) {
			return;
		}
		if (repeatsLeft == -1) {
			model.step();
			return;
		}
		if (repeatsLeft > 0) {
			model.step();
			if (model.getFrameIndex() + 1 >= frameCount) {
				waiting = true;
			}
		}
		if (!waiting || model.getFrameIndex() != 0) {
			return;
		}
		waiting = false;
		repeatsLeft--;
		if (repeatsLeft >= 1) {
			return;
		}
		running = false;
		if (listener != null) {
			listener.dispatch(eventId, 1, 0, 0, null, null);
		}
	}
	
	public void paintFrame(ScreenGraphics s) {
		if (!running) {
			return;
		}
		s.resetClip();
		model.draw(s, posX, posY);
	}

	public void paintAt(ScreenGraphics s, int x, int y) {
		if (!running) {
			return;
		}
		s.resetClip();
		model.draw(s, x, y);
	}
	@Override
	public void setMode(int mode) {
		super.setMode(mode);
		// A new mode can have a different frame count.
		frameCount = model.getFrameCount();
	}
}
