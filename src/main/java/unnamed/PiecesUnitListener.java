package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.base.units.PiecesUnit;

public interface PiecesUnitListener {

    /**
     * Triggered upon a user-initiated change of the amount unit.
     */
    void onPiecesUnitChanged(@NonNull PiecesUnit amountUnit);
}
