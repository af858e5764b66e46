/*
 * Supplies the energy and carbohydrate units to use for a given context.
 */
package unnamed;

import android.content.Context;

import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.units.EnergyUnit;

public interface UnitSource {
    EnergyUnit getEnergyUnit(Context context);

    CarbohydratesUnit getCarbohydratesUnit(Context context);
}
