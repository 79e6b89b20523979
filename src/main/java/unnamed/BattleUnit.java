/*
 * Holds one battle combatant. loadStats fills its numbers, title and sprite from a 19-field
 * string-table row, and layoutUnits places up to three units at fixed screen points. Each status
 * effect pairs a value with a turn count. updateState advances the unit and draw renders it; both
 * switch on the same mode, and only modes 1, 2, 4 and 6 do anything. Modes 4 and 6 rely on the
 * frameCount cached by setModelState, so that call must come first. The level and the shake fields
 * are static, so every unit shares one level and one shake sequence.
 */
package unnamed;

public class BattleUnit {

	public int baseX;
	private int baseY;
	/**
	 * Mode read by updateState and draw; stepSix is the only place here that changes it, moving
	 * the unit to 3, a mode neither switch handles.
	 */
	public int state;
	private int attack;
	private int defense;
	private String title;
	/**
	 * Static, so every setLevel call overwrites one shared value; layoutUnits reads whatever the
	 * last loaded unit stored.
	 */
	private static int level;
	private int maxHp;
	private int xOffset;
	private int width;
	Overlay model;
	private int health;
	private int experienceDrop;
	private int moneyDrop;
	private int maxHealth;
	private int slot;
	private int skill1;
	private int magic;
	private int skill2;
	private int luck;
	private int skill3;
	private int wisdom;
	private boolean alive;
	private int stun;
	private int stunTurns;
	private int bleed;
	private int bleedTurns;
	private int blind;
	private int blindTurns;
	private int seal;
	private int sealTurns;
	/**
	 * Frame total cached by setModelState; stepFour and stepSix treat the frame whose index plus
	 * one reaches it as the last.
	 */
	public int frameCount;
	/**
	 * Cleared by setModelState and set by stepFour once the last frame is reached.
	 */
	public boolean finished;
	/**
	 * Counts last-frame hits in stepSix under target mode 0; reset to zero when the unit moves to
	 * mode 3.
	 */
	int repeatCount;
	
	/**
	 * Each unit owns this sequence, but it is indexed by the static shakeIndex that all units
	 * share.
	 */
	private int[] shakeOffsets;
	/**
	 * Shared by all units: with two units in mode 2, each unit's stepTwo call advances the same
	 * index, so the sequence runs out twice as fast.
	 */
	public static int shakeIndex;
	public static int shakeOffset;
	public static boolean shakeDone;

	public BattleUnit() {
		this.shakeOffsets=new int[]{3,-3,2,-2,0};
	}
	
	public void clearModel(){
		this.model=null;
	}

	/**
	 * The row for index must yield at least 19 strings, or reading stats[18] throws. A non-numeric
	 * number field makes parseInt throw NumberFormatException, and fields set before it keep their
	 * new values. Field 10 is passed with field 11 to MapScene.loadSprite.
	 */
	public void loadStats(String stringExpr, int index) {
		String stats[];
		stats=StringTable.getStrings(stringExpr, String.valueOf(index), 0, 18);
		setLevel(Integer.parseInt(stats[0]));
		setWidth(Integer.parseInt(stats[1]));
		setTitle(stats[2]);
		setMoneyDrop(Integer.parseInt(stats[3]));
		setExperienceDrop(Integer.parseInt(stats[4]));
		// Field 5 fills both health and its maximum, so a freshly loaded unit starts full.
		setHealth(Integer.parseInt(stats[5]));
		setMaxHealth(Integer.parseInt(stats[5]));
		setAttack(Integer.parseInt(stats[6]));
		setDefense(Integer.parseInt(stats[7]));
		setMaxHp(Integer.parseInt(stats[8]));
		setXOffset(Integer.parseInt(stats[9]));
		String secondaryPath = stats[10];
		setModel(MapScene.loadSprite(stats[11], secondaryPath));
		setSlot(Integer.parseInt(stats[12]));
		setSkill1(Integer.parseInt(stats[13]));
		setMagic(Integer.parseInt(stats[14]));
		setSkill2(Integer.parseInt(stats[15]));
		setLuck(Integer.parseInt(stats[16]));
		setSkill3(Integer.parseInt(stats[17]));
		setWisdom(Integer.parseInt(stats[18]));
	}

	/**
	 * Lineup 3 spreads units at x 40, 120 and 200, with the middle one 15 pixels higher; lineup 2
	 * puts them at x 65 and 155; lineup 1 centres one unit at x 120. Any other lineup leaves
	 * positions untouched. The array must hold at least lineup units.
	 */
	public static void layoutUnits(BattleUnit unitarray[], int lineup) {
		byte unit =0;
		switch (lineup) {
		case 3:
			  unitarray[unit].setPosition(40, 195); unit++;
              unitarray[unit].setPosition(120, 180); unit++;
              unitarray[unit].setPosition(200, 195);
			break;
		case 1:
		{
			// When the shared level is 79, the lone unit sits at y 240 instead of 180.
			if(BattleUnit.getLevel() == 79){
				unitarray[unit].setPosition(120, 240);
			}
			else{
				unitarray[unit].setPosition(120, 180);
			}
			break;
		}
		case 2:
          unitarray[unit].setPosition(65, 180); unit++;
          unitarray[unit].setPosition(155, 180);
			break;
		}
	}

	public void setLevel(int j) {
		level = j;
	}

	public static int getLevel() {
		return level;
	}

	public void setWidth(int idx) {
		width = idx;
	}

	public int getWidth() {
		return width;
	}

	public void setTitle(String lbl) {
		title = lbl;
	}

	public String getTitle() {
		return title;
	}

	public void setHealth(int idx) {
		health = idx;
	}

	public int getHealth() {
		return health;
	}

	/**
	 * Clamps only at the top: 90 plus 30 with a maximum of 100 gives 100, while negative amounts
	 * can take health below zero.
	 */
	public void addHealth(int amount) {
		health += amount;
		if(health >= getMaxHealth()) {
			health = getMaxHealth();
		}
	}
	
	/**
	 * Exactly zero health returns false, the same as negative health.
	 */
	public boolean isHealthPositive(){
		if(health>0){
			return true;
		}
		return false;
	}

	public void setMaxHp(int maxHp) {
		this.maxHp = maxHp;
	}

	public void setXOffset(int num) {
		xOffset = num;
	}

	public void setAttack(int idx) {
		attack = idx;
	}

	public int getAttack() {
		return attack;
	}

	public void setSkill1(int idx) {
		skill1 = idx;
	}

	public void setMagic(int idx) {
		magic = idx;
	}

	public void setSkill2(int idx) {
		skill2 = idx;
	}

	public void setLuck(int idx) {
		luck = idx;
	}

	public void setSkill3(int idx) {
		skill3 = idx;
	}

	public void setWisdom(int idx) {
		wisdom = idx;
	}

	public int getSkill1() {
		return skill1;
	}

	public int getSkill2() {
		return skill2;
	}

	public int getSkill3() {
		return skill3;
	}

	public void setDefense(int idx) {
		defense = idx;
	}

	public int getDefense() {
		return defense;
	}

	public void setExperienceDrop(int idx) {
		experienceDrop = idx;
	}

	public int getExperienceDrop() {
		return experienceDrop;
	}

	public void setMoneyDrop(int idx) {
		moneyDrop = idx;
	}

	public int getMoneyDrop() {
		return moneyDrop;
	}

	public void setMaxHealth(int maxHealth) {
		this.maxHealth = maxHealth;
	}

	public int getMaxHealth() {
		return maxHealth;
	}

	public void setPosition(int in, int height) {
		baseX = in;
		baseY = height;
	}

	/**
	 * Adds the HUD's horizontal offset, so this is the on-screen x rather than the stored baseX;
	 * getY adds no offset.
	 */
	public int getX() {
		return baseX+BattleScene.hud.offsetX;
	}

	public int getY() {
		return baseY;
	}

	public void setStun(int i) {
		stun = i;
	}

	public int getStun() {
		return stun;
	}

	public void setStunTurns(int i) {
		stunTurns = i;
	}

	public int getStunTurns() {
		return stunTurns;
	}

	/**
	 * Adds to the remaining turns without any bound; the bleed, blind and seal counters below
	 * behave the same way.
	 */
	public void addStunTurns(int i) {
		stunTurns += i;
	}

	public void setBleed(int i) {
		bleed = i;
	}

	public int getBleed() {
		return bleed;
	}

	public void setBleedTurns(int i) {
		bleedTurns = i;
	}

	public int getBleedTurns() {
		return bleedTurns;
	}

	public void addBleedTurns(int i) {
		bleedTurns += i;
	}

	public void setBlind(int i) {
		blind = i;
	}

	public int getBlind() {
		return blind;
	}

	public void setBlindTurns(int i) {
		blindTurns = i;
	}

	public int getBlindTurns() {
		return blindTurns;
	}

	public void addBlindTurns(int i) {
		blindTurns += i;
	}

	public void setSeal(int i) {
		seal = i;
	}

	public int getSeal() {
		return seal;
	}

	public void setSealTurns(int i) {
		sealTurns = i;
	}

	public int getSealTurns() {
		return sealTurns;
	}

	public void addSealTurns(int i) {
		sealTurns += i;
	}

	public void setModel(Overlay overlay) {
		model = overlay;
	}

	public void setSlot(int i) {
		slot = i;
	}

	public void setAlive(boolean b) {
		alive = b;
	
	}

	public boolean isAlive() {
		return alive;
	}

	/**
	 * Needs a loaded model. It resets finished and refreshes frameCount for the new frame set,
	 * which stepFour and stepSix compare against.
	 */
	public void setModelState(int i) {
		model.setFrame(i);
		finished = false;
		frameCount=model.getFrameCount();
	}

	/**
	 * Model height, used by drawIcons to lift the status icons above the sprite.
	 */
	public int getModelValue() {
		return model.getHeight();
	}

	public void setMode(int i) {
		state = i;
	}

	public int getMode() {
		return state;
	}

	/**
	 * Modes other than 1, 2, 4 and 6 fall through, so a unit in mode 3 no longer steps its model.
	 */
	public void updateState() {
		switch (state) {
		case 4:
			stepFour();
			break;

		case 2: // '\002'
			stepTwo();
			break;

		case 6:
			stepSix();
			break;

		case 1: // '\001'
			stepOne();
			break;
		}
	}

	public void stepOne() {
		model.step();
	}

	/**
	 * Trace from index 0 with shakeDone false: five calls give offsets 3, -3, 2, -2, 0. On the
	 * fifth call the index reaches 5, is reset to 0 and shakeDone turns true. From then on, the
	 * offset stays at 0 for as long as shakeDone remains true.
	 */
	public void stepTwo() {
		model.step();
		// walk through the shake offsets once, then settle at zero
		if ( !shakeDone ) {
			shakeOffset = shakeOffsets[shakeIndex];
			shakeIndex++;
		}
		if ( shakeIndex == shakeOffsets.length) {
			shakeIndex = 0;
			shakeOffset = 0;
			shakeDone = true;
		}
	}
	
	/**
	 * Frames 1 and 2 set flash colour 0xffff0000, and frame 3 onward sets 0xffffffff; frame 0
	 * leaves the colour unchanged. From frame 2 on, the highlight border and pulsing are switched
	 * on, and nothing here switches them off. With frameCount 5, finished turns true at frame
	 * index 4.
	 */
	public void stepFour() {
		model.step();
		if(model.getFrameIndex()>=1 && model.getFrameIndex()<3){
			Highlight.setFlashColor(0xffff0000);	
		}
		else if(model.getFrameIndex()>=3){
			Highlight.setFlashColor(0xffffffff);
		}
		if(model.getFrameIndex()>1){
			Highlight.showBorder=true;
			Highlight.pulsing=true;
			
		}
		if(model.getFrameIndex()+1>=frameCount){
			finished=true;
		}
		
	}
	
	/**
	 * On the last frame, target mode 0 moves to mode 3 only on the second hit (repeatCount goes 1,
	 * then 2, then resets to 0). Target mode 1 moves on the first hit. Any other target mode keeps
	 * the unit in mode 6.
	 */
	public void stepSix() {
		model.step();
		if(model.getFrameIndex()+1>=frameCount){
			switch(SkillController.targetMode){
			case 0:
				repeatCount++;
				if(repeatCount>1){
					setMode(3);
					repeatCount=0;
				}
				break;
				case 1:
					setMode(3);
					break;
			}

		}	
	}
	
	
	/**
	 * Modes 1 and 4 share drawMode1, and mode 6 draws identically; only mode 2 adds the shared
	 * shake offset to x.
	 */
	public void draw(ScreenGraphics g) {
		switch (state) {
		case 4:
			drawMode1(g);
			break;

		case 2: // '\002'
			drawMode2(g);
			break;
			
		case 6:
			drawMode6(g);
			break;
			
		case 1: // '\001'
			drawMode1(g);
			break;
		}
	}

	public void drawMode2(ScreenGraphics g) {
		g.resetClip();
		model.draw(g, baseX + shakeOffset + BattleScene.hud.offsetX, baseY);
	}

	public void drawMode1(ScreenGraphics g) {
		g.resetClip();
		model.draw(g, baseX + BattleScene.hud.offsetX, baseY);
	}
	
	public void drawMode6(ScreenGraphics g) {
		g.resetClip();
		model.draw(g, baseX + BattleScene.hud.offsetX, baseY);
	}

	/**
	 * Icons go 15 pixels above baseY minus the model height, in fixed slots 17 pixels apart, so an
	 * inactive effect leaves a gap. With baseX 120 and HUD offset 0, the slots start at x 87, 104,
	 * 121 and 138.
	 */
	public void drawIcons(ScreenGraphics g) {
		int i = baseX - 21 - 12 + BattleScene.hud.offsetX;
		int j = baseY - getModelValue() - 15;
		if (getStun() != 0)
			UiResources.drawTarget(g, i, j, 0);
		if (getBleed() != 0)
			UiResources.drawTarget(g, i + 17, j, 1);
		if (getBlind() != 0)
			UiResources.drawTarget(g, i + 34, j, 2);
		if (getSeal() != 0)
			UiResources.drawTarget(g, i + 51, j, 3);
	}

}
