/*
 * Runs one turn-based fight. Each frame, update() animates units and heroes, moves the turn along,
 * checks for the end of the fight and then handles input for the current static state, while
 * paint() draws the scene and the overlay for that same state. The scene is wired by init()
 * followed by the setters, which pass heroes, units, deck, inventory and skill data on to the two
 * panels, battlePanel and actionPanel. Player commands come from ItemMenuPanel menus whose
 * selections call back into onAction, which records the choice in menuMode, subMenuIndex and
 * related fields, often moving state to 3 for the action itself. Timed messages share
 * UiResources.messageTimer, while UiResources.activeHero and SkillController.turnIndex track whose
 * command it is.
 */
package unnamed;

import java.util.Vector;

public class BattleScene implements MenuListener {
	/**
	 * Static, so every BattleScene reads and writes the same value even though setState assigns it
	 * through this; update and paint both switch on it.
	 */
	public static int state = 0;
	/**
	 * Static and assigned through setHud; updateUnits and paint use it without a null check, so it
	 * must be set before the first frame.
	 */
	public static Highlight hud;
	public BattleUnit[] units;
	public Vector heroes;
	DeckManager stage;
	EquipInventory inventory;
	public SkillController battlePanel;
	public BattleController actionPanel;
	/**
	 * Living enemies: filled by setUnits and pruned by removeDeadUnits once a unit reaches mode 3
	 * or 5; an empty list ends the fight in updateTurn.
	 */
	public Vector activeUnits = new Vector();
	SkillManager skillLibrary;
	int heroId;
	/**
	 * Static guard so the win music starts once; nothing in this class resets it.
	 */
	public static boolean musicPlayed = false;
	public static int skillID = 0;
	/**
	 * Command of the active hero: 0 main menu, 1 attack, 2 skill, 3 item, 4 the card-effect-13
	 * action, 5 choosing a party member for an item, 6 shop. Update, paint and the handlers all
	 * branch on it.
	 */
	public int menuMode;
	ItemMenuPanel mainMenu, skillMenu, propMenu, equipMenu, shopMenu,
			shopSellMenu, itemMenu;
	public int iconIndex;
	public int costPoints;
	public int skillType;
	public static boolean menuLocked = false;
	public static int propID;
	/**
	 * Shop step under menuMode 6: 0 buy list, 1 choosing the member who receives the item, 2
	 * showing the purchase result.
	 */
	public int subMenuIndex;
	/**
	 * Set by useSkill when a skill can't be used; paintSkillDetail shows the message for errorCode
	 * and clears this flag after its wait.
	 */
	public boolean hasError;
	public int errorCode;
	public static boolean textLayoutFlag;
	/**
	 * Makes beginAttackPhase run its body once; nothing in this class clears it.
	 */
	public boolean attackStarted;
	/**
	 * Filled by upgradeSkill and read by paintTargetMenu to report the outcome of a purchase.
	 */
	public int targetIndex;
	public int resultCode;

	/**
	 * Must run before any setter, because setHeroes, setUnits, setStage, setInventory and
	 * setSkillLibrary forward to battlePanel or actionPanel, which are null until here.
	 */
	public void init() {
		initMenus();
		this.battlePanel = new SkillController();
		this.actionPanel = new BattleController();
		this.battlePanel.setScene(this);
		this.actionPanel.setParty(this);
	}

	/**
	 * Frees images and animations, then drops both panels and the global MainGame.battleScene
	 * reference; any later call that reaches battlePanel or actionPanel would throw
	 * NullPointerException.
	 */
	public void release() {
		hud.image = null;
		this.battlePanel.unloadImages();
		// skillLibrary must have been set through setSkillLibrary before release runs.
		this.skillLibrary.releaseAnimations();
		Overlay.releaseAll();
		UiResources.releaseFightImages();
		UiResources.updateFrames();
		this.battlePanel = null;
		this.actionPanel = null;
		MainGame.battleScene = null;
	}

	public void setHud(Highlight hud) {
		this.hud = hud;
	}

	public void setHeroes(Vector vector) {
		this.heroes = vector;
		this.battlePanel.setHeroes(vector);
		this.actionPanel.setHeroes(vector);
		// Lays heroes out left to right, 65 pixels apart at y 10: hero 0 at x 52, hero 2 at x 182.
		for (int i = 0; i < this.heroes.size(); i++) {
			((PlayerStats) this.heroes.elementAt(i)).setPosition(52 + 65 * i,
					10);
		}
	}

	public void setUnits(BattleUnit[] actors) {
		this.units = actors;
		this.battlePanel.setFighters(actors);
		// Each unit starts in mode 1, one of the two modes in which paintActiveUnits draws its
		// icons.
		for (int i = 0; i < this.units.length; i++) {
			this.units[i].setMode(1);
			this.activeUnits.addElement(this.units[i]);
		}
	}

	public void setStage(DeckManager deckManager) {
		this.stage = deckManager;
		this.battlePanel.setStageData(deckManager);
	}

	public void setInventory(EquipInventory inventory) {
		this.inventory = inventory;
		this.battlePanel.setEquipData(inventory);
	}

	public void setSkillLibrary(SkillManager skillManager) {
		this.skillLibrary = skillManager;
		this.battlePanel.setSkillManager(skillManager);
		this.actionPanel.setSkillManager(skillManager);
	}

	public void setState(int i) {
		this.state = i;
	}

	/**
	 * Order matters: units animate first, then updateTurn may move to state 5 or 6 and
	 * checkStateTransitions may hand the turn to actionPanel, so the switch below acts on the
	 * state settled earlier in this frame.
	 */
	public void update() {
		updateUnits();
		updateTurn();
		checkStateTransitions();
		// States used here: 0 intro, 2 command menu, 3 targeting or action, 4 actionPanel's turn,
		// 5 no active units left, 6 every entry in heroes has getHealthBonus() == 3.
		switch (state) {
		case 0:
			// messageTimer is one shared frame counter: advance, set a period, and test isExpired.
			// Every timed wait in this class uses it with its own limit (1, 4, 6 or 8).
			UiResources.messageTimer.tick();
			UiResources.messageTimer.setPeriod(4);
			if (UiResources.messageTimer.isExpired()) {
				// When the intro wait ends, a random roll decides who opens: a roll below 4 gives
				// the player the command menu, and anything else gives actionPanel the first turn.
				if (GameUtils.randomRange(1, 5) < 4) {
					setState(2);
				} else {
					setState(4);
				}
			}
			break;
		case 2:
			// menuLocked is static and suspends command input while it is set; paint skips drawing
			// the menu under the same flag.
			if (!menuLocked) {
				handleMenuConfirm();
			}
			break;
		case 3:
			if (this.activeUnits.size() != 0) {
				handleConfirmInput();
			}
		}
	}

	/**
	 * Handles either of the two key codes tested here while a target is being chosen. In attack
	 * mode (1) they return to the main menu, in skill mode (2) to the skill list. setupStep 2
	 * means a cast is under way, and it blocks the return.
	 */
	public void handleConfirmInput() {
		boolean isPressed = BaseCanvas.isPressed(524288)
				|| BaseCanvas.isPressed(16);
		switch (menuMode) {
		case 1:
			if (isPressed && this.battlePanel.setupStep != 2) {
				this.battlePanel.setupStep = 0;
				this.battlePanel.targetMode = 0;
				setState(2);
				setMenuState(0);
			}
			// Still called after a return, but handleSelectInput acts only when setupStep is 1,
			// and the reset above has set it to 0.
			handleSelectInput(0);
			break;
		case 2:
			if (isPressed && this.battlePanel.setupStep != 2) {
				this.battlePanel.setupStep = 0;
				this.battlePanel.targetMode = 0;
				setMenuState(2);
				setState(2);
			}
			// castPhase is passed as 1 in skill mode and as 0 in attack mode.
			handleSelectInput(1);
			break;
		}
	}

	public void handleSelectInput(int i) {
		// Input counts only in setupStep 1. Confirming moves to step 2, which also blocks the
		// return in handleConfirmInput.
		if (this.battlePanel.setupStep == 1) {
			if (BaseCanvas.isPressed(131072)
					|| BaseCanvas.isPressed(64)) {
				this.battlePanel.setupStep = 2;
				this.battlePanel.castPhase = i;
				this.battlePanel.setPhase(1);
				this.battlePanel.startCast();
			}
			// target can only be moved when not attacking everyone
			if (this.battlePanel.targetMode != 1) {
				if (BaseCanvas.isPressed(32)
						|| BaseCanvas.isPressed(32768)) {
					this.battlePanel.targetIndex--;
				}
				if (BaseCanvas.isPressed(128)
						|| BaseCanvas.isPressed(65536)) {
					this.battlePanel.targetIndex++;
				}
			}
		}
	}

	public void updateUnits() {
		hud.pulse();
		for (int i = 0; i < this.activeUnits.size(); i++) {
			((BattleUnit) this.activeUnits.elementAt(i)).updateState();
		}
		for (int i = 0; i < this.heroes.size(); i++) {
			((PlayerStats) this.heroes.elementAt(i)).updateSequence();
		}
	}

	/**
	 * Draws back to front: the hud, the bottom command panel, heroes with their stats, the
	 * enemies, then the overlay for the current state, so the overlay sits on top.
	 */
	public void paint(ScreenGraphics graphics) {
		hud.render(graphics);
		// The panel starts at x -1 and is 2 pixels wider than the screen; its 72-pixel height runs
		// from screenHeight2 - 71 to one pixel past the bottom.
		UiResources.fillRectColor(graphics, -13168380, -1,
				MainGame.screenHeight2 - 71,
				MainGame.screenWidth2 + 2, 72);
		UiResources.drawFrame2(graphics, -1,
				MainGame.screenHeight2 - 71,
				MainGame.screenWidth2 + 2, 72);
		paintUnits(graphics);
		paintActiveUnits(graphics);
		switch (state) {
		case 0:
			graphics.setColor(-1);
			// Intro text: one line per enemy, stacked lineHeight apart from defaultTextY.
			for (int i = 0; i < this.units.length; i++) {
				graphics.drawString(
						new StringBuffer().append("出现").append(this.units[i].getTitle())
								.toString(),
						UiResources.defaultTextX, UiResources.defaultTextY + i
								* MainGame.lineHeight, 0);
			}
			break;
		case 2:
			if (!menuLocked) {
				paintMenu(graphics);
			}
			break;
		case 3:
			if (this.activeUnits.size() != 0) {
				paintSubMenu(graphics);
			}
			break;
		case 4:
			this.actionPanel.updateFighter(graphics);
			break;
		case 5:
			this.battlePanel.updateBattleStage(graphics);
			break;
		case 6:
			this.battlePanel.showGameOver(graphics);
			break;
		}
	}

	/**
	 * Once turnIndex reaches the size of heroes, every entry has acted. After a one-frame wait
	 * the turn resets and passes to actionPanel.
	 */
	public void checkStateTransitions() {
		// The activeUnits check keeps the hand-over from firing once no enemies remain.
		if (SkillController.turnIndex >= this.heroes.size()
				&& this.activeUnits.size() > 0) {
			UiResources.messageTimer.tick();
			UiResources.messageTimer.setPeriod(1);
			if (UiResources.messageTimer.isExpired()) {
				SkillController.turnIndex = 0;
				UiResources.activeHeroSet = false;
				this.actionPanel.targetScope = 0;
				setState(4);
			}
		}
		// enemyIndex reaching the enemy count means actionPanel has gone through every enemy, so
		// control returns to the player's main menu with the counters reset.
		if (this.activeUnits.size() != 0
				&& this.actionPanel.enemyIndex >= this.activeUnits.size()) {
			setState(2);
			setMenuState(0);
			setState(2);
			this.actionPanel.enemyIndex = 0;
			this.battlePanel.setupStep = 0;
		}
	}

	/**
	 * With an empty heroes list the loop never runs and this returns true, which sends updateTurn
	 * to state 6.
	 */
	public boolean allReady() {
		for (int i = 0; i < this.heroes.size(); i++) {
			if (((PlayerStats) this.heroes.elementAt(i)).getHealthBonus() != 3) {
				return false;
			}
		}
		return true;
	}

	public void paintUnits(ScreenGraphics graphics) {
		// The selection frame is drawn only while a player turn is still open and the state is 2
		// or 3.
		if (SkillController.turnIndex < this.heroes.size()) {
			// Wraps activeHero back into range before it is used to index heroes.
			if (UiResources.activeHero >= this.heroes.size()) {
				UiResources.activeHero = 0;
			}
			if (((PlayerStats) this.heroes
					.elementAt(UiResources.activeHero)).getHealthBonus() != 3
					&& UiResources.activeHeroSet
					&& (state == 3 || state == 2)) {
				// The frame is placed 14 pixels left of and 3 pixels above the hero's screen
				// position.
				graphics
						.drawImage(
								UiResources.selectFrameImage,
								((PlayerStats) this.heroes
										.elementAt(UiResources.activeHero))
										.getScreenX() - 14,
								((PlayerStats) this.heroes
										.elementAt(UiResources.activeHero))
										.getScreenY() - 3, 4 | 0x10);
			}
		}
		for (int i = 0; i < this.heroes.size(); i++) {
			((PlayerStats) this.heroes.elementAt(i))
					.draw(graphics);
		}
		paintStats(graphics);
		paintStatusIcons(graphics);
	}

	/**
	 * Column x = 55 + 66*i plus the hud offset, so i = 1 with offset 0 gives 121. Health is drawn
	 * at y 30 and mana at y 42.
	 */
	public void paintStats(ScreenGraphics graphics) {
		for (int i = 0; i < this.heroes.size(); i++) {
			UiResources.drawImageText(
					graphics,
					UiResources.numberImage2,
					String.valueOf(((PlayerStats) this.heroes
							.elementAt(i)).getHealth()),
					55 + 66 * i + this.hud.offsetX, 30, 7, 9);
			UiResources
					.drawImageText(
							graphics,
							UiResources.numberImage2,
							String.valueOf(((PlayerStats) this.heroes
									.elementAt(i)).getMana()),
							55 + 66 * i + this.hud.offsetX, 42, 7, 9);
		}
	}

	/**
	 * Status icons sit at y 55 in columns 69 pixels apart. A hero whose getHealthBonus() is 3 gets
	 * icon 4 alone; otherwise each non-zero status adds its icon at 33, 50, 67 or 84 plus the
	 * column, so hero 1 with offset 0 uses x 102, 119, 136 and 153.
	 */
	public void paintStatusIcons(ScreenGraphics graphics) {
		for (int i = 0; i < this.heroes.size(); i++) {
			if (((PlayerStats) this.heroes.elementAt(i))
					.getHealthBonus() == 3) {
				UiResources.drawTarget(graphics,
						60 + i * 69 + this.hud.offsetX, 55, 4);
			} else {
				if (((PlayerStats) this.heroes.elementAt(i))
						.getPoints() != 0) {
					UiResources.drawTarget(graphics,
							33 + i * 69 + this.hud.offsetX, 55, 0);
				}
				if (((PlayerStats) this.heroes.elementAt(i))
						.getCarry() != 0) {
					UiResources.drawTarget(graphics,
							50 + i * 69 + this.hud.offsetX, 55, 1);
				}
				if (((PlayerStats) this.heroes.elementAt(i))
						.getSkillPoints() != 0) {
					UiResources.drawTarget(graphics,
							67 + i * 69 + this.hud.offsetX, 55, 2);
				}
				if (((PlayerStats) this.heroes.elementAt(i))
						.getSkillLevel() != 0) {
					UiResources.drawTarget(graphics,
							84 + i * 69 + this.hud.offsetX, 55, 3);
				}
			}
		}
	}

	/**
	 * Besides drawing, stores the active hero's getBars() in heroId, which drawTooltip reads to
	 * pick its layout; heroId keeps its old value when the health bonus is 3.
	 */
	public void paintActiveIcon(ScreenGraphics graphics) {
		if (((PlayerStats) this.heroes.elementAt(UiResources.activeHero))
				.getHealthBonus() != 3) {
			this.heroId = ((PlayerStats) this.heroes
					.elementAt(UiResources.activeHero)).getBars();
			// Id 14 gets no icon from levelIcons. Otherwise the icon's x is 8 plus half its width,
			// and its y is screenHeight2 - 2.
			if (this.heroId != 14) {
				graphics
						.drawImage(
								UiResources.levelIcons[this.heroId],
								8 + UiResources.levelIcons[this.heroId]
										.getWidth()
										/ 2,
								MainGame.screenHeight2 - 2,
								32 | 1);
			}
		}
	}

	public void paintActiveUnits(ScreenGraphics graphics) {
		if (this.activeUnits.size() != 0) {
			for (int i = 0; i < this.activeUnits.size(); i++) {
				((BattleUnit) this.activeUnits.elementAt(i))
						.draw(graphics);
				// Icons are drawn only for units in mode 1 or 2.
				if (((BattleUnit) this.activeUnits.elementAt(i))
						.getMode() == 1
						|| ((BattleUnit) this.activeUnits.elementAt(i))
								.getMode() == 2) {
					((BattleUnit) this.activeUnits.elementAt(i))
							.drawIcons(graphics);
				}
			}
		}
	}

	public void updateTurn() {
		// During the command states a hero that isn't alive is skipped: turnIndex counts it as
		// done and activeHero moves on, wrapping from the last hero to 0, so with three heroes a
		// dead hero 2 passes the turn to hero 0.
		if ((state == 3 || state == 2)
				&& !((PlayerStats) this.heroes
						.elementAt(UiResources.activeHero)).isAlive()) {
			SkillController.turnIndex++;
			UiResources.activeHero++;
			if (UiResources.activeHero > this.heroes.size() - 1) {
				UiResources.activeHero = 0;
			}
		}
		// State 6 is set before the enemy check, so if both checks hold in the same frame, state 5
		// is what remains.
		if (allReady()) {
			setState(6);
		}
		removeDeadUnits();
		if (this.activeUnits.size() == 0) {
			setState(5);
			this.battlePanel.targetMode = 0;
			// The win music plays once, and only when MainGame.fightEnd is 0.
			if (MainGame.fightEnd == 0 && !musicPlayed) {
				MainGame.playMusic("/music/win.mid");
				musicPlayed = true;
			}
		}
	}

	public void removeDeadUnits() {
		// Walks backwards so that removing an element doesn't shift the ones still to be checked.
		for (int i = this.activeUnits.size() - 1; i >= 0; i--) {
			if (((BattleUnit) this.activeUnits.elementAt(i)).getMode() == 3
					|| ((BattleUnit) this.activeUnits.elementAt(i))
							.getMode() == 5) {
				this.activeUnits
						.removeElement(this.activeUnits.elementAt(i));
			}
		}
	}

	public void paintMenu(ScreenGraphics graphics) {
		if (this.activeUnits.size() != 0
				&& SkillController.turnIndex < this.heroes.size()) {
			// A hero with non-zero getPoints() gets paintItemUse instead of a menu.
			if (((PlayerStats) this.heroes
					.elementAt(UiResources.activeHero)).getPoints() == 0) {
				switch (menuMode) {
				case 0:
					// wuXiangValue 1 with the active hero below 1000 health shows a scripted line
					// instead of the menu; handleMenuConfirm advances the script on a key press.
					if (MainGame.wuXiangValue == 1) {
						if (((PlayerStats) this.heroes
								.elementAt(UiResources.activeHero))
								.getHealth() < 1000) {
							UiResources
									.drawPlainText(
											graphics,
											"无象：这样下去不行，看我的圣魔绝学！",
											UiResources.textMaxWidth, UiResources.textX,
											UiResources.textY);
						} else {
							paintSkillInfo(graphics);
						}
					} else {
						paintSkillInfo(graphics);
					}
					break;
				case 2:
					paintSkillDetail(graphics);
					break;
				case 3:
					paintPropDetail(graphics);
					break;
				case 5:
					paintEquipDetail(graphics);
					break;
				case 6:
					switch (this.subMenuIndex) {
					case 0:
						paintShopMenu(graphics);
						MainGame.drawScrollingText(graphics,
								-1, "你可以选择你想要购买的道具", 35,
								MainGame.screenHeight2, 170, 205,
								MainGame.screenHeight2);
						break;
					case 1:
						paintSellMenu(graphics);
						MainGame.drawScrollingText(graphics,
								-1, "你可以选择队列中的队友", 35,
								MainGame.screenHeight2, 170, 205,
								MainGame.screenHeight2);
						break;
					case 2:
						paintTargetMenu(graphics);
						break;
					}
					break;
				}
			} else {
				paintItemUse(graphics);
			}
		}
	}

	public void paintSubMenu(ScreenGraphics graphics) {
		switch (menuMode) {
		case 1:
		case 2:
			this.battlePanel.updatePhase(graphics);
			break;
		case 3:
		case 5:
			paintActiveIcon(graphics);
			paintTurnIcon(graphics, this.iconIndex);
			this.battlePanel.performHeroAction(graphics);
			break;
		case 4:
			this.battlePanel.exitBattle(graphics);
			break;
		}
	}

	/**
	 * The id given to setMode comes back as the eventType in onAction, so each menu's selection
	 * reaches its own handler.
	 */
	public void initMenus() {
		this.mainMenu = new ItemMenuPanel();
		this.mainMenu.buildCategoryTabs();
		this.mainMenu.setMode(30);
		this.mainMenu.setListener(this);
	}

	/**
	 * Static selection and spacing are reset first. skillID is seeded from the first entry's
	 * getHeight() so that paintSkillDetail has a skill to describe before the cursor moves; an
	 * empty list leaves skillID from the last use.
	 */
	public void openSkillMenu() {
		MainGame.scrollOffset = 0;
		this.skillMenu = new ItemMenuPanel();
		ItemMenuPanel.selectedId = 0;
		ItemMenuPanel.defaultSpacing = 6;
		this.skillMenu.buildSkillList(UiResources.activeHero);
		this.skillMenu.setMode(31);
		if (this.skillMenu.items.size() > 0) {
			skillID = ((SoftKeyMenu) this.skillMenu.items
					.elementAt(0)).getHeight();
		}
		this.skillMenu.setListener(this);
	}

	public void openPropMenu() {
		MainGame.scrollOffset = 0;
		this.propMenu = new ItemMenuPanel();
		ItemMenuPanel.defaultSpacing = 6;
		this.propMenu.buildPropGrid(UiResources.activeHero);
		this.propMenu.setMode(32);
		if (this.propMenu.items.size() > 0) {
			propID = ((SoftKeyMenu) this.propMenu.items
					.elementAt(0)).getHeight();
		}
		this.propMenu.setListener(this);
	}

	public void openEquipMenu() {
		this.equipMenu = new ItemMenuPanel();
		int[] unitIds = collectUnitIds();
		this.equipMenu.buildLevelButtons(unitIds);
		this.equipMenu.setMode(33);
		this.equipMenu.setListener(this);
	}

	/**
	 * Needs at least one entry, since the first item's getHeight() is read into
	 * TradeMenu.selectedId without a size check.
	 */
	public void openShopMenu(int[] ids) {
		this.shopMenu = new ItemMenuPanel();
		this.shopMenu.buildDbNameList(2, ids);
		this.shopMenu.setMode(34);
		this.shopMenu.setListener(this);
		TradeMenu.selectedId = ((Actor) this.shopMenu.items
				.elementAt(0)).getHeight();
	}

	public void openSellMenu(int[] ids) {
		this.shopSellMenu = new ItemMenuPanel();
		this.shopSellMenu.buildDbDescList(2, ids);
		this.shopSellMenu.setMode(35);
		this.shopSellMenu.setListener(this);
	}

	public void openStatusMenu() {
		this.itemMenu = new ItemMenuPanel();
		TradeMenu.loadIdsAndNames(4);
		this.itemMenu.buildNumberedButtons(TradeMenu.ids,
				TradeMenu.names);
		this.itemMenu.setMode(36);
		this.itemMenu.setListener(this);
	}

	/**
	 * Maps each hero, in order, to getBars(); findUnitIndex turns such an id back into a hero
	 * index.
	 */
	public int[] collectUnitIds() {
		int[] ids = new int[this.heroes.size()];
		for (int i = 0; i < this.heroes.size(); i++) {
			ids[i] = ((PlayerStats) this.heroes.elementAt(i))
					.getBars();
		}
		return ids;
	}

	public void setMenuState(int i) {
		this.menuMode = i;
	}

	public void setSubMenu(int i) {
		this.subMenuIndex = i;
	}

	/**
	 * Runs each frame in state 2. It refreshes the menu for menuMode so that menu handles its own
	 * keys, and a press of either tested key goes back one level.
	 */
	public void handleMenuConfirm() {
		UiResources.initActiveHero();
		if (this.activeUnits.size() != 0) {
			switch (menuMode) {
			case 0:
				// scripted sequence: below 1000 health a line is shown, then the first entry is forced
				if (MainGame.wuXiangValue == 1) {
					if (((PlayerStats) this.heroes
							.elementAt(UiResources.activeHero))
							.getHealth() < 1000) {
						if (BaseCanvas.isPressed(131072)
								|| BaseCanvas.isPressed(64)) {
							MainGame.wuXiangValue = 2;
						}
					} else {
						this.mainMenu.refreshMenu();
					}
				} else if (MainGame.wuXiangValue == 2) {
					this.mainMenu
							.setSelected((SoftKeyMenu) this.mainMenu.items
									.elementAt(0));
					if (BaseCanvas.isPressed(131072)
							|| BaseCanvas.isPressed(64)) {
						beginAttackPhase();
					}
				} else if (MainGame.wuXiangValue == 0) {
					this.mainMenu.refreshMenu();
				}
				break;
			case 2:
				// A hero with a non-zero skill level gets no skill list input; paintSkillDetail
				// shows message 40 and then returns to the main menu.
				if (((PlayerStats) this.heroes
						.elementAt(UiResources.activeHero))
						.getSkillLevel() == 0) {
					this.skillMenu.refreshMenu();
					if (BaseCanvas.isPressed(524288)
							|| BaseCanvas.isPressed(16)) {
						this.battlePanel.targetMode = 0;
						setMenuState(0);
						break;
					}
				}
				break;
			case 3:
				this.propMenu.refreshMenu();
				if (BaseCanvas.isPressed(524288)
						|| BaseCanvas.isPressed(16)) {
					setMenuState(0);
					break;
				}
				break;
			case 5:
				this.equipMenu.refreshMenu();
				if (BaseCanvas.isPressed(524288)
						|| BaseCanvas.isPressed(16)) {
					// Leaving the member choice goes back to a newly built item list at menuMode
					// 3.
					this.propMenu.cursor = 0;
					this.propMenu.topIndex = 0;
					openPropMenu();
					setMenuState(3);
					break;
				}
				break;
			case 6:
				// Sub-menu 2 has no input here; paintTargetMenu returns to sub-menu 0 when its
				// message wait ends.
				switch (this.subMenuIndex) {
				case 0:
					handleTradeConfirm();
					break;
				case 1:
					this.itemMenu.refreshMenu();
					if (BaseCanvas.isPressed(524288)
							|| BaseCanvas.isPressed(16)) {
						setSubMenu(0);
						break;
					}
					break;
				}
			}
		}
	}

	/**
	 * Both shop panels get this frame's input, and either tested key leaves the shop for the main
	 * menu.
	 */
	public void handleTradeConfirm() {
		this.shopMenu.refreshMenu();
		this.shopSellMenu.refreshMenu();
		if (BaseCanvas.isPressed(524288)
				|| BaseCanvas.isPressed(16)) {
			setMenuState(0);
		}
	}

	public void paintSkillInfo(ScreenGraphics graphics) {
		paintActiveIcon(graphics);
		this.mainMenu.paint(graphics);
		// Maps main menu cursor values 0 to 3 to fight-tip glyphs 10, 3, 9 and 2; any other value
		// keeps the previous iconIndex.
		switch (SoftKeyMenu.cursorValue) {
		case 0:
			this.iconIndex = 10;
			break;
		case 1:
			this.iconIndex = 3;
			break;
		case 2:
			this.iconIndex = 9;
			break;
		case 3:
			this.iconIndex = 2;
			break;
		}
		paintTurnIcon(graphics, this.iconIndex);
	}

	/**
	 * This runs from paint: after 6 frames of message 37 it records the action, clears stance 1
	 * and its timer, and advances activeHero with wrap-around.
	 */
	public void paintItemUse(ScreenGraphics graphics) {
		UiResources.messageTimer.tick();
		UiResources.messageTimer.setPeriod(6);
		if (!UiResources.messageTimer.isExpired()) {
			UiResources.drawEventMessage(
					graphics,
					37,
					((PlayerStats) this.heroes
							.elementAt(UiResources.activeHero)).getName(), null, 0);
		} else {
			((PlayerStats) this.heroes.elementAt(UiResources.activeHero))
					.addRewardCount(1);
			// Starting from 0, the count becomes 1 and is reset at once, and clearing points lets
			// paintMenu show this hero the normal menu next time.
			if (((PlayerStats) this.heroes
					.elementAt(UiResources.activeHero)).getRewardCount() == 1) {
				((PlayerStats) this.heroes
						.elementAt(UiResources.activeHero)).setRewardCount(0);
				((PlayerStats) this.heroes
						.elementAt(UiResources.activeHero))
						.setPoints(0);
			}
			UiResources.activeHero++;
			if (UiResources.activeHero > this.heroes.size() - 1) {
				UiResources.activeHero = 0;
			}
		}
	}

	public void paintSkillDetail(ScreenGraphics graphics) {
		if (((PlayerStats) this.heroes.elementAt(UiResources.activeHero))
				.getSkillLevel() == 0) {
			paintActiveIcon(graphics);
			paintTurnIcon(graphics, this.iconIndex);
			this.skillMenu.paint(graphics);
			String str = null;
			if (!this.hasError) {
				if (this.skillMenu.items.size() > 0) {
					Skill[] skills = SkillManager
							.getSkills(UiResources.activeHero);
					int percent = 0;
					String damageKind = null;
					// Column 4 of the skill record is its type and column 5 its scope; both go
					// through parseInt, which throws NumberFormatException on non-numeric text.
					String typeText = StringTable.getString("/allSkill.db",
							String.valueOf(skillID), 4);
					String scopeText = StringTable.getString("/allSkill.db",
							String.valueOf(skillID), 5);
					String scopeName = null;
					if (Integer.parseInt(scopeText) == 0) {
						scopeName = "单体攻击";
					} else if (Integer.parseInt(scopeText) == 1) {
						scopeName = "全体攻击";
					}
					this.skillType = Integer.parseInt(typeText);
					int skillIndex = findSkillSlot(skillID);
					this.battlePanel.setSkillType(this.skillType);
					// Types 0 and 1 build a summary from the skill's numbers: scope 0, type 0, 120
					// percent, cost 10 and mastery 3 give 单体攻击,120%物攻伤害,消耗法力10，当前熟练度3. Type 2 uses
					// the text in column 16.
					switch (this.skillType) {
					case 0:
					case 1:
						// findSkillSlot falls back to slot 0 when skillID isn't in the active
						// hero's list.
						int manaCost = skills[skillIndex].getManaCost();
						if (this.skillType == 0) {
							percent = skills[skillIndex].getPhysicalPercent();
							damageKind = "物攻伤害";
						} else {
							percent = skills[skillIndex].getMartialPercent();
							damageKind = "武功伤害";
						}
						int mastery = skills[skillIndex].getMastery();
						str = new StringBuffer().append(scopeName).append(",").append(percent)
								.append("%").append(damageKind).append(",消耗法力").append(manaCost)
								.append("，当前熟练度").append(mastery).toString();
						break;
					case 2:
						// expand the stat abbreviations into Chinese labels
						str = StringTable
								.getString("/allSkill.db",
										String.valueOf(skillID), 16)
								.toUpperCase().replace('L', (char) 31561)
								.replace('V', (char) 32423)
								.replace('M', (char) 27861)
								.replace('H', (char) 20307)
								.replace('P', (char) 21147);
						break;
					}
					drawTooltip(graphics, str);
				}
			} else {
				// The error tip stays for 8 frames; clearing hasError afterwards brings the skill
				// details back.
				UiResources.messageTimer.tick();
				UiResources.messageTimer.setPeriod(8);
				if (!UiResources.messageTimer.isExpired()) {
					switch (this.errorCode) {
					case 1:
						str = "被动技能不可使用";
						break;
					case 2:
						str = "没有装备武器";
						break;
					case 3:
						str = "武器与技能不兼容";
						break;
					}
					drawTooltip(graphics, str);
				} else {
					this.hasError = false;
					MainGame.scrollOffset = 0;
				}
			}
		} else {
			UiResources.messageTimer.tick();
			UiResources.messageTimer.setPeriod(8);
			if (!UiResources.messageTimer.isExpired()) {
				UiResources.drawEventMessage(
						graphics,
						40,
						((PlayerStats) this.heroes
								.elementAt(UiResources.activeHero)).getName(), null, 0);
			} else {
				setMenuState(0);
			}
		}
	}

	public void paintPropDetail(ScreenGraphics graphics) {
		// An empty item list shows message 75 for 4 frames, then returns to the main menu.
		if (this.propMenu.items.size() > 0) {
			paintTurnIcon(graphics, this.iconIndex);
			this.propMenu.paint(graphics);
			drawTooltip(graphics,
					StringTable.getString("/allProp.db",
							String.valueOf(propID), 8));
		} else {
			UiResources.messageTimer.tick();
			UiResources.messageTimer.setPeriod(4);
			if (!UiResources.messageTimer.isExpired()) {
				UiResources.drawEventMessage(
						graphics,
						75,
						((PlayerStats) this.heroes
								.elementAt(UiResources.activeHero)).getName(), null, 0);
			} else {
				setMenuState(0);
			}
		}
	}

	/**
	 * Text colour follows the three known backgrounds and stays 0 for any other. heroId 14, which
	 * gets no icon in paintActiveIcon, uses the wider box starting at x 2 (202 wide) instead of x
	 * 90 (112 wide).
	 */
	public void drawTooltip(ScreenGraphics graphics, String str) {
		// text colour depends on the battle background
		int i = 0;
		if (MainGame.fightBackground.equals("/picture/forest.png")) {
			i = -16777216;
		} else if (MainGame.fightBackground.equals("/picture/room.png")) {
			i = -65536;
		} else if (MainGame.fightBackground.equals("/picture/cave.png")) {
			i = -1;
		}
		if (this.heroId == 14) {
			MainGame.drawScrollingText(graphics, i, str, 2,
					246, 202, 202, 248);
		} else {
			MainGame.drawScrollingText(graphics, i, str, 90,
					246, 112, 202, 248);
		}
	}

	public void paintEquipDetail(ScreenGraphics graphics) {
		paintActiveIcon(graphics);
		paintTurnIcon(graphics, this.iconIndex);
		this.equipMenu.paint(graphics);
		drawTooltip(graphics,
				StringTable.getString("/allProp.db",
						String.valueOf(propID), 8));
	}

	public void paintShopMenu(ScreenGraphics graphics) {
		TradeMenu.drawFrame(graphics);
		UiResources.fillRectColor(graphics, -13168380, 10, 35,
				220, 170);
		UiResources.drawFrameCopy(graphics, 10, 35, 220, 170);
		UiResources.fillRectColor(graphics, -13168380, 10, 210,
				220, 80);
		UiResources.frameBoxB.paintByStyle(graphics, 10, 210,
				220, 80);
		TradeMenu.drawGold(graphics);
		// Four row bars, 32 pixels apart from y 50: 50, 82, 114 and 146.
		for (int i = 0; i < 4; i++) {
			graphics.drawImage(UiResources.barImage1, 25,
					50 + i * 32, 0x10 | 4);
		}
		if (this.shopMenu != null) {
			this.shopMenu.paint(graphics);
			this.shopSellMenu.paint(graphics);
			// The down arrow appears when the list holds more than 4 items and rows remain below
			// the window; the up arrow appears when the list is scrolled past its top.
			if (this.shopMenu.items.size() > 4
					&& this.shopMenu.topIndex < this.shopMenu.items.size()
							- this.shopMenu.visibleCount) {
				UiResources.drawArrowIcon(graphics,
						MainGame.screenWidth2 / 2 - 4, 170, 1);
			}
			if (this.shopMenu.topIndex > 0
					&& this.shopMenu.items.size() > 4) {
				UiResources.drawArrowIcon(graphics,
						MainGame.screenWidth2 / 2 - 4, 42, 0);
			}
		}
		if (this.shopMenu.items.size() > 0) {
			// Shows column 8 of the selected item's record in /allProp.db.
			UiResources.drawPlainText(
					graphics,
					StringTable.getString("/allProp.db",
							String.valueOf(TradeMenu.selectedId), 8),
					210, 15, 220);
		}
	}

	public void paintSellMenu(ScreenGraphics graphics) {
		paintShopMenu(graphics);
		UiResources.fillRectColor(graphics, -10609920, 81, 68,
				78, 80);
		UiResources.frameBoxC.paintByStyle(graphics, 81, 68,
				78, 80);
		this.itemMenu.paint(graphics);
	}

	/**
	 * Shows the purchase result for 4 frames, then goes back to the buy list.
	 */
	public void paintTargetMenu(ScreenGraphics graphics) {
		paintShopMenu(graphics);
		UiResources.messageTimer.tick();
		UiResources.messageTimer.setPeriod(4);
		// textY is given a y value here: one text line above the screen bottom.
		UiResources.textX = 40;
		UiResources.textY = MainGame.screenHeight2
				- MainGame.lineHeight;
		if (!UiResources.messageTimer.isExpired()) {
			switch (this.resultCode) {
			case 1:
				UiResources.drawEventMessage(graphics, 25, null,
						null, 0);
				break;
			case 2:
				// resultCode 2 names the hero at targetIndex, as set by upgradeSkill.
				UiResources
						.drawEventMessage(
								graphics,
								15,
								((PlayerStats) this.heroes
										.elementAt(this.targetIndex)).getName(),
								null, 0);
				break;
			case 3:
				UiResources.drawEventMessage(graphics, 26, null,
						null, 0);
				break;
			}
		} else {
			MainGame.scrollOffset = 0;
			setSubMenu(0);
		}
	}

	/**
	 * The glyph is drawn 7 pixels right of and 6 pixels below the tip image's position.
	 */
	public void paintTurnIcon(ScreenGraphics graphics, int i) {
		graphics.drawImage(UiResources.fightTipImage,
				MainGame.screenWidth2 - 38,
				MainGame.screenHeight2 - 93, 0x10 | 4);
		UiResources.drawFontA(graphics,
				MainGame.screenWidth2 - 31, MainGame.screenHeight2
						- 87, i);
	}

	/**
	 * Event codes 30 to 36 are the ids passed to setMode in initMenus and the open methods. They
	 * must stay in step.
	 */
	public void onAction(int eventType, int keyCode, int key, String identifier) {
		int unitIndex;
		switch (eventType) {
		case 30:
			handleMainMenuChoice(identifier);
			return;
		case 31:
			useSkill(identifier);
			return;
		case 32:
			useProp(identifier);
			return;
		case 33:
			// Member choice for an item: the selected id becomes a hero index, and state 3 runs
			// the action through the menuMode 5 branch of paintSubMenu.
			unitIndex = findUnitIndex(ItemMenuPanel.selectedUnitId);
			this.battlePanel.setTargetMember(unitIndex);
			setState(3);
			return;
		case 34:
			setSubMenu(1);
			openStatusMenu();
			return;
		case 35:
			// The identifier carries the price that upgradeSkill later compares with money;
			// parseInt throws NumberFormatException on non-numeric text.
			this.costPoints = Integer.parseInt(identifier);
			return;
		case 36:
			upgradeSkill(identifier);
			return;
		default:
			return;
		}
	}

	/**
	 * Any label not listed here, including the last one tested, changes nothing.
	 */
	public void handleMainMenuChoice(String str) {
		if (str.equals("攻")) {
			this.battlePanel.setupStep = 0;
			setState(3);
			setMenuState(1);
		} else if (str.equals("技")) {
			setMenuState(2);
			openSkillMenu();
		} else if (str.equals("物")) {
			setMenuState(3);
			openPropMenu();
		} else if (str.equals("商")) {
			setMenuState(6);
			this.subMenuIndex = 0;
			// The shop stock is the fixed ids 10 to 14, used by both the buy list and the
			// description list.
			int[] ids = new int[5];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = i + 10;
			}
			openShopMenu(ids);
			openSellMenu(ids);
		} else if (str.equals("究")) {
		}
	}

	public void beginAttackPhase() {
		if (!this.attackStarted) {
			// targetMode 1 is the mode in which handleSelectInput lets no target move.
			this.battlePanel.targetMode = 1;
			for (int i = 0; i < this.activeUnits.size(); i++) {
				((BattleUnit) this.activeUnits.elementAt(i))
						.setMode(6);
				((BattleUnit) this.activeUnits.elementAt(i))
						.setModel(SkillController.diedEnemySprite);
				((BattleUnit) this.activeUnits.elementAt(i))
						.setModelState(0);
			}
			this.attackStarted = true;
		}
	}

	/**
	 * Returns 0 for an id that isn't in the list, the same as a match in slot 0.
	 */
	public int findSkillSlot(int skillId) {
		Skill[] skills = SkillManager
				.getSkills(UiResources.activeHero);
		for (int i = 0; i < skills.length; i++) {
			if (skills[i].getId() == skillId) {
				return i;
			}
		}
		return 0;
	}

	public void useSkill(String str) {
		String scopeText = StringTable.getString("/allSkill.db",
				String.valueOf(skillID), 5);
		// error codes: 1 passive skill, 2 no weapon, 3 weapon not compatible
		if (Integer.parseInt(scopeText) != 2) {
			// The equipped weapon's column 14 and the skill's rank decide, through
			// TradeMenu.isSkillAllowed, whether the cast may go ahead.
			if (TradeMenu
					.findSpecialEquip(UiResources.activeHero) == 1) {
				String weaponText = StringTable.getString(
						"/allEquip.db",
						String.valueOf(TradeMenu.equipId),
						14);
				Skill[] skills = SkillManager
						.getSkills(UiResources.activeHero);
				int skillSlot = findSkillSlot(skillID);
				if (TradeMenu.isSkillAllowed(
						Integer.parseInt(weaponText),
						skills[skillSlot].getRank())) {
					// menuMode stays 2, so in state 3 the cast runs through handleConfirmInput
					// with castPhase 1, and the scope value becomes battlePanel's targetMode.
					this.battlePanel.setCurrentSkillId(skillID);
					this.battlePanel.setSkillSlot(skillSlot);
					this.battlePanel.setSkillText(str);
					this.battlePanel.setTargetMode(Integer
							.parseInt(scopeText));
					this.battlePanel.setupStep = 0;
					setState(3);
				} else {
					this.hasError = true;
					this.errorCode = 3;
				}
			} else {
				this.errorCode = 2;
				this.hasError = true;
			}
		} else {
			this.hasError = true;
			this.errorCode = 1;
		}
		MainGame.scrollOffset = 0;
	}

	/**
	 * Card effect 13 goes to the exit action (menuMode 4). Below kind 2, target 0 first asks for a
	 * unit through the equip menu, and target 1 goes straight to the action. Any other target
	 * leaves the menu unchanged.
	 */
	public void useProp(String str) {
		Prop[] cards = DeckManager
				.getCards(UiResources.activeHero);
		// propMenu.cursor indexes getCards directly, so the list order has to match the card
		// array.
		int effect = cards[this.propMenu.cursor].getEffect();
		int kind = cards[this.propMenu.cursor].getKind();
		int target = cards[this.propMenu.cursor].getTarget();
		this.battlePanel.setUsedPropId(propID);
		this.battlePanel.setUsedPropName(str);
		this.battlePanel.setSlotIndex(this.propMenu.cursor);
		this.battlePanel.setPropEffect(effect);
		this.battlePanel.setPropTarget(target);
		this.battlePanel.setPropKind(kind);
		if (effect != 13) {
			if (kind < 2) {
				switch (target) {
				case 0:
					openEquipMenu();
					setMenuState(5);
					break;
				case 1:
					setState(3);
					break;
				}
			} else {
				setState(3);
			}
		} else {
			setState(3);
			setMenuState(4);
		}
	}

	public int findUnitIndex(int unitId) {
		for (int i = 0; i < this.heroes.size(); i++) {
			if (((PlayerStats) this.heroes.elementAt(i))
					.getBars() == unitId) {
				return i;
			}
		}
		return 0;
	}

	public void upgradeSkill(String str) {
		// result codes: 1 bought, 2 target's list is full, 3 not enough points
		if (PlayerStats.getMoney() >= this.costPoints) {
			this.targetIndex = TradeMenu.indexOfName(str);
			// A card the member already holds is added again without the size check, while a new
			// id needs fewer than 10 cards; a member holding 10 cards who picks a new id gets
			// result 2.
			if (this.stage.containsCard(this.targetIndex,
					TradeMenu.selectedId)) {
				this.stage.addCard(this.targetIndex,
						TradeMenu.selectedId);
				PlayerStats.addMoney(-this.costPoints);
				this.resultCode = 1;
			} else {
				DeckManager deckManager = this.stage;
				if (DeckManager.getCards(this.targetIndex).length < 10) {
					this.stage.addCard(this.targetIndex,
							TradeMenu.selectedId);
					PlayerStats.addMoney(-this.costPoints);
					this.resultCode = 1;
				} else {
					this.resultCode = 2;
				}
			}
		} else {
			this.resultCode = 3;
		}
		// Every outcome goes to sub-menu 2, where paintTargetMenu reports it.
		setSubMenu(2);
	}
}
