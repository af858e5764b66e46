/*
 * Drives the food editor dialog on a stored custom food under Robolectric.
 * openCustomBananaInEditor starts SelectFoodActivity, switches its pager to the food list page,
 * saves a custom copy of food 2 with its portion sizes, and shows the editor with that copy as
 * food_data and the list page as target fragment. Each test types into a nutrient row, hands the
 * value over through the field's focus listener, presses a dialog or confirmation button, lets the
 * main looper run with idle, and checks the stored food, the editor and the latest toast. The
 * helper sets the foods and editor fields that the row helpers read, so it must run first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bralatia.base.activities.SelectFoodActivity;
import com.bralatia.base.adapters.NutrientType;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * A custom food opened in the food editor is changed, reset to the food it was copied from, or deleted.
 * The first commit opens the editor only for a new food (FoodsFragment.addFood); here it is opened the same way,
 * with a stored custom food (a copy of the shipped Banana, id 2) as its food_data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FoodEditorTest.DeviceAbsSpinner.class, instrumentedPackages = "unnamed.FoodEditorTest") // the sandbox of FoodEditorTest
public class CustomFoodEditorTest {
    /**
     * Row id of the shipped food that every test copies; the deletion test checks that this row
     * stays.
     */
    private static final long BANANA = 2;

    /**
     * Advances the main looper's clock by two seconds and runs the tasks due by then, so fragment
     * transactions, dialogs and posted results settle before the next step.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * The food list page found inside the pager; it is the editor's target fragment and supplies
     * the fragment manager that shows it.
     */
    private FoodsFragment foods;
    private EditFoodDialogFragmentBase editor;

    /** Stores a custom copy of Banana and opens it in the editor on the food list page, as addFood opens a new food. */
    private FullFoodData openCustomBananaInEditor() {
        SelectFoodActivity activity = Robolectric.buildActivity(SelectFoodActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectFoodActivity.class)).setup().get();
        idle();
        // The pager sits in the drawer content container, and the food list is one of its child
        // fragments.
        FoodPagerFragment2 pager = (FoodPagerFragment2) activity.getSupportFragmentManager().findFragmentById(ViewIds.drawer_content);
        // The FoodsFragment appears among the pager's child fragments only after the switch and
        // the idle that follows.
        pager.setCurrentPosition(pager.getFragmentIndex(FoodsFragment.class));
        idle();
        for (android.support.v4.app.Fragment page : pager.getChildFragmentManager().getFragments())
            if (page instanceof FoodsFragment) foods = (FoodsFragment) page;
        assertNotNull(foods);

        // The same food database that stored() reads from later, so the tests compare against the
        // very rows written here.
        DiaryUriProvider uris = Settings.getInstance2(activity).getFoodDatabase();
        FullFoodData banana = FullFoodData.loadById(activity, BANANA, uris);
        // The copy's rowId, read after saveRecord, identifies the new custom row; loading it back
        // confirms it is marked custom.
        FullFoodData copy = FullFoodData.copyAsCustom(activity, banana, uris);
        copy.saveRecord(activity, banana.loadPortionSizes(activity, uris), uris);
        FullFoodData custom = FullFoodData.loadById(activity, copy.rowId, uris);
        assertTrue(custom.isCustom());

        // The arguments match those of a new-food editor: the food to edit and the authority of
        // the list page's content provider.
        editor = EditFoodDialogFragmentBase.createInstance(activity);
        Bundle args = new Bundle();
        args.putParcelable("food_data", custom);
        args.putString("com.example.base/food_content_provider_authority", foods.getContentProvider(activity).getAuthority());
        editor.setArguments(args);
        editor.setTargetFragment(foods, 1);
        editor.show(foods.getFragmentManager(), "edit_food");
        // The dialog exists only after this idle, and the row helpers depend on it.
        idle();
        return custom;
    }

    /**
     * Null once the editor has been dismissed, which is why the save test checks for null before
     * isShowing.
     */
    private AlertDialog editorDialog() {
        return (AlertDialog) editor.getDialog();
    }

    private NutrientViewHolder row(NutrientType type) {
        // Children that yield no holder are skipped; if no row has the wanted type, the test fails
        // with an AssertionError.
        LinearLayout list = (LinearLayout) editorDialog().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            NutrientViewHolder holder = NutrientViewHolder.fromView(list.getChildAt(i));
            if (holder != null && holder.nutrient.getType() == type) return holder;
        }
        throw new AssertionError("no row " + type);
    }

    /** The row with the reset and delete buttons (view type 8). */
    private ButtonViewHolder foodControlRow() {
        LinearLayout list = (LinearLayout) editorDialog().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            NutrientViewHolder holder = NutrientViewHolder.fromView(list.getChildAt(i));
            // Nutrient id 8 marks the control row, whose input is the reset button and whose
            // button2 is delete.
            if (holder != null && holder.getNutrientId() == 8) return (ButtonViewHolder) holder;
        }
        throw new AssertionError("no food control row");
    }

    private static FullFoodData stored(long id) {
        // Loads the row fresh from the database, so the result shows what was saved, not the
        // editor's copy; null once the food is deleted.
        return FullFoodData.loadById(RuntimeEnvironment.getApplication(), id,
                Settings.getInstance2(RuntimeEnvironment.getApplication()).getFoodDatabase());
    }

    @Test
    public void changedCarbohydratesOfACustomFoodAreSavedToTheSameRow() {
        FullFoodData custom = openCustomBananaInEditor();
        EditText carbs = (EditText) row(NutrientType.CARBOHYDRATES).input;
        carbs.setText("22"); // the user types; the editor takes a value when the focus leaves the field
        // The editor takes the typed value only through this listener, so it is called with
        // hasFocus false after setText.
        carbs.getOnFocusChangeListener().onFocusChange(carbs, false);
        idle();
        editorDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After a successful save the dialog is gone; if it is still showing, the latest toast
        // text becomes the failure message.
        assertFalse(ShadowToast.getTextOfLatestToast(), editorDialog() != null && editorDialog().isShowing());
        FullFoodData saved = stored(custom.rowId);
        assertEquals(custom.getName(), saved.getName());
        // getCarbohydratesFor(100) gives grams for 100 g, so the 22 typed in the field must come
        // back as 22.
        assertEquals(22, saved.getCarbohydratesFor(100), 0.01);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_write_food_success, custom.getName()),
                ShadowToast.getTextOfLatestToast());
    }

    // more than 103 g of nutrients in 100 g is refused and nothing is stored
    @Test
    public void nutrientsAbove100GramsAreRefused() {
        FullFoodData custom = openCustomBananaInEditor();
        EditText carbs = (EditText) row(NutrientType.CARBOHYDRATES).input;
        carbs.setText("40"); // with the banana's 75 g water
        carbs.getOnFocusChangeListener().onFocusChange(carbs, false);
        editorDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(editorDialog().isShowing());
        String toast = ShadowToast.getTextOfLatestToast();
        // Only the text before the first comma of the message is compared, because the rest is
        // filled with values the test leaves empty.
        assertTrue(toast, toast.startsWith(RuntimeEnvironment.getApplication().getString(R.string.toast_write_food_total_nutrient_sum_exceeded, "", "").split(",")[0]));
        // The stored food keeps the copied banana's 20 g of carbohydrates per 100 g.
        assertEquals(20, stored(custom.rowId).getCarbohydratesFor(100), 0.01);
    }

    @Test
    public void resetPutsTheOriginalFoodsValuesBackIntoTheEditor() {
        FullFoodData custom = openCustomBananaInEditor();
        EditText carbs = (EditText) row(NutrientType.CARBOHYDRATES).input;
        carbs.setText("40");
        carbs.getOnFocusChangeListener().onFocusChange(carbs, false);
        idle();

        foodControlRow().input.performClick(); // "reset" → confirmation → SaveFoodClickListener
        idle();
        // The confirmation is a separate dialog shown on top of the editor, not the editor itself.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm != editorDialog());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The field is parsed with the editor's own format for that nutrient, so the check holds
        // for whatever number style the field shows.
        assertEquals(20.0, NumberParser.parseFloat(((EditText) row(NutrientType.CARBOHYDRATES).input).getText().toString(),
                editor.getFormat(row(NutrientType.CARBOHYDRATES).nutrient), -1f), 0.01);
        assertEquals(20.0, stored(custom.rowId).getCarbohydratesFor(100), 0.01); // nothing stored before "save"

        editorDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the reset food keeps its category
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_write_food_success, custom.getName()),
                ShadowToast.getTextOfLatestToast());
        // After reset and save, the stored food has exactly one category.
        assertEquals(1, stored(custom.rowId).getCategories().length);
    }

    @Test
    public void deletedCustomFoodIsGoneAndTheEditorCloses() {
        FullFoodData custom = openCustomBananaInEditor();

        ((View) foodControlRow().button2).performClick(); // "delete" → confirmation → DeleteFoodClickListener
        idle();
        // The confirmation message must name the food that is about to be deleted.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_delete_food_confirmation, custom.getName()),
                org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(stored(custom.rowId));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_delete_food_success), ShadowToast.getTextOfLatestToast());
        // Deleting also dismisses the editor, so its tag no longer finds a fragment.
        assertNull(foods.getFragmentManager().findFragmentByTag("edit_food"));
        assertNotNull(stored(BANANA)); // the shipped food it was copied from stays
    }

    @Test
    public void vitaminCOfACustomFoodIsSaved() {
        FullFoodData custom = openCustomBananaInEditor();
        EditText vitaminC = (EditText) row(NutrientType.VITAMIN_C).input;
        vitaminC.setText("12"); // mg in 100 g
        vitaminC.getOnFocusChangeListener().onFocusChange(vitaminC, false);
        editorDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The 12 mg typed for 100 g comes back as 0.012 from getVitaminCFor(100), which is the
        // same amount in grams.
        assertEquals(0.012, stored(custom.rowId).getVitaminCFor(100), 1e-5);
    }
}
