package com.bralatia.base.units;

import android.app.Application;
import static org.junit.Assert.assertEquals;


import com.bralatia.diabetescoach.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Energy is converted between kcal and kJ and labelled through the pinned string ids. */
@RunWith(RobolectricTestRunner.class)
public class EnergyUnitTest {
    @Test
    public void convertsBothWays() {
        // an amount in this unit, converted to the other
        assertEquals(418.41, EnergyUnit.KILO_CALORIES.convert(EnergyUnit.KILO_JOULE, 100), 0.01);
        // 100 kJ divided by 4.184 gives 23.90 kcal.
        assertEquals(23.9, EnergyUnit.KILO_JOULE.convert(EnergyUnit.KILO_CALORIES, 100), 0.001);
        // Converting to the same unit returns the amount exactly.
        assertEquals(100, EnergyUnit.KILO_CALORIES.convert(EnergyUnit.KILO_CALORIES, 100), 0);
    }

    @Test
    public void labelsComeFromThePinnedStrings() {
        Application app = RuntimeEnvironment.getApplication();
        // Compared with the string resources rather than literals, so the check holds in any
        // locale.
        assertEquals(app.getString(R.string.unit_kilocalories), EnergyUnit.KILO_CALORIES.getLabel(app));
        assertEquals(app.getString(R.string.unit_name_kilojoules), EnergyUnit.KILO_JOULE.getLabelForForms(app, null));
    }
}
