/*
 * Click handler that opens the configuration dialog of the Card it was built with, ignoring the
 * clicked view.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;

public class CardSecondaryClickListener implements View.OnClickListener
{
    final Card card;

    public CardSecondaryClickListener(Card card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        card.showConfigDialog();
    }
}
