/*
 * Runs the opposing side's turns in a battle as a state machine that keeps its progress in fields
 * between calls. updateFighter is the entry point, and each call does one slice of work and
 * returns. It first handles stun and bleed for the unit at enemyIndex. Then updateTurn rolls an
 * action through resetBattle and runAction and walks updateSteps through steps 0 to 8: announce
 * and pick a hero, play the attack, show and apply damage, report fallen heroes and ailments, then
 * nextMember advances enemyIndex. Damage comes from helpers that read equipment and PlayerStats
 * from MainGame.actors by hero index. Timed messages all wait on the shared
 * UiResources.messageTimer.
 */
package unnamed;

import java.util.Vector;

public class BattleController {
	
	/**
	 * Scene whose activeUnits vector holds the fighters indexed by enemyIndex and targetIndex, and
	 * whose battlePanel parses skill effects.
	 */
	BattleScene party;
	/**
	 * PlayerStats list indexed by heroIndex; the same index is also used into MainGame.actors for
	 * stats and boosts, so the two lists must line up.
	 */
	Vector heroes;
	
	SkillManager skillManager;
	
	/**
	 * Index in party.activeUnits of the unit whose turn is running; nextMember and the stun path
	 * increment it.
	 */
	public int enemyIndex;
	/**
	 * Index in party.activeUnits of the unit chosen by a targetType 1 skill, which heals it.
	 */
	public int targetIndex;
	
	/**
	 * Percentile from rollTurn: above 5 goes to the attack steps, 1 to 5 to updateRecover.
	 */
	private int roll;
	/**
	 * Single-target damage before any skillType doubling; damages holds per-hero values for scope
	 * 1 skills.
	 */
	private int damage;
	private int[] damages;
	/**
	 * 0 to 99 roll from resetBattle; below 10 doubles a plain attack and selects message 17.
	 */
	private int accuracyRoll;
	
	/**
	 * Static flag set to 1 once advanceCharge has rolled the hit for this action; nextMember puts
	 * it back to 0.
	 */
	public static int actionStarted;
	
	/**
	 * skillType 1 doubles damage both where it is shown and where it is applied.
	 */
	public int skillType;
	public int ailment;
	/**
	 * From the skill row: 0 hits heroes, 1 heals the unit at targetIndex, 3 calls addEnemies.
	 */
	public int targetType;
	
	/**
	 * 0 hits heroIndex only, 1 hits every hero whose health bonus is not 3. It is static, so every
	 * instance shares it.
	 */
	public static int targetScope;
	
	public int[] effectValues;
	public String effectName;
	public int animDelay;
		
	/**
	 * 1 is a plain attack; 2 to 4 use skill slots 1 to 3. The plain path is tested as phase < 2
	 * throughout.
	 */
	public int phase;
	
	/**
	 * Health lost per bleed tick, set to one tenth of the unit's health when the bleed sequence
	 * starts.
	 */
	public int chargeLevel;
	
	/**
	 * Index into heroes of the current target.
	 */
	public int heroIndex;
	
	/**
	 * 0 checks stun and bleed, 1 runs updateTurn, 2 runs the bleed and cure sequence.
	 */
	private int subState;
	
	/**
	 * 0 rolls a new action, 1 runs updateSteps, 2 runs updateRecover.
	 */
	public int stepState;
	public int actionStep;
	
	/**
	 * Set once drawTarget has picked a target and computed damage, so later frames do not reroll
	 * the target.
	 */
	private boolean introShown;
	public boolean waiting;
	
	/**
	 * Bleed sequence inside subState 2: 0 ticks the bleed, 1 runs updateCure, 2 returns to the
	 * normal turn.
	 */
	public int subPhase;
	/**
	 * While 0, updateAttack keeps playing the skill stage; once it is nonzero the skill's result
	 * is applied.
	 */
	public int pending;
	
	/**
	 * Result of rollHit. True sends a plain attack to the damage steps; false plays message 19 and
	 * ends the turn with no damage.
	 */
	public boolean dodged;
	
	/**
	 * Upward bounce offsets for damage numbers and the icon, indexed by frameIndex; each animation
	 * ends when frameIndex reaches the last index, 9.
	 */
	public int[] frameOffsets =
	{
		5, 8, 11, 13, 16, 12, 7, 9, 5, 5
	};
	
	/**
	 * Shared by updateAttack, showDamage and drawHits; each sets it back to 0 when its animation
	 * ends.
	 */
	private int frameIndex;
	
	/**
	 * Stops frameIndex advancing once it reaches the last offset, so the final frame holds while
	 * the timer runs.
	 */
	private boolean animDone = false;
	/**
	 * Guards countDead so it runs once per pass through step 4.
	 */
	private boolean initialized;
	
	/**
	 * deadCount holds the fallen heroes counted at the start of step 4; deadTally is countDead's
	 * running total and must be 0 before each count, which drawHits restores.
	 */
	int deadCount;
	int deadTally;
	
	int randomEvent;
	
	/**
	 * 1 to 4 for the hero field applyStatus filled this action, 0 for none; picks the message in
	 * updateStatusEffect.
	 */
	private int statusKind;
	
	private int statusTarget;
	
	/**
	 * When set, updateRecover skips the low-health check and goes straight to the attack steps.
	 */
	public static boolean paused;
	
	public void setParty(BattleScene b) 
	{
		party = b;
	}
	
	public void setHeroes(Vector v) 
	{
		heroes = v;
	}
	
	public void setSkillManager(SkillManager s)
	{
		skillManager = s;
	}
	
	public void rollTurn() 
	{
		// Rolls 6..100, which is 95%, go to the action steps, where drawTarget computes the damage
		// once it has picked the target. Rolls 1..5 go to updateRecover.
		roll = GameUtils.randomRange(1, 100);
		if(roll > 5) 
		{
			stepState = 1;
		}
		else 
		{
			stepState = 2;
		}
	}
	
	/**
	 * Reads the acting unit's skill for slot type 2, 3 or 4, loads its row and checks its target
	 * type. A heal (targetType 1) picks one random unit and targets it only if its health is at
	 * most 30% of max; with max 200 the limit is 60, so 60 qualifies and 61 does not. A summon
	 * (targetType 3) goes ahead only while fewer than two units are present. Either failure sets
	 * phase 1, a plain attack.
	 */
	public void useSkill(int type) 
	{
		int skill = 0;
		int roll = 0;
		
		switch(type) 
		{
			case 2:
				skill = ((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getSkill1();
				
				break;
			case 3:
				skill = ((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getSkill2();
				
				break;
			case 4:
				skill = ((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getSkill3();
				
				break;
		}
		
		// For the id 0xffff, phase becomes 1 but stepState stays 0, so the next updateTurn runs
		// resetBattle again and rolls a fresh phase.
		if(skill != 0xffff) 
		{
			roll = GameUtils.randomRange(0, 99);
			loadSkill(skill);
			
			switch(targetType) 
			{
				case 1:
					int index = GameUtils.randomRange(0, party.activeUnits.size() - 1);
	
					if(((BattleUnit)party.activeUnits.elementAt(index)).getHealth() <= ((BattleUnit)party.activeUnits.elementAt(index)).getMaxHealth() * 30 / 100) 
					{
						targetIndex = index;
					}
					else 
					{
						phase = 1;
					}
					break;
				case 3:
					if(party.activeUnits.size() >= 2) 
					{
						phase = 1;
					}
					break;
			}
			// A skill that fell back to a plain attack keeps none of its scope or type.
			if(phase == 1) 
			{
				targetScope = 0;
				skillType = 0;
			}
			// Set for every loaded skill, fallbacks included, so the attack steps run next with
			// phase as decided above.
			stepState = 1;
		}
		else 
		{
			phase = 1;
		}
	}
	
	/**
	 * Fills the skill fields from the row in /allSkill.db keyed by the id as text: columns 3, 4,
	 * 5, 6, 10, 11 and 12 give name, target type, scope, ailment, skill type, effect spec and
	 * delay. Integer.parseInt throws NumberFormatException on a non-numeric cell.
	 */
	public void loadSkill(int skill) 
	{
		String types = StringTable.getString("/allSkill.db", String.valueOf(skill), 4);
		this.targetType = Integer.parseInt(types);
		
		String skillType = StringTable.getString("/allSkill.db", String.valueOf(skill), 10);
		this.skillType = Integer.parseInt(skillType);
		
		String sprites = StringTable.getString("/allSkill.db", String.valueOf(skill), 11);
		String ailment = StringTable.getString("/allSkill.db", String.valueOf(skill), 6);
		this.ailment = Integer.parseInt(ailment);
		
		String direction = StringTable.getString("/allSkill.db", String.valueOf(skill), 5);
		this.targetScope = Integer.parseInt(direction);
		
		String name = StringTable.getString("/allSkill.db", String.valueOf(skill), 3);
		this.effectName = name;
		
		String delay = StringTable.getString("/allSkill.db", String.valueOf(skill), 12);
		this.animDelay = Integer.parseInt(delay);
		
		// battlePanel parses the spec into its own effectValues array, and the field below then
		// refers to that same array.
		party.battlePanel.parseEffectValues(sprites);
		
		this.effectValues = party.battlePanel.effectValues;
	}
	
	/**
	 * Starts a new action: rolls phase 1 to 4 and the accuracy roll, and clears SkillManager and
	 * SkillController state and the skill fields, so nothing from the last skill carries over
	 * before runAction or loadSkill set them again.
	 */
	public void resetBattle() 
	{
		phase = GameUtils.randomRange(1, 4);
		
		accuracyRoll = GameUtils.randomRange(0, 99);
		
		skillManager.initialized = false;
		
		SkillManager.selectedIndex = 0;
		SkillManager.stepIndex = 0;
		SkillManager.timer = 0;
		SkillManager.waiting = false;
		SkillController.bounceDone = false;
		
		skillManager.finished = false;
		SkillManager.pending = false;
		skillManager.frameCount = 0;
		
		skillType = 0;
		targetScope = 0;
		targetType = 0;
		ailment = 0;
		
		// drawHits may have raised the text baseline, so it is restored here.
		UiResources.textY = UiResources.defaultTextY;
	}

	/**
	 * Handles the acting unit's status before its turn. A stunned unit shows message 37 until the
	 * timer expires, gains a stun turn, and its turn is skipped by incrementing enemyIndex; stun
	 * clears once the count reaches 1, so it skips one turn. A bleeding unit goes to subState 2,
	 * which deducts bleed, runs updateCure, then continues with the normal turn.
	 */
	public void updateFighter(ScreenGraphics g) 
	{
		switch(subState) 
		{
			case 0:
				if(((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getStun() == 0)
				{
					if(((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getBleed() != 0)
					{
						// Example: health 85 gives 8 per tick; integer division gives 0 for health
						// below 10.
						chargeLevel = ((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getHealth() / 10;
						if(chargeLevel < 0) 
						{
							chargeLevel = 2;
						}
						
						subState = 2;
					}
					else 
					{
						subState = 1;
					}
				}
				else 
				{
					UiResources.messageTimer.tick();
					UiResources.messageTimer.setPeriod(4);
					
					if(!UiResources.messageTimer.isExpired()) 
					{
						UiResources.drawEventMessage(g, 37, 
							((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getTitle(), null, 0);
					}
					else 
					{
						((BattleUnit)party.activeUnits.elementAt(enemyIndex)).addStunTurns(1);
						
						if(((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getStunTurns() == 1) 
						{
							((BattleUnit)party.activeUnits.elementAt(enemyIndex)).setStun(0);
							((BattleUnit)party.activeUnits.elementAt(enemyIndex)).setStunTurns(0);
						}
						enemyIndex++;
					}
				}
				break;
			case 1:
				updateTurn(g);
				break;
			case 2:
				if(subPhase == 0) 
				{
					if(trySpend(g, enemyIndex, chargeLevel)) 
					{
						// chargeCount stays 1 through the cure step; subPhase 2 or endTurn puts it
						// back to 0.
						party.battlePanel.chargeCount = 1;
						party.battlePanel.applyStatusToFighter(enemyIndex);
						
						subPhase = 1;
					}
				}
				else if(subPhase == 1) 
				{
					// updateCure either ends the turn through endTurn or sets subPhase 2 when no
					// unit is in mode 6.
					updateCure(g);
				}
				else if(subPhase == 2) 
				{
					subState = 1;
					party.battlePanel.chargeCount = 0;
					
					subPhase = 0;
				}
				break;
		}
	}
	
	/**
	 * Any path that sets stepState 0 makes the next call roll a fresh action here.
	 */
	public void updateTurn(ScreenGraphics g) 
	{
		switch(stepState) 
		{
			case 0:
				resetBattle();
				runAction(this.phase);
				break;
			case 1:
				updateSteps(g);
				break;
			case 2:
				updateRecover(g);
				break;
		}
	}
	
	/**
	 * A sealed unit cannot use its skill: each attempt adds a seal turn, the seal clears on the
	 * third, and the unit falls back to a plain attack.
	 */
	public void runAction(int type) 
	{
		switch(type) 
		{
			case 1:
				rollTurn();
				break;
			case 2:
			case 3:
			case 4:
				if(((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getSeal() == 0) 
				{
					useSkill(type);
				}
				else 
				{
					((BattleUnit)party.activeUnits.elementAt(enemyIndex)).addSealTurns(1);
					
					if(((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getSealTurns() == 3) 
					{
						((BattleUnit)party.activeUnits.elementAt(enemyIndex)).setSeal(0);
						((BattleUnit)party.activeUnits.elementAt(enemyIndex)).setSealTurns(0);
					}
					phase = 1;
					rollTurn();
				}
				break;
		}
	}
	
	/**
	 * Plain attacks use the unit's attack against physical defense, doubled when accuracyRoll is
	 * below 10, so attack 40 becomes 80. Skills use the same attack, and calcDamage picks resist
	 * because phase is 2 or more. Scope 0 stores one value in damage; scope 1 fills damages for
	 * every hero, fallen ones included.
	 */
	public void computeDamage() 
	{
		int attack = 0;
		
		if(phase < 2) 
		{
			attack = ((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getAttack();
			if(accuracyRoll < 10) 
			{
				attack *= 2;
			}
			
			damage = calcDamage(heroIndex, attack);
		}
		else 
		{
			attack = ((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getAttack();
			
			switch(targetScope) 
			{
				case 0:
					damage = calcDamage(heroIndex, attack);
					break;
				case 1:
					// The array is sized and indexed by hero position at this moment. drawHits
					// and applyHits read damages[i] by the same positions, so the heroes vector
					// must not change size between this call and applyHits.
					damages = new int[heroes.size()];
					for(int i = 0; i < heroes.size(); i++) 
					{
						damages[i] = calcDamage(i, attack);
					}
					break;
			}
		}
	}
	
	/**
	 * Shows message 34 with the unit's title and mode as its value, returning false until the
	 * shared timer expires, so the caller repeats the call. On expiry it deducts mode from health,
	 * adds a bleed turn, clears bleed on the third, and returns true.
	 */
	public boolean trySpend(ScreenGraphics g, int member, int mode) 
	{
		UiResources.messageTimer.tick();
		UiResources.messageTimer.setPeriod(4);
		
		if(!UiResources.messageTimer.isExpired()) 
		{
			UiResources.drawEventMessage(g, 34, 
					((BattleUnit)party.activeUnits.elementAt(member)).getTitle(), null, mode);
			
			return false;
		}
		
		((BattleUnit)party.activeUnits.elementAt(member)).addHealth(-mode);
		((BattleUnit)party.activeUnits.elementAt(member)).addBleedTurns(1);
		
		if(((BattleUnit)party.activeUnits.elementAt(member)).getBleedTurns() == 3) 
		{
			((BattleUnit)party.activeUnits.elementAt(member)).setBleed(0);
			((BattleUnit)party.activeUnits.elementAt(member)).setBleedTurns(0);
		}
		return true;
	}
	
	public boolean pickTarget() 
	{
		// Each call rerolls. A target whose health bonus is 3 is rejected and the call returns
		// false. The true result, and with it actionStep 1, comes only once a roll lands on a
		// hero whose bonus is not 3.
		heroIndex = GameUtils.randomRange(0, heroes.size() - 1);
		
		if(((PlayerStats)heroes.elementAt(heroIndex)).getHealthBonus() == 3) 
		{
			heroIndex++;
			
			if(heroIndex > heroes.size() - 1) 
			{
				heroIndex = 0;
			}
		
			return false;
		}
		
		return true;
	}
	
	/**
	 * Steps run in order: 0 announce and target, 1 attack animation and hit roll, 2 effect, 3 wait
	 * for the hit flag, 4 damage numbers, 5 apply damage, 6 fallen-hero messages, 7 ailment
	 * message, 8 next member. Each step advances by setting actionStep, and the attacker's message
	 * stays drawn through steps 0 to 3.
	 */
	public void updateSteps(ScreenGraphics g) 
	{
		switch(actionStep) 
		{
			case 0:
				drawTarget(g);
				break;
			case 1:
				drawTarget(g);
				advanceCharge();
				break;
			case 2:
				drawTarget(g);
				updateAttack(g);
				break;
			case 3:
				drawTarget(g);
				applyDamage();
				break;
			case 4:
				if(!initialized) 
				{
					deadCount = countDead();
					initialized = true;
				}
				
				// In an all-target attack on three heroes, the attacker's message is drawn only
				// if some hero is already dead. This leaves room for the stacked hit lines.
				if(!(heroes.size() == 3 && targetScope == 1)) 
				{
					drawTarget(g);
				}
				else if(heroes.size() == 3 && targetScope == 1) 
				{
					if(deadCount > 0) 
					{
						drawTarget(g);
					}
				}
				
				drawHits(g);
				break;
			case 5:
				applyHits();
				break;
			case 6:
				updateRevive(g);
				break;
			case 7:
				updateStatusEffect(g);
				break;
			case 8:
				nextMember();
				break;
		}
	}
	
	/**
	 * Message 16 is a plain attack, 17 a doubled one and 18 a skill with its name. If every hero
	 * has health bonus 3, pickTarget never returns true and actionStep stays 0.
	 */
	public void drawTarget(ScreenGraphics g) 
	{
		int message = 0;
		
		if(phase < 2) 
		{
			if(accuracyRoll < 10) 
			{
				message = 17;
			}
			else 
			{
				message = 16;
			}
		}
		else 
		{
			message = 18;
		}

		UiResources.drawEventMessage(g, message, 
				((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getTitle(), effectName, 0);
		
		if(!introShown) 
		{
			if(pickTarget()) 
			{
				// Damage is computed against the target just picked. Ally and summon skills deal
				// none.
				if(phase < 2 || targetType == 0) 
				{
					computeDamage();
				}
				actionStep = 1;
				introShown = true;
			}
			else 
			{
				// This result is not used; introShown stays false, so the next frame rolls again.
				pickTarget();
			}
		}
	}
	
	/**
	 * Plays the unit's mode 4 animation each frame until its finished flag is set. The hit roll
	 * happens only on the first frame, guarded by the static actionStarted, because rollHit also
	 * spends blind and evasion boost turns.
	 */
	public void advanceCharge() 
	{
		if(actionStarted == 0) 
		{
			((BattleUnit)party.activeUnits.elementAt(enemyIndex)).setModelState(1);
			dodged = rollHit();
			
			actionStarted = 1;
		}
		
		((BattleUnit)party.activeUnits.elementAt(enemyIndex)).setMode(4);
		
		if(((BattleUnit)party.activeUnits.elementAt(enemyIndex)).finished) 
		{
			((BattleUnit)party.activeUnits.elementAt(enemyIndex)).setModelState(0);
			actionStep = 2;
			
			((BattleUnit)party.activeUnits.elementAt(enemyIndex)).setMode(1);
			Highlight.pulsing = false;
			Highlight.showBorder = false;
		}
	}
	
	/**
	 * Adds two new units from /enemy.db, lays out all fighters, hands the array to the scene and
	 * panel, and ends the turn.
	 */
	public void addEnemies() 
	{
		BattleUnit a = createEnemy("/enemy.db", 1, 1, 84, 84);
		BattleUnit b = createEnemy("/enemy.db", 1, 1, 86, 86);
		
		// The first insert shifts every fighter in activeUnits one slot right, so the acting
		// member moves from enemyIndex to enemyIndex + 1. The second index is counted after that
		// shift, and insertElementAt accepts any index up to size(). With one fighter present, the
		// list has size 2 after the first insert, so index 2 appends at the end.
		party.activeUnits.insertElementAt(a, 0);
		party.activeUnits.insertElementAt(b, 2);
		
		BattleUnit[] fighters = new BattleUnit[party.activeUnits.size()];
		party.activeUnits.copyInto(fighters);
		BattleUnit.layoutUnits(fighters, fighters.length);
		
		party.units = fighters;
		party.battlePanel.setFighters(fighters);
		
		for(int i = 0; i < fighters.length; i++) 
		{
			party.units[i].setMode(1);
		}
		// This keeps enemyIndex on the acting member after the shift at index 0. nextMember then
		// advances past that member. Only the units array is sorted, so activeUnits keeps its
		// insertion order.
		enemyIndex++;
		nextMember();
	}
	
	/**
	 * Draws a count in [minCount, maxCount] and builds that many units, each loading stats from
	 * file at a row drawn from [minIndex, maxIndex]. Only the last unit is returned, and a count
	 * of 0 returns null. addEnemies passes equal bounds, so each of its calls builds one fixed
	 * unit.
	 */
	public static BattleUnit createEnemy(String file, int minCount, int maxCount, 
								int minIndex, int maxIndex) 
	{
		BattleUnit a = null;
		
		int level = 0;
		int amount = 0;
		
		amount = GameUtils.randomRange(minCount, maxCount);
		
		for(int i = 0; i < amount; i++) 
		{
			level = GameUtils.randomRange(minIndex, maxIndex);
			
			a = new BattleUnit();
			a.loadStats(file, level);
		}
		return a;
	}

	/**
	 * Plain path: with dodged true it goes straight to step 3; otherwise message 19 and the icon
	 * bounce play and nextMember ends the turn with no damage. Skill path: while pending is 0 the
	 * SkillManager stage runs each frame at the target's position; afterwards targetType 0 moves
	 * to step 3 and targetType 1 heals.
	 */
	public void updateAttack(ScreenGraphics g) 
	{
		if(phase < 2) 
		{
			if(dodged) 
			{
				actionStep = 3;
			}
			else 
			{
				UiResources.drawEventMessage(g, 19, 
						((PlayerStats)heroes.elementAt(heroIndex)).getName(), null, 0);

				UiResources.drawTenIcon(g, ((PlayerStats)heroes.elementAt(heroIndex)).getScreenX() + 10,  
										((PlayerStats)heroes.elementAt(heroIndex)).getScreenY() + 18 -
										frameOffsets[frameIndex]);
				
				
				if(!animDone) 
				{
					frameIndex++;
				}
				
				// Period 1 holds the last frame for one timer period before the turn ends.
				if(frameIndex == frameOffsets.length - 1) 
				{
					animDone = true;
					UiResources.messageTimer.tick();
					UiResources.messageTimer.setPeriod(1);
					
					if(UiResources.messageTimer.isExpired()) 
					{
						nextMember();
						frameIndex = 0;
						waiting = false;
					}
				}
			}
		}
		else 
		{
			if(pending == 0) 
			{
				switch(targetType) 
				{
					case 0:
						switch(targetScope) 
						{
							case 0:
								int x = ((PlayerStats)heroes.elementAt(heroIndex)).getScreenX();
								int y = ((PlayerStats)heroes.elementAt(heroIndex)).getScreenY();
								
								skillManager.updateStage(g, this, skillType, effectValues, x + 15, y + 15);
								
								// For skillType 1 the stage also shows the doubled number through
								// showDamage.
								if(skillType == 1) 
								{
									showDamage(g, damage * 2, x, y);
								}
								break;
							case 1:
								for(int i = 0; i < heroes.size(); i++) 
								{
									if(((PlayerStats)heroes.elementAt(i)).getHealthBonus() == 3) 
									{
									}
									else 
									{
										x = ((PlayerStats)heroes.elementAt(i)).getScreenX() + 15;
										y = ((PlayerStats)heroes.elementAt(i)).getScreenY() + 15;
										
										skillManager.updateStage(g, this, skillType, effectValues, x, y);
									}
								}
								break;
						}
						break;
					case 1:
						int x = ((BattleUnit)party.activeUnits.elementAt(targetIndex)).getX();
						int y = ((BattleUnit)party.activeUnits.elementAt(targetIndex)).getY();
						
						skillManager.updateStage(g, this, skillType, effectValues, x, y);
						
						break;
					case 3:
						// addEnemies calls nextMember, which resets pending and actionStep, so it
						// runs once per action.
						addEnemies();
						break;
				}
			}
			else 
			{
				switch(targetType) 
				{
					case 0:
						actionStep = 3;
						break;
					case 1:
						// Heals 60% of max health: max 150 heals 90.
						int amount = ((BattleUnit)party.activeUnits.elementAt(targetIndex)).getMaxHealth() * 6 / 10;
						((BattleUnit)party.activeUnits.elementAt(targetIndex)).addHealth(amount);
						
						((BattleUnit)party.activeUnits.elementAt(enemyIndex)).setMode(1);
						nextMember();
						break;
				}
			}
		}
	}

	/**
	 * Advances the bounce one frame on each even, nonzero SkillManager.timer value, so the number
	 * rises at half the timer rate. The increment comes before the draw, so offset 0 is never
	 * used; at offset 9 it resets frameIndex and the timer and sets bounceDone.
	 */
	public void showDamage(ScreenGraphics g, int damage, int x, int y)
	{
		if(SkillManager.timer > 0 && SkillManager.timer % 2 == 0) 
		{
			frameIndex++;
			
			UiResources.drawImageText(g, UiResources.loseBloodImage,
					"-" + String.valueOf(damage), x, y + 10 - frameOffsets[frameIndex], 14, 14);
			
			if(frameIndex == frameOffsets.length - 1) 
			{
				frameIndex = 0;
				
				SkillController.bounceDone = true;
				SkillManager.timer = 0;
			}
		}
	}
	
	/**
	 * Sets health bonus 2 on each target every frame and moves to step 4 only when
	 * PlayerStats.sequenceDone is set, clearing that flag so the next action waits again.
	 */
	public void applyDamage() 
	{
		switch(targetScope) 
		{
			case 0:
				((PlayerStats)heroes.elementAt(heroIndex)).setHealthBonus(2);
				break;
			case 1:
				for(int i = 0; i < heroes.size(); i++) 
				{
					if(((PlayerStats)heroes.elementAt(i)).getHealthBonus() == 3) 
					{
					}
					else 
					{
						((PlayerStats)heroes.elementAt(i)).setHealthBonus(2);
					}
				}
				break;
		}
		if(PlayerStats.sequenceDone) 
		{
			actionStep = 4;
			PlayerStats.sequenceDone = false;
		}
	}
	
	/**
	 * Draws each target's damage line and bounce and sets its health bonus to 1; skillType 1 shows
	 * double. Once frameIndex reaches 9 it holds there, the timer runs one period, then the text
	 * and count state are reset and step 5 follows.
	 */
	public void drawHits(ScreenGraphics g) 
	{
		if(!animDone) 
		{
			frameIndex++;
		}
		
		switch(targetScope) 
		{
			case 0:
				int damage = 0;
				
				((PlayerStats)heroes.elementAt(heroIndex)).setHealthBonus(1);
				
				if(skillType == 1) 
				{
					damage = this.damage * 2;
				}
				else 
				{
					damage = this.damage;
				}
				
				UiResources.drawEventMessage(g, 21, 
						((PlayerStats)heroes.elementAt(heroIndex)).getName(), null, damage);
				
				UiResources.drawImageText(g, UiResources.loseBloodImage,
						"-" + String.valueOf(damage), 
						((PlayerStats)heroes.elementAt(heroIndex)).getScreenX(),
						((PlayerStats)heroes.elementAt(heroIndex)).getScreenY() + 10 - frameOffsets[frameIndex],
						14, 14);
				break;
			case 1:
				int index = 0;
				// skillType 1 doubles each hero's damage, as applyDamageTo does.
				int times = skillType == 1 ? 2 : 1;
				
				UiResources.textYOffset = 0;
				
				for(int i = 0; i < heroes.size(); i++) 
				{
					if(((PlayerStats)heroes.elementAt(i)).getHealthBonus() == 3) 
					{
					}
					else 
					{
						// With more than two heroes and none fallen, lines start one line higher
						// so all three fit.
						if(heroes.size() > 2 && deadCount == 0) 
						{
							UiResources.textY = UiResources.defaultTextY - MainGame.lineHeight;
						}
						
						((PlayerStats)heroes.elementAt(i)).setHealthBonus(1);

						UiResources.drawEventMessage(g, 21, 
								((PlayerStats)heroes.elementAt(i)).getName(), null, damages[i] * times);
						
						UiResources.drawImageText(g, UiResources.loseBloodImage,
								"-" + String.valueOf(damages[i] * times), 
								((PlayerStats)heroes.elementAt(i)).getScreenX(),
								((PlayerStats)heroes.elementAt(i)).getScreenY() + 10 - frameOffsets[frameIndex],
								14, 14);
						
						switch(heroes.size()) 
						{
							case 2:
							case 3:
								index++;
								UiResources.textYOffset += MainGame.lineHeight;
								
								// The line index wraps after the last living hero's line.
								// Example: with 3 heroes and 0 dead, it wraps once index exceeds
								// 2.
								if(index > heroes.size() - (deadCount + 1)) 
								{
									index = 0;
									UiResources.textYOffset = 0;
								}
								break;
						}
					}
				}
				break;
		}
		
		if(frameIndex == frameOffsets.length - 1) 
		{
			animDone = true;
			UiResources.messageTimer.tick();
			UiResources.messageTimer.setPeriod(1);
			
			if(UiResources.messageTimer.isExpired()) 
			{
				actionStep = 5;
				
				initialized = false;
				
				deadTally = 0;
				
				UiResources.textYOffset = 0;
				// textYOffset and textY are static UI state, so they are restored before the
				// next step draws text.
				UiResources.textY = UiResources.defaultTextY;
				
				frameIndex = 0;
			}
		}
	}
	
	/**
	 * applyDamageTo doubles for skillType 1 and sets actionStep 6. In scope 1, heroes with health
	 * bonus 3 are skipped and each other hero may roll an ailment.
	 */
	public void applyHits() 
	{
		switch(targetScope) 
		{
			case 0:
				applyDamageTo(heroIndex, damage);
				break;
			case 1:
				for(int i = 0; i < heroes.size(); i++) 
				{
					if(((PlayerStats)heroes.elementAt(i)).getHealthBonus() == 3) 
					{
					}
					else 
					{
						applyDamageTo(i, damages[i]);
					}
				}
				break;
		}
	}
	
	/**
	 * Adds to deadTally, not to a local, so the result is correct only when deadTally starts at 0.
	 */
	public int countDead()
	{
		for(int i = 0; i < heroes.size(); i++) 
		{
			if(((PlayerStats)heroes.elementAt(i)).getHealthBonus() == 3) 
			{
				deadTally++;
			}
		}
		
		return deadTally;
	}
	
	/**
	 * For heroes with health bonus 3 that are not yet visible, shows message 36 per hero until the
	 * timer expires, stacking lines by textYOffset and wrapping after three. Then clearDead marks
	 * them visible and step 7 follows. With no such heroes it goes to step 7 at once.
	 */
	public void updateRevive(ScreenGraphics g)
	{
		int pos = 0;
		
		if(anyDead()) 
		{	
			if(anyReviveable()) 
			{
				UiResources.textYOffset = 0;
				
				for(int i = 0; i < heroes.size(); i++) 
				{
					// Only dead heroes not yet made visible get the message. clearDead makes
					// every dead hero visible, so the message shows once per death.
					if(((PlayerStats)heroes.elementAt(i)).getHealthBonus() == 3 && 
							!((PlayerStats)heroes.elementAt(i)).isVisible()) 
					{
						UiResources.messageTimer.tick();
						UiResources.messageTimer.setPeriod(4);
						
						if(!UiResources.messageTimer.isExpired()) 
						{
							UiResources.drawEventMessage(g, 36, 
									((PlayerStats)heroes.elementAt(i)).getName(), null, 0);
							
							pos++;
							UiResources.textYOffset = pos * MainGame.lineHeight;
							
							if(pos > 2) 
							{
								UiResources.textYOffset = 0;
								pos = 0;
							}
						}
						else 
						{
							UiResources.textYOffset = 0;
							
							clearDead();
							actionStep = 7;
						}
					}
				}
			}
			else 
			{
				actionStep = 7;
			}
		}
		else 
		{
			actionStep = 7;
		}
	}
	
	/**
	 * True if any hero has health bonus 3, the value applyDamageTo sets when a hero is not alive.
	 */
	public boolean anyDead() 
	{
		for(int i = 0; i < heroes.size(); i++) 
		{
			if(((PlayerStats)heroes.elementAt(i)).getHealthBonus() == 3) 
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True if a hero with health bonus 3 has not yet been made visible.
	 */
	public boolean anyReviveable() 
	{
		for(int i = 0; i < heroes.size(); i++) 
		{
			if(((PlayerStats)heroes.elementAt(i)).getHealthBonus() == 3 && 
				!((PlayerStats)heroes.elementAt(i)).isVisible()) 
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Making these heroes visible removes them from anyReviveable, so their message is not
	 * repeated.
	 */
	public void clearDead() 
	{
		for(int i = 0; i < heroes.size(); i++) 
		{
			if(((PlayerStats)heroes.elementAt(i)).getHealthBonus() == 3) 
			{
				((PlayerStats)heroes.elementAt(i)).setVisible(true);
			}
		}
	}
	
	/**
	 * True if any unit in activeUnits is in mode 6; updateCure moves such units to mode 3.
	 */
	public boolean anyPoisoned() 
	{
		for(int i = 0; i < party.activeUnits.size(); i++) 
		{
			if(((BattleUnit)party.activeUnits.elementAt(i)).getMode() == 6) 
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each mode 6 unit shows message 35 until the shared timer expires, then moves to mode 3 and
	 * endTurn closes the turn. With no mode 6 unit, subPhase 2 lets the normal turn go on.
	 */
	public void updateCure(ScreenGraphics g)
	{
		if(anyPoisoned()) 
		{
			for(int i = 0; i < party.activeUnits.size(); i++) 
			{
				if(((BattleUnit)party.activeUnits.elementAt(i)).getMode() == 6) 
				{
					UiResources.messageTimer.tick();
					UiResources.messageTimer.setPeriod(4);
					
					if(!UiResources.messageTimer.isExpired()) 
					{
						UiResources.drawEventMessage(g, 35, 
								((BattleUnit)party.activeUnits.elementAt(i)).getTitle(), null, 0);
					}
					else 
					{
						((BattleUnit)party.activeUnits.elementAt(i)).setMode(3);
						endTurn();
					}
				}
			}
		}
		else 
		{
			subPhase = 2;
		}
	}

	/**
	 * Clears pending and chargeCount, then nextMember resets the rest and moves to the next unit.
	 */
	public void endTurn() 
	{
		pending = 0;
		party.battlePanel.chargeCount = 0;
		
		nextMember();
	}
	
	/**
	 * Shows message 37 to 40 for statusKind 1 to 4, naming the hero at statusTarget, until the
	 * timer expires; then clears statusKind and randomEvent and moves to step 8.
	 */
	public void updateStatusEffect(ScreenGraphics g)
	{
		// statusKind is set only when an ailment was applied this action, whatever later rolls did.
		if(statusKind != 0) 
		{
			UiResources.messageTimer.tick();
			UiResources.messageTimer.setPeriod(4);
			
			int effect = 0;
			
			if(!UiResources.messageTimer.isExpired()) 
			{
				for(int i = 0; i < heroes.size(); i++) 
				{
					if(((PlayerStats)heroes.elementAt(i)).getPoints() != 0) 
					{
						
					}
					
					if(((PlayerStats)heroes.elementAt(i)).getCarry() != 0) 
					{
						
					}
					
					if(((PlayerStats)heroes.elementAt(i)).getSkillPoints() != 0) 
					{
						
					}
					
					if(((PlayerStats)heroes.elementAt(i)).getSkillLevel() != 0) 
					{
						
					}
				}
				
				switch(statusKind) 
				{
					case 1:
						effect = 37;
						break;
					case 2:
						effect = 38;
						break;
					case 3:
						effect = 39;
						break;
					case 4:
						effect = 40;
						break;
				}
				
				UiResources.drawEventMessage(g, effect,
						((PlayerStats)heroes.elementAt(statusTarget)).getName(), null, 0);
			}
			else 
			{
				statusKind = 0;
				randomEvent = 0;
				
				actionStep = 8;
			}
		}
		else 
		{
			actionStep = 8;
		}
	}
	
	/**
	 * Returns true when a 1 to 100 roll exceeds a threshold from calcAttack for the hero (agility
	 * and equipment speed for plain attacks, speed and equipment weight for skills) plus
	 * rollBonus. Example: threshold 48 without blind gives true for rolls 49 to 100. Blind turns
	 * tick here and clear on the third.
	 */
	public boolean rollHit() 
	{
		int hit = GameUtils.randomRange(1, 100);
		int weight = 0;
		int skill = 0;
		
		if(phase < 2) 
		{
			weight = calcAttack(heroIndex, 0);
		}
		else 
		{
			weight = calcAttack(heroIndex, 1);
		}
		skill = rollBonus();
		
		int power = 0;
		
		if(((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getBlind() != 0) 
		{
			// With blind set, the threshold gains 70% of itself. Example: weight 40 and skill 8
			// give 48, power adds 33, and the total is 81.
			power = (weight + skill) * 70 / 100;
			
			((BattleUnit)party.activeUnits.elementAt(enemyIndex)).addBlindTurns(1);
			
			if(((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getBlindTurns() == 3) 
			{
				((BattleUnit)party.activeUnits.elementAt(enemyIndex)).setBlind(0);
				((BattleUnit)party.activeUnits.elementAt(enemyIndex)).setBlindTurns(0);
			}
		}
		
		if(hit > weight + skill + power) 
		{
			return true;
		}
		return false;
	}

	/**
	 * With an evasion boost, returns 20% of agility (agility 42 gives 8); each call spends a boost
	 * turn and the boost ends after the third.
	 */
	public int rollBonus() 
	{
		int value = 0;
		
		if(((PlayerStats)MainGame.actors.elementAt(heroIndex)).hasEvasionBoost()) 
		{
			if(phase < 2) 
			{
				value = ((PlayerStats)MainGame.actors.elementAt(heroIndex)).getAgility() * 20 / 100;
			}
			else 
			{
				value = ((PlayerStats)MainGame.actors.elementAt(heroIndex)).getAgility() * 20 / 100;
			}
			
			((PlayerStats)MainGame.actors.elementAt(heroIndex)).addEvasionBoostTurns(1);

			if(((PlayerStats)MainGame.actors.elementAt(heroIndex)).getEvasionBoostTurns() == 3) 
			{
				((PlayerStats)MainGame.actors.elementAt(heroIndex)).setEvasionBoostTurns(0);
				((PlayerStats)MainGame.actors.elementAt(heroIndex)).setEvasionBoost(false);
			}
		}
		return value;
	}
	
	/**
	 * Sums, over equipment slots 2 to 6, each equipped item's speed (mode 0) or weight (mode 1),
	 * plus the actor's agility (mode 0) or speed (mode 1). A slot whose indexOfValue is 100 adds
	 * nothing.
	 */
	public static int calcAttack(int member, int mode) 
	{
		int a = 0;
		int b = 0;
		int c = 0;
		int d = 0;
		int e = 0;
		
		EquipItem items[] = EquipInventory.getItems(member);
		
		if(EquipInventory.indexOfValue(member, 2) != 100) 
		{
			if(mode == 0) 
			{
				a = items[EquipInventory.indexOfValue(member, 2)].getSpeed();
			}
			else 
			{
				a = items[EquipInventory.indexOfValue(member, 2)].getWeight();
			}
		}
		
		if(EquipInventory.indexOfValue(member, 3) != 100) 
		{
			if(mode == 0) 
			{
				b = items[EquipInventory.indexOfValue(member, 3)].getSpeed();
			}
			else 
			{
				b = items[EquipInventory.indexOfValue(member, 3)].getWeight();
			}
		}
		
		if(EquipInventory.indexOfValue(member, 4) != 100) 
		{
			if(mode == 0) 
			{
				c = items[EquipInventory.indexOfValue(member, 4)].getSpeed();
			}
			else 
			{
				c = items[EquipInventory.indexOfValue(member, 4)].getWeight();
			}
		}
		
		if(EquipInventory.indexOfValue(member, 5) != 100) 
		{
			if(mode == 0) 
			{
				d = items[EquipInventory.indexOfValue(member, 5)].getSpeed();
			}
			else 
			{
				d = items[EquipInventory.indexOfValue(member, 5)].getWeight();
			}
		}
		
		if(EquipInventory.indexOfValue(member, 6) != 100) 
		{
			if(mode == 0) 
			{
				e = items[EquipInventory.indexOfValue(member, 6)].getSpeed();
			}
			else 
			{
				e = items[EquipInventory.indexOfValue(member, 6)].getWeight();
			}
		}
		
		int f = 0;
		
		if(mode == 0) 
		{
			f = ((PlayerStats)MainGame.actors.elementAt(member)).getAgility();
		}
		else 
		{
			f = ((PlayerStats)MainGame.actors.elementAt(member)).getSpeed();
		}
		
		
		return a + b + c + d + e + f;
	}
	
	public int calcDamage(int hero, int attack) 
	{
		int guard = 0;
		
		if(phase < 2) 
		{
			guard = calcStat(hero, 0);
		}
		else 
		{
			guard = calcStat(hero, 1);
		}
		
		// The result is the attacker's attack minus (defense stat + evade bonus), never below 10.
		// Example: attack 50, stat 30 and evade 4 give 16; attack 30 with the same stat and evade
		// gives 10.
		int damage = attack - (guard + calcEvade(hero));
		
		if(damage <= 10) 
		{
			damage = 10;
		}
		return damage;
	}
	
	/**
	 * With a defense boost, returns 20% of defense for plain attacks or of resist for skills
	 * (defense 25 gives 5); each call spends one of that hero's boost turns and the boost ends
	 * after the third.
	 */
	public int calcEvade(int member) 
	{
		int a = 0;
		
		if(((PlayerStats)MainGame.actors.elementAt(member)).hasDefenseBoost()) 
		{
			if(phase < 2) 
			{
				a = ((PlayerStats)MainGame.actors.elementAt(member)).getDefense() * 20 / 100;
			}
			else 
			{
				a = ((PlayerStats)MainGame.actors.elementAt(member)).getResist() * 20 / 100;
			}
			
			((PlayerStats)MainGame.actors.elementAt(member)).addDefenseBoostTurns(1);

			if(((PlayerStats)MainGame.actors.elementAt(member)).getDefenseBoostTurns() == 3) 
			{
				((PlayerStats)MainGame.actors.elementAt(member)).setDefenseBoost(false);
				((PlayerStats)MainGame.actors.elementAt(member)).setDefenseBoostTurns(0);
			}
		}
		return a;
	}
	
	/**
	 * Equipment bonus plus base defense (mode 0) or resist (mode 1), plus calcExtra, which is at
	 * least 1. Example: equipment 12 and defense 28 with no extra bonus give 41.
	 */
	public static int calcStat(int member, int mode) 
	{
		int a = 0;
		int b = 0;
		
		if(mode == 0) 
		{
			a = sumEquipBonus(member, mode);
			b = ((PlayerStats)MainGame.actors.elementAt(member)).getDefense();
		}
		else 
		{
			a = sumEquipBonus(member, mode);
			b = ((PlayerStats)MainGame.actors.elementAt(member)).getResist();
		}
		
		return a + b + calcExtra(member, a, b);
	}
	
	/**
	 * Sums the defense (mode 0) or range (mode 1) of items in slots 2 to 6; a slot whose
	 * indexOfValue is 100 adds nothing.
	 */
	public static int sumEquipBonus(int member, int mode) 
	{
		int a = 0;
		int b = 0;
		int c = 0;
		int d = 0;
		int e = 0;
		
		EquipItem items[] = EquipInventory.getItems(member);
		
		if(EquipInventory.indexOfValue(member, 2) != 100) 
		{
			if(mode == 0) 
			{
				a = items[EquipInventory.indexOfValue(member, 2)].getDefense();
			}
			else 
			{
				a = items[EquipInventory.indexOfValue(member, 2)].getRange();
			}
		}
		
		if(EquipInventory.indexOfValue(member, 3) != 100) 
		{
			if(mode == 0) 
			{
				b = items[EquipInventory.indexOfValue(member, 3)].getDefense();
			}
			else 
			{
				b = items[EquipInventory.indexOfValue(member, 3)].getRange();
			}
		}
		
		if(EquipInventory.indexOfValue(member, 4) != 100) 
		{
			if(mode == 0) 
			{
				c = items[EquipInventory.indexOfValue(member, 4)].getDefense();
			}
			else 
			{
				c = items[EquipInventory.indexOfValue(member, 4)].getRange();
			}
		}
		
		if(EquipInventory.indexOfValue(member, 5) != 100) 
		{
			if(mode == 0) 
			{
				d = items[EquipInventory.indexOfValue(member, 5)].getDefense();
			}
			else 
			{
				d = items[EquipInventory.indexOfValue(member, 5)].getRange();
			}
		}
		
		if(EquipInventory.indexOfValue(member, 6) != 100) 
		{
			if(mode == 0) 
			{
				e = items[EquipInventory.indexOfValue(member, 6)].getDefense();
			}
			else 
			{
				e = items[EquipInventory.indexOfValue(member, 6)].getRange();
			}
		}
		
		return a + b + c + d + e;
	}
	
	/**
	 * If the slot 6 item's column 16 in /allEquip.db is 6 or 11, returns the percent in column 15
	 * of a + b: a + b of 40 at 15 gives 6. Any result below 1, including no item, becomes 1.
	 */
	public static int calcExtra(int member, int a, int b) 
	{
		int amount = 0;
		
		EquipItem items[] = EquipInventory.getItems(member);
		
		if(EquipInventory.indexOfValue(member, 6) != 100) 
		{
			int item = items[EquipInventory.indexOfValue(member, 6)].getId();
			
			String bonus = StringTable.getString("/allEquip.db", String.valueOf(item), 16);
			if(Integer.parseInt(bonus) == 6 || Integer.parseInt(bonus) == 11) 
			{
				String extra = StringTable.getString("/allEquip.db", String.valueOf(item), 15);
				
				amount = (a + b) * Integer.parseInt(extra) / 100;
			}
		}
		if(amount < 1) 
		{
			amount = 1;
		}
		
		return amount;
	}
	
	/**
	 * Ends the action: puts the target's health bonus back to 1 unless it is 3, advances
	 * enemyIndex, and resets step and state fields so the next call starts at subState 0 and
	 * stepState 0. frameIndex and phase are left alone; resetBattle rerolls phase.
	 */
	public void nextMember() 
	{
		if(((PlayerStats)heroes.elementAt(heroIndex)).getHealthBonus() != 3) 
		{
			((PlayerStats)heroes.elementAt(heroIndex)).setHealthBonus(1);
		}
		
		enemyIndex++;
		
		actionStep = 0;
		introShown = false;
		animDone = false;
		
		pending = 0;
		stepState = 0;
		
		targetScope = 0;
		
		actionStarted = 0;
		
		subPhase = 0;
		targetScope = 0;
		
		subState = 0;
	}
	
	/**
	 * A hero no longer alive gets health bonus 3; a living hero hit by a skill rolls an ailment.
	 * The step moves to 6 in both cases.
	 */
	public void applyDamageTo(int member, int damage) 
	{
		if(skillType == 1) 
		{
			((PlayerStats)heroes.elementAt(member)).addHealth(-damage * 2);
		}
		else 
		{
			((PlayerStats)heroes.elementAt(member)).addHealth(-damage);
		}
		
		if(!((PlayerStats)heroes.elementAt(member)).isAlive()) 
		{
			((PlayerStats)heroes.elementAt(member)).setHealthBonus(3);
		}
		else 
		{
			if(phase >= 2) 
			{
				rollStatusEffect(member);
			}
		}
		
		actionStep = 6;
	}

	/**
	 * An ailment lands when randomEvent, drawn from 1 to 10, is 1. Ailment 1 to 4 choose that
	 * field; 5 chooses one of the four at random.
	 */
	public void rollStatusEffect(int member)
	{
		if(ailment != 0) 
		{
			randomEvent = GameUtils.randomRange(1, 10);
			
			if(randomEvent == 1) 
			{
				switch(ailment) 
				{
					case 1:
					case 2:
					case 3:
					case 4:
						applyStatus(member, ailment);
						break;
					case 5:
						applyStatus(member, GameUtils.randomRange(1, 4));
						break;
				}
			}
		}
	}
	
	/**
	 * Stores ailment into one of four hero fields chosen by slot, only if that field is 0, so an
	 * existing value is never replaced; with ailment 5 the chosen field gets 5. Records kind and
	 * target for updateStatusEffect.
	 */
	public void applyStatus(int member, int slot)
	{
		switch(slot) 
		{
			case 1:
				if(((PlayerStats)heroes.elementAt(member)).getPoints() == 0) 
				{
					((PlayerStats)heroes.elementAt(member)).setPoints(ailment);
					statusKind = 1;
					statusTarget = member;
				}
				break;
			case 2:
				if(((PlayerStats)heroes.elementAt(member)).getCarry() == 0) 
				{
					((PlayerStats)heroes.elementAt(member)).setCarry(ailment);
					
					statusKind = 2;
					statusTarget = member;
				}
				break;
			case 3:
				if(((PlayerStats)heroes.elementAt(member)).getSkillPoints() == 0) 
				{
					((PlayerStats)heroes.elementAt(member)).setSkillPoints(ailment);
					
					statusKind = 3;
					statusTarget = member;
				}
				break;
			case 4:
				if(((PlayerStats)heroes.elementAt(member)).getSkillLevel() == 0) 
				{
					((PlayerStats)heroes.elementAt(member)).setSkillLevel(ailment);
					statusKind = 4;
					statusTarget = member;
				}
				break;
		}
	}
	
	/**
	 * Reached from rollTurn's 1 to 5 path. Below a tenth of max health (max 200: under 20) it
	 * shows message 49, then sets mode 5 and stepState 0, so the next updateTurn rolls a new
	 * action. Otherwise, or while paused, stepState 1 runs the attack steps. With no active units
	 * nothing changes.
	 */
	public void updateRecover(ScreenGraphics g)
	{
		if(party.activeUnits.size() > 0)
		{
			if(!paused) 
			{
				// Low energy: show the message until it is dismissed, then switch to recovery
				if(((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getHealth() < 
						((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getMaxHealth() / 10) 
				{
					UiResources.messageTimer.tick();
					UiResources.messageTimer.setPeriod(4);
					
					if(!UiResources.messageTimer.isExpired()) 
					{
						UiResources.drawEventMessage(g, 49, 
							((BattleUnit)party.activeUnits.elementAt(enemyIndex)).getTitle(), null, 0);
					}
					else 
					{
						stepState = 0;
						((BattleUnit)party.activeUnits.elementAt(enemyIndex)).setMode(5);
						
						subPhase = 0;
					}
				}
				else 
				{
					stepState = 1;
				}
			}
			else 
			{
				stepState = 1;
			}
		}
	}
}
