/*
 * Holds one learned skill's numbers in int fields that start at 0, plus a name. Most numbers have
 * a set, a get and an add for a relative change. id, rank and name have only set and get.
 * masteredCount sits apart from the per-skill fields and is read and changed through static
 * methods, with no instance needed.
 */
package unnamed;

/**
 * A skill a hero has learned, keyed by its /allSkill.db row id. No value is bounded. Setters
 * accept negatives and the add methods wrap on int overflow.
 */
public class Skill {
    private int grade;
    private String name;
    private int id;
    private int physicalPercent;
    private int martialPercent;
    private int mastery;
    private int effectChance;
    private int requiredMastery;
    /**
     * Static, so it is shared by every Skill instance.
     */
    private static int masteredCount;
    private int manaCost;
    private int rank;


    public void setId(int value) {
        this.id = value;
    }


    /**
     * 0 until setId is called, since the field is a plain int.
     */
    public int getId() {
        return this.id;
    }

    public void setGrade(int value) {
        this.grade = value;
    }

    public int getGrade() {
        return this.grade;
    }

    /**
     * Relative change; grade 3 with addGrade(2) gives 5.
     */
    public void addGrade(int value) {
        this.grade += value;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * null until setName is called.
     */
    public String getName() {
        return this.name;
    }

    public void setPhysicalPercent(int value) {
        this.physicalPercent = value;
    }

    public int getPhysicalPercent() {
        return this.physicalPercent;
    }

    public void addPhysicalPercent(int value) {
        this.physicalPercent += value;
    }

    public void setMartialPercent(int value) {
        this.martialPercent = value;
    }

    public int getMartialPercent() {
        return this.martialPercent;
    }

    public void addMartialPercent(int value) {
        this.martialPercent += value;
    }

    public void setMastery(int value) {
        this.mastery = value;
    }

    public int getMastery() {
        return this.mastery;
    }

    /**
     * Relative change; mastery 10 with addMastery(-4) gives 6.
     */
    public void addMastery(int value) {
        this.mastery += value;
    }

    public void setEffectChance(int value) {
        this.effectChance = value;
    }

    public int getEffectChance() {
        return this.effectChance;
    }

    public void addEffectChance(int value) {
        this.effectChance += value;
    }

    public void setRequiredMastery(int value) {
        this.requiredMastery = value;
    }

    public int getRequiredMastery() {
        return this.requiredMastery;
    }

    /**
     * Relative change; requiredMastery 20 with addRequiredMastery(5) gives 25.
     */
    public void addRequiredMastery(int value) {
        this.requiredMastery += value;
    }

    /**
     * Replaces the one shared count, so every later getMasteredCount returns this value, whichever
     * Skill code asks.
     */
    public static void setMasteredCount(int value) {
        masteredCount = value;
    }

    public static int getMasteredCount() {
        return masteredCount;
    }

    /**
     * Changes the shared count for all readers; count 2 with addMasteredCount(1) gives 3.
     */
    public static void addMasteredCount(int value) {
        masteredCount += value;
    }

    public void setRank(int value) {
        this.rank = value;
    }

    public int getRank() {
        return this.rank;
    }

    public void setManaCost(int value) {
        this.manaCost = value;
    }

    public int getManaCost() {
        return this.manaCost;
    }

    /**
     * Relative change; manaCost 8 with addManaCost(-3) gives 5.
     */
    public void addManaCost(int value) {
        this.manaCost += value;
    }
}
