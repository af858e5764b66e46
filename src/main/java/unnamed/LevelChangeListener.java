/*
 * Receives ChecklistDialog's six values when its outermost step ends.
 */
package unnamed;

public interface LevelChangeListener {
    void onValuesChanged(int valueA, int valueB, int value, int two, int one, int five);
}
