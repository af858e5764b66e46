/*
 * Exercises TimeSpanFormatter.formatDuration with a Robolectric application context and English
 * strings. The last argument is false in every case, so only that mode is covered.
 */
package unnamed;

import android.app.Application;
import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Time spans in the coach's messages read as at most two units, with plurals. */
@RunWith(RobolectricTestRunner.class)
public class TimeSpanFormatterTest {
    @Test
    public void showsTheTwoLargestUnits() {
        Application app = RuntimeEnvironment.getApplication();
        long minute = 60000L, hour = 60 * minute;
        assertEquals("1 hour and 30 minutes", TimeSpanFormatter.formatDuration(app, hour + 30 * minute, false));
        // 27 h 5 min: 24 h make one day and 3 h remain, while the 5 min are cut rather than
        // rounded.
        assertEquals("1 day and 3 hours", TimeSpanFormatter.formatDuration(app, 27 * hour + 5 * minute, false));
        // 2 h 40 s: the minutes are zero, so only hours show and the seconds never appear.
        assertEquals("2 hours", TimeSpanFormatter.formatDuration(app, 2 * hour + 40 * 1000, false));
        assertEquals(app.getString(ResourceIds.milliseconds, 120L), TimeSpanFormatter.formatDuration(app, 120, false));
    }
}
