/*
 * Lets a touch that starts on an action menu item view drag into a popup list. Forwarding starts
 * only when invoking the item leaves a popup showing, and stopping dismisses any popup.
 */
package unnamed;

import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ForwardingListener;
import android.support.v7.widget.ListPopupWindow;

public class ActionMenuItemForwardingListener extends ForwardingListener {
	final ActionMenuItemView menuItemView;

	public ActionMenuItemForwardingListener(ActionMenuItemView menuItemView) {
		super(menuItemView);
		this.menuItemView = menuItemView;
	}

	@Override
	public ListPopupWindow getPopup() {
		// Calls ActionMenuItemView.a twice. A null from it means there is no popup to forward to.
		return ActionMenuItemView.a(menuItemView) != null ? ActionMenuItemView.a(menuItemView).getPopup() : null;
	}

	@Override
	protected boolean onForwardingStarted() {
		boolean handled = false;

		if (ActionMenuItemView.b(menuItemView) != null
				&& ActionMenuItemView.b(menuItemView).invokeItem(menuItemView.getItemData())) {
			final ListPopupWindow popup = getPopup();
			// Invoking the item may open the popup, so the gesture is claimed only if the popup is
			// visible afterwards.
			if (popup != null && popup.isShowing()) {
				handled = true;
			}
		}

		return handled;
	}

	@Override
	protected boolean onForwardingStopped() {
		final ListPopupWindow popup = getPopup();
		if (popup != null) {
			popup.dismiss();
			return true;
		} else {
			return false;
		}
	}
}
