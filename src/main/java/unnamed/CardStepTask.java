/*
 * Runnable that calls applyLayout on its Card with the stored index plus one, so index 2 applies
 * 3.
 */
package unnamed;

import com.bralatia.diabetescoach.dynamiclayout.Card;

public class CardStepTask implements Runnable
{
    final Card card;
    final int index;

    public CardStepTask(Card card, int index) {
        this.card = card;
        this.index = index;
    }

    @Override
    public void run() {
        card.applyLayout(index + 1);
    }
}
