/*
 * Callback interface that delivers the new sort flags as one int.
 */
package unnamed;

public interface SortChangeListener {
    void onSortChanged(int newSortFlags);
}
