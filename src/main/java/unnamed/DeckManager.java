/*
 * Keeps stacked Prop entries per id in three party lists and a reserve, filling each new Prop from
 * one row of /allProp.db through StringTable. Adding an id either raises the count of its existing
 * entry or appends a fresh one-count Prop; a full list spills into the next list, but only while
 * MainGame.actors is large enough to use that list. containsId leaves the match position in
 * lastIndex, which addOrUpdate reads straight after, so those two calls must stay back to back.
 * Most index-based helpers pick a list by 0, 1 or 2; any other number falls back to an empty local
 * Vector.
 */
package unnamed;

import java.util.Vector;

/**
 * Three party lists capped at 10 entries, plus an uncapped reserve. Each entry's count is the stack
 * size for one id. The lists are static, so constructing any DeckManager empties them for
 * everyone.
 */
public class DeckManager {

    public static Vector primaryList;
    public static Vector secondaryList;
    public static Vector tertiaryList;
    public static Vector reserveList;
    
    public boolean dirty;
    /**
     * Position of the most recent match found by containsId; left unchanged, and so stale, when
     * the search fails.
     */
    public int lastIndex;
    
    public DeckManager()
    {
    	primaryList = new Vector();
    	secondaryList = new Vector();
    	tertiaryList = new Vector();
    	reserveList = new Vector();
    }
    
    /**
     * Each load method reads one column of the row keyed by the id's decimal string: the name is
     * column 1, the others parse columns 2 to 7 and 11 as ints, so a non-numeric cell throws
     * NumberFormatException.
     */
    public void loadName(Prop prop, int id)
    {
    	prop.setName(StringTable.getString("/allProp.db", String.valueOf(id), 1));
	}

	public void loadEffect(Prop prop, int id)
	{
		prop.setEffect(Integer.parseInt(StringTable.getString("/allProp.db", String.valueOf(id), 2)));
	}

	public void loadPercent(Prop prop, int id)
	{
		prop.setPercent(Integer.parseInt(StringTable.getString("/allProp.db", String.valueOf(id), 3)));
	}

	public void loadAmount(Prop prop, int id)
	{
		prop.setAmount(Integer.parseInt(StringTable.getString("/allProp.db", String.valueOf(id), 4)));
	}

	public void loadKind(Prop prop, int id)
	{
		prop.setKind(Integer.parseInt(StringTable.getString("/allProp.db", String.valueOf(id), 5)));
	}

	public void loadSpare(Prop prop, int id)
	{
		prop.setSpare(Integer.parseInt(StringTable.getString("/allProp.db", String.valueOf(id), 6)));
	}

	public void loadEndsTurn(Prop prop, int id)
	{
		prop.setEndsTurn(Integer.parseInt(StringTable.getString("/allProp.db", String.valueOf(id), 7)));
	}

	public void loadTarget(Prop prop, int id)
	{
		prop.setTarget(Integer.parseInt(StringTable.getString("/allProp.db", String.valueOf(id), 11)));
	}
	
	/**
	 * True only when each of the first availableSlots lists holds exactly 10 entries, e.g. 2 with
	 * sizes 10 and 9 gives false; any value outside 1 to 3 gives false.
	 */
	public boolean isFull(int availableSlots)
	{
		switch (availableSlots)
		{
		case 1:
			if(primaryList.size() == 10)
			{
				return true;
			}
			break;
		case 2:
			if(primaryList.size() == 10 && secondaryList.size() == 10)
			{
				return true;
			}
			break;
		case 3: 
			if(primaryList.size() == 10 && secondaryList.size() == 10 && tertiaryList.size() == 10)
			{
				return true;
			}
			break;
		}
		
		return false;
	}
	
	/**
	 * Every new stack starts at count 1 and costs eight table lookups, one per field.
	 */
	public Prop createCard(int id)
	{
		Prop data = new Prop();
		data.setId(id);
		data.setCount(1);
		loadName(data, id);
		loadEffect(data, id);
		loadPercent(data, id);
		loadAmount(data, id);
		loadKind(data, id);
		loadSpare(data, id);
		loadEndsTurn(data, id);
		loadTarget(data, id);
		
		return data;
	}
	
	/**
	 * Stops at the first matching id, so with duplicate ids lastIndex points at the earliest one.
	 */
	public boolean containsId(Vector listToCheck, int id)
	{
		for(int i = 0; i < listToCheck.size(); i++)
		{
			if(((Prop) listToCheck.elementAt(i)).getId() == id)
			{
				lastIndex = i;
			
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Applies no 10-entry cap of its own; callers check size first.
	 */
	public void addOrUpdate(Vector listToModify, int id)
	{
		Prop check = null;
		
		if(listToModify.size() > 0)
		{
			if(containsId(listToModify, id))
			{
				((Prop) listToModify.elementAt(lastIndex)).addCount(1);
				return;
			}
			else
			{
					listToModify.addElement(createCard(id));
			}			
		}
		else
		{
			listToModify.addElement(createCard(id));
		}
		
		return;
	}
	
	/**
	 * An id already present always stacks, even in a full list; a new id spills to secondary only
	 * when more than one actor exists, and with one actor it is dropped.
	 */
	public void addToPrimary(int id)
	{
		if(containsId(primaryList, id))
		{
			addOrUpdate(primaryList, id);
			return;
		}
		else if(primaryList.size() < 10)
		{
			addOrUpdate(primaryList, id);
			return;
		}
		else if(MainGame.actors.size() > 1)
		{
			// primary list is full, overflow into the secondary list
			addToSecondary(id);
		}
	}
	
	/**
	 * Same pattern one level down, spilling to tertiary only when more than two actors exist.
	 */
	public void addToSecondary(int id)
	{
		if(containsId(secondaryList, id))
		{
			addOrUpdate(secondaryList, id);
			return;
		}
		else if(secondaryList.size() < 10)
		{
			addOrUpdate(secondaryList, id);
			return;
		}
		else if(MainGame.actors.size() > 2)
		{
			// secondary list is full, overflow into the tertiary list
			addToTertiary(id);
		}
	}
	
	/**
	 * End of the chain: a new id arriving while tertiary holds 10 entries is dropped.
	 */
	public void addToTertiary(int id)
	{
		if(containsId(tertiaryList, id))
		{
			addOrUpdate(tertiaryList, id);
			return;
		}
		else if(tertiaryList.size() < 10)
		{
			addOrUpdate(tertiaryList, id);
			return;
		}
		else
		{
			// tertiary list is already full
		}
	}
	
	/**
	 * Returns a new array of the list's Prop references, so edits to a Prop show in the list but
	 * reordering the array does not; an unknown list number gives an empty array.
	 */
	public static Prop[] getCards(int list)
	{
		Prop result[] = null;
		Vector listUsed = new Vector();
		switch(list)
		{
		case 0:
			listUsed = primaryList;
			break;
		case 1:
			listUsed = secondaryList;
			break;
		case 2:
			listUsed = tertiaryList;
			break;
			default:
				break;
		}
		
		result = new Prop[listUsed.size()];
		listUsed.copyInto(result);
		
		return result;
	}
	
	/**
	 * A new id that finds the chosen list full restarts at addToPrimary, so it can land in any
	 * list with room, subject to the actor checks there. With an unknown list number the card goes
	 * into a local Vector and is not kept.
	 */
	public void addCard(int list, int id)
	{
		Vector listUsed = new Vector();
		switch(list)
		{
		case 0:
			listUsed = primaryList;
			break;
		case 1:
			listUsed = secondaryList;
			break;
		case 2:
			listUsed = tertiaryList;
			break;
			default:
				break;
		}
		
		if(containsId(listUsed, id))
		{
			addOrUpdate(listUsed, id);
			return;
		}
		else if(listUsed.size() < 10)
		{
			addOrUpdate(listUsed, id);
			return;
		}
		else
		{
			addToPrimary(id);
			return;
		}
	}
	
	/**
	 * Gives the same answer as hasCard, but also moves lastIndex through containsId.
	 */
	public boolean containsCard(int list, int id)
	{
		Vector listUsed = new Vector();
		switch(list)
		{
		case 0:
			listUsed = primaryList;
			break;
		case 1:
			listUsed = secondaryList;
			break;
		case 2:
			listUsed = tertiaryList;
			break;
			default:
				break;
		}
		
		if(containsId(listUsed, id))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * index is a position in the list, not an id; a position out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setCardCount(int list, int index, int count)
	{
		Vector listUsed = new Vector();
		switch(list)
		{
		case 0:
			listUsed = primaryList;
			break;
		case 1:
			listUsed = secondaryList;
			break;
		case 2:
			listUsed = tertiaryList;
			break;
			default:
				break;
		}
		
		((Prop) listUsed.elementAt(index)).setCount(count);
	}
	
	/**
	 * The entry is removed only when its count lands exactly on 0; one already at 0 goes to -1 and
	 * stays.
	 */
	public void decrementCard(int list, int index)
	{
		Vector listUsed = new Vector();
		switch(list)
		{
		case 0:
			listUsed = primaryList;
			break;
		case 1:
			listUsed = secondaryList;
			break;
		case 2:
			listUsed = tertiaryList;
			break;
			default:
				break;
		}
		
		((Prop) listUsed.elementAt(index)).addCount(-1);
		
		if(((Prop) listUsed.elementAt(index)).getCount() == 0)
		{
			listUsed.removeElement(listUsed.elementAt(index));
		}
	}
	
	/**
	 * Removes only the first entry with this id, whatever its count.
	 */
	public void removeCardById(int list, int id)
	{
		Vector listUsed = new Vector();
		switch(list)
		{
		case 0:
			listUsed = primaryList;
			break;
		case 1:
			listUsed = secondaryList;
			break;
		case 2:
			listUsed = tertiaryList;
			break;
			default:
				break;
		}
		
		for(int i = 0; i < listUsed.size(); i++)
		{
			if(((Prop) listUsed.elementAt(i)).getId() == id)
			{
				listUsed.removeElement(listUsed.elementAt(i));
				return;
			}
		}
	}
	
	/**
	 * Swaps in a new Vector rather than emptying the old one, so a reference to the old Vector
	 * taken earlier still holds its entries.
	 */
	public void clearList(int list)
	{
		switch(list)
		{
		case 0:
			primaryList = new Vector();
			break;
		case 1:
			secondaryList = new Vector();
			break;
		case 2:
			tertiaryList = new Vector();
			break;
			default:
				break;
		}
	}
	
	/**
	 * Names, ids and counts are all read in list order, so the same index lines up across
	 * getCardNames, getCardIds and getCardCounts.
	 */
	public static String[] getCardNames(int list)
	{
		Vector listUsed = new Vector();
		String[] result;
		switch(list)
		{
		case 0:
			listUsed = primaryList;
			break;
		case 1:
			listUsed = secondaryList;
			break;
		case 2:
			listUsed = tertiaryList;
			break;
			default:
				break;
		}
		
		result = new String[listUsed.size()];
		for(int i = 0; i < listUsed.size(); i++)
		{
			result[i] = ((Prop) listUsed.elementAt(i)).getName();
		}
		
		return result;
	}
	
	public int[] getCardIds(int list)
	{
		Vector listUsed = new Vector();
		int[] result;
		switch(list)
		{
		case 0:
			listUsed = primaryList;
			break;
		case 1:
			listUsed = secondaryList;
			break;
		case 2:
			listUsed = tertiaryList;
			break;
			default:
				break;
		}
		
		result = new int[listUsed.size()];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = ((Prop) listUsed.elementAt(i)).getId();
		}
		
		return result;
	}
	
	public boolean hasCard(int list, int id)
	{
		Vector listUsed = new Vector();
		switch(list)
		{
		case 0:
			listUsed = primaryList;
			break;
		case 1:
			listUsed = secondaryList;
			break;
		case 2:
			listUsed = tertiaryList;
			break;
			default:
				break;
		}
		
		for(int i = 0; i < listUsed.size(); i++)
		{
			if(((Prop) listUsed.elementAt(i)).getId() == id)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * currParty is the party size (1 to 3) and listToClear the list being dropped; later lists
	 * shift down to close the gap. E.g. party 3, clearing 0: secondary moves into primary, then
	 * tertiary into secondary, leaving tertiary empty. Party 1 empties primary whatever
	 * listToClear is.
	 */
	public void clearGroup(int currParty, int listToClear)
	{
		switch(currParty)
		{
		case 1:
			primaryList.removeAllElements();
			break;
		case 2:
			if(listToClear == 0)
			{
				shiftSecondary();
			}
			else
			{
				secondaryList.removeAllElements();
			}
			break;
		case 3:
			
			if(listToClear == 0)
			{
				// Order matters: shifting tertiary first would overwrite secondary before it moved
				// up, losing its entries.
				shiftSecondary();
				shiftTertiary();
			}
			else if(listToClear == 1)
			{
				shiftTertiary();
			}
			else
			{
				tertiaryList.removeAllElements();
			}break;
			default:
				break;
		}
	}
	
	/**
	 * Old primary entries are discarded; primary ends up holding exactly secondary's former
	 * entries, and secondary ends up empty.
	 */
	public void shiftSecondary()
	{
		Prop[] moved = new Prop[secondaryList.size()];
		secondaryList.copyInto(moved);
		primaryList = new Vector();
		secondaryList.removeAllElements();
		for(int i = 0; i < moved.length; i++)
		{
			primaryList.addElement(moved[i]);		
		}
	}
	
	public void shiftTertiary()
	{
		Prop[] moved = new Prop[tertiaryList.size()];
		tertiaryList.copyInto(moved);
		secondaryList = new Vector();
		tertiaryList.removeAllElements();
		for(int i = 0; i < moved.length; i++)
		{
			secondaryList.addElement(moved[i]);		
		}
	}
	
	public int[] getCardCounts(int list)
	{
		Vector listUsed = new Vector();
		int[] result;
		switch(list)
		{
		case 0:
			listUsed = primaryList;
			break;
		case 1:
			listUsed = secondaryList;
			break;
		case 2:
			listUsed = tertiaryList;
			break;
			default:
				break;
		}
		
		result = new int[listUsed.size()];
		for(int i = 0; i < listUsed.size(); i++)
		{
			result[i] = ((Prop) listUsed.elementAt(i)).getCount();
		}
		return result;
	}
	
	/**
	 * The reserve stacks the same way but has no cap and no overflow.
	 */
	public void addToReserve(int id)
	{
		addOrUpdate(reserveList, id);
	}
	
	public void setReserveCount(int index, int count)
	{
		((Prop) reserveList.elementAt(index)).setCount(count);
	}
	
	public static String[] getReserveNames()
	{
		String result[] = new String[reserveList.size()];
		
		for(int i = 0; i < reserveList.size(); i++)
		{
			result[i] = ((Prop) reserveList.elementAt(i)).getName();
		}
		
		return result;
	}

	public static int[] getReserveIds()
	{
		int result[] = new int[reserveList.size()];
		
		for(int i = 0; i < reserveList.size(); i++)
		{
			result[i] = ((Prop) reserveList.elementAt(i)).getId();
		}
		
		return result;
	}

	public static int[] getReserveCounts()
	{
		int result[] = new int[reserveList.size()];
		
		for(int i = 0; i < reserveList.size(); i++)
		{
			result[i] = ((Prop) reserveList.elementAt(i)).getCount();
		}
		
		return result;
	}
	
	/**
	 * Same rule as decrementCard: removal happens only when the count reaches exactly 0.
	 */
	public void decrementReserve(int index)
	{
		((Prop) reserveList.elementAt(index)).addCount(-1);
		
		if(((Prop) reserveList.elementAt(index)).getCount() == 0)
		{
			reserveList.removeElement(reserveList.elementAt(index));
		}
	}
	
	public static Prop[] getReserveCards()
	{
		Prop[] result = null;
		
		result = new Prop[reserveList.size()];
		reserveList.copyInto(result);
		
		return result;
	}
}
