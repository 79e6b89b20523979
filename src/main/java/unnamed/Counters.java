package unnamed;

/**
 * Plain counters with no bounds. Setters accept negatives and the add methods wrap on int
 * overflow.
 */
public class Counters {
    private int gold;
    private String playerName;
    private int level;
    private int lives;
    private int ammo;
    private int shield;
    private int speed;
    private int score;
    /**
     * Static, so it is shared by every Counters instance.
     */
    private static int bonus;
    private int chain;
    private int rank;


    public void setLevel(int value) {
        this.level = value;
    }


    public int getLevel() {
        return this.level;
    }

    public void setGold(int value) {
        this.gold = value;
    }

    public int getGold() {
        return this.gold;
    }

    public void addGold(int value) {
        this.gold += value;
    }

    public void setPlayerName(String value) {
        this.playerName = value;
    }

    /**
     * null until setPlayerName is called.
     */
    public String getPlayerName() {
        return this.playerName;
    }

    public void setLives(int value) {
        this.lives = value;
    }

    public int getLives() {
        return this.lives;
    }

    public void addLives(int value) {
        this.lives += value;
    }

    public void setAmmo(int value) {
        this.ammo = value;
    }

    public int getAmmo() {
        return this.ammo;
    }

    public void addAmmo(int value) {
        this.ammo += value;
    }

    public void setShield(int value) {
        this.shield = value;
    }

    public int getShield() {
        return this.shield;
    }

    public void addShield(int value) {
        this.shield += value;
    }

    public void setSpeed(int value) {
        this.speed = value;
    }

    public int getSpeed() {
        return this.speed;
    }

    public void addSpeed(int value) {
        this.speed += value;
    }

    public void setScore(int value) {
        this.score = value;
    }

    public int getScore() {
        return this.score;
    }

    public void addScore(int value) {
        this.score += value;
    }

    public static void setBonus(int value) {
        bonus = value;
    }

    public static int getBonus() {
        return bonus;
    }

    public static void addBonus(int value) {
        bonus += value;
    }

    public void setRank(int value) {
        this.rank = value;
    }

    public int getRank() {
        return this.rank;
    }

    public void setChain(int value) {
        this.chain = value;
    }

    public int getChain() {
        return this.chain;
    }

    public void addChain(int value) {
        this.chain += value;
    }
}
