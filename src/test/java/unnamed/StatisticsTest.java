package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralatia.diabetescoach.diabetes.CorrectedAverages;
import com.bralatia.diabetescoach.diabetes.HbA1cUnit;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C5 and D6: corrected averages, the HbA1c estimate and the statistics screen. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static final long HOUR = 3600_000L;

    private static long day(int offset) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 4);
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c.getTimeInMillis();
    }

    @Test
    public void correctedAverageAndHbA1cOfThreeDays() {
        Application app = RuntimeEnvironment.getApplication();
        Long2IntAVLTreeMap samples = new Long2IntAVLTreeMap();
        for (int d = 0; d < 3; d++)
            for (int h = 0; h < 24; h += 4)
                samples.put(day(d) + h * HOUR, 154);
        CorrectedAverages averages = CorrectedAverages.calculateWithSamples(app, day(0), day(2), -1, -1, samples, null, null, null,
                new DataProvider(app));
        assertNotNull(averages);
        assertEquals(154f, averages.getAverage(), 0.01f);
        assertEquals(154, averages.getMinGlucose());
        assertEquals(154, averages.getMaxGlucose());
        float hba1c = InsulinCurveCalculator.glucoseFactor(averages.getAverage());
        assertEquals(7.21f, hba1c, 0.01f);
        assertEquals(55.3f, UnitConverter.convertHbA1c(hba1c, HbA1cUnit.MILLI_MOL_PER_MOL_HEMOGLOBIN), 0.1f);
        assertEquals(hba1c, UnitConverter.convertHbA1c(hba1c, HbA1cUnit.PERCENT), 0f);
    }
}
