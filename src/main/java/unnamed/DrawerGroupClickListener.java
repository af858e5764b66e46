/*
 * Handles clicks on group rows of the main activity's navigation drawer. It finds the clicked item
 * by group index and records its id as the drawer toggle's pending position. For a primary
 * SelectableItem it builds the fragment and checks the row, and then it closes the drawer. It
 * returns true in every case, so the list itself never expands or collapses a group.
 */
package unnamed;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;

import com.bralatia.diabetescoach.activities.MainActivity;

public class DrawerGroupClickListener
    implements android.widget.ExpandableListView.OnGroupClickListener
{

    public DrawerGroupClickListener(MainActivity mainactivity, DrawerLayout drawerlayout)
    {
        activity = mainactivity;
        drawerLayout = drawerlayout;
    }

    public boolean onGroupClick(ExpandableListView expandablelistview, View view, int i, long l)
    {
        ExpandableItem item = activity.getNavigationItems().getItems().get(i);
        // Type 0 items do nothing but still consume the click.
        if (item.getType() != 0)
        {
            MainActivity.getDrawerToggle(activity).setPendingPosition(item.getId());
            if (item instanceof SelectableItem)
            {
                SelectableItem selectableitem = (SelectableItem)item;
                if (!selectableitem.isSecondary())
                {
                    selectableitem.createFragment(activity);
                    // The group index is packed and then turned into a flat position, because
                    // setItemChecked works on flat positions, and these stop matching group
                    // indices once a group above is expanded.
                    expandablelistview.setItemChecked(expandablelistview.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), true);
                }
            }
            // closeDrawer is called only when the drawer view exists.
            if (MainActivity.getDrawerMainView(activity) != null)
            {
                drawerLayout.closeDrawer(MainActivity.getDrawerMainView(activity));
            }
        }
        return true;
    }

    final MainActivity activity;
    final DrawerLayout drawerLayout;
}
