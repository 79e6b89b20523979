/*
 * Base for controllers that build an Overlay from paths or raw bytes in open(), show it, then
 * choose its frame via setMode; subclasses supply update().
 */
package unnamed;

public abstract class BaseController {

	protected Overlay model;

	protected Dispatcher listener;

	protected int eventId;

	public void open(String animPath, String imagePath, byte[] animData, byte[] imageData)
		{

			model = new Overlay(animPath, imagePath, animData, imageData);

			model.setVisible(true);

		}

	/**
	 * Must follow open(). Until then model is null.
	 */
	public void setMode(int mode)

		{

			model.setFrame(mode);

		}

	public abstract void update();

}
