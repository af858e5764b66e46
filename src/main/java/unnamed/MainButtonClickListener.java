/*
 * Click handler that shows the activity's sync prompt on any click, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.activities.MainActivity;

public class MainButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    public MainButtonClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(View view) {
        this.activity.showSyncPrompt();
    }
}
