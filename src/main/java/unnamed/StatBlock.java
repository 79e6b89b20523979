/*
 * Plain record of public stat and text fields for one entry, holding a final reference to the
 * DataStream passed in; every other field starts at Java defaults.
 */
package unnamed;

public class StatBlock {

	public int level;
    public int exp;
    public int hp;
    public String name;
    public int attack;
    public int defense;
    public int speed;
    public int cost;
    public int rarity;
    public int range;
    public int cooldown;
    public String description;
    public String icon;
    public String sound;
    public int count;
    public String tag;
    public int maxCount;

	private final DataStream owner;

	public StatBlock(DataStream parent) {

		owner = parent;

	}

}
