/*
 * Builds the ordered list of drawer entries through chained add calls, each appending one item and
 * returning the same builder. Every item gets the builder's context, and all but info items get
 * its optional listener. getItems hands back the builder's own list rather than a copy, so items
 * added later also appear in it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;

public class DrawerBuilder {
    @NonNull
    final Context context;

    @NonNull
    final ArrayList<ExpandableItem> items;

    @Nullable
    final FragmentEventListener listener;

    public DrawerBuilder(@NonNull Context context, @Nullable FragmentEventListener listener) {
        // Starts the list with room for 10 items; it still grows past that.
        this(context, listener, 10);
    }

    public DrawerBuilder(@NonNull Context context, @Nullable FragmentEventListener listener,
                         int initialCapacity) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>(initialCapacity);
    }

    /**
     * Top-level, non-secondary entry; a titleId of 0 leaves the title null instead of looking up a
     * string.
     */
    public DrawerBuilder addItem(int id, int titleId, int iconId, int secondaryIcon) {
        items.add(new SelectableItem(context, id, titleId, iconId,
                secondaryIcon, false, listener));
        return this;
    }

    public DrawerBuilder addGroup(int id, int titleId, int iconId, int secondaryIcon,
                                  SubItem... subItems) {
        items.add(new NonSelectableGroup(context, id, titleId, iconId, secondaryIcon, false,
                listener, subItems));
        return this;
    }

    /**
     * Takes a ready-made title instead of a resource id, and is flagged secondary with no parent
     * group.
     */
    public DrawerBuilder addLabeledItem(int id, CharSequence title, int iconId, int secondaryIcon) {
        items.add(new SelectableItem(context, id, title, iconId, secondaryIcon, true,
                null, listener));
        return this;
    }

    public DrawerBuilder addSecondaryItem(int id, int titleId, int iconId, int secondaryIcon) {
        items.add(new SelectableItem(context, id, titleId, iconId, secondaryIcon,
                true, listener));
        return this;
    }

    public DrawerBuilder addInfoItem(int id, CharSequence title, int iconId) {
        items.add(new InfoItem(context, id, title, iconId));
        return this;
    }

    /**
     * Adds an info item with the fixed id 12, whose title formats the installed version name
     * together with the flavor name.
     */
    public DrawerBuilder addVersionInfo(int donateIcon) {
        Context context = this.context;
        try {
            // The donate icon is used only while ProRestrictions.isLimited() is true; otherwise 0
            // is passed, so the item's getIcon returns null. If the package lookup throws, no item
            // is added but the builder is still returned.
            addInfoItem(12,
                    context.getString(R.string.version_x_with_flavor,
                            context.getPackageManager().getPackageInfo(
                                    context.getPackageName(), 0).versionName,
                            context.getString(R.string.app_flavor_name)),
                    ProRestrictions.isLimited() ? donateIcon : 0);
        } catch (PackageManager.NameNotFoundException e) {
            // should not happen
        }
        return this;
    }

    public ArrayList<ExpandableItem> getItems() {
        return items;
    }
}
