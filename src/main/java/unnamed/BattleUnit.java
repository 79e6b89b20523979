package unnamed;

/**
 * A battle unit: stats loaded from a string table, a screen position, and an animation model
 * driven by the mode held in state.
 */
public class BattleUnit {

	public int baseX;
	private int baseY;
	public int state;
	private int speed;
	private int lives;
	private String title;
	/**
	 * Static, so every setCounter call overwrites one shared value; layoutUnits reads whatever the
	 * last loaded unit stored.
	 */
	private static int counter;
	private int maxHp;
	private int xOffset;
	private int width;
	Overlay model;
	private int energy;
	private int manaPoints;
	private int maxMana;
	private int maxEnergy;
	private int slot;
	private int attackPower;
	private int magic;
	private int defense;
	private int luck;
	private int agility;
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
	public int frameCount;
	public boolean finished;
	int repeatCount;
	
	private int[] shakeOffsets;
	/**
	 * Shake position is static and shared by all actors, so two actors stepping in mode 2 advance
	 * the same index twice per frame.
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
	 * Reads fields 0 through 18 in order; any numeric field that is not an integer throws
	 * NumberFormatException.
	 */
	public void loadStats(String stringExpr, int index) {
		String stats[];
		stats=StringTable.getStrings(stringExpr, String.valueOf(index), 0, 18);
		setCounter(Integer.parseInt(stats[0]));
		setWidth(Integer.parseInt(stats[1]));
		setTitle(stats[2]);
		setMaxMana(Integer.parseInt(stats[3]));
		setManaPoints(Integer.parseInt(stats[4]));
		// Field 5 fills both energy and its maximum, so a freshly loaded unit starts full.
		setEnergy(Integer.parseInt(stats[5]));
		setMaxEnergy(Integer.parseInt(stats[5]));
		setSpeed(Integer.parseInt(stats[6]));
		setLives(Integer.parseInt(stats[7]));
		setMaxHp(Integer.parseInt(stats[8]));
		setXOffset(Integer.parseInt(stats[9]));
		String secondaryPath = stats[10];
		setModel(MapScene.loadSprite(stats[11], secondaryPath));
		setSlot(Integer.parseInt(stats[12]));
		setAttackPower(Integer.parseInt(stats[13]));
		setMagic(Integer.parseInt(stats[14]));
		setDefense(Integer.parseInt(stats[15]));
		setLuck(Integer.parseInt(stats[16]));
		setAgility(Integer.parseInt(stats[17]));
		setWisdom(Integer.parseInt(stats[18]));
	}

	/**
	 * lineup is the unit count, 1 to 3, and the array must hold at least that many; other values
	 * leave positions untouched. Three units stand at x 40, 120 and 200, with the middle one 15
	 * pixels higher.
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
			// When the shared counter is 79, the lone unit sits at y 240 instead of 180.
			if(BattleUnit.getCounter() == 79){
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

	public void setCounter(int j) {
		counter = j;
	}

	public static int getCounter() {
		return counter;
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

	public void setEnergy(int idx) {
		energy = idx;
	}

	public int getEnergy() {
		return energy;
	}

	/**
	 * Clamps only at the top: 90 plus 30 with a maximum of 100 gives 100, while negative amounts
	 * can take energy below zero.
	 */
	public void addEnergy(int amount) {
		energy += amount;
		if(energy >= getMaxEnergy()) {
			energy = getMaxEnergy();
		}
	}
	
	public boolean isEnergyPositive(){
		if(energy>0){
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

	public void setSpeed(int idx) {
		speed = idx;
	}

	public int getSpeed() {
		return speed;
	}

	public void setAttackPower(int idx) {
		attackPower = idx;
	}

	public void setMagic(int idx) {
		magic = idx;
	}

	public void setDefense(int idx) {
		defense = idx;
	}

	public void setLuck(int idx) {
		luck = idx;
	}

	public void setAgility(int idx) {
		agility = idx;
	}

	public void setWisdom(int idx) {
		wisdom = idx;
	}

	public int getAttackPower() {
		return attackPower;
	}

	public int getDefense() {
		return defense;
	}

	public int getAgility() {
		return agility;
	}

	public void setLives(int idx) {
		lives = idx;
	}

	public int getLives() {
		return lives;
	}

	public void setManaPoints(int idx) {
		manaPoints = idx;
	}

	public int getManaPoints() {
		return manaPoints;
	}

	public void setMaxMana(int idx) {
		maxMana = idx;
	}

	public int getMaxMana() {
		return maxMana;
	}

	public void setMaxEnergy(int maxEnergy) {
		this.maxEnergy = maxEnergy;
	}

	public int getMaxEnergy() {
		return maxEnergy;
	}

	public void setPosition(int in, int height) {
		baseX = in;
		baseY = height;
	}

	/**
	 * Only x includes the hud scroll offset; getY returns the raw base.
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
	 * Resets the finished flag and caches the frame count that stepFour and stepSix compare
	 * against; model must not be null.
	 */
	public void setModelState(int i) {
		model.setFrame(i);
		finished = false;
		frameCount=model.getFrameCount();
	}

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
	 * Only modes 1, 2, 4 and 6 step the model; any other mode, including 3 set by stepSix, leaves
	 * it frozen.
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
	
	public void stepFour() {
		model.step();
		// Phases 1 and 2 pick red, 3 and above white, but flashing starts only after phase 1.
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
		// Finishes on the last frame: with frameCount 5, at phase 4.
		if(model.getFrameIndex()+1>=frameCount){
			finished=true;
		}
		
	}
	
	public void stepSix() {
		model.step();
		// In target mode 0 the last frame must be reached twice before switching to mode 3; mode 1
		// switches on the first arrival, and other modes never switch.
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
	
	
	public void draw(ScreenGraphics g) {
		// Modes 4 and 1 share the plain draw; only mode 2 adds the shake offset.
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
	 * Icons keep fixed slots 17 pixels apart, starting 33 pixels left of the base, so a cleared
	 * flag leaves a gap instead of shifting the others.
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
