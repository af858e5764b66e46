package unnamed;

import android.support.annotation.NonNull;

/**
 * A callback interface that all activities containing this fragment must
 * implement. This mechanism allows activities to be notified of item
 * selections.
 */
public interface HelpSubjectCallbacks {
    /**
     * Callback for when an item has been selected.
     */
    void onItemSelected(@NonNull String id);

}
