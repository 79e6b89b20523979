/*
 * A pause menu whose pages show member stats, skills, equipment, props, storage, save and load
 * slots, a volume gauge, help and an exit confirm. Two ints place the screen: state is the depth
 * (slide menu, page, list, action, result) and subState is the page. handleMenuChoice sets them
 * first, and after that key handlers, onAction callbacks from the ItemMenuPanel objects built
 * here, and the result draw methods move them; the draw methods advance when
 * UiResources.messageTimer expires. Fields such as selected, action, storeMode, resultCode and
 * flowCode carry a choice from one step to the next. setMembers, setEquipment and setDeck must run
 * before start, and start before the first update.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Pause menu screen. update() handles input and drawFrame() draws, both dispatched on state and
 * subState. The panels it opens report choices back through onAction.
 */
public class MenuScreen implements MenuListener {
    /**
     * The party list; every read casts its elements to PlayerStats, and selected, itemIndex and
     * pickIndex are indices into it. The member pages, transfer lists and the wrap of each member
     * cursor all use its size, so setMembers must run before any of them.
     */
    Vector members;
    SkillManager skillManager;
    /**
     * Used for changes (equipping moves, storing, removals), while reads go through the static
     * EquipInventory.getItems; setEquipment must run before any equipment move.
     */
    EquipInventory equipment;
    /**
     * Used for card changes (decrement, add, store), while reads go through the static
     * DeckManager.getCards and getReserveCards; setDeck must run before any card move or use.
     */
    DeckManager deck;
    GameSaveManager saveManager;
    /**
     * The page-level panel: the nav buttons of the skill page, the equipment list or the prop
     * list, whichever handleMenuChoice last opened. The page handlers refresh it on every update,
     * so it must be built before its page is shown.
     */
    public ItemMenuPanel current;
    /**
     * The second-level panel: the skill item buttons, the equip or use action menu, or the storage
     * action menu from openSubMenu; each of these open methods replaces it.
     */
    public ItemMenuPanel subPanel;
    /**
     * Holds the dialog-style panel: the save or exit confirm, the transfer targets, or the storage
     * tabs; clearMenus drops it together with current and subPanel.
     */
    public ItemMenuPanel detailPanel;
    /**
     * The storage list from openTypedList; its cursor also serves as the storage index for moves,
     * card info and the rebuild after a result. clearMenus leaves it in place.
     */
    public ItemMenuPanel storePanel;
    MainGame game;
    public static boolean musicFlag = true;
    /**
     * Besides being saved with the settings, this flag gates the storage tabs in handleMenuChoice
     * and moving an item into "包裹" in transferEquip and transferProp.
     */
    public static boolean soundFlag = true;
    /**
     * Written only by setExitCode.
     */
    public static int exitCode;
    /**
     * The number of frames of UiResources.menuSprite, read by start; cursor wraps inside 0 to
     * cursorCount - 1 and is also the frame drawSlide shows.
     */
    private int cursorCount;
    private int cursor;
    /**
     * How far the menu sprite has slid in, in pixels; it moves 5 per update between 0 and the
     * sprite width.
     */
    public int slideOffset;
    /**
     * Keys in state 0 are read only while slidingIn is true and slidingOut is false; the two flags
     * mark the end of the slide-in and a running slide-out.
     */
    public boolean slidingIn;
    public boolean slidingOut;
    /**
     * Parallel with names: the bar icon id of each transfer target, filled by buildTransferList.
     */
    private int[] ids;
    private String[] names;
    /**
     * 1 while storage shows equipment and 2 while it shows cards; set by onAction from the tab
     * label and read by every storage handler and draw method.
     */
    public int storeMode;
    /**
     * The menu depth: 0 slide menu, 1 a page, 2 a list or choice on it, 3 an action, 4 a result or
     * target pick, 5 a storage result.
     */
    public int state;
    public int subState;
    private int iconId;
    /**
     * Index of the member whose page is shown; the page handlers wrap it over the party and reset
     * it to 0 when the back keys leave a page.
     */
    private int selected;
    /**
     * The chosen save slot, 0 to 2; handleLevelSelect wraps it and handleMenuChoice resets it to 0
     * each time the system page opens.
     */
    public static int archiveSlot;
    /**
     * The label of the last action picked in a panel of type 7, 8, 12 or 15. The action, draw and
     * result methods compare it with literal labels such as "使用", "转移", "装备" and "详情" to pick
     * their branch.
     */
    String action;
    /**
     * The card slot last passed to loadCardInfo; the use result screens decrement and reselect
     * this slot.
     */
    private int slot;
    /**
     * The member row in the use and move target pickers; it wraps over the party size and is reset
     * to 0 when the equip or use menu opens and on action type 8.
     */
    private int itemIndex;
    /**
     * The member found by findMember for a transfer from a member's page, or -1 when no name
     * matched; the result messages name the member at this index.
     */
    public int pickIndex;
    /**
     * useStep, useKind and useId are the target, kind and effect of the card set up by
     * loadCardInfo; useStep 0 with useKind below 2 means a target member must be picked first.
     */
    private int useStep;
    private int useKind;
    private int useId;
    /**
     * Play time in seconds carried by the current session: loadRecord sets it from the loaded slot
     * and recordSave adds the time since MainGame.startTime to it.
     */
    int sessionSeconds;
    /**
     * The outcome of an equip action or equipment move, 1 to 8, printed by drawResultMessage.
     */
    public int resultCode;
    /**
     * The outcome of a load check or card move: 1 empty save slot, 2 stored, 10 moved to a member,
     * 11 no room at the member; 0 clears it.
     */
    public int flowCode;
    public int refreshFlag;
    /**
     * The row on the system page: 0 save, 1 load, 2 volume gauge, 3 mission text, 4 exit confirm;
     * handleLevelSelect wraps it over 0 to 4.
     */
    int menuIndex;
    /**
     * Volume gauge step, 0 to 5, which moves against MainGame.soundIndex in steps of 20;
     * drawSystemPage turns it into the clipped height of the volume image.
     */
    public static int gauge;
    /**
     * Added to the x of the system page slots, gauge and dialog boxes; nothing here changes it
     * from 0.
     */
    public static int offsetX = 0;
    /**
     * Seconds played for each of the three save slots; with saveNames and saveCounts it forms one
     * slot record per index, and the load check treats a slot with an empty name or a count of 0
     * as empty.
     */
    public static int[] playSeconds;
    public static String[] saveNames;
    public static int[] saveCounts;
    /**
     * Set from UiResources.levelIcons by updatePortrait and cleared by clearMenus;
     * drawMemberHeader draws it, so updatePortrait must run before a member page is drawn.
     */
    static GameImage portraitImage;
    /**
     * Column 2 of the item's /allEquip.db row, cached by drawEquipDetail together with equipId;
     * leaving a detail view sets it to null so the next view reads the table again.
     */
    public String equipType;
    int equipId;

    /**
     * Only the save arrays are made here; the setters and start must still be called before the
     * menu is used.
     */
    public MenuScreen(MainGame game) {
        this.game = game;
        initSaveData();
    }

    /**
     * Starts all three save slots empty: empty names, counts of 0 and 0 seconds, which every slot
     * check and draw here treats as no save.
     */
    public void initSaveData() {
        playSeconds = new int[3];
        saveNames = new String[3];
        for (int i = 0; i < 3; i++) {
            saveNames[i] = "";
        }
        saveCounts = new int[3];
    }

    /**
     * Must run once UiResources.menuSprite is set, as its frame count bounds the menu cursor. Only
     * state is reset; cursor, subState, slideOffset and the slide flags keep the values left by
     * the previous visit.
     */
    public void start() {
        cursorCount = UiResources.menuSprite.getFrameLimit();
        setState(0);
    }

    /**
     * Builds the nav buttons of the skill page into current; handleMenuChoice reads its selected
     * id right after this to fill subPanel.
     */
    public void openMainMenu() {
        current = new ItemMenuPanel();
        current.addNavButtons();
        current.setMode(2);
        current.setListener(this);
    }

    /**
     * mode is the id selected in the nav panel; the list is rebuilt for the selected member each
     * time the member or the nav choice changes.
     */
    public void openItemMenu(int mode) {
        ItemMenuPanel.selectedIndex = 0;
        subPanel = new ItemMenuPanel();
        subPanel.buildItemButtons(selected, mode);
        subPanel.setMode(11);
        subPanel.setListener(this);
    }

    /**
     * Builds a fresh equipment list for the selected member as the page panel; entryButtons gets a
     * new Vector before the build, and the static selectedIndex is left for the caller to set.
     */
    public void openEquipList() {
        current = new ItemMenuPanel();
        current.entryButtons = new Vector();
        current.buildEquipList(selected);
        current.setMode(3);
        current.setListener(this);
    }

    /**
     * The same for the selected member's props; transfers and the use result call it again to show
     * the list after a change.
     */
    public void openPropList() {
        current = new ItemMenuPanel();
        current.buildPropList(selected);
        current.setMode(4);
        current.setListener(this);
    }

    /**
     * The equip action menu; itemIndex is reset so any target picking in the action starts at the
     * first member.
     */
    public void openEquipMenu() {
        itemIndex = 0;
        subPanel = new ItemMenuPanel();
        subPanel.buildEquipMenu();
        subPanel.setMode(7);
        subPanel.setListener(this);
    }

    /**
     * ItemMenuPanel.baseX and baseY are static, so the position set here holds for every panel
     * built later until another open method sets its own.
     */
    public void openUseMenu() {
        itemIndex = 0;
        subPanel = new ItemMenuPanel();
        ItemMenuPanel.baseX = 110;
        ItemMenuPanel.baseY = 160;
        subPanel.buildUseMenu();
        subPanel.setMode(8);
        subPanel.setListener(this);
    }

    /**
     * buildTransferList must fill ids and names before the panel reads them; the panel is typed
     * 13, whose choice onAction sends to transferEquip or transferProp by subState.
     */
    public void openTransferMenu() {
        detailPanel = new ItemMenuPanel();
        buildTransferList();
        detailPanel.buildLabeledButtons(ids, names);
        detailPanel.setMode(13);
        detailPanel.setListener(this);
    }

    /**
     * Lists every member other than the selected one, then puts the "包裹" entry with icon 8 in the
     * last cell. Example with 3 members and selected 1: members 0 and 2 go to cells 0 and 1, and
     * cell 2 becomes "包裹". With one member the loop adds nothing and the single cell is "包裹".
     */
    public void buildTransferList() {
        int index = 0;
        ids = new int[members.size()];
        names = new String[members.size()];
        for (int i = 0; i < members.size(); i++) {
            if (i != selected) {
                int icon = ((PlayerStats) members.elementAt(i)).getBars();
                names[index] = ((PlayerStats) members.elementAt(i)).getName();
                ids[index] = icon;
                index++;
            }
        }
        names[members.size() - 1] = "包裹";
        ids[members.size() - 1] = 8;
    }

    /**
     * The confirm dialog of the system page, typed 9; onAction reads menuIndex to tell the save
     * confirm (row 0) from the exit confirm (row 4).
     */
    public void openConfirm() {
        ItemMenuPanel.baseX = 108;
        ItemMenuPanel.baseY = 145;
        detailPanel = new ItemMenuPanel();
        detailPanel.buildConfirmDialog();
        detailPanel.setMode(9);
        detailPanel.setListener(this);
    }

    /**
     * The tab panel of the storage page, typed 12; the chosen tab label sets storeMode in
     * onAction.
     */
    public void openEquipTabs() {
        ItemMenuPanel.pageIndex = 0;
        detailPanel = new ItemMenuPanel();
        detailPanel.buildEquipPropTabs();
        detailPanel.setMode(12);
        detailPanel.setListener(this);
    }

    /**
     * type is storeMode; the list is typed 14, and picking an entry opens the storage action menu
     * through onAction.
     */
    public void openTypedList(int type) {
        ItemMenuPanel.pageCount = 4;
        storePanel = new ItemMenuPanel();
        storePanel.buildTypedList(type);
        storePanel.setMode(14);
        storePanel.setListener(this);
    }

    /**
     * mode is storeMode: 1 builds the move menu, 2 the use menu at its own position, both typed
     * 15. Any other mode returns and keeps the previous subPanel.
     */
    public void openSubMenu(int mode) {
        switch (mode) {
            case 1:
                subPanel = new ItemMenuPanel();
                subPanel.buildTransferMenu();
                subPanel.setMode(15);
                subPanel.setListener(this);
                break;
            case 2:
                subPanel = new ItemMenuPanel();
                ItemMenuPanel.baseX = 118;
                ItemMenuPanel.baseY = 152;
                subPanel.buildUseMenu();
                subPanel.setMode(15);
                subPanel.setListener(this);
                break;
            default:
                return;
        }
    }

    public void setMembers(Vector members) {
        this.members = members;
    }

    public void setSkills(SkillManager skillManager) {
        this.skillManager = skillManager;
    }

    public void setEquipment(EquipInventory equipment) {
        this.equipment = equipment;
    }

    public void setDeck(DeckManager deck) {
        this.deck = deck;
    }

    public void setSaveManager(GameSaveManager saveManager) {
        this.saveManager = saveManager;
    }

    /**
     * Changes only the depth; subState keeps naming the page at every depth, which is how each
     * dispatch below finds its handler.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setSubState(int subState) {
        this.subState = subState;
    }

    public int getSubState() {
        return subState;
    }

    /**
     * State 5 has no input case, so no key is read while a storage result is drawn;
     * drawStorageResult leaves it when the message timer expires.
     */
    public void update() {
        switch (state) {
            case 0:
                handleSlideMenu();
                return;
            case 1:
                handleSelectMenu();
                return;
            case 2:
                handleItemList();
                return;
            case 3:
                handleEquipMode();
                return;
            case 4:
                handleUseMode();
                return;
            default:
                return;
        }
    }

    /**
     * Runs the slide menu in three phases: sliding in 5 px per update until slideOffset reaches
     * the sprite width, reading keys, and after a back key sliding out 5 px per update until
     * slideOffset reaches 0. Example from offset 0 with a sprite 100 px wide: 20 updates slide it
     * in, 20 more slide it out, and only then does MainGame switch to screen 2 with the panels
     * cleared.
     */
    public void handleSlideMenu() {
        // The sprite animation steps in every phase, even before keys are accepted.
        UiResources.menuSprite.step();
        if (!this.slidingIn && !this.slidingOut) {
            this.slideOffset += 5;
            if (this.slideOffset >= UiResources.menuSprite.getWidth()) {
                this.slidingIn = true;
            }
        }
        if (this.slidingOut) {
            this.slideOffset -= 5;
            if (this.slideOffset <= 0) {
                // clearMenus runs after the screen switch, and slidingOut is cleared so the next
                // visit starts a new slide-in from this offset.
                MainGame.setCurrentScreen(2);
                clearMenus();
                this.slidingOut = false;
            }
        }
        if (!this.slidingIn || this.slidingOut) {
            return;
        }
        // The first key pair moves the cursor back: it skips this block and reaches the decrement
        // at the end, while every other branch returns. Example with cursorCount 8: back from 0
        // gives 7, and forward from 7 gives 0.
        if (!BaseCanvas.isPressed(8192) && !BaseCanvas.isPressed(8)) {
            if (BaseCanvas.isPressed(16384) || BaseCanvas.isPressed(512)) {
                this.cursor++;
                if (this.cursor > this.cursorCount - 1) {
                    this.cursor = 0;
                    return;
                }
                return;
            } else if (BaseCanvas.isPressed(131072) || BaseCanvas.isPressed(64)) {
                // cursor is the menu choice, 0 to cursorCount - 1; handleMenuChoice sets state 1
                // before it opens the chosen page.
                handleMenuChoice(this.cursor);
                return;
            } else if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
                // slidingIn is cleared at once so no more keys are read during the slide-out.
                this.slidingIn = false;
                this.slidingOut = true;
                return;
            } else {
                return;
            }
        }
        this.cursor--;
        if (this.cursor < 0) {
            this.cursor = this.cursorCount - 1;
        }
    }

    /**
     * storePanel and the static ItemMenuPanel fields are not reset here. portraitImage is static,
     * so updatePortrait must run again before a member header is drawn.
     */
    public void clearMenus() {
        this.current = null;
        this.subPanel = null;
        this.detailPanel = null;
        portraitImage = null;
        UiResources.updateFrames();
    }

    /**
     * subState values are the ones handleMenuChoice assigns. 999 only refreshes the exit confirm
     * panel, whose answer arrives through onAction.
     */
    public void handleSelectMenu() {
        switch (getSubState()) {
            case 1:
                moveSelection();
                return;
            case 2:
                handleBuySelect();
                return;
            case 3:
                handleStorageSelect();
                return;
            case 4:
                handleSkillSelect();
                return;
            case 5:
                handleLevelSelect();
                return;
            case 10:
                handleBackToMain();
                return;
            case 16:
                handleRefreshBack();
                return;
            case 999:
                refreshPanel();
                return;
            default:
                return;
        }
    }

    /**
     * detailPanel here is the exit dialog that handleMenuChoice builds for choice 7.
     */
    public void refreshPanel() {
        this.detailPanel.refreshMenu();
    }

    /**
     * The help page (subState 10) takes only the back keys.
     */
    public void handleBackToMain() {
        if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            setState(0);
        }
    }

    public void handleRefreshBack() {
        this.detailPanel.refreshMenu();
        if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            setState(0);
        }
    }

    /**
     * Status page: the two member keys wrap selected over the party. Example with 3 members: back
     * from 0 gives 2 and forward from 2 gives 0. Each change reloads the portrait and bar icon.
     */
    public void moveSelection() {
        if (BaseCanvas.isPressed(32768)) {
            this.selected--;
            if (this.selected < 0) {
                this.selected = this.members.size() - 1;
            }
            updatePortrait();
        } else if (BaseCanvas.isPressed(65536)) {
            this.selected++;
            if (this.selected > this.members.size() - 1) {
                this.selected = 0;
            }
            updatePortrait();
        } else if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            setState(0);
            this.selected = 0;
        }
    }

    /**
     * Skill page: a member change rebuilds subPanel from the nav id still selected in current,
     * then the portrait. current.refreshMenu runs on every update, including the one where the
     * back keys leave the page.
     */
    public void handleBuySelect() {
        if (BaseCanvas.isPressed(32768)) {
            this.selected--;
            if (this.selected < 0) {
                this.selected = this.members.size() - 1;
            }
            openItemMenu(this.current.getSelectedId());
            updatePortrait();
        } else if (BaseCanvas.isPressed(65536)) {
            this.selected++;
            if (this.selected > this.members.size() - 1) {
                this.selected = 0;
            }
            openItemMenu(this.current.getSelectedId());
            updatePortrait();
        } else if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            setState(0);
            this.selected = 0;
        }
        this.current.refreshMenu();
    }

    /**
     * Equipment page: a member change rebuilds the list for the new member and puts the selection
     * back on the first row.
     */
    public void handleStorageSelect() {
        if (BaseCanvas.isPressed(32768)) {
            this.selected--;
            if (this.selected < 0) {
                this.selected = this.members.size() - 1;
            }
            openEquipList();
            ItemMenuPanel.selectedIndex = 0;
            updatePortrait();
        } else if (BaseCanvas.isPressed(65536)) {
            this.selected++;
            if (this.selected > this.members.size() - 1) {
                this.selected = 0;
            }
            openEquipList();
            ItemMenuPanel.selectedIndex = 0;
            updatePortrait();
        } else if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            setState(0);
            this.selected = 0;
        }
        this.current.refreshMenu();
    }

    /**
     * Prop page; the same flow as the equipment page, with openPropList.
     */
    public void handleSkillSelect() {
        if (BaseCanvas.isPressed(32768)) {
            this.selected--;
            if (this.selected < 0) {
                this.selected = this.members.size() - 1;
            }
            openPropList();
            ItemMenuPanel.selectedIndex = 0;
            updatePortrait();
        } else if (BaseCanvas.isPressed(65536)) {
            this.selected++;
            if (this.selected > this.members.size() - 1) {
                this.selected = 0;
            }
            openPropList();
            ItemMenuPanel.selectedIndex = 0;
            updatePortrait();
        } else if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            setState(0);
            this.selected = 0;
        }
        this.current.refreshMenu();
    }

    /**
     * System page. One key pair moves menuIndex back and another forward, wrapping over 0 to 4;
     * two more change the save slot on rows 0 and 1 and the volume on row 2; confirm acts on rows
     * 0 and 1. Row 4 only refreshes the exit dialog, whose answer comes back through onAction case
     * 9.
     */
    public void handleLevelSelect() {
        System.out.println(new StringBuffer().append("setNum:").append(this.menuIndex).toString());
        if (this.menuIndex == 4) {
            this.detailPanel.refreshMenu();
        }
        if (!BaseCanvas.isPressed(32768) && !BaseCanvas.isPressed(32)) {
            if (BaseCanvas.isPressed(65536) || BaseCanvas.isPressed(128)) {
                this.menuIndex++;
                if (this.menuIndex > 4) {
                    this.menuIndex = 0;
                }
            } else if (BaseCanvas.isPressed(8192) || BaseCanvas.isPressed(8)) {
                if (this.menuIndex == 0 || this.menuIndex == 1) {
                    archiveSlot--;
                    if (archiveSlot < 0) {
                        archiveSlot = 2;
                    }
                } else if (this.menuIndex == 2) {
                    // Example: gauge 3 and soundIndex 40 become gauge 2 and soundIndex 60; gauge
                    // floors at 0 and soundIndex caps at 100. Only this direction restarts the
                    // music, and a soundIndex of 20 or less after the step clears musicUrl first.
                    gauge--;
                    if (gauge <= 0) {
                        gauge = 0;
                    }
                    MainGame.soundIndex += 20;
                    if (MainGame.soundIndex >= 100) {
                        MainGame.soundIndex = 100;
                    }
                    if (MainGame.soundIndex <= 20) {
                        MainGame.soundManager.musicUrl = null;
                    }
                    MainGame.playSound(MainGame.soundIndex);
                    MainGame.playMusic(MainGame.currentScriptName);
                }
            } else if (BaseCanvas.isPressed(16384) || BaseCanvas.isPressed(512)) {
                if (this.menuIndex == 0 || this.menuIndex == 1) {
                    archiveSlot++;
                    if (archiveSlot > 2) {
                        archiveSlot = 0;
                    }
                } else if (this.menuIndex == 2) {
                    // The opposite step: gauge caps at 5, soundIndex drops by 20 to a floor of 0,
                    // and only the sound is replayed.
                    gauge++;
                    if (gauge >= 5) {
                        gauge = 5;
                    }
                    MainGame.soundIndex -= 20;
                    if (MainGame.soundIndex <= 0) {
                        MainGame.soundIndex = 0;
                    }
                    MainGame.playSound(MainGame.soundIndex);
                }
            } else if (BaseCanvas.isPressed(131072) || BaseCanvas.isPressed(64) || BaseCanvas.isPressed(262144)) {
                if (this.menuIndex == 0) {
                    // Row 0 opens the save confirm: state 2 with subState 5 lands in
                    // handleLevelChoice and drawLevelChoice.
                    setState(2);
                } else if (this.menuIndex == 1) {
                    // Row 1 loads the chosen slot; an empty slot (no name or a count of 0) sets
                    // flowCode 1 and state 2 instead, where drawLevelChoice shows the no-save box.
                    this.flowCode = 0;
                    switch (archiveSlot) {
                        case 0:
                            if (saveNames[0].equals("") || saveCounts[0] == 0) {
                                this.flowCode = 1;
                                break;
                            } else {
                                loadRecord("one", 0);
                                break;
                            }
                        case 1:
                            if (saveNames[1].equals("") || saveCounts[1] == 0) {
                                this.flowCode = 1;
                                break;
                            } else {
                                loadRecord("two", 1);
                                break;
                            }
                        case 2:
                            if (saveNames[2].equals("") || saveCounts[2] == 0) {
                                this.flowCode = 1;
                                break;
                            } else {
                                loadRecord("three", 2);
                                break;
                            }
                    }
                    if (this.flowCode == 1) {
                        setState(2);
                    }
                }
            } else if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
                setState(0);
            }
        } else {
            this.menuIndex--;
            if (this.menuIndex < 0) {
                this.menuIndex = 4;
            }
        }
    }

    /**
     * Writes the chosen slot from member 0 and starts the save transition with the slot's caption.
     * Only the in-memory arrays change here; they reach the "menu" record when saveSettings runs,
     * which this class does only when "确定" is chosen on the exit confirm.
     */
    public void commitSave() {
        String name = null;
        switch (archiveSlot) {
            case 0:
                recordSave(0);
                name = "one";
                break;
            case 1:
                recordSave(1);
                name = "two";
                break;
            case 2:
                recordSave(2);
                name = "three";
                break;
        }
        this.flowCode = 0;
        transitionTo(name);
    }

    /**
     * Stores member 0's name and level, and the total play time. Example: sessionSeconds 600 and
     * 90 s since MainGame.startTime give 690; sessionSeconds becomes 690 and the clock restarts,
     * so the next save adds only the time played after this one.
     */
    public void recordSave(int i) {
        saveNames[i] = ((PlayerStats) this.members.elementAt(0)).getName();
        saveCounts[i] = ((PlayerStats) this.members.elementAt(0)).getLevel();
        long now = System.currentTimeMillis();
        playSeconds[i] = ((int) ((now - MainGame.startTime) / 1000)) + this.sessionSeconds;
        this.sessionSeconds = playSeconds[i];
        MainGame.startTime = System.currentTimeMillis();
    }

    public void transitionTo(String caption) {
        MainGame.overlayOnMap = true;
        TransitionScreen.setCaption(caption);
        this.game.startEffect(7, 4);
    }

    /**
     * Restarts the clock and takes the slot's seconds as the session total, so later saves keep
     * counting from the loaded time; the panels are cleared before the load effect starts.
     */
    public void loadRecord(String headline, int i) {
        MainGame.startTime = System.currentTimeMillis();
        this.sessionSeconds = playSeconds[i];
        TransitionScreen.setHeadline(headline);
        clearMenus();
        this.game.startEffect(5, 3);
    }

    /**
     * The list depth of each page: 2 skill details, 3 equip menu, 4 use menu, 5 save confirm, 16
     * storage list.
     */
    public void handleItemList() {
        switch (getSubState()) {
            case 2:
                handleSubList();
                return;
            case 3:
                handleEquipList();
                return;
            case 4:
                handleSlotList();
                return;
            case 5:
                handleLevelChoice();
                return;
            case 16:
                handleStorageChoice();
                return;
            default:
                return;
        }
    }

    /**
     * Leaving the skill details clears Cursor.useAltIcon, which drawSkillList reads to decide
     * whether to fill the lower box.
     */
    public void handleSubList() {
        this.subPanel.refreshMenu();
        if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            Cursor.useAltIcon = false;
            setState(1);
        }
    }

    public void handleEquipList() {
        this.subPanel.refreshMenu();
        if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            setState(1);
        }
    }

    public void handleSlotList() {
        this.subPanel.refreshMenu();
        if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            setState(1);
        }
    }

    /**
     * Only the save confirm (row 0) takes keys here; for an empty load slot (row 1),
     * drawLevelChoice leaves state 2 instead.
     */
    public void handleLevelChoice() {
        switch (this.menuIndex) {
            case 0:
                if (this.detailPanel != null) {
                    this.detailPanel.refreshMenu();
                }
                if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
                    setState(1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void handleStorageChoice() {
        this.storePanel.refreshMenu();
        if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            setState(1);
        }
    }

    /**
     * Action depth: subState 3 equipment, 4 props, 16 the storage action menu.
     */
    public void handleEquipMode() {
        switch (getSubState()) {
            case 3:
                handleEquipAction();
                return;
            case 4:
                handleConsumeMode();
                return;
            case 16:
                handleDetailView();
                return;
            default:
                return;
        }
    }

    /**
     * At depth 4 only storage reads keys; the equipment and prop results move on from their draw
     * methods when the message timer expires.
     */
    public void handleUseMode() {
        switch (getSubState()) {
            case 16:
                handleUseOrMove();
                return;
            default:
                return;
        }
    }

    /**
     * Storage target pick (state 4, subState 16). For "使用" and "转移" the side keys wrap itemIndex
     * over the party. Confirm with "使用" goes to the result only when no target step is set; "转移"
     * moves the storage entry at the list cursor to member itemIndex, then state 5 shows the
     * outcome. Back clears equipType and returns to the action menu.
     */
    public void handleUseOrMove() {
        if (this.action.equals("使用") || this.action.equals("转移")) {
            if (BaseCanvas.isPressed(8192) || BaseCanvas.isPressed(8)) {
                this.itemIndex--;
                if (this.itemIndex < 0) {
                    this.itemIndex = this.members.size() - 1;
                }
            } else if (BaseCanvas.isPressed(16384) || BaseCanvas.isPressed(512)) {
                this.itemIndex++;
                if (this.itemIndex > this.members.size() - 1) {
                    this.itemIndex = 0;
                }
            }
        }
        if (BaseCanvas.isPressed(131072) || BaseCanvas.isPressed(64)) {
            if (this.action.equals("使用")) {
                if (this.useStep == 0) {
                    setState(5);
                }
            } else if (this.action.equals("转移")) {
                switch (this.storeMode) {
                    case 1:
                        // A member holds at most 10 equipment items; at 10 nothing moves and
                        // resultCode 6 reports the full target.
                        if (EquipInventory.getItems(this.itemIndex).length < 10) {
                            this.equipment.decrementSelected(this.storePanel.cursor);
                            this.equipment.addOrReplace(this.itemIndex, ItemMenuPanel.selectedId);
                            this.resultCode = 5;
                            ItemMenuPanel.batchMode = true;
                            // openTypedList replaces storePanel, so its cursor and scroll top are
                            // saved first and put back afterwards to keep the list where it was;
                            // batchMode is set only around the rebuild.
                            int savedCursor = this.storePanel.cursor;
                            int savedWindow = this.storePanel.topIndex;
                            openTypedList(this.storeMode);
                            if (this.storePanel != null) {
                                this.storePanel.cursor = savedCursor;
                                this.storePanel.topIndex = savedWindow;
                                this.storePanel.selectEntry(savedCursor);
                            }
                            ItemMenuPanel.batchMode = false;
                            break;
                        } else {
                            this.resultCode = 6;
                            break;
                        }
                    case 2:
                        // Cards use the same limit of 10 but report through flowCode 10 or 11,
                        // which drawStorageResult prints, and refreshFlag marks the deck change.
                        if (DeckManager.getCards(this.itemIndex).length < 10) {
                            this.deck.decrementReserve(this.storePanel.cursor);
                            this.deck.addCard(this.itemIndex, ItemMenuPanel.selectedId);
                            this.refreshFlag = 1;
                            ItemMenuPanel.batchMode = true;
                            int savedCursor = this.storePanel.cursor;
                            int savedWindow = this.storePanel.topIndex;
                            openTypedList(this.storeMode);
                            if (this.storePanel != null) {
                                this.storePanel.cursor = savedCursor;
                                this.storePanel.topIndex = savedWindow;
                                this.storePanel.selectEntry(savedCursor);
                            }
                            ItemMenuPanel.batchMode = false;
                            this.flowCode = 10;
                            break;
                        } else {
                            this.flowCode = 11;
                            break;
                        }
                }
                setState(5);
            }
        }
        if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            // equipType is cleared so a later detail view reads its item again.
            this.equipType = null;
            setState(3);
        }
    }

    /**
     * "装备" and "卸载" act on the first update of state 3 and go straight to state 4; "转移" runs the
     * target panel until back is pressed; "详情" only waits for back, clearing the cached type.
     */
    public void handleEquipAction() {
        if (this.action.equals("装备")) {
            equipById(ItemMenuPanel.selectedId);
        } else if (this.action.equals("卸载")) {
            unequipItem();
        } else if (this.action.equals("转移")) {
            this.detailPanel.refreshMenu();
            if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
                setState(2);
            }
        } else if (this.action.equals("详情") && (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16))) {
            this.equipType = null;
            setState(2);
        }
    }

    /**
     * Equips item id on the selected member when the member's level is at least column 12 of the
     * item's row in /allEquip.db; otherwise resultCode is 7. Column 2 is the type code stored as
     * the slot value, and a value of 0 means not equipped. Every slot already holding that type
     * code is reset to 0 first, and gives its bonus back, so at most one slot per type stays marked
     * and its bonus counts once. Column 16 picks a bonus
     * taken from column 15: 1 raises max health and 2 raises max mana, both on
     * MainGame.actors at the same index. resultCode is 1, or 8 when the chosen piece was already
     * equipped. A non-numeric table cell throws NumberFormatException.
     */
    public void equipById(int id) {
        String maxText = StringTable.getString("/allEquip.db", String.valueOf(id), 12);
        if (((PlayerStats) this.members.elementAt(this.selected)).getLevel() >= Integer.parseInt(maxText)) {
            int typeCode = Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 2));
            boolean equipped = EquipInventory.getItems(this.selected)[ItemMenuPanel.selectedIndex].getValue() == typeCode;
            int k = 0;
            while (true) {
                if (k >= EquipInventory.getItems(this.selected).length) {
                    break;
                }
                if (EquipInventory.getItems(this.selected)[k].getValue() == typeCode) {
                    EquipInventory.getItems(this.selected)[k].setValue(0);
                    // The piece taken off, the chosen one too when it was worn, gives its bonus back.
                    String worn = String.valueOf(EquipInventory.getItems(this.selected)[k].getId());
                    switch (Integer.parseInt(StringTable.getString("/allEquip.db", worn, 16))) {
                        case 1:
                            ((PlayerStats) MainGame.actors.elementAt(this.selected)).addMaxHealth(-Integer.parseInt(StringTable.getString("/allEquip.db", worn, 15)));
                            break;
                        case 2:
                            ((PlayerStats) MainGame.actors.elementAt(this.selected)).addMaxMana(-Integer.parseInt(StringTable.getString("/allEquip.db", worn, 15)));
                            break;
                    }
                }
                k++;
            }
            // The new bonus is added after the scan, so for a piece that was already worn the two
            // steps cancel and max health or mana ends where it was.
            switch (Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 16))) {
                case 1:
                    ((PlayerStats) MainGame.actors.elementAt(this.selected)).addMaxHealth(Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 15)));
                    break;
                case 2:
                    ((PlayerStats) MainGame.actors.elementAt(this.selected)).addMaxMana(Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 15)));
                    break;
            }
            // The slot is marked last, after the scan has cleared every other slot with the same
            // type code.
            EquipInventory.getItems(this.selected)[ItemMenuPanel.selectedIndex].setValue(typeCode);
            if (!equipped) {
                this.resultCode = 1;
            } else {
                this.resultCode = 8;
            }
        } else {
            this.resultCode = 7;
        }
        setState(4);
    }

    /**
     * Clears the chosen slot's mark and takes back its bonus, picked by column 16 and sized by
     * column 15 of its row; resultCode is 3 on success, 4 when the slot was not marked. Example: a
     * piece with column 16 of 1 and column 15 of 20 lowers max health by 20.
     */
    public void unequipItem() {
        if (EquipInventory.getItems(this.selected)[ItemMenuPanel.selectedIndex].getValue() != 0) {
            EquipInventory.getItems(this.selected)[ItemMenuPanel.selectedIndex].setValue(0);
            int id = EquipInventory.getItems(this.selected)[ItemMenuPanel.selectedIndex].getId();
            switch (Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 16))) {
                case 1:
                    ((PlayerStats) MainGame.actors.elementAt(this.selected)).addMaxHealth(-Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 15)));
                    break;
                case 2:
                    ((PlayerStats) MainGame.actors.elementAt(this.selected)).addMaxMana(-Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 15)));
                    break;
            }
            this.resultCode = 3;
        } else {
            this.resultCode = 4;
        }
        setState(4);
    }

    /**
     * Prop action: "使用" runs useItemStep, "转移" the target panel until back, "详情" waits for back.
     */
    public void handleConsumeMode() {
        if (this.action.equals("使用")) {
            useItemStep();
        } else if (this.action.equals("转移")) {
            this.detailPanel.refreshMenu();
            if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
                setState(2);
            }
        } else if (this.action.equals("详情") && (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16))) {
            setState(2);
        }
    }

    /**
     * A card with useKind 0 or below and useStep 0 needs a target: the side keys wrap itemIndex
     * over the party, confirm moves to the result and back returns to the list. useStep 1 goes to
     * the result at once, and other steps wait. A useKind of 1 or more skips target picking and
     * clears flowCode first.
     */
    public void useItemStep() {
        if (this.useKind < 1) {
            switch (this.useStep) {
                case 0:
                    if (BaseCanvas.isPressed(8192) || BaseCanvas.isPressed(8)) {
                        this.itemIndex--;
                        if (this.itemIndex < 0) {
                            this.itemIndex = this.members.size() - 1;
                            return;
                        }
                        return;
                    } else if (BaseCanvas.isPressed(16384) || BaseCanvas.isPressed(512)) {
                        this.itemIndex++;
                        if (this.itemIndex > this.members.size() - 1) {
                            this.itemIndex = 0;
                            return;
                        }
                        return;
                    } else if (BaseCanvas.isPressed(131072) || BaseCanvas.isPressed(64)) {
                        setState(4);
                        return;
                    } else if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
                        setState(2);
                        return;
                    } else {
                        return;
                    }
                case 1:
                    setState(4);
                    return;
                default:
                    return;
            }
        } else {
            this.flowCode = 0;
            setState(4);
        }
    }

    /**
     * Storage action menu at depth 3 (subState 16); back returns to the storage list.
     */
    public void handleDetailView() {
        this.subPanel.refreshMenu();
        if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            setState(2);
        }
    }

    /**
     * Backdrop for every depth above 0: a filled screen, a frame one pixel outside each edge, and
     * the soft key images, with the confirm image left out on the status page (subState 1).
     */
    public void render(ScreenGraphics screen) {
        UiResources.fillRectColor(screen, -10609920, 0, 0, MainGame.screenWidth2, MainGame.screenHeight2);
        UiResources.drawFrame1(screen, -1, -1, MainGame.screenWidth2 + 2, MainGame.screenHeight2 + 2);
        if (getSubState() != 1) {
            UiResources.drawConfirm(screen, 0, MainGame.screenHeight2 - UiResources.confirmImage.getHeight());
        }
        UiResources.drawCancel(screen, MainGame.screenWidth2 - UiResources.cancelImage.getWidth(), MainGame.screenHeight2 - UiResources.cancelImage.getHeight());
    }

    /**
     * The backdrop is skipped in state 0 and for the subState 999 exit dialog, so both draw over
     * whatever the screen already holds.
     */
    public void drawFrame(ScreenGraphics screen) {
        if (state != 0 && subState != 999) {
            render(screen);
        }
        switch (state) {
            case 0:
                drawSlide(screen);
                break;
            case 1:
                drawSelectMenu(screen);
                break;
            case 2:
                drawItemList(screen);
                break;
            case 3:
                drawEquipMode(screen);
                break;
            case 4:
                drawUseMode(screen);
                break;
            case 5:
                drawResultMode(screen);
                break;
            default:
                break;
        }
    }

    /**
     * x = 22 + slideOffset - width: at offset 0 the sprite's right edge is at x 22, and fully slid
     * in its left edge is at x 22. The cursor picks the frame, so each menu choice has its own
     * frame.
     */
    public void drawSlide(ScreenGraphics screen) {
        UiResources.menuSprite.setFrame(cursor);
        UiResources.menuSprite.draw(screen, 22 + slideOffset - UiResources.menuSprite.getWidth(), UiResources.menuSprite.getHeight() - 95);
    }

    public void drawHint(ScreenGraphics screen, String text) {
        MainGame.drawScrollingText(screen, -1, text, 35, MainGame.screenHeight2, 170, 205, MainGame.screenHeight2);
    }

    /**
     * One page draw per subState; the exit dialog (999) draws only its box and panel, since
     * drawFrame skipped the backdrop for it.
     */
    public void drawSelectMenu(ScreenGraphics screen) {
        switch (getSubState()) {
            case 1:
                drawStatusPage(screen);
                break;
            case 2:
                drawSkillPage(screen);
                drawHint(screen, "按上下键选择技能的系别，按确定键查看该系下学的技能的介绍");
                break;
            case 3:
                drawEquipPage(screen);
                break;
            case 4:
                drawPropPage(screen);
                break;
            case 5:
                drawSystemPage(screen);
                break;
            case 10:
                drawHelp(screen);
                break;
            case 16:
                drawTabsPage(screen);
                break;
            case 999:
                UiResources.fillRectColor(screen, -10609920, 80 + offsetX, 130, 78, 60);
                UiResources.drawFrameCopy(screen, 80 + offsetX, 130, 78, 60);
                detailPanel.paint(screen);
                break;
            default:
                break;
        }
    }

    /**
     * The wrap width is the box width minus 50, 170 px; the extra line about returning is drawn
     * only when BaseCanvas.touchScriptType is 1.
     */
    public void drawHelp(ScreenGraphics screen) {
        UiResources.drawTitle(screen, (MainGame.screenWidth2 - UiResources.titleImage.getWidth()) / 2, 2);
        UiResources.drawFontA(screen, MainGame.screenWidth2 / 2 - 12, 4, 4);
        int width = 220;
        UiResources.fillRectColor(screen, -13168380, 10, 45, width, 230);
        UiResources.drawFrame2(screen, 10, 45, width, 230);
        if (BaseCanvas.touchScriptType == 1) {
            screen.setColor(-1);
            screen.drawString("按7键或右软键返回游戏中", MainGame.screenWidth2 / 2, MainGame.screenHeight2 - 2, 0x20 | 1);
        }
        if (MainGame.helpText != null) {
            TextWrapper.drawWrappedText(screen, MainGame.helpText, width - 50, 35, 60);
        }
    }

    /**
     * The storage entry page: the tab dialog over the plain page background.
     */
    public void drawTabsPage(ScreenGraphics screen) {
        drawPageBackground(screen);
        UiResources.fillRectColor(screen, -10609920, 80, 130, 78, 60);
        UiResources.drawFrameCopy(screen, 80, 130, 78, 60);
        UiResources.drawFontA(screen, MainGame.screenWidth2 / 2 - 12, 4, 14);
        detailPanel.paint(screen);
    }

    public void drawPageBackground(ScreenGraphics screen) {
        UiResources.drawTitle(screen, (MainGame.screenWidth2 - UiResources.titleImage.getWidth()) / 2, 2);
        UiResources.fillRectColor(screen, -13168380, 10, 45, 220, 230);
        UiResources.drawFrame2(screen, 10, 45, 220, 230);
    }

    /**
     * Header, stat label grid, then the stat values, whose first column is right-aligned at x 110.
     */
    public void drawStatusPage(ScreenGraphics screen) {
        drawMemberHeader(screen);
        UiResources.drawFontA(screen, MainGame.screenWidth2 / 2 - 12, 4, 0);
        drawStatLabels(screen);
        drawStats(screen, 110, 126);
    }

    /**
     * current holds the nav buttons and subPanel the items for them; handleMenuChoice case 3
     * builds both before this page is first drawn.
     */
    public void drawSkillPage(ScreenGraphics screen) {
        drawMemberHeader(screen);
        UiResources.drawFontA(screen, MainGame.screenWidth2 / 2 - 12, 4, 3);
        UiResources.fillRectColor(screen, -13168380, 10, 105, 220, 115);
        UiResources.drawFrame2(screen, 10, 105, 220, 115);
        screen.drawImage(UiResources.skillBackImage, 120, 210, 0x20 | 1);
        current.paint(screen);
        drawSkillList(screen);
    }

    /**
     * The lower box is filled only while Cursor.useAltIcon is set; its frame is drawn every time.
     */
    public void drawSkillList(ScreenGraphics screen) {
        if (Cursor.useAltIcon) {
            UiResources.fillRectColor(screen, -13168380, 10, 222, 220, 68);
        }
        UiResources.drawFrameCopy(screen, 10, 222, 220, 68);
        subPanel.paint(screen);
    }

    /**
     * Marks are drawn in mode 1, so every row with an equipped piece gets one whether or not it
     * lies inside the panel's scroll window. An empty list skips them.
     */
    public void drawEquipPage(ScreenGraphics screen) {
        drawMemberHeader(screen);
        UiResources.drawFontA(screen, MainGame.screenWidth2 / 2 - 12, 4, 1);
        drawListPanel(screen);
        current.paint(screen);
        if (current.labels.length != 0) {
            drawEquipMarks(screen, current, selected, current.labels.length, 1);
        }
    }

    public void drawPropPage(ScreenGraphics screen) {
        drawMemberHeader(screen);
        UiResources.drawFontA(screen, MainGame.screenWidth2 / 2 - 12, 4, 2);
        drawListPanel(screen);
        current.paint(screen);
    }

    /**
     * Ten boxes: with rowsPerColumn 4 each column holds five, so boxes 0 to 4 go at x 25 from y
     * 120 down in 32 px steps and boxes 5 to 9 at x 130.
     */
    public void drawListPanel(ScreenGraphics screen) {
        UiResources.fillRectColor(screen, -13168380, 10, 105, 220, 182);
        UiResources.drawFrame2(screen, 10, 105, 220, 182);
        drawGrid(screen, 25, 120, 10, 105, 4, 32);
    }

    // Draws the three save slot frames, highlighting the chosen one.
    public void drawSlotCursor(ScreenGraphics screen, int chosen, int offset) {
        for (int row = 0; row < 3; row++) {
            if (row == chosen) {
                screen.drawImage(UiResources.barImage2, 25 + offset, 100 + chosen * 50, 0x10 | 4);
            } else {
                screen.drawImage(UiResources.barImage1, 25 + offset, 100 + row * 50, 0x10 | 4);
            }
        }
    }

    /**
     * The title icon is menuIndex + 5, 5 to 9, and drawSystemBackground draws 9 as 18 for the exit
     * row.
     */
    public void drawSystemPage(ScreenGraphics screen) {
        drawSystemBackground(screen, menuIndex + 5, true);
        if (menuIndex == 0) {
            drawSaveSlots(screen, offsetX);
        } else if (menuIndex == 1) {
            drawLoadSlots(screen, archiveSlot, offsetX);
        } else if (menuIndex == 2) {
            UiResources.drawSignIcon(screen, 95 + offsetX, 202, 1);
            UiResources.drawSignIcon(screen, 95 + offsetX, 102, 0);
            screen.drawImage(UiResources.soundOffImage, 110 + offsetX, 100, 0x10 | 4);
            // The clip keeps the part of the volume image below 102 + gauge * 21. Example: gauge 0
            // shows 108 px, gauge 2 shows 66 px from y 144, gauge 5 shows 3 px, so the bar shrinks
            // as soundIndex drops.
            screen.clipRect(112 + offsetX, 102 + gauge * 21, 17, 108 - gauge * 21);
            screen.drawImage(UiResources.soundOnImage, 112 + offsetX, 102, 0x10 | 4);
            screen.resetClip();
        } else if (menuIndex == 3) {
            if (MainGame.missionText != null) {
                MainMenuScreen.drawWrappedText(screen, MainGame.missionText, 15, 58, 200);
            }
        } else if (menuIndex == 4) {
            UiResources.fillRectColor(screen, -10609920, 80 + offsetX, 130, 78, 60);
            UiResources.drawFrameCopy(screen, 80 + offsetX, 130, 78, 60);
            detailPanel.paint(screen);
        }
    }

    /**
     * icon 9 is drawn as 18; the arrow sprite steps and draws only when animate is set and the
     * sprite is not null.
     */
    public static void drawSystemBackground(ScreenGraphics screen, int icon, boolean animate) {
        UiResources.drawTitle(screen, (MainGame.screenWidth2 - UiResources.titleImage.getWidth()) / 2, 2);
        if (animate && UiResources.doubleArrowSprite != null) {
            UiResources.doubleArrowSprite.step();
            UiResources.doubleArrowSprite.draw(screen, MainGame.screenWidth2 / 2, 13);
        }
        if (icon == 9) {
            icon = 18;
        }
        UiResources.drawFontA(screen, MainGame.screenWidth2 / 2 - 12, 5, icon);
        UiResources.fillRectColor(screen, -13168380, 10, 45, 220, 230);
        UiResources.drawFrame2(screen, 10, 45, 220, 230);
    }

    /**
     * A slot shows its name and time only when name, count and seconds are all set; otherwise it
     * shows "存档" with the label for the slot index. The time is whole hours and the minutes left
     * over: 3725 s gives 1 and 2.
     */
    public void drawSaveSlots(ScreenGraphics screen, int offset) {
        drawSlotCursor(screen, archiveSlot, offset);
        for (int index = 0; index < saveNames.length; index++) {
            if (archiveSlot == index) {
                screen.setColor(-2396);
            } else {
                screen.setColor(-13168380);
            }
            int y = 101 + index * 50;
            if (!saveNames[index].equals("") && saveCounts[index] != 0 && playSeconds[index] != 0) {
                screen.drawString(saveNames[index], 32 + offset, y, 0);
                screen.drawString(new StringBuffer().append(playSeconds[index] / 3600).append("时").append(playSeconds[index] / 60 % 60)
                        .append("分").toString(), 145 + offset, y, 0);
            } else {
                String label = null;
                switch (index) {
                    case 0:
                        label = "一";
                        break;
                    case 1:
                        label = "二";
                        break;
                    case 2:
                        label = "三";
                        break;
                    default:
                        break;
                }
                screen.drawString(new StringBuffer().append("存档").append(label).toString(), 100 + offset, y, 0);
            }
        }
    }

    /**
     * The load list marks the slot passed in and counts a slot as filled without checking its
     * seconds, so a save with 0 seconds still shows its name here; empty slots show "读取" with the
     * slot label.
     */
    public void drawLoadSlots(ScreenGraphics screen, int chosen, int offset) {
        drawSlotCursor(screen, chosen, offset);
        for (int index = 0; index < saveNames.length; index++) {
            if (chosen == index) {
                screen.setColor(-2396);
            } else {
                screen.setColor(-13168380);
            }
            int y = 102 + index * 50;
            if (!saveNames[index].equals("") && saveCounts[index] != 0) {
                screen.drawString(saveNames[index], 32 + offset, y, 0);
                screen.drawString(new StringBuffer().append(String.valueOf(playSeconds[index] / 3600)).append("时")
                        .append(String.valueOf(playSeconds[index] / 60 % 60)).append("分").toString(), 145 + offset, y, 0);
            } else {
                String label = null;
                switch (index) {
                    case 0:
                        label = "一";
                        break;
                    case 1:
                        label = "二";
                        break;
                    case 2:
                        label = "三";
                        break;
                    default:
                        break;
                }
                screen.drawString(new StringBuffer().append("读取").append(label).toString(), 100 + offset, y, 0);
            }
        }
    }

    /**
     * A slot value of 1..6 is the equipped type and picks mark frame 0, 2, 3, 1, 5 or 4
     * respectively. The mark is drawn 23 px left of the row, nudged up slightly for types 2, 4 and
     * 6. mode 0 draws only rows inside the visible window [windowStart, windowStart +
     * visibleCount); any other mode draws every row. panel.items must hold at least count
     * entries.
     */
    public void drawEquipMarks(ScreenGraphics screen, ItemMenuPanel panel, int owner, int count, int mode) {
        // EquipInventory.getItems(owner) must also have at least count entries; drawEquipPage
        // passes the panel's label count, so labels, panel items and the owner's equipment are
        // taken to match row for row.
        for (int k = 0; k < count; k++) {
            if (EquipInventory.getItems(owner)[k].getValue() != 0) {
                int type = EquipInventory.getItems(owner)[k].getValue();
                int markX = 0;
                int markY = 0;
                int shift = 23;
                switch (type) {
                    case 1:
                        {
                            int x = ((SoftKeyMenu) panel.items.elementAt(k)).getX() - shift;
                            int y = ((SoftKeyMenu) panel.items.elementAt(k)).getY();
                            if (mode == 0) {
                                if (panel.topIndex <= k && k < panel.topIndex + panel.visibleCount) {
                                    UiResources.drawEquipIcon(screen, x, y, 0);
                                }
                                break;
                            }
                            UiResources.drawEquipIcon(screen, x, y, 0);
                            break;
                        }
                    case 2:
                        {
                            int x = ((SoftKeyMenu) panel.items.elementAt(k)).getX() - shift;
                            int y = ((SoftKeyMenu) panel.items.elementAt(k)).getY() - 2;
                            if (mode == 0) {
                                if (panel.topIndex <= k && k < panel.topIndex + panel.visibleCount) {
                                    UiResources.drawEquipIcon(screen, x, y, 2);
                                }
                                break;
                            }
                            UiResources.drawEquipIcon(screen, x, y, 2);
                            break;
                        }
                    case 3:
                        {
                            int x = ((SoftKeyMenu) panel.items.elementAt(k)).getX() - shift;
                            int y = ((SoftKeyMenu) panel.items.elementAt(k)).getY();
                            if (mode == 0) {
                                if (panel.topIndex <= k && k < panel.topIndex + panel.visibleCount) {
                                    UiResources.drawEquipIcon(screen, x, y, 3);
                                }
                                break;
                            }
                            UiResources.drawEquipIcon(screen, x, y, 3);
                            break;
                        }
                    case 4:
                        {
                            int x = ((SoftKeyMenu) panel.items.elementAt(k)).getX() - shift;
                            int y = ((SoftKeyMenu) panel.items.elementAt(k)).getY() - 1;
                            if (mode == 0) {
                                if (panel.topIndex <= k && k < panel.topIndex + panel.visibleCount) {
                                    UiResources.drawEquipIcon(screen, x, y, 1);
                                }
                                break;
                            }
                            UiResources.drawEquipIcon(screen, x, y, 1);
                            break;
                        }
                    case 5:
                        {
                            int x = ((SoftKeyMenu) panel.items.elementAt(k)).getX() - shift;
                            int y = ((SoftKeyMenu) panel.items.elementAt(k)).getY();
                            if (mode == 0) {
                                if (panel.topIndex <= k && k < panel.topIndex + panel.visibleCount) {
                                    UiResources.drawEquipIcon(screen, x, y, 5);
                                }
                                break;
                            }
                            UiResources.drawEquipIcon(screen, x, y, 5);
                            break;
                        }
                    case 6:
                        {
                            int x = ((SoftKeyMenu) panel.items.elementAt(k)).getX() - shift;
                            int y = ((SoftKeyMenu) panel.items.elementAt(k)).getY() - 1;
                            if (mode == 0) {
                                if (panel.topIndex <= k && k < panel.topIndex + panel.visibleCount) {
                                    UiResources.drawEquipIcon(screen, x, y, 4);
                                }
                                break;
                            }
                            UiResources.drawEquipIcon(screen, x, y, 4);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    public void drawItemList(ScreenGraphics screen) {
        switch (getSubState()) {
            case 2:
                drawSkillDetail(screen);
                break;
            case 3:
                drawEquipMenu(screen);
                break;
            case 4:
                drawUseMenu(screen);
                break;
            case 5:
                drawLevelChoice(screen);
                break;
            case 16:
                drawStoragePage(screen);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first matching index, or 0 when no skill has the id, so the caller then reads
     * the first skill's data.
     */
    public int findSkillIndex(int owner, int id) {
        Skill[] skills = SkillManager.getSkills(owner);
        for (int k = 0; k < skills.length; k++) {
            if (skills[k].getId() == id) {
                return k;
            }
        }
        return 0;
    }

    /**
     * Shown only while subPanel has entries. Column 4 of the skill's row is its type: 0 and 1
     * prefix the hint with the matching percent and end it with proficiency and level, while other
     * types show only the column 16 description. A grade of 5 or more shows proficiency 0.
     * Example: type 0, percent 30, mastery 12, grade 2 gives 30, "%", the description, then the
     * proficiency 12 and level 2 texts.
     */
    public void drawSkillDetail(ScreenGraphics screen) {
        drawSkillPage(screen);
        if (this.subPanel != null && this.subPanel.items.size() > 0) {
            Skill[] skills = SkillManager.getSkills(this.selected);
            int index = findSkillIndex(this.selected, ItemMenuPanel.selectedId);
            String type = StringTable.getString("/allSkill.db", String.valueOf(ItemMenuPanel.selectedId), 4);
            int rate = 0;
            switch (Integer.parseInt(type)) {
                case 0:
                    rate = skills[index].getPhysicalPercent();
                    break;
                case 1:
                    rate = skills[index].getMartialPercent();
                    break;
                default:
                    break;
            }
            String description = StringTable.getString("/allSkill.db", String.valueOf(ItemMenuPanel.selectedId), 16);
            int proficiency = skills[index].getMastery();
            int level = skills[index].getGrade();
            if (level >= 5) {
                proficiency = 0;
            }
            String proficiencyText = new StringBuffer().append("当前的熟练度").append(proficiency).toString();
            String levelText = new StringBuffer().append("当前的等级").append(level).toString();
            if (Integer.parseInt(type) < 2) {
                drawHint(screen, new StringBuffer().append(rate).append("%").append(description).append("。").append(proficiencyText).append("，")
                        .append(levelText).toString());
            } else {
                drawHint(screen, description);
            }
        }
    }

    public void drawEquipMenu(ScreenGraphics screen) {
        drawEquipPage(screen);
        UiResources.fillRectColor(screen, -10609920, 82, 148, 78, 97);
        UiResources.drawFrameCopy(screen, 82, 148, 78, 97);
        subPanel.paint(screen);
    }

    public void drawUseMenu(ScreenGraphics screen) {
        drawPropPage(screen);
        UiResources.fillRectColor(screen, -10609920, 82, 148, 78, 77);
        UiResources.drawFrameCopy(screen, 82, 148, 78, 77);
        subPanel.paint(screen);
    }

    /**
     * Row 0 draws the save confirm over the system page; row 1, reached only with an empty slot,
     * draws the "没有存档" box in the same frame that sets state 1, so the box is shown for that
     * frame.
     */
    public void drawLevelChoice(ScreenGraphics screen) {
        switch (menuIndex) {
            case 0:
                drawSystemPage(screen);
                UiResources.fillRectColor(screen, -10609920, 80 + offsetX, 130, 78, 60);
                UiResources.drawFrameCopy(screen, 80 + offsetX, 130, 78, 60);
                if (detailPanel != null) {
                    detailPanel.paint(screen);
                }
                break;
            case 1:
                drawSystemPage(screen);
                MainGame.drawTextBox(screen, "没有存档");
                setState(1);
                break;
            default:
                break;
        }
    }

    /**
     * Five boxes in one column from (80, 90), 32 px apart, as columnWidth is 0. The lower arrow
     * shows when pageIndex and the cursor are both at least 4 and the cursor is not on the last
     * item; the upper arrow when pageIndex is 0 and the cursor is past the first item.
     */
    public void drawStoragePage(ScreenGraphics screen) {
        drawPageBackground(screen);
        switch (storeMode) {
            case 1:
                UiResources.drawFontA(screen, MainGame.screenWidth2 / 2 - 12, 4, 1);
                break;
            case 2:
                UiResources.drawFontA(screen, MainGame.screenWidth2 / 2 - 12, 4, 2);
                break;
            default:
                break;
        }
        int rows = 5;
        drawGrid(screen, 80, 90, rows, 0, 4, 32);
        storePanel.paint(screen);
        if (ItemMenuPanel.pageIndex >= rows - 1 && storePanel.cursor >= rows - 1 && storePanel.cursor < storePanel.items.size() - 1) {
            UiResources.drawArrowIcon(screen, 168, 228, 1);
        }
        if (ItemMenuPanel.pageIndex == 0 && storePanel.cursor > 0) {
            UiResources.drawArrowIcon(screen, 168, 100, 0);
        }
    }

    /**
     * Action depth draws: 3 equipment, 4 props, 5 the save message, 16 storage.
     */
    public void drawEquipMode(ScreenGraphics screen) {
        switch (getSubState()) {
            case 3:
                drawEquipAction(screen);
                break;
            case 4:
                drawConsumeMode(screen);
                break;
            case 5:
                drawSaveResult(screen);
                break;
            case 16:
                drawStorageAction(screen);
                break;
            default:
                break;
        }
    }

    /**
     * "转移" draws the target panel; "详情" shows the selected slot of the member's equipment.
     */
    public void drawEquipAction(ScreenGraphics screen) {
        drawEquipPage(screen);
        if (action.equals("转移")) {
            UiResources.fillRectColor(screen, -10609920, 80 + offsetX, 153, 80, 80);
            UiResources.drawFrameCopy(screen, 80 + offsetX, 153, 80, 80);
            detailPanel.paint(screen);
        } else if (action.equals("详情")) {
            drawEquipDetail(screen, selected, ItemMenuPanel.selectedIndex, 0);
        }
    }

    // source 0 reads a member's equipment, source 1 the stored equipment
    public void drawEquipDetail(ScreenGraphics screen, int owner, int index, int source) {
        // Read once per detail view and cached in equipType and equipId; source selects the
        // member's equipment (0) or the stored list (1), and index must lie inside it.
        if (equipType == null) {
            EquipItem[] items = null;
            switch (source) {
                case 0:
                    items = EquipInventory.getItems(owner);
                    break;
                case 1:
                    items = EquipInventory.getSelectedItems();
                    break;
                default:
                    break;
            }
            equipId = items[index].getId();
            equipType = StringTable.getString("/allEquip.db", String.valueOf(equipId), 2);
        }
        // Type code 1 uses the two-value layout (power, power max, required level, element icons);
        // every other type uses the four-value layout (guard, spirit, their max values, required
        // level, special effect).
        if (Integer.parseInt(equipType) == 1) {
            UiResources.fillRectColor(screen, -10609920, 10, 215, 220, 75);
            UiResources.drawFrameCopy(screen, 10, 215, 220, 75);
            drawGrid(screen, 25, 225, 4, 105, 1, 32);
            for (int k = 0; k < 2; k++) {
                UiResources.drawFontB(screen, 32 + k * 105, 229, 0 + k * 3);
            }
            UiResources.drawFontB(screen, 32, 261, 10);
            UiResources.drawFontB(screen, 137, 261, 8);
            drawPower(screen, owner, index, equipId, source, 110, 234);
            drawPowerMax(screen, owner, index, equipId, source, 215, 234);
            drawRequiredLevel(screen, equipId, 110, 265);
            drawElements(screen, equipId, 215, 261);
        } else {
            UiResources.fillRectColor(screen, -10609920, 10, 180, 220, 110);
            UiResources.drawFrameCopy(screen, 10, 180, 220, 110);
            drawGrid(screen, 25, 192, 6, 105, 2, 32);
            for (int k = 0; k < 2; k++) {
                UiResources.drawFontB(screen, 32, 196 + k * 32, k + 1);
                UiResources.drawFontB(screen, 137, 196 + k * 32, k + 4);
            }
            UiResources.drawFontB(screen, 32, 260, 10);
            UiResources.drawFontB(screen, 137, 260, 9);
            drawGuard(screen, owner, index, equipId, source, 110, 200);
            drawSpirit(screen, owner, index, equipId, source, 110, 232);
            drawGuardMax(screen, owner, index, equipId, source, 215, 200);
            drawSpiritMax(screen, owner, index, equipId, source, 215, 232);
            drawRequiredLevel(screen, equipId, 110, 264);
            drawSpecialEffect(screen, equipId, 215, 260);
        }
    }

    /**
     * source 0 reads the equipped item, 1 column 4 of item id's row. The text is right-aligned on
     * x at 6 px a digit: value 125 with x 110 starts at 92.
     */
    public void drawPower(ScreenGraphics screen, int owner, int index, int id, int source, int x, int y) {
        int value = 0;
        switch (source) {
            case 0:
                value = slotPower(owner, index);
                break;
            case 1:
                value = Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 4));
                break;
            default:
                break;
        }
        String text = String.valueOf(value);
        UiResources.drawImageText(screen, UiResources.numberImage1, text, x - text.length() * 6, y, 6, 7);
    }

    /**
     * As drawPower, from the slot's defense getter or column 7.
     */
    public void drawGuard(ScreenGraphics screen, int owner, int index, int id, int source, int x, int y) {
        int value = 0;
        switch (source) {
            case 0:
                value = slotGuard(owner, index);
                break;
            case 1:
                value = Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 7));
                break;
            default:
                break;
        }
        String text = String.valueOf(value);
        UiResources.drawImageText(screen, UiResources.numberImage1, text, x - text.length() * 6, y, 6, 7);
    }

    /**
     * As drawPower, from the slot's speed getter or column 10.
     */
    public void drawSpirit(ScreenGraphics screen, int owner, int index, int id, int source, int x, int y) {
        int value = 0;
        switch (source) {
            case 0:
                value = slotSpirit(owner, index);
                break;
            case 1:
                value = Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 10));
                break;
            default:
                break;
        }
        String text = String.valueOf(value);
        UiResources.drawImageText(screen, UiResources.numberImage1, text, x - text.length() * 6, y, 6, 7);
    }

    /**
     * As drawPower, from the slot's magic getter or column 5.
     */
    public void drawPowerMax(ScreenGraphics screen, int owner, int index, int id, int source, int x, int y) {
        int value = 0;
        switch (source) {
            case 0:
                value = slotPowerMax(owner, index);
                break;
            case 1:
                value = Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 5));
                break;
            default:
                break;
        }
        String text = String.valueOf(value);
        UiResources.drawImageText(screen, UiResources.numberImage1, text, x - text.length() * 6, y, 6, 7);
    }

    /**
     * As drawPower, from the slot's range getter or column 8.
     */
    public void drawGuardMax(ScreenGraphics screen, int owner, int index, int id, int source, int x, int y) {
        int value = 0;
        switch (source) {
            case 0:
                value = slotGuardMax(owner, index);
                break;
            case 1:
                value = Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 8));
                break;
            default:
                break;
        }
        String text = String.valueOf(value);
        UiResources.drawImageText(screen, UiResources.numberImage1, text, x - text.length() * 6, y, 6, 7);
    }

    /**
     * As drawPower, from the slot's weight getter or column 11.
     */
    public void drawSpiritMax(ScreenGraphics screen, int owner, int index, int id, int source, int x, int y) {
        int value = 0;
        switch (source) {
            case 0:
                value = slotSpiritMax(owner, index);
                break;
            case 1:
                value = Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 11));
                break;
            default:
                break;
        }
        String text = String.valueOf(value);
        UiResources.drawImageText(screen, UiResources.numberImage1, text, x - text.length() * 6, y, 6, 7);
    }

    /**
     * The target picker shows for "使用" only when the card still needs a target (useKind below 2,
     * useStep 0); the highlight moves 20 px per member row, so itemIndex 2 puts it at y 195.
     */
    public void drawConsumeMode(ScreenGraphics screen) {
        drawPropPage(screen);
        if (action.equals("使用")) {
            if (useKind < 2 && useStep == 0) {
                UiResources.fillRectColor(screen, -10609920, 80, 145, 78, 85);
                UiResources.drawFrameCopy(screen, 80, 145, 78, 85);
                screen.drawImage(UiResources.blueBoxImage, 88, 155 + itemIndex * 20, 0x10 | 4);
                drawMemberIcons(screen, 120, 158);
            }
        } else if (action.equals("转移")) {
            UiResources.fillRectColor(screen, -10609920, 80 + offsetX, 153, 80, 80);
            UiResources.drawFrameCopy(screen, 80 + offsetX, 153, 80, 80);
            detailPanel.paint(screen);
        } else if (action.equals("详情")) {
            drawPropDetail(screen, ItemMenuPanel.selectedId);
        }
    }

    /**
     * Wraps column 8 of the prop's /allProp.db row in a box 200 px wide.
     */
    public void drawPropDetail(ScreenGraphics screen, int id) {
        UiResources.fillRectColor(screen, -10609920, 10, 215, 220, 75);
        UiResources.drawFrameCopy(screen, 10, 215, 220, 75);
        TextWrapper.drawWrappedText(screen, StringTable.getString("/allProp.db", String.valueOf(id), 8), 200, 20, 225);
    }

    /**
     * While the message timer has not expired the box is drawn and state is set back to 0; once it
     * has expired the map overlay ends, any pending script is marked finished and MainGame returns
     * to screen 2.
     */
    public void drawSaveResult(ScreenGraphics screen) {
        UiResources.messageTimer.tick();
        UiResources.messageTimer.setPeriod(4);
        if (!UiResources.messageTimer.isExpired()) {
            MainGame.drawTextBox(screen, "存档成功");
            setState(0);
        } else {
            MainGame.overlayOnMap = false;
            if (MainGame.pendingScript != null) {
                MainGame.pendingScript.setFinished(true);
            }
            MainGame.setCurrentScreen(2);
        }
    }

    /**
     * storeMode sizes the action box: 78 by 60 for equipment, 78 by 85 for cards; the panel from
     * openSubMenu draws inside it.
     */
    public void drawStorageAction(ScreenGraphics screen) {
        drawStoragePage(screen);
        switch (storeMode) {
            case 1:
                UiResources.fillRectColor(screen, -10609920, 85, 130, 78, 60);
                UiResources.drawFrameCopy(screen, 85, 130, 78, 60);
                break;
            case 2:
                UiResources.fillRectColor(screen, -10609920, 90, 137, 78, 85);
                UiResources.drawFrameCopy(screen, 90, 137, 78, 85);
                break;
            default:
                break;
        }
        subPanel.paint(screen);
    }

    public void drawUseMode(ScreenGraphics screen) {
        switch (getSubState()) {
            case 3:
                drawEquipResult(screen);
                break;
            case 4:
                drawConsumeResult(screen);
                break;
            case 16:
                drawStorageDetail(screen);
                break;
            default:
                break;
        }
    }

    /**
     * One bar row per member, 20 px apart, each shifted left of x by half the name image width.
     */
    public void drawMemberIcons(ScreenGraphics screen, int x, int y) {
        for (int k = 0; k < members.size(); k++) {
            int icon = ((PlayerStats) members.elementAt(k)).getBars();
            PlayerStats.drawBars(screen, x - UiResources.actorNameImage.getWidth() / 2, y + k * 20, icon);
        }
    }

    /**
     * After the timer expires, the text position returns to its defaults, pickIndex to 0 and state
     * to 1, back on the equipment page.
     */
    public void drawEquipResult(ScreenGraphics screen) {
        drawEquipPage(screen);
        UiResources.fillRectColor(screen, -10609920, 10, 215, 220, 75);
        UiResources.drawFrameCopy(screen, 10, 215, 220, 75);
        UiResources.messageTimer.tick();
        UiResources.messageTimer.setPeriod(4);
        if (!UiResources.messageTimer.isExpired()) {
            drawResultMessage(screen, pickIndex);
        } else {
            UiResources.textX = UiResources.defaultTextX;
            UiResources.textY = UiResources.defaultTextY;
            pickIndex = 0;
            setState(1);
        }
    }

    /**
     * resultCode picks the message: 1 and 3 name the selected member and the item in the selected
     * slot, 5 and 6 the member at target, and 8 shows message 76. target is pickIndex for member
     * pages and itemIndex for storage.
     */
    public void drawResultMessage(ScreenGraphics screen, int target) {
        switch (this.resultCode) {
            case 1:
                {
                    String name = ((PlayerStats) members.elementAt(this.selected)).getName();
                    UiResources.drawEventMessage(screen, 1, name, EquipInventory.getItems(this.selected)[ItemMenuPanel.selectedIndex].getName(), 0);
                    break;
                }
            case 2:
                UiResources.drawEventMessage(screen, 2, null, null, 0);
                break;
            case 3:
                {
                    String name = ((PlayerStats) members.elementAt(this.selected)).getName();
                    UiResources.drawEventMessage(screen, 3, name, EquipInventory.getItems(this.selected)[ItemMenuPanel.selectedIndex].getName(), 0);
                    break;
                }
            case 4:
                UiResources.drawEventMessage(screen, 4, null, null, 0);
                break;
            case 5:
                UiResources.drawEventMessage(screen, 5, ((PlayerStats) members.elementAt(target)).getName(), null, 0);
                break;
            case 6:
                UiResources.drawEventMessage(screen, 6, ((PlayerStats) members.elementAt(target)).getName(), null, 0);
                break;
            case 7:
                UiResources.drawEventMessage(screen, 7, null, null, 0);
                break;
            case 8:
                UiResources.drawEventMessage(screen, 76, null, null, 0);
                break;
            default:
                break;
        }
    }

    /**
     * While the message box runs, the outcome is only drawn. ItemRules.applyUse runs once, after
     * the box is done. When SkillController.pendingEventCode has reached 30, the card in slot is removed and
     * the prop list is rebuilt with the cursor on that slot. useCounter is reset whether or not
     * that happened.
     */
    public void drawConsumeResult(ScreenGraphics screen) {
        drawPropPage(screen);
        UiResources.fillRectColor(screen, -10609920, 10, 215, 220, 75);
        UiResources.drawFrameCopy(screen, 10, 215, 220, 75);
        // The prop result uses period 5 where the other result screens use 4, and moves the text
        // inside the lower box for the message.
        UiResources.messageTimer.setPeriod(5);
        UiResources.messageTimer.tick();
        UiResources.textX = 20;
        UiResources.textY = 225;
        if (!UiResources.messageTimer.isExpired()) {
            if (action.equals("使用")) {
                switch (useKind) {
                    case 0:
                        // A card of kind 0 asks SkillController for the message of this effect,
                        // target and slot; kinds 1 to 3 show fixed messages.
                        SkillController.selectEventCode(screen, useId, itemIndex, slot, useStep, selected);
                        break;
                    case 1:
                    case 2:
                        UiResources.drawEventMessage(screen, 71, null, null, 0);
                        break;
                    case 3:
                        UiResources.drawEventMessage(screen, 72, null, null, 0);
                        break;
                    default:
                        break;
                }
            } else if (action.equals("转移")) {
                switch (flowCode) {
                    case 2:
                        UiResources.drawEventMessage(screen, 2, null, null, 0);
                        break;
                    case 10:
                        UiResources.drawEventMessage(screen, 5, ((PlayerStats) members.elementAt(pickIndex)).getName(), null, 0);
                        break;
                    case 11:
                        UiResources.drawEventMessage(screen, 15, ((PlayerStats) members.elementAt(pickIndex)).getName(), null, 0);
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (action.equals("使用")) {
                switch (useKind) {
                    case 0:
                        SkillController.applyEventResult(useId, itemIndex, slot, useStep, selected);
                        break;
                    default:
                        break;
                }
                // The check sits outside the use-kind switch, so it applies whenever "使用" ends
                // here; openPropList replaces current, and batchMode is set only around the
                // rebuild.
                if (SkillController.pendingEventCode >= 30) {
                    deck.decrementCard(selected, slot);
                    ItemMenuPanel.batchMode = true;
                    openPropList();
                    current.selectEntry(slot);
                    ItemMenuPanel.batchMode = false;
                }
            }
            pickIndex = 0;
            SkillController.pendingEventCode = 0;
            setState(1);
            UiResources.textX = UiResources.defaultTextX;
            UiResources.textY = UiResources.defaultTextY;
        }
    }

    /**
     * Storage target pick: "使用" shows the picker only when useStep is 0, "转移" always; "详情" shows
     * the stored equipment at the list cursor (storeMode 1) or the prop description (storeMode 2).
     */
    public void drawStorageDetail(ScreenGraphics screen) {
        drawStoragePage(screen);
        if (action.equals("使用")) {
            if (useStep == 0) {
                UiResources.fillRectColor(screen, -10609920, 90, 137, 78, 85);
                UiResources.drawFrameCopy(screen, 90, 137, 78, 85);
                screen.drawImage(UiResources.blueBoxImage, 98, 147 + itemIndex * 20, 0x10 | 4);
                drawMemberIcons(screen, 130, 150);
            }
        } else if (action.equals("转移")) {
            UiResources.fillRectColor(screen, -10609920, 90, 137, 78, 85);
            UiResources.drawFrameCopy(screen, 90, 137, 78, 85);
            screen.drawImage(UiResources.blueBoxImage, 98, 147 + itemIndex * 20, 0x10 | 4);
            drawMemberIcons(screen, 130, 150);
        } else if (action.equals("详情")) {
            switch (storeMode) {
                case 1:
                    drawEquipDetail(screen, 0, storePanel.cursor, 1);
                    break;
                case 2:
                    drawPropDetail(screen, ItemMenuPanel.selectedId);
                    break;
                default:
                    break;
            }
        }
    }

    public void drawResultMode(ScreenGraphics screen) {
        switch (getSubState()) {
            case 16:
                drawStorageResult(screen);
                break;
            default:
                break;
        }
    }

    /**
     * Storage result. storeMode 1 prints the resultCode message for member itemIndex; storeMode 2
     * prints the card use message or the flowCode 10 or 11 transfer message. After the timer the
     * text position is reset and state returns to 2, the storage list.
     */
    public void drawStorageResult(ScreenGraphics screen) {
        drawStoragePage(screen);
        UiResources.fillRectColor(screen, -10609920, 10, 215, 220, 75);
        UiResources.drawFrameCopy(screen, 10, 215, 220, 75);
        UiResources.messageTimer.tick();
        UiResources.messageTimer.setPeriod(4);
        UiResources.textX = 20;
        UiResources.textY = 225;
        if (!UiResources.messageTimer.isExpired()) {
            switch (storeMode) {
                case 1:
                    drawResultMessage(screen, itemIndex);
                    break;
                case 2:
                    if (action.equals("使用")) {
                        switch (useKind) {
                            case 0:
                            case 1:
                                // The message call passes 10 as its last argument while the apply
                                // call after the timer passes selected.
                                SkillController.selectEventCode(screen, useId, itemIndex, slot, useStep, 10);
                                break;
                            case 2:
                                UiResources.drawEventMessage(screen, 8, null, null, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    switch (flowCode) {
                        case 10:
                            // itemIndex is the member picked in handleUseOrMove.
                            UiResources.drawEventMessage(screen, 5, ((PlayerStats) members.elementAt(itemIndex)).getName(), null, 0);
                            break;
                        case 11:
                            UiResources.drawEventMessage(screen, 15, ((PlayerStats) members.elementAt(itemIndex)).getName(), null, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            UiResources.textX = UiResources.defaultTextX;
            UiResources.textY = UiResources.defaultTextY;
            switch (storeMode) {
                case 1:
                    setState(2);
                    break;
                case 2:
                    if (action.equals("使用")) {
                        switch (useKind) {
                            case 0:
                            case 1:
                                SkillController.applyEventResult(useId, itemIndex, slot, useStep, selected);
                                break;
                            default:
                                break;
                        }
                        // When the effect reached 30, the card at the list cursor leaves the
                        // reserve and the rebuilt list selects slot, the cursor that loadCardInfo
                        // stored when the entry was picked.
                        if (SkillController.pendingEventCode >= 30) {
                            deck.decrementReserve(storePanel.cursor);
                            ItemMenuPanel.batchMode = true;
                            openTypedList(storeMode);
                            storePanel.selectEntry(slot);
                            ItemMenuPanel.batchMode = false;
                        }
                    }
                    SkillController.pendingEventCode = 0;
                    setState(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * getBars of the selected member is both the index into UiResources.levelIcons and the icon id
     * the header draws, so it must be a valid levelIcons index.
     */
    public void updatePortrait() {
        int portrait = ((PlayerStats) members.elementAt(selected)).getBars();
        portraitImage = UiResources.levelIcons[portrait];
        iconId = ((PlayerStats) members.elementAt(selected)).getBars();
    }

    /**
     * The arrow sprite steps on each draw, so it animates only while a member header is on screen.
     */
    public void drawMemberHeader(ScreenGraphics screen) {
        UiResources.drawTitle(screen, (MainGame.screenWidth2 - UiResources.titleImage.getWidth()) / 2, 2);
        screen.drawImage(UiResources.nameFrameImage, 133, 35, 4 | 0x10);
        PlayerStats.drawBars(screen, 160, 38, iconId);
        screen.drawImage(UiResources.hmFrameImage, 120, 55, 4 | 0x10);
        screen.drawImage(UiResources.levelFrameImage, 120, 85, 4 | 0x10);
        drawBars(screen);
        drawMemberNumbers(screen);
        UiResources.doubleArrowSprite.step();
        UiResources.doubleArrowSprite.draw(screen, 174, 44);
        screen.drawImage(portraitImage, 62, 114, 0x20 | 1);
    }

    /**
     * The three numbers are drawn from fixed left positions, not right-aligned like the stats.
     */
    public void drawMemberNumbers(ScreenGraphics screen) {
        int hp = ((PlayerStats) members.elementAt(selected)).getHealth();
        UiResources.drawImageText(screen, UiResources.numberImage1, String.valueOf(hp), 190, 60, 6, 7);
        int mp = ((PlayerStats) members.elementAt(selected)).getMana();
        UiResources.drawImageText(screen, UiResources.numberImage1, String.valueOf(mp), 190, 72, 6, 7);
        int level = ((PlayerStats) members.elementAt(selected)).getLevel();
        UiResources.drawImageText(screen, UiResources.numberImage1, String.valueOf(level), 162, 91, 6, 7);
    }

    /**
     * Each stat is computed twice, with 0 for the left column and 1 for the right; left values are
     * right-aligned on x and right values on x + 106 or x + 105, with rows 34 px apart. Money is
     * right-aligned at 215 and red stones at 100, both on y 278.
     */
    public void drawStats(ScreenGraphics screen, int x, int y) {
        String attack = String.valueOf(SkillController.computeTotalDamage(this.selected, 0));
        UiResources.drawImageText(screen, UiResources.numberImage1, attack, x - attack.length() * 6, y, 6, 7);
        String defense = String.valueOf(BattleController.calcStat(this.selected, 0));
        UiResources.drawImageText(screen, UiResources.numberImage1, defense, x - defense.length() * 6, y + 34, 6, 7);
        String speed = String.valueOf(BattleController.calcAttack(this.selected, 0));
        UiResources.drawImageText(screen, UiResources.numberImage1, speed, x - speed.length() * 6, y + 68, 6, 7);
        String luck = String.valueOf(((PlayerStats) members.elementAt(this.selected)).getLuck());
        UiResources.drawImageText(screen, UiResources.numberImage1, luck, x - luck.length() * 6, y + 102, 6, 7);
        String attackExtra = String.valueOf(SkillController.computeTotalDamage(this.selected, 1));
        UiResources.drawImageText(screen, UiResources.numberImage1, attackExtra, x + 106 - attackExtra.length() * 6, y, 6, 7);
        String defenseExtra = String.valueOf(BattleController.calcStat(this.selected, 1));
        UiResources.drawImageText(screen, UiResources.numberImage1, defenseExtra, x + 105 - defenseExtra.length() * 6, y + 34, 6, 7);
        String speedExtra = String.valueOf(BattleController.calcAttack(this.selected, 1));
        UiResources.drawImageText(screen, UiResources.numberImage1, speedExtra, x + 105 - speedExtra.length() * 6, y + 68, 6, 7);
        int money = PlayerStats.getMoney();
        UiResources.drawImageText(screen, UiResources.numberImage1, String.valueOf(money), 215 - String.valueOf(money).length() * 6, 278, 6, 7);
        int redStones = PlayerStats.getRedStones();
        UiResources.drawImageText(screen, UiResources.numberImage1, String.valueOf(redStones), 100 - String.valueOf(redStones).length() * 6, 278, 6, 7);
    }

    /**
     * The six slot getters return the fields of the equipped item that drawEquipDetail shows for
     * source 0; index must lie inside the owner's equipment array.
     */
    public int slotPower(int owner, int index) {
        return EquipInventory.getItems(owner)[index].getAttack();
    }

    public int slotGuard(int owner, int index) {
        return EquipInventory.getItems(owner)[index].getDefense();
    }

    public int slotSpirit(int owner, int index) {
        return EquipInventory.getItems(owner)[index].getSpeed();
    }

    public int slotPowerMax(int owner, int index) {
        return EquipInventory.getItems(owner)[index].getMagic();
    }

    public int slotGuardMax(int owner, int index) {
        return EquipInventory.getItems(owner)[index].getRange();
    }

    public int slotSpiritMax(int owner, int index) {
        return EquipInventory.getItems(owner)[index].getWeight();
    }

    /**
     * Column 12 is the same value equipById compares with the member's level; it is drawn as
     * stored text, without parsing.
     */
    public void drawRequiredLevel(ScreenGraphics screen, int id, int x, int y) {
        String level = StringTable.getString("/allEquip.db", String.valueOf(id), 12);
        UiResources.drawImageText(screen, UiResources.numberImage1, String.valueOf(level), x - String.valueOf(level).length() * 6, y, 6, 7);
    }

    /**
     * Column 14 picks one to four sign icons drawn from right to left 12 px apart; an unlisted
     * code draws none. Example: 199 puts icon 0 at x - 12, icon 1 at x - 24 and icon 2 at x - 36.
     */
    public void drawElements(ScreenGraphics screen, int id, int x, int y) {
        String code = StringTable.getString("/allEquip.db", String.valueOf(id), 14);
        int step = 12;
        switch (Integer.parseInt(code)) {
            case 196:
                UiResources.drawSignIcon(screen, x - step, y, 2);
                break;
            case 198:
                UiResources.drawSignIcon(screen, x - step, y, 1);
                UiResources.drawSignIcon(screen, x - 2 * step, y, 2);
                break;
            case 199:
                UiResources.drawSignIcon(screen, x - step, y, 0);
                UiResources.drawSignIcon(screen, x - 2 * step, y, 1);
                UiResources.drawSignIcon(screen, x - 3 * step, y, 2);
                break;
            case 201:
                UiResources.drawSignIcon(screen, x - step, y, 0);
                UiResources.drawSignIcon(screen, x - 2 * step, y, 3);
                break;
            case 203:
                UiResources.drawSignIcon(screen, x - step, y, 0);
                UiResources.drawSignIcon(screen, x - 2 * step, y, 1);
                UiResources.drawSignIcon(screen, x - 3 * step, y, 3);
                break;
            case 204:
                UiResources.drawSignIcon(screen, x - step, y, 2);
                UiResources.drawSignIcon(screen, x - 2 * step, y, 3);
                break;
            case 205:
                UiResources.drawSignIcon(screen, x - step, y, 0);
                UiResources.drawSignIcon(screen, x - 2 * step, y, 2);
                UiResources.drawSignIcon(screen, x - 3 * step, y, 3);
                break;
            case 206:
                UiResources.drawSignIcon(screen, x - step, y, 1);
                UiResources.drawSignIcon(screen, x - 2 * step, y, 2);
                UiResources.drawSignIcon(screen, x - 3 * step, y, 3);
                break;
            case 207:
                UiResources.drawSignIcon(screen, x - step, y, 0);
                UiResources.drawSignIcon(screen, x - 2 * step, y, 1);
                UiResources.drawSignIcon(screen, x - 3 * step, y, 2);
                UiResources.drawSignIcon(screen, x - 4 * step, y, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Column 16 picks the icon, the prefix or suffix and which column gives the value: 15 for
     * types 1, 2, 5, 6 and 11, 4 for type 3, 7 for type 4; types 7 to 10 draw the icon with no
     * value.
     */
    public void drawSpecialEffect(ScreenGraphics screen, int id, int x, int y) {
        String value = "";
        int iconShift = 25;
        int textShift = 0;
        int lift = 4;
        int signWidth = 0;
        String prefix = "";
        String suffix = "";
        int icon = 0;
        switch (Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(id), 16))) {
            case 1:
                icon = 4;
                signWidth = 1;
                prefix = "+";
                value = StringTable.getString("/allEquip.db", String.valueOf(id), 15);
                break;
            case 2:
                icon = 5;
                signWidth = 1;
                prefix = "+";
                value = StringTable.getString("/allEquip.db", String.valueOf(id), 15);
                break;
            case 3:
                icon = 13;
                signWidth = 1;
                prefix = "+";
                value = StringTable.getString("/allEquip.db", String.valueOf(id), 4);
                break;
            case 4:
                icon = 14;
                signWidth = 1;
                prefix = "+";
                value = StringTable.getString("/allEquip.db", String.valueOf(id), 7);
                break;
            case 5:
                value = StringTable.getString("/allEquip.db", String.valueOf(id), 15);
                signWidth = 1;
                suffix = "%";
                icon = 6;
                textShift = 24;
                break;
            case 6:
                value = StringTable.getString("/allEquip.db", String.valueOf(id), 15);
                signWidth = 1;
                suffix = "%";
                icon = 7;
                textShift = 24;
                break;
            case 7:
                signWidth = 0;
                icon = 8;
                iconShift = 0;
                break;
            case 8:
                signWidth = 0;
                icon = 9;
                iconShift = 0;
                break;
            case 9:
                signWidth = 0;
                icon = 10;
                iconShift = 0;
                break;
            case 10:
                signWidth = 0;
                icon = 11;
                iconShift = 0;
                break;
            case 11:
                value = StringTable.getString("/allEquip.db", String.valueOf(id), 15);
                signWidth = 1;
                suffix = "%";
                icon = 12;
                iconShift = 36;
                textShift = 24;
                break;
            default:
                break;
        }
        // Example for type 1 with value "20": the text "+20" starts at x - 18 and the icon at x -
        // 43. For type 7 the value is empty, so the text sits at x and the icon at x - 6.
        UiResources.drawImageText(screen, UiResources.numberImage1, new StringBuffer().append(prefix).append(String.valueOf(value)).append(suffix).toString(),
                x - (String.valueOf(value).length() + signWidth) * 6 - textShift, y + lift, 6, 7);
        UiResources.drawSignIcon(screen, x - (String.valueOf(value).length() + 1) * 6 - iconShift, y, icon);
    }

    /**
     * Eight boxes in two columns of four, 105 px apart; the first three rows get label fonts 0 to
     * 2 on the left and 3 to 5 on the right, and the fourth row (y 226) fonts 6 and 7.
     */
    public void drawStatLabels(ScreenGraphics screen) {
        UiResources.fillRectColor(screen, -13168380, 10, 105, 220, 155);
        UiResources.drawFrame2(screen, 10, 105, 220, 155);
        int left = 25;
        int top = 120;
        int rowHeight = 34;
        int rowsPerColumn = 3;
        int columnWidth = 105;
        drawGrid(screen, left, top, 8, columnWidth, rowsPerColumn, rowHeight);
        screen.drawImage(UiResources.gemImage, 20, 266, 0);
        screen.drawImage(UiResources.moneyImage, 135, 268, 0);
        for (int row = 0; row < 3; row++) {
            UiResources.drawFontB(screen, 35, 124 + row * rowHeight, row);
            UiResources.drawFontB(screen, 35 + columnWidth, 124 + row * rowHeight, row + 3);
        }
        for (int column = 0; column < 2; column++) {
            UiResources.drawFontB(screen, 35 + column * columnWidth, 226, column + 6);
        }
    }

    // Lays out count cells top to bottom, moving to the next column after rowsPerColumn + 1 rows.
    public void drawGrid(ScreenGraphics screen, int x, int y, int count, int columnWidth, int rowsPerColumn, int rowHeight) {
        int row = 0;
        int offset = 0;
        for (int k = 0; k < count; k++) {
            UiResources.drawBox(screen, x + offset, y + row * rowHeight);
            // Example: rowsPerColumn 3 puts cells 0 to 3 in the first column and cell 4 at the top
            // of the next, columnWidth to the right.
            if (++row > rowsPerColumn) {
                row = 0;
                offset += columnWidth;
            }
        }
    }

    /**
     * Each bar scales to 70 px: 45 of 90 health gives 35. Max health and max mana must not be 0,
     * as integer division by 0 throws ArithmeticException.
     */
    public void drawBars(ScreenGraphics screen) {
        int startX = 0;
        int startY = 0;
        int hp = ((PlayerStats) members.elementAt(selected)).getHealth();
        int mp = ((PlayerStats) members.elementAt(selected)).getMana();
        int hpWidth = hp * 70 / ((PlayerStats) members.elementAt(selected)).getMaxHealth();
        int mpWidth = mp * 70 / ((PlayerStats) members.elementAt(selected)).getMaxMana();
        UiResources.drawImageStrip(screen, UiResources.hpImage, 152, 60, hpWidth);
        UiResources.drawImageStrip(screen, UiResources.mpImage, 152, 72, mpWidth);
    }

    /**
     * Called back by the panels that registered this screen with setListener. The case numbers are
     * the same values passed to setMode when each panel is built: 2 main, 3 equip list, 4 prop
     * list, 7 equip menu, 8 use menu, 9 confirm, 12 tabs, 13 transfer targets, 14 typed list, 15
     * sub menu and 999 exit confirm. Type 11 has no case, so an id of 11 does nothing here.
     */
    public void onAction(int id, int keyCode, int key, String label) {
        switch (id) {
            case 2:
                // Skill nav choice: only when the item list has entries does the selected item id
                // move into ItemMenuPanel.selectedId and the page go to its detail depth.
                if (ItemMenuPanel.hasEntries) {
                    MainGame.scrollOffset = 0;
                    if (subPanel != null) {
                        ItemMenuPanel.selectedId = subPanel.getSelectedId();
                    }
                    setState(2);
                }
                break;
            case 3:
                setState(2);
                openEquipMenu();
                break;
            case 4:
                setState(2);
                // Card info is loaded from the member's cards at the chosen row before the use
                // menu is built, so the use fields are ready for the action.
                loadCardInfo(ItemMenuPanel.selectedIndex, 4);
                openUseMenu();
                break;
            case 6:
                setState(3);
                break;
            case 7:
                // Any label enters the action depth; only "转移" builds the member list first.
                this.action = label;
                pickIndex = 0;
                if (label.equals("转移")) {
                    openTransferMenu();
                }
                setState(3);
                break;
            case 8:
                // Type 8 also resets itemIndex for the use target picker.
                this.action = label;
                pickIndex = 0;
                itemIndex = 0;
                if (label.equals("转移")) {
                    openTransferMenu();
                }
                setState(3);
                break;
            case 9:
                // menuIndex tells the two confirms apart: row 0 saves on "确定" and otherwise
                // returns to the system page; row 4 saves settings, plays the title music and
                // resets the game on "确定", and otherwise goes back to the slide menu.
                switch (menuIndex) {
                    case 0:
                        if (label.equals("确定")) {
                            commitSave();
                            break;
                        }
                        setState(1);
                        break;
                    case 4:
                        if (label.equals("确定")) {
                            saveSettings();
                            MainGame.playMusic(MainGame.titleScriptName);
                            game.resetGame();
                            break;
                        }
                        setState(0);
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                this.action = label;
                // Any tab label other than "装备" opens the card list.
                if (label.equals("装备")) {
                    storeMode = 1;
                    openTypedList(storeMode);
                } else {
                    storeMode = 2;
                    openTypedList(storeMode);
                }
                setState(2);
                break;
            case 13:
                // The transfer target list serves both member pages; subState decides whether
                // equipment or a card moves.
                switch (subState) {
                    case 3:
                        transferEquip(label);
                        break;
                    case 4:
                        transferProp(label);
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                // The storage action menu for storeMode; for cards the use fields are loaded from
                // the reserve at the list cursor.
                openSubMenu(storeMode);
                if (storeMode == 2) {
                    loadCardInfo(storePanel.cursor, 16);
                }
                setState(3);
                break;
            case 15:
                this.action = label;
                // "使用" on a card that needs a target (useKind below 2, useStep 0) goes to the
                // picker in state 4; any other card goes straight to the result in state 5. Other
                // labels go to state 4.
                if (label.equals("使用")) {
                    if (useKind < 2) {
                        if (useStep == 0) {
                            setState(4);
                            break;
                        }
                        setState(5);
                        break;
                    }
                    setState(5);
                    break;
                }
                setState(4);
                break;
            case 999:
                // The exit choice from the slide menu, answered the same way as row 4 of the
                // system confirm.
                if (label.equals("确定")) {
                    saveSettings();
                    MainGame.playMusic(MainGame.titleScriptName);
                    game.resetGame();
                    break;
                }
                setState(0);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the selected equipment into the stored equipment ("包裹") or to a named member. Storing
     * needs soundFlag; without it only setExitCode runs. A member must hold fewer than 10 items.
     * After a move the list is rebuilt and the same row selected again; state 4 shows the result
     * either way.
     */
    public void transferEquip(String name) {
        if (name.equals("包裹")) {
            if (soundFlag) {
                storeSelected(ItemMenuPanel.selectedId);
                equipment.removeAt(this.selected, ItemMenuPanel.selectedIndex);
                resultCode = 2;
                ItemMenuPanel.batchMode = true;
                openEquipList();
                ItemMenuPanel.batchMode = false;
                if (current != null) {
                    current.selectEntry(ItemMenuPanel.selectedIndex);
                }
            } else {
                setExitCode(9, 3);
            }
        } else {
            pickIndex = findMember(name);
            if (EquipInventory.getItems(pickIndex).length < 10) {
                equipment.removeAt(this.selected, ItemMenuPanel.selectedIndex);
                equipment.addOrReplace(pickIndex, ItemMenuPanel.selectedId);
                resultCode = 5;
                ItemMenuPanel.batchMode = true;
                openEquipList();
                ItemMenuPanel.batchMode = false;
                if (current != null) {
                    current.selectEntry(ItemMenuPanel.selectedIndex);
                }
            } else {
                resultCode = 6;
            }
        }
        setState(4);
    }

    /**
     * Cards move the same way, but a member who already holds a card with this id takes it
     * whatever their count; otherwise the limit of 10 applies. Example: a member with 10 cards,
     * one of them this id, still receives it and flowCode is 10. flowCode 2 marks a move into
     * "包裹".
     */
    public void transferProp(String name) {
        if (name.equals("包裹")) {
            if (soundFlag) {
                storeSelected(ItemMenuPanel.selectedId);
                deck.decrementCard(this.selected, ItemMenuPanel.selectedIndex);
                refreshFlag = 1;
                flowCode = 2;
                ItemMenuPanel.batchMode = true;
                openPropList();
                ItemMenuPanel.batchMode = false;
                if (current != null) {
                    current.selectEntry(ItemMenuPanel.selectedIndex);
                }
            } else {
                setExitCode(9, 3);
            }
        } else {
            pickIndex = findMember(name);
            if (deck.hasCard(pickIndex, ItemMenuPanel.selectedId)) {
                deck.decrementCard(this.selected, ItemMenuPanel.selectedIndex);
                deck.addCard(pickIndex, ItemMenuPanel.selectedId);
                refreshFlag = 1;
                ItemMenuPanel.batchMode = true;
                openPropList();
                ItemMenuPanel.batchMode = false;
                if (current != null) {
                    current.selectEntry(ItemMenuPanel.selectedIndex);
                }
                flowCode = 10;
            } else if (DeckManager.getCards(pickIndex).length < 10) {
                deck.decrementCard(this.selected, ItemMenuPanel.selectedIndex);
                deck.addCard(pickIndex, ItemMenuPanel.selectedId);
                refreshFlag = 1;
                ItemMenuPanel.batchMode = true;
                openPropList();
                ItemMenuPanel.batchMode = false;
                if (current != null) {
                    current.selectEntry(ItemMenuPanel.selectedIndex);
                }
                flowCode = 10;
            } else {
                flowCode = 11;
            }
        }
        setState(4);
    }

    /**
     * Returns the first member with that name, so duplicates resolve to the lowest index, and -1
     * when none matches.
     */
    public int findMember(String name) {
        for (int i = 0; i < members.size(); i++) {
            if (((PlayerStats) members.elementAt(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * choice is the menu cursor: 0 status, 1 equipment, 2 props, 3 skills, 4 help, 5 system, 6
     * storage, 7 exit. State 1 is set before the switch, so choice 6 with soundFlag off, or an
     * unknown choice, shows the page of the last subState.
     */
    public void handleMenuChoice(int choice) {
        setState(1);
        switch (choice) {
            case 0:
                setSubState(1);
                updatePortrait();
                break;
            case 1:
                setSubState(3);
                updatePortrait();
                ItemMenuPanel.selectedIndex = 0;
                openEquipList();
                break;
            case 2:
                setSubState(4);
                updatePortrait();
                ItemMenuPanel.selectedIndex = 0;
                openPropList();
                break;
            case 3:
                setSubState(2);
                openMainMenu();
                openItemMenu(current.getSelectedId());
                updatePortrait();
                break;
            case 4:
                setSubState(10);
                break;
            case 5:
                // openConfirm runs first so the dialog for rows 0 and 4 exists; loadSettings then
                // reloads the slot arrays and flags from the record.
                openConfirm();
                setSubState(5);
                menuIndex = 0;
                archiveSlot = 0;
                loadSettings();
                break;
            case 6:
                if (soundFlag) {
                    setSubState(16);
                    openEquipTabs();
                }
                break;
            case 7:
                ItemMenuPanel.baseX = 108;
                ItemMenuPanel.baseY = 145;
                detailPanel = new ItemMenuPanel();
                detailPanel.buildConfirmDialog();
                // Same dialog as openConfirm, but typed 999 so that onAction handles its
                // answer under case 999.
                detailPanel.setMode(999);
                detailPanel.setListener(this);
                setSubState(999);
                break;
            default:
                break;
        }
    }

    /**
     * The first argument is not used.
     */
    public void setExitCode(int unused, int code) {
        exitCode = code;
    }

    /**
     * source 4 reads the selected member's cards and 16 the stored cards; any other value leaves
     * cards null and throws. slot must lie inside the chosen array. The use fields set here are
     * what useItemStep, onAction and the result screens branch on.
     */
    public void loadCardInfo(int slot, int source) {
        this.slot = slot;
        Prop[] cards = null;
        switch (source) {
            case 4:
                cards = DeckManager.getCards(selected);
                break;
            case 16:
                cards = DeckManager.getReserveCards();
                break;
            default:
                break;
        }
        useId = cards[this.slot].getEffect();
        useKind = cards[this.slot].getKind();
        useStep = cards[this.slot].getTarget();
    }

    /**
     * subState picks the store: 3 adds to the stored equipment, 4 to the card reserve; other
     * subStates store nothing.
     */
    public void storeSelected(int id) {
        switch (subState) {
            case 3:
                equipment.addToSelected(id);
                break;
            case 4:
                deck.addToReserve(id);
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the record and writes it again in this order: eight flags, the label count and
     * labels, then count, seconds and name for each slot. loadSettings reads the same order, so
     * both must change together. An IOException stops writing silently.
     */
    public void saveSettings() {
        RecordFile file = new RecordFile();
        RecordFile.delete("menu");
        file.open("menu", 6);
        try {
            file.writeBoolean(musicFlag);
            file.writeBoolean(soundFlag);
            file.writeBoolean(Settings.isMapCanFly());
            file.writeBoolean(SkillController.isHardMode);
            file.writeBoolean(SkillController.isFastMode);
            file.writeBoolean(PlayerStats.isMusicOn());
            file.writeBoolean(PlayerStats.isSoundOn());
            file.writeBoolean(MainGame.keepMusicOnHide);
            file.writeInt(GameState.selfLabels.length);
            for (int i = 0; i < GameState.selfLabels.length; i++) {
                file.writeInt(GameState.selfLabels[i]);
            }
            for (int i = 0; i < 3; i++) {
                file.writeInt(saveCounts[i]);
                file.writeInt(playSeconds[i]);
                file.writeString(saveNames[i]);
                System.out.println(new StringBuffer().append("chun ").append(i).append("  ").append(saveNames[i]).toString());
            }
            file.close();
        } catch (IOException ex) {}
    }

    /**
     * When the record cannot be opened, a message is logged and every value keeps its current
     * state. Otherwise the fields come back in the order saveSettings wrote them.
     */
    public void loadSettings() {
        RecordFile file = new RecordFile();
        if (!file.open("menu", 1)) {
            Debug.log("111读取失败");
        } else {
            try {
                musicFlag = file.readBoolean();
                soundFlag = file.readBoolean();
                Settings.setMapCanFly(file.readBoolean());
                SkillController.isHardMode = file.readBoolean();
                SkillController.isFastMode = file.readBoolean();
                PlayerStats.setMusicOn(file.readBoolean());
                PlayerStats.setSoundOn(file.readBoolean());
                MainGame.keepMusicOnHide = file.readBoolean();
                int count = file.readInt();
                // A stored count of 0 makes 100 empty labels, so GameState.selfLabels is never left
                // empty after a load. Only the stored labels are read.
                int size = count;
                if (count == 0) {
                    size = 100;
                }
                GameState.selfLabels = new int[size];
                for (int i = 0; i < count; i++) {
                    GameState.selfLabels[i] = file.readInt();
                }
                for (int i = 0; i < 3; i++) {
                    saveCounts[i] = file.readInt();
                    playSeconds[i] = file.readInt();
                    saveNames[i] = file.readString();
                    System.out.println(new StringBuffer().append("du ").append(i).append("  ").append(saveNames[i])
                            .toString());
                }
                file.close();
            } catch (IOException ex) {}
        }
    }
}
