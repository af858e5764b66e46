/*
 * Shows an action-bar submenu of sort orders whose checked items follow a bit mask. setSortState
 * stores the mask and a change listener. Each preparation inflates the menu once and enables the
 * reset item while the mask is nonzero. addSortGroup then checks the items whose bit is set, and
 * labels each group's parent item with a string-resource prefix plus the chosen item's title and
 * icon. It also attaches one shared SortMenuItemListener built around this provider.
 */
package com.bralatia.base.providers;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.view.SupportMenuInflater;
import android.util.Log;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import unnamed.ItemIds;
import unnamed.ResourceIds;
import unnamed.SortChangeListener;
import unnamed.SortMenuItemListener;
import unnamed.TintDrawable;
import unnamed.ViewIds;

public class SortActionProvider extends ActionProvider {

    private final Context context;

    /**
     * Default 25 is 16 + 8 + 1: favorites first, brands last, alphabetical ascending, and no
     * nutrient sort. Bits 1 and 2 are favorites, 4 and 8 brands, 16 and 32 alphabetical, and 64
     * through 32768 nutrients.
     */
    public int sortFlags = 25;
    public SortChangeListener listener;

    public SortActionProvider(final Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Call this before the submenu opens; with no listener set, onPrepareSubMenu only logs an
     * error and sets no handlers or check marks.
     */
    public void setSortState(final int flags, final SortChangeListener listener) {
        this.sortFlags = flags;
        this.listener = listener;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(final SubMenu subMenu) {
        // First time we need to inflate the menu from xml
        if (subMenu.findItem(ViewIds.sort_alphabetically_ascending) == null) {
            new SupportMenuInflater(context).inflate(ItemIds.sort_foods, subMenu);
        }

        if (listener == null) {
            Log.e("SortActionProvider", "onPrepareSubMenu() No OnSortingChangedListener set!");

        } else {
            final SortMenuItemListener menuItemListener = new SortMenuItemListener(this);
            final int flags = this.sortFlags;

            final MenuItem resetSorting = subMenu.findItem(ViewIds.sort_reset_defaults);
            resetSorting.setOnMenuItemClickListener(menuItemListener);
            // Any nonzero mask enables reset, so it is enabled under the default value 25 as well.
            resetSorting.setEnabled(flags != 0);
            TintDrawable.tintMenuItem(context, resetSorting);

            addSortGroup(flags, subMenu, ResourceIds.prefix_sort_first, ViewIds.sort_menu_favorites, ViewIds.sort_favorites_none, menuItemListener,
                    new int[] { 1,
                            2 },
                    new int[] { ViewIds.sort_favorites_first,
                            ViewIds.sort_favorites_last });

            addSortGroup(flags, subMenu, ResourceIds.prefix_sort_second, ViewIds.sort_menu_brands, ViewIds.sort_brands_none, menuItemListener,
                    new int[] { 4, 8 },
                    new int[] { ViewIds.sort_brands_first, ViewIds.sort_brands_last });

            // Ten nutrient entries share one group in ascending/descending pairs: 64 and 128 are
            // carbohydrates, and each following pair doubles upward through glycemic index,
            // glycemic load, fat and fiber.
            addSortGroup(flags, subMenu, ResourceIds.prefix_sort_third, ViewIds.sort_menu_nutrients, ViewIds.sort_nutrients_none, menuItemListener,
                    new int[] { 64, 128,
                            256, 512,
                            1024, 2048,
                            4096, 8192,
                            16384, 32768 },
                    new int[] { ViewIds.sort_carbohydrates_ascending, ViewIds.sort_carbohydrates_descending,
                            ViewIds.sort_glycemic_index_ascending, ViewIds.sort_glycemic_index_descending,
                            ViewIds.sort_glycemic_load_ascending, ViewIds.sort_glycemic_load_descending,
                            ViewIds.sort_fat_ascending, ViewIds.sort_fat_descending,
                            ViewIds.sort_fiber_ascending, ViewIds.sort_fiber_descending });

            // Passing -1 gives the alphabetical group no default item, so if neither 16 nor 32 is
            // set, its label and icon stay as they were.
            addSortGroup(flags, subMenu, ResourceIds.prefix_sort_forth, ViewIds.sort_menu_alphabetically, -1, menuItemListener,
                    new int[] { 16, 32 },
                    new int[] { ViewIds.sort_alphabetically_ascending, ViewIds.sort_alphabetically_descending });

        }
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }

    /**
     * This is an instance method because it reads context to resolve the prefix string. entryIds
     * and resourceIds are parallel arrays. When several bits of one group match, each matching
     * item is checked and the last in array order sets the label and icon.
     */
    private void addSortGroup(final int flags, final SubMenu menu, final int prefixId, final int groupId, final int groupDefaultId,
            final MenuItem.OnMenuItemClickListener listener, final int[] entryIds, final int[] resourceIds) {

        final MenuItem groupItem = menu.findItem(groupId);
        final MenuItem groupDefault = (groupDefaultId == -1) ? null : menu.findItem(groupDefaultId);
        // Example: with prefix string P and a checked item titled T, the group label becomes "P
        // T".
        final String prefix = context.getString(prefixId) + " ";

        boolean hasEntry = false;
        for (int i = 0, n = entryIds.length; i < n; ++i) {
            final int entryId = entryIds[i];
            final MenuItem item = menu.findItem(resourceIds[i]);
            if ((flags & entryId) == entryId) {
                item.setChecked(true);
                groupItem.setTitle(prefix + item.getTitle());
                if (item.getIcon() != null) {
                    groupItem.setIcon(item.getIcon());
                }
                hasEntry = true;
            }
            item.setOnMenuItemClickListener(listener);
        }

        // The default item always gets the listener, but it is checked and used as the label only
        // when no entry matched.
        if (groupDefault != null) {
            groupDefault.setOnMenuItemClickListener(listener);
            if (!hasEntry) {
                groupDefault.setChecked(true);
                groupItem.setTitle(prefix + groupDefault.getTitle());
                if (groupDefault.getIcon() != null) {
                    groupItem.setIcon(groupDefault.getIcon());
                }
            }
        }
    }
}
