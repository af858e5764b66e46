/*
 * Display value for a unit choice. toString gives the portion's name when a portion is set,
 * otherwise the carbohydrate unit's display name, or null when there is no unit.
 */
package unnamed;

import android.content.Context;

import com.bralatia.base.units.CarbohydratesUnit;

public class UnitLabel {
    final Context context;
    final CarbohydratesUnit unit;
    final Portion portion;

    UnitLabel(Context context, CarbohydratesUnit unit) {
        this.context = context;
        this.unit = unit;
        this.portion = null;
    }

    public String toString() {
        return this.portion != null ? ExtrasContract.getPortionName(this.context.getResources(), this.portion.getType()) : (this.unit == null ? null : this.unit.getDisplayName(this.context));
    }
}
