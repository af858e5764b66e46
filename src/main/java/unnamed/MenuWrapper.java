/*
 * Keeps two lazily created ArrayMap caches so that each SupportMenuItem or SupportSubMenu is
 * wrapped by MenuWrapper2 once, with the stored context, and later lookups of the same instance
 * return the same wrapper. Objects of other types pass through unwrapped and uncached. The clear
 * and remove methods drop cache entries, so the next lookup for a dropped item builds a fresh
 * wrapper.
 */
package unnamed;

import android.content.Context;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.internal.view.SupportSubMenu;
import android.support.v4.util.ArrayMap;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.Iterator;
import java.util.Map;

/**
 * Base class for Menu wrappers.
 *
 * <p>Inherently provides some basic caching which avoids creating multiple wrappers around the
 * same SupportMenuItem or SupportSubMenu instance.
 */
abstract class MenuWrapper<T> extends ListenerWrapper<T> {
    /**
     * Stays null until the first support item is wrapped, which is why every other method checks
     * for null before using it.
     */
    private Map<SupportMenuItem, MenuItem> menuItemCache;
    private Map<SupportSubMenu, SubMenu> subMenuCache;
    final Context context;

    MenuWrapper(Context context, T heldValue) {
        super(heldValue);
        this.context = context;
    }

    final MenuItem getMenuItemWrapper(final MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            final SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            // Lazy creation means a wrapper that never sees a support item allocates no map.
            if (this.menuItemCache == null) {
                this.menuItemCache = new ArrayMap<>();
            }
            // Keyed by the item instance itself, so a second call with the same item returns the
            // stored wrapper instead of creating another.
            MenuItem wrappedItem = this.menuItemCache.get(menuItem);
            if (wrappedItem == null) {
                wrappedItem = MenuWrapper2.wrapMenuItem(this.context, supportMenuItem);
                this.menuItemCache.put(supportMenuItem, wrappedItem);
            }
            return wrappedItem;
        }
        // Non-support items are returned as is and never enter the cache.
        return menuItem;
    }

    final SubMenu getSubMenuWrapper(final SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            final SupportSubMenu supportSubMenu = (SupportSubMenu) subMenu;
            if (this.subMenuCache == null) {
                this.subMenuCache = new ArrayMap<>();
            }

            SubMenu wrappedMenu = this.subMenuCache.get(supportSubMenu);
            if (wrappedMenu == null) {
                wrappedMenu = MenuWrapper2.wrapSubMenu(this.context, supportSubMenu);
                this.subMenuCache.put(supportSubMenu, wrappedMenu);
            }
            return wrappedMenu;
        }
        return subMenu;
    }

    /**
     * Empties both maps but keeps them allocated, so every later lookup wraps its item again.
     */
    final void clearCaches() {
        if (this.menuItemCache != null) {
            this.menuItemCache.clear();
        }
        if (this.subMenuCache != null) {
            this.subMenuCache.clear();
        }
    }

    /**
     * Drops every cached item in the group, e.g. groupId 2 removes all items with group 2;
     * removing through the key-set iterator avoids ConcurrentModificationException, and the
     * submenu cache is untouched.
     */
    final void removeItemsByGroup(final int groupId) {
        if (this.menuItemCache != null) {
            final Iterator<SupportMenuItem> iterator = this.menuItemCache.keySet().iterator();
            while (iterator.hasNext()) {
                if (groupId == iterator.next().getGroupId()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Stops at the first match, so if several cached items share the id only one entry is removed.
     */
    final void removeItemById(final int menuItemId) {
        if (this.menuItemCache != null) {
            final Iterator<SupportMenuItem> iterator = this.menuItemCache.keySet().iterator();
            while (iterator.hasNext()) {
                if (menuItemId == iterator.next().getItemId()) {
                    iterator.remove();
                    return;
                }
            }
        }
    }
}
