package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;

import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * The charts screen. Every chart type reads the diary tables, which don't exist here, so the jobs are followed
 * up to the first diary query.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartFragmentTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;

    /** The blood sugar timeline for three days of in-memory readings stops at the missing basis_rate table. */
    @Test
    public void timelineOfThreeDaysStopsAtTheMissingBasisRateTable() {
        Application app = RuntimeEnvironment.getApplication();
        long start = 1_709_510_400_000L; // 2024-03-04
        // Keys are times in milliseconds, kept sorted by the tree map; values are readings in
        // mg/dl.
        Long2IntAVLTreeMap readings = new Long2IntAVLTreeMap();
        for (int i = 0; i < 12; i++)
            readings.put(start + i * 6 * HOUR, 100 + 10 * i);
        TimeSeries prognosis = new TimeSeries("prognosis", 1);
        try {
            ChartFragment.buildTimeline(app, new DataProvider(app), prognosis, null, null, null, null, null, null, null, null,
                    start, start + 72 * HOUR, readings, null, 0, null, null);
            fail("the timeline needs the basis_rate table");
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table: basis_rate"));
        }
        // The prognosis series is still empty, so the failure comes before any prognosis point is
        // added.
        assertEquals(0, prognosis.getItemCount());
    }

    /** Choosing another type in the chart type spinner rebuilds the chart for it; the shown type is left alone. */
    @Test
    public void chartTypeSpinnerBuildsTheDistributionChart() {
        Settings2.reset(); // the settings instance of an earlier test holds that test's preferences
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        ChartFragment fragment = new ChartFragment();
        // commitNow attaches the fragment at once, before the listener uses it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "chart").commitNow();
        ChartTypeItemListener listener = new ChartTypeItemListener(fragment);

        listener.onItemSelected(null, null, 0, 0); // already shown: no rebuild, no diary query
        assertEquals(0, saved(fragment).getInt("chart_type"));

        // Written before the selection, so the rebuild reads sub type 1, the pie chart.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("chart_type_distribution", 1).commit();
        try {
            listener.onItemSelected(null, null, 2, 2);
            fail("the distribution chart reads the diary table");
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table: diary"));
        }
        // The state saved after the exception shows the type, sub type and renderer were set
        // before the diary query failed.
        Bundle state = saved(fragment);
        assertEquals(2, state.getInt("chart_type"));
        assertEquals("pie chart chosen in the settings", 1, state.getInt("sub_chart_type"));
        assertNotNull(state.getSerializable("category_series"));
        XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) state.getSerializable("renderer");
        assertEquals(-2.0, renderer.getXAxisMin(), 0.0);
        assertEquals(8.0, renderer.getXAxisMax(), 0.0);
    }

    private static Bundle saved(ChartFragment fragment) {
        Bundle state = new Bundle();
        fragment.onSaveInstanceState(state);
        return state;
    }

    /** The day parts' blood sugar lines, insulin, carbohydrates, sports, protein and fiber, drawn in one chart, have colours of their own in both themes. */
    @Test
    public void chartSeriesHaveColoursOfTheirOwn() {
        // Ten flags, one series each, so ten renderers are expected.
        int flags = ChartBuilder.CF_BLOODSUGAR_TRANSPARENT_ALTERNATE | ChartBuilder.CF_BLOODSUGAR_TRANSPARENT_ALTERNATE2
                | ChartBuilder.CF_BLOODSUGAR_TRANSPARENT_ALTERNATE3 | ChartBuilder.CF_BLOODSUGAR_TRANSPARENT_ALTERNATE4
                | ChartBuilder.CF_BOLUS | ChartBuilder.CF_BASAL | ChartBuilder.CF_CHO | ChartBuilder.CF_BE | ChartBuilder.CF_PROTEIN | ChartBuilder.CF_FIBER;
        // Colours come from the theme, so both themes are checked.
        for (int theme : new int[] {R.style.AppTheme, R.style.AppTheme_Light}) {
            SparseArray<XYSeriesRenderer> renderers = ChartBuilder.createRenderers(
                    new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme), flags, new SparseArray<XYSeries>());
            Set<Integer> colours = new HashSet<>();
            for (int i = 0; i < renderers.size(); i++) colours.add(renderers.valueAt(i).getColor());
            assertEquals(10, renderers.size());
            // A set of colours: any two series with the same colour make it smaller than ten.
            assertEquals(10, colours.size());
        }
    }
}
