/*
 * Keeps three static lists of Skill records and drives the per-frame skill animations. addSkill
 * builds each Skill from /allSkill.db through the load methods and appends it to the list chosen
 * by a type of 0, 1 or 2; the static getters filter or copy those lists. clearSkills drops lists
 * or moves them down one place through promoteSecond and promoteThird. On the animation side,
 * updateByState and updateStage dispatch on a mode number to routines that move, update and paint
 * a shared static Particle, then set a skill phase or controller.pending once that particle stops
 * being active. loadSprites has to run before any animation, because every Overlay is built from
 * spriteSheet, and the static flags pending, waiting, stepIndex and timer are shared by every
 * instance.
 */
package unnamed;

import java.util.Vector;

public class SkillManager
{
	/**
	 * Static, so every manager plays through this one main Particle; initAnimation creates it when
	 * this instance's initialized flag is false, and releaseAnimations sets it back to null.
	 */
	static Particle       animation;
	public static Overlay        spriteSheet;
	public boolean    initialized;
	public boolean    secondaryInitialized;
	/**
	 * Holds the particles from spawnSprites in mode 2; allEffectsDone reports true only when each
	 * of them has finished, and an empty vector counts as done.
	 */
	public Vector       effects = new Vector();

	public boolean    secondaryDone;

	public boolean      finished;

	/**
	 * Stays true after playEffect or prepare has done its one-time setup, until a sequence step or
	 * runState clears it again.
	 */
	public static boolean  pending;
	/**
	 * Makes stepIndex advance once per finished animation instead of once per frame while the
	 * bounce is awaited.
	 */
	public static boolean  waiting;
	public static int      stepIndex;
	/**
	 * Set to twice the new step index at each step and back to 0 when a sequence ends.
	 */
	public static int      timer = 0;
	int             frameCount;

	Particle     secondaryAnimation;
	Particle     tertiaryAnimation;

	static public int     selectedIndex;

	static public Vector    skillsFirst;
	static public Vector    skillsSecond;
	static public Vector    skillsThird;


	/**
	 * The lists are static, so building any manager replaces them and drops every skill added
	 * before.
	 */
	public SkillManager()
	{
		skillsFirst    = new Vector();
		skillsSecond   = new Vector();
		skillsThird    = new Vector();
	}

	/* Loaders of the Skill fields */

	public void loadRank(Skill stats, int skillId)
	{
		// Each loader reads one column of the /allSkill.db row keyed by the skill id. The numeric
		// columns throw NumberFormatException if the field is not an integer.
		stats.setRank(Integer.parseInt(StringTable.getString("/allSkill.db",String.valueOf(skillId),2)));
	}
	public void loadName(Skill stats, int skillId)
	{
		stats.setName(StringTable.getString("/allSkill.db",String.valueOf(skillId),3));
	}
	public void loadPhysicalPercent(Skill stats, int skillId)
	{
		stats.setPhysicalPercent(Integer.parseInt(StringTable.getString("/allSkill.db",String.valueOf(skillId),12)));
	}
	public void loadMartialPercent(Skill stats, int skillId)
	{
		stats.setMartialPercent(Integer.parseInt(StringTable.getString("/allSkill.db",String.valueOf(skillId),13)));
	}
	public void loadEffectChance(Skill stats, int skillId)
	{
		stats.setEffectChance(Integer.parseInt(StringTable.getString("/allSkill.db",String.valueOf(skillId),7)));
	}

	/* Add a skill to a skill array */

	public void addSkill(int type, int skillId)
	{
		Skill stats = new Skill();
		stats.setId(skillId);
		loadName(stats,   skillId);
		loadRank(stats,  skillId);
		loadPhysicalPercent(stats, skillId);
		loadMartialPercent(stats, skillId);
		loadEffectChance(stats, skillId);
		// Grade, required mastery and mana cost take fixed values of 1, 20 and 30, not values from
		// the database.
		stats.setGrade(1);
		stats.setRequiredMastery(20);
		stats.setManaCost(30);

		Vector vstats;
		vstats = new Vector();

		// For a type outside 0 to 2 the skill goes into the fresh local vector and is lost.
		switch(type)
		{
			case 0: { vstats = skillsFirst; break; }
			case 1: { vstats = skillsSecond; break; }
			case 2: { vstats = skillsThird; break; }
		}

		// Add this skill's values into its array
		vstats.addElement(stats);
	}

	/**
	 * Matches on skill id. An unknown type searches an empty list and returns false.
	 */
	public static boolean hasSkill(int type, int skillId)
	{
		Vector vstats;
		vstats = new Vector();

		switch(type)
		{
			case 0: { vstats = skillsFirst; break; }
			case 1: { vstats = skillsSecond; break; }
			case 2: { vstats = skillsThird; break; }
		}

		// Determine if the specified skill id is for a skill in this skill list.
		boolean test = false;

		for(int i = 0; i < vstats.size(); i++)
		{
			if(((Skill) vstats.elementAt(i)).getId() == skillId)
			{
				test = true;
				break;
			}
		}

		return test;
	}

	/* Access skill arrays */

	public static String[] getSkillNames(int type, int power)
	{
		Vector vstats;
		vstats = new Vector();

		switch(type)
		{
			case 0: { vstats = skillsFirst; break; }
			case 1: { vstats = skillsSecond; break; }
			case 2: { vstats = skillsThird; break; }
		}

		String[] names;
		Vector list;
		list = new Vector();

		// Filters on rank equal to power; with ranks 1, 2, 1 and power 1, the result is the first
		// and third names in list order.
		for(int i = 0; i < vstats.size(); i++)
		{
			if(((Skill) vstats.elementAt(i)).getRank() == power)
			{
				list.addElement(((Skill) vstats.elementAt(i)).getName());
			}
		}

		names = new String[list.size()];
		list.copyInto(names);
		return names;
	}

	/**
	 * Ids pass through strings and back, so the result is the ids of the skills whose rank
	 * equals power, in list order.
	 */
	public static int[] getSkillIdsOfType(int type, int power)
	{
		Vector vstats;
		vstats = new Vector();

		switch(type)
		{
			case 0: { vstats = skillsFirst; break; }
			case 1: { vstats = skillsSecond; break; }
			case 2: { vstats = skillsThird; break; }
		}

		String[] strings;
		Vector   stringV;
		stringV = new Vector();

		for(int i = 0; i < vstats.size(); i++)
		{
			if(((Skill) vstats.elementAt(i)).getRank() == power)
			{
				stringV.addElement(String.valueOf(((Skill) vstats.elementAt(i)).getId()));
			}
		}

		strings = new String[stringV.size()];
		stringV.copyInto(strings);

		int[] numbers = new int[strings.length];
		for(int i = 0; i < strings.length; i++)
			numbers[i] = Integer.parseInt(strings[i]);

		return numbers;
	}

	public static int[] getAllSkillIds(int type)
	{
		Vector vstats;
		vstats = new Vector();

		switch(type)
		{
			case 0: { vstats = skillsFirst; break; }
			case 1: { vstats = skillsSecond; break; }
			case 2: { vstats = skillsThird; break; }
		}

		int[] numbers = new int[vstats.size()];

		for(int i = 0; i < vstats.size(); i++)
		{
			numbers[i] = ((Skill) vstats.elementAt(i)).getId();
		}

		return numbers;
	}

	public static String[] getAllSkillNames(int type)
	{
		Vector vstats;
		vstats = new Vector();

		switch(type)
		{
			case 0: { vstats = skillsFirst; break; }
			case 1: { vstats = skillsSecond; break; }
			case 2: { vstats = skillsThird; break; }
		}

		String[] names = new String[vstats.size()];

		for(int i = 0; i < vstats.size(); i++)
		{
			names[i] = ((Skill) vstats.elementAt(i)).getName();
		}

		return names;
	}

	public static Skill[] getSkills(int type)
	{
		Vector vstats;
		vstats = new Vector();

		switch(type)
		{
			case 0: { vstats = skillsFirst; break; }
			case 1: { vstats = skillsSecond; break; }
			case 2: { vstats = skillsThird; break; }
		}

		// copyInto copies references, so changes to the returned Skill objects show in the list.
		Skill[] skills = new Skill[vstats.size()];
		vstats.copyInto(skills);

		return skills;
	}

	/* Create a new skill array */

	public void resetList(int type)
	{
		switch(type)
		{
			case 0: { skillsFirst  = new Vector(); break; }
			case 1: { skillsSecond = new Vector(); break; }
			case 2: { skillsThird  = new Vector(); break; }
		}
	}

	/**
	 * Here the list number runs from 1 to 3, not 0 to 2 as in the getters, and for types 2 and 3
	 * option picks between moving and removing; any other type does nothing.
	 */
	public void clearSkills(int type, int option)
	{
		switch(type)
		{
			case 1:
			{
				// remove all 1st rank skills
				skillsFirst.removeAllElements();
				break;
			}
			case 2:
			{
				// move 2nd rank skills to the 1st rank list, or remove all 2nd rank skills
				if(option == 0)
					promoteSecond();
				else
					skillsSecond.removeAllElements();
				break;
			}
			case 3:
			{
				// move 2nd and 3rd rank skills down one list each
				if(option == 0)
				{
					promoteSecond();
					promoteThird();
				}
				// move 3rd rank skills to the 2nd rank list
				else if(option == 1)
					promoteThird();
				// remove all 3rd rank skills
				else
					skillsThird.removeAllElements();
			}
		}
	}

	public void promoteSecond()
	{
		// replace 1st rank skills with 2nd rank skills and remove all 2nd rank skills
		Skill[] skills = new Skill[skillsSecond.size()];
		// The copy must come before removeAllElements; with second holding A and B and first
		// holding C, first ends as A, B and second ends empty.
		skillsSecond.copyInto(skills);
		skillsFirst  = new Vector();
		skillsSecond.removeAllElements();

		for(int i = 0; i < skills.length; i++)
		{
			skillsFirst.addElement(skills[i]);
		}
	}

	public void promoteThird()
	{
		// replace 2nd rank skills with 3rd rank skills and remove all 3rd rank skills
		Skill[] skills = new Skill[skillsThird.size()];
		skillsThird.copyInto(skills);
		skillsSecond = new Vector();
		skillsThird.removeAllElements();

		for(int i = 0; i < skills.length; i++)
		{
			skillsSecond.addElement(skills[i]);
		}
	}

	// START OF RUN-TIME ANIMATION METHODS

	public static void loadSprites()
	{
		 // Must run before initAnimation, spawnSprites or mode 4, since each builds an Overlay
		 // from spriteSheet.
		 spriteSheet = MapScene.loadSprite("/picture/skill.sprite","/picture/skill.png");
	}

	public void initAnimation()
	{
		if(!initialized)
		{
			animation = new Particle();
			Overlay sprite = new Overlay(spriteSheet        );
			animation.setSprite(sprite);
			initialized = true;
		}
	}

	public void addEffect(Particle e)
	{
		effects.addElement(e);
	}

	public void updateByState(ScreenGraphics g, int test, SkillController skill, int x, int y)
	{
		// Mode 2 skips the main particle because it draws only the particles spawned into effects.
		if(test != 2)
			initAnimation();
		switch(test)
		{
			case 1: { runAnimation(g,skill,x,y); break; }
			case 2: { runState(g,skill,test); break; }
			case 3: { runSequence(g,skill,x,y); break; }
			case 4:
			{
				// Created once per combo; finishIfDone clears the flag so the next combo builds a
				// fresh particle.
				if(!secondaryInitialized)
				{
					secondaryAnimation = new Particle();
					secondaryAnimation.setSprite(new Overlay(spriteSheet));
					secondaryInitialized = true;
				}

				runCombo(g,skill,x,y);
				break;
			}
			case 5: { runSequence(g,skill,x,y); break; }
		}
	}

	public void updateStage(ScreenGraphics g,BattleController controller, int test, int[] gfx, int x, int y)
	{
		switch(test)
		{
			case 1: { updateSequence(g,controller,gfx,x,y); break; }
			case 2: { runSingle(g,controller,gfx,x,y); break; }
		}
	}

	public void updateSequence(ScreenGraphics g,BattleController controller, int[] gfx, int x, int y)
	{
		initAnimation();

		// Once stepIndex reaches the end of gfx nothing is played, which keeps the index in range
		// while checkSequenceEnd finishes.
		if(stepIndex < gfx.length)
		{
			playEffect(gfx[stepIndex], 1,x,y);
			updateAnimation(g);
		}

		checkSequenceEnd(controller,gfx);
	}

	/**
	 * With gfx of length 2, the first stop moves stepIndex to 1 and timer to 2; the next effect
	 * waits until bounceDone clears pending, and at stepIndex 2 controller.pending becomes 1.
	 */
	public void checkSequenceEnd(BattleController controller, int[] gfx)
	{
		if(!animation.active)
		{
			// advance to the next effect once per finished animation
			if(!waiting)
			{
				stepIndex++;
				timer = (2 * stepIndex);
				waiting = true;
			}

			if(SkillController.bounceDone == true)
			{
				pending = false;
				waiting = false;
				SkillController.bounceDone = false;
			}

			if(stepIndex == gfx.length)
			{
				animation.active = false;
				timer = 0;
				controller.pending = 1;
			}
		}
	}

	public void runSingle(ScreenGraphics g,BattleController controller, int[] gfx, int x, int y)
	{
		initAnimation();

		// play single animation
		playEffect(gfx[0], 1,x,y);
		updateAnimation(g);

		// check for animation completion
		checkEnd(controller);
	}

	public void checkEnd(BattleController controller)
	{
		if(!animation.active)
			controller.pending = 1;
	}

	public void runAnimation(ScreenGraphics g, SkillController skill, int x, int y)
	{
		playEffect(skill.effectValues[0], 1,x,y);
		updateAnimation(g);
		finishIfDone(skill);
	}

	/**
	 * Loops are set only on the first call while pending is false; frame and position are set on
	 * every call, so the animation follows x and y each frame.
	 */
	public void playEffect(int frame, int loops, int x, int y)
	{
		if(!pending)
		{
			animation.setLoops(loops);
			pending = true;
		}
		animation.setFrame(frame);
		animation.moveTo(x, y);
	}

	public void updateAnimation(ScreenGraphics g)
	{
		animation.update();
		animation.paint(g);
	}

	/**
	 * Same pattern as playEffect, with secondaryDone as the one-time guard.
	 */
	public void playSecondary(int frame, int loops, int x, int y)
	{
		if(!secondaryDone)
		{
			secondaryAnimation.setLoops(loops);
			secondaryDone = true;
		}
		secondaryAnimation.setFrame(frame);
		secondaryAnimation.moveTo(x, y);
	}

	public void updateSecondary(ScreenGraphics g)
	{
		secondaryAnimation.update();
		secondaryAnimation.paint(g);
	}

	public void releaseAnimations()
	{
		secondaryAnimation = null;
		tertiaryAnimation = null;
		animation = null;
		spriteSheet = null;
		// The next play creates the animations again.
		initialized = false;
		secondaryInitialized = false;
		Overlay.releaseAll();
	}

	public void finishIfDone(SkillController skill)
	{
		// Resets the secondary flags only once the main particle is inactive, then moves the skill
		// to phase 2.
		if(!animation.active)
		{
			secondaryInitialized = false;
			secondaryDone = false;
			skill.setPhase(2);
		}
	}

	public void runSequence(ScreenGraphics g,SkillController skill, int x, int y)
	{
		if(stepIndex < skill.effectValues.length)
		{
			playEffect(skill.effectValues[stepIndex], 1,x,y);
			updateAnimation(g);
		}

		checkSequence(skill);
	}

	public void checkSequence(SkillController skill)
	{
		if(!animation.active)
		{
			// Kind 3 waits for the bounce before playing the next effect, while kind 5 advances
			// one step on each frame the animation is inactive; any other kind never advances, so
			// it never reaches phase 2 here.
			switch(skill.effectKind)
			{
				case 3:
				{
					// advance to the next effect once per finished animation
					if(!waiting)
					{
						stepIndex++;
						timer = (2 * stepIndex);
						waiting = true;
					}

					if(SkillController.bounceDone == true)
					{
						pending = false;
						waiting = false;
						SkillController.bounceDone = false;
					}
					break;
				}
				case 5: { stepIndex++; pending = false; break; }
			}

			// With three effect values, phase 2 is set on the frame stepIndex reaches 3.
			if(stepIndex == skill.effectValues.length)
			{
				animation.active = false;
				timer = 0;
				skill.setPhase(2);
			}
		}
	}

	public void runCombo(ScreenGraphics g,SkillController skill, int x, int y)
	{
		playEffect(skill.effectValues[0], 1,x,y);
		playSecondary(skill.effectValues[1], 1,x,y);
		updateAnimation(g);
		updateSecondary(g);

		finishIfDone(skill);
	}

	public void prepare(SkillController skill, int test)
	{
		// One group of particles is spawned per false-to-true change of pending; runState clears
		// pending every 5 frames.
		if(!pending)
		{
			switch(test)
			{
				case 2: { spawnSprites(test, GameUtils.randomRange(2, 3), skill.effectValues[0]); break; }
			}

			pending = true;
		}
	}

	public void runState(ScreenGraphics g,SkillController skill, int test)
	{
		prepare(skill, test);

		// When pending starts false, groups spawn on the first call and after frameCount reaches
		// 5, 10 and 15, so up to 4 groups of 2 or 3 particles; at 16 the count resets and spawning
		// stops.
		if(!finished)
		{
			// spawn new effects for a number of frames before stopping
			if(frameCount < 16)
			{
				frameCount++;
				// allow a new group of effects every 5 frames
				if(frameCount %5 == 0)
				{
					pending = false;
				}
			}
			else
			{
				frameCount = 0;
				finished = true;
			}
		}

		finishEffects(test);
		drawEffects(g,test);

		// Completion needs the spawning to have stopped only indirectly: it fires as soon as every
		// spawned particle has finished.
		if(allEffectsDone() == true)
			complete(skill);
	}

	public void complete(SkillController skill)
	{
		skill.setPhase(3);
		SkillController.targetMode = 1;
	}

	/**
	 * Parameter i is the frame given to each particle; each new particle replaces
	 * secondaryAnimation, but all of them stay in effects.
	 */
	public void spawnSprites(int test, int size, int i)
	{
		int randomX = 0;
		int randomY = 0;

		for(int index = 0; index < size; index++)
		{
			switch(test)
			{
				case 2:
				{
					secondaryAnimation = new Particle();
					secondaryAnimation.setSprite(new Overlay(spriteSheet));
					// Positions fall within x 15 to 225 and y 170 to 240 as given to randomRange.
					randomX = GameUtils.randomRange(15, 225);
					randomY = GameUtils.randomRange(170, 240);
					secondaryAnimation.lifetime = 20;
					secondaryAnimation.setDuration(58);
					secondaryAnimation.setPosition(randomX,randomY);
					secondaryAnimation.start();
					secondaryAnimation.setLoops(1);
					secondaryAnimation.setFrame(i);
					addEffect(secondaryAnimation);
					break;
				}
			}
		}
	}

	// updates the effects that have not finished yet
	public void finishEffects(int test)
	{
		switch(test)
		{
			case 2:
			{
				// Only unfinished particles are updated, while drawEffects still paints every
				// particle in the list.
				for(int i = 0; i < effects.size(); i++)
					if(!((Particle) effects.elementAt(i)).isFinished()) { ((Particle) effects.elementAt(i)).update(); }
				break;
			}
		}
	}

	public void drawEffects(ScreenGraphics g, int test)
	{
		switch(test)
		{
			case 2:
			{
				for(int i = 0; i < effects.size(); i++) ((Particle) effects.elementAt(i)).paint(g);
				break;
			}
		}
	}

	public boolean allEffectsDone()
	{
		boolean test = true;

		for(int i = 0; i < effects.size(); i++)
			if(!((Particle) effects.elementAt(i)).isFinished()) { test = false; break; }
		return test;
	}
}
