package unnamed;

import android.view.MenuItem;

class MenuItemClickListenerWrapper extends ListenerWrapper<MenuItem.OnMenuItemClickListener> implements MenuItem.OnMenuItemClickListener {
    final MenuSource menu;

    MenuItemClickListenerWrapper(MenuSource menu, MenuItem.OnMenuItemClickListener listener) {
        super(listener);
        this.menu = menu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return listener.onMenuItemClick(menu.getMenuItemWrapper(item));
    }
}
