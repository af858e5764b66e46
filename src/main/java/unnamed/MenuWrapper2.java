/*
 * Static factories that wrap support-library menus, menu items and submenus in platform Menu,
 * MenuItem and SubMenu objects. Each method checks the running API level, and every one throws
 * UnsupportedOperationException below Ice Cream Sandwich. Items additionally split at Jelly Bean
 * between MenuItemWrapperJellyBean and MenuItemAdapter.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.support.v4.internal.view.SupportMenu;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.internal.view.SupportSubMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

public final class MenuWrapper2
{

    public static Menu wrapMenu(Context context, SupportMenu supportmenu)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            throw new UnsupportedOperationException();
        } else
        {
            return new MenuWrapper3(context, supportmenu);
        }
    }

    public static MenuItem wrapMenuItem(Context context, SupportMenuItem supportmenuitem)
    {
        // The Jelly Bean check comes first, so API 16 and up never reach the Ice Cream Sandwich
        // test. API 14 and 15 get MenuItemAdapter, and API 13 throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            return new MenuItemWrapperJellyBean(context, supportmenuitem);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            throw new UnsupportedOperationException();
        } else
        {
            return new MenuItemAdapter(context, supportmenuitem);
        }
    }

    public static SubMenu wrapSubMenu(Context context, SupportSubMenu supportsubmenu)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            throw new UnsupportedOperationException();
        } else
        {
            return new SubMenuWrapper(context, supportsubmenu);
        }
    }
}
