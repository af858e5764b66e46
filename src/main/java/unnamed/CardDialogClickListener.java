/*
 * Dialog click listener that holds a card, column manager, view and type from construction and
 * hands all four to Card.saveConfiguration when clicked.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;

public class CardDialogClickListener implements DialogInterface.OnClickListener {
    final Card card;
    final CardColumnManager target;
    final View view;
    final CardType2 type;

    public CardDialogClickListener(Card card, CardColumnManager target, View view, CardType2 type) {
        this.card = card;
        this.target = target;
        this.view = view;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int index) {
        // The index argument is ignored, so every dialog button or item triggers this same call.
        Card.saveConfiguration(target, view, card, type);
    }
}
