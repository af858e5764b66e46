/*
 * Toolbar back-arrow handler for a settings activity: it finishes the activity and, on API 11 or
 * later when not in multi-pane mode, sets the toolbar title back to the settings title.
 */
package unnamed;

import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bralatia.base.activities.SettingsActivityBase;

public class ToolbarBackClickListener implements View.OnClickListener
{
	final SettingsActivityBase settingsActivity;
	final Toolbar toolbar;
	
	public ToolbarBackClickListener(SettingsActivityBase s, Toolbar t)
	{
		settingsActivity = s;
		toolbar = t;
	}
	
	@Override
	public void onClick(View v)
	{
		// finish only asks for the activity to close, so the toolbar can still be updated after
		// it.
		settingsActivity.finish();
		
		// The multi-pane check is the activity's own; in multi-pane mode the title is left as it
		// is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !settingsActivity.onIsMultiPane())
		{
			toolbar.setTitle(settingsActivity.getResources().getString(ResourceIds.title_settings));
		}
	}
}
