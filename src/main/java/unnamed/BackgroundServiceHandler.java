/*
 * Android Handler that passes messages whose what is 1 to BackgroundService.handleServiceMessage
 * and drops every other message. It holds the service weakly, so once the service is collected,
 * messages are dropped too.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.BackgroundService;

import java.lang.ref.WeakReference;

public class BackgroundServiceHandler extends Handler {
    @NonNull
    private final WeakReference<BackgroundService> serviceRef;

    public BackgroundServiceHandler(BackgroundService backgroundService) {
        this.serviceRef = new WeakReference<>(backgroundService);
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        BackgroundService service = this.serviceRef.get();
        if (service != null && message.what == 1) {
            service.handleServiceMessage();
        }
    }
}
