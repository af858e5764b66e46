package unnamed;

import android.support.annotation.NonNull;

/**
 * Lets callers decide how an array of amounts is written into a BasisRateDialog.
 */
public interface ValuesFiller {

    /**
     * Fill in the values of given {@link BasisRateDialog}.
     *
     * @param basisRateDialog containing values
     * @param amounts to fill given dialog with
     */
    void fillValues(@NonNull BasisRateDialog basisRateDialog, float[] amounts);
}
