/*
 * Removes its Card from the enclosing column through the card's host when clicked. Without a
 * ViewGroup parent it only logs a warning.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bralatia.diabetescoach.dynamiclayout.Card;

public class CardRemoveClickListener implements View.OnClickListener
{
    final Card card;

    public CardRemoveClickListener(Card card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        final ViewParent parent = card.getParent();
        // A null parent also fails instanceof, so it ends in the warning branch.
        if (parent instanceof ViewGroup) {
            Card.getHost(card).removeCardFromColumn((ViewGroup) parent, card);
        } else {
            Log.w("Card", "Card has no parent, cannot remove");
        }
    }
}
