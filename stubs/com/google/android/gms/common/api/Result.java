// Stand-in for com.google.android.gms.common.api.Result (play-services-base 8.x), as the app calls it.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
