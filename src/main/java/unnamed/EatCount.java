/*
 * Holds three counters, with shared EMPTY (all zero) and INVALID (all -1) instances. isValid
 * rejects any negative field, so INVALID fails and EMPTY passes.
 */
package unnamed;

public class EatCount {
    static final EatCount EMPTY = new EatCount();
    static final EatCount INVALID = new EatCount(-1L, -1L, -1L);
    final long eatCount;
    final long totalEats;
    final long lastEaten;

    EatCount(){ this(0L, 0L, 0L); }

    EatCount(long eatCount, long totalEats, long lastEaten){
        this.eatCount = eatCount;
        this.totalEats = totalEats;
        this.lastEaten = lastEaten;
    }

    public boolean isValid(){
        return this.eatCount >= 0
                && this.totalEats >= 0
                && this.lastEaten >= 0;
    }
}
