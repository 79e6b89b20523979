/*
 * Draws a tile map by keeping an off-screen buffer a little larger than the screen and filling it
 * in a wrapping way: a map column c always lands at pixel (c × tileWidth) mod drawWidth, and rows
 * work the same way. The constructor reads the map sizes from layer 0, and updateView must run
 * before any drawing because it creates the buffer and sets drawWidth and drawHeight. Each frame
 * the caller sets the touch point; followTouch then redraws either everything or only the edge
 * strips that have newly come into view. paintMap copies the buffer to the screen in four pieces,
 * and drawPart trims each piece to the clip rectangle.
 */
package unnamed;

/**
 * 地图渲染器：负责将 TileMap 的图块渲染到内部缓冲区，并根据触点位置
 * 以 Diff 方式更新绘制，最终输出到屏幕。
 *
 * <p>核心机制：内部维护一个与视窗大小相当的离屏缓冲区 (buffer)。
 * 每次触点移动时只绘制"新露出"的图块列/行（followTouch），
 * 而不是每帧重绘整张图。</p>
 */
public class MapRenderer
{
	/** 触点（玩家）当前的像素坐标 */
	int touchX;

	int touchY;

	/** 上一次渲染时的触点坐标，用于计算移动方向和 Diff 范围 */
	int prevTouchX;

	int prevTouchY;

	/** 上一次渲染时触点所在的单元格坐标，用于 followTouch 的差异检测 */
	int prevCellX;

	int prevCellY;

	/** 离屏缓冲区，尺寸为屏幕可视区域的图块倍数 */
	GameImage buffer;

	/** 缓冲区像素尺寸（= 可视图块数 × 图块像素宽高） */
	int drawWidth;
	int drawHeight;

	/** 可视区域内的列数（含部分露出的列） */
	int visibleCols;

	/** 可视区域内的行数（含部分露出的行） */
	int visibleRows;

	/** 缓冲区对应的画笔 */
	ScreenGraphics graphics;

	/** 输出到屏幕时的裁剪区域 */
	int clipX;
	int clipY;
	int clipWidth;
	int clipHeight;

	TileMap map;

	/** 图块像素宽/高 */
	int tileWidth;
	int tileHeight;

	/** 地图总列数/总行数 */
	int mapCols;
	int mapRows;

	/**
	 * 控制上层图层的绘制开关。
	 * 关闭时只绘制地面图层（Layer 0），开启后追加绘制装饰图层（Layer 1）。
	 */
	boolean showLayer2;

	/** 从 TileMap 中读取地图基本尺寸信息 */
	public void readMapSizes()
	{
		mapCols = map.getLayer(0).getCols();
		mapRows = map.getLayer(0).getRows();
		tileWidth = map.getLayer(0).getTileWidth();
		tileHeight = map.getLayer(0).getTileHeight();
		// The -1 values mark "nothing drawn yet", so the first followTouch call takes the
		// full-redraw branch.
		this.prevCellX = this.prevCellY = -1;
		this.prevTouchX = this.prevTouchY = -1;
	}

	/**
	 * 构造函数。
	 * @param map 关联的 TileMap 实例
	 */
	public MapRenderer(TileMap map)
	{
		this.map = map;
		readMapSizes();
	}

	/**
	 * 设置是否绘制第二地图层（上层装饰层）。
	 * @param isShow true 绘制，false 不绘制
	 */
	public void setShowLayer2(boolean isShow)
	{
		showLayer2 = isShow;
	}

	/**
	 * 设置当前触点像素坐标。
	 */
	public void setTouch(int x, int y)
	{
		touchX = x;
		touchY = y;
	}

	/**
	 * The clip is in target-screen coordinates. Until it is set, its width and height are 0, so
	 * drawPart trims every piece to nothing and paintMap draws nothing.
	 */
	public void setClip(int x, int y, int w, int h)
	{
		clipX = x;
		clipY = y;
		clipWidth = w;
		clipHeight = h;
	}

	/**
	 * 根据屏幕尺寸初始化离屏缓冲区。
	 * @param screenWidth 屏幕宽度
	 * @param screenHeight 屏幕高度
	 */
	public void updateView(int screenWidth, int screenHeight)
	{
		// 计算可视列数：至少比屏幕宽多 1 列，保证边缘无黑边
		visibleCols = screenWidth / tileWidth + 1;
		// For example, with tileWidth 16, a 170-pixel-wide screen gives 10 + 1 = 11 columns plus 1
		// for the remainder of 10, so 12 columns. A 160-pixel-wide screen gives 11 columns, which
		// still leaves a spare column for scrolling.
		if (screenWidth % tileWidth != 0)
			visibleCols++;

		// 计算可视行数：同列数
		visibleRows = screenHeight / tileHeight + 1;
		if (screenHeight % tileHeight != 0)
			visibleRows++;

		// 缓冲区尺寸为可视图块数的整数倍
		drawWidth = visibleCols * tileWidth;
		drawHeight = visibleRows * tileHeight;

		// The new buffer starts blank and the previous tiles are lost, so call redrawAll after
		// changing the view size.
		buffer = GameImage.createBlank(drawWidth, drawHeight);
		graphics = buffer.createCanvas();
	}

	/**
	 * 核心方法：根据触点位置，以 Diff 方式重绘缓冲区。
	 */
	public void followTouch()
	{
		// 计算当前和上次触点所在的单元格坐标
		int cellX = touchX / tileWidth;
		int cellY = touchY / tileHeight;
		int prevTouchCellX = prevTouchX / tileWidth;
		int prevTouchCellY = prevTouchY / tileHeight;

		// 情况1：格子完全没变，不需要重绘
		if (cellX == prevCellX && cellY == prevCellY)
		{
			// The touch point is still in the same cell, so only the pixel position is remembered
			// and prevCellX and prevCellY keep their values.
			prevTouchX = touchX;
			prevTouchY = touchY;
			return;
		}

		// 情况2：第一次渲染 or 触点跨了超过一屏，直接全量重绘
		if (prevCellX == -1 && prevCellY == -1
				|| Math.abs(cellX - prevTouchCellX) >= visibleCols
				|| Math.abs(cellY - prevTouchCellY) >= visibleRows)
		{
			// Draws every visible tile, starting at the touch cell, because the old buffer content
			// cannot be reused.
			drawCells(cellX, cellY, cellX + visibleCols, cellY
					+ visibleRows);
		}
		else
		{
			// 情况3：触点只跨了少量格子，仅更新新露出的边缘图块（Diff 更新）

			// 移动前后所在格子中坐标较小的一个
			int anchorCellX = touchX >= prevTouchX ? prevTouchCellX : cellX;
			// Worked example: tile 16 wide, 12 visible columns, and the touch moves right from x
			// 100 (cell 6) to x 120 (cell 7). The anchor is 6 and the other cell is 7. The new
			// column starts at 6 + 12 = 18 and ends at 18 − 6 + 7 = 19, so only column 18 is
			// drawn.
			int anchorCellY = touchY >= prevTouchY ? prevTouchCellY : cellY;
			// 移动前后所在格子中坐标较大的一个
			int otherCellX = cellX + prevTouchCellX - anchorCellX;
			int otherCellY = cellY + prevTouchCellY - anchorCellY;

			// 竖向条带：新露出的列
			int colStartX;
			int colEndX;
			if (prevTouchX < touchX)       // 向右移动
				colStartX = anchorCellX + visibleCols;
			else                             // 向左移动或不动
				colStartX = anchorCellX;

			// The strip is as wide as the number of cells crossed.
			colEndX = colStartX - anchorCellX + otherCellX;

			// 防零宽保护：保证至少重绘 1 列
			if (colStartX == colEndX)
			{
				// This case is reached when the touch moved on one axis but stayed in the same
				// column. The strip is widened by one column on the side of the movement. When x
				// did not change at all, the strip stays empty and drawCells returns at once.
				if (touchX > prevTouchX)
					colStartX--;
				else if (touchX < prevTouchX)
					colEndX++;
			}
			// 竖向条带的起始行
			int startRow = (prevTouchY <= touchY) ? otherCellY : anchorCellY;
			// 绘制竖向条带
			drawCells(colStartX, startRow, colEndX, startRow
					+ visibleRows);

			// 横向条带：新露出的行
			int rowStripEndX = anchorCellX + visibleCols;
			int rowStartY;
			int rowEndY;
			if (prevTouchY < touchY)       // 向下移动
			{
				rowStartY = anchorCellY + visibleRows;
				rowEndY = otherCellY + visibleRows;
			}
			else                             // 向上移动或不动
			{
				rowStartY = anchorCellY;
				rowEndY = otherCellY;
			}

			// 防零高保护：保证至少重绘 1 行
			if (rowStartY == rowEndY)
			{
				if (touchY > prevTouchY)
					rowStartY--;
				else if (touchY < prevTouchY)
					rowEndY++;
			}

			// The row strip covers the columns from the new cell up to anchor + visibleCols, so
			// its corner cells are drawn again.
			drawCells(otherCellX, rowStartY, rowStripEndX, rowEndY);

		}
		// 记录本次触点位置
		prevCellX = cellX;
		prevCellY = cellY;
		prevTouchX = touchX;
		prevTouchY = touchY;
	}

	/**
	 * 以循环方式绘制缓冲区内的指定矩形范围的图块。
	 *
	 * @param startX          起始列
	 * @param startY          起始行
	 * @param endX            结束列（不含）
	 * @param endY            结束行（不含）
	 */
	public void drawCells(int startX, int startY, int endX,
			int endY)
	{
		// 边界修正：不得超出地图范围
		if (startX < 0)
			startX = 0;
		if (startY < 0)
			startY = 0;
		if (endX > mapCols)
			endX = mapCols;
		if (endY > mapRows)
			endY = mapRows;
		// This return happens when the range lies entirely outside the map, or when a strip has
		// zero width or height.
		if (startX == endX || startY == endY)
			return;

		// 设置画笔裁剪区为整个缓冲区
		graphics.setClip(0, 0, drawWidth, drawHeight);

		// 逐格绘制
		for (int col = startX; col < endX; col++)
		{
			for (int row = startY; row < endY; row++)
			{
				// 地图单元线性索引
				int mapIndex = col
						+ row * this.mapCols;
				// 缓冲区对应的像素坐标（用循环取余实现环绕）
				int px = (col * this.tileWidth) % drawWidth;
				// In the example above, with drawWidth 192, column 18 maps to 288 mod 192 = 96.
				// That is the slot of column 6, which has just scrolled off the screen.
				int py = (row * this.tileHeight) % drawHeight;

				// 绘制地面图层（Layer 0）
				Layer groundLayer = map.getLayer(0);
				int tileW = groundLayer.getTileWidth();
				int tileH = groundLayer.getTileHeight();

				int cellId = groundLayer.getCellAt(col, row);
				int tilesetIdx = groundLayer.getTilesetRef(cellId);
				// A tileset reference of 0 means the cell is filled with a solid colour. Any other
				// value is a 1-based index into the map's tilesets, and the frame reference is
				// 1-based too.
				if (tilesetIdx == 0)
				{
					// 纯色填充（无贴图格）
					graphics.setColor(-16776961);
					graphics.fillRectAlpha(px, py, tileW,
							tileH);
				}
				else
				{
					TileSheet tileset = map.getTileset(tilesetIdx - 1);
					int subTileIdx = groundLayer.getFrameRef(cellId) - 1;
					int transForm = groundLayer.getFlags(cellId);
					if (tileset != null)
						tileset.draw(graphics, px, py, subTileIdx,
								transForm);
				}
				// 绘制上层图层（Layer 1），无贴图格不绘制
				if (showLayer2)
				{
					// Layer 1 is drawn over the ground at the same pixel. Where a cell's reference
					// is 0, the layer-0 tile shows through.
					Layer sideLayer = map.getLayer(1);

					sideLayer.getTileWidth();
					sideLayer.getTileHeight();
					cellId = sideLayer.getCellAt(col, row);
					tilesetIdx = sideLayer.getTilesetRef(cellId);
					if (tilesetIdx != 0)
					{
						TileSheet tileset = map.getTileset(tilesetIdx - 1);
						int subTileIdx = sideLayer.getFrameRef(cellId) - 1;

						int transForm = sideLayer.getFlags(cellId);
						if (tileset != null)
							tileset.draw(graphics, px, py, subTileIdx,
									transForm);
					}
				}
			}
		}
	}

	/** 强制全量重绘整个缓冲区 */
	public void redrawAll()
	{
		// The whole buffer is cleared with one colour first, so any slots outside the map that
		// drawCells skips do not keep old tiles.
		graphics.setColor(-16777216);
		graphics.fillRectAlpha(0, 0, buffer.getWidth(),
				buffer.getHeight());
		int cellX = touchX / this.tileWidth;
		int cellY = touchY / this.tileHeight;
		// 重新渲染可视区域内的所有图块
		drawCells(cellX, cellY, cellX + visibleCols, cellY
				+ visibleRows);
	}

	/** 将环绕存储的缓冲区按四个象限拼接贴到目标画笔上。 */
	public void paintMap(ScreenGraphics target)
	{
		// 计算触点在缓冲区内的余数位置（0 ~ drawWidth/Height）
		int remainderX = touchX % drawWidth;
		// Example: drawWidth 192 and touchX 250 give a remainder of 58, partW 134 and firstW 58.
		// Screen x 0 to 134 shows buffer x 58 to 192, and screen x 134 to 192 shows buffer x 0 to
		// 58, so the touch column appears at the left edge.
		int remainderY = touchY % drawHeight;

		// 分四个象限将缓冲区的四角拼接到目标屏幕
		int partW = drawWidth - remainderX;
		int partH = drawHeight - remainderY;
		int firstH = drawHeight - partH;
		int firstW = drawWidth - partW;
		// 左上角：从 (remainderX, remainderY) → 屏幕 (0,0)
		drawPart(target, 0, 0, partW, partH, -remainderX,
				-remainderY);
		// 右上角
		drawPart(target, partW, 0, firstW, partH, partW,
				-remainderY);
		// 左下角
		drawPart(target, 0, partH, partW, firstH, -remainderX,
				partH);
		// 右下角
		drawPart(target, partW, partH, firstW, firstH,
				partW, partH);
	}

	/**
	 * 在裁剪框内把缓冲区贴到目标区域。
	 * @param drawX   目标区域起始 X
	 * @param drawY   目标区域起始 Y
	 * @param w       目标区域宽度
	 * @param h       目标区域高度
	 * @param screenX 缓冲区绘制位置 X
	 * @param screenY 缓冲区绘制位置 Y
	 */
	public void drawPart(ScreenGraphics g, int drawX, int drawY,
			int w, int h, int screenX, int screenY)
	{
		// 边界裁剪：目标区域不能超出裁剪框
		if (drawX < clipX)
		{
			// Trimming the left edge shrinks the width by the amount cut off. For example, drawX
			// −10 with clipX 0 and w 50 becomes drawX 0 and w 40.
			w = w - clipX + drawX;
			drawX = clipX;
		}
		if (drawY < clipY)
		{
			h = h - clipY + drawY;
			drawY = clipY;
		}
		if (drawX + w > (clipX + clipWidth))
			w = (clipX + clipWidth) - drawX;
		if (drawY + h > (clipY + clipHeight))
			h = (clipY + clipHeight) - drawY;
		if (w <= 0 || h <= 0)
			return;
		g.setClip(drawX, drawY, w, h);
		// The whole buffer is drawn at the shifted position, and the clip set just above limits
		// what appears to this one piece.
		g.drawImage(buffer, screenX, screenY,
				0x10 | 0x4);
	}

}
