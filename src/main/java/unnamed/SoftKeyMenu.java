package unnamed;

public class SoftKeyMenu extends Actor
{
	private Actor softKeyLeft; // 左软键绑定的菜单项
	private Actor softKeyRight; // 右软键绑定的菜单项
	private Actor softKeyUp;    // 上方向键绑定的菜单项
	private Actor softKeyDown;  // 下方向键绑定的菜单项

	public void setSoftKeys(Actor softkeyleft, Actor softkeyright, Actor direct_up, Actor direct_down)
	{
		this.softKeyLeft = softkeyleft;
		this.softKeyRight = softkeyright;
		this.softKeyUp = direct_up;
		this.softKeyDown = direct_down;
	}

	public Actor getSoftKeyRight()
	{
		return softKeyRight;
	}

	public Actor getSoftKeyLeft()
	{
		return softKeyLeft;
	}

	public Actor getSoftKeyUp()
	{
		return softKeyUp;
	}

	public Actor getSoftKeyDown()
	{
		return softKeyDown;
	}

	public void setSoftKeyLeft(Actor softKeyLeft) {
		this.softKeyLeft = softKeyLeft;
	}

	public void setSoftKeyRight(Actor softKeyRight) {
		this.softKeyRight = softKeyRight;
	}

	/**
	 * 设置项高度
	 * @param height int
	 */
	public void setItemHeight(int height)
	{
		// The height lives in Actor's field, which getHeight reads back.
		super.height = height;
	}
	/**
	 * 获取项高度
	 * @return int
	 */
	public int getHeight()
	{
		return super.height;
	}
	/**
	 * 设置显示文字
	 * @param str String
	 */
	public void setLabel(String str)
	{
		super.name = str;
	}
	/**
	 * 选定操作
	 */
	public void update()
	{
		fireSoftKey();
	}
	/**
	 * 根据当前按下的键向处理器发送事件
	 */
	public void fireSoftKey()
	{
		// Only the first pressed key in this order fires. Key 262144 is reported as 131136, and
		// the two middle keys send no name.
		if (BaseCanvas.isPressed(8200))
		{
			super.menu.drawText(super.menu.mode, super.menu.anchor, 8200, super.name);
		}
		else if (BaseCanvas.isPressed(16896))
		{
			super.menu.drawText(super.menu.mode, super.menu.anchor, 16896, super.name);
		}
		else if (BaseCanvas.isPressed(32800))
		{
			super.menu.drawText(super.menu.mode, super.menu.anchor, 32800, null);
		}
		else if (BaseCanvas.isPressed(65664))
		{
			super.menu.drawText(super.menu.mode, super.menu.anchor, 65664, null);
		}
		else if (BaseCanvas.isPressed(131136) || BaseCanvas.isPressed(262144))
		{
			super.menu.drawText(super.menu.mode, super.menu.anchor, 131136, super.name);
		}
	}

	/**
	 * 按状态设置颜色并绘制文字，未列出的状态不绘制文字
	 * @param g Graphics
	 */
	public void renderAlpha(ScreenGraphics g, int logicStatus)
	{
		// Statuses not listed here only draw nothing. 0 also falls into default.
		switch (logicStatus)
		{
			case 3:
			case 4:
			case 14:
			case 19:
			case 20:
			case 21:
			case 24:
			case 25:
			case 27:
			case 28:
			case 29:
			case 34:
			case 35:
				g.setColor(-13233660);
				break;
			case 11:
			case 31:
			case 32:
				g.setColor(-2396);
				break;
			default:
				logicStatus = 0;
		}
		// name must be non-null and the status must be listed for text to be drawn.
		if (name != null && logicStatus != 0)
		{
			g.drawString(name, x, y + offsetY,
					0x10 | 0x4);
		}
	}

	public void renderBase(ScreenGraphics g)
	{
	}

	public void renderNoCursor(ScreenGraphics g)
	{
	}

	/**
	 * 按状态设置颜色、绘制文字左侧的图标，再绘制文字；未列出的状态不绘制文字
	 *
	 * @param g
	 *            Graphics
	 * @param logicStatus
	 *            int
	 */
	public void renderOverlay(ScreenGraphics g, int logicStatus)
	{
		// Icons sit left of x at per-status offsets and are drawn even when name is null.
		switch (logicStatus)
		{
		case 3:
			g.setColor(-2396);
			g.drawImage(UiResources.selectFrameImage, x - 23, y + offsetY - 2, 0x10 | 0x4);
			break;
		case 4:
			g.setColor(-2396);
			g.drawImage(UiResources.selectFrameImage, x - 10, y + offsetY - 2, 0x10 | 0x4);
			break;
		case 11:
			// Without highlight, status 11 gets the text colour only and no box.
			if (Cursor.useAltIcon)
			{
				g.setColor(-13168380);
				g.drawImage(UiResources.boxImage, x - 5, y + offsetY - 2, 0x10 | 0x4);
				break;
			}
			g.setColor(-2396);
			break;
		case 14:
			g.setColor(-2396);
			g.drawImage(UiResources.selectFrameImage, x - 6, y + offsetY - 2, 0x10 | 0x4);
			break;
		case 19:
		case 21:
		case 25:
		case 28:
		case 35:
			g.setColor(-2396);
			break;
		case 20:
		case 24:
		case 27:
		case 29:
		case 34:
			g.setColor(-2396);
			g.drawImage(UiResources.blueBoxImage, x - 22, y + offsetY - 2, 0x10 | 0x4);
			break;
		case 31:
		case 32:
			g.setColor(-13168380);
			g.drawImage(UiResources.boxImage,
					x - 6, y + offsetY - 1,
					0x10 | 0x4);
			break;
		default:
			logicStatus = 0;
		}
		if (name != null && logicStatus != 0)
		{
			g.drawString(name, x, y + offsetY, 0x10 | 0x4);
		}
	}

}
