/*
 * Holds one piece of equipment's id, name, value, stats and a count, storing whatever callers set
 * with no checks. Every int field starts at 0, which is what EquipInventory relies on when it
 * removes zero-valued items.
 */
package unnamed;

public class EquipItem {
	private int id;
	private String name;
	private int value;
	private int attack;
	private int defense;
	private int speed;
	private int health;
	private int magic;
	private int range;
	private int weight;
	private int count;
	
	public void setAttack(int a){
		attack = a;
	}
	public int getAttack(){
		return attack;
	}
	
	public void setDefense(int d){
		defense = d;
	}
	public int getDefense(){
		return defense;
	}
	
	public void setSpeed(int s){
		speed  = s;
	}
	public int getSpeed(){
		return speed;
	}
	
	public void setHealth(int h){
		health = h;
	}
	public int getHealth(){
		return health;
	}
	
	public void setId(int i){
		id = i;
	}
	public int getId(){
		return id;
	}
	
	public void setName(String n){
		name = n;
	}
	public String getName(){
		return name;
	}
	
	public void setValue(int v){
		value = v;
	}
	public int getValue(){
		return value;
	}
	
	public void setMagic(int m){
		magic = m;
	}
	public int getMagic(){
		return magic;
	}
	
	public void setRange(int r){
		range = r;
	}
	
	public int getRange(){
		return range;
	}
	
	public void setWeight(int w){
		weight = w;
	}
	public int getWeight(){
		return weight;
	}
	
	public void setCount(int c){
		count = c;
	}
	public int getCount(){
		return count;
	}
	/**
	 * Adds a signed amount, so a negative c decrements, with no floor at 0.
	 */
	public void addCount(int c){
		count += c;
	}
	
}
