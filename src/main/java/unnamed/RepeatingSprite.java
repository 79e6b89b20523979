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
	
	public void init(String infoKey, String configKey, byte[] infoData, byte[] configData, int x, int y) {
		open(infoKey, configKey, infoData, configData);
		frameCount = session.getFrameCount();
		posX = x;
		posY = y;		
	}
	public void startRepeat(int count) {
		repeatsLeft = count;
		running = true;
	}
	/**
	 * A pass ends once the last frame has shown and the frame index is back at 0. A count of -1
	 * loops forever and never notifies. When the count runs out, playback stops and account is
	 * notified once.
	 */
	@Override
	public void update(){
		if (!running) {
			return;
		}
		if (repeatsLeft == -1) {
			session.step();
			return;
		}
		if (repeatsLeft > 0) {
			session.step();
			if (session.getFrameIndex() + 1 >= frameCount) {
				waiting = true;
			}
		}
		if (!waiting || session.getFrameIndex() != 0) {
			return;
		}
		waiting = false;
		repeatsLeft--;
		if (repeatsLeft >= 1) {
			return;
		}
		running = false;
		if (account != null) {
			account.dispatch(retries, 1, 0, 0, null, null);
		}
	}
	
	public void paintFrame(ScreenGraphics s) {
		if (!running) {
			return;
		}
		s.resetClip();
		session.draw(s, posX, posY);
	}

	public void paintAt(ScreenGraphics s, int x, int y) {
		if (!running) {
			return;
		}
		s.resetClip();
		session.draw(s, x, y);
	}
	@Override
	public void setMode(int mode) {
		super.setMode(mode);
		// A new mode can have a different frame count.
		frameCount = session.getFrameCount();
	}
}
