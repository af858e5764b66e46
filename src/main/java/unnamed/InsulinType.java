/*
 * Wraps a MedicamentUnit so that a spinner can show it by its localized name and hand back the
 * unit that was chosen.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Spinner item for a {@link MedicamentUnit}, shown by its name.
 */
public class InsulinType {
    @NonNull
    private final Context context;
    @NonNull
    private final MedicamentUnit unit;

    public InsulinType(@NonNull Context context, @NonNull MedicamentUnit unit) {
        this.context = context;
        this.unit = unit;
    }

    @NonNull
    public MedicamentUnit getValue() {
        return unit;
    }

    /**
     * Array adapters show an item's toString, so the name is read from the resources each time it
     * is displayed.
     */
    @Override
    public String toString() {
        return unit.getName(context);
    }
}
