/*
 * Holds the two operations a conflict resolution yields, in the order the resolvers fill them;
 * either may be null when that side needs no change.
 */
package unnamed;

import android.support.annotation.Nullable;

/**
 * A pair of resulting changes.
 */
class ChangePair {
    @Nullable
    final DiaryOperation firstChange, secondChange;

    ChangePair(@Nullable DiaryOperation firstChange, @Nullable DiaryOperation secondChange) {
        this.firstChange = firstChange;
        this.secondChange = secondChange;
    }
}
