/*
 * Forwards action-view expand and collapse events to a wrapped framework listener, passing the
 * item through MenuItemAdapter.adapt first. It returns that listener's answer, which decides
 * whether the expand or collapse proceeds.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

/**
 * Adapts a framework MenuItem.OnActionExpandListener to MenuItemCompat.OnActionExpandListener.
 */
class MenuItemExpandWrapper extends ListenerWrapper<MenuItem.OnActionExpandListener>
	implements MenuItem.OnActionExpandListener
{
	final MenuItemAdapter wrapper;

	MenuItemExpandWrapper(MenuItemAdapter wrapper, MenuItem.OnActionExpandListener value) {
		super(value);
		this.wrapper = wrapper;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return value.onMenuItemActionExpand(wrapper.adapt(item));
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		return value.onMenuItemActionCollapse(wrapper.adapt(item));
	}
}
