package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 图片包装类，封装 Image。
 * 可从 Image、文件路径或字节数据创建，也可创建空白图片。
 */
public class GameImage
{
	Image image;

	// 私有构造函数，禁止外部直接 new，统一通过静态工厂方法创建
	private GameImage()
	{
	}

	/**
	 * 从 Image 构造 GameImage。
	 * @param image 源图片，通过 copy Image 创建新 Image（保证不可变性）
	 */
	public static GameImage fromImage(Image image)
	{
		GameImage gameImage = new GameImage();
		// The copy is immutable, so createCanvas only works on images from createBlank.
		gameImage.image = Image.createImage(image);
		return gameImage;
	}

	/**
	 * 创建空白 GameImage。
	 * @param width  图片宽度
	 * @param height 图片高度
	 */
	public static GameImage createBlank(int width, int height)
	{
		GameImage gameImage = new GameImage();
		// A mutable image, which can be drawn into through createCanvas.
		gameImage.image = Image.createImage(width, height);
		return gameImage;
	}

	/**
	 * 从文件路径加载 GameImage。
	 * @param path 图片文件路径
	 */
	public static GameImage fromPath(String path) throws IOException
	{
		GameImage gameImage = new GameImage();
		gameImage.image = Image.createImage(path);
		return gameImage;
	}

	/**
	 * 从优先的 bytes 或 path 创建 GameImage（两级回退）。
	 * @param path  文件路径（bytes 为 null 时使用）
	 * @param bytes 预加载的图片字节数据（优先使用）
	 */
	public static GameImage fromPathOrBytes(String path, byte[] bytes) throws IOException
	{
		// Any non-null array, even an empty one, takes the bytes path.
		return (bytes != null) ? fromBytes(bytes) : fromPath(path);
	}

	/**
	 * 从内存字节数组加载 GameImage。
	 * @param imageData 图片文件的原始字节数据
	 */
	public static GameImage fromBytes(byte[] imageData)
	{
		GameImage gameImage = new GameImage();
		gameImage.image = Image.createImage(imageData, 0, imageData.length);
		return gameImage;
	}

	/**
	 * 创建与本 GameImage 尺寸相同的画布，供后续绘制操作。
	 * @return 新建的 ScreenGraphics 实例
	 */
	public ScreenGraphics createCanvas()
	{
		ScreenGraphics canvas = new ScreenGraphics(image.getWidth(),
				image.getHeight());
		canvas.setGraphics(image.getGraphics());
		return canvas;
	}

	/**
	 * 获取图片高度（像素）。
	 * @return 图片高度
	 */
	public int getHeight()
	{
		return image.getHeight();
	}

	/**
	 * 获取图片宽度（像素）。
	 * @return 图片宽度
	 */
	public int getWidth()
	{
		return image.getWidth();
	}
}
