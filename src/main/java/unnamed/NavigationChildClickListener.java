/*
 * Handles a tap on a child row of the navigation list. It finds the tapped item under its group,
 * sets the activity title to it and records its id as the drawer toggle's pending position. It
 * then checks the tapped row and closes the drawer.
 */
package unnamed;

import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.bralatia.diabetescoach.activities.MainActivity;

import java.util.List;

public class NavigationChildClickListener implements ExpandableListView.OnChildClickListener {
    final MainActivity activity;
    final DrawerLayout drawerLayout;

    public NavigationChildClickListener(MainActivity mainActivity, DrawerLayout drawerLayout1) {
        activity = mainActivity;
        drawerLayout = drawerLayout1;
    }

    public boolean onChildClick(final ExpandableListView parent, View view, final int groupPosition, final int childPosition, long id) {
        // Every group must be a GroupItem; a group with a null sub-item list is logged and the
        // click reported as not handled.
        List<SelectableItem> children = ((GroupItem) activity.getNavigationItems().getItems().get(groupPosition)).getSubItems();
        if (children == null) {
            Log.w("MainActivity", "onChildClick() No children found for group at " + groupPosition);
            return false;
        }
        SelectableItem child = children.get(childPosition);
        activity.setTitle(child.getTitle());
        MainActivity.getDrawerToggle(activity).setPendingPosition(child.getId());
        // setItemChecked needs a flat index, so the group and child pair is packed and converted;
        // with group 0 expanded, child 1 of group 0 is flat position 2.
        int itemIndex = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        parent.setItemChecked(itemIndex, true);
        // The drawer closes only when the activity has a main drawer view.
        if (MainActivity.getDrawerMainView(activity) != null)
            drawerLayout.closeDrawer(MainActivity.getDrawerMainView(activity));
        // Returning true marks the click as handled.
        return true;
    }
}
