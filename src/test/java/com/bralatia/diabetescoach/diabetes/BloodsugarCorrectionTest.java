package com.bralatia.diabetescoach.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.util.Calendar;

import unnamed.ActivityImpact;
import unnamed.BaseCarbohydrateResult;
import unnamed.DataProvider;
import unnamed.InsulinEffectSummary;
import unnamed.LaterAction;
import unnamed.LaterCarbohydrateResult;
import unnamed.Settings2;
import unnamed.UnitFormatter;

/**
 * The coach's bolus and correction advice, computed the way the entry editor's status task does
 * (DataProvider → BloodsugarCorrection.computeAdvice) from the therapy settings' factors.
 * Factors in every day part: blood sugar -40 mg/dl per unit, +4 mg/dl per gram; target 110, low 70, high 180.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodsugarCorrectionTest {
    private Application app;
    private DataProvider dp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every day part gets the same two factors, so the advice does not depend on which part a
        // test time falls in. The day-part crossing test relies on this.
        Settings2.reset(); // the settings singleton would still hold an earlier test's preferences
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Each factor is stored under its own key per day part, so all four suffixes are needed.
        for (String part : new String[] { "morning", "noon", "evening", "night" }) {
            e.putFloat("bloodsugar_down_per_insulin_unit_" + part, 40f);
            e.putFloat("bloodsugar_up_per_carbohydrate_gram_" + part, 4f);
        }
        // commit writes synchronously, so the factors are stored before DataProvider is built from
        // the settings below.
        e.commit();
        dp = new DataProvider(app);
    }

    /**
     * Local time today, with seconds and milliseconds zeroed. The hour alone picks the day part:
     * 12:30 is noon, 16:30 plus three hours reaches the evening.
     */
    private static long todayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The insulin effect comes from an empty map, so no active insulin lowers the advice. Only the
     * blood sugar, the carbohydrates and the entered bolus vary.
     */
    private BaseCarbohydrateResult advise(long at, float bloodsugar, float carbs, float enteredBolus) {
        InsulinEffectSummary nothingActive = ActivityImpact.summarize(at, new Long2ReferenceAVLTreeMap<>(), dp);
        return dp.getBloodsugarCorrection().computeAdvice(at, bloodsugar, carbs, enteredBolus, 0f, null, 0,
                nothingActive, null, 0, 0, dp);
    }

    @Test
    public void mealAtAGoodLevelGetsTheCarbBolus() {
        // 60 g * 4 (mg/dl)/g / 40 (mg/dl)/U = 6 U, no correction
        BaseCarbohydrateResult r = advise(todayAt(12, 30), 110f, 60f, 0f);
        assertEquals(60f, r.carbohydrates, 1e-4f);
        // The carb bolus comes back in upperLimit and the correction in cappedAmount, as the
        // asserts here read them.
        assertEquals(6f, r.upperLimit, 1e-4f);
        assertEquals(0f, r.cappedAmount, 1e-4f);
        assertNotNull(r.firstLabel); // the calculation details (bolus explanation)
    }

    @Test
    public void highReadingGetsTheBandedCorrection() {
        // 250→225 at factor 0.7, 225→150 at 0.85, 150→110 at 1:
        // 25/(0.7*40) + 75/(0.85*40) + 40/40 = 4.0987 U
        float expected = 25f / (0.7f * 40f) + 75f / (0.85f * 40f) + 1f;
        BaseCarbohydrateResult r = advise(todayAt(12, 30), 250f, 0f, 0f);
        assertEquals(0f, r.upperLimit, 1e-4f);
        assertEquals(expected, r.cappedAmount, 1e-3f);
        assertNotNull(r.secondLabel); // the correction explanation
        // the same rule directly, and nothing at or below the target
        BloodsugarCorrection.Data data = dp.getDataAt(12 * 60 + 30);
        assertEquals(expected, dp.getBloodsugarCorrection().insulinForCorrection(data, 250f, 110f), 1e-3f);
        // Zero tolerance: a reading below the target gives exactly no correction, never a negative
        // one.
        assertEquals(0f, dp.getBloodsugarCorrection().insulinForCorrection(data, 100f, 110f), 0f);
    }

    @Test
    public void correctionIsTheSameWhenTheThreeHourWindowCrossesADayPart() {
        // 16:30 + 3 h reaches the evening (from 18:00); both parts have the same factors
        BaseCarbohydrateResult noon = advise(todayAt(12, 30), 250f, 0f, 0f);
        BaseCarbohydrateResult toEvening = advise(todayAt(16, 30), 250f, 0f, 0f);
        assertEquals(noon.cappedAmount, toEvening.cappedAmount, 1e-3f);
    }

    @Test
    public void lowReadingAsksForCarbsOrToInjectLater() {
        // nothing injected: eat (110 - 50) / 4 = 15 g
        BaseCarbohydrateResult eat = advise(todayAt(12, 30), 50f, 0f, 0f);
        assertTrue(eat instanceof LaterCarbohydrateResult);
        assertEquals(LaterAction.EAT_MORE, ((LaterCarbohydrateResult) eat).type);
        assertEquals(15f, eat.getSelf().carbohydrates, 1e-4f);
        // insulin entered while low: inject it later
        BaseCarbohydrateResult later = advise(todayAt(12, 30), 60f, 0f, 4f);
        assertEquals(LaterAction.INJECT_LATER, ((LaterCarbohydrateResult) later).type);
    }

    @Test
    public void correctionExplanationShowsTheFutureBloodsugarAndTheAdvisedBolus() {
        BloodsugarCorrection correction = dp.getBloodsugarCorrection();
        BloodsugarCorrection.Data data = dp.getDataAt(12 * 60 + 30);
        // The target here is 160, not 110. The expected bolus is computed by insulinForCorrection
        // for the same readings, so the text and the rule are checked against each other.
        String text = correction.correctionExplanation(dp, data, 250f, 160f, 0, 0, todayAt(12, 30), null, 0);
        // Formatted with one decimal, as the explanation shows it.
        String bolus = new UnitFormatter(app, dp).formatDecimal(correction.insulinForCorrection(data, 250f, 160f), 1);
        // The explanation is HTML, so the number and its unit are joined by &nbsp;.
        assertTrue(text, text.startsWith("(250&nbsp;"));
        assertTrue(text, text.contains("≅&nbsp;&nbsp;" + bolus + "&nbsp;"));
    }
}
