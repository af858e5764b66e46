// Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads 8.x): plain stand-in, no ad is requested.
package com.google.android.gms.ads;

import java.util.Date;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * These setters drop their arguments, which the library's Builder stores.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
