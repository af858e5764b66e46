/*
 * Relays the item picked in a settings list dialog to SettingsActivity, which opens the dialog
 * that matches that choice, and then closes the list dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.activities.SettingsActivity;

public final class ChoiceDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public ChoiceDialogClickListener(Context context1, PreferenceActivity preferenceactivity, PreferenceFragment preferencefragment)
    {
        context = context1;
        activity = preferenceactivity;
        fragment = preferencefragment;
    }

    /**
     * The index of the clicked item i is passed on unchanged as the type, so the order of items in
     * the dialog must match the types that openDialogByType expects. The dismiss comes after the
     * call, so the new dialog is already requested before this one goes away.
     */
    public void onClick(@NonNull DialogInterface dialoginterface, int i)
    {
        SettingsActivity.openDialogByType(context, activity, fragment, i);
        dialoginterface.dismiss();
    }

    final Context context;
    final PreferenceActivity activity;
    final PreferenceFragment fragment;
}
