package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

import com.bralatia.base.units.PiecesUnit;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.fragments.ConsumptionFragment;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.providers.PiecesUnitActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** E3 pieces/packages toggle, E5 a cartridge change from the home card, E6 the consumption page. */
@RunWith(RobolectricTestRunner.class)
public class StockUnitsAndCartridgeTest {

    /** Runs the main looper; the refreshes that read the diary's statistics stop at its missing tables. */
    private static void idleIgnoringTheMissingDiary() {
        for (int i = 0; i < 5 && !ShadowLooper.shadowMainLooper().isIdle(); i++) {
            try {
                ShadowLooper.idleMainLooper();
            } catch (SQLiteException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("no such table"));
            }
        }
    }

    /** Adds a page alone to an activity; the stock and consumption pages stop at the diary's missing tables. */
    private static String addStoppingAtTheDiary(AppCompatActivity activity, Fragment page) {
        try {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            idleIgnoringTheMissingDiary();
            return null;
        } catch (SQLiteException e) {
            return e.getMessage();
        }
    }

    private static MenuItem toggleItem(MenuBuilder menu) {
        MenuItem toggle = menu.findItem(R.id.action_toggle_pieces_or_packages);
        assertNotNull(toggle);
        return toggle;
    }

    // E3
    @Test
    public void choosingPackagesInTheToggleSwitchesTheStockScreensUnit() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StockScreenFragment screen = new StockScreenFragment();
        String stop = addStoppingAtTheDiary(activity, screen);
        assertTrue(stop, stop != null && stop.contains("no such table: diary"));

        MenuBuilder menu = new MenuBuilder(activity);
        screen.onCreateOptionsMenu(menu, new SupportMenuInflater(activity));
        screen.onPrepareOptionsMenu(menu);
        MenuItem toggle = toggleItem(menu);
        PiecesUnitActionProvider provider = (PiecesUnitActionProvider) MenuItemCompat.getActionProvider(toggle);
        assertEquals(PiecesUnit.PIECES, provider.getUnit());

        menu.performItemAction(toggle, 0); // opens the submenu: PiecesUnitActionProvider.onPrepareSubMenu
        MenuItem packages = toggle.getSubMenu().findItem(R.id.action_values_in_packages);
        assertTrue(toggle.getSubMenu().findItem(R.id.action_values_in_pieces).isChecked());
        try {
            toggle.getSubMenu().performIdentifierAction(R.id.action_values_in_packages, 0);
        } catch (SQLiteException e) {
            // the screen's refresh after the change reads the diary statistics
            assertTrue(e.getMessage(), e.getMessage().contains("no such table"));
        }

        assertEquals(PiecesUnit.PACKAGES, provider.getUnit());
        assertTrue(packages.isChecked());
        Bundle state = new Bundle();
        screen.onSaveInstanceState(state);
        assertEquals(PiecesUnit.PACKAGES, state.getParcelable("unit"));
    }

    // E3: choosing the unit already shown changes nothing and doesn't call the screen back
    @Test
    public void choosingTheShownUnitAgainKeepsIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PiecesUnitActionProvider provider = new PiecesUnitActionProvider(activity);
        final PiecesUnit[] told = {null};
        provider.setUnitListener(PiecesUnit.PIECES, unit -> told[0] = unit);
        MenuBuilder menu = new MenuBuilder(activity);
        android.view.SubMenu sub = menu.addSubMenu("unit");
        provider.onPrepareSubMenu(sub);

        assertTrue(new PiecesUnitMenuListener(provider).onMenuItemClick(sub.findItem(R.id.action_values_in_pieces)));
        assertEquals(null, told[0]);
        assertEquals(PiecesUnit.PIECES, provider.getUnit());
    }

    // E5
    @Test
    public void cartridgeChangeOnTheHomeCardRefillsThePenAndTakesOneCartridgeFromStock() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putFloat("bolus_insulin_in_pen", 12f).putInt("bolus_insulin_cartridges_in_stock", 4).commit();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher);
        controller.create().start().postCreate(null);
        try {
            controller.resume();
        } catch (SQLiteException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("no such table: diary"));
        }
        HomeScreenFragment home = find(controller.get().getSupportFragmentManager(), HomeScreenFragment.class);
        assertNotNull(home);
        Card card = home.getCardManager().findCard(CardType2.INSULIN_IN_PEN_BOLUS);
        assertNotNull("the home page shows the bolus pen card by default", card);

        assertTrue(card.showActions());
        card.findViewById(R.id.action_card_specific).performClick(); // ReplaceCartridgeClickListener
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_replace_insulin_cartridge_bolus),
                org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // ReplaceCartridgeConfirmListener
            idleIgnoringTheMissingDiary();
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table"));
        }

        assertEquals(SupplyStock.readCartridgeSize(prefs, 0), prefs.getFloat("bolus_insulin_in_pen", -1), 0.001);
        assertEquals(3, prefs.getInt("bolus_insulin_cartridges_in_stock", -1));
    }

    // E5: with no cartridge left in stock the count stays at zero
    @Test
    public void pumpRefillWithAnEmptyStockKeepsTheStockAtZero() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putFloat("insulin_in_pump", 3f).putInt("pump_insulin_cartridges_in_stock", 0).commit();
        SupplyStock.refillPen(RuntimeEnvironment.getApplication(), 5);
        assertEquals(SupplyStock.readCartridgeSize(prefs, 5), prefs.getFloat("insulin_in_pump", -1), 0.001);
        assertEquals(0, prefs.getInt("pump_insulin_cartridges_in_stock", -1));
    }

    // E6
    @Test
    public void consumptionPageOpensAndStopsAtTheDiary() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConsumptionFragment page = new ConsumptionFragment();
        String stop = addStoppingAtTheDiary(activity, page);
        assertNotNull(page.getView());
        assertNotNull(page.getView().findViewById(R.id.consumptionPeriod));
        if (stop == null) fail("the consumption cards read the diary, which has no tables here");
        assertTrue(stop, stop.contains("no such table"));
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
