/*
 * Help-subject callback that only logs the selected id at info level and takes no other action.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.util.Log;

final class LoggingSubjectCallbacks implements HelpSubjectCallbacks {
    @Override
    public void onItemSelected(@NonNull String id) {
        Log.i("HelpSubjectListFragment", "onItemSelected( " + id + " )");
    }
}
