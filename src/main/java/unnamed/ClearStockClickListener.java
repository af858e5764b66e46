/*
 * Handles a tap on a stock card by putting that card's type into a one-element set and passing it
 * to the fragment, which asks for confirmation before clearing.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;

import java.util.HashSet;
import java.util.Set;

class ClearStockClickListener
        implements View.OnClickListener {

    final StockScreenFragment fragment;

    /**
     * The card whose stock is cleared.
     */
    final Card card;

    ClearStockClickListener(final StockScreenFragment fragment, final Card card) {
        this.fragment = fragment;
        this.card = card;
    }

    @Override
    public void onClick(final View v) {
        // The initial capacity is 1 because exactly one card type is added.
        final Set<CardType2> types = new HashSet<>(1);

        types.add(card.getType());

        //! stock cards offer a "clear stock" action
        fragment.confirmClearStock(types);
    }
}
