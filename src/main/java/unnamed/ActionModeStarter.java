/*
 * Contract for starting a support-library action mode and finishing the active one.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;

public interface ActionModeStarter {
    @Nullable
    ActionMode startActionMode(ActionMode.Callback callback);
    void finishActionMode();
}
