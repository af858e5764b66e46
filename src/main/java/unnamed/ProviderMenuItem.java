package unnamed;

import android.support.v4.view.ActionProvider;
import android.support.v7.view.menu.MenuItemImpl;

/**
 * A menu item of a {@link MenuItemAdapter3} list whose action provider may hide it: when the provider's
 * visibility changes, the list is refreshed.
 */
class ProviderMenuItem {
	final MenuItemImpl item;
	final MenuItemAdapter3 adapter;

	ProviderMenuItem(MenuItemAdapter3 adapter, MenuItemImpl item) {
		this.adapter = adapter;
		this.item = item;
		ActionProvider provider = item.getSupportActionProvider();
		if (provider != null) {
			provider.setVisibilityListener(new ActionProviderVisibilityListener(this));
		}
	}
}
