package com.bralatia.base.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UnitSystem;
import android.text.SpannedString;
import unnamed.WeightInputFilter;

/**
 * Body weight: a weight in kilograms shown in pounds and ounces and read back, the way
 * WeightPreference does it (PoundWeight.ofUnits with the system's common units, PoundWeight.parse through UnitChain).
 */
@RunWith(RobolectricTestRunner.class)
public class PoundWeightTest {
    @Test
    public void oneKilogramInPoundsAndOuncesAndBack() {
        Application app = RuntimeEnvironment.getApplication();
        // 1000 g = 2.2046 lb = 2 lb 3.27 oz, ounces rounded when there are no drams
        PoundWeight shown = PoundWeight.ofUnits(1000, UnitSystem.US, UnitSystem.US.getCommonWeightUnits());
        // Whole pounds: 2 of 2.2046 lb. The remaining 0.2046 lb times 16 is 3.27 oz, shown as 3.
        assertEquals(2, shown.getIntValue(WeightUnit.POUND));
        assertEquals(3, shown.getIntValue(WeightUnit.OUNCE));

        String typed = "2 " + WeightUnit.POUND.getLabel(app) + " 3 " + WeightUnit.OUNCE.getLabel(app);
        // Typed with the same labels the display uses, so the parsed value must equal the shown
        // one.
        PoundWeight read = PoundWeight.parse(app, typed, UnitSystem.US);
        assertEquals(shown, read);
        // stored back in kg: 2 * 453.59237 g + 3 * 28.349523 g
        assertEquals(0.99223, read.getKilograms(), 1e-5);
        // an amount without unit is in pounds; an unknown unit is refused
        assertEquals(0.45359, PoundWeight.parse(app, "1", UnitSystem.IMPERIAL).getKilograms(), 1e-5);
        // An unknown unit gives null, not a partial weight.
        assertNull(PoundWeight.parse(app, "2 xy", UnitSystem.US));
    }

    @Test
    public void splittingIntoAllUnitsKeepsTheWeight() {
        for (UnitSystem system : new UnitSystem[] { UnitSystem.US, UnitSystem.IMPERIAL }) {
            PoundWeight w = PoundWeight.ofValue(1000, system);
            // The split back into grams keeps the weight to 1e-6 g. The 2.5e6 g weight, which
            // reaches into tons, is allowed 1e-3 g.
            assertEquals(system.name(), 1000.0, w.getTotalGrams(), 1e-6);
            PoundWeight heavy = PoundWeight.ofValue(2.5e6, system);
            assertEquals(system.name(), 2.5e6, heavy.getTotalGrams(), 1e-3);
        }
    }

    @Test
    public void gramsConvertToTheTonOfTheTargetSystem() {
        // a US (short) ton is 907184.74 g, an imperial (long) ton 1016046.9088 g
        assertEquals(1.0, WeightUnit.GRAM.convert(WeightUnit.TON, 907184.74), 1e-6);
        assertEquals(1.0, WeightUnit.GRAM.convert(WeightUnit.TON_IMPERIAL, 1016046.9088), 1e-6);
        assertEquals(1016046.9088, WeightUnit.TON_IMPERIAL.convert(WeightUnit.GRAM, 1.0), 1e-3);
        // 1 kg is 2.20462 lb, and the round trip gives back 1000 g.
        assertEquals(2.20462, WeightUnit.KILOGRAM.convert(WeightUnit.POUND, 1.0), 1e-5);
        assertEquals(1000.0, WeightUnit.POUND.convert(WeightUnit.GRAM, WeightUnit.KILOGRAM.convert(WeightUnit.POUND, 1.0)), 1e-6);
    }

    @Test
    public void millilitersSplitIntoImperialUnitsKeepTheMinims() {
        // 45 ml = 1 imperial fl oz (28.41 ml) + 4 fl dr (14.21 ml) + 2.38 ml = 40.2 imperial minims of 0.0592 ml
        GallonCapacity c = GallonCapacity.newBuilder(UnitSystem.IMPERIAL).setUnitsFrom(45.0).build();
        assertEquals(4, c.getCountIn(CapacityUnit.FLUID_DRAM_IMPERIAL));
        assertEquals(40.23, c.getAmountIn(CapacityUnit.MINIM_IMPERIAL), 0.01);
    }

    @Test
    public void pastedPoundsAndOuncesKeepTheirPlaces() {
        CharSequence shown = new WeightInputFilter(RuntimeEnvironment.getApplication(), UnitSystem.US)
                .filter("5 lb 3 oz", 0, 9, new SpannedString(""), 0, 0);
        assertEquals("5 lb. 3 oz.", shown.toString());
    }
}
