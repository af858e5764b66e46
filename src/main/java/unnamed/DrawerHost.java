/*
 * Exposes a drawer layout and the gravity of its drawer.
 */
package unnamed;

import android.support.v4.widget.DrawerLayout;

public interface DrawerHost {
    DrawerLayout getDrawerLayout();

    int getDrawerGravity();
}
