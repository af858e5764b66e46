package unnamed;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.LayoutInflater;

/**
 * Presents the non-action items of a menu in a list: holds what its {@link MenuItemAdapter3} reads.
 */
class MenuListPresenter {
	final MenuBuilder menu;
	final LayoutInflater inflater;
	final int itemLayoutRes;
	int itemIndexOffset;

	MenuListPresenter(Context context, MenuBuilder menu, int itemLayoutRes) {
		this.menu = menu;
		this.inflater = LayoutInflater.from(context);
		this.itemLayoutRes = itemLayoutRes;
	}

	void setItemIndexOffset(int offset) {
		this.itemIndexOffset = offset;
	}
}
