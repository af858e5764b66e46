/*
 * Dialog click handler that, for any button index, calls GooglePlayLauncher.launch with the
 * context given at construction.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.bralatia.diabetescoach.preferences.ThemePreference;

public class ThemeDialogClickListener implements DialogInterface.OnClickListener {

    final ThemePreference preference;
    /**
     * Passed to the launcher on every click.
     */
    final Context context;

    public ThemeDialogClickListener(ThemePreference preference, Context context) {
        this.preference = preference;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GooglePlayLauncher.launch(context);
    }
}
