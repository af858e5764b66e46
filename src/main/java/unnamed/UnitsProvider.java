/*
 * Implements UnitSource by reading the energy and carbohydrate units from UnitPreferences on every
 * call. It keeps no state of its own, so each call reflects the current preferences.
 */
package unnamed;

import android.content.Context;

import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.units.EnergyUnit;

public class UnitsProvider implements UnitSource {

    @Override
    public EnergyUnit getEnergyUnit(Context context) {
        return UnitPreferences.loadEnergyUnit(context);
    }

    @Override
    public CarbohydratesUnit getCarbohydratesUnit(Context context) {
        return UnitPreferences.loadCarbohydratesUnit(context);
    }
}
