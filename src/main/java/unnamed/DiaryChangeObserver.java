/*
 * Debounces diary content changes for the home screen: each change notification, including ones
 * this observer's own process triggers, cancels any pending message 2 on the fragment's handler
 * and re-posts it.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

class DiaryChangeObserver extends ContentObserver {
    final HomeScreenFragment fragment;

    DiaryChangeObserver(HomeScreenFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    public boolean deliverSelfNotifications() {
        return true;
    }

    public void onChange(boolean selfChange) {
        this.fragment.handler.removeMessages(2);
        // Removing first means a burst of changes yields one message, delivered 10000 ms after the
        // last change.
        this.fragment.handler.sendMessageDelayed(this.fragment.handler.obtainMessage(2, this.fragment), 10000L);
    }
}
