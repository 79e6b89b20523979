/*
 * Sprite subclass exposing its level and points as X and Y offsets, plus the inherited model.
 */
package unnamed;

public class ItemSlot extends Sprite {
	
	private int level;
    private int points;
    private int cursor = 0;
    
	
	public int getOffsetX()
	{
		return level;
	}

	public int getOffsetY()
	{
		return points;
	}

	public Overlay getModel()

	{
				return model;

	}

	
	
}
