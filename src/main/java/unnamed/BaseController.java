package unnamed;

public abstract class BaseController {

	protected Overlay session;

	protected Dispatcher account;

	protected int retries;

	public void open(String toolTitle, String action, byte[] data, byte[] data2)
		{

			session = new Overlay(toolTitle, action, data, data2);

			session.setVisible(true);

		}

	/**
	 * Must follow open(). Until then session is null.
	 */
	public void setMode(int mode)

		{

			session.setFrame(mode);

		}

	public abstract void update();

}
