/*
 * Holds one character's stats, seeded from a string table row by loadFromString and then changed
 * through plain setters and add methods. Only some add methods clamp: health and mana to 0 through
 * their maximum, mp at 0, level at 99 and money to 0 through 99999; the rest add without bounds.
 * updateSequence steps a short horizontal shake that draw adds to the character's x. draw and
 * getScreenX also add the shared BattleScene.hud.offsetX, so that hud must exist before either is
 * called.
 */
package unnamed;

/**
 * Per-character stats. The static fields (money, red stones, sound settings, sequence state) are
 * shared by every instance.
 */
public class PlayerStats {
    private String name;
    private int health;
    private int maxHealth;
    private int mana;
    private int maxMana;
    /**
     * loadFromString sets it to 1, and updateSequence acts only when it is 2.
     */
    public int healthBonus;
    private int level;
    public int roleId;
    private int strength;
    private int defense;
    private int speed;
    private int magic;
    private int luck;
    private int agility;
    private int attack;
    private int evasion;
    /**
     * Row index into the strip drawn by drawBars; loadFromString fills it from the same column as
     * critical.
     */
    public int bars;
    public int critical;
    private int resist;
    private int bonusDamage;
    /**
     * Starts at 50. addMoney keeps it within 0..99999, but setMoney does not clamp.
     */
    public static int money = 50;
    private int mp;
    private int mpMax;
    private int experience;
    private int points;
    private int rewardCount;
    private int carry;
    private int turnPoints;
    private int skillPoints;
    private int maxSkill;
    private int skillLevel;
    private int skillBonus;
    private int skillCost;
    private int skillCooldown;
    private int skillRange;
    private int skillCount;
    private int skillMax;
    private int skillMaxLevel;
    private int silenceDuration;
    private boolean visible;
    private boolean defenseBoost;
    private int defenseBoostTurns;
    private boolean attackBoost;
    private int attackBoostTurns;
    private boolean evasionBoost;
    private int evasionBoostTurns;
    public static int redStones;
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    public static int musicVolume = 15;
    public static int soundVolume = 30;
    /**
     * Horizontal shake offset set by updateSequence and added to x only in draw.
     */
    public int sequenceValue;
    /**
     * Static, so once one instance finishes the sequence, updateSequence leaves every instance
     * unchanged until this is set false again.
     */
    public static boolean sequenceDone = false;
    /**
     * Offsets that alternate sides with shrinking size and end at 0, so the shake settles back to
     * rest.
     */
    private int[] sequence = new int[]{3, -3, 2, -2, 0};
    /**
     * Static and shared: two instances with healthBonus 2 that update in the same frame each
     * consume one step of the same sequence.
     */
    public static int sequenceIndex;
    public int x;
    public int y;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Raises level by the given amount and caps it at 99.
     */
    public void addLevel(int levels) {
        // No floor, so a negative amount can take level below 1.
        this.level += levels;
        if (this.level >= 99) {
            this.level = 99;
        }
    }

    /**
     * Fetches the fields for characterId through StringTable.getStrings and reads indexes 0 to 12,
     * so there must be at least 13 fields and every one except index 1 must parse as an integer,
     * or an exception escapes. Several columns seed more than one stat: 2 sets health and its
     * maximum, 3 mana and its maximum, 5 strength and defense, 7 speed, magic and luck, and 8
     * agility, attack and evasion. Fields not read here, such as mp, points and the boost flags,
     * keep whatever they held.
     */
    public void loadFromString(String csv, int characterId) {
        String[] chunks = StringTable.getStrings(csv, String.valueOf(characterId), 0, 12);
        setRoleId(Integer.parseInt(chunks[0]));
        setName(chunks[1]);
        setHealth(Integer.parseInt(chunks[2]));
        setMaxHealth(Integer.parseInt(chunks[2]));
        setMana(Integer.parseInt(chunks[3]));
        setMaxMana(Integer.parseInt(chunks[3]));
        setBars(Integer.parseInt(chunks[4]));
        setCritical(Integer.parseInt(chunks[4]));
        setStrength(Integer.parseInt(chunks[5]));
        setDefense(Integer.parseInt(chunks[5]));
        setResist(Integer.parseInt(chunks[6]));
        setBonusDamage(Integer.parseInt(chunks[6]));
        setSpeed(Integer.parseInt(chunks[7]));
        setMagic(Integer.parseInt(chunks[7]));
        setLuck(Integer.parseInt(chunks[7]));
        setAgility(Integer.parseInt(chunks[8]));
        setAttack(Integer.parseInt(chunks[8]));
        setEvasion(Integer.parseInt(chunks[8]));
        setExperience(Integer.parseInt(chunks[9]));
        setSkillCooldown(Integer.parseInt(chunks[10]));
        setSkillRange(Integer.parseInt(chunks[10]));
        setSkillMax(Integer.parseInt(chunks[11]));
        setSkillMaxLevel(Integer.parseInt(chunks[11]));
        setMpMax(Integer.parseInt(chunks[12]));
        // Level and healthBonus are reset to 1 whatever the row holds, so reloading a character
        // drops any levels gained.
        setLevel(1);
        setHealthBonus(1);
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public int getRoleId() {
        return this.roleId;
    }

    public void setHealthBonus(int healthBonus) {
        this.healthBonus = healthBonus;
    }

    public int getHealthBonus() {
        return this.healthBonus;
    }

    public void setHealth(int hp) {
        this.health = hp;
    }

    public int getHealth() {
        return this.health;
    }

    /**
     * Example: health 30, max 50: adding 40 gives 70, capped to 50; adding -100 gives -70, raised
     * to 0.
     */
    public void addHealth(int hp) {
        this.health += hp;
        if (this.health <= 0) {
            this.health = 0;
        }
        if (this.health >= getMaxHealth()) {
            this.health = getMaxHealth();
        }
    }

    public boolean isAlive() {
        // Zero health counts as dead.
        if (this.health > 0) {
            return true;
        }
        return false;
    }

    public int getMaxHealth() {
        return this.maxHealth;
    }

    public void setMaxHealth(int maxHp) {
        this.maxHealth = maxHp;
    }

    /**
     * Current health is not adjusted, so lowering the maximum can leave health above it until the
     * next addHealth clamps it.
     */
    public void addMaxHealth(int maxHp) {
        this.maxHealth += maxHp;
    }

    public void setMana(int mana) {
        this.mana = mana;
    }

    public int getMana() {
        return this.mana;
    }

    /**
     * Clamps to 0..maxMana, the same way addHealth clamps health.
     */
    public void addMana(int mana) {
        this.mana += mana;
        if (this.mana <= 0) {
            this.mana = 0;
        }
        if (this.mana >= getMaxMana()) {
            this.mana = getMaxMana();
        }
    }

    public void setMaxMana(int maxMana) {
        this.maxMana = maxMana;
    }

    public int getMaxMana() {
        return this.maxMana;
    }

    /**
     * As with addMaxHealth, current mana is only brought back within range by the next addMana.
     */
    public void addMaxMana(int maxMana) {
        this.maxMana += maxMana;
    }

    public void setStrength(int str) {
        this.strength = str;
    }

    public int getStrength() {
        return this.strength;
    }

    public void addStrength(int str) {
        this.strength += str;
    }

    public void setDefense(int def) {
        this.defense = def;
    }

    public int getDefense() {
        return this.defense;
    }

    public void setSpeed(int spd) {
        this.speed = spd;
    }

    public int getSpeed() {
        return this.speed;
    }

    public void addSpeed(int spd) {
        this.speed += spd;
    }

    public void setAttack(int a) {
        this.attack = a;
    }

    public int getAttack() {
        return this.attack;
    }

    public void setEvasion(int eva) {
        this.evasion = eva;
    }

    public int getEvasion() {
        return this.evasion;
    }

    public void setMagic(int mag) {
        this.magic = mag;
    }

    public int getMagic() {
        return this.magic;
    }

    public void setLuck(int luk) {
        this.luck = luk;
    }

    public int getLuck() {
        return this.luck;
    }

    public void setAgility(int agi) {
        this.agility = agi;
    }

    public void addAgility(int agi) {
        this.agility += agi;
    }

    public int getAgility() {
        return this.agility;
    }

    public void setBars(int bars) {
        this.bars = bars;
    }

    public int getBars() {
        return this.bars;
    }

    public void setCritical(int cri) {
        this.critical = cri;
    }

    public int getCritical() {
        return this.critical;
    }

    public void setResist(int res) {
        this.resist = res;
    }

    public int getResist() {
        return this.resist;
    }

    public void addResist(int res) {
        this.resist += res;
    }

    public void setBonusDamage(int bonus) {
        this.bonusDamage = bonus;
    }

    public int getBonusDamage() {
        return this.bonusDamage;
    }

    public void setExperience(int amount) {
        this.experience = amount;
    }

    public int getExperience() {
        return this.experience;
    }

    public void addExperience(int amount) {
        this.experience += amount;
    }

    public void setMp(int mp) {
        this.mp = mp;
    }

    public int getMp() {
        return this.mp;
    }

    /**
     * Floored at 0 but not capped, since mpMax is not consulted here.
     */
    public void addMp(int mp) {
        this.mp += mp;
        if (this.mp <= 0) {
            this.mp = 0;
        }
    }

    public void setMpMax(int mpm) {
        this.mpMax = mpm;
    }

    public int getMpMax() {
        return this.mpMax;
    }

    public void setPoints(int p) {
        this.points = p;
    }

    public int getPoints() {
        return this.points;
    }

    public void setRewardCount(int count) {
        this.rewardCount = count;
    }

    public int getRewardCount() {
        return this.rewardCount;
    }

    public void addRewardCount(int count) {
        this.rewardCount += count;
    }

    public void setCarry(int c) {
        this.carry = c;
    }

    public int getCarry() {
        return this.carry;
    }

    public void setTurnPoints(int p) {
        this.turnPoints = p;
    }

    public int getTurnPoints() {
        return this.turnPoints;
    }

    public void addTurnPoints(int p) {
        this.turnPoints += p;
    }

    public void setSkillPoints(int p) {
        this.skillPoints = p;
    }

    public int getSkillPoints() {
        return this.skillPoints;
    }

    public void setMaxSkill(int max) {
        this.maxSkill = max;
    }

    public int getMaxSkill() {
        return this.maxSkill;
    }

    public void addMaxSkill(int max) {
        this.maxSkill += max;
    }

    public void setSkillLevel(int lvl) {
        this.skillLevel = lvl;
    }

    public int getSkillLevel() {
        return this.skillLevel;
    }

    public void setSkillBonus(int bonus) {
        this.skillBonus = bonus;
    }

    public int getSkillBonus() {
        return this.skillBonus;
    }

    public void addSkillBonus(int bonus) {
        this.skillBonus += bonus;
    }

    public void setSkillCost(int cost) {
        this.skillCost = cost;
    }

    public int getSkillCost() {
        return this.skillCost;
    }

    public void setSkillCooldown(int cooldown) {
        this.skillCooldown = cooldown;
    }

    public int getSkillCooldown() {
        return this.skillCooldown;
    }

    public void setSkillRange(int range) {
        this.skillRange = range;
    }

    public int getSkillRange() {
        return this.skillRange;
    }

    public void setSkillCount(int count) {
        this.skillCount = count;
    }

    public int getSkillCount() {
        return this.skillCount;
    }

    public void setSkillMax(int max) {
        this.skillMax = max;
    }

    public int getSkillMax() {
        return this.skillMax;
    }

    public void setSkillMaxLevel(int maxLevel) {
        this.skillMaxLevel = maxLevel;
    }

    public void setSilenceDuration(int silenceDuration) {
        this.silenceDuration = silenceDuration;
    }

    public int getSkillMaxLevel() {
        return this.skillMaxLevel;
    }

    public static void setMoney(int amount) {
        money = amount;
    }

    public static int getMoney() {
        return money;
    }

    /**
     * With money at 99990, adding 20 gives 99999.
     */
    public static void addMoney(int amount) {
        // Clamped after adding: money 50 plus -80 becomes 0.
        money += amount;
        if (money <= 0) {
            money = 0;
        }
        if (money >= 99999) {
            money = 99999;
        }
    }

    public void setVisible(boolean vis) {
        this.visible = vis;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public static void setRedStones(int g) {
        redStones = g;
    }

    public static int getRedStones() {
        return redStones;
    }

    /**
     * Not clamped, so redStones can go negative.
     */
    public static void addRedStones(int g) {
        redStones += g;
    }

    public static void setMusicOn(boolean on) {
        musicOn = on;
    }

    public static boolean isMusicOn() {
        return musicOn;
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public void setDefenseBoost(boolean boost) {
        this.defenseBoost = boost;
    }

    public boolean hasDefenseBoost() {
        return this.defenseBoost;
    }

    public void setDefenseBoostTurns(int turns) {
        this.defenseBoostTurns = turns;
    }

    public int getDefenseBoostTurns() {
        return this.defenseBoostTurns;
    }

    /**
     * Turn counters and their boost flags are set separately: changing the turns never switches a
     * boost on or off, and adding is unbounded.
     */
    public void addDefenseBoostTurns(int turns) {
        this.defenseBoostTurns += turns;
    }

    public void setAttackBoost(boolean attackBoost) {
        this.attackBoost = attackBoost;
    }

    public boolean hasAttackBoost() {
        return this.attackBoost;
    }

    public void setAttackBoostTurns(int turns) {
        this.attackBoostTurns = turns;
    }

    public int getAttackBoostTurns() {
        return this.attackBoostTurns;
    }

    public void addAttackBoostTurns(int turns) {
        this.attackBoostTurns += turns;
    }

    public void setEvasionBoost(boolean evasionBoost) {
        this.evasionBoost = evasionBoost;
    }

    public boolean hasEvasionBoost() {
        return this.evasionBoost;
    }

    public void setEvasionBoostTurns(int turns) {
        this.evasionBoostTurns = turns;
    }

    public int getEvasionBoostTurns() {
        return this.evasionBoostTurns;
    }

    public void addEvasionBoostTurns(int turns) {
        this.evasionBoostTurns += turns;
    }

    /**
     * Trace with healthBonus 2 and sequenceDone false: the first four calls give 3, -3, 2 and -2.
     * The fifth reads 0, reaches the end, marks the sequence done and rewinds the index. Other
     * healthBonus values leave sequenceValue untouched.
     */
    public void updateSequence() {
        switch (this.healthBonus) {
            case 2:
                if (!sequenceDone) {
                    this.sequenceValue = this.sequence[sequenceIndex];
                    ++sequenceIndex;
                    if (sequenceIndex == this.sequence.length) {
                        sequenceDone = true;
                        sequenceIndex = 0;
                        this.sequenceValue = 0;
                    }
                }
                break;
            default:
                break;
        }

    }

    public void draw(ScreenGraphics g) {
        // Bars are drawn at the shaken x: rest x plus sequenceValue plus the hud's horizontal
        // offset.
        drawBars(g, this.x + this.sequenceValue + BattleScene.hud.offsetX, this.y, this.bars);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Unlike draw, omits sequenceValue, giving the resting on-screen x.
     */
    public int getScreenX() {
        return this.x + BattleScene.hud.offsetX;
    }

    public int getScreenY() {
        return this.y;
    }

    /**
     * The image is treated as a vertical strip of 13-pixel rows: clipping to 35 by 13 and drawing
     * it 13 times bars higher shows only that row, so bars 2 draws at y-26. resetClip afterwards
     * drops any clip the caller had set, and nothing is drawn if the image is not loaded.
     */
    public static void drawBars(ScreenGraphics g, int x, int y, int bars) {
        if (UiResources.actorNameImage != null) {
            g.setClip(x, y, 35, 13);
            g.drawImage(UiResources.actorNameImage, x, y - 13 * bars, 0x14);
            g.resetClip();
        }

    }
}
