package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bralatia.diabetescoach.diabetes.CorrectedAverages;
import com.bralatia.diabetescoach.diabetes.HbA1cUnit;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2IntSortedMap;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Corrected averages, the HbA1c estimate and the statistics screen. CorrectedAverages.calculate reads the
 * statistics cache table first and the screen reads the diary table, neither exists here.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static final long SLOT = 6 * 60_000L;
    private static final long HOUR = 3600_000L;

    private static long march4() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 4);
        return c.getTimeInMillis();
    }

    /** Feeds the readings slot by slot as calculateWithSamples does without activity impacts: held estimates between them. */
    private static CorrectedAverages average(long start, long end, Long2IntAVLTreeMap readings) {
        CorrectedAverages averages = new CorrectedAverages(start, new DataProvider(RuntimeEnvironment.getApplication()));
        float last = readings.get(readings.firstLongKey());
        for (long t = start; t < end; t += SLOT) {
            Long2IntSortedMap slot = readings.subMap(t, t + SLOT);
            if (slot.isEmpty())
                averages.addSample(t, last, false);
            else {
                last = slot.get(slot.lastLongKey());
                averages.addSample(t, last, true);
            }
        }
        averages.finish();
        return averages;
    }

    @Test
    public void correctedAverageAndHbA1cOfThreeDays() {
        Application app = RuntimeEnvironment.getApplication();
        long start = march4();
        Long2IntAVLTreeMap readings = new Long2IntAVLTreeMap();
        for (int h = 0; h < 72; h += 4)
            readings.put(start + h * HOUR, 154);
        try {
            CorrectedAverages.calculateWithSamples(app, start, start + 48 * HOUR, -1, -1, readings, null, null, null, new DataProvider(app));
            fail("calculate reads the statistics cache first");
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table: diary_statistics"));
        }

        CorrectedAverages averages = average(start, start + 72 * HOUR, readings);
        assertEquals(720f, averages.getSampleCount(), 0f);
        assertEquals(154f, averages.getAverage(), 0.001f);
        float hba1c = InsulinCurveCalculator.glucoseFactor(averages.getAverage());
        assertEquals(7.21f, hba1c, 0.005f);
        assertEquals(hba1c, UnitConverter.convertHbA1c(hba1c, HbA1cUnit.PERCENT), 0f);
        assertEquals(55.3f, UnitConverter.convertHbA1c(hba1c, HbA1cUnit.MILLI_MOL_PER_MOL_HEMOGLOBIN), 0.05f);
    }

    /** The estimates since the last reading are shifted linearly (over at most 2 h) towards the next reading. */
    @Test
    public void estimatesAreShiftedTowardsTheNextReading() {
        long start = march4();
        Long2IntAVLTreeMap readings = new Long2IntAVLTreeMap();
        readings.put(start, 100);
        readings.put(start + 2 * HOUR, 160);
        CorrectedAverages averages = average(start, start + 2 * HOUR + SLOT, readings);
        // 100, 19 estimates 103..157, 160
        assertEquals(21f, averages.getSampleCount(), 0f);
        assertEquals(130f, averages.getAverage(), 0.001f);
    }

    /** Estimates more than 4 h after the last reading don't count, nor does anything before the start. */
    @Test
    public void estimatesFarFromAReadingAreLeftOut() {
        long start = march4();
        Long2IntAVLTreeMap readings = new Long2IntAVLTreeMap();
        readings.put(start, 120);
        CorrectedAverages averages = average(start, start + 10 * HOUR, readings);
        averages.addSample(start - HOUR, 300, true);
        assertEquals("the reading and 4 h of estimates", 41f, averages.getSampleCount(), 0f);
        assertEquals(120f, averages.getAverage(), 0.001f);
    }

    /** The statistics screen inflates its date selection and stops at the missing diary table. */
    @Test
    public void statisticsScreenStopsAtTheMissingDiaryTable() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StatisticsFragment fragment = new StatisticsFragment();
        try {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "statistics").commitNow();
            fail("the date range reads the diary table");
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table: diary"));
        }
        View view = fragment.getView();
        assertNotNull(view);
        for (int id : new int[] {R.id.startDate, R.id.endDate, R.id.datePeriod, R.id.spinner, R.id.absorber, android.R.id.empty})
            assertNotNull(activity.getResources().getResourceEntryName(id), view.findViewById(id));
    }

    /** The readings themselves count in the blood sugar ranges, not only the estimates between them. */
    @Test
    public void readingsCountInTheRanges() {
        long start = march4();
        Long2IntAVLTreeMap readings = new Long2IntAVLTreeMap();
        readings.put(start, 100);
        readings.put(start + HOUR, 100);
        CorrectedAverages averages = average(start, start + HOUR + SLOT, readings);
        assertEquals(averages.getSampleCount(), averages.getTotalCount(), 0f);
    }

    /** Averages handed on in a Parcel keep their ranges' percentages and their start. */
    @Test
    public void averagesKeepTheirRangesThroughAParcel() {
        long start = march4();
        Long2IntAVLTreeMap readings = new Long2IntAVLTreeMap();
        readings.put(start, 100);
        readings.put(start + HOUR, 40);
        CorrectedAverages averages = average(start, start + HOUR + SLOT, readings);
        Parcel parcel = Parcel.obtain();
        averages.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CorrectedAverages restored = CorrectedAverages.CREATOR.createFromParcel(parcel);
        assertEquals(averages.getGoodPercent(), restored.getGoodPercent(), 0f);
        assertEquals(start, restored.getStart());
    }

    /** The night, the day's last part, ends with the day's last slot: its statistics leave out the other parts. */
    @Test
    public void nightEndsWithTheLastSlotOfTheDay() {
        DataProvider provider = new DataProvider(RuntimeEnvironment.getApplication());
        assertEquals(3, TimeSlicing.FOUR_DAY_PARTS.lastIndexOfPart(provider, com.bralatia.diabetescoach.diabetes.DayPart.NIGHT));
    }
}
