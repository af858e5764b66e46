// Stand-in for com.google.android.gms.common.api.ResultCallback (play-services-base 8.x), as the app calls it.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
