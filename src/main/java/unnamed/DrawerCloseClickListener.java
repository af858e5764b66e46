/*
 * Click handler that closes every open drawer of the activity's drawer layout.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.activities.MainActivity;

public class DrawerCloseClickListener implements View.OnClickListener {
    final MainActivity activity;

    public DrawerCloseClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onClick(View view) {
        // The layout can be null, and then the click does nothing.
        if (activity.getDrawerLayout() != null) {
            activity.getDrawerLayout().closeDrawers();
        }
    }
}
