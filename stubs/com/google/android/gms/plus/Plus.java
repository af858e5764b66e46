// Stand-in for com.google.android.gms.plus.Plus (play-services-plus 8.x): no Google account on this machine, so
// there is no current person and no account name (both null; the app falls back to its own texts).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final People PeopleApi = client -> null;
    public static final Account AccountApi = client -> null;

    private Plus() {
    }
}
