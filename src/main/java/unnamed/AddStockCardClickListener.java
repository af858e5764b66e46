package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;

class AddStockCardClickListener
        implements View.OnClickListener {
    /**
     * We need to call this fragment's method {@link StockScreenFragment#confirmAddStock(Card)}.
     */
    final StockScreenFragment fragment;

    /**
     * This card corresponds to the icon.
     */
    final Card card;

    AddStockCardClickListener(final StockScreenFragment fragment, final Card card) {
        this.fragment = fragment;
        this.card = card;
    }

    @Override
    public void onClick(final View v) {
        //! the card's "add to stock" action was chosen
        fragment.confirmAddStock(card);
    }
}
