/*
 * Runs the hero side of a battle one frame at a time, then the reward screens that follow it.
 * updatePhase dispatches on phase 0 to 7: pick a target, show the cast prompt and hit animation,
 * shake the target, show and apply damage, mark fallen units, report them, tick the hero's carry
 * status and end the turn. startCast must run before the animation phases, because it fixes the
 * roll, the damage and the particle they draw. Item use previews with selectEventCode and commits
 * with applyEventResult, and the two are linked by the static pendingEventCode. After a fight,
 * updateBattleStage steps battleStage 0 to 6 through money and experience, level-ups, skill
 * mastery rewards, a drop and teardown, and UiResources.messageTimer holds each message before the
 * next step.
 */
package unnamed;

import java.util.Vector;

public class SkillController {
  /**
   * The collaborators below are injected through the setters. They must all be set before any
   * per-frame method runs, because those methods use them directly.
   */
  BattleScene scene;
  Vector heroes;
  BattleUnit[] fighters;
  DeckManager stageData;
  EquipInventory equipData;
  Particle animation;
  SkillManager skillManager;
  public static boolean isHardMode;
  public static boolean isFastMode;
  public static Overlay arrowSprite;
  public static Overlay critSprite;
  public static Overlay diedEnemySprite;
  /**
   * Selects the step that updatePhase runs, from 0 (target arrow) to 7 (end of turn). The
   * per-frame methods move it forward with setPhase, and resetTurnState puts it back to 0.
   */
  public int phase;
  private boolean autoCast;
  public static int currentSkillId;
  public int skillSlot;
  public String skillText;
  public int skillType;
  /**
   * 0 aims at the single unit at targetIndex and 1 at every unit in scene.activeUnits. It is
   * static, so all instances share it. resetTurnState and updateBattleStage put it back to 0.
   */
  public static int targetMode;
  public int slotIndex;
  public int usedPropId;
  public String usedPropName;
  public int propEffect;
  public int propTarget;
  public int propKind;
  public int targetMember;
  /**
   * Counts the hero turns taken in the current round. playAttackAnimation builds its arrow only
   * while this is below the hero count. It is cleared to 0 when a battle ends or is left.
   */
  public static int turnIndex;
  /**
   * 0 until playAttackAnimation has built the arrow particle, and 1 afterwards. resetTurnState and
   * a refused cast set it back to 0, so the next turn builds a fresh particle.
   */
  public int setupStep;
  public int drawX;
  public int drawY;
  /**
   * Index into scene.activeUnits of the chosen unit in targetMode 0. It starts at the last unit.
   */
  public int targetIndex;
  public int damageValue;
  /**
   * Per-unit damage for targetMode 1, in the same order as scene.activeUnits. computeDamageValues
   * rebuilds it, and both the number drawing and damageFighter read it.
   */
  public int[] damages;
  /**
   * hitChance is the hero's getCritical value and hitRoll is a 0..99 roll. hitRoll <= hitChance
   * chooses critSprite, message 17 and the raised hit position; otherwise the plain sprite and
   * message 16 are used.
   */
  private int hitChance;
  private int hitRoll;
  /**
   * Vertical lift in pixels for each animation frame. bounceStep and fadeStep index this table, so
   * neither may pass 9.
   */
  public int[] bounceOffsets = {6, 9, 12, 15, 17, 14, 8, 10, 8, 6};
  private int bounceStep;
  /**
   * Set once bounceStep reaches the last offset, so the step stops advancing while messageTimer
   * runs out.
   */
  public boolean animationFinished = false;
  public int effectKind;
  public static boolean bounceDone;
  /**
   * 0 runs the plain attack path through startCast and the damage methods. 1 runs the skill path,
   * which checks mana and later pays it.
   */
  public int castPhase;
  /**
   * Mana the current skill needs. It is compared with the hero's mana on each frame of the cast,
   * and only payCastCost deducts it.
   */
  public int requiredCost;
  int pendingDamage;
  public boolean fadeDone;
  private int fadeStep;
  /**
   * Values parsed by parseEffectValues. For effectKind 3, their count multiplies each unit's
   * damage.
   */
  public int[] effectValues;
  public int effectValue;
  /**
   * Status selector passed to applyEffectToFighter. It is copied from the effect argument of
   * computeDamageValues.
   */
  public int effectCode;
  /**
   * initialized latches exitMode from MainGame.noEscape on the first exitBattle frame. Both are
   * cleared when that exit completes.
   */
  private int initialized;
  private int exitMode;
  /**
   * selectEventCode sets this to a code from 30 to 42 when the chosen item can act.
   * applyEventResult acts only when it holds the code its branch expects, and performHeroAction
   * clears it afterwards.
   */
  public static int pendingEventCode;
  /**
   * applyStatusToFighter tries a status only while this is 0.
   */
  public int chargeCount;
  public int tickAmount;
  public boolean tickPending;
  /**
   * tickState is the current step in updateTickEffects. tickPending marks that a tick amount has
   * been computed and its message is showing.
   */
  public int tickState;
  /**
   * Battle totals built by accumulateTotals. They keep adding up until resetSkillManager sets them
   * to zero.
   */
  public int moneyReward;
  public int experienceReward;
  /**
   * battleStage is the reward step that updateBattleStage runs. subStage splits stage 3 into the
   * level check and the level message.
   */
  public int battleStage;
  public int subStage;
  /**
   * Number of mastered skill slots found by computeRewards. When it is 0, the mastery reward step
   * is skipped.
   */
  int pendingRewards;
  /**
   * Set when the shared experience no longer covers the next level, which starts the level report.
   * resetSkillManager clears it.
   */
  public static boolean expShortage;
  /**
   * Drop roll from 80 to 99, drawn once per reward step.
   */
  int dropRoll;
  /**
   * Scratch arrays that the reward methods fill for one hero at a time, indexed by skill slot.
   */
  private int[] currentStats;
  private String[] statNames;
  private int[] requiredStats;
  /**
   * propChosen marks that a drop was given, so its message is shown. propName holds the dropped
   * prop's name for that message.
   */
  public boolean propChosen;
  String propName;

  public void setScene(BattleScene battleScene) {
    scene = battleScene;
  }

  public void setHeroes(Vector v) {
    heroes = v;
  }

  public void setFighters(BattleUnit[] fighters) {
    this.fighters = fighters;
  }

  public void setStageData(DeckManager stageData) {
    this.stageData = stageData;
  }

  public void setEquipData(EquipInventory equipData) {
    this.equipData = equipData;
  }

  public void setSkillManager(SkillManager skillManager) {
    this.skillManager = skillManager;
  }

  /**
   * Static sprites shared by every battle. They must be loaded before setupAnimation or
   * playAttackAnimation paints them, and unloadImages drops them again.
   */
  public static void loadImages() {
    arrowSprite = MapScene.loadSprite("/picture/arrow.sprite", "/picture/arrow.png");
    critSprite = MapScene.loadSprite("/picture/baoji.sprite", "/picture/baoji.png");
    diedEnemySprite = MapScene.loadSprite("/picture/diedEnemy.sprite", "/picture/diedEnemy.png");
  }

  public void unloadImages() {
    arrowSprite = null;
    critSprite = null;
    diedEnemySprite = null;
    // Units drop their models first, and then all overlays are released together.
    for (int i = 0; i < scene.activeUnits.size(); i++) {
      ((BattleUnit) scene.activeUnits.elementAt(i)).clearModel();
    }
    Overlay.releaseAll();
  }

  public void setPhase(int value) {
    phase = value;
  }

  public void setCurrentSkillId(int value) {
    currentSkillId = value;
  }

  public void setSkillSlot(int value) {
    skillSlot = value;
  }

  public void setSkillText(String text) {
    skillText = text;
  }

  public void setSkillType(int value) {
    skillType = value;
  }

  public void setTargetMode(int value) {
    targetMode = value;
  }

  public void setSlotIndex(int value) {
    slotIndex = value;
  }

  public void setUsedPropId(int value) {
    usedPropId = value;
  }

  public void setUsedPropName(String name) {
    usedPropName = name;
  }

  public void setPropEffect(int value) {
    propEffect = value;
  }

  public void setPropTarget(int value) {
    propTarget = value;
  }

  public void setPropKind(int value) {
    propKind = value;
  }

  public void setTargetMember(int value) {
    targetMember = value;
  }

  /**
   * Draws the target arrow. On the first frame of a turn it builds the particle. Only while
   * turnIndex is below the hero count does it then take arrowSprite, aim at the last unit and move
   * to step 1; otherwise nothing is drawn.
   */
  public void playAttackAnimation(ScreenGraphics g) {
    if (setupStep == 0) {
      animation = new Particle();
      if (turnIndex < heroes.size()) {
        animation.setSprite(arrowSprite);
        targetIndex = scene.activeUnits.size() - 1;
        setupStep = 1;
      }
    }
    if (setupStep == 1) {
      // For a single target, the index is clamped into 0..size-1 on every frame (5 with three
      // units becomes 2). Then the arrow and the level label are drawn on that unit.
      switch (targetMode) {
        case 0 -> {
          if (targetIndex > scene.activeUnits.size() - 1) {
            targetIndex = scene.activeUnits.size() - 1;
          }
          if (targetIndex < 0) {
            targetIndex = 0;
          }
          drawX = ((BattleUnit) scene.activeUnits.elementAt(targetIndex)).getX();
          drawY = ((BattleUnit) scene.activeUnits.elementAt(targetIndex)).getY();
          animation.setPosition(drawX, drawY);
          animation.visible = true;
          animation.paint(g);
          drawLevelLabel(g, 0, targetIndex);
        }
        case 1 -> {
          for (int i = 0; i < scene.activeUnits.size(); i++) {
            drawX = ((BattleUnit) scene.activeUnits.elementAt(i)).getX();
            int y = ((BattleUnit) scene.activeUnits.elementAt(i)).getY();
            animation.setPosition(drawX, y);
            animation.visible = true;
            animation.paint(g);
            drawLevelLabel(g, i, scene.activeUnits.size() - 1 - i);
          }
        }
      }
    }
  }

  public void updatePhase(ScreenGraphics g) {
    switch (phase) {
      case 0 -> {
        playAttackAnimation(g);
      }
      case 1 -> {
        showCastPrompt(g);
        // a refused cast has gone back to the command menu (phase 0) and plays nothing more
        if (phase == 1) {
          tickCastAnimation(g);
        }
      }
      case 2 -> {
        showCastPrompt(g);
        updateTargeting(g);
      }
      case 3 -> {
        // The prompt is skipped only for all-target casts on exactly three units. In that case
        // playDamageSequence writes one line per unit, starting one line higher.
        if (targetMode != 1 || scene.activeUnits.size() != 3) {
          showCastPrompt(g);
        }
        playDamageSequence(g);
      }
      case 4 -> {
        // Phase 4 lasts one frame. applyCastEffects marks fallen units, tries statuses and moves
        // on to phase 5.
        applyCastEffects();
      }
      case 5 -> {
        drawStatusIcons(g);
      }
      case 6 -> {
        updateTickEffects(g);
      }
      case 7 -> {
        advanceTurn();
      }
    }
  }

  /**
   * Moves the hit particle on every frame. On a single target after a critical roll, it draws the
   * particle half the unit's model value higher, so a model value of 40 lifts it 20 pixels. Once
   * the particle stops being visible, the shake phase 2 begins.
   */
  public void drawHitEffect(ScreenGraphics g) {
    animation.update();
    switch (targetMode) {
      case 0 -> {
        int offset = 0;
        if (hitRoll <= hitChance) {
          offset = ((BattleUnit) scene.activeUnits.elementAt(targetIndex)).getModelValue() / 2;
        }
        animation.setPosition(drawX, drawY - offset);
        animation.paint(g);
      }
    }
    if (!animation.visible) {
      setPhase(2);
    }
  }

  /**
   * Draws the skill effect during a cast. A single target gets the effect at targetIndex. For all
   * targets, effect kind 2 puts every unit in mode 2 and draws one effect at unit 0; any other
   * kind draws the effect at every unit.
   */
  public void drawDamageNumbers(ScreenGraphics g) {
    switch (targetMode) {
      case 0 -> {
        drawTargetEffect(g, targetIndex);
      }
      case 1 -> {
        switch (effectKind) {
          default -> {
            for (int i = 0; i < scene.activeUnits.size(); i++) {
              drawTargetEffect(g, i);
            }
            // Kind 3 also shows repeated damage numbers. On each even, non-zero SkillManager.timer
            // the step advances, and at step 5 (half the table) it resets, raises bounceDone and
            // zeroes the timer. The number therefore rises through offsets 9, 12, 15, 17 and 14
            // before it starts again.
            if (effectKind == 3 && SkillManager.timer > 0 && SkillManager.timer % 2 == 0) {
              bounceStep++;
              for (int i = 0; i < scene.activeUnits.size(); i++) {
                drawX = ((BattleUnit) scene.activeUnits.elementAt(i)).getX() - String.valueOf(damageValue).length() * MainGame.charWidth / 2 - 5;
                drawY = ((BattleUnit) scene.activeUnits.elementAt(i)).getY() - ((BattleUnit) scene.activeUnits.elementAt(targetIndex)).getModelValue() / 3;
                UiResources.drawImageText(g, UiResources.loseBloodImage, "-" + String.valueOf(damages[i]), drawX, drawY - bounceOffsets[bounceStep], 14, 14);
              }
              if (bounceStep == bounceOffsets.length / 2) {
                bounceStep = 0;
                bounceDone = true;
                SkillManager.timer = 0;
              }
            }
          }
          case 2 -> {
            resetFighters();
            drawTargetEffect(g, 0);
          }
        }
      }
    }
  }

  /**
   * Makes every hero marked downed (health bonus 3) visible. hasPendingHero reports downed heroes
   * that are not yet shown, so calling this ends that report.
   */
  public void refreshDeadHeroes() {
    for (int i = 0; i < heroes.size(); i++) {
      if (((PlayerStats) heroes.elementAt(i)).getHealthBonus() == 3) {
        ((PlayerStats) heroes.elementAt(i)).setVisible(true);
      }
    }
  }

  /**
   * During a skill cast, the effect is drawn only while the hero's mana still covers requiredCost.
   * If it does not, showCastPrompt has already sent the turn back to the menu.
   */
  public void tickCastAnimation(ScreenGraphics g) {
    switch (castPhase) {
      case 0 -> {
        drawHitEffect(g);
      }
      case 1 -> {
        if (((PlayerStats) heroes.elementAt(UiResources.activeHero)).getMana() >= requiredCost) {
          drawDamageNumbers(g);
        }
      }
    }
  }

  /**
   * In castPhase 0, message 16 or 17 is chosen by the critical roll. In castPhase 1, message 18
   * with skillText is shown when mana suffices. Otherwise message 20 is shown for a timer period
   * of 4, after which the cast is refused.
   */
  public void showCastPrompt(ScreenGraphics g) {
    switch (castPhase) {
      case 0 -> {
        if (hitRoll > hitChance) {
          UiResources.drawEventMessage(g, 16, ((PlayerStats) heroes.elementAt(UiResources.activeHero)).getName(), null, 0);
        } else {
          UiResources.drawEventMessage(g, 17, ((PlayerStats) heroes.elementAt(UiResources.activeHero)).getName(), null, 0);
        }
      }
      case 1 -> {
        if (((PlayerStats) heroes.elementAt(UiResources.activeHero)).getMana() >= requiredCost) {
          UiResources.drawEventMessage(g, 18, ((PlayerStats) heroes.elementAt(UiResources.activeHero)).getName(), skillText, 0);
        } else {
          UiResources.messageTimer.tick();
          UiResources.messageTimer.setPeriod(4);
          if (!UiResources.messageTimer.isExpired()) {
            UiResources.drawEventMessage(g, 20, ((PlayerStats) heroes.elementAt(UiResources.activeHero)).getName(), null, 0);
          } else {
            // A refusal puts the battle back on the command menu and clears the cast fields, so
            // the next choice starts from step 0 with no cost owed.
            setPhase(0);
            scene.setState(2);
            scene.setMenuState(0);
            requiredCost = 0;
            castPhase = 0;
            targetMode = 0;
            setupStep = 0;
          }
        }
      }
    }
  }

  public boolean hasPendingHero() {
    for (int i = 0; i < heroes.size(); i++) {
      if (((PlayerStats) heroes.elementAt(i)).getHealthBonus() == 3 && !((PlayerStats) heroes.elementAt(i)).isVisible()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Hands the effect for one unit to SkillManager.updateByState at that unit's position, along
   * with the current effectKind and this controller.
   */
  public void drawTargetEffect(ScreenGraphics g, int index) {
    skillManager.updateByState(g, effectKind, this, ((BattleUnit) scene.activeUnits.elementAt(index)).getX(), ((BattleUnit) scene.activeUnits.elementAt(index)).getY());
  }

  public void resetFighters() {
    setAllFightersIdle();
  }

  /**
   * A single target sets the target's mode, or plays playDeathSequence when autoCast is set. All
   * targets set mode 2 on every unit. Phase 3 starts when BattleUnit.shakeDone is raised, and
   * clearEffects lowers it again.
   */
  public void updateTargeting(ScreenGraphics g) {
    switch (targetMode) {
      case 0 -> {
        updateSelectedTarget(g);
      }
      case 1 -> {
        setAllFightersIdle();
      }
    }
    if (BattleUnit.shakeDone) {
      setPhase(3);
    }
  }

  public void updateSelectedTarget(ScreenGraphics g) {
    // autoCast holds the result that rollHit gave in startCast. When it is true, the target is not
    // put in mode 2. playDeathSequence runs instead and ends the turn by itself once its message
    // timer runs out.
    if (!autoCast) {
      ((BattleUnit) scene.activeUnits.elementAt(targetIndex)).setMode(2);
    } else {
      playDeathSequence(g, targetIndex);
    }
  }

  public void setAllFightersIdle() {
    for (int i = 0; i < scene.activeUnits.size(); i++) {
      ((BattleUnit) scene.activeUnits.elementAt(i)).setMode(2);
    }
  }

  public void clearEffects() {
    Highlight.pulsing = false;
    BattleUnit.shakeDone = false;
    // Removes entries from the end backwards, so each index still points at an element while the
    // vector shrinks.
    for (int i = skillManager.effects.size() - 1; i >= 0; i--) {
      skillManager.effects.removeElement(skillManager.effects.elementAt(i));
    }
  }

  /**
   * Runs once per frame. bounceStep advances each frame until it reaches the last table index (9).
   * Only then, and only after messageTimer reports done, is damage applied, phase 4 entered and the
   * counters and text layout reset. That way damage lands exactly once.
   */
  public void playDamageSequence(ScreenGraphics g) {
    // Runs on every frame, so skill effects and the shake flag stay cleared while the numbers are
    // shown.
    clearEffects();
    if (!animationFinished) {
      // The step advances before drawing, so the first frame already uses offset index 1.
      bounceStep++;
    }
    switch (targetMode) {
      case 0 -> {
        ((BattleUnit) scene.activeUnits.elementAt(targetIndex)).setMode(1);
        // The number starts a third of the model value above the unit and rises by the current
        // offset.
        int y = drawY - ((BattleUnit) scene.activeUnits.elementAt(targetIndex)).getModelValue() / 3;
        UiResources.drawImageText(g, UiResources.loseBloodImage, "-" + String.valueOf(damageValue),
                drawX - String.valueOf(damageValue).length() * MainGame.charWidth / 2 - 10,
                y - bounceOffsets[bounceStep], 14, 14);
        UiResources.drawEventMessage(g, 21, ((BattleUnit) scene.activeUnits.elementAt(targetIndex)).getTitle(), null, damageValue);
      }
      case 1 -> {
        int count = 0;
        // For all targets, each unit gets its own message line. With more than two units, the
        // block starts one line higher.
        UiResources.textYOffset = 0;
        if (scene.activeUnits.size() > 2) {
          UiResources.textY = UiResources.defaultTextY - MainGame.lineHeight;
        }
        for (int i = 0; i < scene.activeUnits.size(); i++) {
          ((BattleUnit) scene.activeUnits.elementAt(i)).setMode(1);
          switch (effectKind) {
            default -> {
              pendingDamage = damages[i];
            }
            // Kind 3 shows, and later applies, the damage times the number of effect values, so 20
            // with three values gives 60. The number drawn over the unit stays the single-hit
            // value.
            case 3 -> {
              pendingDamage = damages[i] * effectValues.length;
            }
          }
          drawX = ((BattleUnit) scene.activeUnits.elementAt(i)).getX() - String.valueOf(damageValue).length() * MainGame.charWidth / 2 - 10;
          drawY = ((BattleUnit) scene.activeUnits.elementAt(i)).getY() - ((BattleUnit) scene.activeUnits.elementAt(targetIndex)).getModelValue() / 3;
          UiResources.drawImageText(g, UiResources.loseBloodImage, "-" + String.valueOf(damages[i]), drawX, drawY - bounceOffsets[bounceStep], 14, 14);
          UiResources.drawEventMessage(g, 21, ((BattleUnit) scene.activeUnits.elementAt(i)).getTitle(), null, pendingDamage);
          count++;
          UiResources.textYOffset = count * MainGame.lineHeight;
          // After the last unit, count equals the unit count, so the offset is reset to 0 for the
          // next frame.
          if (count > scene.activeUnits.size() - 1) {
            count = 0;
            UiResources.textYOffset = 0;
          }
        }
      }
    }
    if (bounceStep == bounceOffsets.length - 1) {
      animationFinished = true;
      UiResources.messageTimer.tick();
      UiResources.messageTimer.setPeriod(1);
      if (UiResources.messageTimer.isExpired()) {
        switch (targetMode) {
          case 0 -> {
            damageFighter(targetIndex, damageValue);
          }
          case 1 -> {
            for (int i = 0; i < scene.activeUnits.size(); i++) {
              // The amount subtracted here is the same multiplied amount that the message showed.
              damageFighter(i, effectKind == 3 ? damages[i] * effectValues.length : damages[i]);
            }
          }
        }
        setPhase(4);
        // These resets let the next cast start its numbers from the bottom of the table.
        bounceStep = 0;
        animationFinished = false;
        UiResources.textY = UiResources.defaultTextY;
        UiResources.textYOffset = 0;
      }
    }
  }

  /**
   * fadeStep climbs once per frame until 9. At that point the turn ends only after messageTimer is
   * done, so the icon stops rising while the message waits.
   */
  public void playDeathSequence(ScreenGraphics g, int index) {
    // Message 19, with the unit's title, is drawn on every frame of the sequence.
    UiResources.drawEventMessage(g, 19, ((BattleUnit) scene.activeUnits.elementAt(index)).getTitle(), null, 0);
    if (fadeStep < bounceOffsets.length) {
      UiResources.drawTenIcon(g, ((BattleUnit) scene.activeUnits.elementAt(index)).getX() - UiResources.tenImage.getWidth() / 2, ((BattleUnit) scene.activeUnits.elementAt(index)).getY() - bounceOffsets[fadeStep]);
    }
    if (!fadeDone) {
      fadeStep++;
    }
    ((BattleUnit) scene.activeUnits.elementAt(index)).setAlive(true);
    if (fadeStep == bounceOffsets.length - 1) {
      fadeDone = true;
      UiResources.messageTimer.tick();
      UiResources.messageTimer.setPeriod(1);
      if (UiResources.messageTimer.isExpired()) {
        advanceTurn();
      }
    }
  }

  /**
   * Puts SkillManager's animation state back to its start, so a new skill effect plays from its
   * first frame. startCast does this before any skill cost is checked.
   */
  public void resetBattleFlags() {
    bounceDone = false;
    SkillManager.waiting = false;
    skillManager.initialized = false;
    SkillManager.selectedIndex = 0;
    SkillManager.stepIndex = 0;
    SkillManager.timer = 0;
    skillManager.finished = false;
    SkillManager.pending = false;
    skillManager.frameCount = 0;
  }

  public void startCast() {
    // The text position is reset and requiredCost is cleared, so a plain attack owes no mana.
    UiResources.textY = UiResources.defaultTextY;
    requiredCost = 0;
    switch (castPhase) {
      case 0 -> {
        // The roll and autoCast must be set before setupAnimation, which picks its sprite from
        // them. computeCastDamage ignores its arguments on this path.
        hitChance = ((PlayerStats) heroes.elementAt(UiResources.activeHero)).getCritical();
        hitRoll = GameUtils.randomRange(0, 99);
        autoCast = rollHit();
        computeCastDamage(0, 0, 0);
        setupAnimation();
      }
      case 1 -> {
        resetBattleFlags();
        // For a skill cast, the cost is the slot's mana cost. It is only checked here. The
        // mana is deducted later in payCastCost, once the turn ends.
        requiredCost = getManaCost(UiResources.activeHero, skillSlot);
        if (((PlayerStats) heroes.elementAt(UiResources.activeHero)).getMana() >= requiredCost) {
          // Column 6 of the skill's row is read as an integer effect value. loadSkillData fills
          // effectKind and effectValues for the effect drawing.
          String text = StringTable.getString("/allSkill.db", String.valueOf(currentSkillId), 6);
          loadSkillData(currentSkillId);
          effectValue = Integer.parseInt(text);
          // Both percents come from the same getSkillStat call, so only the one matching skillType
          // matters in computeDamageValues. Mastery grows only when the cast is affordable.
          computeCastDamage(getSkillStat(UiResources.activeHero, skillSlot, skillType),
                  getSkillStat(UiResources.activeHero, skillSlot, skillType), effectValue);
          levelUpSkill(UiResources.activeHero, skillSlot);
        }
      }
    }
  }

  /**
   * Column 10 of a skill's row holds the effect kind, and column 11 holds the packed effect
   * values.
   */
  public void loadSkillData(int skillId) {
    effectKind = Integer.parseInt(StringTable.getString("/allSkill.db", String.valueOf(skillId), 10));
    parseEffectValues(StringTable.getString("/allSkill.db", String.valueOf(skillId), 11));
  }

  /**
   * The first two characters are skipped, and each following two-digit pair becomes one value. A
   * 10-character string gives four values, and "AB0512" gives {5, 12}. Lengths other than 4, 6, 8
   * or 10 leave effectValues null.
   */
  public void parseEffectValues(String data) {
    String text = null;
    text = data.substring(0, 2);
    effectValues = null;
    if (data.length() == 10) {
      effectValues = new int[4];
      effectValues[0] = Integer.parseInt(data.substring(2, 4));
      effectValues[1] = Integer.parseInt(data.substring(4, 6));
      effectValues[2] = Integer.parseInt(data.substring(6, 8));
      effectValues[3] = Integer.parseInt(data.substring(8, 10));
    } else if (data.length() == 8) {
      effectValues = new int[3];
      effectValues[0] = Integer.parseInt(data.substring(2, 4));
      effectValues[1] = Integer.parseInt(data.substring(4, 6));
      effectValues[2] = Integer.parseInt(data.substring(6, 8));
    } else if (data.length() == 6) {
      effectValues = new int[2];
      effectValues[0] = Integer.parseInt(data.substring(2, 4));
      effectValues[1] = Integer.parseInt(data.substring(4, 6));
    } else if (data.length() == 4) {
      effectValues = new int[1];
      effectValues[0] = Integer.parseInt(data.substring(2, 4));
    }
  }

  /**
   * Type 0 returns the slot's physical percent, type 1 its martial percent, and any other type 0.
   */
  public static int getSkillStat(int r, int j, int type) {
    Skill[] skills = SkillManager.getSkills(r);
    int value = 0;
    switch (type) {
      case 0 -> {
        value = skills[j].getPhysicalPercent();
      }
      case 1 -> {
        value = skills[j].getMartialPercent();
      }
    }
    return value;
  }

  public static void levelUpSkill(int hero, int slot) {
    Skill[] skills = SkillManager.getSkills(hero);
    // A slot whose skill id is 48 never gains mastery from casting.
    if (skills[slot].getId() != 48) {
      skills[slot].addMastery(1);
    }
  }

  public static int getManaCost(int hero, int slot) {
    return SkillManager.getSkills(hero)[slot].getManaCost();
  }

  /**
   * Builds a fresh particle for the hit. A roll above hitChance uses SkillManager.spriteSheet
   * frame 1; otherwise critSprite frame 0 is used. Both run at speed 1.
   */
  public void setupAnimation() {
    animation = new Particle();
    if (hitRoll > hitChance) {
      animation.setSprite(SkillManager.spriteSheet);
      animation.setFrame(1);
    } else {
      animation.setSprite(critSprite);
      animation.setFrame(0);
    }
    animation.setSpeed(1);
  }

  public void computeCastDamage(int physicalPercent, int martialPercent, int effect) {
    switch (castPhase) {
      case 0 -> {
        // Plain attack damage is weapon total + bonus - the target's defense, floored at 10. For
        // example, 50 + 0 - 45 = 5, which becomes 10.
        damageValue = computeTotalDamage(UiResources.activeHero, 0) + computeBonusDamage(UiResources.activeHero, 0) - getFighterDefense(targetIndex);
        if (damageValue < 10) {
          damageValue = 10;
        }
      }
      case 1 -> {
        int base = 0;
        switch (skillType) {
          // The skill base is strength-based for type 0 and magic-based for type 1. It is raised
          // 10% when the hero holds one of the matching skill ids, so 80 becomes 88. The bonus
          // added afterwards is always magic-based (type 1).
          case 0 -> {
            base = computeTotalDamage(UiResources.activeHero, 0);
            if (hasEquipmentOfType(0)) {
              base += base * 10 / 100;
            }
          }
          case 1 -> {
            base = computeTotalDamage(UiResources.activeHero, 1);
            if (hasEquipmentOfType(1)) {
              base += base * 10 / 100;
            }
          }
        }
        computeDamageValues(base + computeBonusDamage(UiResources.activeHero, 1), physicalPercent, martialPercent, effect);
      }
    }
  }

  public int computeBonusDamage(int index, int type) {
    int bonus = 0;
    // This has side effects. Every call while the hero's attack is boosted counts a turn, and the
    // boost ends once three turns are counted. The bonus is 20% of strength (type 0) or magic,
    // e.g. strength 47 gives 9.
    if (((PlayerStats) MainGame.actors.elementAt(index)).hasAttackBoost()) {
      if (type == 0) {
        bonus = ((PlayerStats) MainGame.actors.elementAt(index)).getStrength() * 20 / 100;
      } else {
        bonus = ((PlayerStats) MainGame.actors.elementAt(index)).getMagic() * 20 / 100;
      }
      ((PlayerStats) MainGame.actors.elementAt(index)).addAttackBoostTurns(1);
      if (((PlayerStats) MainGame.actors.elementAt(index)).getAttackBoostTurns() == 3) {
        ((PlayerStats) MainGame.actors.elementAt(index)).setAttackBoost(false);
        ((PlayerStats) MainGame.actors.elementAt(index)).setAttackBoostTurns(0);
      }
    }
    return bonus;
  }

  /**
   * Looks through the active hero's skill slots, not equipment. Type 0 matches skill ids 2 or 8
   * and type 1 matches ids 5 or 11; other types never match.
   */
  public boolean hasEquipmentOfType(int type) {
    Skill[] skills = SkillManager.getSkills(UiResources.activeHero);
    for (int i = 0; i < skills.length; i++) {
      switch (type) {
        case 0 -> {
          if (skills[i].getId() == 2 || skills[i].getId() == 8) {
            return true;
          }
        }
        case 1 -> {
          if (skills[i].getId() == 5 || skills[i].getId() == 11) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public int getFighterDefense(int index) {
    return ((BattleUnit) scene.activeUnits.elementAt(index)).getDefense();
  }

  public void computeDamageValues(int base, int physicalPercent, int martialPercent, int effect) {
    // Turns a base into final damage. A single target writes damageValue; all targets rebuild
    // damages with one entry per unit.
    int result = 0;
    switch (targetMode) {
      case 0 -> {
        result = getFighterDefense(targetIndex);
        switch (skillType) {
          case 0 -> {
            if (SkillManager.getSkills(UiResources.activeHero)[skillSlot].getId() == 1
                    && ((BattleUnit) scene.activeUnits.elementAt(targetIndex)).getStun() != 0) {
              // A 30% boost when the slot's skill id is 1 and the target's stun is set. Base 100
              // becomes 130, and with physicalPercent = 150 the damage is 130*150/100 - defense.
              base += base * 30 / 100;
            }
            // Both percents are of base. Whatever is left after subtracting the
            // target's defense is floored at 10 below.
            damageValue = base * physicalPercent / 100 - result;
          }
          case 1 -> {
            damageValue = base * martialPercent / 100 - result;
          }
        }
        if (damageValue < 10) {
          damageValue = 10;
        }
      }
      // Per-unit 30% boosts apply for skill id 7 on a blinded unit (type 0), and for id 4 on a
      // bleeding unit or id 10 on a sealed unit (type 1). Base 100, martial 120 and defense 30
      // give 90, or 126 with the boost.
      case 1 -> {
        int[] defenses = new int[scene.activeUnits.size()];
        damages = new int[scene.activeUnits.size()];
        for (int j = 0; j < defenses.length; j++) {
          defenses[j] = getFighterDefense(j);
          Skill[] skills = SkillManager.getSkills(UiResources.activeHero);
          // Each unit's boost starts again from the shared base.
          int unitBase = base;
          switch (skillType) {
            case 0 -> {
              if (skills[skillSlot].getId() == 7 && ((BattleUnit) scene.activeUnits.elementAt(j)).getBlind() != 0) {
                unitBase += unitBase * 30 / 100;
              }
              damages[j] = unitBase * physicalPercent / 100 - defenses[j];
            }
            case 1 -> {
              if (skills[skillSlot].getId() == 4 && ((BattleUnit) scene.activeUnits.elementAt(j)).getBleed() != 0) {
                unitBase += unitBase * 30 / 100;
              }
              if (skills[skillSlot].getId() == 10 && ((BattleUnit) scene.activeUnits.elementAt(j)).getSeal() != 0) {
                unitBase += unitBase * 30 / 100;
              }
              damages[j] = unitBase * martialPercent / 100 - defenses[j];
            }
          }
          // Skill types other than 0 or 1 leave the entry at 0, which this floor raises to 10.
          if (damages[j] < 10) {
            damages[j] = 10;
          }
        }
      }
    }
    // effectCode is stored for both target modes, and tryApplyStatus reads it later.
    effectCode = effect;
  }

  /**
   * Type 0 adds strength and other types add magic to the matching gear sum, plus
   * computeEquipBonus. Gear 30, strength 20 and the minimum bonus 1 give 51.
   */
  public static int computeTotalDamage(int index, int type) {
    int gear = computeEquipDamage(index, type);
    int stat = 0;
    if (type == 0) {
      stat = ((PlayerStats) MainGame.actors.elementAt(index)).getStrength();
    } else {
      stat = ((PlayerStats) MainGame.actors.elementAt(index)).getMagic();
    }
    return gear + stat + computeEquipBonus(index, gear, stat);
  }

  /**
   * A result of 100 from indexOfValue is treated as no item and skipped. The items found for
   * values 1, 4 and 5 contribute their attack for type 0, or their magic otherwise.
   */
  public static int computeEquipDamage(int index, int type) {
    int weapon1 = 0;
    int weapon2 = 0;
    int gear = 0;
    EquipItem[] items = EquipInventory.getItems(index);
    if (EquipInventory.indexOfValue(index, 1) != 100) {
      if (type == 0) {
        weapon1 = items[EquipInventory.indexOfValue(index, 1)].getAttack();
      } else {
        weapon1 = items[EquipInventory.indexOfValue(index, 1)].getMagic();
      }
    }
    if (EquipInventory.indexOfValue(index, 4) != 100) {
      if (type == 0) {
        weapon2 = items[EquipInventory.indexOfValue(index, 4)].getAttack();
      } else {
        weapon2 = items[EquipInventory.indexOfValue(index, 4)].getMagic();
      }
    }
    if (EquipInventory.indexOfValue(index, 5) != 100) {
      if (type == 0) {
        gear = items[EquipInventory.indexOfValue(index, 5)].getAttack();
      } else {
        gear = items[EquipInventory.indexOfValue(index, 5)].getMagic();
      }
    }
    return weapon1 + weapon2 + gear;
  }

  /**
   * Only the item found for value 6 can add a bonus, and only when column 16 of its row is 5 or
   * 11. The bonus is then column 15 percent of gear plus stat, so 10% of 30 + 20 gives 5. Any
   * result below 1, including no item, becomes 1.
   */
  public static int computeEquipBonus(int index, int a, int b) {
    int bonus = 0;
    EquipItem[] items = EquipInventory.getItems(index);
    if (EquipInventory.indexOfValue(index, 6) != 100) {
      int equipId = items[EquipInventory.indexOfValue(index, 6)].getId();
      String info = StringTable.getString("/allEquip.db", String.valueOf(equipId), 16);
      if (Integer.parseInt(info) == 5 || Integer.parseInt(info) == 11) {
        bonus = (a + b) * Integer.parseInt(StringTable.getString("/allEquip.db", String.valueOf(equipId), 15)) / 100;
      }
    }
    if (bonus < 1) {
      bonus = 1;
    }
    return bonus;
  }

  /**
   * Returns true when a 1..100 roll beats evasion + speed + 80, less guardBonus. Evasion 5 and no
   * speed give a bar of 85, so rolls 86..100 return true. With guardBonus (70% of 85 = 59), the
   * bar drops to 26. Each call while the hero's skill points are non-zero counts one use, and the
   * third use clears both counters.
   */
  public boolean rollHit() {
    int rand = GameUtils.randomRange(1, 100);
    int evade = ((PlayerStats) heroes.elementAt(UiResources.activeHero)).getEvasion();
    int equipIndex = findActiveSkillIndex(UiResources.activeHero);
    int speed = 0;
    if (equipIndex != 100) {
      speed = EquipInventory.getItems(UiResources.activeHero)[equipIndex].getSpeed();
    }
    int guardBonus = 0;
    if (((PlayerStats) heroes.elementAt(UiResources.activeHero)).getSkillPoints() != 0) {
      guardBonus = (evade + speed + 80) * 70 / 100;
      ((PlayerStats) heroes.elementAt(UiResources.activeHero)).addMaxSkill(1);
      if (((PlayerStats) heroes.elementAt(UiResources.activeHero)).getMaxSkill() == 3) {
        ((PlayerStats) heroes.elementAt(UiResources.activeHero)).setSkillPoints(0);
        ((PlayerStats) heroes.elementAt(UiResources.activeHero)).setMaxSkill(0);
      }
    }
    if (rand > evade + speed + 80 - guardBonus) {
      return true;
    }
    return false;
  }

  // Returns 100 when no item matches.
  public static int findActiveSkillIndex(int index) {
    EquipItem[] items = EquipInventory.getItems(index);
    // Only the first item whose value is 1 counts.
    for (int i = 0; i < items.length; i++) {
      if (items[i].getValue() == 1) {
        return i;
      }
    }
    return 100;
  }

  /**
   * Each effect is written only when the check flag on the unit allows it, that is when the flag
   * is clear.
   */
  public void applyEffectToFighter(int index) {
    // The stored value is effectCode itself, so stun is set to 1, bleed to 2, blind to 3 and seal
    // to 4. Codes outside 1..4 change nothing.
    switch (effectCode) {
      case 1 -> {
        if (((BattleUnit) scene.activeUnits.elementAt(index)).getStun() == 0) {
          ((BattleUnit) scene.activeUnits.elementAt(index)).setStun(effectCode);
        }
      }
      case 2 -> {
        if (((BattleUnit) scene.activeUnits.elementAt(index)).getBleed() == 0) {
          ((BattleUnit) scene.activeUnits.elementAt(index)).setBleed(effectCode);
        }
      }
      case 3 -> {
        if (((BattleUnit) scene.activeUnits.elementAt(index)).getBlind() == 0) {
          ((BattleUnit) scene.activeUnits.elementAt(index)).setBlind(effectCode);
        }
      }
      case 4 -> {
        if (((BattleUnit) scene.activeUnits.elementAt(index)).getSeal() == 0) {
          ((BattleUnit) scene.activeUnits.elementAt(index)).setSeal(effectCode);
        }
      }
    }
  }

  public void advanceTurn() {
    // payCastCost must come first, while castPhase still shows whether a skill was cast, because
    // resetTurnState clears it.
    payCastCost();
    turnIndex++;
    // The command menu is reopened only while heroes remain in the round. After the last hero, the
    // scene state is left unchanged here.
    if (turnIndex < heroes.size()) {
      scene.setState(2);
      scene.setMenuState(0);
    }
    resetTurnState();
    // The silence counter is updated for the hero whose turn is ending. This has to happen before
    // activeHero moves on to the next hero.
    if (((PlayerStats) heroes.elementAt(UiResources.activeHero)).getSkillLevel() != 0) {
      ((PlayerStats) heroes.elementAt(UiResources.activeHero)).addSkillBonus(1);
      if (((PlayerStats) heroes.elementAt(UiResources.activeHero)).getSkillBonus() == 3) {
        ((PlayerStats) heroes.elementAt(UiResources.activeHero)).setSkillLevel(0);
        ((PlayerStats) heroes.elementAt(UiResources.activeHero)).setSkillBonus(0);
      }
    }
    // activeHero wraps to 0 after the last hero. With 3 heroes the order is 0, 1, 2, 0.
    UiResources.activeHero++;
    if (UiResources.activeHero > heroes.size() - 1) {
      UiResources.activeHero = 0;
    }
  }

  /**
   * Clears per-turn state, so the next hero starts at phase 0 with a new arrow, single-target mode
   * and no unit marked by playDeathSequence.
   */
  public void resetTurnState() {
    UiResources.textX = UiResources.defaultTextX;
    setPhase(0);
    setupStep = 0;
    fadeStep = 0;
    fadeDone = false;
    for (int i = 0; i < scene.activeUnits.size(); i++) {
      ((BattleUnit) scene.activeUnits.elementAt(i)).setAlive(false);
    }
    castPhase = 0;
    targetMode = 0;
    BattleUnit.shakeIndex = 0;
  }

  public void payCastCost() {
    // Only a skill cast (castPhase 1) costs mana. A refused cast has already set castPhase to 0,
    // so nothing is paid.
    if (castPhase == 1) {
      ((PlayerStats) heroes.elementAt(UiResources.activeHero)).addMana(-requiredCost);
    }
  }

  /**
   * Leaves the battle after a message shown for a timer period of 4. MainGame.noEscape is read
   * once, on the first frame. Values other than 0 or 1 keep the previous exitMode.
   */
  public void exitBattle(ScreenGraphics g) {
    if (initialized == 0) {
      if (MainGame.noEscape == 0) {
        exitMode = 0;
      } else if (MainGame.noEscape == 1) {
        exitMode = 1;
      }
      initialized = 1;
    }
    if (exitMode == 0) {
      UiResources.messageTimer.tick();
      UiResources.messageTimer.setPeriod(4);
      if (!UiResources.messageTimer.isExpired()) {
        UiResources.drawEventMessage(g, 23, null, null, 0);
      } else {
        // Mode 0 decrements the card at slotIndex, clears the units and the round, restores the
        // previous music and screen 2, finishes the running script and releases the scene.
        resetTurnState();
        stageData.decrementCard(UiResources.activeHero, slotIndex);
        scene.setState(0);
        scene.setMenuState(0);
        scene.activeUnits.removeAllElements();
        turnIndex = 0;
        initialized = 0;
        MainGame.playMusic(MainGame.previousScriptName);
        MainGame.setCurrentScreen(2);
        MainGame.currentScript.setFinished(true);
        scene.release();
      }
    } else {
      // Mode 1 shows message 24 and then switches the scene to state 4 without leaving it.
      UiResources.messageTimer.tick();
      UiResources.messageTimer.setPeriod(4);
      if (!UiResources.messageTimer.isExpired()) {
        UiResources.drawEventMessage(g, 24, null, null, 0);
      } else {
        resetTurnState();
        scene.setState(4);
        turnIndex = 0;
        initialized = 0;
      }
    }
  }

  /**
   * While messageTimer is running, the choice message is drawn. Action type 2 draws nothing but is
   * still applied. Once done, the result is applied and pendingEventCode is cleared for the next
   * use.
   */
  public void performHeroAction(ScreenGraphics g) {
    UiResources.messageTimer.tick();
    UiResources.messageTimer.setPeriod(4);
    if (!UiResources.messageTimer.isExpired()) {
      // The preview message is narrowed to width 130, starting at x 84. Both values are restored
      // after the item is applied.
      UiResources.textX = 84;
      UiResources.textY = UiResources.defaultTextY;
      UiResources.textMaxWidth = 130;
      switch (propKind) {
        case 0, 1 -> {
          selectEventCode(g, propEffect, targetMember, slotIndex, propTarget, UiResources.activeHero);
        }
        case 3 -> {
          UiResources.drawEventMessage(g, 8, null, null, 0);
        }
      }
    } else {
      switch (propKind) {
        case 0, 1, 2 -> {
          applyEventResult(propEffect, targetMember, slotIndex, propTarget, UiResources.activeHero);
          UiResources.textMaxWidth = 200;
          UiResources.textX = UiResources.defaultTextX;
          // A code of 30 or more means the preview found a valid target, so the card is used up.
          // Otherwise the prop menu is reopened at the top.
          if (pendingEventCode >= 30) {
            advanceAfterChoice(slotIndex);
          } else {
            resetSelection();
          }
        }
        // Kind 3 applies nothing and returns to the prop menu.
        case 3 -> {
          scene.openPropMenu();
          scene.setState(2);
          scene.setMenuState(3);
        }
      }
      ItemMenuPanel.toggleState = 0;
      pendingEventCode = 0;
    }
  }

  /**
   * Previews an item on one actor. It picks the message and sets pendingEventCode only when the
   * item would act. Health bonus 3 marks a downed actor: most types then show 50, while type 2
   * works only on downed actors. An r of 10 reads the reserve cards, and any other r reads the
   * cards at that index. Types not listed show message 0.
   */
  public static void selectEventCode(ScreenGraphics g, int eventType, int affected, int index, int extra, int r) {
    int eventCode = 0;
    int value = 0;
    switch (eventType) {
      case 0 -> {
        if (((PlayerStats) MainGame.actors.elementAt(affected)).getHealthBonus() != 3) {
          if (((PlayerStats) MainGame.actors.elementAt(affected)).getHealth() < ((PlayerStats) MainGame.actors.elementAt(affected)).getMaxHealth()) {
            pendingEventCode = 30;
            eventCode = 9;
            Prop[] cards;
            if (r == 10) {
              cards = DeckManager.getReserveCards();
            } else {
              cards = DeckManager.getCards(r);
            }
            int rate = cards[index].getPercent();
            int base = cards[index].getAmount();
            // The card's percent is of the maximum, and its amount is added flat.
            // Percent 20 and amount 50 on 300 max health give 110.
            value = rate * ((PlayerStats) MainGame.actors.elementAt(affected)).getMaxHealth() / 100 + base;
          } else {
            eventCode = 11;
          }
        } else {
          eventCode = 50;
        }
      }
      case 1 -> {
        if (((PlayerStats) MainGame.actors.elementAt(affected)).getHealthBonus() != 3) {
          if (((PlayerStats) MainGame.actors.elementAt(affected)).getMana() < ((PlayerStats) MainGame.actors.elementAt(affected)).getMaxMana()) {
            pendingEventCode = 31;
            eventCode = 10;
            Prop[] cards;
            if (r == 10) {
              cards = DeckManager.getReserveCards();
            } else {
              cards = DeckManager.getCards(r);
            }
            int rate = cards[index].getPercent();
            int base = cards[index].getAmount();
            value = rate * ((PlayerStats) MainGame.actors.elementAt(affected)).getMaxMana() / 100 + base;
          } else {
            eventCode = 13;
          }
        } else {
          eventCode = 50;
        }
      }
      case 2 -> {
        if (((PlayerStats) MainGame.actors.elementAt(affected)).getHealthBonus() == 3) {
          eventCode = 52;
          pendingEventCode = 32;
        } else {
          eventCode = 51;
        }
      }
      case 3 -> {
        // With extra 0, one actor is restored, and it must be below max health or max mana. With
        // extra 1, everyone is restored, and any actor below either maximum is enough.
        switch (extra) {
          case 0 -> {
            if (((PlayerStats) MainGame.actors.elementAt(affected)).getHealthBonus() != 3) {
              if (((PlayerStats) MainGame.actors.elementAt(affected)).getMana() < ((PlayerStats) MainGame.actors.elementAt(affected)).getMaxMana()
                      || ((PlayerStats) MainGame.actors.elementAt(affected)).getHealth() < ((PlayerStats) MainGame.actors.elementAt(affected)).getMaxHealth()) {
                eventCode = 54;
                pendingEventCode = 33;
              } else {
                eventCode = 53;
              }
            } else {
              eventCode = 50;
            }
          }
          case 1 -> {
            if (anyHeroNeedsRecovery()) {
              eventCode = 12;
              pendingEventCode = 34;
            } else {
              eventCode = 14;
            }
          }
        }
      }
      case 4 -> {
        if (((PlayerStats) MainGame.actors.elementAt(affected)).getHealthBonus() != 3) {
          if (((PlayerStats) MainGame.actors.elementAt(affected)).getCarry() != 0) {
            eventCode = 56;
            pendingEventCode = 35;
          } else {
            eventCode = 55;
          }
        } else {
          eventCode = 50;
        }
      }
      case 5 -> {
        if (((PlayerStats) MainGame.actors.elementAt(affected)).getHealthBonus() != 3) {
          if (((PlayerStats) MainGame.actors.elementAt(affected)).getSkillPoints() != 0) {
            eventCode = 58;
            pendingEventCode = 36;
          } else {
            eventCode = 57;
          }
        } else {
          eventCode = 50;
        }
      }
      case 6 -> {
        if (((PlayerStats) MainGame.actors.elementAt(affected)).getHealthBonus() != 3) {
          if (((PlayerStats) MainGame.actors.elementAt(affected)).getPoints() != 0) {
            eventCode = 60;
            pendingEventCode = 37;
          } else {
            eventCode = 59;
          }
        } else {
          eventCode = 50;
        }
      }
      case 7 -> {
        if (((PlayerStats) MainGame.actors.elementAt(affected)).getHealthBonus() != 3) {
          if (((PlayerStats) MainGame.actors.elementAt(affected)).getSkillLevel() != 0) {
            eventCode = 62;
            pendingEventCode = 38;
          } else {
            eventCode = 61;
          }
        } else {
          eventCode = 50;
        }
      }
      case 8 -> {
        if (((PlayerStats) MainGame.actors.elementAt(affected)).getHealthBonus() != 3) {
          if (hasStatusEffect(affected)) {
            eventCode = 64;
            pendingEventCode = 39;
          } else {
            eventCode = 63;
          }
        } else {
          eventCode = 50;
        }
      }
      case 10 -> {
        if (!((PlayerStats) MainGame.actors.elementAt(affected)).hasAttackBoost()) {
          eventCode = 65;
          pendingEventCode = 40;
        } else {
          eventCode = 66;
        }
      }
      case 11 -> {
        if (!((PlayerStats) MainGame.actors.elementAt(affected)).hasDefenseBoost()) {
          eventCode = 67;
          pendingEventCode = 41;
        } else {
          eventCode = 68;
        }
      }
      case 12 -> {
        if (!((PlayerStats) MainGame.actors.elementAt(affected)).hasEvasionBoost()) {
          eventCode = 69;
          pendingEventCode = 42;
        } else {
          eventCode = 70;
        }
      }
    }
    UiResources.drawEventMessage(g, eventCode, ((PlayerStats) MainGame.actors.elementAt(affected)).getName(), null, value);
  }

  /**
   * True when any actor, downed or not, has health or mana below its maximum.
   */
  public static boolean anyHeroNeedsRecovery() {
    for (int i = 0; i < MainGame.actors.size(); i++) {
      if (((PlayerStats) MainGame.actors.elementAt(i)).getHealth() < ((PlayerStats) MainGame.actors.elementAt(i)).getMaxHealth()
              || ((PlayerStats) MainGame.actors.elementAt(i)).getMana() < ((PlayerStats) MainGame.actors.elementAt(i)).getMaxMana()) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when any of the four fields that clearHeroEffects zeroes is non-zero.
   */
  public static boolean hasStatusEffect(int index) {
    if (((PlayerStats) MainGame.actors.elementAt(index)).getCarry() != 0
            || ((PlayerStats) MainGame.actors.elementAt(index)).getSkillPoints() != 0
            || ((PlayerStats) MainGame.actors.elementAt(index)).getPoints() != 0
            || ((PlayerStats) MainGame.actors.elementAt(index)).getSkillLevel() != 0) {
      return true;
    }
    return false;
  }

  /**
   * Commits the previewed item. Each branch acts only when pendingEventCode holds the code its
   * preview set, so a refused preview leaves stats unchanged.
   */
  public static void applyEventResult(int eventType, int affected, int index, int extra, int r) {
    int eventCode = 0;
    int value = 0;
    Prop[] cards = null;
    cards = DeckManager.getCards(r);
    switch (eventType) {
      case 0 -> {
        if (pendingEventCode == 30) {
          int rate = cards[index].getPercent();
          int base = cards[index].getAmount();
          // The heal uses the same formula as the preview, so the amount shown is the amount
          // added.
          int maxHp = ((PlayerStats) MainGame.actors.elementAt(affected)).getMaxHealth();
          ((PlayerStats) MainGame.actors.elementAt(affected)).addHealth(rate * maxHp / 100 + base);
        }
      }
      case 1 -> {
        if (pendingEventCode == 31) {
          int rate = cards[index].getPercent();
          int base = cards[index].getAmount();
          int maxExp = ((PlayerStats) MainGame.actors.elementAt(affected)).getMaxMana();
          ((PlayerStats) MainGame.actors.elementAt(affected)).addMana(rate * maxExp / 100 + base);
        }
      }
      case 2 -> {
        // Revive sets the downed marker to 1 and restores a percent of max health with no flat
        // amount, so 30% of 200 gives 60.
        if (pendingEventCode == 32) {
          ((PlayerStats) MainGame.actors.elementAt(affected)).setHealthBonus(1);
          int rate = cards[index].getPercent();
          int maxHp = ((PlayerStats) MainGame.actors.elementAt(affected)).getMaxHealth();
          ((PlayerStats) MainGame.actors.elementAt(affected)).addHealth(rate * maxHp / 100);
        }
      }
      case 3 -> {
        int rate = cards[index].getPercent();
        switch (extra) {
          case 0 -> {
            if (pendingEventCode == 33) {
              int maxHp = ((PlayerStats) MainGame.actors.elementAt(affected)).getMaxHealth();
              int maxExp = ((PlayerStats) MainGame.actors.elementAt(affected)).getMaxMana();
              ((PlayerStats) MainGame.actors.elementAt(affected)).addHealth(rate * maxHp / 100);
              ((PlayerStats) MainGame.actors.elementAt(affected)).addMana(rate * maxExp / 100);
            }
          }
          case 1 -> {
            if (pendingEventCode == 34) {
              // The party version skips downed actors.
              for (int i = 0; i < MainGame.actors.size(); i++) {
                if (((PlayerStats) MainGame.actors.elementAt(i)).getHealthBonus() != 3) {
                  int maxHp = ((PlayerStats) MainGame.actors.elementAt(i)).getMaxHealth();
                  int maxExp = ((PlayerStats) MainGame.actors.elementAt(i)).getMaxMana();
                  ((PlayerStats) MainGame.actors.elementAt(i)).addHealth(rate * maxHp / 100);
                  ((PlayerStats) MainGame.actors.elementAt(i)).addMana(rate * maxExp / 100);
                }
              }
            }
          }
        }
      }
      case 4 -> {
        if (pendingEventCode == 35) {
          ((PlayerStats) MainGame.actors.elementAt(affected)).setCarry(0);
        }
      }
      case 5 -> {
        if (pendingEventCode == 36) {
          ((PlayerStats) MainGame.actors.elementAt(affected)).setSkillPoints(0);
        }
      }
      case 6 -> {
        if (pendingEventCode == 37) {
          ((PlayerStats) MainGame.actors.elementAt(affected)).setPoints(0);
        }
      }
      case 7 -> {
        if (pendingEventCode == 38) {
          ((PlayerStats) MainGame.actors.elementAt(affected)).setSkillLevel(0);
        }
      }
      case 8 -> {
        // Clears all four status fields at once, the same ones that hasStatusEffect tests.
        if (pendingEventCode == 39) {
          ((PlayerStats) MainGame.actors.elementAt(affected)).setCarry(0);
          ((PlayerStats) MainGame.actors.elementAt(affected)).setSkillPoints(0);
          ((PlayerStats) MainGame.actors.elementAt(affected)).setPoints(0);
          ((PlayerStats) MainGame.actors.elementAt(affected)).setSkillLevel(0);
        }
      }
      case 10 -> {
        if (pendingEventCode == 40) {
          ((PlayerStats) MainGame.actors.elementAt(affected)).setAttackBoost(true);
        }
      }
      case 11 -> {
        if (pendingEventCode == 41) {
          ((PlayerStats) MainGame.actors.elementAt(affected)).setDefenseBoost(true);
        }
      }
      case 12 -> {
        if (pendingEventCode == 42) {
          ((PlayerStats) MainGame.actors.elementAt(affected)).setEvasionBoost(true);
        }
      }
    }
  }

  public void advanceAfterChoice(int slot) {
    // The card array is fetched before decrementCard uses up the card at slot. Its endsTurn flag
    // then decides which menu comes next.
    Prop[] cards = DeckManager.getCards(UiResources.activeHero);
    stageData.decrementCard(UiResources.activeHero, slot);
    // A card with endsTurn 1 ends the hero's turn and moves on to the next hero, wrapping to 0. Other
    // cards leave the hero free to act again.
    if (cards[slot].getEndsTurn() == 1) {
      turnIndex++;
      UiResources.activeHero++;
      if (UiResources.activeHero > heroes.size() - 1) {
        UiResources.activeHero = 0;
      }
      scene.openPropMenu();
      scene.setMenuState(0);
    } else {
      scene.initMenus();
      scene.setMenuState(0);
    }
    scene.setState(2);
  }

  public void resetSelection() {
    // Moves the prop menu cursor and scroll back to the top and reopens the menu.
    scene.propMenu.cursor = 0;
    scene.propMenu.topIndex = 0;
    scene.openPropMenu();
    scene.setState(2);
    scene.setMenuState(3);
  }

  /**
   * Right-aligns a title-and-level label against x 242, placing each index one line above the
   * previous one, starting from y 296. The width counts the title characters, the level digits and
   * one suffix character. A 3-character title at level 12 with 12-pixel characters is 72 wide and
   * starts at 170.
   */
  public void drawLevelLabel(ScreenGraphics g, int index, int fighterIndex) {
    int x = 242;
    int y = 296;
    g.setColorRgb(255, 255, 255);
    String text = ((BattleUnit) scene.activeUnits.elementAt(fighterIndex)).getTitle();
    int level = ((BattleUnit) scene.activeUnits.elementAt(fighterIndex)).getLevel();
    int w = (text.length() + String.valueOf(level).length() + 1) * MainGame.charWidth;
    g.drawString(text + level + "\u7ea7", x - w, y - index * MainGame.lineHeight, 0);
  }

  public void damageFighter(int index, int amount) {
    ((BattleUnit) scene.activeUnits.elementAt(index)).addHealth(-amount);
  }

  public void applyStatusToFighter(int index) {
    // A unit whose health is not positive gets diedEnemySprite and mode 6, which drawStatusIcons
    // reports. A living unit may receive a status while chargeCount is 0.
    if (!((BattleUnit) scene.activeUnits.elementAt(index)).isHealthPositive()) {
      ((BattleUnit) scene.activeUnits.elementAt(index)).setModel(diedEnemySprite);
      ((BattleUnit) scene.activeUnits.elementAt(index)).setModelState(0);
      ((BattleUnit) scene.activeUnits.elementAt(index)).setMode(6);
    } else if (chargeCount == 0) {
      tryApplyStatus(index);
    }
  }

  /**
   * Runs for a single frame: each targeted unit is checked, and then phase 5 begins.
   */
  public void applyCastEffects() {
    switch (targetMode) {
      case 0 -> {
        applyStatusToFighter(targetIndex);
      }
      case 1 -> {
        for (int i = 0; i < scene.activeUnits.size(); i++) {
          applyStatusToFighter(i);
        }
      }
    }
    setPhase(5);
  }

  /**
   * Phase 5 is held while any unit is in mode 6 or mode 3.
   */
  public boolean hasActiveStatus() {
    for (int i = 0; i < scene.activeUnits.size(); i++) {
      if (((BattleUnit) scene.activeUnits.elementAt(i)).getMode() == 6 || ((BattleUnit) scene.activeUnits.elementAt(i)).getMode() == 3) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each fallen unit adds a line of message 22. textY serves as the line offset here and wraps
   * back after three lines. Phase 6 starts only once no unit is in mode 6 or 3.
   */
  public void drawStatusIcons(ScreenGraphics g) {
    if (hasActiveStatus()) {
      int offset = 0;
      UiResources.textY = UiResources.defaultTextY;
      for (int i = 0; i < scene.activeUnits.size(); i++) {
        if (((BattleUnit) scene.activeUnits.elementAt(i)).getMode() == 6 || ((BattleUnit) scene.activeUnits.elementAt(i)).getMode() == 3) {
          UiResources.drawEventMessage(g, 22, ((BattleUnit) scene.activeUnits.elementAt(i)).getTitle(), null, 0);
          offset++;
          UiResources.textY += MainGame.lineHeight;
          if (offset > 2) {
            UiResources.textY = UiResources.defaultTextY;
            offset = 0;
          }
        }
      }
    } else {
      UiResources.textY = UiResources.defaultTextY;
      setPhase(6);
    }
  }

  /**
   * Poison tick state machine. 0 computes the loss and shows it, 1 applies it, 2 reports heroes
   * downed by it, 3 moves on to phase 7. Each state waits for messageTimer before advancing.
   */
  public void updateTickEffects(ScreenGraphics g) {
    switch (tickState) {
      case 0 -> {
        if (((PlayerStats) heroes.elementAt(UiResources.activeHero)).getCarry() != 0 && !tickPending) {
          // The loss is a tenth of current health, so 95 gives 9, and it is computed once, before
          // the message. Each tick counts a turn, and the third tick clears the carry status and
          // its counter.
          tickAmount = ((PlayerStats) heroes.elementAt(UiResources.activeHero)).getHealth() / 10;
          ((PlayerStats) heroes.elementAt(UiResources.activeHero)).addTurnPoints(1);
          if (((PlayerStats) heroes.elementAt(UiResources.activeHero)).getTurnPoints() == 3) {
            ((PlayerStats) heroes.elementAt(UiResources.activeHero)).setCarry(0);
            ((PlayerStats) heroes.elementAt(UiResources.activeHero)).setTurnPoints(0);
          }
          tickPending = true;
        }
        if (tickPending) {
          UiResources.messageTimer.tick();
          UiResources.messageTimer.setPeriod(4);
          if (!UiResources.messageTimer.isExpired()) {
            UiResources.drawEventMessage(g, 41, ((PlayerStats) heroes.elementAt(UiResources.activeHero)).getName(), null, tickAmount);
          } else {
            tickPending = false;
            tickState = 1;
          }
        } else {
          tickState = 3;
        }
      }
      case 1 -> {
        // The damage is applied in its own state, so it happens once, after the message, rather
        // than on every frame.
        reduceHeroHp(UiResources.activeHero, tickAmount);
        tickState = 2;
      }
      case 2 -> {
        if (hasPendingHero()) {
          for (int i = 0; i < heroes.size(); i++) {
            // Only downed heroes tick the shared timer. When it runs out, they are made visible,
            // which ends the report.
            if (((PlayerStats) heroes.elementAt(i)).getHealthBonus() == 3 && !UiResources.messageTimer.isExpired()) {
              UiResources.messageTimer.tick();
              UiResources.messageTimer.setPeriod(4);
              if (!UiResources.messageTimer.isExpired()) {
                UiResources.drawEventMessage(g, 36, ((PlayerStats) heroes.elementAt(i)).getName(), null, 0);
              } else {
                refreshDeadHeroes();
                tickState = 3;
              }
            }
          }
        } else {
          tickState = 3;
        }
      }
      case 3 -> {
        tickState = 0;
        tickPending = false;
        setPhase(7);
      }
    }
  }

  /**
   * Health is lowered first. A hero who is no longer alive gets the downed marker 3, which the
   * reward and item code test.
   */
  public void reduceHeroHp(int index, int amount) {
    ((PlayerStats) heroes.elementAt(index)).addHealth(-amount);
    if (!((PlayerStats) heroes.elementAt(index)).isAlive()) {
      ((PlayerStats) heroes.elementAt(index)).setHealthBonus(3);
    }
  }

  public void tryApplyStatus(int index) {
    // Statuses come only from skill casts with a non-zero effectCode, and only on units not marked
    // by playDeathSequence. The chance is a percent, so 25 succeeds on rolls 0..24.
    if (castPhase == 1 && effectCode != 0 && !((BattleUnit) scene.activeUnits.elementAt(index)).isAlive()) {
      int roll = GameUtils.randomRange(0, 99);
      if (roll < SkillManager.getSkills(UiResources.activeHero)[skillSlot].getEffectChance()) {
        applyEffectToFighter(index);
      }
    }
  }

  /**
   * After message 73 has shown for a timer period of 4, releases the scene and runs main of the
   * loaded death script.
   */
  public void showGameOver(ScreenGraphics g) {
    UiResources.messageTimer.tick();
    UiResources.messageTimer.setPeriod(4);
    if (!UiResources.messageTimer.isExpired()) {
      UiResources.drawEventMessage(g, 73, null, null, 0);
    } else {
      scene.release();
      MainGame.currentScript = MainGame.engine.load("/ceshi/died.s", null);
      MainGame.currentScript.runScript("main", false);
    }
  }

  /**
   * Runs on every frame after a fight. fightEnd 0 steps through the rewards, 1 leaves at once
   * without them, and other values do nothing. wuXiangValue and targetMode are cleared on every
   * frame.
   */
  public void updateBattleStage(ScreenGraphics g) {
    MainGame.wuXiangValue = 0;
    targetMode = 0;
    if (MainGame.fightEnd == 0) {
      switch (battleStage) {
        case 0 -> {
          waitForStartPrompt(g);
        }
        case 1 -> {
          beginRewardPhase();
        }
        case 2 -> {
          showTotalsPrompt(g);
        }
        case 3 -> {
          runLevelUpSequence(g);
        }
        case 4 -> {
          runRewardSequence(g);
        }
        case 5 -> {
          runPropRewardSequence(g);
        }
        case 6 -> {
          resetSkillManager();
        }
      }
    } else if (MainGame.fightEnd == 1) {
      // The early exit resets the escape and pause flags, the round and the text position. It
      // restores the music, clears fightEnd and finishes the script before the scene is released.
      MainGame.noEscape = 0;
      BattleController.paused = false;
      turnIndex = 0;
      UiResources.textX = UiResources.defaultTextX;
      UiResources.textY = UiResources.defaultTextY;
      if (MainGame.previousScriptName != null) {
        MainGame.playMusic(MainGame.previousScriptName);
      }
      MainGame.fightEnd = 0;
      MainGame.setCurrentScreen(2);
      BattleScene.musicPlayed = false;
      MainGame.currentScript.setFinished(true);
      scene.release();
    }
  }

  /**
   * Shows message 42, then pays any skill cost still owed from the last turn before the totals are
   * counted.
   */
  public void waitForStartPrompt(ScreenGraphics g) {
    UiResources.messageTimer.tick();
    UiResources.messageTimer.setPeriod(4);
    if (!UiResources.messageTimer.isExpired()) {
      UiResources.drawEventMessage(g, 42, null, null, 0);
    } else {
      payCastCost();
      battleStage = 1;
    }
  }

  public void accumulateTotals() {
    // Fighters in mode 5 give nothing. Each other fighter adds 4 times its gold drop to
    // moneyReward and 2 times its experience drop to experienceReward.
    for (int i = 0; i < fighters.length; i++) {
      if (fighters[i].getMode() != 5) {
        if (!isHardMode && !BattleScene.textLayoutFlag) {
          moneyReward += fighters[i].getMoneyDrop() * 4;
        } else {
          moneyReward += fighters[i].getMoneyDrop() * 4;
        }
        if (!isFastMode && !BattleScene.textLayoutFlag) {
          experienceReward += fighters[i].getExperienceDrop() * 2;
        } else {
          experienceReward += fighters[i].getExperienceDrop() * 2;
        }
      }
    }
  }

  /**
   * Runs for one frame: totals, then the mastery count, then stage 2.
   */
  public void beginRewardPhase() {
    accumulateTotals();
    pendingRewards = computeRewards();
    battleStage = 2;
  }

  /**
   * PlayerStats.musicVolume and soundVolume are passed here as level thresholds by the reward and
   * level code.
   */
  public boolean anyHeroAtLeast(int level) {
    for (int i = 0; i < heroes.size(); i++) {
      if (((PlayerStats) heroes.elementAt(i)).getLevel() >= level) {
        return true;
      }
    }
    return false;
  }

  /**
   * While the timer runs, shows experience (44) under the same level gates that later grant it,
   * unless every hero is at 99, and always shows the money (43). If no hero reaches musicVolume,
   * experience is granted freely. If some hero reaches musicVolume but none reaches soundVolume,
   * isMusicOn is required. If some hero reaches soundVolume, isSoundOn is required.
   */
  public void showTotalsPrompt(ScreenGraphics g) {
    UiResources.messageTimer.tick();
    UiResources.messageTimer.setPeriod(4);
    if (!UiResources.messageTimer.isExpired()) {
      if (!allHeroesMaxed()) {
        if (!anyHeroAtLeast(PlayerStats.musicVolume)) {
          UiResources.drawEventMessage(g, 44, null, null, experienceReward);
        }
        if (!anyHeroAtLeast(PlayerStats.soundVolume) && anyHeroAtLeast(PlayerStats.musicVolume) && PlayerStats.isMusicOn()) {
          UiResources.drawEventMessage(g, 44, null, null, experienceReward);
        }
        if (anyHeroAtLeast(PlayerStats.soundVolume) && PlayerStats.isSoundOn()) {
          UiResources.drawEventMessage(g, 44, null, null, experienceReward);
        }
      }
      UiResources.drawEventMessage(g, 43, null, null, moneyReward);
    } else {
      if (!anyHeroAtLeast(PlayerStats.musicVolume)) {
        grantTotalReward();
      }
      if (!anyHeroAtLeast(PlayerStats.soundVolume) && anyHeroAtLeast(PlayerStats.musicVolume) && PlayerStats.isMusicOn()) {
        grantTotalReward();
      }
      if (anyHeroAtLeast(PlayerStats.soundVolume) && PlayerStats.isSoundOn()) {
        grantTotalReward();
      }
      // Money is added once, and turnIndex is cleared for the next battle.
      PlayerStats.addMoney(moneyReward);
      turnIndex = 0;
      battleStage = 3;
    }
  }

  /**
   * Each hero below level 99 gets the full reward; it is not split among heroes.
   */
  public void grantTotalReward() {
    for (int i = 0; i < heroes.size(); i++) {
      if (((PlayerStats) heroes.elementAt(i)).getLevel() < 99) {
        ((PlayerStats) heroes.elementAt(i)).addExperience(experienceReward);
      }
    }
  }

  /**
   * True for an empty hero list.
   */
  public boolean allHeroesMaxed() {
    for (int i = 0; i < heroes.size(); i++) {
      if (((PlayerStats) heroes.elementAt(i)).getLevel() != 99) {
        return false;
      }
    }
    return true;
  }

  /**
   * Downed heroes come back with 1 health and the marker set to 1.
   */
  public void resetDefeatedHeroes() {
    for (int i = 0; i < heroes.size(); i++) {
      if (((PlayerStats) heroes.elementAt(i)).getHealthBonus() == 3) {
        ((PlayerStats) heroes.elementAt(i)).setHealthBonus(1);
        ((PlayerStats) heroes.elementAt(i)).setHealth(1);
      }
    }
  }

  /**
   * In subStage 0, checks whether a level can be gained; if not, downed heroes are revived and
   * stage 4 follows. In subStage 1, checkLevelUpCondition levels the party once per frame until
   * experience runs short. Each hero's level is then listed for a timer period of 4.
   */
  public void runLevelUpSequence(ScreenGraphics g) {
    if (!allHeroesMaxed()) {
      if (subStage == 0) {
        if (canLevelUp()) {
          subStage = 1;
        } else {
          resetDefeatedHeroes();
          battleStage = 4;
        }
      }
      if (subStage == 1) {
        checkLevelUpCondition();
        if (expShortage) {
          UiResources.textY = UiResources.defaultTextY;
          UiResources.messageTimer.setPeriod(4);
          UiResources.messageTimer.tick();
          if (!UiResources.messageTimer.isExpired()) {
            int i = 0;
            for (int j = 0; j < heroes.size(); j++) {
              UiResources.drawEventMessage(g, 45, ((PlayerStats) heroes.elementAt(j)).getName(), null, ((PlayerStats) heroes.elementAt(j)).getLevel());
              i++;
              UiResources.textY += MainGame.lineHeight;
              // The list wraps back to the top after three lines.
              if (i > 2) {
                i = 0;
                UiResources.textY = UiResources.defaultTextY;
              }
            }
          } else {
            resetDefeatedHeroes();
            subStage = 0;
            UiResources.textY = UiResources.defaultTextY;
            battleStage = 4;
          }
        }
      }
    } else {
      battleStage = 4;
    }
  }

  /**
   * Uses the same gates as canLevelUp. A gate whose setting is off jumps to stage 4 instead.
   */
  public void checkLevelUpCondition() {
    if (!anyHeroAtLeast(PlayerStats.musicVolume)) {
      applyLevelUp();
    }
    if (!anyHeroAtLeast(PlayerStats.soundVolume) && anyHeroAtLeast(PlayerStats.musicVolume)) {
      if (PlayerStats.isMusicOn()) {
        applyLevelUp();
      } else {
        battleStage = 4;
      }
    }
    if (anyHeroAtLeast(PlayerStats.soundVolume)) {
      if (PlayerStats.isSoundOn()) {
        applyLevelUp();
      } else {
        battleStage = 4;
      }
    }
  }

  /**
   * Experience is pooled in hero 0, and the need uses hero 0's level, so level 5 needs 35. Every
   * hero gains the level together.
   */
  public void applyLevelUp() {
    int pool = ((PlayerStats) heroes.elementAt(0)).getExperience();
    int need = ((PlayerStats) heroes.elementAt(0)).getLevel() * ((PlayerStats) heroes.elementAt(0)).getLevel() + 10;
    if (pool >= need) {
      for (int i = 0; i < heroes.size(); i++) {
        applyLevelUpToHero(i, pool, need);
      }
    } else {
      expShortage = true;
    }
  }

  public void applyLevelUpToHero(int index, int pool, int need) {
    ((PlayerStats) heroes.elementAt(index)).addLevel(1);
    ((PlayerStats) heroes.elementAt(0)).setExperience(pool - need);
    if (((PlayerStats) heroes.elementAt(index)).getLevel() % 10 == 0) {
      ((PlayerStats) heroes.elementAt(index)).setSilenceDuration(1);
    }
    int level = ((PlayerStats) heroes.elementAt(index)).getLevel();
    String name = ((PlayerStats) heroes.elementAt(index)).getName();
    // The bands are below 21, 21 to 40, 41 to 60, 61 to 80, and 81 up. Level 21 falls in the
    // second band.
    if (level < 21) {
      if (name.equals("\u674e\u6df3\u98ce") || name.equals("\u6c90\u665f")) {
        setHeroStats(index, 5, 3, 3, 2, 2, 1);
      } else if (name.equals("\u67f3\u95fb\u6a31") || name.equals("\u4e91\u5919\u7476")) {
        setHeroStats(index, 4, 4, 2, 1, 3, 2);
      }
    } else if (level >= 21 && level < 41) {
      if (name.equals("\u674e\u6df3\u98ce") || name.equals("\u6c90\u665f")) {
        setHeroStats(index, 7, 5, 4, 3, 3, 2);
      } else if (name.equals("\u67f3\u95fb\u6a31") || name.equals("\u4e91\u5919\u7476")) {
        setHeroStats(index, 6, 6, 3, 2, 4, 3);
      }
    } else if (level >= 41 && level < 61) {
      if (name.equals("\u674e\u6df3\u98ce") || name.equals("\u6c90\u665f")) {
        setHeroStats(index, 9, 7, 5, 4, 4, 3);
      } else if (name.equals("\u67f3\u95fb\u6a31") || name.equals("\u4e91\u5919\u7476")) {
        setHeroStats(index, 8, 8, 4, 3, 5, 4);
      }
    } else if (level >= 61 && level < 81) {
      if (name.equals("\u674e\u6df3\u98ce") || name.equals("\u6c90\u665f")) {
        setHeroStats(index, 11, 9, 6, 5, 5, 4);
      } else if (name.equals("\u67f3\u95fb\u6a31") || name.equals("\u4e91\u5919\u7476")) {
        setHeroStats(index, 10, 10, 5, 4, 6, 5);
      }
    } else if (name.equals("\u674e\u6df3\u98ce") || name.equals("\u6c90\u665f")) {
      setHeroStats(index, 13, 11, 7, 6, 6, 5);
    } else if (name.equals("\u67f3\u95fb\u6a31") || name.equals("\u4e91\u5919\u7476")) {
      setHeroStats(index, 12, 12, 6, 5, 7, 6);
    }
  }

  /**
   * The arguments go, in order, to max health, max mana, strength, agility, resist and
   * magic. This is independent of the parameter names. Health is refilled only for heroes who are
   * not downed, while mana is always refilled.
   */
  public void setHeroStats(int index, int level, int attack, int stat, int health, int magic, int agility) {
    ((PlayerStats) heroes.elementAt(index)).addMaxHealth(level);
    if (((PlayerStats) heroes.elementAt(index)).getHealthBonus() != 3) {
      ((PlayerStats) heroes.elementAt(index)).setHealth(((PlayerStats) heroes.elementAt(index)).getMaxHealth());
    }
    ((PlayerStats) heroes.elementAt(index)).addMaxMana(attack);
    ((PlayerStats) heroes.elementAt(index)).setMana(((PlayerStats) heroes.elementAt(index)).getMaxMana());
    ((PlayerStats) heroes.elementAt(index)).addStrength(stat);
    ((PlayerStats) heroes.elementAt(index)).addAgility(health);
    ((PlayerStats) heroes.elementAt(index)).addResist(magic);
    ((PlayerStats) heroes.elementAt(index)).setMagic(((PlayerStats) heroes.elementAt(index)).getMagic() + agility);
  }

  /**
   * True when hero 0's experience reaches level squared plus 10 and the level gates allow it, as
   * in checkLevelUpCondition.
   */
  public boolean canLevelUp() {
    int pool = ((PlayerStats) heroes.elementAt(0)).getExperience();
    int level = ((PlayerStats) heroes.elementAt(0)).getLevel();
    if (pool >= level * level + 10) {
      if (!anyHeroAtLeast(PlayerStats.musicVolume)) {
        return true;
      }
      if (!anyHeroAtLeast(PlayerStats.soundVolume) && anyHeroAtLeast(PlayerStats.musicVolume)) {
        if (PlayerStats.isMusicOn()) {
          return true;
        }
        return false;
      }
      if (anyHeroAtLeast(PlayerStats.soundVolume)) {
        if (PlayerStats.isSoundOn()) {
          return true;
        }
        return false;
      }
    }
    return false;
  }

  /**
   * Counts every skill slot whose mastery has reached its required mastery, over all heroes. The
   * count accumulates in the shared mastered count and is only cleared in runRewardSequence.
   */
  public int computeRewards() {
    for (int i = 0; i < heroes.size(); i++) {
      currentStats = getCurrentStats(i);
      requiredStats = getRequiredStats(i);
      for (int j = 0; j < currentStats.length; j++) {
        if (currentStats[j] >= requiredStats[j]) {
          Skill.addMasteredCount(1);
        }
      }
    }
    return Skill.getMasteredCount();
  }

  /**
   * While the timer (period 8) runs, each mastered slot's name is listed. Each listed slot ticks
   * the shared timer, so more slots run it down faster. When it expires, the rewards are applied,
   * the count is cleared and stage 5 begins.
   */
  public void runRewardSequence(ScreenGraphics g) {
    if (pendingRewards != 0) {
      for (int i = 0; i < heroes.size(); i++) {
        currentStats = getCurrentStats(i);
        requiredStats = getRequiredStats(i);
        statNames = getStatNames(i);
        for (int j = 0; j < currentStats.length; j++) {
          if (currentStats[j] >= requiredStats[j]) {
            int bonus = Skill.getMasteredCount();
            UiResources.messageTimer.tick();
            UiResources.messageTimer.setPeriod(8);
            if (!UiResources.messageTimer.isExpired()) {
              UiResources.drawEventMessage(g, 46, statNames[j], null, 0);
              UiResources.textY += MainGame.lineHeight;
              // textY serves as the line offset and wraps after as many lines as there are
              // rewarded slots.
              if (UiResources.textY > UiResources.defaultTextY + MainGame.lineHeight * (bonus - 1)) {
                UiResources.textY = UiResources.defaultTextY;
              }
            } else {
              applyRewardStats();
              pendingRewards = 0;
              Skill.setMasteredCount(0);
              battleStage = 5;
            }
          }
        }
      }
    } else {
      pendingRewards = 0;
      battleStage = 5;
    }
  }

  /**
   * Applies the three growth steps, in order, to every slot whose mastery has reached its
   * requirement.
   */
  public void applyRewardStats() {
    for (int i = 0; i < heroes.size(); i++) {
      int[] currentStats = getCurrentStats(i);
      int[] requiredStats = getRequiredStats(i);
      for (int j = 0; j < currentStats.length; j++) {
        if (currentStats[j] >= requiredStats[j]) {
          resetSkillLevel(i, j);
          loadSkillCost(i, j);
          initSkill(i, j);
        }
      }
    }
  }

  /**
   * The result is in slot order, which matches getRequiredStats and getStatNames so the three
   * arrays line up.
   */
  public int[] getCurrentStats(int index) {
    Skill[] skills = SkillManager.getSkills(index);
    int[] stats = new int[skills.length];
    for (int i = 0; i < skills.length; i++) {
      stats[i] = skills[i].getMastery();
    }
    return stats;
  }

  public String[] getStatNames(int index) {
    Skill[] skills = SkillManager.getSkills(index);
    String[] names = new String[skills.length];
    for (int i = 0; i < skills.length; i++) {
      names[i] = skills[i].getName();
    }
    return names;
  }

  public int[] getRequiredStats(int index) {
    Skill[] skills = SkillManager.getSkills(index);
    int[] stats = new int[skills.length];
    for (int i = 0; i < skills.length; i++) {
      stats[i] = skills[i].getRequiredMastery();
    }
    return stats;
  }

  /**
   * Slots with grade 5 or more are left untouched by all three reward steps.
   */
  public static void resetSkillLevel(int hero, int slot) {
    Skill[] skills = SkillManager.getSkills(hero);
    if (skills[slot].getGrade() < 5) {
      skills[slot].setMastery(0);
    }
  }

  /**
   * Adds column 8 of the skill's row to its effect chance.
   */
  public static void loadSkillCost(int hero, int slot) {
    Skill[] skills = SkillManager.getSkills(hero);
    if (skills[slot].getGrade() < 5) {
      String text = StringTable.getString("/allSkill.db", String.valueOf(skills[slot].getId()), 8);
      skills[slot].addEffectChance(Integer.parseInt(text));
    }
  }

  /**
   * Raises the grade by 1, the required mastery by 10 and the mana cost by 5, so grade 2 with cost
   * 15 becomes grade 3 with cost 20.
   */
  public static void initSkill(int hero, int slot) {
    Skill[] skills = SkillManager.getSkills(hero);
    if (skills[slot].getGrade() < 5) {
      skills[slot].addGrade(1);
      skills[slot].addRequiredMastery(10);
      skills[slot].addManaCost(5);
      int skillId = skills[slot].getId();
      String text = StringTable.getString("/allSkill.db", String.valueOf(skillId), 4);
      String info = null;
      // Column 4 selects the growth type. Type 0 adds column 9 to the physical percent, type 1
      // adds column 14 to the martial percent, and other types add neither.
      switch (Integer.parseInt(text)) {
        case 0 -> {
          info = StringTable.getString("/allSkill.db", String.valueOf(skillId), 9);
          skills[slot].addPhysicalPercent(Integer.parseInt(info));
        }
        case 1 -> {
          info = StringTable.getString("/allSkill.db", String.valueOf(skillId), 14);
          skills[slot].addMartialPercent(Integer.parseInt(info));
        }
      }
    }
  }

  /**
   * Runs only when the battle paid money. With mapMessage 1 and room in the inventory, rolls below
   * 95 drop a prop from 19 to 23. An owned pick tries the next id, with 23 wrapping to 19, and
   * gives nothing if that one is owned too. Any other mapMessage gives 2 red stones, because every
   * roll is below 100.
   */
  public void runPropRewardSequence(ScreenGraphics g) {
    if (moneyReward != 0) {
      if (!propChosen) {
        dropRoll = GameUtils.randomRange(80, 99);
        if (MainGame.mapMessage == 1) {
          if (!MainGame.isPropFull()) {
            if (dropRoll < 95) {
              int propId = GameUtils.randomRange(19, 23);
              if (!MainGame.hasProp(propId)) {
                stageData.addToPrimary(propId);
                propName = StringTable.getString("/allProp.db", String.valueOf(propId), 1);
                propChosen = true;
              } else {
                propId++;
                if (propId > 23) {
                  propId = 19;
                }
                if (!MainGame.hasProp(propId)) {
                  stageData.addToPrimary(propId);
                  propName = StringTable.getString("/allProp.db", String.valueOf(propId), 1);
                  propChosen = true;
                } else {
                  battleStage = 6;
                }
              }
            } else {
              battleStage = 6;
            }
          } else {
            battleStage = 6;
          }
        } else if (MainGame.mapMessage == 2) {
          if (dropRoll < 100) {
            PlayerStats.addRedStones(2);
            propChosen = true;
          } else {
            battleStage = 6;
          }
        } else if (dropRoll < 100) {
          PlayerStats.addRedStones(2);
          propChosen = true;
        } else {
          battleStage = 6;
        }
      } else {
        UiResources.messageTimer.tick();
        UiResources.messageTimer.setPeriod(4);
        if (!UiResources.messageTimer.isExpired()) {
          if (MainGame.mapMessage == 1) {
            UiResources.drawEventMessage(g, 47, propName, null, 0);
          } else {
            UiResources.drawEventMessage(g, 48, null, null, 2);
          }
        } else {
          // Once all five props are owned, mapMessage is cleared so later battles give red stones.
          if (MainGame.mapMessage == 1
                  && MainGame.hasProp(19)
                  && MainGame.hasProp(20)
                  && MainGame.hasProp(21)
                  && MainGame.hasProp(22)
                  && MainGame.hasProp(23)) {
            MainGame.mapMessage = 0;
          }
          battleStage = 6;
        }
      }
    } else {
      battleStage = 6;
    }
  }

  /**
   * Tears down after the rewards. It resets the text position, reward totals, drop flag and stage,
   * releases the scene, restores the older music and shows screen 2. Each hero's four status
   * fields are cleared before MainGame.checkActorThreshold runs.
   */
  public void resetSkillManager() {
    UiResources.textX = UiResources.defaultTextX;
    UiResources.textY = UiResources.defaultTextY;
    expShortage = false;
    BattleScene.textLayoutFlag = false;
    scene.release();
    BattleScene.musicPlayed = false;
    if (MainGame.olderScriptName != null) {
      MainGame.playMusic(MainGame.olderScriptName);
    }
    MainGame.setCurrentScreen(2);
    moneyReward = 0;
    experienceReward = 0;
    propChosen = false;
    battleStage = 0;
    BattleController.paused = false;
    for (int i = 0; i < heroes.size(); i++) {
      clearHeroEffects(i);
    }
    MainGame.checkActorThreshold();
  }

  public void clearHeroEffects(int index) {
    ((PlayerStats) heroes.elementAt(index)).setPoints(0);
    ((PlayerStats) heroes.elementAt(index)).setCarry(0);
    ((PlayerStats) heroes.elementAt(index)).setSkillPoints(0);
    ((PlayerStats) heroes.elementAt(index)).setSkillLevel(0);
  }
}
