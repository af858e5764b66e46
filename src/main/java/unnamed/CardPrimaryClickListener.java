/*
 * Click handler that opens the help dialog of the Card it was built with, whatever view was
 * clicked.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;

public class CardPrimaryClickListener implements View.OnClickListener
{
    final Card card;

    public CardPrimaryClickListener(Card card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        card.showHelpDialog();
    }
}
