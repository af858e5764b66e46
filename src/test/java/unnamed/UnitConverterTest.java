package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;
import com.bralatia.diabetescoach.diabetes.HbA1cUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Blood sugar is stored in mg/dl and shown in the unit of the settings; HbA1c is stored in %. */
@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {
    @Test
    public void bloodsugarFollowsTheUnitSetting() {
        Application app = RuntimeEnvironment.getApplication();
        Settings2.reset(); // the settings singleton would still hold an earlier test's preferences
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("default_bloodsugar_unit", BloodsugarUnit.MILLI_MOL_PER_LITER.name()).commit();
        DataProvider dp = new DataProvider(app);
        // the editor stores what is typed (mmol/l * 18.0182), lists show the stored value (mg/dl * 0.0555)
        assertEquals(99.1, UnitConverter.toStoredBloodsugarUnit(dp, 5.5), 0.01);
        assertEquals(5.55, UnitConverter.toDisplayUnit(dp, 100), 1e-6);
        // The two factors are not exact inverses: 18.0182 * 0.0555 = 1.00001, so 180 comes back as
        // about 180.002, inside the 0.01 tolerance.
        assertEquals(180.0, UnitConverter.convertToMgDl(UnitConverter.convertFromMgDl(180, BloodsugarUnit.MILLI_MOL_PER_LITER),
                BloodsugarUnit.MILLI_MOL_PER_LITER), 0.01);
        // g/l is mg/dl divided by 100: 110 mg/dl = 1.1 g/l.
        assertEquals(1.1, UnitConverter.convertFromMgDl(110, BloodsugarUnit.GRAM_PER_LITER), 1e-9);
        assertEquals(110.0, UnitConverter.convertToMgDl(1.1, BloodsugarUnit.GRAM_PER_LITER), 1e-9);
        // mg/dl is the stored unit, so it passes through exactly.
        assertEquals(110.0, UnitConverter.convertToMgDl(110, BloodsugarUnit.MILLI_GRAM_PER_DECILITER), 0);
    }

    @Test
    public void hba1cInPercentOrMmolPerMol() {
        // IFCC: (6.5 % - 2.15) * 10.929 = 47.5 mmol/mol
        assertEquals(47.54, UnitConverter.convertHbA1c(6.5f, HbA1cUnit.MILLI_MOL_PER_MOL_HEMOGLOBIN), 0.01);
        // Percent is the stored HbA1c unit and comes back unchanged.
        assertEquals(6.5f, UnitConverter.convertHbA1c(6.5f, HbA1cUnit.PERCENT), 0f);
    }
}
