/*
 * Group entry that cannot itself be selected: it passes GroupItem the number of sub-items, then
 * adds each one in the order given.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class NonSelectableGroup extends GroupItem {
    public NonSelectableGroup(@NonNull Context context, int id, int titleId, int iconId,
                              int iconId2, boolean secondary,
                              @Nullable FragmentEventListener listener, SubItem... subItems) {
        super(context, id, titleId, iconId, iconId2, secondary, subItems.length, listener);
        for (SubItem e : subItems) {
            addChild(e);
        }
    }

    /**
     * Returning false makes getTopLevel of a child whose parent is this group return the group,
     * and makes that child's isAvailable false.
     */
    @Override
    public boolean isSelectable() {
        return false;
    }
}
