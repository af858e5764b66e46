package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.base.units.PiecesUnit;
import com.bralatia.base.widgets.ExtendedEditText;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.DayPart;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.providers.PiecesUnitActionProvider;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * This class represents the screen managing the diabetic's stocks of
 * consumable material such as test stripes.
 *
 * It is arranged to show the stock status using {@link Card}s.
 * Cards whose content has an alert level of 1 contain an "add stock"
 * button to quickly top up the stocks.
 */
public class StockScreenFragment extends DynamicLayoutFragment implements CardCallbacks, PiecesUnitListener, AbsorberHost {

    @NonNull
    private PiecesUnit unit = PiecesUnit.PIECES;

    /**
     * Whether the amount field of the add-stock dialog currently shows packages.
     */
    boolean inPackagesMode = false;

    /**
     * Holds the action bar's menu item for toggling stock units.
     */
    @Nullable
    MenuItem toggleItem = null;

    /**
     * @return the count reported for this screen.
     */
    @Override
    public int getCount() {
        return 13;
    }

    /**
     * Returns the key identifying this screen.
     *
     * @return the cache key.
     */
    @Override
    public String getCacheKey() {
        return "Stock Screen";
    }

    /**
     * This {@link PiecesUnitListener}'s method is called back when the user has toggled the units
     * in menu item {@code R.id.action_toggle_pieces_or_packages}.
     *
     * @param newUnit the new unit; never a {@code null} reference.
     */
    @Override
    public void onPiecesUnitChanged(@NonNull final PiecesUnit newUnit) {
        // The unit is stored and the cards refreshed before the icon is redrawn from the new unit.
        this.setUnit(newUnit);
        this.updateToggleIcon();
    }

    /**
     * Update the action menu item for toggling stock units to reflect the current state.
     *
     * <p>If there is no action menu item right now, do nothing.</p>
     */
    private void updateToggleIcon() {
        // The icon can only be updated while attached to an activity and after
        // onPrepareOptionsMenu() has stored the menu item.
        if ((getActivity() != null) && (toggleItem != null)) {
            final TypedArray attributes = getActivity().obtainStyledAttributes(new int[]{
                    //! the shown icon indicates the unit currently in use
                    (unit == PiecesUnit.PIECES ? R.attr.iconInPiecesInActionBar : R.attr.iconInPackagesInActionBar)
            });

            toggleItem.setIcon(attributes.getDrawable(0));

            // The styled attributes are recycled once the drawable has been read from them.
            attributes.recycle();
        }
    }

    /**
     * Restores the state saved in the bundle.
     *
     * <p>If the bundle argument is set, it extracts the previous unit
     * from the bundle.</p>
     *
     * @param savedInstanceState the bundle.
     *
     * @return {@code true} if this fragment or its super class has restored
     * state from the bundle.
     *
     * @see #onSaveInstanceState(Bundle)
     */
    @Override
    public boolean restoreFromBundle(@Nullable Bundle savedInstanceState) {
        boolean result = false;

        if (savedInstanceState != null) {
            result = savedInstanceState.containsKey("unit");

            // The unit is only replaced when the key is present. Otherwise the current unit is
            // kept.
            if (result)
                unit = savedInstanceState.getParcelable("unit");

            // This guards against a stored null value, so the unit is never null after a restore.
            if (unit == null)
                //! treat pieces as default
                unit = PiecesUnit.PIECES;
        }

        // The super implementation is the left operand, so it always runs, even when this class
        // already restored the unit.
        return super.restoreFromBundle(savedInstanceState) || result;
    }

    /**
     * Returns the card types handed to the base class as pending types.
     *
     * @return a set containing the correction insulin stock type,
     * or {@code null} if correction and bolus insulin do not share a pen.
     */
    @Nullable
    protected Set<CardType2> getStockInsulinTypes() {
        Set<CardType2> result;

        // A set is returned only when correction and bolus insulin share a pen. Otherwise the base
        // class receives null.
        if (Settings.getInstance2(getActivity()).isCorrectionAndBolusSharePen()) {
            result = new HashSet<>();
            result.add(CardType2.STOCK_CORRECTION_INSULIN);
        } else
            result = null;

        return result;
    }

    /**
     * Sets the pending card types and refreshes the preferences.
     *
     * @param savedInstanceState arguments saved by a call to
     * method {@link #onSaveInstanceState(Bundle)}.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pending types are set before the preferences are refreshed.
        setPendingTypes(getStockInsulinTypes());

        refreshPreferences();
    }

    /**
     * Informs this fragment about a change of some shared preference.
     *
     * <p>In addition to its super class, this fragment updates the pending types
     * when the setting whether correction and bolus insulin share a pen changes.</p>
     *
     * @param sharedPreferences the shared preferences instance.
     *
     * @param key the key of the changed preference.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // The pending types depend on this one preference, so they are recomputed whenever it
        // changes.
        if ("correction_and_bolus_insulin_share_pen".equals(key))
            setPendingTypes(getStockInsulinTypes());
    }

    /**
     * Saves the current state in an instance of {@link Bundle}.
     *
     * <p>Saves the unit and the super class's state.</p>
     *
     * @param bundle the bundle to save the arguments to.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The key must match the one read in restoreFromBundle().
        bundle.putParcelable("unit", unit);
    }

    /**
     * Indicates whether this fragment has a card absorber.
     *
     * @return {@code true} to indicate that this fragment has a card absorber.
     */
    @Override
    public boolean hasAbsorber() {
        return true;
    }

    /**
     * Returns the card absorber view.
     *
     * @return the card absorber, or {@code null} if the fragment's views haven't been initialized yet.
     */
    @Nullable
    @Override
    public View getAbsorberView() {
        // The absorber view is looked up lazily and cached. While the fragment has no view it
        // stays null, and the lookup is retried on the next call.
        if (contentView == null) {
            final View view = getView();
            contentView = (view == null ? null : view.findViewById(R.id.absorber));
        }

        return contentView;
    }

    /**
     * Fills the given view's summary with the stock status.
     *
     * <p>Calculates the days left until stock out and shows that data in the summary text view.</p>
     *
     * @param v the view whose summary is updated.
     *
     * @return {@code true} in all cases.
     */
    @Override
    public boolean canClick(@NonNull final View v) {
        final Context context = v.getContext();
        final Cursor actualCursor = context.getContentResolver()
                .query(DiaryProvider.Diary.Statistics.contentUri,
                        DiaryProvider.Diary.Statistics.fullProjection,
                        null,
                        null,
                        null);

        final TextView summaryView = (TextView)v.findViewById(android.R.id.summary);

        // The summary is only rewritten when the statistics query yields at least one row. With no
        // cursor or an empty one, the old text stays, and the method still returns true.
        if ((actualCursor != null) && actualCursor.moveToFirst()) {
            final DiaryProvider.Diary.Statistics statistics = new DiaryProvider.Diary.Statistics(context, actualCursor, DayPart.ALL_DAY);

            // The cursor is closed right after the statistics are built from it. Anything that
            // needs the cursor must happen before this line.
            actualCursor.close();

            final SupplyStock stock = new SupplyStock(context);
            final int days = stock.estimateDaysLeft(context, statistics);

            // In landscape the icon goes to the left of the text, and in portrait above it. The
            // four arguments are left, top, right, bottom.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ViewCompatFactory.impl.setCompoundDrawablesWithIntrinsicBoundsRes(summaryView,
                        R.drawable.ic_stock_white,
                        0,
                        0,
                        0);
            else
                summaryView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.ic_stock_white,
                        0,
                        0);

            String summary = SupplyStock.getStockSummary(context, days);

            // Only a stock of exactly zero days gets the hint about selecting a card to refill.
            if (days == 0)
                summary += (' ' + context.getString(R.string.hold_to_select_card_to_fill_stock));

            summaryView.setText(summary);
        } else if (actualCursor != null)
            actualCursor.close();

        return true;
    }

    /**
     * Formats the time left until the stock runs out.
     *
     * @param daysLeft the number of days left.
     *
     * @return the text to show.
     */
    CharSequence formatStockStatus(final int daysLeft) {
        final Context context = getActivity();

        // Zero or negative days show the out-of-stock text. Otherwise the days are turned into
        // milliseconds as a long, so there is no int overflow. For example, 3 days is 3 ×
        // 86,400,000 = 259,200,000 ms.
        return (
                (daysLeft <= 0) ?
                        context.getString(R.string.stock_out_of_stock) :
                        Html.fromHtml(context.getString(
                                R.string.stock_out_of_stock_in,
                                DurationFormatter.formatDurationWithFlags(
                                        context,
                                        daysLeft * DateUtils.DAY_IN_MILLIS,
                                        0
                                )
                        ))
        );
    }

    /** {@inheritDoc} */
    @NonNull
    @Override
    protected CardColumnManager createCardManager(@NonNull final Context context) {
        final Settings settings = Settings.getInstance2(context);
        final SupplyStock stock = new SupplyStock(context);

        // A stock is tracked if cartridges remain or an insulin type of zero or above is
        // configured. So leftover cartridges keep a card visible even after the type is unset.
        final boolean trackBolusStock = (stock.bolusCartridgeStock > 0) || (settings.getBolusInsulinType() >= 0l);

        // Correction insulin additionally needs the correction setting switched on. Without it,
        // only leftover cartridges keep the card.
        final boolean trackCorrectionStock = (stock.correctionCartridgeStock > 0) ||
                (settings.isUseCorrectionInsulin() && (settings.getCorrectionInsulinType() >= 0l));

        final boolean trackBasisStock = (stock.basisCartridgeStock > 0) || (settings.getBasisInsulinType() >= 0l);

        // Pump stock depends only on the pump setting, not on remaining cartridges.
        final boolean trackPumpStock = (settings.isUseInsulinPump());

        final EnumSet<CardType2> types;

        // When every kind is tracked, the shared Card.stockTypes set is handed over as is.
        // Otherwise a new set is built up below.
        if (trackBolusStock &&
                trackCorrectionStock &&
                trackBasisStock &&
                trackPumpStock)
            //! all stock card types are tracked
            types = Card.stockTypes;
        else {
            types = EnumSet.noneOf(CardType2.class);

            //! cards of test strips, lancets and needles are always shown
            for (CardType2 candidateType : Card.stockTestAndNeedleTypes)
                types.add(candidateType);

            // Each tracked insulin kind adds both its stock card and its cartridge fill-level
            // card.
            if (trackBolusStock) {
                types.add(CardType2.STOCK_BOLUS_INSULIN);
                types.add(CardType2.INSULIN_IN_PEN_BOLUS);
            }

            if (trackCorrectionStock) {
                types.add(CardType2.STOCK_CORRECTION_INSULIN);
                types.add(CardType2.INSULIN_IN_PEN_CORRECTION);
            }

            if (trackBasisStock) {
                types.add(CardType2.STOCK_BASIS_INSULIN);
                types.add(CardType2.INSULIN_IN_PEN_BASIS);
            }

            if (trackPumpStock) {
                types.add(CardType2.STOCK_PUMP_INSULIN);
                types.add(CardType2.INSULIN_IN_PUMP);
            }
        }

        return new CardColumnManager(context,
                types,
                context.getString(R.string.default_view_order_stock_portrait),
                context.getString(R.string.default_view_order_stock_landscape),
                this,
                this,
                this
                );
    }

    /** {@inheritDoc} */
    @Override
    protected void attachCardManager(@NonNull final Context context) {
    }

    /** {@inheritDoc} */
    @NonNull
    @Override
    protected CardLoadTask createLoadTask() {
        return new CardLoadTask2(this);
    }

    /**
     * Sets the unit in which stock amounts are shown and then refreshes card preferences.
     *
     * @param newUnit the new unit; never a {@code null} reference.
     */
    public void setUnit(@NonNull final PiecesUnit newUnit) {
        unit = newUnit;
        // Preferences are refreshed so the cards reload their amounts in the new unit.
        refreshPreferences();
    }

    /**
     * Toggles the amount field between pieces and packages.
     *
     * @param editField the amount field which is modified.
     *
     * @param packageSize the package size which is used to convert between packages and pieces.
     *
     * @param nameForPiecesUnit resource reference of the label of pieces.
     *
     * @param nameForPackagesUnit resource reference of the label of packages.
     */
    protected void toggleEditUnit(@NonNull final ExtendedEditText editField,
                                  final int packageSize,
                                  final int nameForPiecesUnit,
                                  final int nameForPackagesUnit) {
        // The value -1 marks "no usable number". Empty text, text that isn't an integer, or a
        // negative value leaves the field's text unchanged, but the suffix and the mode still
        // switch.
        int actual = -1;

        final CharSequence str = editField.getText();

        if (!TextUtils.isEmpty(str)) {
            try {
                actual = Integer.parseInt(str.toString());
            } catch (NumberFormatException e) {
            }
        }

        if (inPackagesMode) {
            editField.setSuffix(getString(nameForPiecesUnit));

            if (actual >= 0) {
                // Packages are converted back to pieces by plain multiplication, so a round trip
                // need not restore the typed value. For example, 25 pieces become 3 packages and
                // then 30 pieces.
                editField.setText(Integer.toString(actual*packageSize));

                editField.selectAll();
                editField.requestFocus();
            }

            inPackagesMode = false;
        } else {
            editField.setSuffix(getString(nameForPackagesUnit));

            if (actual >= 0) {
                // Pieces are converted to packages rounding up, so a partial package counts as a
                // whole one. For example, 25 pieces with a package size of 10 gives ceil(2.5) = 3
                // packages.
                editField.setText(Integer.toString((int) Math.ceil((float)actual / packageSize)));

                editField.selectAll();
                editField.requestFocus();
            }

            inPackagesMode = true;
        }
    }

    /**
     * Initializes the contents of the fragment's standard options menu.
     *
     * <p>If this fragment is not placed within a {@link ViewPagerFragment}, or is
     * its current fragment, the pieces/packages toggle is inflated, or, if it
     * already exists, its unit is taken over.</p>
     *
     * @param menu The options menu in which you place your items.
     * @param menuInflater the menu inflater.
     *
     * @see #onPrepareOptionsMenu(Menu)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        @Nullable final Fragment parent = this.getParentFragment();

        // Only a fragment outside a pager, or the pager's current page, contributes the toggle.
        // This keeps hidden pages from adding menu items.
        if ((!(parent instanceof ViewPagerFragment)) || ((ViewPagerFragment)parent).isCurrentFragment(this, true)) {
            final MenuItem toggleItem = menu.findItem(R.id.action_toggle_pieces_or_packages);

            // The toggle is inflated at most once per menu. If another fragment already added it,
            // this screen adopts that item's unit so both show the same unit.
            if (toggleItem == null)
                menuInflater.inflate(R.menu.pieces_or_packages, menu);
            else {
                //! the toggle item already exists; take over its unit
                final PiecesUnitActionProvider actionProvider = (PiecesUnitActionProvider)MenuItemCompat.getActionProvider(toggleItem);

                this.unit = actionProvider.getUnit();
            }
        }
    }

    /**
     * Prepares the screen's standard options menu to be displayed.  This is
     * called right before the menu is shown, every time it is shown.
     *
     * @param menu The options menu as last shown or first initialized by
     * onCreateOptionsMenu().
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final MenuItem toggleItem = menu.findItem(R.id.action_toggle_pieces_or_packages);

        // The field is overwritten even with null, so updateToggleIcon() does nothing while the
        // menu lacks the toggle.
        this.toggleItem = toggleItem;

        if (toggleItem != null) {
            final PiecesUnitActionProvider actionProvider = (PiecesUnitActionProvider)MenuItemCompat.getActionProvider(toggleItem);

            // The provider gets the current unit and reports later changes back through
            // onPiecesUnitChanged().
            actionProvider.setUnitListener(unit, this);

            updateToggleIcon();
        }
    }

    /**
     * Creates the contextual action bar (CAB).
     *
     * @param mode the active {@link ActionMode} for this {@link ActionMode.Callback}.
     * @param menu the menu used to populate the action bar.
     *
     * @return the result of the super implementation.
     */
    @Override
    public boolean onCreateActionMode(@NonNull final ActionMode mode, final Menu menu) {
        // The stock actions are inflated before the super implementation runs, so they are already
        // in the menu when it does.
        mode.getMenuInflater().inflate(R.menu.stock, menu);
        return super.onCreateActionMode(mode, menu);
    }

    /**
     * Prepares the contextual action bar.
     *
     * <p>Invokes the super implementation first, then enables the
     * {@code R.id.action_add_to_stock} menu item according to the card manager's selection.</p>
     */
    @Override
    public boolean onPrepareActionMode(final ActionMode mode, @NonNull final Menu menu) {
        final boolean result = super.onPrepareActionMode(mode, menu);

        final MenuItem addToStockItem = menu.findItem(R.id.action_add_to_stock);

        // Adding stock needs exactly one selected card. The item comes from the stock menu
        // inflated in onCreateActionMode().
        addToStockItem.setEnabled(getCardManager().hasSingleSelection());

        return result;
    }

    /**
     * Responds to the <var>item</var>'s being actuated.
     *
     * <p>If the super implementation doesn't handle the item, adds to the stock
     * of the selected card, or clears the stocks of the selected types.</p>
     *
     * @param mode the activated contextual action bar.
     * @param item the clicked menu item.
     *
     * @return {@code true} if a dialog was shown for the item.
     */
    @Override
    public boolean onActionItemClicked(final ActionMode mode, @NonNull final MenuItem item) {
        boolean result = false;
        
        // Items handled by the super implementation are not processed here.
        if (!super.onActionItemClicked(mode, item)) {
            final Set<CardType2> types;

            switch (item.getItemId()) {
                case R.id.action_add_to_stock: {
                    final Card card = getCardManager().getSelectedCard();

                    // Without a selected card no dialog is shown, and the result stays false.
                    if (card != null)
                        result = confirmAddStock(card);

                    break;
                }

                case R.id.action_clear: {
                    types = getCardManager().getSelectedTypes();

                    result = confirmClearStock(types);

                    break;
                }

                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Fills the given card container with the according data.
     *
     * @param type the card type.
     *
     * @param card the card view that stands by.
     *
     * @param data the content data to fill the views.
     */
    @Override
    protected void bindCardContent(@NonNull final CardType2 type,
                                   @NonNull final Card card,
                                   @Nullable final ContentData data) {
        super.bindCardContent(type, card, data);

        // The button appears only at alert level 1. Any other level, or no data, hides it
        // explicitly, so a card bound again doesn't keep an earlier button.
        if ((data != null) && (data.getAlertLevel() == 1))
            card.showButton(R.string.action_add_to_stock,
                    new AddStockClickListener(this, card));
        else
            card.hideButton();
    }

    /**
     * Invokes the super implementation for adding common options,
     * and then, if the card's type is one of the stock types,
     * adds an "add to stock" and a "clear stock" action;
     * insulin cartridge cards get a "change cartridge" action,
     * and the basis rate card a "show basis rate" action.
     *
     * @param card the card to add options to.
     */
    @Override
    public void onCardAdded(@NonNull final Card card) {
        super.onCardAdded(card);

        // Stock cards get add and clear actions. The other types are handled by the switch below.
        if (Card.isStockType(card.getType())) {
            card.addAction(new CardOption(
                    R.attr.iconAdd,
                    R.string.action_add_to_stock,
                    new AddStockCardClickListener(this, card)
            ));

            card.addAction(new CardOption(
                    R.attr.iconCancel,
                    R.string.action_clear_stock,
                    new ClearStockClickListener(this, card)
            ));
        } else
            switch(card.getType()) {
                case BASIS_RATE:
                    card.addAction(new CardOption(
                            R.attr.iconInsulinPumpBasisRate,
                            R.string.action_show_basis_rate,
                            new BasisRateClickListener2(this)
                    ));

                    break;

                case INSULIN_IN_PUMP:
                case INSULIN_IN_PEN_BOLUS:
                case INSULIN_IN_PEN_CORRECTION:
                case INSULIN_IN_PEN_BASIS: {
                    final int iconId;
                    final int titleId;
                    final int messageId;
                    final int cartridgeIndex;

                    // The outer cases limit this switch to the four cartridge card types, so its
                    // default branch only returns.
                    switch (card.getType())
                    {
                        case INSULIN_IN_PUMP:
                            iconId = R.attr.iconInsulinPumpFill100;
                            titleId = R.string.action_cartridge_pump_change;
                            messageId = R.string.confirm_replace_insulin_cartridge_pump;
                            cartridgeIndex = 5;
                            break;

                        case INSULIN_IN_PEN_BOLUS:
                            iconId = R.attr.iconInsulinPenBolusFill100;
                            titleId = R.string.action_cartridge_bolus_change;
                            messageId = R.string.confirm_replace_insulin_cartridge_bolus;
                            cartridgeIndex = 0;
                            break;

                        case INSULIN_IN_PEN_CORRECTION:
                            iconId = R.attr.iconInsulinPenCorrectionFill100;
                            titleId = R.string.action_cartridge_correction_change;
                            messageId = R.string.confirm_replace_insulin_cartridge_correction;
                            cartridgeIndex = 1;
                            break;

                        case INSULIN_IN_PEN_BASIS:
                            iconId = R.attr.iconInsulinPenBasisFill100;
                            titleId = R.string.action_cartridge_basis_change;
                            messageId = R.string.confirm_replace_insulin_cartridge_basis;
                            cartridgeIndex = 2;
                            break;

                        default:
                            return;
                    }

                    card.addAction(new CardOption(
                            iconId,
                            titleId,
                            new ReplaceCartridgeClickListener2(this, messageId, cartridgeIndex, card)
                    ));

                    break;
                }

                default:
                    break;
            }
    }

    /**
     * Asks the user to confirm clearing the given stock types.
     *
     * @param types the set of one or more stock types, which are set
     * to {@code 0} after confirmation.
     *
     * @return {@code true} if the dialog was shown; {@code false} if a single
     * given type is no stock type.
     */
    boolean confirmClearStock(@NonNull final Set<CardType2> types) {
        final SupplyStock stock = new SupplyStock(getActivity());

        final AlertDialog.Builder builder = BaseUtils.createDialogBuilder(getActivity());

        builder.setTitle(R.string.stock_title_clear);

        // A single type gets its own message. A single type that isn't a stock type returns false
        // without a dialog. Several types, or an empty set, get the generic message without any
        // check.
        if (types.size() == 1)
            for (final CardType2 type : types)
                switch (type) {
                    case STOCK_TEST_STRIPES:
                        builder.setMessage(R.string.stock_clear_test_stripes);
                        break;

                    case STOCK_LANCETS:
                        builder.setMessage(R.string.stock_clear_lancets);
                        break;

                    case STOCK_NEEDLES:
                        builder.setMessage(R.string.stock_clear_needles);
                        break;

                    case STOCK_BOLUS_INSULIN:
                        builder.setMessage(R.string.stock_clear_bolus_insulin);
                        break;

                    case STOCK_CORRECTION_INSULIN:
                        builder.setMessage(R.string.stock_clear_correction_insulin);
                        break;

                    case STOCK_BASIS_INSULIN:
                        builder.setMessage(R.string.stock_clear_basis_insulin);
                        break;

                    case STOCK_PUMP_INSULIN:
                        builder.setMessage(R.string.stock_clear_pump_insulin);
                        break;

                    default:
                        return false;
                }
        else
            builder.setMessage(R.string.stock_clear_selected_items);

        // The stocks are only cleared through the positive button. Cancel merely dismisses the
        // dialog.
        builder.setPositiveButton(R.string.action_reset, new ClearStockConfirmListener(this, types, stock))
                .setNegativeButton(android.R.string.cancel, null)
                .show();

        return true;
    }

    /**
     * Adds consumables to a stock, asking the user to confirm.
     *
     * <p>Asks the user for the quantity to add; the initial quantity
     * is the package size.</p>
     *
     * <p>The neutral button toggles the quantity field between pieces and packages.</p>
     *
     * @param card a {@link Card} whose associated type indicates the kind of stock
     *             to be added.
     *
     * @return {@code true} if the dialog was shown; {@code false} if the card is
     * of no stock type.
     */
    boolean confirmAddStock(@NonNull final Card card) {
        final Context context = this.getActivity();
        final AlertDialog.Builder builder = BaseUtils.createDialogBuilder(context);

        final ExtendedEditText input = new ExtendedEditText(context);

        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.selectAll();
        builder.setView(input);

        // The mode flag is shared by every add-stock dialog. Each new dialog starts in pieces,
        // because the field is prefilled with a piece or cartridge count.
        inPackagesMode = false;

        final int multiplier;
        final int unitNameRes;

        final CardType2 type = card.getType();

        // A fresh stock instance is read per dialog and handed to the confirm listener together
        // with the package size.
        final SupplyStock stock = new SupplyStock(this.getActivity());

        switch (type) {
            case STOCK_TEST_STRIPES:
                builder.setTitle(R.string.test_stripes)
                        .setMessage(R.string.stock_add_test_stripes);

                multiplier = stock.getPackageSizeStrips();

                // The field starts at one package's worth, counted in pieces or cartridges
                // according to the suffix.
                input.setText(Integer.toString(stock.getPackageSizeStrips()));
                input.setSuffix(context.getString(R.string.unit_pieces));
                unitNameRes = R.string.unit_pieces;
                break;

            case STOCK_LANCETS:
                builder.setTitle(R.string.lancets)
                        .setMessage(R.string.stock_add_lancets);

                multiplier = stock.getPackageSizeLancets();

                input.setText(Integer.toString(stock.getPackageSizeLancets()));
                input.setSuffix(context.getString(R.string.unit_pieces));
                unitNameRes = R.string.unit_pieces;
                break;

            case STOCK_NEEDLES:
                builder.setTitle(R.string.needles)
                        .setMessage(R.string.stock_add_needles);

                multiplier = stock.getPackageSizePenNeedles();

                input.setText(Integer.toString(stock.getPackageSizePenNeedles()));
                input.setSuffix(context.getString(R.string.unit_pieces));
                unitNameRes = R.string.unit_pieces;
                break;

            case STOCK_BOLUS_INSULIN:
                builder.setTitle(R.string.insulin_bolus)
                        .setMessage(R.string.stock_add_bolus_insulin);

                multiplier = stock.getPackageSizeCartridges();

                input.setText(Integer.toString(stock.getPackageSizeCartridges()));
                input.setSuffix(context.getString(R.string.unit_cartridges));
                unitNameRes = R.string.unit_cartridges;
                break;

            case STOCK_CORRECTION_INSULIN:
                builder.setTitle(R.string.insulin_correction)
                        .setMessage(R.string.stock_add_correction_insulin);

                multiplier = stock.getPackageSizeCartridges();

                input.setText(Integer.toString(stock.getPackageSizeCartridges()));
                input.setSuffix(context.getString(R.string.unit_cartridges));
                unitNameRes = R.string.unit_cartridges;
                break;

            case STOCK_BASIS_INSULIN:
                builder.setTitle(R.string.insulin_basis)
                        .setMessage(R.string.stock_add_basis_insulin);

                multiplier = stock.getPackageSizeCartridges();

                input.setText(Integer.toString(stock.getPackageSizeCartridges()));
                input.setSuffix(context.getString(R.string.unit_cartridges));
                unitNameRes = R.string.unit_cartridges;
                break;

            case STOCK_PUMP_INSULIN:
                builder.setTitle(R.string.insulin_pump)
                        .setMessage(R.string.stock_add_pump_insulin);

                multiplier = stock.getPackageSizeCartridges();

                input.setText(Integer.toString(stock.getPackageSizeCartridges()));
                input.setSuffix(context.getString(R.string.unit_cartridges));
                unitNameRes = R.string.unit_cartridges;
                break;

            default:
                return false;
        }

        // The neutral button gets a null listener here only so that the button exists. Its real
        // click handler is attached once the dialog is showing.
        builder.setNeutralButton(R.string.action_toggle_pieces_and_packages, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok,
                        new AddStockConfirmListener(
                                this,
                                input,
                                multiplier,
                                type,
                                stock
                        ));

        final AlertDialog alertDialog = builder.create();

        alertDialog.show();

        // The neutral button's listener is set on the button itself, after show(). Before the
        // dialog is shown getButton() yields no button. A listener set through the builder would
        // also dismiss the dialog, while this one keeps it open so the user can toggle units
        // repeatedly.
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
                new StockInputClickListener(
                        this,
                        input,
                        multiplier,
                        unitNameRes
                ));

        return true;
    }

    /** {@inheritDoc} */
    @NonNull
    @Override
    protected CardLoadRequest createLoader(final Context context) {
        // The current unit is passed to the loader, so the loaded amounts match the unit the
        // toggle shows.
        return new CardLoadParams(context, cardResults, getCardManager().getConfigurations(), unit);
    }

}
