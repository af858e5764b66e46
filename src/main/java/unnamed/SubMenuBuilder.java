package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.internal.view.menu.MenuBuilder;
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
	public boolean c() {
		return this.parentMenu.c();
	}
	
	public Menu getMenu() {
		return this.parentMenu;
	}

	@Override
	public MenuItem getItem() {
		return this.menuItem;
	}

	@Override
	public void a(Callback cb) {
		this.parentMenu.a(cb);		
	}

	@Override
	public MenuBuilder p() {
		return this.parentMenu;
	}

	@Override
	boolean a(MenuBuilder menu, MenuItem item) {
		return super.a(menu, item) || this.parentMenu.a(menu, item);
	}
	
	@Override
	public SubMenu setIcon(Drawable icon) {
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
		super.a(icon);
        return this;
	}
	
	@Override
	public SubMenu setHeaderIcon(int iconRes) {
		super.a(ContextCompat.getDrawable(e(), iconRes));
        return this;
	}
	
	@Override
	public SubMenu setHeaderTitle(CharSequence title) {
		super.a(title);
        return this;
	}
	
	@Override
	public SubMenu setHeaderTitle(int titleRes) {
		super.a(e().getResources().getString(titleRes));
        return this;
	}
	
	@Override
	public SubMenu setHeaderView(View view) {
		super.a(view);
        return this;
	}
	
	@Override
	public boolean c(MenuItemImpl item) {
		return this.parentMenu.c(item);
	}
	
	@Override
	public boolean d(MenuItemImpl item) {
		return this.parentMenu.d(item);
	}
	
	@Override
	public String a() {
        final int itemId = (this.menuItem != null) ? this.menuItem.getItemId() : 0;
        return (itemId == 0) ? null : super.a() + ":" + itemId;
    }
	
}
