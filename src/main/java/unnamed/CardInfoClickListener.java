/*
 * Click handler that asks the card's host to remove the info card by its card type, whatever view
 * was clicked.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;

public class CardInfoClickListener implements View.OnClickListener
{
    final Card card;

    public CardInfoClickListener(Card card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        Card.getHost(card).removeCard(CardType2.CARD_INFO);
    }
}
