/*
 * Callback that reports the four boolean unit-system options after they change.
 */
package unnamed;

public interface UnitOptionsCallback {
    void onUnitOptionsChanged(boolean z, boolean z2, boolean z3, boolean z4);
}
