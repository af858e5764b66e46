package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;

class AddStockClickListener
        implements View.OnClickListener {

    final StockScreenFragment fragment;

    /**
     * The card whose stock is added to.
     */
    final Card card;

    AddStockClickListener(final StockScreenFragment fragment, final Card card) {
        this.fragment = fragment;
        this.card = card;
    }

    @Override
    public void onClick(final View v) {
        //! the card's "add to stock" button was clicked
        fragment.confirmAddStock(card);
    }

}
