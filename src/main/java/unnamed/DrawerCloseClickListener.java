package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.activities.MainActivity;

public class DrawerCloseClickListener implements View.OnClickListener {
    final MainActivity activity;

    public DrawerCloseClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onClick(View view) {
        if (MainActivity.getDrawer(activity) != null) {
            MainActivity.getDrawerLayout(activity).closeDrawers();
        }
    }
}
