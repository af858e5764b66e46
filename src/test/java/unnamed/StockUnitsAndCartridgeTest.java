/*
 * Drives the stock screen's pieces/packages menu toggle, a cartridge replacement from the bolus
 * pen card on the home page, a pump refill through SupplyStock, and the consumption page, all in
 * Robolectric without diary tables. addStoppingAtTheDiary hosts each page alone in a bare
 * AppCompatActivity and returns the SQLiteException message instead of failing.
 * idleIgnoringTheMissingDiary drains the main looper and accepts only "no such table" errors.
 * Stock counts live in the default shared preferences, which the tests write before acting and
 * read back afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

import com.bralatia.base.units.PiecesUnit;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.fragments.ConsumptionFragment;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.providers.PiecesUnitActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The pieces/packages toggle, a cartridge change from the home card, the consumption page. */
@RunWith(RobolectricTestRunner.class)
public class StockUnitsAndCartridgeTest {

    /** Runs the main looper; the refreshes that read the diary's statistics stop at its missing tables. */
    private static void idleIgnoringTheMissingDiary() {
        // At most five passes, stopping early once the looper is idle. A pass that throws may
        // leave queued work behind, so one idle call would not be enough. The bound keeps a looper
        // that keeps posting work from hanging the test.
        for (int i = 0; i < 5 && !ShadowLooper.shadowMainLooper().isIdle(); i++) {
            try {
                ShadowLooper.idleMainLooper();
            } catch (SQLiteException e) {
                // Any other SQLite error fails the test.
                assertTrue(e.getMessage(), e.getMessage().contains("no such table"));
            }
        }
    }

    /** Adds a page alone to an activity; the stock and consumption pages stop at the diary's missing tables. */
    private static String addStoppingAtTheDiary(AppCompatActivity activity, Fragment page) {
        try {
            // commitNow runs the transaction synchronously, so an exception from creating the page
            // surfaces right here.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            idleIgnoringTheMissingDiary();
            // null means the page was added and the looper drained without an exception escaping.
            return null;
        } catch (SQLiteException e) {
            return e.getMessage();
        }
    }

    /**
     * Fails the test when the menu has no toggle item.
     */
    private static MenuItem toggleItem(MenuBuilder menu) {
        MenuItem toggle = menu.findItem(R.id.action_toggle_pieces_or_packages);
        assertNotNull(toggle);
        return toggle;
    }

    @Test
    public void choosingPackagesInTheToggleSwitchesTheStockScreensUnit() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StockScreenFragment screen = new StockScreenFragment();
        String stop = addStoppingAtTheDiary(activity, screen);
        // The screen stops at the diary, but its menu code can still be driven directly.
        assertTrue(stop, stop != null && stop.contains("no such table: diary"));

        MenuBuilder menu = new MenuBuilder(activity);
        // The menu is built on a MenuBuilder, and prepared after creation, in that order.
        screen.onCreateOptionsMenu(menu, new SupportMenuInflater(activity));
        screen.onPrepareOptionsMenu(menu);
        MenuItem toggle = toggleItem(menu);
        PiecesUnitActionProvider provider = (PiecesUnitActionProvider) MenuItemCompat.getActionProvider(toggle);
        // The screen starts out showing pieces.
        assertEquals(PiecesUnit.PIECES, provider.getUnit());

        // Performing the toggle lets its action provider fill the submenu, so the item lookups
        // below find something.
        menu.performItemAction(toggle, 0); // opens the submenu: PiecesUnitActionProvider.onPrepareSubMenu
        MenuItem packages = toggle.getSubMenu().findItem(R.id.action_values_in_packages);
        assertTrue(toggle.getSubMenu().findItem(R.id.action_values_in_pieces).isChecked());
        // Choosing packages triggers a refresh that reads the diary statistics and may throw.
        try {
            toggle.getSubMenu().performIdentifierAction(R.id.action_values_in_packages, 0);
        } catch (SQLiteException e) {
            // the screen's refresh after the change reads the diary statistics
            assertTrue(e.getMessage(), e.getMessage().contains("no such table"));
        }

        // The unit change sticks in the provider and the checked item even though the refresh
        // failed.
        assertEquals(PiecesUnit.PACKAGES, provider.getUnit());
        assertTrue(packages.isChecked());
        Bundle state = new Bundle();
        // The saved state keeps the unit under "unit", so a recreated screen still shows packages.
        screen.onSaveInstanceState(state);
        assertEquals(PiecesUnit.PACKAGES, state.getParcelable("unit"));
    }

    // choosing the unit already shown changes nothing and doesn't call the screen back
    @Test
    public void choosingTheShownUnitAgainKeepsIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A provider outside any screen. Its listener records the unit it reports in told[0].
        PiecesUnitActionProvider provider = new PiecesUnitActionProvider(activity);
        final PiecesUnit[] told = {null};
        provider.setUnitListener(PiecesUnit.PIECES, unit -> told[0] = unit);
        MenuBuilder menu = new MenuBuilder(activity);
        android.view.SubMenu sub = menu.addSubMenu("unit");
        // Fills the submenu with the pieces and packages items.
        provider.onPrepareSubMenu(sub);

        // The click is handled (true), but the listener is not called because pieces are already
        // shown.
        assertTrue(new PiecesUnitMenuListener(provider).onMenuItemClick(sub.findItem(R.id.action_values_in_pieces)));
        assertEquals(null, told[0]);
        assertEquals(PiecesUnit.PIECES, provider.getUnit());
    }

    @Test
    public void cartridgeChangeOnTheHomeCardRefillsThePenAndTakesOneCartridgeFromStock() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // 12 units left in the bolus pen and 4 cartridges in stock.
        prefs.edit().putFloat("bolus_insulin_in_pen", 12f).putInt("bolus_insulin_cartridges_in_stock", 4).commit();

        // the home page (MainActivity's first page) stops at the diary's missing tables; it is hosted alone here
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HomeScreenFragment home = new HomeScreenFragment();
        String stop = addStoppingAtTheDiary(activity, home);
        assertTrue(stop, stop != null && stop.contains("no such table"));
        // the cards are laid out after that stop, so the bolus pen card is put on the page as "add card" puts it
        Card card;
        try {
            // The page's refresh after adding may throw; the card is then looked up, since it was
            // already placed.
            card = home.getCardManager().addCard(CardType2.INSULIN_IN_PEN_BOLUS, 0, 0);
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table")); // the page's refresh after adding
            card = home.getCardManager().findCard(CardType2.INSULIN_IN_PEN_BOLUS);
        }
        assertNotNull(card);

        // showActions must succeed so the card-specific action button can be clicked.
        assertTrue(card.showActions());
        card.findViewById(R.id.action_card_specific).performClick(); // ReplaceCartridgeClickListener
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation is the bolus-specific cartridge message.
        assertEquals(app.getString(R.string.confirm_replace_insulin_cartridge_bolus),
                org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // ReplaceCartridgeConfirmListener
            idleIgnoringTheMissingDiary();
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table"));
        }

        // The 12 units left are replaced by a full cartridge, as readCartridgeSize reports it for
        // 0.
        assertEquals(SupplyStock.readCartridgeSize(prefs, 0), prefs.getFloat("bolus_insulin_in_pen", -1), 0.001);
        // One cartridge is taken from stock: 4 − 1 = 3.
        assertEquals(3, prefs.getInt("bolus_insulin_cartridges_in_stock", -1));
    }

    // with no cartridge left in stock the count stays at zero
    @Test
    public void pumpRefillWithAnEmptyStockKeepsTheStockAtZero() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // 3 units left in the pump and no cartridges in stock.
        prefs.edit().putFloat("insulin_in_pump", 3f).putInt("pump_insulin_cartridges_in_stock", 0).commit();
        // The pump preferences are the ones read below, so refillPen with 5 acts on them.
        SupplyStock.refillPen(RuntimeEnvironment.getApplication(), 5);
        // The pump is still filled to the cartridge size for 5, and the count stays at 0 instead
        // of going negative.
        assertEquals(SupplyStock.readCartridgeSize(prefs, 5), prefs.getFloat("insulin_in_pump", -1), 0.001);
        assertEquals(0, prefs.getInt("pump_insulin_cartridges_in_stock", -1));
    }

    @Test
    public void consumptionPageOpensAndStopsAtTheDiary() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConsumptionFragment page = new ConsumptionFragment();
        // null: adding the page did not throw, because its cards load in the background.
        assertNull(addStoppingAtTheDiary(activity, page)); // the page opens; its cards load in the background
        android.widget.Spinner periods = page.getView().findViewById(R.id.consumptionPeriod);
        // Five period choices, with index 1 selected at start.
        assertEquals(5, periods.getAdapter().getCount());
        assertEquals(1, periods.getSelectedItemPosition()); // per month

        // what the page's ConsumptionCardLoader does on its thread stops at the diary's missing tables
        try {
            // Runs the loader's work on the test thread, so its exception can be caught here.
            new ConsumptionCardLoader(page).loadCards(page.createLoader(activity));
            fail("the consumption cards read the diary, which has no tables here");
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table"));
        }
    }
}
