/*
 * Keeps equipment in three groups capped at 10 items each, plus a separate selected list, all in
 * static Vectors shared by every instance. Each EquipItem's stats are filled from the row of
 * /allEquip.db keyed by its id. New items fill the first group, then spill to the second and third
 * only while MainGame.actors has more than one or two entries, so group k lines up with actor k.
 * Most group methods take an index 0 to 2 and use an empty Vector for any other index; isGroupFull
 * and clearGroup count groups from 1.
 */
package unnamed;

import java.util.Vector;

public class EquipInventory {
	
	public  static      Vector         primaryItems;
	public static       Vector         secondaryItems;
	public static       Vector         tertiaryItems;
	public static       Vector         selectedItems;
	/**
	 * Set by containsInVector to the position of its match; addOrIncrement reads it straight after
	 * that call, so nothing may run between the two.
	 */
	public int lastIndex;
	public boolean enabled;
	
	/**
	 * Each construction replaces all four static Vectors, so creating another instance empties
	 * every group and the selected list for all code that reads these fields.
	 */
	public EquipInventory(){
		
		primaryItems       = new Vector();
		secondaryItems     = new Vector();
		tertiaryItems      = new Vector();
		selectedItems      = new Vector();
		
	}
	
	/**
	 * Each loader reads one column of the item's row, keyed by the id as a decimal string: name 1,
	 * attack 4, magic 5, health 6, defense 7, range 8, speed 10, weight 11. The numeric loaders
	 * use Integer.parseInt, so a non-numeric cell throws NumberFormatException.
	 */
	public void loadName(EquipItem item, int id){
		item.setName(StringTable.getString("/allEquip.db", id+"",1));
	}
	public void loadAttack(EquipItem item, int id){
		item.setAttack(Integer.parseInt(StringTable.getString("/allEquip.db", id+"",4)));
	}
	public void loadDefense(EquipItem item, int id){
		item.setDefense(Integer.parseInt(StringTable.getString("/allEquip.db", id+"",7)));
	}
	public void loadSpeed(EquipItem item, int id){
		item.setSpeed(Integer.parseInt(StringTable.getString("/allEquip.db", id+"",10)));
	}
	public void loadMagic(EquipItem item, int id){
		item.setMagic(Integer.parseInt(StringTable.getString("/allEquip.db",id+"",5)));
	}
	public void loadRange(EquipItem item, int id){
		item.setRange(Integer.parseInt(StringTable.getString("/allEquip.db",id+"",8)));
	}
	public void loadWeight(EquipItem item, int id){
		item.setWeight(Integer.parseInt(StringTable.getString("/allEquip.db",id+"",11)));
	}		
	public void loadHealth(EquipItem item, int id){
		item.setHealth(Integer.parseInt(StringTable.getString("/allEquip.db", id+"",6)));
	}
	
	/**
	 * Fullness is cumulative: g of 2 is true only when both the first and second groups hold
	 * exactly 10, so a partly filled first group makes every g report false; g outside 1 to 3
	 * returns false.
	 */
	public boolean isGroupFull(int g){
		switch(g){
		case 1:
			if(primaryItems.size() == 10){
				return true;
			}
			break;
		case 2:
			if(primaryItems.size() ==    10 &&
			   secondaryItems.size() == 10){
				return true;
			}
			break;
		case 3:
			if(primaryItems.size() == 10 &&
			   secondaryItems.size() == 10 &&
			   tertiaryItems.size() == 10){
				return true;
			}
			
			break;
		default:
			break;
		}
	return false;	
	}
	
	/**
	 * The value field stays at its default 0 until refreshValue reads column 2. Example: with 10
	 * primary items and two actors the item goes to addToSecondary; with one actor it is stored
	 * nowhere.
	 */
	public void addItem(int id){
		EquipItem item = new EquipItem();
		item.setId(id);
		
		loadName(item, id);
		loadAttack(item, id);
		loadDefense(item, id);
		loadSpeed(item, id);
		loadHealth(item, id);
		loadMagic(item, id);
		loadRange(item, id);
		loadWeight(item, id);
		
		if(primaryItems.size() < 10){
			primaryItems.addElement(item);	
		}else if(MainGame.actors.size() > 1){
			addToSecondary(item);	
		}
		
	}
	public void addToSecondary(EquipItem item){
		
		if(secondaryItems.size() < 10){
			secondaryItems.addElement(item);	
		}else if(MainGame.actors.size() > 2){
			addToTertiary(item);		
		}
	}
	public void addToTertiary(EquipItem item){
		if(tertiaryItems.size() < 10){
			tertiaryItems.addElement(item);	
		}	
	
	}

	/**
	 * Sets the value of the first item with this id, then passes g as the actor index to
	 * applyToActor, so g must also be a valid position in MainGame.actors. If the id is absent
	 * nothing changes and no bonus is applied.
	 */
	public void refreshValue(int g, int id) {
		Vector v = new Vector();
		switch(g){
		case 0:
			v = primaryItems;
			break;
		case 1:
			v = secondaryItems;
			break;
		case 2:
			v = tertiaryItems;
			break;
		default:
			break;
		}
		
		for(int x = 0 ; x < v.size() ; x ++){
			if( ((EquipItem) v.elementAt(x)).getId() == id){
				
				
				String val = StringTable.getString("/allEquip.db", id + "", 2);
				((EquipItem) v.elementAt(x)).setValue(Integer.parseInt(val));
				EquipInventory.applyToActor(g, id);
				
				return;
			}
		}
		
		
	}
	// adds the equip's bonus to the actor at that index: bonus type from column 16, amount from column 15
	public static void applyToActor(int actor, int id){ 
		
		// Type 1 raises max health and type 2 max mana by the column 15 amount; any other type
		// leaves the actor untouched.
		String bonus;
		switch(Integer.parseInt(StringTable.getString("/allEquip.db", id+"",16))){
		case 1:
			bonus       = StringTable.getString("/allEquip.db", id+"",15);
			((PlayerStats)MainGame.actors.elementAt( actor)).addMaxHealth(Integer.parseInt(bonus)); 
			
			break;
		case 2:
			bonus       = StringTable.getString("/allEquip.db", id+"",15);
			((PlayerStats)MainGame.actors.elementAt( actor)).addMaxMana(Integer.parseInt(bonus)); 
			
			break;
		default:
			break;
		}	
		
	}
	
	public boolean containsId(int g,  int id){
		Vector v = new Vector();
		switch(g){
		case 0:
			v = primaryItems;
			break;
		case 1:
			v = secondaryItems;
			break;
		case 2:
			v = tertiaryItems;
			break;
		default:
			break;
		}
		
		
		for(int x = 0 ; x < v.size() ; x ++){
			if( ((EquipItem) v.elementAt(x)).getId() == id){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * index is a position, not an id; an unknown g gives an empty Vector, so elementAt throws
	 * ArrayIndexOutOfBoundsException, as it does for any index past the end.
	 */
	public void setItemValue(int g, int index, int newValue){ 
		Vector v = new Vector();
		switch(g){
		case 0:
			v = primaryItems;
			break;
		case 1:
			v = secondaryItems;
			break;
		case 2:
			v = tertiaryItems;
			break;
		default:
			break;
		}


		((EquipItem)v.elementAt(index)).setValue(newValue);
	}
	
	/**
	 * Returns the position of the first item with value v, or 100 when none matches, so callers
	 * test against 100 rather than -1.
	 */
	public static int indexOfValue(int g, int v){ 
		EquipItem[] items = getItems(g);
		for(int x = 0 ; x < items.length ; x ++){
			if(items[x].getValue() == v){
				return x;
			}
		}
		return 100;
		
	}
	
	public int[] getIds(int g){
		Vector v = new Vector();
		switch(g){
		case 0:
			v = primaryItems;
			break;
		case 1:
			v = secondaryItems;
			break;
		case 2:
			v = tertiaryItems;
			break;
		default:
			break;
		}
		int[] ids = new int[v.size()];
		for(int x = 0 ; x < ids.length ; x ++){
			ids[x] = ((EquipItem) v.elementAt(x)).getId();	
		}
		
		return ids;
	}
	/**get the values of the items in group g*/
	public int[] getValues(int g){
		Vector v = new Vector();
		switch(g){
		case 0:
			v = primaryItems;
			break;
		case 1:
			v = secondaryItems;
			break;
		case 2:
			v = tertiaryItems;
			break;
		default:
			break;
		}
		int[] ids = new int[v.size()];
		for(int x = 0 ; x < v.size() ; x ++){
			ids[x] = ((EquipItem) v.elementAt(x)).getValue();	
		}
		
		return ids;
	}
	
	
	/**
	 * The element fetched at x is removed, so the group shrinks by one and later items shift down.
	 */
	public void removeAt(int g, int x){
		Vector v = new Vector();
		switch(g){
		case 0:
			v = primaryItems;
			break;
		case 1:
			v = secondaryItems;
			break;
		case 2:
			v = tertiaryItems;
			break;
		default:
			break;
		}
		v.removeElement(v.elementAt(x));
	}
	
	/**
	 * Installs a fresh Vector instead of emptying the old one, so references taken earlier keep
	 * their items; clearGroup empties in place.
	 */
	public void resetGroup(int g){
		switch(g){
		case 0:
			primaryItems = new Vector();
			break;
		case 1:
			secondaryItems = new Vector();
			break;
		case 2:
			tertiaryItems = new Vector();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Mode 0 shifts later groups down: g 3 moves the second group into the first, then the third
	 * into the second, leaving the third empty and dropping the old first-group items. For g 3,
	 * mode 1 shifts only the third; other modes empty the last group named.
	 */
	public void clearGroup(int g, int mode){
		switch(g){
		case 1:
			primaryItems.removeAllElements();
			break;
		case 2:
			if(mode == 0){
				moveSecondaryToPrimary();
			}else{
				secondaryItems.removeAllElements();
			}
			break;
		case 3:
			if(mode == 0){moveSecondaryToPrimary(); moveTertiaryToSecondary();}
			else if(mode == 1){
				moveTertiaryToSecondary();
			}else{
				tertiaryItems.removeAllElements();
			}
			
			break;
		}
		
	}
	/**
	 * The items are copied out first because the same Vector stays in secondaryItems and is
	 * emptied; the first group gets a new Vector with them in order.
	 */
	public void moveSecondaryToPrimary(){
		EquipItem[] newPrimary = new EquipItem[secondaryItems.size()];
		secondaryItems.copyInto(newPrimary);
		primaryItems = new Vector();
		secondaryItems.removeAllElements();
		for(int x = 0 ; x < newPrimary.length ; x++){
			primaryItems.addElement(newPrimary[x]);
		}
	}
	/**
	 * The copy must be taken before the clear, since the third group's Vector is emptied in place
	 * while the second gets a new one.
	 */
	public void moveTertiaryToSecondary(){
		EquipItem[] newSecondary = new EquipItem[tertiaryItems.size()];
		tertiaryItems.copyInto(newSecondary);
		tertiaryItems.removeAllElements();
		secondaryItems = new Vector();
		for(int x = 0 ; x < newSecondary.length ; x++){
			secondaryItems.addElement(newSecondary[x]);
		}
		
	}
	public void removeById(int g, int id){
		Vector v = new Vector();
		switch(g){
		case 0:
			v = primaryItems;
			break;
		case 1:
			v = secondaryItems;
			break;
		case 2:
			v = tertiaryItems;
			break;
		default:
			break;
		}
		for(int x = 0 ; x < v.size() ; x ++){
			if( ((EquipItem) v.elementAt(x)).getId() == id ){
				v.removeElement(v.elementAt(x));
				break;
			}
		}
	}
	
	
	public static String[] getNames(int g){
		Vector v = new Vector();//groups switch
		switch(g){
		case 0:
			v = primaryItems;
			break;
		case 1:
			v = secondaryItems;
			break;
		case 2:
			v = tertiaryItems;
			break;
		default:
			break;
		}
		String[] names = new String[v.size()];
		for(int x = 0 ; x < v.size() ; x++){
			names[x] = ((EquipItem) v.elementAt(x)).getName();
		}
		return names;
	}
	public static int[] getIdsOfGroup(int g){
		Vector v = new Vector();
		switch(g){
		case 0:
			v = primaryItems;
			break;
		case 1:
			v = secondaryItems;
			break;
		case 2:
			v = tertiaryItems;
			break;
		default:
			break;
		}
		int[] ids = new int[v.size()];
		for(int x = 0 ; x < v.size() ; x ++){
			ids[x] = ((EquipItem)v.elementAt(x)).getId();
		}
		return ids;
	}
	
	//add to group g if it has room, otherwise fall back to addItem
	public void addOrReplace(int g, int i){
		Vector v = new Vector();
		switch(g){
		case 0:
			v = primaryItems;
			break;
		case 1:
			v = secondaryItems;
			break;
		case 2:
			v = tertiaryItems;
			break;
		default:
			break;
		}
		// A full group passes the id to addItem, which starts again from the first group, so the
		// item may land in another group or nowhere.
		if(v.size() < 10){
			EquipItem item = new EquipItem();
			item.setId(i);
			loadName(item, i);
			loadAttack(item, i);
			loadDefense(item, i);
			loadSpeed(item, i);
			loadHealth(item, i);
			loadMagic(item, i);
			loadRange(item, i);
			loadWeight(item, i);
			
			
			v.addElement(item);
			
		}else{
			addItem(i);
		}
	}
	

	//remove items with 0 value
	public void removeZeroValued(int g){
		Vector v = new Vector();
		switch(g){
		case 0:
			v = primaryItems;
			break;
		case 1:
			v = secondaryItems;
			break;
		case 2:
			v = tertiaryItems;
			break;
		default:
			break;
		}
		// Items whose value was never set still hold 0 and are removed too.
		for(int x = 0 ; x < v.size() ; x ++){
			if(  ((EquipItem) v.elementAt(x)).getValue() == 0  ){
				v.removeElement(((EquipItem) v.elementAt(x)));	
				// Stepping back checks the item that slid into position x; values 0, 0, 5 leave
				// only the 5, where without it the second 0 would be skipped.
				x--;
			}
		}
	}
	public static EquipItem[] getItems(int g){
		Vector v = new Vector();
		switch(g){
		case 0:
			v = primaryItems;
			break;
		case 1:
			v = secondaryItems;
			break;
		case 2:
			v = tertiaryItems;
			break;
		default:
			break;
		}
		// The array is new, but its EquipItem objects are the group's own, so changes to them show
		// in the group.
		EquipItem[] items = new EquipItem[v.size()];
		v.copyInto(items);
		return items;
	}
	
/////////////Selected Items Methods/////////////////
	public void addToSelected(int id) {
		addOrIncrement(selectedItems, id) ;
		
	}

	public void setSelectedCount(int index, int count) {
		((EquipItem)selectedItems.elementAt(index)).setCount(count);		
	}
	
	public EquipItem createItem(int id){
		EquipItem item = new EquipItem();
		item.setId(id);
		item.setCount(1);
		loadName(item, id);
		return   item;     
	}
	
	public boolean containsInVector(Vector these, int id){
		for(int x = 0 ; x < these.size(); x++){
			if(((EquipItem)these.elementAt(x)).getId() == id){
				lastIndex = x;
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Increments the first entry with this id or appends a new one at count 1, so each id appears
	 * once when added only through here.
	 */
	public void addOrIncrement(Vector these, int id){
		EquipItem item = null;
		if(these.size() > 0){ //vector not empty
			if(containsInVector(these, id)){
				((EquipItem)these.elementAt(lastIndex)).addCount(1);
			}else{
				these.addElement(createItem(id));	
			}
		}else{
			these.addElement(createItem(id));	
		}
	}
	
	public static String[] getSelectedNames(){
		String[] names = new String[selectedItems.size()];
		for(int x = 0 ; x < selectedItems.size() ; x ++){
			names[x] = ((EquipItem) selectedItems.elementAt(x)).getName();
		}
		return names;
	}
	public static int[] getSelectedIds() {
		
		int[] ids = new int[selectedItems.size()];
		
		for(int x = 0 ; x < selectedItems.size() ; x ++){
			ids[x] = ((EquipItem) selectedItems.elementAt(x)).getId();
		}
		return ids;
	}
	
	public static int[] getSelectedCounts() {
		int[] counts = new int[selectedItems.size()];
		for(int x = 0 ; x < selectedItems.size() ; x ++){
			counts[x] = ((EquipItem) selectedItems.elementAt(x)).getCount();
		}
		return counts;
	}
	
	public static EquipItem[] getSelectedItems(){
		EquipItem[] items = new EquipItem[selectedItems.size()];
		selectedItems.copyInto(items);
		return items;
		
	}
	
	/**
	 * Removes the entry when its count reaches 0, shifting later entries down; a count set to 0 by
	 * setSelectedCount goes to -1 and stays.
	 */
	public void decrementSelected(int index) {
		((EquipItem)selectedItems.elementAt(index)).addCount(-1);
		if(((EquipItem)selectedItems.elementAt(index)).getCount() == 0){
			selectedItems.removeElement(selectedItems.elementAt(index));
		}
		
	}

	
}
