/*
 * Runs a four-mode shop screen: modes 1 and 2 buy and sell equipment (through the equipment store)
 * or props (through the prop store) for a chosen character or the 包裹 entry, mode 3 trades
 * exclusive equipment for red stones, and mode 4 teaches skills. setMode and setStep build
 * ItemMenuPanel lists and register this object as their listener. Each frame, dispatchInput routes
 * keys and drawByState paints, both chosen by subState. Panel selections come back through
 * onAction, which moves subState and performs the trade. The outcome is stored in result, shown
 * until UiResources.messageTimer expires, and then subState is reset. The setItems, setItemStore
 * and setPropStore setters must run before any trade that touches those stores.
 */
package unnamed;

import java.util.Vector;

public class TradeMenu implements MenuListener {
  /**
   * Vector of PlayerStats given through setItems; result messages index it with selectedIndex and
   * hasEquipType scans it.
   */
  Vector items;
  /**
   * Equipment store used by modes 1 and 3; propStore below serves mode 2.
   */
  EquipInventory itemStore;
  public DeckManager propStore;
  /**
   * Name panel whose rows give selectedId; secondaryList holds the matching descriptions, and its
   * action sets price.
   */
  ItemMenuPanel primaryList;
  ItemMenuPanel secondaryList;
  /**
   * Character picker (tertiaryList) and the confirmation dialog (extraList); both are rebuilt on
   * demand and stay null until first opened.
   */
  ItemMenuPanel tertiaryList;
  ItemMenuPanel extraList;
  /**
   * Trade mode 1 to 4, chosen by setMode; most methods switch on it.
   */
  public int mode;
  /**
   * For modes 1 and 2, step 1 buys (picker action reaches buyItem) and step 2 sells (picker action
   * reaches sellItem).
   */
  public int step;
  /**
   * Database row numbers handed to the list builders; loadVisibleIndexes fills it per mode.
   */
  public int[] visibleIndexes;
  /**
   * Database key of the highlighted row, read from SoftKeyMenu.getHeight; every detail lookup in
   * the .db tables uses it.
   */
  public static int selectedId;
  /**
   * Cost or payout of the highlighted row, parsed from a description panel's command in onAction.
   */
  public int price;
  /**
   * Outcome code set by buyItem, confirmUpgrade, learnSkill and the sale confirms; the result
   * drawers turn it into a message.
   */
  public int result;
  /**
   * Actor index from indexOfName (-1 when no name matches) or from hasEquipType; it picks whose
   * inventory is changed.
   */
  public int selectedIndex;
  /**
   * Id of the equipment found by findSpecialEquip; learnSkill looks it up in /allEquip.db.
   */
  public static int equipId;
  /**
   * 0 when selling from a character's inventory, 1 when selling from the 包裹 reserve; the sale
   * lists and confirms branch on it.
   */
  public int dealType;
  /**
   * Parallel arrays of picker button ids and labels filled by loadIdsAndNames; static, so every
   * TradeMenu shares them.
   */
  public static int[] ids;
  public static String[] names;
  /**
   * 0 browsing, 1 picker or confirm dialog, 2 result message or dialog, 3 sale result; input and
   * drawing both switch on it.
   */
  public int subState;
  /**
   * Field 2 of /allEquip.db for selectedId, refreshed by drawListArea each frame; drawGoldCount
   * and confirmBuy parse it, so a draw must run first.
   */
  public String category;
  /**
   * Field 3 of /allEquip.db, refreshed by drawEquipScreen; hasEquipType compares actor role ids
   * against it.
   */
  public String equipType;
  public int savedIndex; // saved cursor index before list refresh
  public int savedScroll; // saved scroll position before list refresh

  /**
   * Resets the character index. Modes 3 and 4 build their name and description lists at once,
   * while modes 1 and 2 build nothing here and wait for setStep.
   */
  public void setMode(int mode) {
    this.mode = mode;
    this.selectedIndex = 0;

    switch (this.mode) {
      case 3:
        this.loadVisibleIndexes();
        this.loadThirdList();
        this.loadFourthList();
        break;

      case 4:
        this.loadVisibleIndexes();
        this.loadFifthList();
        this.loadSixthList();
        break;
    }
  }

  // set step of trade
  public void setStep(int step) {
    // Step 1 rebuilds the row set and both browsing lists; step 2 only builds the character
    // picker; any other value is just stored.
    this.step = step;
    if (this.step == 1) {
      loadVisibleIndexes();
      loadFirstList();
      loadSecondList();
    } else if (this.step == 2) {
      openSellList();
    }
  } // end of method

  // initialize visible indexes
  public void loadVisibleIndexes() {
    // Modes 1 and 3 take a tier by the level of actor 0, with bounds at 15, 25 and 35; each tier
    // keeps part of the one below it. Mode 2 shows rows 0 to 18, mode 4 eight fixed rows, and any
    // other mode keeps the previous array.
    int leaderLevel;
    switch (mode) {
      case 1: // equipment, by level of the first actor
        // Needs at least one actor in MainGame.actors, and the cast fails if element 0 is not a
        // PlayerStats.
        leaderLevel = ((PlayerStats) MainGame.actors.elementAt(0)).getLevel();
        if (leaderLevel < 15) {
          visibleIndexes = new int[]{22, 23, 30, 31, 38, 39, 46, 47, 54,
            55};
        } else if (leaderLevel >= 15 && leaderLevel < 25) {
          // Level 15 lands here, because 15 is not below 15. It gets the 10 rows of the first tier
          // plus 5 more, 15 in all.
          visibleIndexes = new int[]{22, 23, 30, 31, 38, 39, 46, 47, 54,
            55, 24, 32, 40, 48, 56};
        } else if (leaderLevel >= 25 && leaderLevel < 35) {
          visibleIndexes = new int[]{24, 32, 40, 48, 56, 25, 26, 33, 34,
            41, 42, 49, 50, 57, 58, 59, 60};
        } else if (leaderLevel >= 35) {
          visibleIndexes = new int[]{25, 26, 33, 34, 41, 42, 49, 50, 57,
            58, 59, 60, 27, 28, 35, 36, 43, 44, 51, 52, 61, 62};
        }
        break;

      case 2:
        // Row i holds i, so mode 2 lists database rows 0 through 18.
        this.visibleIndexes = new int[19];
        for (int i = 0; i < this.visibleIndexes.length; ++i) {
          this.visibleIndexes[i] = i;
        }
        break;

      case 3: // exclusive equipment, by level of the first actor
        leaderLevel = ((PlayerStats) MainGame.actors.elementAt(0)).getLevel();
        if (leaderLevel < 15) {
          // Level 10 gives these five rows; at level 20 the next branch adds rows 3, 9, 13 and 14
          // for nine in all.
          visibleIndexes = new int[]{0, 1, 2, 7, 8};
        } else if (leaderLevel >= 15 && leaderLevel < 25) {
          visibleIndexes = new int[]{0, 1, 2, 7, 8, 3, 9, 13, 14};
        } else if (leaderLevel >= 25 && leaderLevel < 35) {
          visibleIndexes = new int[]{3, 9, 13, 14, 4, 5, 10, 11, 15, 16,
            18, 19};
        } else if (leaderLevel >= 35) {
          visibleIndexes = new int[]{4, 5, 10, 11, 15, 16, 18, 19, 6, 12,
            17, 21};
        }
        break;

      case 4:
        visibleIndexes = new int[]{0, 1, 3, 4, 6, 7, 9, 10};
        break;
    }
  } // end of method

  // load first list, step=1
  public void loadFirstList() {
    // Seeds selectedId from the first row so the detail panels describe something before the
    // cursor moves; an empty list keeps the previous selectedId.
    this.primaryList = new ItemMenuPanel();
    this.primaryList.buildDbNameList(mode, visibleIndexes);

    // Panel mode 20 makes onAction open the character picker when a row is chosen.
    this.primaryList.setMode(20);
    if (this.primaryList.items.size() > 0) {
      this.selectedId = ((SoftKeyMenu) this.primaryList.items.elementAt(0))
        .getHeight();
    }
    this.primaryList.setListener(this);
  } // end of method

  // load second list, call if step==1
  public void loadSecondList() {
    secondaryList = new ItemMenuPanel();
    secondaryList.buildDbDescList(mode, visibleIndexes);
    // Panel mode 21 makes the description panel report its price to onAction.
    secondaryList.setMode(21);
    secondaryList.setListener(this);
  } // end of method

  // refresh first list, mode=1,2; step=2
  // also called after selling an item to refresh list area
  public void refreshPrimaryList() {
    // Rebuilds the sale list from the store that dealType selects, for the actor at selectedIndex.
    // Panel mode 24 sends a choice to onAction, which opens the confirm dialog.
    this.primaryList = new ItemMenuPanel();
    this.primaryList.setPropSource(propStore);
    this.primaryList.setEquipSource(itemStore);
    this.primaryList.buildSelectionList(selectedIndex, mode, dealType);

    this.primaryList.setMode(24);
    // Outside batchMode the cursor starts on the first row. In batchMode, which only the sale
    // confirms set, the saved cursor and scroll are put back.
    if (!ItemMenuPanel.batchMode) {
      if (this.primaryList.items.size() > 0) {
        this.selectedId = ((SoftKeyMenu) this.primaryList.items
          .elementAt(0)).getHeight();
      }
    }
    else {
      // restore saved cursor and scroll position
      if (this.primaryList.cursor < this.primaryList.items.size()) {
        this.primaryList.topIndex = this.savedScroll;
        this.primaryList.cursor = this.savedIndex;
        // Clamp after a removal: with 5 rows and the cursor on the last (4), selling it leaves 4
        // rows, so the cursor becomes 3.
        if (this.primaryList.cursor > this.primaryList.items.size() - 1) {
          this.primaryList.cursor = this.primaryList.items.size() - 1;
        }
        // selectedId follows the restored row, so the detail area matches the highlighted entry.
        this.selectedId = ((SoftKeyMenu) this.primaryList.items
          .elementAt(this.primaryList.cursor)).getHeight();
      }
    }
    this.primaryList.setListener(this);
  } // end of method

  // refresh second list, mode=1,2; step=2
  // also called after selling an item to refresh list area
  public void refreshSecondList() {
    // Built from the same source as the primary list and restored from the same saved values, so
    // both panels stay row-for-row aligned after a sale.
    this.secondaryList = new ItemMenuPanel();
    this.secondaryList.setPropSource(propStore);
    this.secondaryList.setEquipSource(itemStore);
    this.secondaryList.setMode(25);
    this.secondaryList.buildSelectionDetails(selectedIndex, mode, dealType);

    // restore saved cursor and scroll position
    if (ItemMenuPanel.batchMode) {
      // Same restore and clamp as the primary list, without updating selectedId.
      if (this.secondaryList.cursor < this.secondaryList.items.size()) {
        this.secondaryList.topIndex = this.savedScroll;
        this.secondaryList.cursor = this.savedIndex;
        if (this.secondaryList.cursor > this.secondaryList.items.size() - 1) {
          this.secondaryList.cursor = this.secondaryList.items.size() - 1;
        }
      }
    }

    this.secondaryList.setListener(this);
  } // end of method

  // invoke list of persons, step=1,2 and mode=1,2
  public void openSellList() {
    // Fills the shared ids and names, which in modes 1 and 2 end with the 包裹 entry. Panel mode 22
    // (step 1) routes a pick to buyItem, 23 (step 2) to sellItem; any other step leaves the panel
    // mode unset.
    this.tertiaryList = new ItemMenuPanel();
    loadIdsAndNames(mode);
    this.tertiaryList.buildOffsetButtons(ids, names);
    if (step == 1)
    {
      this.tertiaryList.setMode(22);
    }
    if (step == 2)
    {
      this.tertiaryList.setMode(23);
    }
    this.tertiaryList.setListener(this);
  } // end of method

  // open confirmation list (upper center)
  public void openExtraList() {
    // Writes the static ItemMenuPanel origin before building, so the dialog is laid out at 112,90.
    // Panel mode 26 routes its answer to onSellOption in modes 1 and 2, or to confirmUpgrade in
    // mode 3.
    this.extraList = new ItemMenuPanel();
    ItemMenuPanel.baseX = 112;
    ItemMenuPanel.baseY = 90;
    this.extraList.buildConfirmDialog();
    this.extraList.setMode(26);
    this.extraList.setListener(this);
  } // end of method

  // load first list for mode=3
  public void loadThirdList() {
    // Panel mode 27 makes onAction open the confirm dialog in subState 1 when a row is chosen.
    this.primaryList = new ItemMenuPanel();
    this.primaryList.buildEquipNames(visibleIndexes);
    this.primaryList.setMode(27);
    if (this.primaryList.items.size() > 0) {
      this.selectedId = ((SoftKeyMenu) this.primaryList.items.elementAt(0))
        .getHeight();
    }
    this.primaryList.setListener(this);
  } // end of method

  // load second list for mode=3
  public void loadFourthList() {
    this.secondaryList = new ItemMenuPanel();
    // Panel mode 28 reports the red stone price of the highlighted row to onAction.
    secondaryList.buildEquipStats(visibleIndexes);
    secondaryList.setMode(28);
    secondaryList.setListener(this);
  } // end of method

  // call if mode==4
  public void loadFifthList() {
    this.primaryList = new ItemMenuPanel();
    // Panel mode 29 makes onAction open the owned-character list.
    this.primaryList.buildSkillNames(visibleIndexes);
    this.primaryList.setMode(29);
    if (this.primaryList.items.size() > 0) {
      this.selectedId = ((SoftKeyMenu) this.primaryList.items.elementAt(0))
        .getHeight();
    }
    this.primaryList.setListener(this);
  } // end of method

  // call if mode==4
  public void loadSixthList() {
    this.secondaryList = new ItemMenuPanel();
    // Panel mode 19 reports the skill price to onAction.
    this.secondaryList.buildSkillDescs(visibleIndexes);
    this.secondaryList.setMode(19);
    this.secondaryList.setListener(this);
  } // end of method

  // open list of characters for mode=4
  public void openOwnedList() {
    // Mode 4 arrays hold the actors only, with no 包裹 entry; panel mode 18 sends the chosen name to
    // learnSkill.
    this.tertiaryList = new ItemMenuPanel();
    loadIdsAndNames(mode);
    this.tertiaryList.buildNumberedButtons(ids, names);
    this.tertiaryList.setMode(18);
    this.tertiaryList.setListener(this);
  } // end of method

  // set sub-state
  public void setSubState(int subState) {
    this.subState = subState;
  }

  // perform current sub-state operation as requested by user
  public void dispatchInput() {
    // subState 3 has no case, so keys are ignored while a sale result is shown;
    // drawUpgradeSelection later moves it to 1.
    switch (this.subState) {
      case 0:
        confirmSelection();
        break;

      case 1:
        cancelSelection();
        break;

      case 2:
        updateExtraList();
        break;
    }
  } // end of method

  // handle input for mode=1,2,3,4, sub-state=0
  public void confirmSelection() {
    // Modes 1 and 2 differ by step, while modes 3 and 4 always browse the name and description
    // lists.
    switch (mode) {
      case 1:
      case 2:
        this.confirmPrimary();
        break;

      case 3:
      case 4:
        this.confirmSecondary();
        break;
    }
  } // end of method

  // handle input for mode=1,2, sub-state=0, step=1,2
  public void confirmPrimary() {
    // Step 1 browses the two item lists; step 2 first shows the picker for choosing whose goods to
    // sell.
    switch (step) {
      case 1:
        primaryList.refreshMenu();
        secondaryList.refreshMenu();
        break;

      case 2:
        tertiaryList.refreshMenu();
        break;
    }

    // Either key leaves the shop: screen 2 becomes current and the running script is marked
    // finished.
    if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
      MainGame.setCurrentScreen(2);
      (MainGame.currentScript).setFinished(true);
    }
  } // end of method

  // handle input for mode=3,4, sub-state=0
  public void confirmSecondary() {
    // Shared by modes 3 and 4, which have no step split; the exit keys behave as in
    // confirmPrimary.
    primaryList.refreshMenu();
    secondaryList.refreshMenu();
    if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
      MainGame.setCurrentScreen(2);
      (MainGame.currentScript).setFinished(true);
    }
  } // end of method

  // handle input for sub-state=1
  public void cancelSelection() {
    // Modes 1 and 2 depend on step, mode 3 waits on its confirm dialog, and mode 4 on the
    // owned-character list.
    switch (mode) {
      case 1:
      case 2:
        this.cancelPrimary();
        break;

      case 3:
        this.cancelExtra();
        break;

      case 4:
        this.cancelSecondary();
        break;
    }
  } // end of method

  // handle input for mode=1,2, sub-state=1, step=1,2
  public void cancelPrimary() {
    // Step 1 subState 1 is the buy picker; step 2 subState 1 is the sale list built by sellItem.
    // Either key returns to browsing.
    switch (step) {
      case 1:
        tertiaryList.refreshMenu();
        break;

      case 2:
        primaryList.refreshMenu();
        secondaryList.refreshMenu();
        break;
    }

    if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
      setSubState(0);
    }
  } // end of method

  // handle input for mode=3, sub-state=1
  public void cancelExtra() {
    // Mode 3 subState 1 is the upgrade confirmation opened by action 27.
    extraList.refreshMenu();
    if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
      setSubState(0);
    }
  } // end of method

  // handle input for mode=4, sub-state=1
  public void cancelSecondary() {
    // Mode 4 subState 1 is the owned-character list opened by action 29.
    tertiaryList.refreshMenu();
    if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
      setSubState(0);
    }
  } // end of method

  // update extra list for mode=1,2, sub-state=2
  public void updateExtraList() {
    // In modes 1 and 2, subState 2 is a result message after a purchase (no dialog yet) or the
    // sale confirm dialog, hence the null check. The keys go back to subState 1. Modes 3 and 4
    // take no input here; their message ends through the timer.
    switch (mode) {
      case 1:
      case 2:
        if (extraList != null) {
          extraList.refreshMenu();
        }
        if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
          setSubState(1);
        }
        break;
    }
  } // end of method

  // draw overall trade screen
  public void drawBackground(ScreenGraphics g) {
    // Paints the shared frame, the list panel, the info panel and four row bars, then scroll
    // arrows from the primary list's position.
    int i;

    TradeMenu.drawFrame(g);
    UiResources.fillRectColor(g, -13168380, 10, 35, 220, 170);
    UiResources.drawFrame2(g, 10, 35, 220, 170);
    UiResources.fillRectColor(g, -13168380, 10, 210, 220, 80);
    UiResources.drawFrameCopy(g, 10, 210, 220, 80);

    for (i = 0; i < 4; ++i) {
      g.drawImage(UiResources.barImage1, 25, 50 + i * 32, 16 | 4);
    }

    // Down arrow while rows remain below: with 7 rows and visibleCount 4, it shows while topIndex
    // is under 3. The up arrow shows once topIndex is past 0. Both need more than 4 rows.
    if (primaryList != null) {
      if (primaryList.items.size() > 4
        && primaryList.topIndex < primaryList.items.size()
        - primaryList.visibleCount) {
        UiResources.drawArrowIcon(g, MainGame.screenWidth2 / 2 - 4, 170,
          1);
      }
      if (primaryList.topIndex > 0 && primaryList.items.size() > 4) {
        UiResources.drawArrowIcon(g, MainGame.screenWidth2 / 2 - 4, 42,
          0);
      }
    }
  } // end of method

  // draw corresponding screen according to sub-state
  public void drawByState(ScreenGraphics g) {
    // subState picks the layer; each layer then branches on mode and, for modes 1 and 2, on step.
    switch (this.subState) {
      case 0:
        drawByMode(g);
        break;

      case 1:
        drawSellMode(g);
        break;

      case 2:
        drawSkillMode(g);
        break;

      case 3:
        drawStaticMode(g);
        break;
    }
  } // end of method

  // draw corresponding screen according to selected mode
  public void drawByMode(ScreenGraphics g) {
    switch (this.mode) {
      case 1:
        drawBuyScreen(g);
        break;

      case 2:
        drawSellScreen(g);
        break;

      case 3:
        drawEquipScreen(g);
        break;

      case 4:
        drawSkillScreen(g);
        break;
    }
  } // end of method

  // draw event message
  public void drawMessage(ScreenGraphics g, String msg) {
    // Scrolls msg along the bottom band, using MainGame's scroll state.
    MainGame.drawScrollingText(g, -1, msg, 35,
      MainGame.screenHeight2, 170, 205,
      MainGame.screenHeight2);
  } // end of method

  // draw sub-state=0 && mode=1 screen
  public void drawBuyScreen(ScreenGraphics g) {
    // Step 2 covers the list with the frame and shows only the character picker for the sale.
    switch (step) {
      case 1:
        this.drawBackground(g);
        this.drawListArea(g);
        this.drawGoldCount(g);
        drawMessage(g, "你可以选择你想购买的装备");
        break;

      case 2:
        TradeMenu.drawFrame(g);
        this.drawSellPrompt(g, false);
        break;
    }
  } // end of method

  // draw sub-state=0 && mode=2 screen
  public void drawSellScreen(ScreenGraphics g) {
    // Same layout as drawBuyScreen, but for props; step 2 passes true for the prop wording.
    switch (step) {
      case 1:
        this.drawBackground(g);
        this.drawListArea(g);
        this.drawGoldCount(g);
        drawMessage(g, "你可以选择你想购买的道具");
        break;

      case 2:
        TradeMenu.drawFrame(g);
        this.drawSellPrompt(g, true);
        break;
    }
  } // end of method

  // draw sub-state=0 && mode=3 screen
  public void drawEquipScreen(ScreenGraphics g) {
    // Reads the exclusive type of the highlighted row on each frame except in subState 2, so
    // hasEquipType sees the type shown when the dialog was confirmed.
    this.drawBackground(g);
    this.drawListArea(g);
    this.drawGoldCount(g);
    if (subState != 2) {
      this.equipType = StringTable.getString("/allEquip.db",
        String.valueOf(selectedId), 3);

      String person = null;
      // Types 101 to 104 name the character the equipment belongs to; parseInt needs a numeric
      // field.
      switch (Integer.parseInt(equipType)) {
        case 101:
          person = "李淳风";
          break;
        case 102:
          person = "柳闻樱";
          break;
        case 103:
          person = "云夙瑶";
          break;
        case 104:
          person = "沐晟";
          break;
      }

      drawMessage(g, person + "的专属装备");
    }
  } // end of method

  // draw sub-state=0 && mode=4 screen
  public void drawSkillScreen(ScreenGraphics g) {
    this.drawBackground(g);
    this.drawListArea(g);
    this.drawGoldCount(g);
    drawMessage(g, "你可以选择你想学习的技能");
  } // end of method

  // draw gold count depending on mode and step
  public void drawGoldCount(ScreenGraphics g) {
    // Mode 1 shows red stones for category 1 and gold otherwise, matching confirmBuy's payout. It
    // reads category, which drawListArea set earlier in the same frame, and is skipped on an empty
    // list.
    switch (mode) {
      case 1:
        if (primaryList.items.size() > 0) {
          if (Integer.parseInt(category) == 1) {
            drawCoins(g);
          } else {
            drawGold(g);
          }
        }
        break;
      case 2:
        if (primaryList.items.size() > 0) {
          drawGold(g);
        }
        break;
      case 3:
        drawCoins(g);
        break;
      case 4:
        drawGold(g);
        break;
    }
  } // end of method

  // draw gold count
  public static void drawGold(ScreenGraphics g) {
    // Right-aligns the digits at x 205 with 6-pixel glyphs: gold 1234 gives 4 digits, so drawing
    // starts at 205 - 24 = 181.
    g.drawImage(UiResources.moneyImage, 120, 175, 0);
    String nStr = String.valueOf(PlayerStats.getMoney());
    UiResources.drawImageText(g, UiResources.numberImage1, nStr,
      205 - nStr.length() * 6, 184, 6, 7);
  } // end of method

  // draw coin count
  public void drawCoins(ScreenGraphics g) {
    // Same right alignment as drawGold, for the red stone count and one row lower.
    g.drawImage(UiResources.gemImage, 120, 175, 0);
    String nStr = String.valueOf(PlayerStats.getRedStones());
    UiResources.drawImageText(g, UiResources.numberImage1, nStr,
      205 - nStr.length() * 6, 186, 6, 7);
  } // end of method

  // draw list area
  public void drawListArea(ScreenGraphics g) {
    // Paints both panels and then the detail area for selectedId; in modes 1 and 3 this is also
    // where category is refreshed.
    this.primaryList.paint(g);
    this.secondaryList.paint(g);

    switch (mode) {
      case 1:
      case 3:
        // Equipment marks appear only on a character's sale list (dealType 0, step 2) with at
        // least one label.
        if (dealType == 0 && step == 2 && primaryList.labels.length > 0) {
          MainGame.pauseMenu.drawEquipMarks(g,
            primaryList, selectedIndex,
            primaryList.labels.length, 0);
        }
        if (primaryList.items.size() > 0) {
          this.category = StringTable.getString("/allEquip.db",
            String.valueOf(selectedId), 2);
          // Category 1 uses the panel with power figures; every other category uses the guard and
          // spirit panel.
          switch (Integer.parseInt(category)) {
            case 1:
              drawBuyPanel(g);
              break;
            default:
              drawEquipPanel(g);
              break;
          }
        }
        break;
      case 2:
        if (primaryList.items.size() > 0) {
          // Mode 2 shows field 8 of /allProp.db for the highlighted prop.
          UiResources.drawPlainText(g, StringTable.getString(
            "/allProp.db", String.valueOf(selectedId), 8),
            210, 15, 220);
        }
        break;
      case 4:
        if (primaryList.items.size() > 0) {
          String tag = StringTable.getString("/allSkill.db",
            String.valueOf(selectedId), 4);
          String pri = null;
          // Field 4 chooses field 12 or 13 as the first text; another value leaves pri null. Field
          // 16 is always appended after a "%" separator.
          switch (Integer.parseInt(tag)) {
            case 0:
              pri = StringTable.getString("/allSkill.db",
                String.valueOf(selectedId), 12);
              break;
            case 1:
              pri = StringTable.getString("/allSkill.db",
                String.valueOf(selectedId), 13);
              break;
          }
          String sec = StringTable.getString("/allSkill.db",
            String.valueOf(selectedId), 16);
          UiResources.drawPlainText(g, pri + "%" + sec, 210, 15, 220);
        }
        break;
    }
  } // end of method

  // draw info panel for category 1
  public void drawBuyPanel(ScreenGraphics g) {
    // One row by two columns: power and its maximum in the top row, required level and elements
    // below.
    MainGame.pauseMenu.drawGrid(g, 25, 225, 4, 105, 1, 32);

    int i;
    for (i = 0; i < 2; ++i) {
      UiResources.drawFontB(g, 32 + i * 105, 229, 0 + i * 3);
    }

    UiResources.drawFontB(g, 32, 261, 10);
    UiResources.drawFontB(g, 137, 261, 8);

    MainGame.pauseMenu
      .drawPower(g, 0, 0, selectedId, 1, 110, 234);
    MainGame.pauseMenu.drawPowerMax(g, 0, 0, selectedId, 1, 215,
      234);

    MainGame.pauseMenu.drawRequiredLevel(g, selectedId, 110, 265);
    MainGame.pauseMenu.drawElements(g, selectedId, 215, 261);
  } // end of method

  // draw equipment info panel
  public void drawEquipPanel(ScreenGraphics g) {
    // Two grid rows of guard and spirit with their maxima, then required level and the special
    // effect.
    MainGame.pauseMenu.drawGrid(g, 25, 216, 6, 105, 2, 23);

    int i;
    for (i = 0; i < 2; ++i) {
      UiResources.drawFontB(g, 32, 220 + i * 24, i + 1);
      UiResources.drawFontB(g, 137, 220 + i * 24, i + 4);
    }

    UiResources.drawFontB(g, 32, 266, 10);
    UiResources.drawFontB(g, 137, 266, 9);

    MainGame.pauseMenu.drawGuard(g, 0, 0, selectedId, 1, 110, 223);
    MainGame.pauseMenu.drawSpirit(g, 0, 0, selectedId, 1, 110, 245);
    MainGame.pauseMenu.drawGuardMax(g, 0, 0, selectedId, 1, 215, 223);
    MainGame.pauseMenu.drawSpiritMax(g, 0, 0, selectedId, 1, 215, 245);
    MainGame.pauseMenu.drawRequiredLevel(g, selectedId, 110, 270);
    MainGame.pauseMenu.drawSpecialEffect(g, selectedId, 215, 266);
  } // end of method

  // draw sell prompt
  public void drawSellPrompt(ScreenGraphics g, boolean mode1) {
    // Draws the picker box over the frame; mode1 true picks the prop sentence, false the equipment
    // one.
    UiResources.fillRectColor(g, -10609920, 81, 68, 78, 97);
    UiResources.frameBoxB.paintByStyle(g, 81, 68, 78, 97);
    this.tertiaryList.paint(g);
    drawMessage(g, mode1 ? "你可以选择卖谁的道具" : "你可以选择卖谁的装备");
  } // end of method

  // draw sub-state=1 while in exchange
  public void drawSellMode(ScreenGraphics g) {
    switch (mode) {
      case 1:
        this.drawSellList(g, false);
        break;

      case 2:
        this.drawSellList(g, true);
        break;

      case 3:
        this.drawUpgradeEquip(g);
        break;

      case 4:
        this.drawLearnPrompt(g);
        break;
    }
  } // end of method

  public void drawSellList(ScreenGraphics g, boolean mode1) {
    // Step 1 subState 1 is the buy picker over the item lists. In step 2 the message depends on
    // whether the sale list has any rows.
    switch (step) {
      case 1:
        this.drawBackground(g);
        this.drawListArea(g);
        this.drawGivePrompt(g);
        this.drawGoldCount(g);
        break;

      case 2:
        this.drawBackground(g);
        this.drawListArea(g);
        this.drawGoldCount(g);
        String who = null;
        if (primaryList.items.size() > 0) {
          who = mode1 ? "你可以选择想要卖掉的道具" : "你可以选择想要卖掉的装备";
        } else {
          who = mode1 ? "没有道具可卖" : "没有装备可卖";
        }
        drawMessage(g, who);
        break;
    }
  } // end of method

  // draw give prompt for mode=1,2, step=1
  public void drawGivePrompt(ScreenGraphics g) {
    // Same box and picker as drawSellPrompt, with the buy-for-whom sentence.
    UiResources.fillRectColor(g, -10609920, 81, 68, 78, 97);
    UiResources.frameBoxB.paintByStyle(g, 81, 68, 78, 97);
    this.tertiaryList.paint(g);
    drawMessage(g, "你可以选择给谁购买");
  } // end of method

  // mode=3, sub-state=1
  public void drawUpgradeEquip(ScreenGraphics g) {
    // Redraws the mode 3 screen and lays the confirm dialog over it.
    this.drawEquipScreen(g);

    // extra list for confirmation mode=3, state=1
    UiResources.fillRectColor(g, -10609920, 84, 76, 78, 60);
    UiResources.frameBoxB.paintByStyle(g, 84, 76, 78, 60);
    this.extraList.paint(g);
  } // end of method

  // mode=4, sub-state=1
  public void drawLearnPrompt(ScreenGraphics g) {
    // Mode 4 picker box is 80 high instead of 97, over the skill lists.
    this.drawBackground(g);
    this.drawListArea(g);
    this.drawGoldCount(g);
    UiResources.fillRectColor(g, -10609920, 81, 68, 78, 80);
    UiResources.frameBoxB.paintByStyle(g, 81, 68, 78, 80);
    this.tertiaryList.paint(g);
    drawMessage(g, "你可以选择给谁学习新的技能");
  } // end of method

  // draw sub-state=2
  public void drawSkillMode(ScreenGraphics g) {
    // Modes 3 and 4 subState 2 are always result messages; modes 1 and 2 depend on step.
    switch (mode) {
      case 1:
      case 2:
        this.drawSkillSub(g);
        break;
      case 3:
        this.drawEquipScreen(g);
        this.drawSkillSelection(g);
        break;
      case 4:
        this.drawBackground(g);
        this.drawListArea(g);
        this.drawGoldCount(g);
        this.drawSkillSelection(g);
        break;
    }
  } // end of method

  // draw sub-state=2 for mode=1,2
  public void drawSkillSub(ScreenGraphics g) {
    // Step 1 follows a purchase, so it shows the result; step 2 follows a sale-list choice, so it
    // shows the confirm dialog.
    this.drawBackground(g);
    this.drawListArea(g);
    this.drawGoldCount(g);
    switch (step) {
      case 1:
        // result message
        this.drawSkillSelection(g);
        break;
      case 2: // extra list for confirmation
        UiResources.fillRectColor(g, -10609920, 84, 76, 78, 60);
        UiResources.frameBoxB.paintByStyle(g, 84, 76, 78, 60);
        extraList.paint(g);
        break;
    }
  } // end of method

  // draw result message, sub-state=2
  public void drawSkillSelection(ScreenGraphics g) {
    // Ticks the shared timer each frame and shows the message for result until it expires, then
    // restores the text position and scroll and goes back to subState 0. Codes 1 to 4 come from
    // buyItem, 5 to 8 from confirmUpgrade, and 3 and 9 to 12 from learnSkill.
    UiResources.messageTimer.tick();
    UiResources.messageTimer.setPeriod(4);
    UiResources.textX = 40;
    UiResources.textY = MainGame.screenHeight2
      - MainGame.lineHeight;
    if (!(UiResources.messageTimer.isExpired())) {
      switch (result) {
        case 1:
          UiResources.drawEventMessage(g, 25, null, null, 0);
          break;

        case 2:
          // Codes 2, 4, 7, 9, 11 and 12 read items at selectedIndex, so items must be set and
          // selectedIndex must be a valid index into it.
          UiResources.drawEventMessage(g, 6,
            ((PlayerStats) items.elementAt(selectedIndex))
              .getName(), null, 0);
          break;

        case 3:
          UiResources.drawEventMessage(g, 26, null, null, 0);
          break;

        case 4:
          UiResources.drawEventMessage(g, 15,
            ((PlayerStats) items.elementAt(selectedIndex))
              .getName(), null, 0);
          break;

        case 5:
          UiResources.drawEventMessage(g, 28, null, null, 0);
          break;

        case 6:
          UiResources.drawEventMessage(g, 29, null, null, 0);
          break;

        case 7:
          UiResources.drawEventMessage(g, 6,
            ((PlayerStats) items.elementAt(selectedIndex))
              .getName(), null, 0);
          break;

        case 8:
          UiResources.drawEventMessage(g, 30, null, null, 0);
          break;
        case 9:
          UiResources
            .drawEventMessage(
            g,
            31,
            ((PlayerStats) items
              .elementAt(selectedIndex)).getName(),
              null, 0);
          break;

        case 10:
          UiResources.drawEventMessage(g, 32, null, null, 0);
          break;
        case 11:
          // Skill name comes from field 3 of /allSkill.db for selectedId, and is shown with the
          // learner's name.
          String skillName = StringTable.getString("/allSkill.db",
            String.valueOf(selectedId), 3);
          UiResources.drawEventMessage(g, 33,
            ((PlayerStats) items.elementAt(selectedIndex))
              .getName(), skillName, 0);
          break;
        case 12:
          UiResources.drawEventMessage(g, 74,
            null,
            ((PlayerStats) items.elementAt(selectedIndex))
              .getName(),
              0);
          break;
      }
    } else {
      UiResources.textX = UiResources.defaultTextX;
      UiResources.textY = UiResources.defaultTextY;
      MainGame.scrollOffset = 0;
      setSubState(0);
    }
  } // end of method

  // draw sub-state=3 depending on mode
  public void drawStaticMode(ScreenGraphics g) {
    switch (mode) {
      case 1:
      case 2:
        this.drawBackground(g);
        this.drawListArea(g);
        this.drawGoldCount(g);
        this.drawUpgradeSelection(g);
        break;
    }
  } // end of method

  // draw result after selling, mode=1,2, sub-state=3
  public void drawUpgradeSelection(ScreenGraphics g) {
    // Same timer pattern as drawSkillSelection. On expiry it returns to subState 1, so the seller
    // stays on the refreshed sale list.
    UiResources.messageTimer.tick();
    UiResources.messageTimer.setPeriod(4);
    UiResources.textX = 60;
    UiResources.textY = MainGame.screenHeight2
      - MainGame.lineHeight;
    if (!(UiResources.messageTimer.isExpired())) {
      switch (result) {
        case 1:
          UiResources.drawEventMessage(g, 27, null, null, 0);
          break;
      }
    } else {
      UiResources.textX = UiResources.defaultTextX;
      UiResources.textY = UiResources.defaultTextY;
      MainGame.scrollOffset = 0;
      setSubState(1);
    }
  } // end of method

  /* ======= CALLBACK METHODS ======= */
  public void onAction(int action, int keyCode, int key, String command) {
    // The case numbers are the same values passed to setMode in this class. 19, 21, 25 and 28
    // are the description panels; 20, 27 and 29 are the name panels. 22 and 23 are the person
    // lists of steps 1 and 2, 24 is the sale list, 26 the confirm dialog and 18 the owned list.
    switch (action) {
      case 18:
        learnSkill(command);
        break;

      case 19: // store price
      case 21:
      case 25:
      case 28:
        // command must be numeric; Integer.parseInt throws otherwise.
        price = Integer.parseInt(command);
        break;

      case 20:
        // The picker is built from the current step, so in step 1 its choices go to buyItem.
        openSellList();
        setSubState(1);
        MainGame.scrollOffset = 0;
        break;

      case 22:
        buyItem(command);
        break;

      case 23:
        sellItem(command);
        break;

      case 24:
        // A sale-list choice opens the dialog as subState 2, which updateExtraList drives.
        openExtraList();
        setSubState(2);
        break;

      case 26:
        // confirm sell for mode=1,2, confirm upgrade for mode=3
        switch (mode) {
          case 1:
          case 2:
            onSellOption(command);
            break;
          case 3:
            confirmUpgrade(command);
            break;
        }
        break;

      case 27:
        // In mode 3 the dialog is subState 1, handled by cancelExtra.
        openExtraList();
        setSubState(1);
        break;

      case 29:
        openOwnedList();
        setSubState(1);
        break;
    }
  } // end of method

  /**
   * Gold is checked first. The 包裹 entry adds to the reserve store only when MenuScreen.soundFlag
   * is set; otherwise it sets an exit code instead. A character purchase needs the actor found by
   * name. Every path ends in subState 2 so the result shows.
   */
  public void buyItem(String command) {
    if (PlayerStats.getMoney() >= price) {
      if (command.equals("包裹")) {
        if (MenuScreen.soundFlag) {
          switch (mode) {
            case 1:
              itemStore.addToSelected(selectedId);
              break;
            case 2:
              propStore.addToReserve(selectedId);
              break;
          }
          PlayerStats.addMoney(-price);
          result = 1; // SUCCESS
        } else {
          MainGame.pauseMenu.setExitCode(9, 4);
        }
      } else {
        selectedIndex = indexOfName(command);
        switch (mode) {
          case 1:
            // Equipment needs fewer than 10 items held by that actor.
            if ((itemStore.getItems(selectedIndex)).length < 10) {
              itemStore.addOrReplace(selectedIndex, selectedId);
              PlayerStats.addMoney(-price);
              result = 1; // SUCCESS
            } else {
              result = 2; // INVENTORY FULL
            }
            break;
          case 2:
            // A card the actor already holds is added with no count check. A new card needs fewer
            // than 10 cards, so at 10 a new card gives result 4 but a held one still succeeds.
            if (propStore.containsCard(selectedIndex,
              selectedId)) {
              propStore.addCard(selectedIndex, selectedId);
              PlayerStats.addMoney(-price);
              result = 1; // SUCCESS
            } else {
              if ((propStore.getCards(selectedIndex)).length < 10) {
                propStore.addCard(selectedIndex,
                  selectedId);
                PlayerStats.addMoney(-price);
                result = 1; // SUCCESS
              } else {
                result = 4; // MAXIMUM REACHED
              }
            }
            break;
        }
      }
    } else {
      result = 3; // INSUFFICIENT FUNDS
    }

    setSubState(2);
  } // end of method

  public void sellItem(String command) {
    // The 包裹 entry sells from the reserve (dealType 1) when MenuScreen.soundFlag is set; a name
    // sells from that actor (dealType 0).
    if (command.equals("包裹")) {
      if (MenuScreen.soundFlag) {
        dealType = 1;
        setSubState(1);
      } else {
        MainGame.pauseMenu.setExitCode(9, 4);
      }
    } else {
      dealType = 0;
      selectedIndex = indexOfName(command); // index of character selected
      setSubState(1);
    }

    // Both lists are rebuilt for the chosen source even when the flag check fails, outside
    // batchMode, so the cursor starts on row 0.
    refreshPrimaryList();
    refreshSecondList();
  } // end of method

  /**
   * Returns the first actor whose name equals command, so duplicate names resolve to the lower
   * index, or -1 when none match.
   */
  public static int indexOfName(String command) {
    for (int i = 0; i < MainGame.actors.size(); ++i) {
      if (((PlayerStats) MainGame.actors.elementAt(i)).getName()
        .equals(command)) {
        return i;
      }
    }
    return -1;
  } //end of method

  public void onSellOption(String command) {
    // Only step 2 uses the dialog for sales; in step 1 a dialog answer does nothing here.
    if (step == 2) {
      switch (mode) {
        case 1:
          confirmBuy(command);
          break;
        case 2:
          confirmGive(command);
          break;
      }
    }
  } // end of method

  public void confirmBuy(String command) {
    // Saves the cursor and scroll before removal, removes the highlighted row, then rebuilds both
    // panels under batchMode so the view stays in place. Any other answer returns to the sale
    // list.
    if (command.equals("确定")) {
      savedIndex = primaryList.cursor;
      savedScroll = primaryList.topIndex;
      switch (dealType) {
        case 0:
          itemStore.removeAt(selectedIndex, primaryList.cursor);
          break;
        case 1:
          itemStore.decrementSelected(primaryList.cursor);
          break;
      }
      ItemMenuPanel.batchMode = true;
      refreshPrimaryList();
      primaryList.selectEntry(savedIndex);
      refreshSecondList();
      secondaryList.selectEntry(savedIndex);
      ItemMenuPanel.batchMode = false;
      // Category 1 pays with addRedStones and anything else with addMoney, matching the coin or gold
      // display chosen in drawGoldCount.
      if (Integer.parseInt(category) == 1) {
        PlayerStats.addRedStones(price);
      } else {
        PlayerStats.addMoney(price);
      }
      // subState 3 shows the sale result; drawUpgradeSelection then returns to subState 1.
      setSubState(3);
      result = 1; // SUCCESS
    } else {
      setSubState(1);
    }
  } // end of method

  public void confirmGive(String command) {
    // Prop version of confirmBuy: one card at the cursor is decremented and the price is always
    // paid in gold.
    if (command.equals("确定")) {
      savedIndex = primaryList.cursor;
      savedScroll = primaryList.topIndex;
      switch (dealType) {
        case 0:
          propStore.decrementCard(selectedIndex, primaryList.cursor);
          break;
        case 1:
          propStore.decrementReserve(primaryList.cursor);
          break;
      }
      ItemMenuPanel.batchMode = true;
      refreshPrimaryList();
      primaryList.selectEntry(savedIndex);
      refreshSecondList();
      secondaryList.selectEntry(savedIndex);
      ItemMenuPanel.batchMode = false;
      PlayerStats.addMoney(price);
      setSubState(3);
      result = 1; // SUCCESS
    } else {
      setSubState(1);
    }
  } /// end of method

  public void confirmUpgrade(String command) {
    // Checks run in order: red stones, then an actor of the matching type, then that actor's
    // capacity. Each failure sets its own code, and any answer but 确定 returns to browsing.
    if (command.equals("确定")) {
      if (PlayerStats.getRedStones() >= price) // if there are enough red stones
      {
        // Also sets selectedIndex, so the equipment goes to the actor of the matching type, not to
        // a picked one.
        if (hasEquipType()) {
          if ((itemStore.getItems(selectedIndex)).length < 10) {
            itemStore.addOrReplace(selectedIndex, selectedId);
            PlayerStats.addRedStones(-price);
            result = 8; // SUCCESS
          } else {
            result = 7; // INVENTORY FULL
          }
        } else {
          result = 6; // NO EQUIPMENT MATCH
        }
      } else {
        result = 5; // INSUFFICIENT GOLD
      }
      setSubState(2);
    } else {
      setSubState(0);
    }
  } // end of method

  public boolean hasEquipType() {
    // Returns at the first actor in items whose role id equals equipType and stores its index in
    // selectedIndex; equipType must parse as an int.
    for (int i = 0; i < items.size(); ++i) {
      if (((PlayerStats) items.elementAt(i)).getRoleId() == Integer
        .parseInt(equipType)) {
        selectedIndex = i;
        return true;
      }
    }
    return false;
  } // end of method

  public void learnSkill(String command) {
    // Checks run in order: gold, skill not yet known, special equipment held, then skill
    // compatibility; each failure sets its own code.
    if (PlayerStats.getMoney() >= price) {
      selectedIndex = indexOfName(command);
      if (!(SkillManager.hasSkill(selectedIndex, selectedId))) {
        // findSpecialEquip stores the found item's id in equipId, which the next lookup needs.
        if (findSpecialEquip(selectedIndex) == 1) {
          String match = StringTable.getString("/allEquip.db",
            String.valueOf(equipId), 14);
          String learning = StringTable.getString("/allSkill.db",
            String.valueOf(selectedId), 2);
          // Field 14 of the special equipment and field 2 of the skill are compared as bit values.
          if (isSkillAllowed(Integer.parseInt(match),
            Integer.parseInt(learning)))
          {
            MainGame.skillBook.addSkill(selectedIndex, selectedId);
            result = 11; // SKILL LEARNED
            // The money is only taken when the skill is actually added.
            PlayerStats.addMoney(-price);
          } else {
            result = 10; // SKILL NOT ALLOWED
          }
        } else {
          result = 9; // NO SPECIAL EQUIPMENT
        }
      } else {
        result = 12; // SKILL ALREADY LEARNED
      }
    } else {
      result = 3; // INSUFFICIENT FUNDS
    }
    setSubState(2);
  } // end of method

  public static int findSpecialEquip(int selectedIndex) {
    // Scans the actor's inventory through the static EquipInventory.getItems and stops at the
    // first item whose value is 1; equipId changes only when one is found.
    EquipItem[] items = EquipInventory.getItems(selectedIndex);
    for (int i = 0; i < items.length; ++i) {
      if ((items[i]).getValue() == 1) {
        equipId = (items[i]).getId();
        return 1; // special equipment found
      }
    }
    return 0; // no special equipment in inventory
  } // end of method

  public static boolean isSkillAllowed(int match, int learning) {
    // Rejects only when the AND is exactly 192: match 192 with learning 255 gives 192, so false;
    // match 64 with learning 192 gives 64, so true.
    if ((match & learning) != 192) {
      return true;
    } else {
      return false;
    }
  } // end of method

  // get the ids and names of characters
  public static void loadIdsAndNames(int mode) {
    // Modes 1 and 2 get one extra slot for the 包裹 entry, mode 4 only the actors. With 3 actors,
    // modes 1 and 2 get arrays of 4, and index 3 holds the 包裹 entry with id 8.
    switch (mode) {
      case 1:
      case 2:
        ids = new int[MainGame.actors.size() + 1];
        names = new String[MainGame.actors.size() + 1];
        break;

      case 4:
        ids = new int[MainGame.actors.size()];
        names = new String[MainGame.actors.size()];
        break;
    }
    for (int i = 0; i < MainGame.actors.size(); ++i) {
      // Button ids come from each actor's getBars; labels are the names that indexOfName later
      // matches.
      ids[i] = ((PlayerStats) MainGame.actors.elementAt(i)).getBars();
      names[i] = ((PlayerStats) MainGame.actors.elementAt(i)).getName();
    }
    if (mode == 1 || mode == 2) {
      ids[MainGame.actors.size()] = 8;
      names[MainGame.actors.size()] = "包裹";
    }
  } // end of method

  public void setItems(Vector items) {
    this.items = items;
  }

  public void setItemStore(EquipInventory itemStore) {
    this.itemStore = itemStore;
  }

  public void setPropStore(DeckManager propStore) {
    this.propStore = propStore;
  }

  /**
   * Fills the whole screen, then draws the frame one pixel past each edge. The title is centred:
   * with a screen 240 wide and a 100-wide title, x is 70.
   */
  public static void drawFrame(ScreenGraphics g) {
    // Draw background
    UiResources.fillRectColor(g, -10609920, 0, 0, MainGame.screenWidth2,
      MainGame.screenHeight2);
    UiResources.drawFrame1(g, -1, -1, MainGame.screenWidth2 + 2,
      MainGame.screenHeight2 + 2);
    // Draw confirm: back and return
    UiResources.drawConfirmAndCancel(g);
    // Draw title
    UiResources.drawTitle(g,
      (MainGame.screenWidth2 - UiResources.titleImage.getWidth()) / 2, 2);
    UiResources.drawFontA(g, MainGame.screenWidth2 / 2 - 12, 4, 9);
  }

} ////// end of class
