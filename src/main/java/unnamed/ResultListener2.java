package unnamed;

import android.content.Context;

/**
 * Receives either a result or an error.
 */
public interface ResultListener2 {

    void onError(Throwable error);

    void onSuccess(Context currentActivity, String data);

}
