/*
 * Receives a result code, optional extra data and whether the attempt was a retry.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;

public interface ResultListener {
    void onResult(int resultCode, @Nullable Bundle additionalData, boolean isRetry);
}
