/*
 * Child entry for groups; it is created without a parent and passes its secondary flag and
 * listener straight through. Unlike SelectableItem, the int-title constructor always looks the
 * string up, so titleId must name an existing resource.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SubItem extends SelectableItem {
    public SubItem(@NonNull Context context, int id, int titleId,
                   int iconId, int _iconId, boolean secondary,
                   @Nullable FragmentEventListener listener) {

        this(context, id, context.getResources().getString(titleId),
                iconId, _iconId, secondary, listener);
    }

    public SubItem(@NonNull Context context, int id, CharSequence title,
                   int iconId, int _iconId, boolean secondary,
                   @Nullable FragmentEventListener listener) {
        super(context, id, title, iconId, _iconId, secondary, null, listener);
    }

}
