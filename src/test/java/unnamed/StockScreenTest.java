package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.diabetes.DayPart;
import com.bralatia.diabetescoach.dynamiclayout.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The stock screen. Its summary and the days-left estimates read the diary's statistics, which has no tables
 * here: the screen stops there, and the estimate is checked with a statistics row like the one the provider returns.
 */
@RunWith(RobolectricTestRunner.class)
public class StockScreenTest {
    /**
     * The 24L keeps the product in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** A statistics row as DiaryProvider returns it: {@code readings} blood sugar readings over 10 days. */
    private static DiaryProvider.Diary.Statistics tenDays(AppCompatActivity context, int readings) {
        MatrixCursor c = new MatrixCursor(DiaryProvider.Diary.Statistics.fullProjection);
        long now = System.currentTimeMillis();
        // The values follow fullProjection's column order: start, end, the reading count, then
        // zeros. 50 readings over these days make 5 a day.
        c.addRow(new Object[]{now - 9 * DAY, now, readings, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // A MatrixCursor starts before its first row, and the Statistics constructor reads the
        // current row.
        c.moveToFirst();
        return new DiaryProvider.Diary.Statistics(context, c, DayPart.ALL_DAY);
    }

    @Test
    public void addingAPackageOfStripsExtendsTheDaysLeft() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StockScreenFragment screen = new StockScreenFragment();
        try {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
            fail("the stock summary reads the diary statistics, which have no table here");
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table: diary"));
        }
        DiaryProvider.Diary.Statistics fivePerDay = tenDays(activity, 50);
        // Nothing is in stock yet, so no days are left.
        assertEquals(0, new SupplyStock(activity).stripDays(fivePerDay));

        // the screen's cards are laid out after the summary, so the strips card is made as the card manager makes it
        Card card = new Card(activity, screen.getCardManager(), new android.widget.FrameLayout(activity), CardType2.STOCK_TEST_STRIPES);
        assertTrue(screen.confirmAddStock(card));
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // one package of 50, the default
        // The loop stops after five passes, so a refresh that keeps posting work can't spin
        // forever. The stored count is read only after the looper has run.
        for (int i = 0; i < 5 && !org.robolectric.shadows.ShadowLooper.shadowMainLooper().isIdle(); i++) {
            try {
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
            } catch (SQLiteException e) {
                // the screen's refresh after saving reads the statistics again
            }
        }
        assertEquals(50, PreferenceManager.getDefaultSharedPreferences(activity).getInt("bloodsugar_test_stripes_in_stock", -1));
        // 50 strips at 5 a day last 10 days.
        assertEquals(10, new SupplyStock(activity).stripDays(fivePerDay));
    }

    @Test
    public void suppliesWithoutUsageDoNotCallForARefill() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commit() writes synchronously, so SupplyStock sees both counts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("bloodsugar_test_stripes_in_stock", 50).putInt("lancets_in_stock", 50).commit();
        // no insulin entries: the pen needles' days are unknown and leave the strips' ten days
        assertEquals(10, new SupplyStock(activity).estimateDaysLeft(activity, tenDays(activity, 50)));
    }
}
