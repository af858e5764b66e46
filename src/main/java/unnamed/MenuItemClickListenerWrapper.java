/*
 * Adapts a menu click listener so that it receives the wrapped menu item: each click goes through
 * menu.getMenuItemWrapper before reaching the listener stored by ListenerWrapper.
 */
package unnamed;

import android.view.MenuItem;

class MenuItemClickListenerWrapper extends ListenerWrapper<MenuItem.OnMenuItemClickListener> implements MenuItem.OnMenuItemClickListener {
    final MenuWrapper<?> menu;

    MenuItemClickListenerWrapper(MenuWrapper<?> menu, MenuItem.OnMenuItemClickListener listener) {
        super(listener);
        this.menu = menu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The listener's boolean result is returned unchanged to the caller.
        return value.onMenuItemClick(menu.getMenuItemWrapper(item));
    }
}
