/*
 * Robolectric tests that drive the food picker activity and the main activity's Foods screen
 * against the shipped food database: search, category lists, the details page, the favourites
 * limit, portion picking and meal sums. The static helpers open a screen, run the main looper with
 * idle, and find pages among the child fragments of the pager in the drawer content container.
 * Most tests chain them: open a screen, tap a row or cell, idle, then read adapter item ids or
 * view texts. Some tests write default shared preferences or favourite flags before the picker
 * opens, so it reads them while starting. A few tests work on the unit and meal model classes
 * without any screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralatia.base.activities.SelectFoodActivity;
import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.food.Meal;
import com.bralatia.base.widgets.PortionPicker;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.activities.MainActivityTest;
import com.bralatia.diabetescoach.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The food screens on the shipped food database (res/raw/nutrition.sql). */
@RunWith(RobolectricTestRunner.class)
public class FoodScreensTest {
    /**
     * Row ids of three foods in the shipped database, compared with list adapter item ids; the
     * Fruit category, for example, must list exactly these three in this order.
     */
    private static final long APPLE = 1, BANANA = 2, ORANGE = 3;

    /**
     * Runs the main looper's queued tasks for up to two seconds of virtual time, so that posted
     * work such as list loading, fragment transactions and dialogs ends before the next assertion;
     * the helpers call it after every setup or tap.
     */
    static void idle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The food picker as EditMealFragment.openFoodPicker starts it (no extras). */
    private static SelectFoodActivity openFoodPicker(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle that
        // follows lets its lists fill before a test reads them.
        SelectFoodActivity activity = Robolectric.buildActivity(SelectFoodActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent pickerIntent() {
        // An explicit intent for the picker; tests add extras such as food_id to it before
        // opening.
        return new Intent(RuntimeEnvironment.getApplication(), SelectFoodActivity.class);
    }

    private static ListView foodList(FragmentActivity activity) {
        // Finds the list page by type among the pager's pages; if none is attached, page returns
        // null and this line throws a NullPointerException.
        return ((FoodsFragment) page(activity, FoodsFragment.class)).getListView();
    }

    /**
     * Returns the adapter's item ids in adapter order, so tests can compare them with a fixed
     * list.
     */
    private static List<Long> listedFoodIds(FragmentActivity activity) {
        ListAdapter adapter = foodList(activity).getAdapter();
        List<Long> ids = new ArrayList<>();
        // Only positive ids are kept, so rows with an id of zero or below are left out of the
        // count.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItemId(i) > 0) ids.add(adapter.getItemId(i));
        return ids;
    }

    /** Taps the row of the food in the list, which opens its details page. */
    private static void tapFood(FragmentActivity activity, long foodId) {
        ListView list = foodList(activity);
        // -1 means not found; if the id appears more than once, the loop keeps the last position.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItemId(i) == foodId) position = i;
        assertTrue("food " + foodId + " is listed", position >= 0);
        // performItemClick with a null view still calls the list's item click listener with the
        // position and the id, and that listener opens the details page.
        list.performItemClick(null, position, foodId);
        idle();
    }

    private static PortionDefaults detailsPage(FragmentActivity activity) {
        return (PortionDefaults) page(activity, PortionDefaults.class);
    }

    /**
     * Linear search over the pager's child fragments that returns the first instance of the given
     * type, or null when none is attached; pages loaded beside the current one count as well.
     */
    private static Fragment page(FragmentActivity activity, Class<?> type) {
        for (Fragment page : pager(activity).getChildFragmentManager().getFragments())
            if (type.isInstance(page)) return page;
        return null;
    }

    static FoodPagerFragment2 pager(FragmentActivity activity) {
        // The picker and the main activity both hold the pager in the drawer content container;
        // the cast fails if some other fragment is there.
        return (FoodPagerFragment2) activity.getSupportFragmentManager().findFragmentById(ViewIds.drawer_content);
    }

    /** The app's start (MainActivityTest) taken on to Foods, drawer item 5, on the screen. */
    static MainActivity openFoods() {
        // Starts the main activity the way MainActivityTest does and keeps its controller, so the
        // activity can be made visible afterwards.
        ActivityController<MainActivity> controller = MainActivityTest.startController();
        controller.get().onDrawerItemSelected(5);
        // Runs the drawer's fragment transaction at once, so the pager exists before the window is
        // attached.
        controller.get().getSupportFragmentManager().executePendingTransactions(); // Foods in place of Home
        // visible() attaches the decor view, and only then can findViewsWithText and clicks reach
        // the category grid.
        controller.visible();
        idle();
        return controller.get();
    }

    /** The cell of the category in the categories grid. */
    private static android.view.View categoryCell(MainActivity activity, String name) {
        ArrayList<android.view.View> cells = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the name, ignoring case;
        // get(0) takes the first match in traversal order and throws if nothing matches.
        activity.getWindow().getDecorView().findViewsWithText(cells, name, android.view.View.FIND_VIEWS_WITH_TEXT);
        return cells.get(0);
    }

    /** Taps the cell of the category in the categories grid. */
    private static void tapCategory(MainActivity activity, String name) {
        categoryCell(activity, name).performClick();
        idle();
    }

    /** Picks a food in the picker: tap it, set the portion in the portion dialog, take it with the menu. */
    private static Intent pickFood(long foodId, double grams) {
        // Each call opens a new picker, so a pick leaves nothing behind for the next one.
        SelectFoodActivity picker = openFoodPicker(pickerIntent());
        tapFood(picker, foodId);
        // Tapping the portion view opens the portion dialog, and getLatestDialog then returns it
        // as the most recently shown dialog.
        picker.findViewById(ViewIds.portion).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((PortionPicker) dialog.findViewById(ViewIds.portion_picker)).setGramsOfFood(grams);
        // The positive button takes the grams set in the portion picker as the food's amount.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // clickMenuItem returns true only if the activity handled the select item, which also
        // finishes the picker.
        assertTrue(Shadows.shadowOf(picker).clickMenuItem(ViewIds.action_select_food));
        assertTrue(picker.isFinishing());
        assertEquals(-1 /* RESULT_OK */, Shadows.shadowOf(picker).getResultCode());
        // The result intent carries the food as a parcelable under "food" and the grams under
        // "amount", which the meal test reads back.
        return Shadows.shadowOf(picker).getResultIntent();
    }

    /**
     * Joins the texts of all TextViews under the view, depth first; each text is followed by a
     * space, so the texts of adjacent views stay apart in the expected strings.
     */
    private static String texts(android.view.View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    private static Cursor food(Context context, long id) {
        // Queries one food's statistics row with name and is_favorite, so column 1 is the
        // favourite flag; the caller must close the cursor.
        return context.getContentResolver().query(Settings.getInstance2(context).getFoodDatabase().getStatisticsUriById(id),
                new String[] {"name", "is_favorite"}, null, null, null);
    }

    @Test
    public void twoPickedFoodsWithPortionsMakeAMealWithTheirSummedCarbohydrates() {
        Intent banana = pickFood(BANANA, 150);
        Intent apple = pickFood(APPLE, 200);
        // The amount extra carries the grams set in the dialog.
        assertEquals(150.0, banana.getDoubleExtra("amount", 0), 0.001);
        // A newly picked food, not one being edited, comes back with editing_id -1.
        assertEquals(-1, banana.getIntExtra("editing_id", 0));

        // The entry editor hands each result to its meal page (EditDiaryEntryFragment2.onActivityResult → addFood);
        // the editor itself stops at the missing diary tables, so the meal page is hosted alone here.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EditMealFragment meal = new EditMealFragment();
        // commitNow attaches the fragment and builds its views at once, so addFood has a table to
        // fill.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, meal).commitNow();
        idle();
        for (Intent result : new Intent[] {banana, apple})
            meal.addFood((FullFoodData) result.getParcelableExtra("food"), result.getDoubleExtra("amount", 0));
        idle();

        // Each food's carbohydrates are worked out from the database for its own grams, then added
        // up.
        List<FoodAmount> foods = meal.getMealFoods();
        assertEquals(2, foods.size());
        double carbs = 0;
        for (FoodAmount amount : foods)
            carbs += amount.getFoodData(host, Settings.getInstance2(host).getFoodDatabase()).getCarbohydratesFor(amount.getGrams());
        assertEquals(150 * 0.200 + 200 * 0.114, carbs, 0.01); // 30 g + 22.8 g
        // The foods table gets one row per added food.
        assertEquals(2, ((android.view.ViewGroup) host.findViewById(R.id.foods_table)).getChildCount());
        String summary = ((TextView) host.findViewById(R.id.meal_summary)).getText().toString();
        // The summary may show the 52.8 g sum rounded, so either form is accepted.
        assertTrue(summary, summary.contains("52.8") || summary.contains("53"));
    }

    @Test
    public void searchBoxShowsTheMatchingShippedFood() {
        SelectFoodActivity activity = openFoodPicker(pickerIntent());
        // With no filter, the picker lists all 16 foods of the shipped database.
        assertEquals(16, listedFoodIds(activity).size());

        ((EditText) activity.findViewById(ViewIds.filter)).setText("banan");
        // The filter runs after the text changes, so the looper must run before the list is read.
        idle();
        // "banan" matches no food but Banana.
        assertEquals(java.util.Collections.singletonList(BANANA), listedFoodIds(activity));

        ((EditText) activity.findViewById(ViewIds.filter)).setText("zzz");
        idle();
        // Text that matches nothing leaves no row with a positive id.
        assertTrue(listedFoodIds(activity).isEmpty());
    }

    @Test
    public void detailsPageShowsTheNutrientsOfTheTappedFood() {
        SelectFoodActivity activity = openFoodPicker(pickerIntent());
        tapFood(activity, BANANA);

        PortionDefaults details = detailsPage(activity);
        assertNotNull(details);
        TextView title = (TextView) details.getView().findViewById(ViewIds.title);
        assertEquals("Banana", title.getText().toString());
        ExpandableListAdapter nutrients = ((ExpandableListView) details.getView().findViewById(android.R.id.list)).getExpandableListAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < nutrients.getGroupCount(); i++) {
            // A null convertView makes the adapter build a new row; the FrameLayout is only a
            // parent for its layout params.
            android.view.View row = nutrients.getGroupView(i, false, null, new android.widget.FrameLayout(activity));
            shown.append(texts(row)).append('\n');
        }
        // 100 g banana: 372 kJ = 89 kcal, 20.0 g carbohydrates
        assertTrue(shown.toString(), shown.toString().contains("Energy:  89 kcal"));
        assertTrue(shown.toString(), shown.toString().contains("Carbohydrates:  20 g"));
        assertTrue(shown.toString(), shown.toString().contains("Fiber:  2.6 g")); // fibre under Fiber, no alcohol
        // Guards against the fibre value showing up under Alcohol.
        assertFalse(shown.toString(), shown.toString().contains("Alcohol:  2.6"));
    }

    // the picker started for one food (extra food_id)
    @Test
    public void pickerStartedWithAFoodIdShowsThatFood() {
        // The food_id extra opens the picker straight at that food's details page.
        SelectFoodActivity activity = openFoodPicker(pickerIntent().putExtra("food_id", ORANGE));
        PortionDefaults details = detailsPage(activity);
        assertNotNull(details);
        FoodPagerFragment2 pager = (FoodPagerFragment2) details.getParentFragment();
        // The pager shows the details page, not the list, when it opens this way.
        assertEquals(pager.getFragmentIndex(PortionDefaults.class), pager.getCurrentPosition());
        assertEquals("Orange", ((TextView) details.getView().findViewById(ViewIds.title)).getText().toString());
    }

    @Test
    public void aSixthFavoriteIsRefusedWithTheProDialogWhoseBuyOpensTheProApp() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_food_sorting", 0x10).apply(); // alphabetical only
        // Marks foods 10 to 14 as favourites, five in all, so the limit is full before the picker
        // opens and Apple would be the sixth.
        for (long id = 10; id < 15; id++)
            assertTrue(FoodFavoriteUpdater.setFavorite(context, id, true, Settings.getInstance2(context).getFoodDatabase()));
        SelectFoodActivity activity = openFoodPicker(pickerIntent());
        {
            // the star of the first row (Apple) in the list
            android.view.View row = null;
            // A ListView's children are only the rows on screen, so child i is matched with
            // adapter position firstVisible + i.
            ListView list = foodList(activity);
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getItemIdAtPosition(list.getFirstVisiblePosition() + i) == APPLE) row = list.getChildAt(i);
            assertNotNull(row);
            row.findViewById(ViewIds.favorButton).performClick();
            idle();
        }

        // Refusing the sixth favourite shows the dialog whose title asks for the pro flavour.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(context.getString(R.string.title_require_pro_flavor), Shadows.shadowOf(dialog).getTitle().toString());
        Cursor apple = food(context, APPLE);
        assertTrue(apple.moveToFirst());
        // Apple's is_favorite is still 0, so the refused mark was never stored.
        assertEquals(0, apple.getInt(1));
        apple.close();

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.bralatia.diabetescoach.pro", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // at the limit a favorite can still be taken back, and a food can be marked again below it
    @Test
    public void atTheLimitUnmarkingStillWorks() {
        Context context = RuntimeEnvironment.getApplication();
        DiaryUriProvider foods = Settings.getInstance2(context).getFoodDatabase();
        // Marks foods 1 to 5, which fills the favourites limit.
        for (long id = 1; id <= 5; id++) assertTrue(FoodFavoriteUpdater.setFavorite(context, id, true, foods));

        // A sixth mark is refused and reports false.
        assertFalse(FoodFavoriteUpdater.setFavorite(context, 6, true, foods));
        // Unmarking still works at the limit, and it frees one place.
        assertTrue(FoodFavoriteUpdater.setFavorite(context, 5, false, foods));
        // With one place free, food 6 can now be marked.
        assertTrue(FoodFavoriteUpdater.setFavorite(context, 6, true, foods));
        // Unmarking id -1, which no food has, reports false.
        assertFalse(FoodFavoriteUpdater.setFavorite(context, -1, false, foods));
    }

    // the list page, loaded beside the categories, shows the chosen category's foods, each time one is chosen
    @Test
    public void choosingACategoryInFoodsListsJustItsFoods() {
        MainActivity activity = openFoods();
        // Tapping a category cell loads the list page with that category's foods.
        tapCategory(activity, "Fruit");
        // Fruit lists its three foods in id order.
        assertEquals(java.util.Arrays.asList(APPLE, BANANA, ORANGE), listedFoodIds(activity));

        // Back leaves the list page for the categories, so the next cell can be tapped.
        activity.onBackPressed();
        idle();
        tapCategory(activity, "Dairy products");
        // Compared as sets, so the order of the dairy foods does not matter.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(10L, 11L)), new java.util.HashSet<>(listedFoodIds(activity)));
    }

    // a long press on a category offers its own child categories, and one picked lists its foods
    @Test
    public void longPressOnACategoryOffersItsChildCategories() {
        MainActivity activity = openFoods();
        // A long press shows a popup menu of the category's child categories, and ShadowPopupMenu
        // returns the latest one.
        categoryCell(activity, "Sweets").performLongClick();
        android.view.Menu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(2, menu.size());
        assertEquals("Chocolate", menu.getItem(0).getTitle().toString());
        assertEquals("Sugar", menu.getItem(1).getTitle().toString());

        // performIdentifierAction runs the first item as if the user had picked it.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        idle();
        // Chocolate lists only food 14.
        assertEquals(java.util.Collections.singletonList(14L), listedFoodIds(activity));
    }

    // the category icons show, each with an outline of its own (the grid tints them all in one colour);
    // a food's favourite button shows whether it is marked, and says what it is
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoryIconsAndTheFavoriteButtonShow() {
        MainActivity activity = openFoods();
        // Each outline is the icon's size followed by one '1' or '0' per pixel, by alpha; the grid
        // tints every icon in one colour, so only the shapes can tell them apart.
        Set<String> outlines = new HashSet<>();
        for (String name : new String[] {"Fruit", "Bread and cereals", "Side dishes", "Dairy products", "Drinks", "Sweets", "Eggs"}) {
            Drawable icon = null;
            // getCompoundDrawables gives left, top, right and bottom; this keeps the first one
            // that is not null.
            for (Drawable d : ((TextView) categoryCell(activity, name)).getCompoundDrawables()) icon = icon != null ? icon : d;
            Bitmap drawn = draw(icon);
            StringBuilder outline = new StringBuilder(drawn.getWidth() + "x" + drawn.getHeight() + ":");
            for (int y = 0; y < drawn.getHeight(); y++)
                for (int x = 0; x < drawn.getWidth(); x++) outline.append(Color.alpha(drawn.getPixel(x, y)) > 0 ? '1' : '0');
            // indexOf returns -1 when no '1' follows the colon, so any match is after it and
            // greater than 0, meaning at least one pixel shows.
            assertTrue(name + " shows", outline.indexOf("1", outline.indexOf(":")) > 0);
            outlines.add(outline.toString());
        }
        // Seven names giving seven distinct outlines means no two categories share an icon shape.
        assertEquals(7, outlines.size());

        tapCategory(activity, "Fruit");
        android.view.View favorite = null;
        // Walks the list's rows until one holds a favourite button; rows without one give null,
        // and the loop throws once it runs past the last row.
        for (int i = 0; favorite == null; i++) favorite = foodList(activity).getChildAt(i).findViewById(ViewIds.favorButton);
        assertEquals(activity.getString(R.string.favorites), favorite.getContentDescription());
        Drawable image = ((ImageView) favorite).getDrawable();
        // Changing the selected state switches the button's drawable state, and getCurrent returns
        // the drawable for that state.
        favorite.setSelected(false);
        int off = draw(image.getCurrent()).getPixel(6, 6);
        favorite.setSelected(true);
        int on = draw(image.getCurrent()).getPixel(6, 6);
        // The pixel at (6, 6) must be visible in both states and must differ between them, so
        // marked and unmarked look different.
        assertTrue(Color.alpha(off) > 0 && Color.alpha(on) > 0 && off != on);
    }

    private static Bitmap draw(Drawable drawable) {
        // A drawable with no intrinsic size gives -1, and createBitmap throws for a size of 0 or
        // less.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // Without bounds a drawable has an empty area and draws nothing, so its bounds are set to
        // the whole bitmap.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    // the details page, loaded beside the list, shows the tapped food, then the next one tapped
    @Test
    public void foodTappedInFoodsShowsItsDetails() {
        MainActivity activity = openFoods();
        pager(activity).setCurrentPosition(1); // swipe to the food list
        idle();
        tapFood(activity, BANANA);
        assertEquals("Banana", ((TextView) detailsPage(activity).getView().findViewById(ViewIds.title)).getText().toString());
        // The nutrients list has at least one group, so the tapped food's data was loaded.
        assertTrue(((ExpandableListView) detailsPage(activity).getView().findViewById(android.R.id.list)).getExpandableListAdapter().getGroupCount() > 0);

        // Back goes from the details page to the list, so a second food can be tapped.
        activity.onBackPressed();
        idle();
        tapFood(activity, ORANGE);
        assertEquals("Orange", ((TextView) detailsPage(activity).getView().findViewById(ViewIds.title)).getText().toString());
    }

    @Test
    public void usUnitPickerHasNoBlankRow() {
        UnitPreferences units = new UnitPreferences(RuntimeEnvironment.getApplication());
        // Sets the secondary unit system to US on a fresh preferences object.
        units.secondarySettings = UnitSystem.US;
        // The adapter is built from the unit preferences alone; the other two arguments are null.
        PortionUnitAdapter adapter = new PortionUnitAdapter(units, null, null);
        assertFalse(adapter.hasUnitValue(0)); // code 0 is the carbohydrates' row, which a food without data has not
    }

    /** The recent meals are listed without their foods' data (Meal.loadMeals, light weight); a new amount keeps the foods. */
    @Test
    public void newAmountForARecentMealKeepsItsFoods() {
        List<FoodAmount> amounts = new ArrayList<>();
        // A food with only an id and 50 g of carbohydrates per 100 g, at 120 g.
        amounts.add(new FoodAmount(new FullFoodDataBuilder().setFoodId(5).setCarbohydrates(50).build(), 120));
        Meal recent = Meal.fromAmounts(amounts);
        // withAmount is cast back to Meal, and the meal at the new amount must still hold its one
        // food.
        assertEquals(1, ((Meal) recent.withAmount(200)).getFoodAmounts().size());
    }

    /** A meal's nutrient list shows its foods' fat, as a single food's list shows it. */
    @Test
    public void mealShowsTheFatOfItsFoods() {
        Context context = RuntimeEnvironment.getApplication();
        List<FoodAmount> amounts = new ArrayList<>();
        amounts.add(new FoodAmount(new FullFoodDataBuilder().setFoodId(5).setFat(3.2f).setSaturatedFat(0.7f).build(), 100));
        // Unlike the recent-meals test, this meal is built with a context and the food database.
        Meal meal = new Meal(context, amounts, Settings.getInstance2(context).getFoodDatabase());
        // One food at 100 g, so the meal's fat equals the food's 3.2 g.
        assertEquals(3.2f, meal.getFat(), 0.001f);
    }

    /** The "slow increase" filter lists the low glycemic index foods, and no custom food whose index is unknown (-1). */
    @Test
    public void slowIncreaseFilterLeavesOutFoodsWithoutAGlycemicIndex() {
        Context context = RuntimeEnvironment.getApplication();
        // A glycemic index of -1 marks it as unknown.
        FullFoodData cake = new FullFoodDataBuilder().setName("Cake").setCarbohydrates(50).setGlycemicIndex(-1).build();
        // Saves the cake as a custom food in the database that the picker lists.
        assertTrue(cake.save(context, Settings.getInstance2(context).getFoodDatabase()));
        // commit, not apply, writes the filter preference before the picker opens and reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_food_filter", 0x1).commit();

        List<Long> listed = listedFoodIds(openFoodPicker(pickerIntent()));
        assertTrue(String.valueOf(listed), listed.contains(APPLE));
        // Listed ids are checked to be below 1000000, so the check passes only if the saved cake
        // is not among them.
        for (long id : listed) assertTrue(String.valueOf(listed), id < 1000000);
    }
}
