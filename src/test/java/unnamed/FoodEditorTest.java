package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.bralatia.base.activities.SelectFoodActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A custom food added in the food editor shows up in the food list. */
@RunWith(RobolectricTestRunner.class)
// its own sandbox (a different instrumentation config), so no spinner shadow of another test class is reused
@Config(shadows = FoodEditorTest.DeviceAbsSpinner.class, instrumentedPackages = "unnamed.FoodEditorTest")
public class FoodEditorTest {
    /**
     * Robolectric's spinner calls its OnItemSelectedListener inside setSelection(); a device calls it after the
     * next layout. The editor selects its category rows while it builds them, so the device's timing is kept here.
     */
    @Implements(AbsSpinner.class)
    public static class DeviceAbsSpinner extends ShadowAbsSpinner {
        /**
         * The spinner this shadow is attached to.
         */
        @RealObject AbsSpinner spinner;

        @Implementation
        protected void setSelection(int position) {
            // @Direct runs AbsSpinner's own setSelection instead of ShadowAbsSpinner's, so the
            // listener is not called here but only after the next layout, as on a device.
            reflector(AbsSpinnerDirect.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface AbsSpinnerDirect {
            @Direct
            void setSelection(int position);
        }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 2 seconds, so delayed posts such as layouts
        // and loads run too.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static View row(AlertDialog dialog, int index) {
        // The editor's rows are children of the list layout in a fixed order: 1 is the name, 4 the
        // category, 11 the carbohydrates.
        return ((LinearLayout) dialog.findViewById(android.R.id.list)).getChildAt(index);
    }

    @Test
    public void aCustomFoodAddedInTheEditorIsListed() {
        SelectFoodActivity activity = Robolectric.buildActivity(SelectFoodActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectFoodActivity.class)).setup().get();
        idle();
        FoodPagerFragment2 pager = (FoodPagerFragment2) activity.getSupportFragmentManager().findFragmentById(ViewIds.drawer_content);
        pager.setCurrentPosition(pager.getFragmentIndex(FoodsFragment.class)); // swipe to the food list, whose menu adds foods
        idle();
        // Rebuilds the menu for the page now shown, so the add action is there to click.
        activity.invalidateOptionsMenu();
        idle();
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(ViewIds.action_add_food));
        idle();

        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) NutrientViewHolder.fromView(row(editor, 1)).input;
        name.setText("Grandma's muesli");
        Spinner category = (Spinner) NutrientViewHolder.fromView(row(editor, 4)).input;
        category.setSelection(1);
        // Lets the deferred category listener run before the carbohydrates are typed, so the
        // listener cannot overwrite them.
        idle();
        EditText carbohydrates = (EditText) NutrientViewHolder.fromView(row(editor, 11)).input;
        carbohydrates.setText("55");
        idle();
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(!editor.isShowing());
        ((EditText) activity.findViewById(ViewIds.filter)).setText("muesli");
        idle();
        ListAdapter list = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        List<Long> ids = new ArrayList<>();
        // Rows with an id of 0 or less are skipped, so only foods are counted.
        for (int i = 0; i < list.getCount(); i++) if (list.getItemId(i) > 0) ids.add(list.getItemId(i));
        assertEquals(1, ids.size());
        assertTrue("custom foods have ids from 1000000 on: " + ids, ids.get(0) >= 1000000);
    }

    // Save pressed as soon as the editor shows, with no name: refused with the editor's message, the editor stays
    @Test
    public void aRefusedSaveLeavesTheEditorOpen() {
        com.bralatia.diabetescoach.activities.MainActivity activity = FoodScreensTest.openFoods();
        FoodScreensTest.pager(activity).setCurrentPosition(1); // swipe to the food list, whose menu adds foods
        idle();
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(ViewIds.action_add_food));
        // Shows the editor without idling, so save is pressed before anything posted has run.
        FoodScreensTest.pager(activity).getChildFragmentManager().executePendingTransactions(); // the editor shows
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) NutrientViewHolder.fromView(row(editor, 1)).input).setText("");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(activity.getString(com.bralatia.diabetescoach.free.R.string.toast_write_food_data_missing),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isShowing());
        // The editor's fragment, tagged add_food, stays added after the refusal.
        assertTrue(FoodScreensTest.pager(activity).getChildFragmentManager().findFragmentByTag("add_food").isAdded());
    }
}
