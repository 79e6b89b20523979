/*
 * MainGame is the central canvas of the game: it builds every subsystem, runs script commands, and
 * on each frame updates and paints whichever screen `currentScreen` selects. The constructor must
 * run in a fixed order. `initialize` creates the pause menu, resources, script handlers and the
 * party; `initBitmaps` loads the UI images; `initLogo` starts the logo script. Scripts call
 * `handleCommand` by name. Commands that must wait mark their script unfinished, and subsystems
 * later call `dispatch` to mark it finished again. Most game state lives in static fields, and the
 * other screens read and change those fields directly.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Main gameplay controller.
 *
 * This is a large mobile game "master class" that manages game state and delegates work to
 * subsystems (MapScene, MenuScreen, BattleScene, etc.).
 */
public class MainGame extends BaseCanvas implements Dispatcher, ScriptHost {
	/**
	 * Entry function name that `startMenu` runs in the menu script.
	 */
	private static final String MAIN_FUNCTION = "main";
	/**
	 * When true, `hideNotify` and `stop` leave the music playing.
	 */
	public static boolean keepMusicOnHide;
	static GameSaveManager saveStore;
	static Highlight backLayer;

	public static BattleScene battleScene;

	public static SkillManager skillBook;
	static DeckManager propBag;
	static EquipInventory equipBag;
	public static MenuScreen pauseMenu;
	public static TradeMenu tradeScene;
	static FriendList friendList;
	public static ResourceManager engine;
	/**
	 * Script whose blocking command is waiting; `dispatch` resumes it with `setFinished(true)`. It
	 * is replaced by `toDialogue`, `setGameState`, `logo` and `runScript`.
	 */
	public static DataStream currentScript;
	public static MapScene mapScene;
	public static TypewriterText dialogueBox;
	public static boolean dialogueActive;
	/**
	 * Registered under the name "event" and also used as the dialogue box dictionary, so it must
	 * exist before `initDialogue` runs.
	 */
	private GameState eventHandler;
    /**
     * Replaced on each `toCue` or `toCueShang`; once non-null it is updated and drawn on every
     * frame, whatever the screen.
     */
    public SpeechBubble cueBox;
    private ScriptStack scriptStack;
    /**
     * Party members as `PlayerStats`. Index 0 is the lead hero that `checkActorThreshold` reads.
     * The item bags are queried per index from 0 to `size()-1`.
     */
    public static Vector actors;
    /**
     * Script paused by `toEffect` or `dang`; `dispatch` handler 3 resumes it and clears this
     * field.
     */
    public static DataStream pendingScript;
    /**
     * Option chosen in the last selection dialogue, stored by `dispatch` and returned by the
     * `getSelect` command.
     */
    private int selectedIndex;
    public static int screenWidth2;
    public static int screenHeight2;
    ScreenGraphics painter;
    public static Font defaultFont = Font
            .getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Copied from the dialogue box after `initDialogue`, so it is 0 until `initResources`
     * finishes.
     */
    public static int lineHeight;
    private byte[] buffer = new byte[100];
    /**
     * Width of one CJK glyph in the default font; text widths are estimated as length × charWidth.
     */
    public static int charWidth;
    int effectType;
    /**
     * Drives screen 0 (the logo sequence); set to null when `dispatch` moves on to the menu.
     */
    ScriptPlayer spriteManager;
    MainMenuScreen menuScene;
    TransitionScreen cutScene;
	/**
	 * Horizontal offset for `drawScrollingText`; it only moves into negative values and is reset
	 * to 0 after each full pass.
	 */
	public static int scrollOffset;
    public static MusicPlayer soundManager;
    /**
     * 1 after `toFight`, 2 after `toFightBoss`; `diedLei` returns it unless `notRealBoss` is set.
     */
    public int fightMode;
    public int fightArg1;
    public int fightArg2;
    public int fightArg3;
    public int fightArg4;
    /**
     * Set to 1 by `toFightBoss` or to the script value by `noEscapse`; `checkActorThreshold`
     * resets it to 0.
     */
    public static int noEscape;
    public static int fightEnd;
    public static int soundIndex;
    /**
     * `playMusic` shifts these three names, keeping the current track and the two before it.
     */
    public static String previousScriptName;
    public static String olderScriptName;
    public static String currentScriptName;
    /** The music of the title menu. */
    public static String titleScriptName = "/music/bmap.mid";
    /**
     * `toFightBoss` clears this flag, so `isNotRealBoss` only takes effect when it comes after
     * `toFightBoss`.
     */
    static boolean notRealBoss = false;
    /**
     * Color from `GameState.getColor`, filled over the whole screen while `inBackground` is true.
     */
    private int backgroundColor;
    /**
     * Screen that `dispatch` handler 1 switches to when the logo sequence reports completion; 1
     * also starts the main menu.
     */
    private int spriteId;
    public static String fightBackground;
    public static boolean inBackground;
	public static String mapName = "";
	GameImage firstPicture = null;
	GameImage secondPicture = null;
	public static long startTime;
	static String helpText = "";
	private static final int SELECT_DONE = 1;
	public int bossArg1;
	public int bossArg2;
	public int bossArg3;
	public int bossArg4;
	private static final String ROLE_DATA = "/allRole.db";
    private static final String DIALOGUE_CONFIG = "/Dialogue.ini";
    private static final String BEGIN_SCRIPT = "/begin.s";
    /**
     * Screen index whose update runs map effects and whose paint draws the words text box.
     */
    private static final int SCREEN_MAP_WORDS = 10;
    public static int wuXiangValue;
    /**
     * When set by `biWu`, the active hero index is reset to 0.
     */
    public static boolean avoidFight;
    /**
     * Color, height, position and text for the `mapWords` screen, all set by that command.
     */
    int wordsColor;
    int wordsHeight;
    public int wordsX;
    public int wordsY;
    public String wordsText;
    /**
     * Countdown limit drawn on the map while `mapTimerOn` is set and map control is enabled.
     */
    public static int mapTimeLimit;
    public static boolean mapTimerOn;
    public static boolean mapShaking;
    public static int mapMessage;
    /**
     * Curtain movie parameters read by the map scene while `movieOn` is true.
     */
    public static boolean movieOn;
    public static int movieFrames;
    public static int movieSpeed;
    public static int movieStartY;
    public static int movieStartX;
    public static boolean avatarShown;
    public static boolean boxKeyEnabled = true;
    /**
     * Set by `toDialogue` so that `dispatch` can clear the speaker overlay when the dialogue ends;
     * `dialogueMode` picks the NPC lookup.
     */
    public boolean hasDialogueTarget;
    public String dialogueName;
    public int dialogueMode;
	public static int logoBgRed;
	public static int logoBgGreen;
	public static int logoBgBlue;
	public static String missionText;
	private static final int LOGO_STEP = 1;
	/**
	 * Becomes true the first time the main menu updates; after that, returning to the foreground
	 * sets `paused`.
	 */
	static boolean wasForeground = false;
	/**
	 * While true, `updateScene` only waits for a key and `paintScene` draws the pause box on top.
	 */
	public static boolean paused = false;
	/**
	 * Chooses, on screen 8, between the map with the save result and `paintOverlay`.
	 */
	public static boolean overlayOnMap;
    /**
     * Cleared by a type-1 `toEffect` and set by `dispatch` handler 3 with command 0. While set,
     * the map screen hides the timer and shows loading text.
     */
    public static boolean effectFinished;
	/**
	 * The order matters: `initLogo` needs the engine that `initialize` creates, and it starts
	 * `/logo.s` immediately.
	 */
	public MainGame() {
		initialize();
		initBitmaps();
		initLogo();
	}

	/**
	 * `initBattle` comes first because `loadSettings` is called on the `pauseMenu` it creates.
	 * `resetGame` calls this again, which rebuilds every subsystem and a fresh party.
	 */
	public void initialize() {
		startTime = System.currentTimeMillis();
		initBattle();
		pauseMenu.loadSettings();
		initResources();
		initActors();

	}

	/**
	 * Registers script handlers under "main", "temp", "map" and "event"; scripts reach them
	 * through these names. `eventHandler` is created before `initDialogue` because the dialogue
	 * box uses it as its dictionary.
	 */
	public void initResources() {

		soundManager = MusicPlayer.getInstance();
		defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
    	// Measures a single CJK character, which the code uses as the width of every character
    	// when estimating text sizes.
    	charWidth = defaultFont.substringWidth("哦",0,1);
		screenWidth2 = getScreenWidth();
		screenHeight2 = getScreenHeight();
		painter = getRenderer();
		
		engine = ResourceManager.getInstance();
		engine.resume();
		engine.registerHandler(this, "main");
		scriptStack = new ScriptStack();
    	engine.registerHandler(scriptStack, "temp");
    	
		
		mapScene = new MapScene(this);
		engine.registerHandler(mapScene, "map");
		eventHandler = new GameState();
		engine.registerHandler(eventHandler, "event");
		initDialogue();
		lineHeight = dialogueBox.lineHeight;
	}

	/**
	 * The state code 10 is the same value that `dispatch` tests for its selection branch. The box
	 * starts finished, so nothing is shown until a dialogue command runs.
	 */
	public void initDialogue() {
		dialogueBox = new TypewriterText();
        dialogueBox.setDictionary(eventHandler);
        dialogueBox.loadConfig(DIALOGUE_CONFIG);
		dialogueBox.setStateCode(10);
		dialogueBox.setListener(this);
		dialogueBox.setFinished(true);
	}

	/**
	 * Runs the `main` function of `/begin.s` with this canvas as the command host.
	 */
	public void startBeginScript() {
		currentScript = engine.load(BEGIN_SCRIPT, this);
		currentScript.runScript("main", false);
	}

	public static String getMapName() {
		return mapName;
	}

	public static void setCurrentScript(DataStream s) {
		currentScript = s;
	}

	public static void setDialogueActive(boolean b) {
		dialogueActive = b;
	}

	/**
	 * Overlays and the old map are released before the new name is set. The scroll bounds form a
	 * 32-pixel box around the screen centre: on a 240×320 screen the height-based pair is 144..176
	 * and the width-based pair is 104..136.
	 */
	public void loadMap(String mapName) {
		mapScene.reset();
		mapScene.setScrollStep(4, 4);
        Overlay.releaseAll();
		mapScene.releaseMap();
		mapScene.setMapName(mapName);
		mapScene.setViewport(0, 0, getScreenWidth(), getScreenHeight());
		mapScene.setAction(1);
        mapScene.setScrollBounds( getScreenHeight() / 2 - 16, getScreenHeight() / 2 + 16, getScreenWidth() / 2 - 16, getScreenWidth()
                / 2 + 16);
		mapScene.rebuildSpritesWithPlayer();
        mapScene.mode = 3;
	}

	/**
	 * Id 0 centres the bubble on screen and id 1 places it near the top at lineHeight+15; any
	 * other id keeps the previous `cueBox`.
	 */
	public void createCue(int id) {
		switch (id) {
			case 0:
				cueBox = new SpeechBubble(screenWidth2 / 2, screenHeight2 / 2);
				break;
			case 1:
				cueBox = new SpeechBubble(screenWidth2 / 2, lineHeight + 15);
				break;
			default:
				break;
		}
	}
	/**
	 * Same as `openScript`: both ask the engine to load the file with the given command host.
	 */
	public static DataStream loadScript(String fileName, ScriptHost dispatcher) {
		return engine.load(fileName, dispatcher);
	}	

	/**
	 * Called every frame; state is advanced before drawing so the paint shows this frame's
	 * changes.
	 */
	public void render() {
		updateScene();
		paintScene(painter);
	}

	public static final DataStream openScript(String fileName,
                                               ScriptHost dispatcher) {
		return engine.load( fileName, dispatcher);
	}

	/**
	 * Arguments are read in order with `readInt`, `readString` and similar calls, so each branch
	 * must read exactly what the script wrote. Unknown names are ignored. Branches that call
	 * `setFinished(false)` suspend the script until a `dispatch` callback resumes it.
	 */
	public void handleCommand(DataStream script, String command) {
		if (command.equals("helpword")) {
			helpText = script.readString();
		} else if (command.equals("toBackGround")) {
			backgroundColor = GameState.getColor(script.readInt());
			inBackground = true;
		} else if (command.equals("closeBackGround")) {
			inBackground = false;
		} else if (command.equals("toCue")) {
			int timeout = script.readInt();
            // The letters L and V are replaced by fixed CJK characters before display;
            // `toCueShang` shows its text unchanged.
            String bText = script.readString().replace('L','等').replace('V','级');
			createCue(0);
			cueBox.setTarget(script);
			cueBox.setState(0);
			cueBox.setText(bText);
			cueBox.setTimeLeft(timeout);
		} else if (command.equals("toCueShang")) {
			int timeout = script.readInt();
			String bText = script.readString();
			createCue(1);
			cueBox.setTarget(script);
			cueBox.setState(0);
			cueBox.setText(bText);
			cueBox.setTimeLeft(timeout);
		} else if (command.equals("boxKey")) {
			boxKeyEnabled = script.readBoolean();
		} else if (command.equals("getBoxKey")) {
			// Returns a value only when the flag is true; when it is false the script receives
			// nothing.
			if (boxKeyEnabled)
				script.returnBoolean(boxKeyEnabled);
		} else if (command.equals("setMessage")) {

		} else if (command.equals("clearScript")) {
			clearScriptState(script);
		} else if (command.equals("addActor")) {
			// Builds a named NPC sprite from `/person.db` and registers it with `NpcSprite`; the
			// party in `actors` is not touched.
			String npcName = script.readString();
			NpcSprite sprite = new NpcSprite();
            sprite.setName(npcName);
            sprite.onLoad("/person.db",(byte[])null);
			NpcSprite.register(sprite);
		} else if (command.equals("loadMap")) {
            mapName = script.readString();

			loadMap(mapName);
		} else if (command.equals("toState")) {
            setCurrentScreen(script.readInt());
		} else if (command.equals("toDialogue")) {
			TypewriterText.clearBackground();
			// An empty name means the dialogue has no speaker. The name "0" turns the hero; any
			// other name turns that NPC, and `npcKind` later decides which lookup `dispatch` uses.
			int faceMode = script.readInt();
			String npcName = script.readString();
			int npcKind = script.readInt();
			if (!npcName.equals("")) {
				hasDialogueTarget = true;
				dialogueName = npcName;
				dialogueMode = npcKind;
				if (npcName.equals("0")) {
					mapScene.setHeroLook(-1, faceMode);
				} else {
					mapScene.setNpcFaceAt(npcName, -1, faceMode, npcKind);
				}
			} else {
				hasDialogueTarget = false;
			}
			// Stored so that `dispatch` handler 10 resumes this script once the player confirms
			// the dialogue.
			currentScript = script;
			int pictureId = script.readInt();
			int selectorIndex = script.readInt();
			String text = TextUtil.wrap(script.readString());
			currentScript.setFinished(false);
			dialogueBox.setText(text);
			dialogueBox.enterWait();
			dialogueBox.placeSelector(selectorIndex);
			dialogueBox.setFinished(false);
			dialogueActive = true;
			dialogueBox.setBackground(PictureLoader.loadPicture(pictureId));
		} else if (command.equals("toSelectDialogue")) {
			// The first int is read and discarded to keep the argument stream aligned.
			script.readInt();
			int speakerId = script.readInt();
			String optionsText = script.readString();
			String promptText = script.readString();
			script.setFinished(false);
			dialogueBox.enterWait();
			dialogueBox.placeSelector(speakerId);
			dialogueBox.setFinished(false);
			dialogueBox.setScript(script);
			dialogueActive = true;
			dialogueBox.setText(TextUtil.wrap(promptText));
			dialogueBox.select(TextUtil.wrap(optionsText));
			dialogueBox.setBackground((GameImage) null);
		} else if (command.equals("getSelect")) {
			script.returnInt(selectedIndex);
		} else if (command.equals("getRandomNum")) {
			// The script supplies the second operand of `randomRange` first; the next int read
			// becomes the first operand.
			int range = script.readInt();
			script.returnInt(GameUtils.randomRange(script.readInt(),
					range));
		} else if (command.equals("isPropFull")) {
			script.returnBoolean(isPropFull());
		} else if (command.equals("isEquipFull")) {
			script.returnBoolean(isEquipFull());
		} else if (command.equals("getProp")) {
			int propId = script.readInt();
			propBag.addToPrimary(propId);
		} else if (command.equals("getEquip")) {
			int equipId = script.readInt();
			equipBag.addItem(equipId);
		} else if (command.equals("getMoney")) {
			PlayerStats.addMoney(script.readInt());
		} else if (command.equals("changeRedStone")) {
			PlayerStats.addRedStones(script.readInt());
		} else if (command.equals("getRedStone")) {
			script.returnInt(PlayerStats.getRedStones());
		} else if (command.equals("loseProp")) {
			// Removes the card id from every party member's slot, not just one.
			int id = script.readInt();
			for (int i = 0; i < actors.size(); i++) {
				propBag.removeCardById(i, id);
			}
		} else if (command.equals("loseEquip")) {
			int id = script.readInt();
			for (int i = 0; i < actors.size(); i++) {
				equipBag.removeById(i, id);
			}
		} else if (command.equals("putOnEquip")) {
			// The script gives the hero first and the slot second, but both calls take the slot
			// first.
			int heroIndex = script.readInt();
			int slotIndex = script.readInt();
			equipBag.addOrReplace(slotIndex, heroIndex);
			equipBag.refreshValue(slotIndex, heroIndex);
		} else if (command.equals("loseMoney")) {
			PlayerStats.addMoney(-script.readInt());
		} else if (command.equals("loseRedStone")) {
			PlayerStats.addRedStones(-script.readInt());
		} else if (command.equals("getActorSize")) {
			script.returnInt(actors.size());
		} else if (command.equals("getActorMoney")) {
			script.returnInt(PlayerStats.getMoney());
		} else if (command.equals("setGameState")) {
			// Switches screen and suspends the script; for screen 1 the menu is also put into
			// state 9.
			int id = script.readInt();
			setCurrentScreen(id);
			currentScript = script;
			script.setFinished(false);
			switch (id) {
				case 1:
					menuScene.setState(9);
					break;

			}
        }
        else if( command.equals( "fightBackGroud" ) )
        {
            fightBackground = script.readString();
		} else if (command.equals("toFight")) {
			// Only records the fight parameters and mode 1; no battle is built here.
			fightArg1 = script.readInt();
			fightArg2 = script.readInt();
			fightArg3 = script.readInt();
			fightArg4 = script.readInt();
            fightMode = 1;
		} else if (command.equals("toFightBoss")) {
			// Boss fights start with escape disabled and the battle controller paused, and the
			// real-boss flag cleared.
			noEscape = 1;
			BattleController.paused = true;
			bossArg1 = script.readInt();
			bossArg2 = script.readInt();
			bossArg3 = script.readInt();
			bossArg4 = script.readInt();
            fightMode = 2;
            notRealBoss = false;
		} else if (command.equals("isNotRealBoss")) {
            notRealBoss = true;
		} else if (command.equals("logo")) {
            // The script waits while the type-4 transition runs on screen 6.
            currentScript = script;
            currentScript.setFinished( false );
			startEffect(4, 2);
		} else if (command.equals("noEscapse")) {
			noEscape = script.readInt();
		} else if (command.equals("emCanescape")) {
			BattleController.paused = script.readBoolean();
		} else if (command.equals("setIsFightEnd")) {
			fightEnd = script.readInt();
		} else if (command.equals("getIsFightEnd")) {
			script.returnInt(fightEnd);
		} else if (command.equals("scriptAlive")) {
			script.setFinished(true);
		} else if (command.equals("tradeType")) {
			// Resets the trade state and binds the live equipment, prop and party stores before
			// the trade screen uses them.
			int id = script.readInt();
			tradeScene.setMode(id);
			tradeScene.dealType = 0;
			tradeScene.step = 0;
			bindTrade();
		} else if (command.equals("trade")) {
			int id = script.readInt();
			tradeScene.setStep(id);
		} else if (command.equals("actorAdd")) {
			levelUpActors();
		} else if (command.equals("isHaveProp")) {
			script.returnBoolean(hasProp(script
					.readInt()));
		} else if (command.equals("isHaveEquip")) {
			script.returnBoolean(hasEquip(script
					.readInt()));
		} else if (command.equals("actorLevel")) {
			script.returnInt(getActorLevel(script.readInt()));
		} else if (command.equals("runScript")) {
			// The loaded script replaces `currentScript`, so later callbacks resume it instead of
			// the caller.
			currentScript = engine.load(
					script.readString(), this);
            currentScript.runScript( "main", false );
		} else if (command.equals("music")) {
			playMusic(script.readString());
        } else if( command.equals( "toEffect" ) ) {
            // Disables map control and suspends the script until `dispatch` handler 3; type 1 also
            // clears `effectFinished`, which the callback sets again with command 0.
            effectType = script.readInt();
            pendingScript = script;
            pendingScript.setFinished( false );
            mapScene.controlEnabled = false;
            if( effectType == 1 )
                effectFinished = false;
			initEffectCutscene();
			cutScene.resetMode(effectType);
        } else if(command.equals("deleteNoEquiped")) {
			for (int i=0;i<actors.size();i++){
				equipBag.removeZeroValued(i);
			}
        } else if( command.equals( "mission" ) ){
        	missionText = script.readString();
        } else if (command.equals("setLogoBgColor")){
        	logoBgRed = script.readInt();
        	logoBgGreen = script.readInt();
        	logoBgBlue = script.readInt();
		} else if (command.equals("addSpriteLogo")) {
			// Queues an animated logo entry at the screen centre. `spriteId` is the screen that
			// `dispatch` handler 1 switches to once the entry ends.
			spriteId = script.readInt();
			String filePath = script.readString();
			String imagePath = script.readString();
			spriteManager.addEntry(imagePath, filePath, null, null, getScreenWidth()/2, getScreenHeight()/2, 1);
			script.setFinished(false);
        }else if(command.equals("selectMusic")){
        	// With `spriteId` 0, the callback keeps the canvas on the logo screen.
        	spriteId = 0;
        	spriteManager.addEntry("music", null, -1, getScreenWidth()/2, getScreenHeight()/2);
        	script.setFinished(false);
        }else if(command.equals("addPngLogo")){
        	spriteId = script.readInt();
        	int frameNum = script.readInt();
			String filePath = script.readString();
			spriteManager.addEntry(filePath, null, frameNum, getScreenWidth()/2, getScreenHeight()/2);
        	script.setFinished(false);
        }else if(command.equals("joinFriend")){
        	String heroname = script.readString();
        	friendList.toggleItem(heroname);
        }else if(command.equals("apartFriend")){
        	String heroname = script.readString();
        	friendList.removeItem(heroname);
        }else if(command.equals("getName")){
        	script.returnString(getActorName(script.readInt()));
        }else if(command.equals("skillIslearned")){
        	int heroId = script.readInt();
        	int skillId = script.readInt();
        	script.returnBoolean(SkillManager.hasSkill(skillId, heroId));
        }else if(command.equals("learnNewSkill")){
        	int heroId = script.readInt();
        	int skillId = script.readInt();
        	if (skillBook!=null){
        		skillBook.addSkill(skillId, heroId);
        	}
        }else if(command.equals("mapWords")){
        	// Suspends the map's pending script, seeds snow particles, loads the background
        	// picture and switches to the words screen.
        	mapScene.pendingScript = script;
        	mapScene.pendingScript.setFinished( false );
        	wordsColor = GameState.getColor(script.readInt());
        	wordsHeight = script.readInt();
        	wordsY = script.readInt();
        	wordsX = script.readInt();
        	wordsText = script.readString();
        	MapScene.particles = new Vector();
    		mapScene.spawnSnow(4);
    		UiResources.backgroundImage = GameUtils.loadImage("/picture/jindu.png");
        	setCurrentScreen(SCREEN_MAP_WORDS);
        }else if(command.equals("mapTime")){
        	// Resets the map timestamp and frame counter so the limit counts from now.
        	MapScene.timestamp = System.currentTimeMillis();
        	MapScene.frameCount = 0;
        	mapTimeLimit = script.readInt();
        	mapTimerOn = true;
        }else if(command.equals("endMapTime")){
        	mapTimerOn = script.readBoolean();
        	MapScene.frameCount = 0;
        	mapShaking = false;
        }else if(command.equals("mapMessage")){
        	mapMessage = script.readInt();
        }else if(command.equals("mapShake")){
        	mapShaking = script.readBoolean();
        }else if(command.equals("dang")){
        	// Ends any visible cue, suspends the script, then records the save in the given slot
        	// and moves the pause menu to the named target.
        	SpeechBubble.timeLeft = 0;
        	pendingScript = script;
        	pendingScript.setFinished(false);
        	int slot = pendingScript.readInt();
        	String name = pendingScript.readString();
        	pauseMenu.setMembers(actors);
        	pauseMenu.recordSave(slot);
        	pauseMenu.transitionTo(name);
        }else if(command.equals("movie")){
        	// Restarts the curtain from state 0 with zero offsets; `goOnMovie` later continues it
        	// with state 2.
        	mapScene.pendingScript = script;
        	mapScene.pendingScript.setFinished( false );
        	mapScene.curtainState = 0;
        	mapScene.curtainTop = 0;
        	mapScene.curtainBottom = 0;
        	movieOn = true;
        	movieStartX = script.readInt();
        	movieStartY = script.readInt();
        	movieSpeed = script.readInt();
        	movieFrames = script.readInt();
        }else if(command.equals("goOnMovie")){
        	mapScene.pendingScript = script;
        	mapScene.pendingScript.setFinished( false );
        	mapScene.curtainState = 2;
        }else if(command.equals("colseMovie")){
        	movieOn = false;
        }else if(command.equals("touXiang")){
        	avatarShown = true;
        }else if(command.equals("diedLei")){
        	// A boss marked not-real reports 1, the same as an ordinary fight.
        	if(notRealBoss)
        		script.returnInt(1);
        	else
        	script.returnInt(fightMode);
        }else if(command.equals("wuXiang")){
        	wuXiangValue = script.readInt();
        }else if(command.equals("biWu")){
        	avoidFight = script.readBoolean();
        	if(avoidFight)
        		UiResources.activeHero = 0;
        }else if(command.equals("isFullHp")){
        	script.returnBoolean(!SkillController.anyHeroNeedsRecovery());
        }
	}

	/**
	 * The index goes straight to `Vector.elementAt`, which throws `ArrayIndexOutOfBoundsException`
	 * outside 0..size-1.
	 */
	public int getActorLevel(int index) {
		PlayerStats playerClass = (PlayerStats) actors
				.elementAt(index);
		return playerClass.getLevel();
	}

	/**
	 * Always empties the script stack. A null script frees every slot and track. Otherwise only
	 * the calling script's own slot and track are kept, so it can keep running: for a script in
	 * slot 2, every slot except 2 is freed.
	 */
	public static void clearScriptState(DataStream script) {
		ScriptStack.stack.removeAllElements();
		if (script == null) {
			int len = ResourceManager.slots.length;
			for (int i = 0; i < len; i++) {
				ResourceManager.slotUsed[i] = false;
				ResourceManager.slots[i] = null;
			}
			len = ResourceManager.tracks.length;
			for (int i = 0; i < len; i++) {
				ResourceManager.trackUsed[i] = false;
				ResourceManager.tracks[i] = null;
			}
		} else {
			int len = ResourceManager.slots.length;
			for (int i = 0; i < len; i++) {
				if (script.getSlot() != i) {
					ResourceManager.slotUsed[i] = false;
					ResourceManager.slots[i] = null;
				}
			}
			len = ResourceManager.tracks.length;
			for (int i = 0; i < len; i++) {
				if (script.getTrack() != i) {
					ResourceManager.trackUsed[i] = false;
					ResourceManager.tracks[i] = null;
				}
			}
		}
	}

	/**
	 * Callback from subsystems. Handler 10 is the dialogue selection, 1 is the end of the logo
	 * sequence, and 3 is the end of an effect. Handlers 4, 5 and 7 finish a transition by going to
	 * battle, map or screen 8.
	 */
	public void dispatch(int handlerId, int commandId, int targetId, int extra,
			String message, Object srcObject) {
		if (handlerId == 10) {
			if (targetId == SELECT_DONE) {
				selectedIndex = commandId;
				currentScript.setFinished(true);
				if (hasDialogueTarget) {
					// The name "0" means the hero spoke; otherwise mode 0 looks the name up among
					// plain NPCs and any other mode among route NPCs, matching `npcKind` from
					// `toDialogue`.
					if (dialogueName.equals("0")) {
						mapScene.getPlayer().clearOverlay();
					} else {
						if (dialogueMode == 0) {
							mapScene.findNpc(dialogueName)
									.clearOverlay();
						} else {
							mapScene.findRouteNpc(
									dialogueName).clearOverlay();
						}
					}
					hasDialogueTarget = false;
				}
			}
		} else if (handlerId == 1) {
			currentScript.setFinished(true);
			// Switches to the screen queued by the last logo command; reaching screen 1 drops the
			// logo player and starts the main menu.
			currentScreen = spriteId;
			if (currentScreen == 1){
				spriteManager=null;
				startMenu();
			}	
		} else if (handlerId == 3) {
			if (pendingScript != null) {
				pendingScript.setFinished(true);
				pendingScript = null;
			}
			// Command 1 drops the transition so the map screen stops updating and drawing it;
			// command 0 marks the effect finished, which shows the loading text.
			if (commandId == 1) {
				cutScene = null;
			}
			if(commandId == 0){
				effectFinished = true;
			}
		} else if (handlerId == 4) {
			cutScene = null;
			setCurrentScreen(4);
			battleScene.setState(0);
		} else if (handlerId == 5) {
			cutScene = null;
			mapScene.setMode(3);
			setCurrentScreen(2);
		} else if (handlerId == 7) {
			cutScene = null;
			setCurrentScreen(8);
		}
	}

	/**
	 * Key events are forwarded to `View`'s static key handlers.
	 */
	public void onKeyDown(int keyCode) {
		View.pressKey(keyCode);
	}

	public void onKeyRepeat(int keyCode) {
		View.repeatKey(keyCode);
	}

	public void onKeyUp(int keyCode) {
		View.releaseKey(keyCode);
	}

	/**
	 * Same as `stop`: music stops unless `keepMusicOnHide` is set, then the canvas and the engine
	 * pause.
	 */
	public void hideNotify() {
		if (!keepMusicOnHide){
			MusicPlayer.getInstance().stop();
		}
		super.stop();
		engine.pause();
	}

	/**
	 * Same as `start`. It pauses the game only after the main menu has run once, so earlier
	 * interruptions resume without the pause box.
	 */
	public void showNotify() {
		if (wasForeground) {
			paused = true;
		}
		super.start();
		engine.resume();
		clearKeyState();
	}

	public void stop() {
		if (!keepMusicOnHide){
			MusicPlayer.getInstance().stop();
		}
		super.stop();
		engine.pause();
	}

	public void start() {
		if (wasForeground) {
			paused = true;
		}
		super.start();
		engine.resume();
		clearKeyState();
	}

	public void exit() {
		super.exit();
		engine.stop();
	}

	/**
	 * Screen 0 (the default before any switch) advances and draws this player while `/logo.s`
	 * runs.
	 */
	public void initLogo() {
		spriteManager = new ScriptPlayer();
		spriteManager.setIndex(LOGO_STEP);
		spriteManager.setListener(this);
		currentScript = engine.load("/logo.s", this);
		currentScript.runScript("main", false);
	}

	/**
	 * Switches to screen 6, where only the transition is updated and drawn until its listener
	 * callback arrives.
	 */
	public void startEffect(int effectMode, int startImg) {
		currentScreen = 6;
		cutScene = new TransitionScreen(this);
		cutScene.setScreenId(effectMode);
		cutScene.setListener(this);
		cutScene.enter(startImg);
	}

	/**
	 * The menu runs on `currentScript` under the handler name "mMenu" and starts the title music.
	 */
	public void startMenu() {
		menuScene = new MainMenuScreen(this);
		menuScene.setScript(currentScript);
		engine.registerHandler(menuScene, "mMenu");
		menuScene.runScript(MAIN_FUNCTION, false);
		menuScene.setState(1);
		playMusic("/music/bmap.mid");
	}

	/**
	 * The bags and skill book are created before the first party member, role 101 from
	 * `/allRole.db`. The save store, trade menu and friend list are created but not bound to these
	 * stores here. The friend list starts with one name.
	 */
	public void initActors() {
		actors = new Vector();
		initPropBag();
		initEquipBag();
		initSkillBook();
		initBackLayer();
		addActor(101);
		initSaveStore();
		initTrade();
		initFriendList();
		friendList.addName("李淳风");
	}

	public void initBitmaps() {
		UiResources.loadImages();
		UiResources.loadFrames();
	}

	/**
	 * Does nothing until `initResources` has set `soundManager`. Playing A, then B, then C leaves
	 * current C, previous B and older A.
	 */
	public static void playMusic(String filename) {
		if (soundManager != null) {
			olderScriptName = previousScriptName;
			previousScriptName = currentScriptName;
			currentScriptName = filename;
			BaseCanvas.requestAction(filename, -1);
		}
	}

	/**
	 * Stores the index and passes it to the player as the volume.
	 */
	public static void playSound(int index) {
		if (soundManager != null) {
			soundIndex = index;
			soundManager.setVolume(soundIndex);
		}
	}
	/**
	 * While paused, a held key clears the pause, re-sends the last requested action if a track
	 * name is recorded, and skips the rest of that frame. The dialogue box and cue update on every
	 * screen.
	 */
	private void updateScene() {
		if (paused) {
			if(BaseCanvas.anyHeld()) {
				paused = false;
				if(currentScriptName != null)
					BaseCanvas.requestAction(BaseCanvas.actionArg, BaseCanvas.actionArgByte);
				clearKeyState();
			}
			return;
		}
		if (engine != null) {
			engine.update();
		}
	
		switch (currentScreen) {
		case 0:
			spriteManager.advance();
			break;
		case 1:
			menuScene.update();
			wasForeground = true;
			break;
		case 2:
			mapScene.update();
			if (cutScene != null) {
				cutScene.update();
			}
			break;
		case 3:
			pauseMenu.update();
			break;
		case 4:
			battleScene.update();
			break;
		case 5:
			tradeScene.dispatchInput();
			break;
		case 6:
			if (cutScene != null) {
				cutScene.update();
			}
			break;
		case 10:
			mapScene.updateEffects();
			break;
		}
		if (dialogueBox != null) {
			dialogueBox.updateState();
		}

		if (cueBox != null) {
			cueBox.update();
		}
	}

	/**
	 * Layers are drawn in this order: the screen, the background tint, the dialogue, the cue, and
	 * the pause box on top.
	 */
	private void paintScene(ScreenGraphics graphics) {
		graphics.setFont(defaultFont);
		switch (currentScreen) {
		case 0:
			spriteManager.render(graphics);
			break;

		case 1:
			menuScene.render(graphics);
			break;
		case 2:
			mapScene.render(graphics);
			// The timer is drawn only while the timer runs, no effect is loading and the player
			// has map control.
			if(mapTimerOn&&(!effectFinished)&&(mapScene.controlEnabled)){
				mapScene.render(graphics, mapTimeLimit, 10, 45, 80, 32, 15, 50);
			}
			if (movieOn){
					mapScene.renderCurtain(graphics);
			}
			if (cutScene != null) {
				cutScene.render(graphics);
			}
			// A press count of 1 covers the map with the help frame.
			if (mapScene.pressCount == 1) {
				drawBattleFrame();
			}						
			if (effectFinished) {
				graphics.setColor(0xffffffff);
				graphics.drawString("载入中...", screenWidth2 / 2,
						screenHeight2, Graphics.BOTTOM | Graphics.HCENTER);
			}
			break;
		case 3:
			// In pause-menu state 0 the map is drawn underneath the menu.
			if (pauseMenu.getState() == 0)
				mapScene.render(graphics);
			pauseMenu.drawFrame(graphics);
			break;
		case 4:
			battleScene.paint(graphics);
			break;
		case 5:
			tradeScene.drawByState(graphics);
			break;
		case 6:
			if (cutScene != null) {
				cutScene.render(graphics);
			}
			break;
		case 8:
	        if( overlayOnMap )
	        {
				mapScene.render(graphics);
				pauseMenu.drawSaveResult(graphics);
	        }else{
	        	paintOverlay(graphics);
	        }
			break;
		case 10:
			mapScene.renderTextBox(graphics, wordsText, wordsX, wordsY,
					wordsHeight, wordsColor);
			break;
		}

		if (inBackground) {
			graphics.setColor(backgroundColor);
			graphics.fillRectAlpha(0, 0, screenWidth2, screenHeight2);
		}

		if (dialogueBox != null)
			dialogueBox.paint(graphics);
		if (cueBox != null) {
			graphics.resetClip();
			cueBox.draw(graphics);
		}
		
		// The pause box is 60×34, centred horizontally with its top at the screen centre; on a
		// 240-wide screen it starts at x=90.
		if (paused) {
			int w = 60;
			int hvv  = 34;
			graphics.resetClip();
			graphics.setColorRgb(0, 0, 0);
			graphics.fillRectAlpha( this.screenWidth2 / 2 - w / 2, this.screenHeight2 / 2, w ,hvv );
			UiResources.drawFrameCopy(graphics, this.screenWidth2 / 2 - w / 2, this.screenHeight2 / 2, w ,hvv);
			graphics.setColor( 0xffffff);
			graphics.drawString( "暂停", this.screenWidth2 / 2, this.screenHeight2 / 2 + lineHeight /2 - 4, 16 | 1 );
		}
	}

	/**
	 * Draws through the `painter` field rather than a passed graphics object, covering the screen
	 * with a one-pixel overhang on each side.
	 */
	public void drawBattleFrame() {
		UiResources.fillRectColor(painter, -10609920, 0, 0, screenWidth2,
				screenHeight2);
		UiResources.drawFrame1(painter, -1, -1, screenWidth2 + 2,
				screenHeight2 + 2);
		pauseMenu.drawHelp(painter);
	}

	public void paintOverlay(ScreenGraphics graphics) {
	}

	/**
	 * Compares the lead hero's level with the thresholds `PlayerStats.musicVolume` and
	 * `soundVolume`. Every level resumes the script except one equal to a threshold whose flag is
	 * off. With thresholds 10 and 20, level 15 resumes, while level 10 resumes only if
	 * `isMusicOn()`.
	 */
	public static void checkActorThreshold() {
		fightEnd = 0;
		noEscape = 0;
		PlayerStats playerClass = (PlayerStats) actors.elementAt(0);
		int heroLevel = playerClass.getLevel();
		if (heroLevel < PlayerStats.musicVolume) {
			currentScript.setFinished(true);
		} else if (heroLevel > PlayerStats.musicVolume
				&& heroLevel < PlayerStats.soundVolume) {
			currentScript.setFinished(true);
		} else if (heroLevel > PlayerStats.soundVolume) {
			currentScript.setFinished(true);
		} else if (heroLevel == PlayerStats.musicVolume) {
			if (PlayerStats.isMusicOn())
				currentScript.setFinished(true);
		} else if (heroLevel == PlayerStats.soundVolume) {
			if (PlayerStats.isSoundOn())
				currentScript.setFinished(true);
		}
		checkActorThresholds();
	}

	/**
	 * For each party member at or above a threshold whose flag is off, it calls
	 * `unlockAchievement` with 13 or 14; one member may trigger both.
	 */
	public static void checkActorThresholds() {
		for (int i = 0; i < actors.size(); i++) {
			if (((PlayerStats) actors.elementAt(i))
					.getLevel() >= PlayerStats.musicVolume
					&& !PlayerStats.isMusicOn()) {
				unlockAchievement(13);
			}
			if (((PlayerStats) actors.elementAt(i))
					.getLevel() >= PlayerStats.soundVolume
					&& !PlayerStats.isSoundOn()) {
				unlockAchievement(14);
			}
		}
	}

	public static void unlockAchievement(int index) {
	}

	public String getActorName(int index) {
		PlayerStats playerClass = null;
		playerClass = (PlayerStats) actors
				.elementAt(index);
		return playerClass.getName();
	}

	/**
	 * Resets in this order: title music, NPC registry, game state, menu screen, then a full
	 * `initialize` that builds a fresh one-member party. Money then becomes 50, red stones 0,
	 * every member's experience 0, and the map mode 111.
	 */
	public void resetGame() {

		playMusic("/music/bmap.mid");
		mapMessage = 0;
		NpcSprite.getRegistry().removeAllElements();
		GameState.reload();
		setCurrentScreen(1);
		startMenu();
		menuScene.setState(1);
		initialize();
		PlayerStats.setMoney(50);
		PlayerStats.setRedStones(0);
		for (int i = 0; i < actors.size(); i++) {
			((PlayerStats) actors
					.elementAt(i)).setExperience(0);
		}
		mapScene.setMode(111);
	}

	public static void initPropBag() {
		propBag = new DeckManager();
	}

	public static void initEquipBag() {
		equipBag = new EquipInventory();
	}

	public static void initSkillBook() {
		skillBook = new SkillManager();
	}

	public static void initSaveStore() {
		saveStore = new GameSaveManager();
	}

	public static void initFriendList() {
		friendList = new FriendList();
	}

	public static void initBackLayer() {
		backLayer = new Highlight();
	}

	/**
	 * `initBackLayer` must have run first; the image is placed at the origin.
	 */
	public static void showBackground(String s) {
		GameImage img = GameUtils.loadImage(s);
		backLayer.setImage(img);
		backLayer.setOffset(0, 0);
	}

	public static void initEffectPlayer() {
		battleScene = new BattleScene();
	}

	/**
	 * Hands the live stores to the battle scene; `initEffectPlayer` and the store initialisers
	 * must run first.
	 */
	public static void bindEffects() {
		battleScene.setInventory(equipBag);
		battleScene.setStage(propBag);
		battleScene.setSkillLibrary(skillBook);
		battleScene.setHeroes(actors);
		battleScene.setHud(backLayer);
	}

	/**
	 * Passes references to the live objects, so the save store sees later changes to them.
	 */
	public static void bindSaveStore() {
		saveStore.setActors(actors);
		saveStore.setSkillBook(skillBook);
		saveStore.setPropBag(propBag);
		saveStore.setEquipBag(equipBag);
		saveStore.setMapScene(mapScene);
		saveStore.setFriendList(friendList);
	}

	/**
	 * Replaces every store, including `actors`, with new empty objects and binds only the save
	 * store. Scenes bound earlier keep the old objects until they are bound again.
	 */
	public static void rebindAll() {
		initSaveStore();
		initPropBag();
		initSkillBook();
		initEquipBag();
		actors = new Vector();
		initFriendList();
		saveStore.setActors(actors);
		saveStore.setSkillBook(skillBook);
		saveStore.setPropBag(propBag);
		saveStore.setEquipBag(equipBag);
		saveStore.setMapScene(mapScene);
		saveStore.setFriendList(friendList);
	}

	public void initBattle() {
		pauseMenu = new MenuScreen(this);
	}

	/**
	 * Gives the pause menu the current stores; it must be called again after they are replaced.
	 */
	public void bindBattle() {
		pauseMenu.setSkills(skillBook);
		pauseMenu.setEquipment(equipBag);
		pauseMenu.setDeck(propBag);
		pauseMenu.setSaveManager(saveStore);
		pauseMenu.setMembers(actors);
	}

	public static void initTrade() {
		tradeScene = new TradeMenu();
	}

	public static void bindTrade() {
		tradeScene.setItemStore(equipBag);
		tradeScene.setPropStore(propBag);
		tradeScene.setItems(actors);
	}

	/**
	 * Only builds the transition as screen 3; `toEffect` then chooses its mode with `resetMode`.
	 */
	public void initEffectCutscene() {
		cutScene = new TransitionScreen(this);
		cutScene.setScreenId(3);
		cutScene.setListener(this);
	}

	/**
	 * In the three-enemy case, enemy1 goes to index 1 and enemy2 to index 0, so the two are
	 * swapped in the array handed to BattleUnit.setup. An enemyCount outside 1..3 leaves every array
	 * entry null.
	 */
	public static void startBattle(String filename, int enemy1, int enemy2,
			int enemy3, int enemyCount) {
		BattleUnit unit = null;
		// The array length equals `enemyCount`, so a negative count throws
		// `NegativeArraySizeException` before any unit loads.
		BattleUnit enemies[] = new BattleUnit[enemyCount];

		switch (enemyCount) {
		case 1:
			unit = new BattleUnit();
			unit.loadStats(filename, enemy1);
			enemies[0] = unit;
			break;
		case 2:
			unit = new BattleUnit();
			unit.loadStats(filename, enemy1);
			enemies[0] = unit;
			unit = new BattleUnit();
			unit.loadStats(filename, enemy2);
			enemies[1] = unit;
			break;
		case 3:
			unit = new BattleUnit();
			unit.loadStats(filename, enemy1);
			enemies[1] = unit;
			unit = new BattleUnit();
			unit.loadStats(filename, enemy2);
			enemies[0] = unit;
			unit = new BattleUnit();
			unit.loadStats(filename, enemy3);
			enemies[2] = unit;
			break;
		}
		// Layout runs even when no battle scene exists; the units are then left unassigned.
		BattleUnit.layoutUnits(enemies, enemyCount);
		if (battleScene != null)
			battleScene.setUnits(enemies);
	}

	public static void startRandomBattle(String filename, int minCount,
			int maxCount, int minLevel, int maxLevel) {
		BattleUnit unit = null;
		int randomLevel = 0;
		int enemyNum = 0;
		// The count and each level come from `randomRange(min, max)`; every enemy loads the stats
		// record matching its drawn level.
		enemyNum = GameUtils.randomRange(minCount, maxCount);
		BattleUnit enemies[] = new BattleUnit[enemyNum];
		for (int i = 0; i < enemyNum; i++) {
			randomLevel = GameUtils.randomRange(minLevel, maxLevel);
			unit = new BattleUnit();
            unit.loadStats(filename, randomLevel);
			enemies[i] = unit;
		}

        BattleUnit.layoutUnits(enemies, enemyNum);
		if (battleScene != null)
			battleScene.setUnits(enemies);
	}

	/**
	 * Reads role record `playerIndex` from `/allRole.db` and appends it, so the party order
	 * follows the order of calls.
	 */
	public static void addActor(int playerIndex) {
		PlayerStats playerClass = new PlayerStats();
        playerClass.loadFromString(ROLE_DATA, playerIndex);

		actors.addElement(playerClass);
	}

	/**
	 * Stores the result in `propBag.dirty` before returning it, so the flag reflects the party
	 * size at the last check.
	 */
	public static boolean isPropFull() {
		if (propBag != null) {
			if (propBag.isFull(actors.size())) {
				propBag.dirty = true;
			} else {
				propBag.dirty = false;
			}
		}
		return propBag.dirty;
	}

	public static boolean isEquipFull() {
		if (equipBag != null) {
			if (equipBag.isGroupFull(actors.size())) {
				equipBag.enabled = true;
			} else {
				equipBag.enabled = false;
			}
		}
		return equipBag.enabled;
	}

	/**
	 * Fully restores every member whose health bonus is not 3; `restoreActor` sets the bonus to 1.
	 */
	public static void levelUpActors() {
		for (int i = 0; i < actors.size(); i++) {
			if (((PlayerStats) actors.elementAt(i))
					.getHealthBonus() != 3) {
				restoreActor(i);
			}
		}
	}

	/**
	 * Sets the health bonus to 1 and fills health and mana to their maxima.
	 */
	public static void restoreActor(int index) {
		((PlayerStats) actors.elementAt(index))
				.setHealthBonus(1);

		((PlayerStats) actors.elementAt(index))
				.setHealth(((PlayerStats) actors
						.elementAt(index))
						.getMaxHealth());

		((PlayerStats) actors.elementAt(index))
				.setMana(((PlayerStats) actors
						.elementAt(index)).getMaxMana());
	}

	/**
	 * True as soon as any party member's slot holds the card; an empty party gives false.
	 */
	public static boolean hasProp(int cardId) {
		boolean result = false;
		for (int i = 0; i < actors.size(); i++) {
			if (propBag.hasCard(i, cardId)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean hasEquip(int id) {
		boolean result = false;
		for (int i = 0; i < actors.size(); i++) {
			if (equipBag.containsId(i, id)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Draws text scrolling to the left inside a clip; after each full pass the
	 * scrolling waits until the shared party animation has finished.
	 */
	public static void drawScrollingText(ScreenGraphics g, int color,
			String text, int clipX, int clipY, int clipW, int x, int y) {
		if (text != null) {
			g.setColor(color);
			// The clip is one line tall and sits above `clipY`, and the text is drawn one line
			// above `y`.
			g.setClip(clipX, clipY - lineHeight, clipW,
					lineHeight + 2);
			g.drawString(text, x + scrollOffset, y - lineHeight,
					Graphics.TOP | Graphics.LEFT);
            // The text moves 4 pixels left per frame. During the pause between passes the offset
            // stays at 0 while the shared message timer ticks with period 2.
            if( !scrollReverse )
            {
                scrollOffset = scrollOffset - 4;
            } else
            {
                UiResources.messageTimer.setPeriod( 2 );
                UiResources.messageTimer.tick();
                if( UiResources.messageTimer.isExpired() )
                {
                    scrollReverse = false;
                }
            }
            // A pass ends when the text has moved past the clip width plus its estimated width.
            // With clipW 100, 10 characters and charWidth 12, that happens at -220, after 55
            // frames.
            if( scrollOffset <= -(clipW + text.length() * charWidth))
            {
                scrollReverse = true;
                scrollOffset = 0;
            }
			g.resetClip();
		}
	}

	public static void drawTextBox(ScreenGraphics g, String text) {
		if (text != null) {
			// The text width is estimated as length × charWidth: 8 characters at width 12 give 96,
			// so on a 240-wide screen the box starts at x=60 and is 120 wide.
			int sz = text.length();
			int len = charWidth * sz;
			int xx = screenWidth2 / 2;
			int yy = screenHeight2 / 2;
			if (len < screenWidth2) {
				UiResources.fillRectColor(g, -13168380, xx - len
						/ 2 - 12, yy - lineHeight - 5, len + 24,
						lineHeight + 10);
				UiResources.drawFrameCopy(g, xx - len
						/ 2 - 12, yy - lineHeight - 5, len + 24,
						lineHeight + 10);

			} else {
				UiResources.fillRectColor(g, -13168380, 5, yy - lineHeight
						- 5, 230, lineHeight + 10);
				UiResources.drawFrame3(g, 5, yy - lineHeight - 5, 230,
						lineHeight + 10);
			}
			g.setColor(0xffffffff);
			g.drawString(text, xx, yy, Graphics.BOTTOM
					| Graphics.HCENTER);
		}
	}
	/**
	 * True during the pause after a full scroll pass; the message timer's expiry clears it.
	 */
	static boolean scrollReverse;
}
