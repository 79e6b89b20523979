/*
 * Builds SoftKeyMenu buttons into the inherited item list and routes key events between them. Each
 * builder reads names and ids from a SkillManager, DeckManager, EquipInventory or a StringTable
 * .db file, positions one button per entry, links neighbours through soft keys and selects the
 * first item. An entry's id is stored as the button's item height, and getSelectedId reads it
 * back. drawText then moves the selection along those links and copies the selected id into static
 * fields of BattleScene, TradeMenu and this class. Static fields such as batchMode, baseX/baseY
 * and toggleState are shared by every instance, so callers set them before building or
 * dispatching.
 */
package unnamed;

import java.util.Vector;

/**
 * Menu panel that builds soft-key button lists for equipment, props and skills
 * and handles the navigation between them.
 */
public class ItemMenuPanel extends ListMenu {
	/**
	 * Supplies skill names and ids to buildItemButtons and buildSkillList; both dereference it
	 * directly, so it must be non-null before either is called.
	 */
	SkillManager dataSource;
	/**
	 * Static value copied into visibleCount by buildSkillList and buildPropGrid, so one setting
	 * applies to every instance.
	 */
	public static int defaultSpacing;

	/**
	 * Static anchor used by buildUseMenu and buildConfirmDialog; set both coordinates before
	 * calling those builders, because the buttons are placed relative to them.
	 */
	public static int baseX = 0;
	public static int baseY = 0;
	/**
	 * Set by buildItemButtons to whether the last build had any names; drawText reads it to decide
	 * whether event 2 on the forwarded keys switches the cursor to its alternate icon.
	 */
	public static boolean hasEntries = false;

	/**
	 * Created fresh only by buildSelectionList; buildEquipList appends to it without creating it,
	 * so buildSelectionList must have run on this instance first.
	 */
	public Vector entryButtons;
	/**
	 * Names from the most recent buildEquipList or buildSelectionList, kept after the buttons are
	 * built.
	 */
	public String[] labels;

	/**
	 * When true, the list builders skip selectFirst, so rebuilding a list keeps the current
	 * selection; the fixed menus ignore it.
	 */
	public static boolean batchMode = false;
	/**
	 * Overwritten by each countPassiveSkills call with the number of ids whose skill-table column
	 * 4 is 2.
	 */
	public int skillCount = 0;

	/**
	 * Vertical spacing between rows in buildTypedList; it is static, so one value serves every
	 * instance.
	 */
	public static int rowHeight2;

	DeckManager propSource;
	EquipInventory equipSource;

	/**
	 * Image for the cursors the builders create; each builder assigns its own default only when
	 * this is null, so an image already set here, including one left by an earlier builder, is
	 * kept.
	 */
	public GameImage skin;
	/**
	 * Written on event 33 as the current item's frame index minus 9; for a non-last button from
	 * buildLabeledButtons with icon index 2, the frame index is 11 and the result is 2.
	 */
	public static int selectedUnitId = 0;

	/**
	 * Last id read by getSelectedId, which is the item height of the selected button.
	 */
	public static int selectedId = 0;
	/**
	 * Page position changed by event 14; drawText keeps it within 0 to pageCount, with pageCount
	 * itself allowed.
	 */
	public static int pageIndex = 0;

	/**
	 * Wrapping counter moved by nextEntry and prevEntry; selectEntry also sets it when it clamps
	 * to the last item.
	 */
	public static int selectedIndex = 0;
	public static int pageCount = 0;

	/**
	 * Flag flipped by events 31 and 32 under keys 32800 and 65664 and passed to scrollForward and
	 * scrollBackward.
	 */
	public static int toggleState = 0;

	/**
	 * Resets Actor's global offset to 0 before any buttons are added.
	 */
	public ItemMenuPanel() {
		Actor.setGlobalOffset(0);
	}

	/**
	 * Adds four image buttons that share one horizontal cursor, with fixed item heights that
	 * getSelectedId returns as ids. The first two soft-key arguments are the previous and next
	 * links, as linkEntries uses them, so the four buttons form the ring left, right, up, down and
	 * back to left in both directions.
	 */
	public void addNavButtons() {
		if (skin == null)
			skin = UiResources.skillTextImage;

		Cursor cursor = new Cursor();
		cursor.setHorizontal(true);
		cursor.setImage(skin);

		SoftKeyMenu leftBtn = new SoftKeyMenu();
		leftBtn.setOffset(28, 24);
		leftBtn.setCursor(cursor);
		leftBtn.setMenu(this);
		leftBtn.setFrameIndex(0);
		leftBtn.setPosition(106, 125);
		leftBtn.setItemHeight(193);
		addItem(leftBtn);

		SoftKeyMenu rightBtn = new SoftKeyMenu();
		rightBtn.setOffset(28, 24);
		rightBtn.setCursor(cursor);
		rightBtn.setMenu(this);
		rightBtn.setFrameIndex(3);
		rightBtn.setPosition(170, 152);
		rightBtn.setItemHeight(194);
		addItem(rightBtn);

		SoftKeyMenu upBtn = new SoftKeyMenu();
		upBtn.setOffset(28, 24);
		upBtn.setCursor(cursor);
		upBtn.setMenu(this);
		upBtn.setFrameIndex(2);
		upBtn.setPosition(106, 178);
		upBtn.setItemHeight(196);
		addItem(upBtn);

		SoftKeyMenu downBtn = new SoftKeyMenu();
		downBtn.setOffset(28, 24);
		downBtn.setCursor(cursor);
		downBtn.setMenu(this);
		downBtn.setFrameIndex(1);
		downBtn.setPosition(45, 153);
		downBtn.setItemHeight(200);
		addItem(downBtn);

		// Wire up 4-directional navigation for nav buttons
		leftBtn.setSoftKeys(downBtn, rightBtn, null, null);
		rightBtn.setSoftKeys(leftBtn, upBtn, null, null);
		upBtn.setSoftKeys(rightBtn, downBtn, null, null);
		downBtn.setSoftKeys(upBtn, leftBtn, null, null);

		// selectFirst picks element 0 of items, which is leftBtn only if the list was empty before
		// this call.
		selectFirst();
	}

	/**
	 * Builds one button per skill from parallel name and id arrays; ids must be at least as long
	 * as names. Buttons fill two columns, at x 28 and 138. After every second button, y grows by
	 * lineHeight + 10. For example, the third button (i = 2) lands at (28, 232 + lineHeight + 10).
	 */
	public void buildItemButtons(int type, int subtype) {
		String[] names = dataSource.getSkillNames(type, subtype);
		int[] ids = dataSource.getSkillIdsOfType(type, subtype);

		int col = 0;
		int y = 0;

		if(names.length >0){
			hasEntries = true;
		}
		else
		{
			hasEntries = false;
		}

		for (int i = 0; i < names.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setMenu(this);
			btn.setLabel(names[i]);
			btn.setItemHeight(ids[i]);
			btn.setPosition(28 + col * 110, 232 + y);

			addItem(btn);

			// The pre-increment makes col 0, 1, 0, 1..., starting a new row after each pair.
			if (++col > 1) {
				col = 0;
				y += MainGame.lineHeight + 10;
			}
		}

		// Links entries into a linear chain before selecting the first, so navigation is ready
		// once the selection is shown.
		linkEntries();
		selectFirst();
	}

	/**
	 * Lays equipment buttons out in columns of five rows, 32 px apart, and starts a new column 105
	 * px to the right. The loop re-fetches getItems(section) for every entry, so the items array
	 * must line up index for index with getNames(section).
	 */
	public void buildEquipList(int section) {
		final int rowCount = 4;
		final int colWidth = 105;
		final int rowHeight = 32;

		labels = equipSource.getNames(section);

		int x = 0, y = 0;
		for (int i = 0; i < labels.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setMenu(this);
			btn.setLabel(labels[i]);
			// The item height holds the entry's id, which getSelectedId later returns.
			btn.setItemHeight(equipSource.getItems(section)[i].getId());
			btn.setPosition(48 + x, 122 + y * rowHeight);

			entryButtons.addElement(btn);
			addItem(btn);

			// y resets only after it passes 4, so each column holds rows 0 to 4; the sixth entry
			// (i = 5) starts the second column at (153, 122).
			if (++y > rowCount) {
				y = 0;
				x += colWidth;
			}
		}

		if (!batchMode)
			selectFirst();
		linkEntries();
	}

	/**
	 * Uses the same five-row column layout as buildEquipList, starting at x 35. Each label is the
	 * card name followed by "X" and its count. These buttons are not added to entryButtons.
	 */
	public void buildPropList(int section) {
		final int rowCount = 4;
		final int colWidth = 105;
		final int rowHeight = 32;

		String[] names = propSource.getCardNames(section);

		int x = 0, y = 0;
		for (int i = 0; i < names.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setMenu(this);
			btn.setLabel(names[i] + "X"
					+ propSource.getCards(section)[i].getCount());
			// Here the item height holds the card id, which getSelectedId returns.
			btn.setItemHeight(propSource.getCards(section)[i].getId());
			btn.setPosition(35 + x, 122 + y * rowHeight);

			addItem(btn);

			if (++y > rowCount) {
				y = 0;
				x += colWidth;
			}
		}

		if (!batchMode)
			selectFirst();
		linkEntries();
	}

	// Build equipment menu buttons (equip, transfer, detail, unequip)
	public void buildEquipMenu() {
		// Uses dealImage when no skin is set. It places four buttons in one column 20 px apart;
		// the frame width and index pairs choose each button's artwork from the shared cursor
		// image.
		if (skin == null)
			skin = UiResources.dealImage;
		Cursor c = new Cursor();
		c.setImage(skin);
		c.setAltImage(skin);

		SoftKeyMenu equipBtn = new SoftKeyMenu();
		equipBtn.setOffset(24, 11);
		equipBtn.setCursor(c);
		equipBtn.setMenu(this);
		equipBtn.setLabel("装备");
		equipBtn.setFrameWidth(1);
		equipBtn.setFrameIndex(8);
		equipBtn.setPosition(110, 160);
		addItem(equipBtn);

		SoftKeyMenu transferBtn = new SoftKeyMenu();
		transferBtn.setOffset(24, 11);
		transferBtn.setCursor(c);
		transferBtn.setMenu(this);
		transferBtn.setLabel("转移");
		transferBtn.setFrameWidth(3);
		transferBtn.setFrameIndex(10);
		transferBtn.setPosition(110, 180);
		addItem(transferBtn);

		SoftKeyMenu detailBtn = new SoftKeyMenu();
		detailBtn.setOffset(24, 11);
		detailBtn.setCursor(c);
		detailBtn.setMenu(this);
		detailBtn.setLabel("详情");
		detailBtn.setPosition(111, 200);
		detailBtn.setFrameWidth(0);
		detailBtn.setFrameIndex(7);
		addItem(detailBtn);

		SoftKeyMenu offBtn = new SoftKeyMenu();
		offBtn.setOffset(47, 11);
		offBtn.setCursor(c);
		offBtn.setMenu(this);
		offBtn.setLabel("卸载");
		offBtn.setPosition(110, 220);
		offBtn.setFrameWidth(2);
		offBtn.setFrameIndex(9);
		addItem(offBtn);

		// Link in cycle: equip -> transfer -> detail -> off -> equip
		equipBtn.setSoftKeys(offBtn, transferBtn, null, null);
		transferBtn.setSoftKeys(equipBtn, detailBtn, null, null);
		detailBtn.setSoftKeys(transferBtn, offBtn, null, null);
		offBtn.setSoftKeys(detailBtn, equipBtn, null, null);

		selectFirst();
	}

	// Build item usage menu buttons (use, transfer, detail)
	public void buildUseMenu() {
		// All three buttons hang from the static baseX/baseY at vertical offsets 0, 20 and 40, so
		// those fields must hold the wanted anchor before this call.
		if (skin == null)
			skin = UiResources.dealImage;
		Cursor c = new Cursor();
		c.setImage(skin);
		c.setAltImage(skin);

		SoftKeyMenu useBtn = new SoftKeyMenu();
		useBtn.setOffset(24, 11);
		useBtn.setCursor(c);
		useBtn.setMenu(this);
		useBtn.setLabel("使用");
		useBtn.setFrameWidth(4);
		useBtn.setFrameIndex(11);
		useBtn.setPosition(baseX, baseY);
		addItem(useBtn);

		SoftKeyMenu transferBtn = new SoftKeyMenu();
		transferBtn.setOffset(24, 11);
		transferBtn.setCursor(c);
		transferBtn.setMenu(this);
		transferBtn.setLabel("转移");
		transferBtn.setFrameWidth(3);
		transferBtn.setFrameIndex(10);
		transferBtn.setPosition(baseX, baseY + 20);
		addItem(transferBtn);

		SoftKeyMenu detailBtn = new SoftKeyMenu();
		detailBtn.setOffset(24, 11);
		detailBtn.setCursor(c);
		detailBtn.setMenu(this);
		detailBtn.setLabel("详情");
		detailBtn.setPosition(baseX, baseY + 40);
		detailBtn.setFrameWidth(0);
		detailBtn.setFrameIndex(7);
		addItem(detailBtn);

		// Link in cycle: use -> transfer -> detail -> use
		useBtn.setSoftKeys(detailBtn, transferBtn, null, null);
		transferBtn.setSoftKeys(useBtn, detailBtn, null, null);
		detailBtn.setSoftKeys(transferBtn, useBtn, null, null);

		selectFirst();
	}

	// Build simple label buttons
	public void buildLabeledButtons(int[] iconIndices, String[] labels) {
		// labels needs at least as many entries as iconIndices. The last button uses frame width
		// icon and frame index icon + 5; every other button uses icon + 4 and icon + 9. With icon
		// 2, a non-last button gets width 6 and index 11, and the last gets width 2 and index 7.
		if (skin == null)
			skin = UiResources.actorNameImage;
		Cursor c = new Cursor();
		c.setImage(skin);
		c.setAltImage(skin);

		for (int i = 0; i < iconIndices.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setOffset(35, 13);
			btn.setMenu(this);
			btn.setCursor(c);
			btn.setLabel(labels[i]);

			if (i != iconIndices.length - 1) {
				btn.setFrameWidth(iconIndices[i] + 4);
				btn.setFrameIndex(iconIndices[i] + 9);
			} else {
				btn.setFrameWidth(iconIndices[i]);
				btn.setFrameIndex(iconIndices[i] + 5);
			}
			// Buttons stack 20 px apart starting at y 165.
			btn.setPosition(102, 165 + i * 20);
			addItem(btn);
		}

		selectFirst();
		linkEntries();
	}

	// Build confirm/cancel dialog (cancel and confirm)
	public void buildConfirmDialog() {
		// Both buttons sit at baseX plus MenuScreen.offsetX, with cancel 20 px above confirm.
		// Cancel is added first, so it is the default selection. Each links to the other in both
		// directions, so either key toggles between them.
		if (skin == null)
			skin = UiResources.dealImage;
		Cursor c = new Cursor();
		c.setImage(skin);
		c.setAltImage(skin);

		SoftKeyMenu cancelBtn = new SoftKeyMenu();
		cancelBtn.setOffset(24, 11);
		cancelBtn.setMenu(this);
		cancelBtn.setLabel("取消");
		cancelBtn.setCursor(c);
		cancelBtn.setFrameWidth(6);
		cancelBtn.setFrameIndex(13);
		cancelBtn.setPosition(baseX + MenuScreen.offsetX, baseY);
		addItem(cancelBtn);

		SoftKeyMenu confirmBtn = new SoftKeyMenu();
		confirmBtn.setOffset(24, 11);
		confirmBtn.setMenu(this);
		confirmBtn.setLabel("确定");
		confirmBtn.setCursor(c);
		confirmBtn.setFrameWidth(5);
		confirmBtn.setFrameIndex(12);
		confirmBtn.setPosition(baseX + MenuScreen.offsetX, baseY + 20);
		addItem(confirmBtn);

		// Link: cancel -> confirm -> cancel
		cancelBtn.setSoftKeys(confirmBtn, confirmBtn, null, null);
		confirmBtn.setSoftKeys(cancelBtn, cancelBtn, null, null);

		selectFirst();
	}

	// Build equip / prop tab buttons
	public void buildEquipPropTabs() {
		// Two tab buttons 20 px apart, linked to each other both ways so either direction switches
		// tab.
		if (skin == null)
			skin = UiResources.dealImage;
		Cursor c = new Cursor();
		c.setImage(skin);
		c.setAltImage(skin);

		SoftKeyMenu equipTab = new SoftKeyMenu();
		equipTab.setOffset(24, 11);
		equipTab.setMenu(this);
		equipTab.setLabel("装备");
		equipTab.setCursor(c);
		equipTab.setFrameWidth(1);
		equipTab.setFrameIndex(8);
		equipTab.setPosition(108, 145);
		addItem(equipTab);

		SoftKeyMenu propTab = new SoftKeyMenu();
		propTab.setOffset(24, 11);
		propTab.setMenu(this);
		propTab.setLabel("道具");
		propTab.setCursor(c);
		propTab.setFrameWidth(14);
		propTab.setFrameIndex(15);
		propTab.setPosition(108, 165);
		addItem(propTab);

		// Link: equip <-> prop <-> equip
		equipTab.setSoftKeys(propTab, propTab, null, null);
		propTab.setSoftKeys(equipTab, equipTab, null, null);

		selectFirst();
	}

	// Build equipment (type 1) or prop (type 2) list with counts
	public void buildTypedList(int type) {
		// type must be 1 or 2; any other value leaves names null, and reading its length throws.
		// It sets the inherited scroll fields for a five-row view, but rows are spaced by the
		// static rowHeight2, not by the 32 assigned to rowHeight.
		String[] names = null;
		int[] ids = null;
		int[] levels = null;

		switch (type) {
		case 1:
			names = equipSource.getSelectedNames();
			ids = equipSource.getSelectedIds();
			levels = equipSource.getSelectedCounts();
			break;
		case 2:
			names = propSource.getReserveNames();
			ids = propSource.getReserveIds();
			levels = propSource.getReserveCounts();
			break;
		}

		lastIndex = names.length;
		visibleCount = 5;
		originX = 86;
		originY = 92;
		rowHeight = 32;

		for (int i = 0; i < names.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setMenu(this);
			btn.setLabel(names[i] + "X" + levels[i]);
			btn.setItemHeight(ids[i]);
			btn.setPosition(originX, originY + i * rowHeight2);
			addItem(btn);
		}

		if (!batchMode)
			selectFirst();
		linkEntries();
	}

	// Build transfer menu buttons (transfer and detail)
	public void buildTransferMenu() {
		// Two buttons 20 px apart, each linking to the other in both directions.
		if (skin == null)
			skin = UiResources.dealImage;
		Cursor c = new Cursor();
		c.setImage(skin);
		c.setAltImage(skin);

		SoftKeyMenu transferBtn = new SoftKeyMenu();
		transferBtn.setOffset(24, 11);
		transferBtn.setMenu(this);
		transferBtn.setLabel("转移");
		transferBtn.setCursor(c);
		transferBtn.setFrameWidth(3);
		transferBtn.setFrameIndex(10);
		transferBtn.setPosition(113, 145);
		addItem(transferBtn);

		SoftKeyMenu detailBtn = new SoftKeyMenu();
		detailBtn.setOffset(24, 11);
		detailBtn.setMenu(this);
		detailBtn.setLabel("详情");
		detailBtn.setCursor(c);
		detailBtn.setFrameWidth(0);
		detailBtn.setFrameIndex(7);
		detailBtn.setPosition(113, 165);
		addItem(detailBtn);

		// Link: transfer <-> detail
		transferBtn.setSoftKeys(detailBtn, detailBtn, null, null);
		detailBtn.setSoftKeys(transferBtn, transferBtn, null, null);

		selectFirst();
	}

	// Build category tabs: attack (index 0), trade (index 2), skill (index 1), item (index 3)
	public void buildCategoryTabs() {
		// Four hidden tabs share a cursor drawn from the fight overlay, each picking its frame
		// through setFrameHeight. From every tab, the first two soft keys lead to the first pair
		// of tabs and the last two lead to the second pair; a tab's own slot points to its
		// partner.
		Overlay tabSprite = UiResources.fightSprite;
		Cursor tabCursor = new Cursor();
		tabCursor.setOverlay(tabSprite);

		SoftKeyMenu selfTab = new SoftKeyMenu();
		selfTab.setMenu(this);
		selfTab.setCursor(tabCursor);
		selfTab.setHidden(true);
		selfTab.setFrameHeight(0);
		selfTab.setLabel("攻");
		addItem(selfTab);

		SoftKeyMenu allyTab = new SoftKeyMenu();
		allyTab.setMenu(this);
		allyTab.setCursor(tabCursor);
		allyTab.setHidden(true);
		allyTab.setFrameHeight(2);
		allyTab.setLabel("商");
		addItem(allyTab);

		SoftKeyMenu skillTab = new SoftKeyMenu();
		skillTab.setMenu(this);
		skillTab.setCursor(tabCursor);
		skillTab.setHidden(true);
		skillTab.setFrameHeight(1);
		skillTab.setLabel("技");
		addItem(skillTab);

		SoftKeyMenu giftTab = new SoftKeyMenu();
		giftTab.setMenu(this);
		giftTab.setCursor(tabCursor);
		giftTab.setHidden(true);
		giftTab.setFrameHeight(3);
		giftTab.setLabel("物");
		addItem(giftTab);

		selfTab.setSoftKeys(allyTab, allyTab, skillTab, giftTab);
		allyTab.setSoftKeys(selfTab, selfTab, skillTab, giftTab);
		skillTab.setSoftKeys(selfTab, allyTab, giftTab, giftTab);
		giftTab.setSoftKeys(selfTab, allyTab, skillTab, skillTab);

		selectFirst();
	}

	// Counts into skillCount the skills whose column 4 in /allSkill.db is 2
	public int countPassiveSkills(int[] skills) {
		// Parses column 4 of each id's row as an int, so a non-numeric cell throws
		// NumberFormatException. An empty array returns 0.
		skillCount = 0;
		for (int i = 0; i < skills.length; i++) {
			if (Integer.parseInt(StringTable.getString("/allSkill.db",
					String.valueOf(skills[i]), 4)) == 2)
				skillCount++;
		}
		return skillCount;
	}

	/**
	 * Drops every skill whose table column 4 is 2, then lays the rest out two per row. For
	 * example, with five skills of which two are marked 2, options and filteredIds each get three
	 * entries. skillNames and skillIds must be the same length, or the arrays sized here will not
	 * match the filter loop.
	 */
	public void buildSkillList(int actorIndex) {
		String[] skillNames = dataSource.getAllSkillNames(actorIndex);
		int[] skillIds = dataSource.getAllSkillIds(actorIndex);

		int passiveCount = countPassiveSkills(skillIds);
		options = new String[skillNames.length - passiveCount];
		int[] filteredIds = new int[skillIds.length - passiveCount];

		int idx = 0;
		for (int i = 0; i < skillIds.length; i++) {
			if (Integer.parseInt(StringTable.getString("/allSkill.db",
					String.valueOf(skillIds[i]), 4)) != 2) {
				options[idx] = skillNames[i];
				filteredIds[idx++] = skillIds[i];
			}
		}

		lastIndex = options.length;
		visibleCount = defaultSpacing;
		int[] lineOffsets = new int[options.length];
		int[] colOffsets = new int[options.length];

		for (int i = 0; i < options.length; i++) {
			SoftKeyMenu skillBtn = new SoftKeyMenu();
			skillBtn.setMenu(this);
			skillBtn.setLabel(options[i]);

			// colOffsets holds the row's y shift: i / 2 rows of lineHeight, so i = 3 is one line
			// down; for i 0 and 1 the division would give 0 anyway.
			if (i > 1)
				colOffsets[i] = (i / 2) * MainGame.lineHeight;
			// Odd indices move to the right column, three (charWidth + 8) steps over, so i = 3
			// sits at x 88 + 3 * (charWidth + 8).
			if (i % 2 != 0)
				lineOffsets[i] = (MainGame.charWidth + 8) * 3;

			skillBtn.setPosition(88 + lineOffsets[i], 256 + colOffsets[i]);
			skillBtn.setItemHeight(filteredIds[i]);
			addItem(skillBtn);
		}

		linkEntries();
		selectFirst();
	}

	/**
	 * Uses the same two-per-row grid as buildSkillList, starting at (20, 258) with a right column
	 * five (charWidth + 8) steps over. The cards are fetched again for each entry, both for the
	 * count and for the id.
	 */
	public void buildPropGrid(int category) {
		options = propSource.getCardNames(category);
		lastIndex = options.length;
		visibleCount = defaultSpacing;
		int[] lineOffsets = new int[options.length];
		int[] colOffsets = new int[options.length];

		for (int i = 0; i < options.length; i++) {
			SoftKeyMenu propBtn = new SoftKeyMenu();
			propBtn.setMenu(this);
			propBtn.setLabel(options[i] + "X"
					+ propSource.getCards(category)[i].getCount());

			if (i > 1)
				colOffsets[i] = (i / 2) * MainGame.lineHeight;
			if (i % 2 != 0)
				lineOffsets[i] = (MainGame.charWidth + 8) * 5;

			propBtn.setPosition(20 + lineOffsets[i], 258 + colOffsets[i]);
			propBtn.setItemHeight(propSource.getCards(category)[i].getId());
			addItem(propBtn);
		}

		if (!batchMode)
			selectFirst();
		linkEntries();
	}

	// Build level buttons (2 per row)
	public void buildLevelButtons(int[] iconIndices) {
		// Lays out unlabeled buttons two per row. Icon 14 uses 14 as both frame width and index;
		// any other icon uses icon + 4 and icon + 9. The column step is (charWidth + 1) * 3, and
		// each new row moves down lineHeight.
		if (skin == null)
			skin = UiResources.actorNameImage;
		Cursor c = new Cursor();
		c.setImage(skin);
		c.setAltImage(skin);

		int col = 0;
		int row = 0;

		for (int i = 0; i < iconIndices.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setOffset(35, 13);
			btn.setMenu(this);
			btn.setCursor(c);

			if (iconIndices[i] != 14) {
				btn.setFrameWidth(iconIndices[i] + 4);
				btn.setFrameIndex(iconIndices[i] + 9);
			} else {
				btn.setFrameWidth(iconIndices[i]);
				btn.setFrameIndex(iconIndices[i]);
			}

			// Position is taken before col and row advance, so the first pair shares row 0 at col
			// 0 and 1.
			btn.setPosition(120 + col * (MainGame.charWidth + 1) * 3,
					270 + row);

			if (++col > 1) {
				col = 0;
				row += MainGame.lineHeight;
			}

			addItem(btn);
		}

		selectFirst();
		linkEntries();
	}

	/**
	 * Must be called before any builder that reads cards.
	 */
	public void setPropSource(DeckManager source) {
		propSource = source;
	}

	/**
	 * Must be called before any builder that reads equipment.
	 */
	public void setEquipSource(EquipInventory source) {
		equipSource = source;
	}

	/**
	 * Lists names from column 1 of the equipment table (source 1) or the prop table (source 2),
	 * with each button's id in its item height. Any other source leaves the label null. The x
	 * origin of 45 pairs it with buildDbDescList at 155.
	 */
	public void buildDbNameList(int source, int[] ids) {
		lastIndex = ids.length;
		visibleCount = 4;
		originX = 45;
		originY = 52;
		rowHeight = 32;

		for (int i = 0; i < ids.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setItemHeight(ids[i]);
			String text = null;
			switch (source) {
			case 1:
				text = StringTable.getString("/allEquip.db",
						String.valueOf(ids[i]), 1);
				break;
			case 2:
				text = StringTable
						.getString("/allProp.db", String.valueOf(ids[i]), 1);
				break;
			}
			btn.setMenu(this);
			btn.setLabel(text);
			addItem(btn);
		}

		selectFirst();
		linkEntries();
	}

	/**
	 * Fills the right-hand column with equipment column 17 or prop column 9 for the same ids.
	 * Unlike buildDbNameList, it sets no item height on these buttons.
	 */
	public void buildDbDescList(int source, int[] ids) {
		lastIndex = ids.length;
		visibleCount = 4;
		originX = 155;
		originY = 52;
		rowHeight = 32;

		for (int i = 0; i < ids.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			String text = null;
			switch (source) {
			case 1:
				text = StringTable.getString("/allEquip.db",
						String.valueOf(ids[i]), 17);
				break;
			case 2:
				text = StringTable.getString("/allProp.db",
						String.valueOf(ids[i]), 9);
				break;
			}
			btn.setMenu(this);
			btn.setLabel(text);
			addItem(btn);
		}

		selectFirst();
		linkEntries();
	}

	/**
	 * Equipment-only form of buildDbNameList with source 1.
	 */
	public void buildEquipNames(int[] ids) {
		lastIndex = ids.length;
		visibleCount = 4;
		originX = 45;
		originY = 52;
		rowHeight = 32;

		for (int i = 0; i < ids.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setItemHeight(ids[i]);
			String text = null;
			text = StringTable.getString("/allEquip.db", String.valueOf(ids[i]),
					1);
			btn.setMenu(this);
			btn.setLabel(text);
			addItem(btn);
		}

		selectFirst();
		linkEntries();
	}

	// Build indexed icon+label buttons
	public void buildOffsetButtons(int[] iconIndices, String[] labels) {
		// Same frame rule as buildLabeledButtons (the last button uses icon and icon + 5), but the
		// column starts at y 80.
		if (skin == null)
			skin = UiResources.actorNameImage;
		Cursor c = new Cursor();
		c.setImage(skin);
		c.setAltImage(skin);

		for (int i = 0; i < iconIndices.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setOffset(35, 13);
			btn.setMenu(this);
			btn.setCursor(c);
			btn.setLabel(labels[i]);

			if (i != iconIndices.length - 1) {
				btn.setFrameWidth(iconIndices[i] + 4);
				btn.setFrameIndex(iconIndices[i] + 9);
			} else {
				btn.setFrameWidth(iconIndices[i]);
				btn.setFrameIndex(iconIndices[i] + 5);
			}
			btn.setPosition(102, 80 + i * 20);
			addItem(btn);
		}

		selectFirst();
		linkEntries();
	}

	/**
	 * Replaces entryButtons with a new vector, then chooses the data. Mode 0 reads a group or
	 * section. Mode 1 reads the selected equipment or the reserve cards. Source 1 means equipment
	 * and source 2 means props. Equipment in mode 0 gets no counts, so levels stays null and the
	 * label is the bare name. Every other combination appends "X" and the count.
	 */
	public void buildSelectionList(int section, int source, int mode) {
		entryButtons = new Vector();
		int[] ids = null;
		int[] levels = null;

		switch (mode) {
		case 0:
			switch (source) {
			case 1:
				labels = equipSource.getNames(section);
				ids = equipSource.getIdsOfGroup(section);
				break;
			case 2:
				labels = propSource.getCardNames(section);
				ids = propSource.getCardIds(section);
				levels = propSource.getCardCounts(section);
				break;
			}
			break;
		case 1:
			switch (source) {
			case 1:
				labels = equipSource.getSelectedNames();
				ids = equipSource.getSelectedIds();
				levels = equipSource.getSelectedCounts();
				break;
			case 2:
				labels = propSource.getReserveNames();
				ids = propSource.getReserveIds();
				levels = propSource.getReserveCounts();
				break;
			}
			break;
		}

		lastIndex = labels.length;
		visibleCount = 4;
		originX = 48;
		originY = 52;
		rowHeight = 32;

		new SoftKeyMenu();

		for (int i = 0; i < labels.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setMenu(this);
			btn.setItemHeight(ids[i]);

			switch (source) {
			case 1:
				switch (mode) {
				case 0:
					btn.setLabel(labels[i]);
					break;
				case 1:
					btn.setLabel(labels[i] + "X" + levels[i]);
					break;
				}
				break;
			case 2:
				btn.setLabel(labels[i] + "X" + levels[i]);
				break;
			}

			entryButtons.addElement(btn);
			addItem(btn);
		}

		if (!batchMode)
			selectFirst();
		linkEntries();
	}

	/**
	 * Picks ids by the same mode and source rules as buildSelectionList and shows equipment column
	 * 18 or prop column 10 beside them at x 155. An unmatched mode or source leaves ids null, and
	 * the length read throws.
	 */
	public void buildSelectionDetails(int section, int source, int mode) {
		int[] ids = null;

		switch (mode) {
		case 0:
			switch (source) {
			case 1:
				ids = equipSource.getIdsOfGroup(section);
				break;
			case 2:
				ids = propSource.getCardIds(section);
				break;
			}
			break;
		case 1:
			switch (source) {
			case 1:
				ids = equipSource.getSelectedIds();
				break;
			case 2:
				ids = propSource.getReserveIds();
				break;
			}
			break;
		}

		lastIndex = ids.length;
		visibleCount = 4;
		originX = 155;
		originY = 52;
		rowHeight = 32;

		if (ids.length != 0) {
			for (int i = 0; i < ids.length; i++) {
				SoftKeyMenu btn = new SoftKeyMenu();
				String text = null;
				switch (source) {
				case 1:
					text = StringTable.getString("/allEquip.db",
							String.valueOf(ids[i]), 18);
					break;
				case 2:
					text = StringTable.getString("/allProp.db",
							String.valueOf(ids[i]), 10);
					break;
				}
				btn.setMenu(this);
				btn.setLabel(text);
				addItem(btn);
			}
		}

		if (!batchMode)
			selectFirst();
		linkEntries();
	}

	/**
	 * Shows equipment column 17 in the right-hand column, keeping each id as the item height.
	 */
	public void buildEquipStats(int[] ids) {
		lastIndex = ids.length;
		visibleCount = 4;
		originX = 155;
		originY = 52;
		rowHeight = 32;

		for (int i = 0; i < ids.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setItemHeight(ids[i]);
			String text = null;
			text = StringTable.getString("/allEquip.db", String.valueOf(ids[i]),
					17);
			btn.setMenu(this);
			btn.setLabel(text);
			addItem(btn);
		}

		selectFirst();
		linkEntries();
	}

	/**
	 * Shows skill-table column 3 in the left column at x 45, with ids in item heights.
	 */
	public void buildSkillNames(int[] ids) {
		lastIndex = ids.length;
		visibleCount = 4;
		originX = 45;
		originY = 52;
		rowHeight = 32;

		for (int i = 0; i < ids.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setItemHeight(ids[i]);
			String text = null;
			text = StringTable.getString("/allSkill.db", String.valueOf(ids[i]),
					3);
			btn.setMenu(this);
			btn.setLabel(text);
			addItem(btn);
		}

		selectFirst();
		linkEntries();
	}

	/**
	 * Shows skill-table column 15 in the right column at x 155, paired with buildSkillNames.
	 */
	public void buildSkillDescs(int[] ids) {
		lastIndex = ids.length;
		visibleCount = 4;
		originX = 155;
		originY = 52;
		rowHeight = 32;

		for (int i = 0; i < ids.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setItemHeight(ids[i]);
			String text = null;
			text = StringTable.getString("/allSkill.db", String.valueOf(ids[i]),
					15);
			btn.setMenu(this);
			btn.setLabel(text);
			addItem(btn);
		}

		selectFirst();
		linkEntries();
	}

	// Build indexed icon+label buttons
	public void buildNumberedButtons(int[] iconIndices, String[] labels) {
		// Combines the icon-14 frame rule of buildLevelButtons with the single labeled column of
		// buildOffsetButtons, starting at y 80.
		if (skin == null)
			skin = UiResources.actorNameImage;
		Cursor c = new Cursor();
		c.setImage(skin);
		c.setAltImage(skin);

		for (int i = 0; i < iconIndices.length; i++) {
			SoftKeyMenu btn = new SoftKeyMenu();
			btn.setOffset(35, 13);
			btn.setMenu(this);
			btn.setCursor(c);

			if (iconIndices[i] != 14) {
				btn.setFrameWidth(iconIndices[i] + 4);
				btn.setFrameIndex(iconIndices[i] + 9);
			} else {
				btn.setFrameWidth(iconIndices[i]);
				btn.setFrameIndex(iconIndices[i]);
			}

			btn.setLabel(labels[i]);
			btn.setPosition(102, 80 + i * 20);
			addItem(btn);
		}

		selectFirst();
		linkEntries();
	}

	/**
	 * Does nothing on an empty list.
	 */
	public void selectFirst() {
		if (items.size() > 0)
			setSelected((SoftKeyMenu) items.elementAt(0));
	}

	/**
	 * An index at or past the last item clamps to the last item and also sets selectedIndex and
	 * cursor. A smaller index only changes the selection, and a negative one makes elementAt
	 * throw. With four items and idx 7, item 3 is selected and both counters become 3.
	 */
	public void selectEntry(int idx) {
		if (items.size() > 0) {
			if (idx >= items.size() - 1) {
				setSelected((SoftKeyMenu) items.elementAt(items.size() - 1));
				selectedIndex = items.size() - 1;
				cursor = items.size() - 1;
			} else {
				setSelected((SoftKeyMenu) items.elementAt(idx));
			}
		}
	}

	/**
	 * Chains the items linearly, not in a ring. The first item has no left link and the last has
	 * no right link; a single item has neither. With three items, 0 links right to 1, 1 links to 0
	 * and 2, and 2 links left to 1. Middle items get null up and down links, while the end items
	 * keep whatever up and down links they had.
	 */
	public void linkEntries() {
		for (int i = 0; i < items.size(); i++) {
			if (items.size() == 1) {
				((SoftKeyMenu) items.elementAt(0)).setSoftKeyLeft((Actor) null);
				((SoftKeyMenu) items.elementAt(0))
						.setSoftKeyRight((Actor) null);
			} else {
				if (i == items.size() - 1) {
					((SoftKeyMenu) items.elementAt(items.size() - 1))
							.setSoftKeyLeft((SoftKeyMenu) items.elementAt(items
									.size() - 2));
					((SoftKeyMenu) items.elementAt(items.size() - 1))
							.setSoftKeyRight((Actor) null);
				} else {
					if (i == 0) {
						((SoftKeyMenu) items.elementAt(0))
								.setSoftKeyLeft((Actor) null);
						((SoftKeyMenu) items.elementAt(0))
								.setSoftKeyRight((SoftKeyMenu) items
										.elementAt(i + 1));
					} else {
						((SoftKeyMenu) items.elementAt(i))
								.setSoftKeys(
										(SoftKeyMenu) items.elementAt(i - 1),
										(SoftKeyMenu) items.elementAt(i + 1),
										null, null);
					}
				}
			}
		}
	}

	/**
	 * Redraws only the selected item, if any.
	 */
	public void refreshMenu() {
		if (selected != null) {
			selected.update();
		}
	}

	/**
	 * Dispatches first on key and then on eventType; selected must be set, since its soft keys are
	 * read at once. Key 16896 follows right links and key 8200 mirrors it with left links. Keys
	 * 32800 and 65664 handle the scrolling and up/down cases. Keys 131136 and 262144 record state
	 * and forward the event to listener. Any other key is ignored.
	 */
	public void drawText(int eventType, int keyCode, int key, String identifier) {
		SoftKeyMenu currentItem = ((SoftKeyMenu) selected);
		if (key == 16896) {
			switch (eventType) {
			case 2:
				if (currentItem.getSoftKeyRight() != null) {
					setSelected(currentItem.getSoftKeyRight());
					if (MainGame.pauseMenu.current != null) {
						MainGame.pauseMenu
								.openItemMenu(MainGame.pauseMenu.current
										.getSelectedId());
					}
				}
				break;

			case 3:
			case 4:
				// Advances selectedIndex as well, and when there is no right link, the selection
				// wraps to the first item.
				nextEntry();
				if (currentItem.getSoftKeyRight() != null) {
					setSelected(currentItem.getSoftKeyRight());
				} else {
					setSelected((SoftKeyMenu) items.elementAt(0));
				}
				break;
			case 12:
			case 13:
			case 18:
			case 22:
			case 23:
			case 26:
			case 33:
			case 36:
				if (currentItem.getSoftKeyRight() != null) {
					setSelected(currentItem.getSoftKeyRight());
				} else {
					setSelected((SoftKeyMenu) items.elementAt(0));
				}
				break;

			case 19:
			case 21:
			case 25:
			case 28:
			case 35:
				if (currentItem.getSoftKeyRight() != null) {
					// Scrolls only when a next item exists, so the last entry stays put.
					moveDown();
				}
				break;
			// Cases 7, 8, 6 and 9 have no body and fall through to the 15, 30 and 999 handling.
			case 7:
			case 8:
			case 6:
			case 9:

			case 15:
			case 30:
			case 999:
				if (currentItem.getSoftKeyRight() != null) {
					setSelected(currentItem.getSoftKeyRight());
				}
				break;
			case 24:
			case 20:
			case 29:
			case 34:
				if (currentItem.getSoftKeyRight() != null) {
					moveDown();
					// currentItem was captured before moveDown, so its right link is the newly
					// reached item, and that item's height is its id.
					TradeMenu.selectedId = currentItem.getSoftKeyRight()
							.getHeight();
				}
				break;
			case 31:
				// Scrolls, then stores the new selection's id as the battle skill and resets the
				// shared scroll offset.
				scrollForward(16896, toggleState);
				BattleScene.skillID = getSelectedId();
				MainGame.scrollOffset = 0;
				break;
			case 32:
				scrollForward(16896, toggleState);
				BattleScene.propID = getSelectedId();
				MainGame.scrollOffset = 0;
				break;
			case 27:
				if (currentItem.getSoftKeyRight() != null) {
					moveDown();
					TradeMenu.selectedId = currentItem.getSoftKeyRight()
							.getHeight();
					MainGame.scrollOffset = 0;
				}
				break;
			case 11:
				MainGame.scrollOffset = 0;
				if (currentItem.getSoftKeyRight() != null) {
					setSelected(currentItem.getSoftKeyRight());
				}
				// Called only to refresh the static selectedId; the return value is not used.
				getSelectedId();
				break;
			case 14:
				if (currentItem.getSoftKeyRight() != null) {
					moveDown();
					pageIndex++;
					// Clamps to pageCount, not pageCount - 1; with pageCount 3, repeated presses
					// stop at 3.
					if (pageIndex >= pageCount) {
						pageIndex = pageCount;
					}
				}
				break;
			}

		} else if (key == 8200) {
			switch (eventType) {
			case 2:
				if (currentItem.getSoftKeyLeft() != null) {
					setSelected(currentItem.getSoftKeyLeft());
					if (MainGame.pauseMenu.current != null) {
						MainGame.pauseMenu
								.openItemMenu(MainGame.pauseMenu.current
										.getSelectedId());
					}
				}
				break;

			case 3:
			case 4:
				// Mirror of the forward case: when there is no left link, the selection wraps to
				// the last item.
				prevEntry();
				if (currentItem.getSoftKeyLeft() != null) {
					setSelected(currentItem.getSoftKeyLeft());
				} else {
					setSelected((SoftKeyMenu) items.elementAt(items.size() - 1));
				}
				break;
			case 12:
			case 13:
			case 18:
			case 22:
			case 23:
			case 26:
			case 33:
			case 36:
				if (currentItem.getSoftKeyLeft() != null) {
					setSelected(currentItem.getSoftKeyLeft());
				} else {
					setSelected((SoftKeyMenu) items.elementAt(items.size() - 1));
				}
				break;

			case 19:
			case 21:
			case 25:
			case 28:
			case 35:
				if (currentItem.getSoftKeyLeft() != null) {
					moveUp();
				}
				break;

			case 7:
			case 8:
			case 6:
			case 9:
			case 15:
			case 30:
			case 999:
				if (currentItem.getSoftKeyLeft() != null) {
					setSelected(currentItem.getSoftKeyLeft());
				}
				break;
			case 24:
			case 20:
			case 29:
			case 34:
				if (currentItem.getSoftKeyLeft() != null) {
					moveUp();
					TradeMenu.selectedId = currentItem.getSoftKeyLeft()
							.getHeight();
				}
				break;
			case 31:
				scrollBackward(8200, toggleState);
				BattleScene.skillID = getSelectedId();
				MainGame.scrollOffset = 0;
				break;
			case 32:
				scrollBackward(8200, toggleState);
				BattleScene.propID = getSelectedId();
				MainGame.scrollOffset = 0;
				break;
			case 27:
				if (currentItem.getSoftKeyLeft() != null) {
					moveUp();
					MainGame.scrollOffset = 0;
					TradeMenu.selectedId = currentItem.getSoftKeyLeft()
							.getHeight();
				}
				break;
			case 11:
				MainGame.scrollOffset = 0;
				if (currentItem.getSoftKeyLeft() != null) {
					setSelected(currentItem.getSoftKeyLeft());
				}
				getSelectedId();
				break;
			case 14:
				if (currentItem.getSoftKeyLeft() != null) {
					moveUp();
					pageIndex--;
					// Lower clamp, so pageIndex never goes below 0.
					if (pageIndex <= 0) {
						pageIndex = 0;
					}
				}
				break;

			}
		} else if (key == 32800) {
			switch (eventType) {
			case 11:
				MainGame.scrollOffset = 0;
				if (currentItem.getSoftKeyLeft() != null) {
					setSelected(currentItem.getSoftKeyLeft());
				}
				getSelectedId();
				break;
			case 30:
				if (currentItem.getSoftKeyUp() != null) {
					setSelected(currentItem.getSoftKeyUp());
				}
				break;
			case 31:
				// Flips toggleState only when the cursor is past the first item; at index 0 it is
				// forced to 0 before scrolling.
				if (cursor != 0) {
					if (toggleState == 0) {
						toggleState = 1;
					} else {
						toggleState = 0;
					}
				} else {
					toggleState = 0;
				}
				scrollBackward(32800, toggleState);
				BattleScene.skillID = getSelectedId();
				MainGame.scrollOffset = 0;
				break;
			case 32:
				if (cursor != 0) {
					if (toggleState == 0) {
						toggleState = 1;
					} else {
						toggleState = 0;
					}
				}
				// Unlike case 31, toggleState is left unchanged when the cursor is at 0.
				scrollBackward(32800, toggleState);
				BattleScene.propID = getSelectedId();
				MainGame.scrollOffset = 0;
				break;
			case 33:
				if (currentItem.getSoftKeyLeft() != null) {
					setSelected(currentItem.getSoftKeyLeft());
				} else {
					setSelected((SoftKeyMenu) items.elementAt(items.size() - 1));
				}
				break;

			}
		} else if (key == 65664) {
			switch (eventType) {
			case 11:
				MainGame.scrollOffset = 0;
				if (currentItem.getSoftKeyRight() != null) {
					setSelected(currentItem.getSoftKeyRight());
				}
				getSelectedId();
				break;
			case 30:
				if (currentItem.getSoftKeyDown() != null) {
					setSelected(currentItem.getSoftKeyDown());
				}
				break;
			case 31:
				// Flips toggleState only while the cursor is before the last item.
				if (cursor < items.size() - 1) {
					if (toggleState == 1) {
						toggleState = 0;
					} else {
						toggleState = 1;
					}
				}
				scrollForward(65664, toggleState);
				BattleScene.skillID = getSelectedId();
				MainGame.scrollOffset = 0;
				break;
			case 32:
				if (cursor < items.size() - 1) {
					if (toggleState == 1) {
						toggleState = 0;
					} else {
						toggleState = 1;
					}
				}
				scrollForward(65664, toggleState);
				BattleScene.propID = getSelectedId();
				MainGame.scrollOffset = 0;
				break;
			case 33:
				if (currentItem.getSoftKeyRight() != null) {
					setSelected(currentItem.getSoftKeyRight());
				} else {
					setSelected((SoftKeyMenu) items.elementAt(0));
				}
				break;

			}
		} else if (key == 131136 || key == 262144) {
			// Event 2 switches the cursor to its alternate icon only when the last
			// buildItemButtons found entries. Event 33 records the frame-based unit index, and
			// events 20, 24, 3, 4 and 14 refresh selectedId. Every event under these keys then
			// reaches listener.onAction.
			if (eventType == 2) {
				if(hasEntries)
					Cursor.useAltIcon = true;
			}
			else if (eventType == 33) {
				selectedUnitId = currentItem.getFrameIndex() - 9;
			}
			if (eventType == 20 || eventType == 24 || eventType == 3
					|| eventType == 4 || eventType == 14) {
				selectedId = getSelectedId();
			}
			listener.onAction(eventType, keyCode, key, identifier);
		}
	}

	/**
	 * Builders store each entry's id as its item height, so this returns the id of the selected
	 * button and caches it in the static field.
	 */
	public int getSelectedId() {
		selectedId = ((SoftKeyMenu) selected).getHeight();
		return selectedId;
	}

	/**
	 * Wraps past the end: with three items, index 2 becomes 0; with an empty list, it also resets
	 * to 0.
	 */
	public void nextEntry() {
		selectedIndex++;
		if (selectedIndex > items.size() - 1) {
			selectedIndex = 0;
		}
	}

	/**
	 * Wraps below zero to the last index; with three items, 0 becomes 2.
	 */
	public void prevEntry() {
		selectedIndex--;
		if (selectedIndex < 0) {
			selectedIndex = items.size() - 1;
		}
	}
}
