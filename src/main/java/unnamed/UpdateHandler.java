/*
 * For messages whose what is 1 or 2, takes the CoachFragment carried in obj and has it refresh its
 * preferences.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

public class UpdateHandler extends Handler {
    protected UpdateHandler() {
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        if (msg.what == 1 || msg.what == 2) {
            CoachFragment f = (CoachFragment) msg.obj;
            // A message with no object is ignored.
            if (f != null)
                f.refreshPreferences();
        }
    }
}
