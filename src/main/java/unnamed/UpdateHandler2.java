/*
 * Handler that reloads the HomeScreenFragment carried in message.obj for codes 1 and 2; other
 * codes and a null obj are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

public class UpdateHandler2 extends Handler {

    protected UpdateHandler2() {
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        if (message.what != 1 && message.what != 2)
            return;
        HomeScreenFragment fragment = (HomeScreenFragment) message.obj;
        if (fragment != null)
            fragment.reload();
    }

}
