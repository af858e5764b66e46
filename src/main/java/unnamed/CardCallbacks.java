/*
 * Callbacks that report each change to a card as it happens: the card is added, configured, moved,
 * has new content, is expanded or collapsed, is shown or hidden, or is removed. Three further
 * calls cover the layout as a whole.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;

public interface CardCallbacks {
    void onCardAdded(@NonNull Card card);

    void onCardConfigured(@NonNull Card card, @Nullable CardConfiguration configuration);

    /**
     * The card leaves fromColumn at fromIndex and lands in toColumn at toIndex. Both may be the
     * same column.
     */
    void onCardMoved(@NonNull Card card, ViewGroup fromColumn, int fromIndex, ViewGroup toColumn, int toIndex);

    void onCardContentChanged(@NonNull Card card, @Nullable ContentData contentData);

    void onCardExpandedChanged(@NonNull Card card, boolean expanded);

    void onCardVisibilityChanged(@NonNull Card card, boolean visible, boolean animate);

    void onCardRemoved(@NonNull Card card);

    void onLayoutInvalidated();

    void onCardsUpdated();

    void onLoadFinished();
}
