/*
 * Applies a confirmed clear-stock choice. Each selected card type sets its matching counter in the
 * supply stock to zero. The stock is then saved through the fragment's activity, and the fragment
 * refreshes its preferences.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.Set;

class ClearStockConfirmListener
        implements DialogInterface.OnClickListener {
    /**
     * A reference to the fragment.
     */
    final StockScreenFragment fragment;

    /**
     * A reference to the set.
     */
    final Set selectedTypes;

    /**
     * A reference to the stock.
     */
    final SupplyStock stock;

    ClearStockConfirmListener(final StockScreenFragment fragment,
                              final Set selectedTypes,
                              final SupplyStock stock) {
        this.fragment = fragment;
        this.selectedTypes = selectedTypes;
        this.stock = stock;
    }

    /**
     * Clears the stock and refreshes the screen.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Items are cast to CardType2 because the raw Set has no element type. A type without a
        // stock counter returns from the method at once, so nothing is saved or refreshed, even
        // for counters already zeroed earlier in the loop.
        for (final Object selectedItem : selectedTypes)
            switch ((CardType2)selectedItem)
            {
                case STOCK_TEST_STRIPES:
                    stock.stripStock = 0;
                    break;

                case STOCK_LANCETS:
                    stock.lancetStock = 0;
                    break;

                case STOCK_NEEDLES:
                    stock.penNeedleStock = 0;
                    break;

                case STOCK_BOLUS_INSULIN:
                    stock.bolusCartridgeStock = 0;
                    break;

                case STOCK_CORRECTION_INSULIN:
                    stock.correctionCartridgeStock = 0;
                    break;

                case STOCK_BASIS_INSULIN:
                    stock.basisCartridgeStock = 0;
                    break;

                case STOCK_PUMP_INSULIN:
                    stock.pumpCartridgeStock = 0;
                    break;

                default:
                    return;
            }

        // Saving uses the fragment's activity as its context. It is reached only when every
        // selected type matched a case.
        stock.saveState(fragment.getActivity());

        fragment.refreshPreferences();
    }
}
