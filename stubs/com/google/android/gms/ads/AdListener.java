// Stand-in for com.google.android.gms.ads.AdListener (play-services-ads 8.x): the stand-in ads never load, so these
// are never called by the stubs.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
