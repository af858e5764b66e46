package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;

/**
 * Opens the Play Store page of the pro flavor (to buy it in the store).
 * Nothing is bought here, the store page is only shown.
 */
public final class GooglePlayLauncher {
    /** Package of the pro flavor, whose store page offers the purchase. */
    private static final String PRO_PACKAGE = "com.bralatia.diabetescoach.pro";

    private GooglePlayLauncher() {
    }

    /**
     * Opens the store page of the pro flavor.
     */
    public static boolean launch(@Nullable Context context) {
        return context != null && BaseUtils.startGooglePlay2(context, PRO_PACKAGE);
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
