/*
 * Implements a submenu as its own MenuBuilder, tied to a parent menu and to the item that opens
 * it. Qwerty mode, shortcut visibility, b, the callback and action-view expansion are forwarded to
 * the parent. Icons go to the opening item, while the header title, icon and view are kept on this
 * menu. In a, this menu handles the item first and the parent handles it after.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class SubMenuBuilder extends MenuBuilder implements SubMenu {
	
	private MenuBuilder parentMenu;
	private MenuItemImpl menuItem;
	
	public SubMenuBuilder(Context context, MenuBuilder parentMenu, MenuItemImpl menuItem) {
		super(context);
		this.parentMenu = parentMenu;
		this.menuItem = menuItem;
	}

	@Override
	public void setQwertyMode(boolean exclusive) {
		this.parentMenu.setQwertyMode(exclusive);
	}
	
	@Override
	public boolean b() {
		return this.parentMenu.b();
	}

	@Override
	public boolean isShortcutsVisible() {
		return this.parentMenu.isShortcutsVisible();
	}
	
	public Menu getMenu() {
		return this.parentMenu;
	}

	@Override
	public MenuItem getItem() {
		return this.menuItem;
	}

	@Override
	public void setCallback(Callback cb) {
		this.parentMenu.setCallback(cb);		
	}

	@Override
	public MenuBuilder getRootMenu() {
		return this.parentMenu;
	}

	@Override
	boolean a(MenuBuilder menu, MenuItem item) {
		// The parent is asked only when this menu's own handling returns false.
		return super.a(menu, item) || this.parentMenu.a(menu, item);
	}
	
	@Override
	public SubMenu setIcon(Drawable icon) {
		// Changes the icon of the item that opens this submenu; the header icon is set separately
		// through setHeaderIcon.
		this.menuItem.setIcon(icon);
        return this;
	}
	
	@Override
	public SubMenu setIcon(int iconRes) {
		this.menuItem.setIcon(iconRes);
        return this;
    }
	
	@Override
	public SubMenu setHeaderIcon(Drawable icon) {
		super.setHeaderIconInt(icon);
        return this;
	}
	
	@Override
	public SubMenu setHeaderIcon(int iconRes) {
		// The resource id is turned into a drawable through this menu's context before it is
		// stored.
		super.setHeaderIconInt(ContextCompat.getDrawable(getContext(), iconRes));
        return this;
	}
	
	@Override
	public SubMenu setHeaderTitle(CharSequence title) {
		super.setHeaderTitleInt(title);
        return this;
	}
	
	@Override
	public SubMenu setHeaderTitle(int titleRes) {
		super.setHeaderTitleInt(getContext().getResources().getString(titleRes));
        return this;
	}
	
	@Override
	public SubMenu setHeaderView(View view) {
		super.setHeaderViewInt(view);
        return this;
	}
	
	@Override
	public boolean expandItemActionView(MenuItemImpl item) {
		return this.parentMenu.expandItemActionView(item);
	}
	
	@Override
	public boolean collapseItemActionView(MenuItemImpl item) {
		return this.parentMenu.collapseItemActionView(item);
	}
	
	@Override
	public String getActionViewStatesKey() {
        final int itemId = (this.menuItem != null) ? this.menuItem.getItemId() : 0;
        // With no item or an item id of 0 the key is null; otherwise the id is appended, so id 5
        // gives the base key followed by ":5".
        return (itemId == 0) ? null : super.getActionViewStatesKey() + ":" + itemId;
    }
	
}
