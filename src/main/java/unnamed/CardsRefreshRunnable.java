/*
 * Posted work that refreshes a group of cards: the presenter's weights are recalculated once, then
 * each card in the collection re-runs its layout.
 */
package unnamed;

import com.bralatia.diabetescoach.dynamiclayout.Card;

import java.util.Collection;
import java.util.Iterator;

class CardsRefreshRunnable implements Runnable {
    final CardColumnManager presenter;
    final Collection cards;

    CardsRefreshRunnable(CardColumnManager presenter, Collection cards) {
        this.presenter = presenter;
        this.cards = cards;
    }

    public void run() {
        this.presenter.updateWeights();
        Iterator iterator = this.cards.iterator();

        while(iterator.hasNext()) {
            // The collection is raw, so every element must be a Card or the cast throws.
            Card card = (Card)iterator.next();
            card.updateLayout();
        }

    }
}
