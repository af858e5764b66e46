/*
 * Forwards every Menu call to the wrapped support menu held in the inherited value field. Calls
 * that hand back an item or submenu pass the wrapped menu's result through the inherited
 * getMenuItemWrapper or getSubMenuWrapper, so callers receive what those methods return rather
 * than the support menu's own objects. Calls that remove items first run the base class's matching
 * bookkeeping (removeItemById, removeItemsByGroup, clearCaches) and only then the removal on the
 * wrapped menu. Group, shortcut and query calls pass straight through.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.internal.view.SupportMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * Wraps a support library {@link SupportMenu} as a framework {@link Menu}.
 */
class MenuWrapper3 extends MenuWrapper<SupportMenu> implements Menu {

    MenuWrapper3(Context context, SupportMenu object) {
        super(context, object);
    }

    @Override
    public MenuItem add(CharSequence title) {
        return getMenuItemWrapper(value.add(title));
    }

    @Override
    public MenuItem add(int titleRes) {
        return getMenuItemWrapper(value.add(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return getMenuItemWrapper(value.add(groupId, itemId, order, title));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return getMenuItemWrapper(value.add(groupId, itemId, order, titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return getSubMenuWrapper(value.addSubMenu(title));
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return getSubMenuWrapper(value.addSubMenu(titleRes));
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return getSubMenuWrapper(value.addSubMenu(groupId, itemId, order, title));
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return getSubMenuWrapper(value.addSubMenu(groupId, itemId, order, titleRes));
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        // A scratch array of the same length goes to the wrapped menu only when the caller asked
        // for the specific items; otherwise null is passed and nothing is copied back.
        MenuItem[] items = null;
        if (outSpecificItems != null) {
            items = new MenuItem[outSpecificItems.length];
        }

        int result = value.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, items);

        if (items != null) {
            // Converts slot by slot into the caller's array at the same index: with a three-slot
            // outSpecificItems, scratch slots 0, 1 and 2 are each wrapped and stored into slots 0,
            // 1 and 2.
            for (int i = 0, z = items.length; i < z; i++) {
                outSpecificItems[i] = getMenuItemWrapper(items[i]);
            }
        }

        return result;
    }

    @Override
    public void removeItem(int id) {
        // The base-class step for this id runs before the wrapped menu removes the item itself;
        // removeGroup and clear keep the same order.
        removeItemById(id);
        value.removeItem(id);
    }

    @Override
    public void removeGroup(int groupId) {
        removeItemsByGroup(groupId);
        value.removeGroup(groupId);
    }

    @Override
    public void clear() {
        clearCaches();
        value.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        value.setGroupCheckable(group, checkable, exclusive);
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        value.setGroupVisible(group, visible);
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        value.setGroupEnabled(group, enabled);
    }

    @Override
    public boolean hasVisibleItems() {
        return value.hasVisibleItems();
    }

    @Override
    public MenuItem findItem(int id) {
        // The found item, like the one from getItem, goes through getMenuItemWrapper instead of
        // being returned directly.
        return getMenuItemWrapper(value.findItem(id));
    }

    @Override
    public int size() {
        return value.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return getMenuItemWrapper(value.getItem(index));
    }

    @Override
    public void close() {
        value.close();
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        // Shortcut handling stays with the wrapped menu, and its result is returned unchanged.
        return value.performShortcut(keyCode, event, flags);
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return value.isShortcutKey(keyCode, event);
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return value.performIdentifierAction(id, flags);
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        value.setQwertyMode(isQwerty);
    }
}
