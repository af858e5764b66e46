package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.dynamiclayout.Card;

/**
 * Where a card sits in a {@link CardColumnManager}: the card, its column and its index in the column.
 */
public class CardLocation {
    @NonNull
    final Card card;
    final int column;
    final int index;

    CardLocation(@NonNull Card card, int column, int index) {
        this.card = card;
        this.column = column;
        this.index = index;
    }

    public int getColumn() {
        return column;
    }
}
