/*
 * Adapts a SupportSubMenu to the platform SubMenu interface. Every call is forwarded to the
 * delegate held in the inherited value field. Each setter returns this wrapper instead of the
 * delegate, so chained calls stay on the platform interface.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.internal.view.SupportSubMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

class SubMenuWrapper extends MenuWrapper3 implements SubMenu
{
	SubMenuWrapper(Context context, SupportSubMenu delegate)
	{
		super(context, delegate);
	}

	public SupportSubMenu getSupportSubMenu()
	{
		// The cast holds because the constructor only accepts a SupportSubMenu.
		return (SupportSubMenu) value;
	}

	public SubMenu setHeaderTitle(int title)
	{
		getSupportSubMenu().setHeaderTitle(title);
		// Returning the wrapper instead of the delegate keeps chained calls typed as platform
		// SubMenu.
		return this;
	}

	public SubMenu setHeaderTitle(CharSequence title)
	{
		getSupportSubMenu().setHeaderTitle(title);
		return this;
	}

	public SubMenu setHeaderIcon(int iconId)
	{
		getSupportSubMenu().setHeaderIcon(iconId);
		return this;
	}

	public SubMenu setHeaderIcon(Drawable icon)
	{
		getSupportSubMenu().setHeaderIcon(icon);
		return this;
	}

	public SubMenu setHeaderView(View view)
	{
		getSupportSubMenu().setHeaderView(view);
		return this;
	}

	public void clearHeader()
	{
		getSupportSubMenu().clearHeader();
	}

	public SubMenu setIcon(int iconRes)
	{
		getSupportSubMenu().setIcon(iconRes);
		return this;
	}

	public SubMenu setIcon(Drawable icon)
	{
		getSupportSubMenu().setIcon(icon);
		return this;
	}

	public MenuItem getItem()
	{
		// The delegate's item is passed through getMenuItemWrapper so callers receive a platform
		// MenuItem.
		return getMenuItemWrapper(getSupportSubMenu().getItem());
	}
}
