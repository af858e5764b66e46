// Stand-in for com.google.android.gms.common.api.PendingResult (play-services-base 8.x): the result is ready
// when the call returns; like Play services, the callback gets it on the main looper (posted, so callers finish first).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
