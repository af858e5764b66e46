package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;

import org.achartengine.model.TimeSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** D4: the charts screen. */
@RunWith(RobolectricTestRunner.class)
public class ChartFragmentTest {

    @Test
    public void exploreTimeline() {
        Application app = RuntimeEnvironment.getApplication();
        Long2IntAVLTreeMap m = new Long2IntAVLTreeMap();
        long start = 1_700_000_000_000L;
        for (int i = 0; i < 12; i++) m.put(start + i * 6 * 3600_000L, 100 + i * 5);
        TimeSeries prog = new TimeSeries("p", 1);
        ChartFragment.buildTimeline(app, new DataProvider(app), prog, null, null, null, null, null, null, null, null, start, start + 3 * 86400_000L, m, null, 0, null, null);
        System.out.println("PROG " + prog.getItemCount());
    }

    @Test
    public void exploreChart() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChartFragment(), "c").commitNow();
        ShadowLooper.idleMainLooper();
        System.out.println("CHART ok");
    }

    @Test
    public void exploreStats() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatisticsFragment(), "s").commitNow();
        ShadowLooper.idleMainLooper();
        System.out.println("STATS ok");
    }
}
