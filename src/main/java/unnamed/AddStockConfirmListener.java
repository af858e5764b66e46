package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.bralatia.base.widgets.ExtendedEditText;

class AddStockConfirmListener
        implements DialogInterface.OnClickListener {
    /**
     * A reference to the fragment.
     */
    final StockScreenFragment fragment;

    /**
     * The amount field.
     */
    final ExtendedEditText input;

    /**
     * The package size, by which an amount in packages is multiplied.
     */
    final int multiplier;

    /**
     * The type of the stock.
     */
    final CardType2 type;

    /**
     * A reference to the stock.
     */
    final SupplyStock stock;

    AddStockConfirmListener(final StockScreenFragment fragment,
                            final ExtendedEditText input,
                            final int multiplier,
                            final CardType2 type,
                            final SupplyStock stock) {
        this.fragment = fragment;
        this.input = input;
        this.multiplier = multiplier;
        this.type = type;
        this.stock = stock;
    }

    /**
     * Adds the entered quantity of consumables to the stock.
     *
     * <p>Interprets a content of {@link #input} as quantity of consumables
     * to be added to stock.</p>
     *
     * @param dialog the dialog originating the event.
     *
     * @param which which button was clicked
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final CharSequence str = input.getText();

        if (!TextUtils.isEmpty(str)) {
            int addedStock = 0;

            try {
                addedStock = Integer.parseInt(str.toString());
            } catch (NumberFormatException e) {
            }

            final int amountAdded = (fragment.inPackagesMode ? addedStock * multiplier : addedStock);

            switch (type) {
                case STOCK_TEST_STRIPES:
                    stock.stripStock += amountAdded;
                    break;

                case STOCK_LANCETS:
                    stock.lancetStock += amountAdded;
                    break;

                case STOCK_NEEDLES:
                    stock.penNeedleStock += amountAdded;
                    break;

                case STOCK_BOLUS_INSULIN:
                    stock.bolusCartridgeStock += amountAdded;
                    break;

                case STOCK_CORRECTION_INSULIN:
                    stock.correctionCartridgeStock += amountAdded;
                    break;

                case STOCK_BASIS_INSULIN:
                    stock.basisCartridgeStock += amountAdded;
                    break;

                case STOCK_PUMP_INSULIN:
                    stock.pumpCartridgeStock += amountAdded;
                    break;

                default:
                    break;
            }

            stock.saveState(fragment.getActivity());

            fragment.refreshPreferences();
        }
    }
}
