package unnamed;

/**
 * One kind of prop in a party's bag, as a row of /allProp.db, and how many of it are held. spare
 * can be set but has no getter here.
 */
public class Prop
{
    private String name;
    private int percent;
    private int effect;
    private int target;
    private int count;
    private int amount;
    private int spare;
    private int id;
    private int kind;
    private int endsTurn;

    public void setId(final int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Relative change. For example, count 10 with addCount(-3) gives 7.
     */
    public void addCount(final int n) {
        this.count += n;
    }

    public void setEffect(final int effect) {
        this.effect = effect;
    }

    public int getEffect() {
        return this.effect;
    }

    public void setPercent(final int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return this.percent;
    }

    public void setAmount(final int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setKind(final int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return this.kind;
    }

    public void setSpare(final int spare) {
        this.spare = spare;
    }

    public void setEndsTurn(final int endsTurn) {
        this.endsTurn = endsTurn;
    }

    public int getEndsTurn() {
        return this.endsTurn;
    }

    public void setTarget(final int target) {
        this.target = target;
    }

    public int getTarget() {
        return this.target;
    }
}
