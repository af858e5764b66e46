package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The prognosis from a measured level and activity impacts built in memory (the diary tables, from which
 * ActivityImpact.loadImpacts would read them, are missing here). Factors everywhere: -40 mg/dl per unit,
 * +4 mg/dl per gram; bolus insulin: the settings' default (Aspart, 4 h).
 */
@RunWith(RobolectricTestRunner.class)
public class InsulinCurveCalculatorTest {
    private static final long HOUR = 3600000L;
    private DataProvider dp;
    private final long t0 = 1700000000000L;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Settings2.reset(); // the settings singleton would still hold an earlier test's preferences
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String part : new String[] { "morning", "noon", "evening", "night" }) {
            e.putFloat("bloodsugar_down_per_insulin_unit_" + part, 40f);
            e.putFloat("bloodsugar_up_per_carbohydrate_gram_" + part, 4f);
        }
        e.commit();
        dp = new DataProvider(app);
    }

    private Long2IntAVLTreeMap measured(int level) {
        Long2IntAVLTreeMap m = new Long2IntAVLTreeMap();
        m.put(t0, level);
        return m;
    }

    private Long2ReferenceAVLTreeMap<List<ActivityImpact>> impactsAtT0(List<ActivityImpact> list) {
        Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts = new Long2ReferenceAVLTreeMap<>();
        impacts.put(t0, new ArrayList<>(list));
        return impacts;
    }

    @Test
    public void levelFallsAfterABolus() {
        Insulin bolusInsulin = dp.getPrimaryRecord();
        Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts = impactsAtT0(
                ActivityImpact.createImpacts(ActionKind.BOLUS_INSULIN, 4f, 200f, t0, bolusInsulin));

        Reading after1h = InsulinCurveCalculator.calculateStatusFromMaps(t0 + HOUR, measured(200), impacts, dp);
        Reading after4h = InsulinCurveCalculator.calculateStatusFromMaps(t0 + 4 * HOUR, measured(200), impacts, dp);
        assertTrue("1 h: " + after1h.level, after1h.level < 200f);
        assertTrue(after4h.level < after1h.level);
        // all 4 U act by then: at most 4 * 40 mg/dl, at least that times the high-level factor 0.85
        assertTrue("4 h: " + after4h.level, after4h.level >= 200f - 160f - 0.5f && after4h.level <= 200f - 0.85f * 160f + 0.5f);

        // the summary the advice uses counts the whole dose as still active at the injection
        InsulinEffectSummary summary = ActivityImpact.summarize(t0, impacts, dp);
        assertEquals(4f, summary.getBolusTotal(), 0.05f);
        assertEquals(-160f, summary.sumEffect(dp, dp.getBloodsugarCorrection()), 2f);
    }

    @Test
    public void carbsRaiseAndNothingKeepsTheLevel() {
        Long2ReferenceAVLTreeMap<List<ActivityImpact>> carbs = new Long2ReferenceAVLTreeMap<>();
        List<ActivityImpact> meal = new ArrayList<>();
        meal.add(new ActivityImpact(ActionKind.CARBOHYDRATE_SUPPLY, 20f, 100f, t0, 5, 60, 180));
        carbs.put(t0, meal);
        // 20 g * 4 (mg/dl)/g = +80 mg/dl once the meal has been taken up
        Reading fed = InsulinCurveCalculator.calculateStatusFromMaps(t0 + 4 * HOUR, measured(100), carbs, dp);
        assertEquals(180f, fed.level, 2f);

        Reading unchanged = InsulinCurveCalculator.calculateStatusFromMaps(t0 + 4 * HOUR, measured(100),
                new Long2ReferenceAVLTreeMap<List<ActivityImpact>>(), dp);
        assertEquals(100f, unchanged.level, 0f);
    }

    @Test
    public void noMeasurementBeforeTheTimeGivesNoPrognosis() {
        Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts = impactsAtT0(
                ActivityImpact.createImpacts(ActionKind.BOLUS_INSULIN, 4f, 200f, t0, dp.getPrimaryRecord()));
        assertTrue(InsulinCurveCalculator.calculateStatusFromMaps(t0 - HOUR, measured(200), impacts, dp).level < 0f);
        assertTrue(InsulinCurveCalculator.calculateStatusFromMaps(t0, new Long2IntAVLTreeMap(), impacts, dp).level < 0f);
    }

    @Test
    public void withoutImpactsALaterMeasurementIsNotTheStatus() {
        Long2IntAVLTreeMap readings = measured(100);
        readings.put(t0 + 2 * HOUR, 150);
        Reading status = InsulinCurveCalculator.calculateStatusFromMaps(t0 + HOUR, readings,
                new Long2ReferenceAVLTreeMap<List<ActivityImpact>>(), dp);
        assertEquals(100f, status.level, 0f);
        assertEquals(HOUR, status.getStartTime());
    }

    /** A walk no longer than its onset (one of the durations the entry form offers) adds nothing and keeps the advice a number. */
    @Test
    public void shortWalkLeavesTheSummedEffectANumber() {
        Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts = new Long2ReferenceAVLTreeMap<>();
        List<ActivityImpact> walk = new ArrayList<>();
        walk.add(ActivityImpact.createSportsImpact(SportType.WALKING, t0, 30));
        impacts.put(t0, walk);
        InsulinEffectSummary summary = ActivityImpact.summarize(t0, impacts, dp);
        assertEquals(0f, summary.sumEffect(dp, dp.getBloodsugarCorrection()), 0f);
    }
}
