/*
 * Base drawer entry holding an id, a title and an icon resource, with defaults that subclasses
 * override: type 0, selectable, and no children, parent or intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class ExpandableItem {
    @NonNull
    final Context context;

    protected final int id;

    @Nullable
    protected final CharSequence title;

    protected final int iconRes;

    public ExpandableItem(@NonNull Context context, int id, @Nullable CharSequence title,
                          int iconRes) {
        this.context = context;
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
    }

    public int getType() {
        return 0;
    }

    public int getId() {
        return id;
    }

    @Nullable
    public CharSequence getTitle() {
        return title;
    }

    @Nullable
    public Drawable getIcon() {
        // A resource id of 0 or less means no icon, so null is returned without loading a
        // drawable.
        return iconRes > 0 ? TintDrawable.wrap(context, 0x1E,
                ViewCompatFactory.impl.getDrawable2(context, iconRes)) : null;
    }

    @Nullable
    public List<SelectableItem> getSubItems() {
        return null;
    }

    @Nullable
    public SelectableItem findSubItem(int id) {
        return null;
    }

    @Nullable
    public GroupItem getParent() {
        return null;
    }

    public boolean isSelectable() {
        return true;
    }

    /**
     * An item is usable when it has no parent or its parent is selectable; a child whose parent is
     * a NonSelectableGroup reports false.
     */
    public final boolean isAvailable() {
        return getParent() == null || getParent().isSelectable();
    }

    @Nullable
    public Intent createIntent(Context context) {
        return null;
    }

    @Override
    public String toString() {
        // Falls back to the text "null", so a missing title never throws here.
        return title != null ? title.toString() : "null";
    }
}
