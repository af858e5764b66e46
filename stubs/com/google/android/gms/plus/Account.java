// Stand-in for com.google.android.gms.plus.Account (play-services-plus 8.x), the type of Plus.AccountApi.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
    String getAccountName(GoogleApiClient googleApiClient);
}
