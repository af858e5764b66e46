/*
 * Lazily reads unit settings and display flags for a context and memoizes them in fields until
 * clearCache resets them. Unit systems come from the Settings2 singleton, energy and carbohydrate
 * units from the injected UnitSource, and boolean flags directly from Settings2's shared
 * preferences. The static load methods parse stored enum names, fall back to defaults and remove
 * entries they cannot parse.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bralatia.base.units.AlcoholLevelUnit;
import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.units.EnergyUnit;

public class UnitPreferences {
    protected final Context context;

    /**
     * Consulted only on a cache miss; the one-argument constructor supplies a UnitsProvider.
     */
    protected final UnitSource unitSource;

    protected UnitSystem primarySettings;
    protected UnitSystem secondarySettings;
    protected EnergyUnit energyUnit;
    protected CarbohydratesUnit carbohydratesUnit;
    protected AlcoholLevelUnit alcoholLevelUnit;

    /**
     * 0 = not set,
     * 1 = true,
     * -1 = false
     */
    protected int noAbbreviationDotsState = 0;
    /**
     * Uses the same tri-state encoding as noAbbreviationDotsState.
     */
    protected int allowFloatingPointState = 0;
    protected int poundWeightState = 0;
    protected int reservedState = 0;

    public UnitPreferences(Context context, UnitSource unitSource) {
        this.context = context;
        this.unitSource = unitSource;
    }

    public UnitPreferences(Context context) {
        this(context, new UnitsProvider());
    }

    /**
     * Resets every cached value so the next getter call reads it again. The getters never check
     * for changes on their own, so cached values stay stale until this is called.
     */
    public void clearCache() {
        primarySettings = null;
        secondarySettings = null;
        energyUnit = null;
        carbohydratesUnit = null;
        alcoholLevelUnit = null;

        noAbbreviationDotsState = 0;
        allowFloatingPointState = 0;
        poundWeightState = 0;
        reservedState = 0;
    }

    public Context getContext() {
        return context;
    }

    public UnitSystem getPrimarySettings() {
        UnitSystem settings = this.primarySettings;

        // A null field means not loaded yet; the loaded value is stored so later calls skip
        // Settings2.
        if (settings == null) {
            settings = Settings2.getInstance(context).getUnitSystem();
            this.primarySettings = settings;
        }

        return settings;
    }

    public UnitSystem getSecondarySettings() {
        UnitSystem settings = this.secondarySettings;

        if (settings == null) {
            settings = Settings2.getInstance(context).getNutrientUnitSystem();
            this.secondarySettings = settings;
        }

        return settings;
    }

    public EnergyUnit getEnergyUnit() {
        EnergyUnit energyUnit = this.energyUnit;

        if (energyUnit == null) {
            energyUnit = unitSource.getEnergyUnit(context);
            this.energyUnit = energyUnit;
        }

        return energyUnit;
    }

    public CarbohydratesUnit getCarbohydratesUnit() {
        CarbohydratesUnit carbohydratesUnit = this.carbohydratesUnit;

        if (carbohydratesUnit == null) {
            carbohydratesUnit = unitSource.getCarbohydratesUnit(context);
            this.carbohydratesUnit = carbohydratesUnit;
        }

        return carbohydratesUnit;
    }

    public boolean isNoAbbreviationDots() {
        int state = this.noAbbreviationDotsState;
        if (state == 0) {
            // The first call stores 1 for true or -1 for false, so state 0 does not return until
            // clearCache. For example, a stored false gives -1, and every later call returns false
            // without reading preferences.
            this.noAbbreviationDotsState = state = readNoAbbreviationDots(context) ? 1 : -1;
        }

        return state == 1;
    }

    public boolean isAllowFloatingPoint() {
        int state = this.allowFloatingPointState;
        if (state == 0) {
            this.allowFloatingPointState = state = readAllowFloatingPoint(context) ? 1 : -1;
        }

        return state == 1;
    }

    public boolean isPoundWeightNoAbbreviations() {
        int state = this.poundWeightState;
        if (state == 0) {
            this.poundWeightState = state = readPoundWeightNoAbbreviations(context) ? 1 : -1;
        }

        return state == 1;
    }

    static EnergyUnit loadEnergyUnit(Context context) {
        SharedPreferences preferences = Settings2.getInstance(context).getPreferences();
        final String defaultValue = EnergyUnit.KILO_CALORIES.name();

        // When the key is absent the default name is returned, so a missing entry yields
        // KILO_CALORIES without reaching the catch.
        String name = preferences.getString("default_energy_unit", defaultValue);

        try {
            return EnergyUnit.valueOf(name);
        } catch (Exception e) {
            Log.e("ObjectCache", "getEnergyUnitFromPreferences() Invalid data found: \"" + name + "\"");

            // A stored name that matches no constant makes valueOf throw. Removing the key means
            // later reads get the default name and stop logging.
            preferences.edit().remove("default_energy_unit").apply();
            return EnergyUnit.KILO_CALORIES;
        }
    }

    static CarbohydratesUnit loadCarbohydratesUnit(Context context) {
        SharedPreferences preferences = Settings2.getInstance(context).getPreferences();
        final String defaultValue = CarbohydratesUnit.BREAD_UNIT.name();

        String name = preferences.getString("default_carbohydrates_unit", defaultValue);
        try {
            // Recovers the same way as the energy unit, with BREAD_UNIT as the default.
            return CarbohydratesUnit.valueOf(name);
        } catch (Exception e) {
            Log.e("ObjectCache", "getCarbohydratesUnitFromPreferences() Invalid data found: \"" + name + "\"");

            preferences.edit().remove("default_carbohydrates_unit").apply();
            return CarbohydratesUnit.BREAD_UNIT;
        }
    }

    /**
     * Each flag reads as false when its key is absent.
     */
    private static boolean readNoAbbreviationDots(Context context) {
        return Settings2.getInstance(context).getPreferences().getBoolean("no_abbreviation_dots", false);
    }

    private static boolean readAllowFloatingPoint(Context context) {
        return Settings2.getInstance(context).getPreferences().getBoolean("allow_floating_point", false);
    }

    private static boolean readPoundWeightNoAbbreviations(Context context) {
        return Settings2.getInstance(context).getPreferences().getBoolean("pound_weight_no_abbreviations", false);
    }
}
