/*
 * Drives the tips, pro-feature and introduction pagers inside Robolectric activities. Each check
 * starts by showing a dialog through a fragment manager and running the pending work, so the
 * fragment's view and pager exist before they are read. It then checks that a click on next
 * advances the pager. It also checks that moving to the last page relabels next as buy or start,
 * and that for the pro pager returning to the first page restores next. The introduction must hide
 * its showTipsLevel view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.activities.MainActivityTest;
import com.bralatia.diabetescoach.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The tips pager and the pro-features pager built on it; the first start's introduction. */
@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {
    @Test
    public void nextMovesToTheNextTip() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TipsDialogFragment tips = new TipsDialogFragment();
        tips.show(activity.getSupportFragmentManager(), "tips"); // as MainActivity.showTipsDialog does
        // show() only commits a transaction, and idling the main looper runs it so getView() and
        // pager are set before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, tips.pager.getCurrentItem());
        tips.getView().findViewById(ViewIds.next).performClick();
        assertEquals(1, tips.pager.getCurrentItem());
    }

    @Test
    public void lastProFeatureOffersToBuy() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The result is cast, so the test relies on showProFeaturesDialog returning a
        // TipsDialogFragment2.
        TipsDialogFragment2 pro = (TipsDialogFragment2) ProRestrictions.showProFeaturesDialog(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        Button next = (Button) pro.getView().findViewById(ViewIds.next);
        int last = pro.pager.getAdapter().getCount() - 1;
        pro.pager.setCurrentItem(last); // TipsPageChangeListener turns "next" into the buy button
        assertEquals(activity.getString(R.string.action_buy), next.getText().toString());
        // Going back checks that the label switch is undone and does not only happen one way.
        pro.pager.setCurrentItem(0);
        assertEquals(activity.getString(R.string.next), next.getText().toString());
    }

    @Test
    public void firstStartIntroductionEndsWithStart() {
        Settings2.reset(); // the settings singleton would still hold an earlier test's preferences
        MainActivity activity = MainActivityTest.start(); // a fresh install shows the introduction
        // Runs the pending transaction that adds the introduction now, so findFragmentByTag can
        // find it.
        activity.getSupportFragmentManager().executePendingTransactions();
        IntroductionFragment intro = (IntroductionFragment) activity.getSupportFragmentManager().findFragmentByTag("first_start");
        // The introduction must keep the showTipsLevel view hidden.
        assertEquals(View.GONE, intro.getView().findViewById(ViewIds.showTipsLevel).getVisibility());
        intro.pager.setCurrentItem(intro.pager.getAdapter().getCount() - 1);
        assertEquals(activity.getString(R.string.action_start), ((Button) intro.getView().findViewById(ViewIds.next)).getText().toString());
    }
}
