package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;

/**
 * Opens the Play Store pages of the app: the pro flavor (to buy it in the store) and this app.
 * Nothing is bought here, the store page is only shown.
 */
public final class GooglePlayLauncher {
    /** Package of the pro flavor, whose store page offers the purchase. */
    private static final String PRO_PACKAGE = "com.bralatia.diabetescoach.pro";
    /** Package of this (free) flavor. */
    private static final String FREE_PACKAGE = "com.bralatia.diabetescoach.free";

    private GooglePlayLauncher() {
    }

    /**
     * Opens the store page of the pro flavor.
     */
    public static boolean launch(@Nullable Context context) {
        return context != null && BaseUtils.startGooglePlay2(context, PRO_PACKAGE);
    }

    /**
     * Opens the store page of this app, e.g. to rate it.
     */
    public static boolean openStorePage(@Nullable Context context) {
        return context != null && BaseUtils.startGooglePlay2(context, FREE_PACKAGE);
    }

    /**
     * Turns a scrambled (Base64) string back into text, through the licensing Base64 helper.
     * Returns an empty string when it cannot be decoded.
     */
    @NonNull
    public static String unscramble(@NonNull String scrambled) {
        try {
            return new String(Base64.decode(scrambled));
        } catch (Base64DecoderException e) {
            return "";
        }
    }
}
