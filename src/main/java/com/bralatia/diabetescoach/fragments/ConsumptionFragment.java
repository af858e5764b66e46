/*
 * Shows consumption statistics cards for a chosen period length and a pieces-or-packages unit.
 * Both are kept in fields, saved in the instance state and read back in restoreFromBundle.
 * Changing either through setPeriodDays or onPiecesUnitChanged reloads the cards, and createLoader
 * hands both to each ConsumptionCardParams together with cardResults and the card configurations.
 * attachCardManager fills the period spinner, and the options menu adds the unit toggle and makes
 * this fragment its listener. getUnitSuffix maps the period to a label by its position in
 * PERIOD_DAYS.
 */
package com.bralatia.diabetescoach.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.base.units.PiecesUnit;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.CardResults;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.providers.PiecesUnitActionProvider;

import unnamed.AbsorberHost;
import unnamed.CardColumnManager;
import unnamed.CardLoadRequest;
import unnamed.CardLoadTask;
import unnamed.ConsumptionCardLoader;
import unnamed.ConsumptionCardParams;
import unnamed.ConsumptionPeriodListener;
import unnamed.DynamicLayoutFragment;
import unnamed.PiecesUnitListener;
import unnamed.QueryFilter;

/**
 * Consumption screen: how much insulin, test strips, lancets and needles were used on average
 * per year, month, two weeks, week or day.
 */
public class ConsumptionFragment extends DynamicLayoutFragment implements PiecesUnitListener, AbsorberHost {

    /** Period lengths in days, in the order of {@code R.array.consumption_periods}. */
    private static final int[] PERIOD_DAYS = {365, 30, 14, 7, 1};

    /** Time of the first and last entry the statistics were computed from, -1 if there is none. */
    public long firstTime = -1;
    public long lastTime = -1;

    /**
     * Should be one of the PERIOD_DAYS values. Any other value makes getUnitSuffix return null and
     * makes the spinner show its first entry.
     */
    private int periodDays = 30;

    /**
     * Replaced by the unit of an existing menu toggle or by the saved state. A null parcel falls
     * back to PIECES, so this field is never null.
     */
    @NonNull
    private PiecesUnit unit = PiecesUnit.PIECES;

    /**
     * Card results that also carry the time range of the evaluated entries.
     */
    public static class ConsumptionCardResults extends CardResults {
        /**
         * These stay -1 unless set on the instance; the copy constructor carries them over.
         */
        public long firstTime = -1;
        public long lastTime = -1;

        public ConsumptionCardResults() {
            super();
        }

        /**
         * The base fields are copied by super. The time range is copied only from another
         * ConsumptionCardResults, so a plain CardResults source leaves both times at -1.
         */
        public ConsumptionCardResults(@NonNull CardResults copyFrom) {
            super(copyFrom);
            if (copyFrom instanceof ConsumptionCardResults) {
                firstTime = ((ConsumptionCardResults) copyFrom).firstTime;
                lastTime = ((ConsumptionCardResults) copyFrom).lastTime;
            }
        }

        /**
         * Overridden so that a copy keeps this subclass and its time range.
         */
        @Override
        public CardResults copy() {
            return new ConsumptionCardResults(this);
        }
    }

    /**
     * @return The suffix appended to the amounts, e.g. "/month", for the selected period.
     */
    @Nullable
    public static String getUnitSuffix(@NonNull ConsumptionFragment fragment) {
        // Returns null while the fragment has no activity, since the suffixes are string
        // resources.
        Context context = fragment.getActivity();
        if (context == null) {
            return null;
        }
        int index = indexOfPeriod(fragment.periodDays);
        String[] suffixes = context.getResources().getStringArray(R.array.consumption_period_suffixes);
        // The period's position picks the suffix, e.g. 14 days is index 2, giving suffixes[2]. An
        // unknown period (-1) or a suffix array shorter than PERIOD_DAYS gives null.
        return index < 0 || index >= suffixes.length ? null : suffixes[index];
    }

    /**
     * Linear search over PERIOD_DAYS; a value not in the table, such as 10, returns -1.
     */
    private static int indexOfPeriod(int days) {
        for (int i = 0; i < PERIOD_DAYS.length; i++) {
            if (PERIOD_DAYS[i] == days) {
                return i;
            }
        }
        return -1;
    }

    public void setPeriodDays(int days) {
        // Reloads only on a real change, so selecting the current period again starts no new load.
        if (periodDays != days) {
            periodDays = days;
            reload();
        }
    }

    @Override
    public int getCount() {
        return 14;
    }

    @Override
    public String getCacheKey() {
        return "Consumption Screen";
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the keys that restoreFromBundle reads back.
        outState.putInt("period_days", periodDays);
        outState.putParcelable("unit", unit);
    }

    @Override
    public boolean restoreFromBundle(@Nullable Bundle bundle) {
        // Becomes true if either key was present. The super call is the left operand of the
        // return, so it always runs, after these fields are set.
        boolean result = false;
        if (bundle != null) {
            if (bundle.containsKey("period_days")) {
                periodDays = bundle.getInt("period_days", periodDays);
                result = true;
            }
            if (bundle.containsKey("unit")) {
                PiecesUnit restored = bundle.getParcelable("unit");
                unit = restored == null ? PiecesUnit.PIECES : restored;
                result = true;
            }
        }
        return super.restoreFromBundle(bundle) || result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dynamic_columns_consumption, container, false);
    }

    @Override
    public int getInitialIndex() {
        return R.id.title_container;
    }

    @Override
    public boolean hasAbsorber() {
        return false;
    }

    @Override
    public CardResults createCardResults() {
        return new ConsumptionCardResults();
    }

    @NonNull
    @Override
    public CardColumnManager createCardManager(@NonNull Context context) {
        // The default card orders for portrait and landscape come from string resources.
        return new CardColumnManager(context,
                Card.consumptionTypes,
                context.getString(R.string.default_view_order_consumption_portrait),
                context.getString(R.string.default_view_order_consumption_landscape),
                this, this, this);
    }

    @Override
    public void attachCardManager(Context context) {
        View view = getView();
        // Without a view there is no spinner to fill yet.
        if (view == null) {
            return;
        }
        Spinner spinner = (Spinner) view.findViewById(R.id.consumptionPeriod);
        // The adapter is set only once, so a repeated attach keeps the user's selection and the
        // listener.
        if (spinner != null && spinner.getAdapter() == null) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.consumption_periods, R.layout.simple_spinner_item_inverse);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            int index = indexOfPeriod(periodDays);
            // An unknown period selects the first entry (365 days), while periodDays keeps its own
            // value.
            spinner.setSelection(index < 0 ? 0 : index);
            spinner.setOnItemSelectedListener(new ConsumptionPeriodListener(this));
        }
    }

    @Nullable
    @Override
    public CardLoadTask createLoadTask() {
        return new ConsumptionCardLoader(this);
    }

    @NonNull
    @Override
    public CardLoadRequest createLoader(Context context) {
        // Each load takes the current unit and periodDays and a new QueryFilter.
        return new ConsumptionCardParams(context, cardResults, getCardManager().getConfigurations(), unit, new QueryFilter(), periodDays);
    }

    @Override
    public void onPiecesUnitChanged(@NonNull PiecesUnit newUnit) {
        unit = newUnit;
        reload();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        Fragment parent = getParentFragment();
        // The menu is built only for the current page of a ViewPagerFragment parent, or when there
        // is no such parent. This keeps hidden pages from changing the toggle.
        if (!(parent instanceof ViewPagerFragment) || ((ViewPagerFragment) parent).isCurrentFragment(this, true)) {
            MenuItem toggleItem = menu.findItem(R.id.action_toggle_pieces_or_packages);
            // When another fragment has already inflated the toggle, this fragment adopts its unit
            // instead of adding a second item.
            if (toggleItem == null) {
                menuInflater.inflate(R.menu.pieces_or_packages, menu);
            } else {
                unit = ((PiecesUnitActionProvider) MenuItemCompat.getActionProvider(toggleItem)).getUnit();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem toggleItem = menu.findItem(R.id.action_toggle_pieces_or_packages);
        // Hands the toggle's provider the current unit and this fragment as its listener.
        if (toggleItem != null) {
            ((PiecesUnitActionProvider) MenuItemCompat.getActionProvider(toggleItem)).setUnitListener(unit, this);
        }
    }
}
