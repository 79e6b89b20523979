package unnamed;

/**
 * Per-character stats. The static fields (score, gold, sound settings, sequence state) are shared
 * by every instance.
 */
public class PlayerStats {
    private String name;
    private int health;
    private int maxHealth;
    private int experience;
    private int maxExperience;
    public int healthBonus;
    private int level;
    public int coins;
    private int strength;
    private int defense;
    private int speed;
    private int magic;
    private int luck;
    private int agility;
    private int attack;
    private int evasion;
    public int bars;
    public int critical;
    private int resist;
    private int bonusDamage;
    /**
     * Starts at 50. addScore keeps it within 0..99999, but setScore does not clamp.
     */
    public static int score = 50;
    private int mp;
    private int mpMax;
    private int turnOrder;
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
    private boolean selected;
    private int tempo;
    private boolean frozen;
    private int charge;
    private boolean hidden;
    private int hpRegen;
    public static int gold;
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    public static int musicVolume = 15;
    public static int soundVolume = 30;
    public int sequenceValue;
    public static boolean sequenceDone = false;
    /**
     * Horizontal offsets played by updateSequence. The array is per instance, but its index and
     * done flag are static, so all instances step through one shared position.
     */
    private int[] sequence = new int[]{3, -3, 2, -2, 0};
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
     * Raises level by the given amount and caps it at 99. The coins field is not touched.
     */
    public void addCoins(int coins) {
        this.level += coins;
        if (this.level >= 99) {
            this.level = 99;
        }
    }

    /**
     * Reads chunks 0 through 12, so the returned array must hold at least 13 entries. Several
     * stats share a chunk: current and max health both come from chunk 2, and three stats come
     * from chunk 7. A non-numeric chunk makes Integer.parseInt throw NumberFormatException, which
     * is not caught here.
     */
    public void loadFromString(String csv, int characterId) {
        String[] chunks = StringTable.getStrings(csv, String.valueOf(characterId), 0, 12);
        setCoins(Integer.parseInt(chunks[0]));
        setName(chunks[1]);
        setHealth(Integer.parseInt(chunks[2]));
        setMaxHealth(Integer.parseInt(chunks[2]));
        setExperience(Integer.parseInt(chunks[3]));
        setMaxExperience(Integer.parseInt(chunks[3]));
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
        setTurnOrder(Integer.parseInt(chunks[9]));
        setSkillCooldown(Integer.parseInt(chunks[10]));
        setSkillRange(Integer.parseInt(chunks[10]));
        setSkillMax(Integer.parseInt(chunks[11]));
        setSkillMaxLevel(Integer.parseInt(chunks[11]));
        setMpMax(Integer.parseInt(chunks[12]));
        // Always reset whatever the source holds. A healthBonus of 1 leaves updateSequence
        // inactive for this character.
        setLevel(1);
        setHealthBonus(1);
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getCoins() {
        return this.coins;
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
     * Clamps to 0..maxHealth. With health 8 and max 10, adding 5 gives 10 and adding -20 gives 0.
     * The upper check runs last, so a negative maxHealth wins.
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

    public void addMaxHealth(int maxHp) {
        this.maxHealth += maxHp;
    }

    public void setExperience(int xp) {
        this.experience = xp;
    }

    public int getExperience() {
        return this.experience;
    }

    /**
     * Clamps to 0..maxExperience, the same way addHealth clamps health.
     */
    public void addExperience(int xp) {
        this.experience += xp;
        if (this.experience <= 0) {
            this.experience = 0;
        }
        if (this.experience >= getMaxExperience()) {
            this.experience = getMaxExperience();
        }
    }

    public void setMaxExperience(int maxXp) {
        this.maxExperience = maxXp;
    }

    public int getMaxExperience() {
        return this.maxExperience;
    }

    public void addMaxExperience(int maxXp) {
        this.maxExperience += maxXp;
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

    public void setTurnOrder(int tur) {
        this.turnOrder = tur;
    }

    public int getTurnOrder() {
        return this.turnOrder;
    }

    public void addTurnOrder(int tur) {
        this.turnOrder += tur;
    }

    public void setMp(int mp) {
        this.mp = mp;
    }

    public int getMp() {
        return this.mp;
    }

    /**
     * Clamped only at zero. mpMax is not applied here.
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

    public static void setScore(int scr) {
        score = scr;
    }

    public static int getScore() {
        return score;
    }

    /**
     * With a score of 99990, adding 20 gives 99999.
     */
    public static void addScore(int scr) {
        score += scr;
        if (score <= 0) {
            score = 0;
        }
        if (score >= 99999) {
            score = 99999;
        }
    }

    public void setVisible(boolean vis) {
        this.visible = vis;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public static void setGold(int g) {
        gold = g;
    }

    public static int getGold() {
        return gold;
    }

    /**
     * Not clamped, so gold can go negative.
     */
    public static void addGold(int g) {
        gold += g;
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

    public void setSelected(boolean sel) {
        this.selected = sel;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setTempo(int temp) {
        this.tempo = temp;
    }

    public int getTempo() {
        return this.tempo;
    }

    public void addTempo(int temp) {
        this.tempo += temp;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isFrozen() {
        return this.frozen;
    }

    public void setCharge(int val) {
        this.charge = val;
    }

    public int getCharge() {
        return this.charge;
    }

    public void addCharge(int val) {
        this.charge += val;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHpRegen(int regen) {
        this.hpRegen = regen;
    }

    public int getHpRegen() {
        return this.hpRegen;
    }

    public void addHpRegen(int regen) {
        this.hpRegen += regen;
    }

    /**
     * Runs only while healthBonus is 2 and the shared sequence is not done. Each call takes one
     * step. Five calls yield 3, -3, 2, -2, then 0 with done set and the index rewound. After that,
     * nothing moves until sequenceDone is cleared.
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

    /**
     * The shake offset is added on top of the HUD offset, so the drawn x differs from getScreenX
     * by sequenceValue.
     */
    public void draw(ScreenGraphics g) {
        drawBars(g, this.x + this.sequenceValue + BattleScene.hud.offsetX, this.y, this.bars);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Leaves out sequenceValue, so the shake does not move hit areas or anchors that use this.
     */
    public int getScreenX() {
        return this.x + BattleScene.hud.offsetX;
    }

    public int getScreenY() {
        return this.y;
    }

    /**
     * Clips to one 35x13 cell and shifts the image up by 13 per bar, showing row number bars. With
     * bars 2 the image is drawn at y-26. 0x14 is TOP|LEFT. The clip is reset afterwards, not
     * restored. Nothing is drawn while the image is null.
     */
    public static void drawBars(ScreenGraphics g, int x, int y, int bars) {
        if (UiResources.actorNameImage != null) {
            g.setClip(x, y, 35, 13);
            g.drawImage(UiResources.actorNameImage, x, y - 13 * bars, 0x14);
            g.resetClip();
        }

    }
}
