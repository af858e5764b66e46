package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * A medicament type as shown in a spinner, labelled with its name.
 */
public class SpinnerItem {

    @NonNull
    private final Context context;
    @NonNull
    private final MedicamentType type;

    public SpinnerItem(@NonNull Context context, @NonNull MedicamentType type) {
        this.context = context;
        this.type = type;
    }

    /**
     * @return the position of the item holding the given type, 0 if none does
     */
    public static int indexOfValue(@NonNull List<SpinnerItem> items, @Nullable MedicamentType type) {
        for (int i = 0, n = items.size(); i < n; i++) {
            if (items.get(i).type == type) {
                return i;
            }
        }
        return 0;
    }

    @NonNull
    public MedicamentType getValue() {
        return type;
    }

    @NonNull
    public MedicamentType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.getName(context);
    }

}
