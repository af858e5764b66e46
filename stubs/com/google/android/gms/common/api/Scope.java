// Stand-in for com.google.android.gms.common.api.Scope (play-services-base 8.x): an OAuth scope asked of a client.
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
