/*
 * Saves and restores game state in named record stores, each named by a fixed prefix plus a slot
 * suffix, except the single-actor store used by saveActor and loadActor. Each save method deletes
 * its store, opens it with mode 6, writes values in a fixed order and closes it. The matching load
 * method opens it with mode 1 and reads the values back in exactly that order, so a change to one
 * side must be mirrored in the other. Loaded values go into MainGame, PlayerStats, MapScene,
 * MenuScreen and FriendList statics, or into the instance fields, which the setters must fill
 * before the methods that read them.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class GameSaveManager {
	/**
	 * Vector of actors that saveActors and saveActor cast to PlayerStats. saveGoods also uses its
	 * size as the actor count for every per-actor section, so it must hold only PlayerStats.
	 */
	Vector actors;
	/**
	 * Read only by loadStock, which clears and refills one actor's skill id list through it. The
	 * save methods take skill data from SkillManager statics instead.
	 */
	SkillManager skillBook;
    /**
     * Holds the per-actor cards. saveGoods and saveStock read it, and loadStock clears and refills
     * it. It must be set before any of these three, or they fail with a NullPointerException.
     */
    DeckManager propBag;
	/**
	 * Holds the per-actor equipment (id, value) groups. saveGoods and saveStock read it, and
	 * loadStock resets and refills one actor's group in it.
	 */
	EquipInventory equipBag;
	MapScene mapScene;
	FriendList friendList;

	public GameSaveManager() {
	}

	/**
	 * The same Vector is kept, not copied, so later changes to it show up in the next save.
	 */
	public void setActors(Vector actors) {
		this.actors = actors;
	}

	public void setSkillBook(SkillManager skillBook) {
		this.skillBook = skillBook;
	}

    public void setPropBag(DeckManager propBag) {
        this.propBag = propBag;
	}

	public void setEquipBag(EquipInventory equipBag) {
		this.equipBag = equipBag;
	}

	public void setMapScene(MapScene mapScene) {
		this.mapScene = mapScene;
	}

	public void setFriendList(FriendList friendList) {
		this.friendList = friendList;
	}

	/**
	 * Layout: the actor count, then per actor 29 ints, one UTF name after the tenth int, and a
	 * trailing boolean. After all actors come the money and the red stones. For example, two actors give
	 * 1 + 2 × 31 + 2 = 65 values. loadActors expects exactly this order.
	 */
	public void saveActors(String actorName) {
		// The old store is deleted before reopening, so the new record holds only this save's data
		// and never any leftover values from a longer earlier save.
		RecordFile recordStream = new RecordFile();
		RecordFile.delete("actorRms" + actorName);
		recordStream.open("actorRms" + actorName, 6);

		try {
			// The count goes first so that loadActors knows how many 29-int blocks to read.
			recordStream.writeInt(actors.size());

			for (int i = 0; i < actors.size(); ++i) {
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getLevel());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getHealthBonus());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getRoleId());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getHealth());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getMana());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getStrength());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getAgility());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getMagic());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getSkillRange());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getSkillCooldown());
				// The name is the only string in the block. It sits after the tenth int, and the
				// reader must take it at exactly that position.
				recordStream.writeString(((PlayerStats) actors.elementAt(i)).getName());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getSpeed());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getEvasion());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getMaxHealth());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getMaxMana());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getAttack());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getBonusDamage());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getBars());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getLuck());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getDefense());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getExperience());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getCritical());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getResist());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getSkillMax());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getSkillMaxLevel());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getMpMax());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getSkillCost());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getSkillCount());
				recordStream.writeInt(((PlayerStats) actors.elementAt(i)).getMp());
				// The visibility flag ends each actor's block, so the next actor's level directly
				// follows it.
				recordStream.writeBoolean(((PlayerStats) actors.elementAt(i)).isVisible());
			}

			// Money and red stones are static PlayerStats values shared by all actors, so they are
			// written once after the loop rather than per actor.
			recordStream.writeInt(PlayerStats.getMoney());
			recordStream.writeInt(PlayerStats.getRedStones());
			recordStream.close();
		} catch (IOException e) {
		}

	}

	/**
	 * Stores all actors' skills, cards and equipment under "actorGoods" + goodName, in this order:
	 * the actor count; per actor the skill ids; per actor 7 stat ints per skill; per actor (card
	 * id, count) pairs; the reserve pairs; per actor (equip id, value) pairs; the selected pairs.
	 * Every list is preceded by its length. For example, one actor with 2 skill ids, 2 skills, 3
	 * cards, no reserve, 1 equip entry and no selection gives 1 + 3 + 15 + 7 + 1 + 3 + 1 = 31
	 * ints.
	 */
	public void saveGoods(String goodName) {
		RecordFile recordStream = new RecordFile();
		RecordFile.delete("actorGoods" + goodName);
		recordStream.open("actorGoods" + goodName, 6);

		try {
			recordStream.writeInt(actors.size());

			int k;
			int j;
			for (j = 0; j < actors.size(); ++j) {
				// Skill ids come from the static SkillManager by actor index, not from the
				// skillBook field, so that field need not be set before saving.
				int[] skillIds = SkillManager.getAllSkillIds(j);
				recordStream.writeInt(skillIds.length);

				for (k = 0; k < skillIds.length; ++k) {
					recordStream.writeInt(skillIds[k]);
				}
			}

			for (j = 0; j < actors.size(); ++j) {
				// All skills' ids are written in the first loop and only then all their stats, so
				// loadGoods can rebuild the skill lists before filling in their stats.
				Skill[] skills = SkillManager.getSkills(j);
				recordStream.writeInt(skills.length);

				for (k = 0; k < skills.length; ++k) {
					// Each skill writes exactly seven ints in this order, matching the setters in
					// loadGoods and loadStock.
					recordStream.writeInt(skills[k].getEffectChance());
					recordStream.writeInt(skills[k].getPhysicalPercent());
					recordStream.writeInt(skills[k].getMartialPercent());
					recordStream.writeInt(skills[k].getGrade());
					recordStream.writeInt(skills[k].getRequiredMastery());
					recordStream.writeInt(skills[k].getMastery());
					recordStream.writeInt(skills[k].getManaCost());
				}
			}

		for (j = 0; j < actors.size(); ++j) {
			// Ids and counts are parallel arrays, and counts is indexed by the ids length. The two
			// must therefore be the same length for each actor.
			int[] cardIds = propBag.getCardIds(j);
			int[] cardCounts = propBag.getCardCounts(j);
            recordStream.writeInt(cardIds.length);

            for (int cardIndex = 0; cardIndex < cardIds.length; ++cardIndex) {
                recordStream.writeInt(cardIds[cardIndex]);
                recordStream.writeInt(cardCounts[cardIndex]);
				}
			}

            // The reserve lists are static and not per actor, so they get one section with one
            // length.
            int[] reserveIds = DeckManager.getReserveIds();
            int[] reserveCounts = DeckManager.getReserveCounts();
            recordStream.writeInt(reserveIds.length);

            for (int reserveIndex = 0; reserveIndex < reserveIds.length; ++reserveIndex) {
                recordStream.writeInt(reserveIds[reserveIndex]);
                recordStream.writeInt(reserveCounts[reserveIndex]);
			}

			for (j = 0; j < actors.size(); ++j) {
				int[] items = equipBag.getIds(j);
				int[] itemCounts = equipBag.getValues(j);
				recordStream.writeInt(items.length);

				for (k = 0; k < items.length; ++k) {
					recordStream.writeInt(items[k]);
					recordStream.writeInt(itemCounts[k]);
				}
			}

			// The selected ids and counts are also static. Their pairs end the record.
			int[] items = EquipInventory.getSelectedIds();
			int[] itemCounts = EquipInventory.getSelectedCounts();
			recordStream.writeInt(items.length);

			for (j = 0; j < items.length; ++j) {
				recordStream.writeInt(items[j]);
				recordStream.writeInt(itemCounts[j]);
			}

			recordStream.close();
		} catch (IOException e) {
		}

	}

	/**
	 * Writes the FriendList names and then three script names, the sound index and the menu gauge.
	 * loadHires reads them back in that order.
	 */
	public void saveHires(String hireName) {
		RecordFile recordStream = new RecordFile();
		RecordFile.delete("hire" + hireName);
		recordStream.open("hire" + hireName, 6);

		try {
			// The names are written with a count, so loadHires can rebuild a list of any length,
			// including an empty one.
			recordStream.writeInt(FriendList.names.size());

			for (int i = 0; i < FriendList.names.size(); ++i) {
				recordStream.writeString((String) FriendList.names.elementAt(i));
			}

			// A name never set is saved as "", since the load reads every name.
			recordStream.writeString(MainGame.currentScriptName == null ? "" : MainGame.currentScriptName);
			recordStream.writeString(MainGame.previousScriptName == null ? "" : MainGame.previousScriptName);
			recordStream.writeString(MainGame.olderScriptName == null ? "" : MainGame.olderScriptName);

			// The sound index goes after the strings. loadHires uses it to pick which sound to
			// play once loading is done.
			recordStream.writeInt(MainGame.soundIndex);
			recordStream.writeInt(MenuScreen.gauge);
			recordStream.close();
		} catch (IOException e) {
		}

	}

	/**
	 * The record holds, in order: fly mode int, map message int, shaking flag, timer flag,
	 * remaining time int, mission text.
	 */
	public void saveOptions(String optionName) {
		RecordFile recordStream = new RecordFile();
		RecordFile.delete("otherRms" + optionName);
		recordStream.open("otherRms" + optionName, 6);

		try {
			recordStream.writeInt(MapScene.flyMode);
			recordStream.writeInt(MainGame.mapMessage);
			recordStream.writeBoolean(MainGame.mapShaking);
			recordStream.writeBoolean(MainGame.mapTimerOn);
			recordStream.writeInt(MapScene.remainingTime);
			// A null mission text is stored as "", so loadOptions gets back an empty string rather
			// than null.
			recordStream.writeString(MainGame.missionText == null ? "" : MainGame.missionText);

			recordStream.close();
		} catch (IOException e) {
		}

	}

	/**
	 * Rebuilds the whole actor list from "actorRms" + slotId, in the layout of saveActors. If the
	 * store cannot be opened, it logs and leaves MainGame.actors as it was.
	 */
	public void loadActors(String slotId) {
		RecordFile recordStream = new RecordFile();
		if (!recordStream.open("actorRms" + slotId, 1)) {
			Debug.log("读取失败");
		} else {
			try {
				int actorCount = recordStream.readInt();
				// Actors are collected in a new Vector, and MainGame.actors is replaced only after
				// every block has been read. An IOException part-way through therefore leaves the
				// previous list in place.
				Vector actorsList = new Vector();

				for (int i = 0; i < actorCount; ++i) {
					PlayerStats actor = new PlayerStats();
					actor.setLevel(recordStream.readInt());
					actor.setHealthBonus(recordStream.readInt());
					actor.setRoleId(recordStream.readInt());
					actor.setHealth(recordStream.readInt());
					actor.setMana(recordStream.readInt());
					actor.setStrength(recordStream.readInt());
					actor.setAgility(recordStream.readInt());
					actor.setMagic(recordStream.readInt());
					actor.setSkillRange(recordStream.readInt());
					actor.setSkillCooldown(recordStream.readInt());
					// The string is read at the same position saveActors wrote it, after the tenth
					// int. Reading it elsewhere would shift every following field.
					actor.setName(recordStream.readString());
					actor.setSpeed(recordStream.readInt());
					actor.setEvasion(recordStream.readInt());
					actor.setMaxHealth(recordStream.readInt());
					actor.setMaxMana(recordStream.readInt());
					actor.setAttack(recordStream.readInt());
					actor.setBonusDamage(recordStream.readInt());
					actor.setBars(recordStream.readInt());
					actor.setLuck(recordStream.readInt());
					actor.setDefense(recordStream.readInt());
					actor.setExperience(recordStream.readInt());
					actor.setCritical(recordStream.readInt());
					actor.setResist(recordStream.readInt());
					actor.setSkillMax(recordStream.readInt());
					actor.setSkillMaxLevel(recordStream.readInt());
					actor.setMpMax(recordStream.readInt());
					actor.setSkillCost(recordStream.readInt());
					actor.setSkillCount(recordStream.readInt());
					actor.setMp(recordStream.readInt());
					actor.setVisible(recordStream.readBoolean());
					actorsList.addElement(actor);
				}

				// The money and red stones are read after the swap, so an IOException on those two
				// values leaves the new actors in place with the old money.
				MainGame.actors = actorsList;
				PlayerStats.setMoney(recordStream.readInt());
				PlayerStats.setRedStones(recordStream.readInt());
				recordStream.close();
			} catch (IOException e) {
			}

		}
	}

	/**
	 * Restores the record written by saveGoods. It builds a fresh SkillManager, DeckManager and
	 * EquipInventory and installs each into MainGame in turn. Each saved section is read by the
	 * same actorCount taken from the first int.
	 */
	public void loadGoods(String slotId) {
		RecordFile recordStream = new RecordFile();
		if (!recordStream.open("actorGoods" + slotId, 1)) {
			Debug.log("读取失败");
		} else {
			try {
				int actorCount = recordStream.readInt();
				// A new SkillManager is used rather than the skillBook field, so skills from an
				// earlier game are not merged in.
				SkillManager skillBook = new SkillManager();

			int skillCount;
			for (int i = 0; i < actorCount; ++i) {
					skillCount = recordStream.readInt();
					int[] itemIds = new int[skillCount];

					for (int j = 0; j < skillCount; ++j) {
						itemIds[j] = recordStream.readInt();
						skillBook.addSkill(i, itemIds[j]);
					}
				}

				// The new skill book is installed before the stats loop. That loop then fills in
				// the array that SkillManager.getSkills returns for each actor.
				MainGame.skillBook = skillBook;

				for (int i = 0; i < actorCount; ++i) {
					int itemCount = recordStream.readInt();
					// Stats are written into that existing array. If the saved count for an actor
					// exceeds the array length, this throws ArrayIndexOutOfBoundsException, which
					// the IOException handler does not catch.
					Skill[] skills = SkillManager.getSkills(i);

					for (int j = 0; j < itemCount; ++j) {
						skills[j].setEffectChance(recordStream.readInt());
						skills[j].setPhysicalPercent(recordStream.readInt());
						skills[j].setMartialPercent(recordStream.readInt());
						skills[j].setGrade(recordStream.readInt());
						skills[j].setRequiredMastery(recordStream.readInt());
						skills[j].setMastery(recordStream.readInt());
						skills[j].setManaCost(recordStream.readInt());
					}
				}

			DeckManager cardsList = new DeckManager();

			for (int i = 0; i < actorCount; ++i) {
					int cardCount = recordStream.readInt();
					int[] cardIds = new int[cardCount];
					int[] itemCounts = new int[cardCount];

					for (int j = 0; j < cardIds.length; ++j) {
						cardIds[j] = recordStream.readInt();
						itemCounts[j] = recordStream.readInt();
						cardsList.addCard(i, cardIds[j]);
						// The count is set by the entry's position j, so it relies on addCard
						// placing the j-th saved card at position j.
						cardsList.setCardCount(i, j, itemCounts[j]);
					}
				}

				// The reserve section is a single list shared by all actors, read once after the
				// per-actor card groups.
				int cardListCount = recordStream.readInt();
				int[] cardListIds = new int[cardListCount];
				int[] cardListCounts = new int[cardListCount];

			for (int i = 0; i < cardListCount; ++i) {
					cardListIds[i] = recordStream.readInt();
					cardListCounts[i] = recordStream.readInt();
					cardsList.addToReserve(cardListIds[i]);
					// As with the cards, the reserve count is set by position i, in the same order
					// the ids were added.
					cardsList.setReserveCount(i, cardListCounts[i]);
				}

				// The propBag field of this object is not updated here. Only MainGame.propBag
				// receives the new deck.
				MainGame.propBag = cardsList;
				EquipInventory equipInventory = new EquipInventory();

			for (int i = 0; i < actorCount; ++i) {
					int groupIters = recordStream.readInt();
					int[] items2Ids = new int[groupIters];
					int[] itemCountsValue = new int[groupIters];

					for (int j = 0; j < items2Ids.length; ++j) {
						items2Ids[j] = recordStream.readInt();
						itemCountsValue[j] = recordStream.readInt();
						// Each saved (id, value) pair is re-added and its value set by position j,
						// in the same order saveGoods wrote them.
						equipInventory.addOrReplace(i, items2Ids[j]);
						equipInventory.setItemValue(i, j, itemCountsValue[j]);
					}
				}

				int queueIters = recordStream.readInt();
				int[] queueIds = new int[queueIters];
				int[] queueCounts = new int[queueIters];

			// The selected entries are added to the new inventory one at a time, with counts set
			// by position i.
			for (int i = 0; i < queueIters; ++i) {
					queueIds[i] = recordStream.readInt();
					queueCounts[i] = recordStream.readInt();
					equipInventory.addToSelected(queueIds[i]);
					equipInventory.setSelectedCount(i, queueCounts[i]);
				}

				MainGame.equipBag = equipInventory;
				recordStream.close();
			} catch (IOException e) {
			}

		}
	}

	/**
	 * Restores the FriendList names, the script names, the sound index and the menu gauge from
	 * "hire" + slotId. It then starts the matching sound.
	 */
	public void loadHires(String slotId) {
		RecordFile recordStream = new RecordFile();
		if (!recordStream.open("hire" + slotId, 1)) {
			Debug.log("读取失败");
		} else {
			try {
				// The list is emptied first, so the load replaces the names instead of appending
				// to those already present.
				FriendList.names.removeAllElements();
				int size = recordStream.readInt();

				for (int i = 0; i < size; ++i) {
					String item = recordStream.readString();
					FriendList.names.addElement(item);
				}

				// Script names saved as null come back as "", not null.
				MainGame.currentScriptName = recordStream.readString();
				MainGame.previousScriptName = recordStream.readString();
				MainGame.olderScriptName = recordStream.readString();
				MainGame.soundIndex = recordStream.readInt();
				MenuScreen.gauge = recordStream.readInt();
				// The music URL is cleared before playSound is called, so the sound selected below
				// is set up afresh.
				MainGame.soundManager.musicUrl = null;
				// A saved sound index of 0 plays sound 0 and forces gauge to 5, overriding the
				// gauge just read.
				if (MainGame.soundIndex == 0) {
					MainGame.playSound(0);
					MenuScreen.gauge = 5;
				} else {
					MainGame.playSound(MainGame.soundIndex);
				}

				recordStream.close();
			} catch (IOException e) {
			}

		}
	}

	/**
	 * Restores the map options written by saveOptions. It also restarts the map timer bookkeeping
	 * from the current time.
	 */
	public void loadOptions(String slotId) {
		RecordFile recordStream = new RecordFile();
		if (!recordStream.open("otherRms" + slotId, 1)) {
			Debug.log("读取失败");
		} else {
			try {
				// When the read value is 1, fly mode is entered at once on MainGame.mapScene,
				// before the remaining fields are read.
				MapScene.flyMode = recordStream.readInt();
				// A flyMode of 1 switches the map scene into fly mode straight away.
				if (MapScene.flyMode == 1) {
					MainGame.mapScene.enterFlyMode();
				}

				MainGame.mapMessage = recordStream.readInt();
				MainGame.mapShaking = recordStream.readBoolean();
				MainGame.mapTimerOn = recordStream.readBoolean();
				// The int that saveOptions wrote from MapScene.remainingTime is read back into
				// MainGame.mapTimeLimit.
				MainGame.mapTimeLimit = recordStream.readInt();
				// The timestamp is reset to the current time in milliseconds and the frame count
				// to 0. Timing measured from these starts with this load, not with the time of the
				// save.
				MapScene.timestamp = System.currentTimeMillis();
				MapScene.frameCount = 0;
				MainGame.missionText = recordStream.readString();
				recordStream.close();
			} catch (IOException e) {
			}

		}
	}

	/**
	 * Same per-actor field layout as saveActors, but for one actor only, with no count, money or
	 * red stones. The store name is used exactly as given, with no prefix. loadActor reads this layout.
	 */
	public void saveActor(int actorIndex, String actorName) {
		RecordFile recordStream = new RecordFile();
		RecordFile.delete(actorName);
		recordStream.open(actorName, 6);

		try {
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getLevel());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getHealthBonus());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getRoleId());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getHealth());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getMana());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getStrength());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getAgility());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getMagic());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getSkillRange());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getSkillCooldown());
			recordStream.writeString(((PlayerStats) actors.elementAt(actorIndex)).getName());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getSpeed());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getEvasion());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getMaxHealth());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getMaxMana());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getAttack());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getBonusDamage());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getBars());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getLuck());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getDefense());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getExperience());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getCritical());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getResist());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getSkillMax());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getSkillMaxLevel());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getMpMax());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getSkillCost());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getSkillCount());
			recordStream.writeInt(((PlayerStats) actors.elementAt(actorIndex)).getMp());
			recordStream.writeBoolean(((PlayerStats) actors.elementAt(actorIndex)).isVisible());
			recordStream.close();
		} catch (IOException e) {
		}

	}

	/**
	 * Saves one actor's slice of the skillBook data under "hireGoods" + slotId. The order is skill
	 * ids, skill counters (7 ints each), cards as (id, count) pairs, stock as (id, value) pairs,
	 * and equipment stats (7 ints each). The propBag and equipBag fields must be set beforehand.
	 */
	public void saveStock(int actorIndex, String slotId) {
		// Actor-specific skill data comes from static calls, while cards and equipment come from
		// the propBag and equipBag fields, so both fields must be set before calling.
		RecordFile recordStream = new RecordFile();
		RecordFile.delete("hireGoods" + slotId);
		recordStream.open("hireGoods" + slotId, 6);

		try {
			// Only this actor's ids are written, with no actor count, so the store holds one
			// actor's slice.
			int[] ingame = SkillManager.getAllSkillIds(actorIndex);
			recordStream.writeInt(ingame.length);

			int j;
			for (j = 0; j < ingame.length; ++j) {
				recordStream.writeInt(ingame[j]);
			}

			Skill[] skills = SkillManager.getSkills(actorIndex);
			recordStream.writeInt(skills.length);

			for (j = 0; j < skills.length; ++j) {
				recordStream.writeInt(skills[j].getEffectChance());
				recordStream.writeInt(skills[j].getPhysicalPercent());
				recordStream.writeInt(skills[j].getMartialPercent());
				recordStream.writeInt(skills[j].getGrade());
				recordStream.writeInt(skills[j].getRequiredMastery());
				recordStream.writeInt(skills[j].getMastery());
				recordStream.writeInt(skills[j].getManaCost());
			}

			int[] cardIds = propBag.getCardIds(actorIndex);
			int[] cardCounts = propBag.getCardCounts(actorIndex);
    		recordStream.writeInt(cardIds.length);

			for (int i = 0; i < cardIds.length; ++i) {
				recordStream.writeInt(cardIds[i]);
        		recordStream.writeInt(cardCounts[i]);
		    }
			// Ids and values are parallel arrays, both indexed by the ids length.
			int[] itemIds = equipBag.getIds(actorIndex);
			int[] itemValues = equipBag.getValues(actorIndex);
			recordStream.writeInt(itemIds.length);

			for (int i = 0; i < itemIds.length; ++i) {
				recordStream.writeInt(itemIds[i]);
				recordStream.writeInt(itemValues[i]);
			}

			// The equipment stats come from the static EquipInventory.getItems by actor index.
			// Each item writes seven ints that loadStock reads back in this same order.
			EquipItem[] equipItems = EquipInventory.getItems(actorIndex);
			recordStream.writeInt(equipItems.length);

			for (int i = 0; i < equipItems.length; ++i) {
				recordStream.writeInt(equipItems[i].getAttack());
				recordStream.writeInt(equipItems[i].getMagic());
				recordStream.writeInt(equipItems[i].getDefense());
				recordStream.writeInt(equipItems[i].getRange());
				recordStream.writeInt(equipItems[i].getHealth());
				recordStream.writeInt(equipItems[i].getSpeed());
				recordStream.writeInt(equipItems[i].getWeight());
			}

			recordStream.close();
		} catch (IOException e) {
		}

	}

	/**
	 * Restores the slice written by saveStock into the skillBook, propBag and equipBag fields, which
	 * must be set beforehand. If the store cannot be opened, nothing is changed.
	 */
	public void loadStock(int actorIndex, String slotId) {
		// It reads sections in the order saveStock wrote them: skill ids, skill stats, cards,
		// equipment pairs, equipment stats.
		RecordFile recordStream = new RecordFile();
		if (!recordStream.open("hireGoods" + slotId, 1)) {
			Debug.log("读取失败");
		} else {
			try {
				// This actor's skill list is cleared before the saved ids are added, so the load
				// replaces the skills instead of adding to them.
				skillBook.resetList(actorIndex);
				int skillCount = recordStream.readInt();
				int[] skillIds = new int[skillCount];

				for (int i = 0; i < skillCount; ++i) {
					skillIds[i] = recordStream.readInt();
					skillBook.addSkill(actorIndex, skillIds[i]);
				}

				int counterCount = recordStream.readInt();
				// As in loadGoods, skills are written into the existing array. The saved count
				// must not exceed its length.
				Skill[] skills = SkillManager.getSkills(actorIndex);

				for (int i = 0; i < counterCount; ++i) {
					skills[i].setEffectChance(recordStream.readInt());
					skills[i].setPhysicalPercent(recordStream.readInt());
					skills[i].setMartialPercent(recordStream.readInt());
					skills[i].setGrade(recordStream.readInt());
					skills[i].setRequiredMastery(recordStream.readInt());
					skills[i].setMastery(recordStream.readInt());
					skills[i].setManaCost(recordStream.readInt());
				}

				// This actor's cards are cleared first. Each count is then set by position i, in
				// the order the cards are re-added.
				propBag.clearList(actorIndex);
				int cardCount = recordStream.readInt();
				int[] cardIds = new int[cardCount];
				int[] cardCounts = new int[cardCount];

				for (int i = 0; i < cardIds.length; ++i) {
					cardIds[i] = recordStream.readInt();
					cardCounts[i] = recordStream.readInt();
					propBag.addCard(actorIndex, cardIds[i]);
					propBag.setCardCount(actorIndex, i, cardCounts[i]);
				}

				// This actor's equipment group is reset, then refilled pair by pair, with each
				// value set by position i.
				equipBag.resetGroup(actorIndex);
				int itemCount = recordStream.readInt();
				int[] itemIds = new int[itemCount];
				int[] itemValues = new int[itemCount];

				for (int i = 0; i < itemIds.length; ++i) {
					itemIds[i] = recordStream.readInt();
					itemValues[i] = recordStream.readInt();
					equipBag.addOrReplace(actorIndex, itemIds[i]);
					equipBag.setItemValue(actorIndex, i, itemValues[i]);
				}

				int equipCount = recordStream.readInt();
				// Stats are written into the existing EquipItem array. The saved count must not
				// exceed its length, or an uncaught ArrayIndexOutOfBoundsException ends the load.
				EquipItem[] equipItems = EquipInventory.getItems(actorIndex);

				for (int i = 0; i < equipCount; ++i) {
					equipItems[i].setAttack(recordStream.readInt());
					equipItems[i].setMagic(recordStream.readInt());
					equipItems[i].setDefense(recordStream.readInt());
					equipItems[i].setRange(recordStream.readInt());
					equipItems[i].setHealth(recordStream.readInt());
					equipItems[i].setSpeed(recordStream.readInt());
					equipItems[i].setWeight(recordStream.readInt());
				}

				recordStream.close();
			} catch (IOException e) {
			}

		}
	}

	/**
	 * Reads one actor from the store named exactly slotId, in the layout saveActor writes. It
	 * always returns a new PlayerStats: with default values if the store cannot be opened, and
	 * partly filled if an IOException stops the read.
	 */
	public PlayerStats loadActor(String slotId) {
		RecordFile recordStream = new RecordFile();
		PlayerStats actor = new PlayerStats();
		if (!recordStream.open(slotId, 1)) {
			Debug.log("读取失败");
		} else {
			try {
				actor.setLevel(recordStream.readInt());
				actor.setHealthBonus(recordStream.readInt());
				actor.setRoleId(recordStream.readInt());
				actor.setHealth(recordStream.readInt());
				actor.setMana(recordStream.readInt());
				actor.setStrength(recordStream.readInt());
				actor.setAgility(recordStream.readInt());
				actor.setMagic(recordStream.readInt());
				actor.setSkillRange(recordStream.readInt());
				actor.setSkillCooldown(recordStream.readInt());
				actor.setName(recordStream.readString());
				actor.setSpeed(recordStream.readInt());
				actor.setEvasion(recordStream.readInt());
				// When MainGame.avatarShown is set, the evasion just read is overridden with 4 and
				// the flag is cleared, so the override applies to this one load only.
				if (MainGame.avatarShown) {
					actor.setEvasion(4);
					MainGame.avatarShown = false;
				}

				actor.setMaxHealth(recordStream.readInt());
				actor.setMaxMana(recordStream.readInt());
				actor.setAttack(recordStream.readInt());
				actor.setBonusDamage(recordStream.readInt());
				actor.setBars(recordStream.readInt());
				actor.setLuck(recordStream.readInt());
				actor.setDefense(recordStream.readInt());
				actor.setExperience(recordStream.readInt());
				actor.setCritical(recordStream.readInt());
				actor.setResist(recordStream.readInt());
				actor.setSkillMax(recordStream.readInt());
				actor.setSkillMaxLevel(recordStream.readInt());
				actor.setMpMax(recordStream.readInt());
				actor.setSkillCost(recordStream.readInt());
				actor.setSkillCount(recordStream.readInt());
				actor.setMp(recordStream.readInt());
				actor.setVisible(recordStream.readBoolean());
				recordStream.close();
			} catch (IOException e) {
				// Unlike the other methods, an IOException here prints its stack trace. The actor
				// is then returned with only the fields read so far.
				e.printStackTrace();
			}
		}

		return actor;
	}
}
