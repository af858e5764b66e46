/*
 * Click handler that asks the card's host to remove the card of type PRO_FLAVOR_REQUIRED, ignoring
 * which view was clicked.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;

public class ProFlavorClickListener implements View.OnClickListener
{
    final Card card;

    public ProFlavorClickListener(Card card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        Card.getHost(card).removeCard(CardType2.PRO_FLAVOR_REQUIRED);
    }
}
