// Stand-in for com.google.android.gms.common.api.Api (play-services-base 8.x): a name for an API added to a client.
package com.google.android.gms.common.api;

public final class Api {
}
