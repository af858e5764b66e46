/*
 * Adapter that lists a menu's items for a presenter while hiding the one expanded item. It shows
 * the non-action items when the presenter is overflow-only and the visible items otherwise. The
 * expanded item's index is found on construction and on every notifyDataSetChanged, then skipped
 * in both the count and position lookups.
 */
package unnamed;

import android.support.v7.view.menu.ListMenuItemView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuPresenter;
import android.support.v7.view.menu.MenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

class MenuItemAdapter2 extends BaseAdapter {
    /**
     * -1 means no item is hidden, so no position is shifted.
     */
    private int mExpandedIndex = -1;
    final MenuPresenter presenter;
    MenuBuilder menu;

    @Override
    public MenuItemImpl getItem(int position) {
        return getItemAt(position);
    }

    public MenuItemImpl getItemAt(int position) {
        ArrayList<MenuItemImpl> items = this.presenter.mOverflowOnly ? this.menu.getNonActionItems() : this.menu.getVisibleItems();
        // Positions at or past the hidden item shift up by one: with index 2 hidden, position 2
        // returns item 3 and position 1 returns item 1.
        if (this.mExpandedIndex >= 0 && position >= this.mExpandedIndex) {
            ++position;
        }
        return items.get(position);
    }

    public MenuItemAdapter2(MenuPresenter menuPresenter, MenuBuilder menuBuilder) {
        this.presenter = menuPresenter;
        this.menu = menuBuilder;
        this.findExpandedIndex();
    }

    public int getCount() {
        ArrayList items;
        if (this.presenter.mOverflowOnly) {
            items = this.menu.getNonActionItems();
        } else {
            items = this.menu.getVisibleItems();
        }
        // The count is one row fewer when an item is hidden, matching the shift in getItemAt.
        return this.mExpandedIndex < 0 ? items.size() : items.size() - 1;
    }

    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.presenter.mInflater.inflate(MenuPresenter.ITEM_LAYOUT, parent, false);
        }
        MenuView.ItemView itemView = (MenuView.ItemView) convertView;
        // Forcing icons casts the row to ListMenuItemView, so the inflated layout must be one.
        if (this.presenter.mForceShowIcon) {
            ((ListMenuItemView) convertView).setForceShowIcon(true);
        }
        MenuItemImpl item = this.getItemAt(position);
        itemView.initialize(item, 0);
        return convertView;
    }

    /**
     * Scans the presenter's non-action items for the expanded item by identity and stores its
     * index.
     */
    void findExpandedIndex() {
        MenuItemImpl expandedItem = this.presenter.mMenu.getExpandedItem();
        if (expandedItem != null) {
            ArrayList items = this.presenter.mMenu.getNonActionItems();
            int count = items.size();

            for (int i = 0; i < count; ++i) {
                MenuItemImpl item = (MenuItemImpl) items.get(i);
                if (item == expandedItem) {
                    this.mExpandedIndex = i;
                    return;
                }
            }
        }

        // Reached when nothing is expanded or the expanded item is not among the non-action items.
        this.mExpandedIndex = -1;
    }

    public void notifyDataSetChanged() {
        // The index is recomputed before observers are notified, so they read counts that match
        // the current expanded item.
        this.findExpandedIndex();
        super.notifyDataSetChanged();
    }
}
