/*
 * Moves a sprite cell by cell along a route string made of pairs, each a letter D, L, R or U
 * followed by one digit for the step count. startRoute parses the first pair into a pixel target.
 * Each stepModel call then adds the speed, in thousandths of a pixel, to an accumulator, and stepX
 * and stepY move whole pixels toward the target. When the target is reached, advanceRoute parses
 * the next pair or ends the route and resumes a waiting script through the stored DataStream.
 * Sprites linked through next form a chain of followers: accumulate, movement, accumulator resets,
 * facing and per-frame updates pass down the chain recursively.
 */
package unnamed;

/**
 * 可移动精灵类，基于 ScriptActor 扩展，支持：
 * 移动路由（routing）、速度控制、目标追踪、方向管理。
 */
public class MoveSprite extends ScriptActor
{

	/** 是否正在按路由移动中 */
	public boolean routing;

	/** 当前路由字符串中的字符索引 */
	protected int charIndex;

	/** 路由字符数组，格式为 "U1R1D1L1"... */
	protected char[] routeChars;

	/** 移动目标 X 坐标（像素） */
	protected int targetX;

	/** 移动目标 Y 坐标（像素） */
	protected int targetY;

	/** X 轴移动速度（千分之像素/帧） */
	protected int speedX = 4000;

	/** Y 轴移动速度（千分之像素/帧） */
	protected int speedY = 4000;

	/** X 轴累计误差（用于亚像素精度模拟） */
	protected int accumX;

	/** Y 轴累计误差 */
	protected int accumY;

	/** 链式移动：跟随的下一个 MoveSprite */
	public MoveSprite next;

	/** 路由完成时是否通知 */
	protected boolean pendingNotify;

	/** 脚本事件监听器（用于通知结果） */
	protected DataStream routeListener;

	/** 路由结束后要恢复的方向 */
	public int savedDirection;

	/** 是否需要从 savedDirection 恢复方向 */
	public boolean resumeFlag;

	public MoveSprite()
	{
	}

	/** 设置事件监听器（用于通知移动结果） */
	public void setListener(DataStream listener)
	{
		this.routeListener = listener;
	}

	/**
	 * 设置路由完成通知开关。
	 * 若为 true，路由结束后将通过 routeListener 发送返回值。
	 */
	public void setPendingNotify(boolean b)
	{
		this.pendingNotify = b;
	}

	/**
	 * 更新方向：根据当前移动方向或 savedDirection 设置朝向。
	 * 同时递归更新链式 next 成员。
	 */
	public void updateDirection()
	{
		// Without a saved direction, walking frames 4 to 7 are turned into standing frames 0 to 3.
		// A saved direction is applied only once and then cleared.
		if (!this.resumeFlag)
		{
			if (getFrame() == 4)
				setFrameIfValid(0);
			else if (getFrame() == 6)
				setFrameIfValid(2);

			if (getFrame() == 5)
				setFrameIfValid(1);
			if (getFrame() == 7)
				setFrameIfValid(3);
		}
		else
		{
			setFrameIfValid(this.savedDirection);
			this.resumeFlag = false;
		}

		if (this.next != null)
			this.next.updateDirection();
	}

	/** 重置亚像素误差累积（并递归 next） */
	public void resetAccum()
	{
		accumX = 0;
		accumY = 0;
		if (this.next != null)
			this.next.resetAccum();
	}

	/** 设置移动速度（X/Y 轴） */
	public void setMoveSpeed(int x, int y)
	{
		this.speedX = x;
		this.speedY = y;
	}

	public int getSpeedX()
	{
		return this.speedX;
	}

	public int getSpeedY()
	{
		return this.speedY;
	}

	/**
	 * 将 x、y 状态传递给下一个关联对象（链式跟随）。
	 * 先保存当前坐标，再应用新坐标。
	 */
	public void moveNext(int x, int y)
	{
		if (this.next != null)
		{
			// The recursion first pushes the follower's old cell on to its own follower, and only
			// then overwrites it. So each sprite in the chain steps into the cell of the one
			// ahead, starting from the tail.
			this.next.moveNext(this.next.getOffsetX(), this.next.getOffsetY());
			this.next.setOffset(x, y);
		}
	}

	/**
	 * 通知 next 对象更新目标位置，链式传播。
	 * 同时根据方向计算 next 的目标坐标（向哪个方向移动一格）。
	 */
	public void updateTarget(int x, int y)
	{
		if (this.next != null)
		{
			// As in moveNext, the tail is updated first. Then the follower faces (x, y) compared
			// with its own origin, for example frame 5 when x is smaller, gets a fresh
			// accumulator, and is given that target and this sprite's cell.
			this.next.updateTarget(this.next.getOriginX(), this.next.getOriginY());
			if (x < this.next.getOriginX())
			{
				this.next.setFrameIfValid(5);
			}
			else if (x > this.next.getOriginX())
			{
				this.next.setFrameIfValid(7);
			}
			else if (y < this.next.getOriginY())
			{
				this.next.setFrameIfValid(6);
			}
			else if (y > this.next.getOriginY())
			{
				this.next.setFrameIfValid(4);
			}
			this.next.resetAccum();
			this.next.setTarget(x, y);
			this.next.setOffset(getOffsetX(), getOffsetY());
		}
	}

	/**
	 * 将当前精灵的坐标和目标点立即同步到 next 链上。
	 */
	public void syncNext()
	{
		if (this.next != null)
		{
			// Puts the whole chain on this sprite's cell and pixel position with the target equal
			// to the origin, so every follower counts as arrived.
			this.next.setOffset(getOffsetX(), getOffsetY());
			this.next.setOrigin(getOriginX(), getOriginY());

			this.next.setTarget(getOriginX(), getOriginY());
			this.next.syncNext();
		}
	}

	/** 设置移动目标坐标 */
	public void setTarget(int x, int y)
	{
		this.targetX = x;
		this.targetY = y;
	}

	public int getTargetX()
	{
		return targetX;
	}

	public int getTargetY()
	{
		return targetY;
	}

	/**
	 * 每帧更新：先调用父类更新，路由中时调用 step() 移动，并递归 next。
	 */
	public void stepModel()
	{
		// The parent update runs before the movement. Followers are updated after this sprite,
		// whether or not it is routing.
		super.stepModel();
		if (this.routing)
		{
			step();
		}
		if (this.next != null)
			this.next.stepModel();
	}

	public boolean isRouting()
	{
		return this.routing;
	}

	/**
	 * 单帧移动处理。
	 * 若已到达目标，继续下一步路由；否则累积误差并移动。
	 */
	public void step()
	{
		// 到达目标后准备下一段移动
		if (atTarget())
		{
			// Arrival does not waste a frame: advanceRoute either ends the route or starts the
			// next pair and moves in the same call.
			advanceRoute();
		}
		else
		{
			// 更新移动累计误差
			accumulate();
			// 移动角色
			moveTowardTarget();
		}
	}

	/** 路由终点处理：路由结束或启动下一段 */
	public void advanceRoute()
	{
		// 路由走到了最后...说明路由结束了
		if (this.charIndex > this.routeChars.length - 1)
		{
			// charIndex grows by 2 per pair, so for "R2U1" (length 4) the route ends once
			// charIndex reaches 4.
			this.routing = false;
			// 调整朝向
			updateDirection();
			// 如果有设定了完成事件 则回调该事件
			notifyFinished();
		}
		else
		{
			// 设置下一步的目标位置
			parseRouteStep();
			// 累加移动距离
			accumulate();
			// 移动角色
			moveTowardTarget();
		}
	}

	/** 通知路由完成 */
	public void notifyFinished()
	{
		if (pendingNotify)
		{
			// 恢复等待中的脚本
			this.routeListener.setFinished(true);
			// Notification is one-shot. routeListener is always set together with pendingNotify in
			// handleCommand.
			pendingNotify = false;
		}
	}

	/** 累加移动量（递归 next） */
	public void accumulate()
	{
		// Both axes are accumulated every frame. Only the axis that differs from the target turns
		// its accumulator into pixels.
		accumX += getSpeedX();
		accumY += getSpeedY();
		if (this.next != null)
			this.next.accumulate();
	}

	/** 判断是否已到达当前目标 */
	public boolean atTarget()
	{
		if (getOriginX() == targetX && getOriginY() == targetY)
			return true;
		return false;
	}

	/** 向目标方向移动（两轴分别处理） */
	public void moveTowardTarget()
	{
		if (getOriginX() != targetX)
		{
			stepX();
		}

		if (getOriginY() != targetY)
		{
			stepY();
		}

		if (this.next != null)
			this.next.moveTowardTarget();
	}

	/**
	 * X 轴单步移动：将 accumX 换算为实际像素偏移，钳位到目标坐标。
	 */
	public void stepX()
	{
		// Only a value strictly above 1000 moves the sprite. With speed 1500, the first frame
		// gives 1500, a 1-pixel move and 500 left over; the next frame gives 2000, a 2-pixel move
		// and 0 left over. The clamp stops it exactly on the target.
		if (accumX > 1000)
		{
			if (getOriginX() > getTargetX())
			{
				this.originX -= accumX / 1000;
				accumX %= 1000;
				this.originX = Math.max(getTargetX(), this.originX);
			}
			else
			{
				this.originX += accumX / 1000;
				accumX %= 1000;
				this.originX = Math.min(getTargetX(), this.originX);
			}
		}
	}

	/** Y 轴单步移动 */
	public void stepY()
	{
		if (accumY > 1000)
		{
			if (getOriginY() > getTargetY())
			{
				this.originY -= accumY / 1000;
				accumY %= 1000;
				this.originY = Math.max(getTargetY(), this.originY);
			}
			else
			{
				this.originY += accumY / 1000;
				accumY %= 1000;
				this.originY = Math.min(getTargetY(), this.originY);
			}
		}
	}

	/**
	 * 绘制精灵。
	 */
	public void paint(ScreenGraphics g, int offsetX, int offsetY)
	{
		super.paint(g, offsetX, offsetY);
	}

	/**
	 * 启动路由移动。
	 * @param route 路由字符串，格式为交替的方向字母+步数，如 "U1R1D1L1"
	 */
	public void startRoute(String route)
	{
		// route must hold whole letter-digit pairs, because parseRouteStep reads the character
		// after each letter.
		this.routeChars = route.toCharArray();
		this.charIndex = 0;
		this.routing = true;
		parseRouteStep();
	}

	/** 设置路由结束后恢复的方向并设置恢复标志 */
	public void setSavedDirection(int dir)
	{
		this.savedDirection = dir;
		this.resumeFlag = true;
	}

	/**
	 * 解析路由字符串中的下一步指令，设置目标坐标并开始移动。
	 * 路由字符格式：D/L/R/U + 步数（单字符数字），如 "D" + "2" 表示向下 2 格。
	 */
	public void parseRouteStep()
	{
		// 获取下一步要走的步数
		int num = routeChars[charIndex + 1] - 48;
		// 先把像素坐标对齐到当前格子的底部中点
		switch (routeChars[charIndex])
		{
		// The step count is the digit character minus '0', so 0 to 9. Example with cells 16×24 and
		// cell (3,5) for "R2": the origin snaps to (56,144), the cell becomes (5,5) and the target
		// is (88,144).
		case 'R':
			setFrameIfValid(7);
			setOrigin(defaultWidth * getOffsetX() + defaultWidth / 2,
					defaultHeight
							* getOffsetY() + defaultHeight);

			// 更新格子坐标
			setOffset(getOffsetX() + num, getOffsetY());
			// 目标坐标 = 当前点像素坐标 + 步数 × 格子像素大小
			setTarget(getOriginX() + num * defaultWidth, getOriginY());
			break;
		case 'L':
			setFrameIfValid(5);
			setOrigin(defaultWidth * getOffsetX() + defaultWidth / 2,
					defaultHeight * getOffsetY() + defaultHeight);
			setOffset(getOffsetX() - num, getOffsetY());
			setTarget(getOriginX() - num * defaultWidth, getOriginY());
			break;
		case 'U':
			setFrameIfValid(6);
			setOrigin(defaultWidth * getOffsetX() + defaultWidth / 2,
					defaultHeight * getOffsetY() + defaultHeight);
			setOffset(getOffsetX(), getOffsetY() - num);
			setTarget(getOriginX(), getOriginY() - num * defaultHeight);
			break;
		case 'D':
			setFrameIfValid(4);
			setOrigin(defaultWidth * getOffsetX() + defaultWidth / 2,
					defaultHeight * getOffsetY() + defaultHeight);
			setOffset(getOffsetX(), getOffsetY() + num);
			setTarget(getOriginX(), getOriginY() + num * defaultHeight);
			break;
		default:
			Debug.log("toSetTarget() " + "出现了 无法解释的 方向 "
					+ routeChars[charIndex]);
		}
		// Even an unknown letter uses up its pair. The target is then left where it was, so the
		// next frame treats the sprite as arrived.
		charIndex += 2;
		resetAccum();
	}

	/**
	 * 处理脚本事件命令（重写 ScriptActor.handleCommand）：
	 * - "initSprite"：加载角色精灵图，同时加载覆盖层
	 * - "setMoveSpeed"：设置 X/Y 移动速度
	 * - "setRoute"：启动路由移动，可选回调通知
	 */
	public void handleCommand(DataStream in, String event)
	{
		// initSprite is handled here alone and returns before the parent handler sees it. Every
		// other event reaches the parent first.
		if (event.equals("initSprite"))
		{
			this.imageName = in.readString();
			this.imageKey = in.readString();
			
			// 加载角色图片
			this.loadSprite(imageKey, imageName);
			
			byte[] imageData = null;
			byte[] animData = null;
			String[] mappingTable = new String[2];
			mappingTable[0] = this.imageName;
			mappingTable[1] = this.imageKey;
			
			// 从资源包中读取两项资源的数据
			try
			{
				ArchiveReader resource = ArchiveReader.open(ArchiveReader.resourcePath);
				byte[][] rawData = new byte[2][0];
				// imageData and animData stay null if the archive can't be opened or reading throws. They
				// become empty arrays if readEntries returns null.
				if (resource != null)
				{
					byte[][] entries = resource
							.readEntries(mappingTable);
					if (entries != null)
					{
						rawData = entries;
					}
					imageData = rawData[0];
					animData = rawData[1];
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			this.model = new Overlay(this.imageKey, this.imageName, animData, imageData);
			this.model.setVisible(true);
			
			return;
		}
		else
		{
			super.handleCommand(in, event);
		}

		if (event.equals("setMoveSpeed"))
		{
			// 先读取 Y 速度，再读取 X 速度
			int ySpeed = in.readInt();
			this.setMoveSpeed(in.readInt(), ySpeed);
		}
		else if (event.equals("setRoute"))
		{
			// The stream must hold the notify flag first and then the route string.
			boolean bl = in.readBoolean();
			String route = in.readString();
			this.startRoute(route);
			this.setPendingNotify(bl);

			// 需要回调：脚本暂停，等待路由结束
			if (bl)
			{
				this.setListener(in);
				// Marking the stream unfinished pauses the calling script. notifyFinished sets it
				// back to finished when the last pair is done.
				in.setFinished(false);
			}
		}
	}
	
}
