/*
 * Shows an action-bar submenu of food filters whose checked items follow a bit mask.
 * setFilterState stores the mask and a change listener. Each time the submenu is prepared, it is
 * inflated once from XML and the reset item is enabled only while some bit is set. addFilterGroup
 * then walks four groups: it checks the items whose bit is set, copies the chosen item's title and
 * icon onto the group's parent item, and attaches one shared FilterMenuItemListener built around
 * this provider.
 */
package com.bralatia.base.providers;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.view.SupportMenuInflater;
import android.util.Log;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import unnamed.FilterChangeListener;
import unnamed.FilterMenuItemListener;
import unnamed.ItemIds;
import unnamed.TintDrawable;
import unnamed.ViewIds;

public class FilterActionProvider extends ActionProvider {

    public static final String[] cookingMethods = new String[] { "cooked", "fried", "stewed", "baked", "steamed", "prepared" };

    private final Context context;

    /**
     * Bit mask of active filters: 1, 2 and 4 for blood sugar increase, 8 and 16 for brands, 32 and
     * 64 for condition, 128 and 256 for custom; zero means no filter.
     */
    public int filterFlags = 0x00000000;
    public FilterChangeListener listener;

    public FilterActionProvider(final Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Call this before the submenu is prepared, or onPrepareSubMenu only logs an error and sets no
     * handlers or check marks.
     */
    public void setFilterState(final int flags, final FilterChangeListener listener) {
        this.filterFlags = flags;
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
        if (subMenu.findItem(ViewIds.filter_bloodsugar_increase_no_filter) == null) {
            new SupportMenuInflater(context).inflate(ItemIds.filter_foods, subMenu);
        }

        if (listener == null) {
            Log.e("FilterActionProvider", "onPrepareSubMenu() No OnFilterChangedListener set!");

        } else {
            // One listener instance, holding this provider, serves the reset item and every group
            // entry and default item.
            final FilterMenuItemListener menuItemListener = new FilterMenuItemListener(this);
            final int flags = this.filterFlags;

            final MenuItem resetFilters = subMenu.findItem(ViewIds.filter_disable_all);
            resetFilters.setOnMenuItemClickListener(menuItemListener);
            resetFilters.setEnabled(flags != 0);
            TintDrawable.tintMenuItem(context, resetFilters);

            // Example: with filterFlags 66 (64 + 2), this group checks the fast item and takes its
            // title, condition picks cooked, and brands and custom fall back to their no-filter
            // items.
            addFilterGroup(flags, subMenu, ViewIds.filter_menu_bloodsugar_increase, ViewIds.filter_bloodsugar_increase_no_filter, menuItemListener,
                    new int[] { 1,
                            2,
                            4 },
                    new int[] { ViewIds.filter_bloodsugar_increase_slow,
                            ViewIds.filter_bloodsugar_increase_fast,
                            ViewIds.filter_bloodsugar_increase_no_increase });

            addFilterGroup(flags, subMenu, ViewIds.filter_menu_brands, ViewIds.filter_brand_no_filter, menuItemListener,
                    new int[] { 8, 16 },
                    new int[] { ViewIds.filter_no_name_products, ViewIds.filter_brand_products });

            addFilterGroup(flags, subMenu, ViewIds.filter_menu_condition, ViewIds.filter_condition_no_filter, menuItemListener,
                    new int[] { 32, 64 },
                    new int[] { ViewIds.filter_condition_raw, ViewIds.filter_condition_cooked });

            addFilterGroup(flags, subMenu, ViewIds.filter_menu_custom, ViewIds.filter_custom_no_filter, menuItemListener,
                    new int[] { 128, 256 },
                    new int[] { ViewIds.filter_custom_only_custom, ViewIds.filter_custom_only_fixed });
        }
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }

    /**
     * entryIds and resourceIds are parallel arrays: entry i's bit selects the item with id
     * resourceIds[i]. When several bits of one group are set, each matching item is checked and
     * the last one in array order sets the group's title and icon. A groupDefaultId of -1 means no
     * default item.
     */
    private static void addFilterGroup(final int flags, final SubMenu menu, final int groupId, final int groupDefaultId, final MenuItem.OnMenuItemClickListener listener, final int[] entryIds, final int[] resourceIds) {
        final MenuItem groupItem = menu.findItem(groupId);
        final MenuItem groupDefault = (groupDefaultId == -1) ? null : menu.findItem(groupDefaultId);

        boolean hasEntry = false;
        for (int i = 0, n = entryIds.length; i < n; ++i) {
            final int entryId = entryIds[i];
            final MenuItem item = menu.findItem(resourceIds[i]);
            if ((flags & entryId) == entryId) {
                item.setChecked(true);
                groupItem.setTitle(item.getTitle());
                if (item.getIcon() != null) {
                    groupItem.setIcon(item.getIcon());
                }
                hasEntry = true;
            }
            item.setOnMenuItemClickListener(listener);
        }

        // The default item always gets the listener, but it is checked and used as the label only
        // when no entry of the group matched.
        if (groupDefault != null) {
            groupDefault.setOnMenuItemClickListener(listener);
            if (!hasEntry) {
                groupDefault.setChecked(true);
                groupItem.setTitle(groupDefault.getTitle());
                if (groupDefault.getIcon() != null) {
                    groupItem.setIcon(groupDefault.getIcon());
                }
            }
        }
    }
}
