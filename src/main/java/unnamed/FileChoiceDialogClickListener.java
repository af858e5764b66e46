/*
 * Maps a click in a combined file list to a file and asks SettingsActivity to open the dialog
 * activity for that file's path. The list shows oldFiles first, then externalFiles, and index
 * marks where the second group begins.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.bralatia.diabetescoach.activities.SettingsActivity;

import java.io.File;

public final class FileChoiceDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public FileChoiceDialogClickListener(int i, File afile[], File afile1[], Context context1, PreferenceActivity preferenceactivity, PreferenceFragment preferencefragment)
    {
        index = i;
        externalFiles = afile;
        oldFiles = afile1;
        context = context1;
        activity = preferenceactivity;
        fragment = preferencefragment;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        File file;
        // Positions below index come from oldFiles, and positions at or above it are shifted into
        // externalFiles. For example, with index 3, item 1 is oldFiles[1] and item 4 is
        // externalFiles[1]. index must equal the length of the oldFiles part shown in the list, or
        // the lookups go out of bounds.
        if (i >= index)
        {
            file = externalFiles[i - index];
        } else
        {
            file = oldFiles[i];
        }
        SettingsActivity.startDialogActivityByPath(context, activity, fragment, file.getPath());
    }

    final PreferenceActivity activity;
    final Context context;
    final File externalFiles[];
    final PreferenceFragment fragment;
    final int index;
    final File oldFiles[];
}
