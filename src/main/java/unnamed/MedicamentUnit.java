package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.free.R;

import java.util.EnumSet;

/**
 * The unit in which a medicament is taken. The ordinal is stored (Medicament.write/readMedicament).
 */
public enum MedicamentUnit {
    /**
     * The order of these constants defines their stored ordinals, so reordering or inserting one
     * changes which unit saved medicaments read back as.
     */
    TABLETS(R.string.unit_name_tablets),
    MILLILITERS(R.string.unit_name_milliliters),
    DROPS(R.string.unit_name_drops);

    public static final EnumSet<MedicamentUnit> ALL_UNITS = EnumSet.allOf(MedicamentUnit.class);

    public final int nameResId;

    MedicamentUnit(int nameResId) {
        this.nameResId = nameResId;
    }

    @Nullable
    public static MedicamentUnit fromOrdinal(int ordinal) {
        MedicamentUnit[] values = values();
        // An out-of-range ordinal such as -1, or 3 with three units, gives null instead of
        // throwing, so callers must handle a missing unit.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }

    @NonNull
    public String getName(@NonNull Context context) {
        return context.getString(nameResId);
    }
}
