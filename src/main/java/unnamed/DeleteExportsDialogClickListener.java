/*
 * Handles the confirming click of a dialog about deleting exports. It adds up the counts that
 * SettingsActivity.countDeletedFiles returns for four file arrays that all share one checked
 * array. It then refreshes eight data preferences and shows a plural toast with the total. Every
 * reference is fixed at construction, and a click only reads them.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.Toast;

import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.R;

import java.io.File;

public final class DeleteExportsDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * The constructor only stores references. The caller's arrays, including the checked flags,
     * are shared and not copied.
     */
    public DeleteExportsDialogClickListener(File afile[], boolean aflag[], File afile1[], int i, File afile2[], int j, File afile3[], int k, 
            Context context1, Preference preference, Preference preference1, Preference preference2, Preference preference3, Preference preference4, 
            Preference preference5, Preference preference6, Preference preference7)
    {
        regularFiles = afile;
        checked = aflag;
        oldFiles = afile1;
        oldOffset = i;
        historicFiles = afile2;
        historicOffset = j;
        externalFiles = afile3;
        extraOffset = k;
        context = context1;
        firstPreference = preference;
        secondPreference = preference1;
        thirdPreference = preference2;
        fourthPreference = preference3;
        fifthPreference = preference4;
        sixthPreference = preference5;
        seventhPreference = preference6;
        eighthPreference = preference7;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Each call gets a file array, the shared checked array and a start offset. The offsets
        // are 0, oldOffset, historicOffset, and historicOffset plus extraOffset for externalFiles.
        // For example, with historicOffset 3 and extraOffset 2 the last call is given 5.
        int k = SettingsActivity.countDeletedFiles(regularFiles, checked, 0) + SettingsActivity.countDeletedFiles(oldFiles, checked, oldOffset) + SettingsActivity.countDeletedFiles(historicFiles, checked, historicOffset) + SettingsActivity.countDeletedFiles(externalFiles, checked, historicOffset + extraOffset);
        // The eight preferences go back in the order the constructor received them.
        SettingsActivity.configureDataPreferences(context, null, firstPreference, secondPreference, thirdPreference, fourthPreference, fifthPreference, sixthPreference, seventhPreference, eighthPreference);
        // k both picks the plural form and fills the format argument, so a count of 1 and a count
        // of 4 can get different wording.
        Toast.makeText(context, context.getResources().getQuantityString(R.plurals.toast_exports_deleted, k, new Object[] {
            Integer.valueOf(k)
        }), Toast.LENGTH_SHORT).show();
    }

    /**
     * One flag array that all four counting calls index into, each from its own offset.
     */
    final boolean checked[];
    final Context context;
    final Preference eighthPreference;
    final File externalFiles[];
    final int extraOffset;
    final Preference fifthPreference;
    final Preference firstPreference;
    final Preference fourthPreference;
    final int historicOffset;
    final File historicFiles[];
    final int oldOffset;
    final File oldFiles[];
    final File regularFiles[];
    final Preference secondPreference;
    final Preference seventhPreference;
    final Preference sixthPreference;
    final Preference thirdPreference;
}
