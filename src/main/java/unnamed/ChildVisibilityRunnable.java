/*
 * Turns column transitions back on for a view group and for its first childCount children.
 */
package unnamed;

import android.view.ViewGroup;

class ChildVisibilityRunnable implements Runnable {
    final CardRefreshRunnable parent;
    final ViewGroup group;
    /**
     * The count is captured when the runnable is built, so the group may hold a different number
     * of children by the time it runs.
     */
    final int childCount;

    ChildVisibilityRunnable(CardRefreshRunnable parent, ViewGroup group, int childCount) {
        this.parent = parent;
        this.group = group;
        this.childCount = childCount;
    }

    public void run() {
        CardColumnManager.setColumnTransitions(this.group, true);

        for(int i = 0; i < this.childCount; ++i) {
            // getChildAt returns null for an index past the current children, so those are
            // skipped. Any child that is present must be a ViewGroup or the cast throws.
            ViewGroup view = (ViewGroup)this.group.getChildAt(i);
            if(view != null) {
                CardColumnManager.setColumnTransitions(view, true);
            }
        }
    }
}
