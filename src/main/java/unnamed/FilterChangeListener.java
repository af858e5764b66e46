/*
 * Callback that receives the whole new filter flag word after any change.
 */
package unnamed;

public interface FilterChangeListener {
    void onFilterChanged(int newFilterFlags);
}
