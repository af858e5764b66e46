/*
 * Rebuilds a card column layout from the column-to-card mapping held by CardColumnManager, as a
 * Runnable so it can be posted to run later. It first switches off transitions on the container
 * and on each child column, then fills every known column with cards, reusing instances from the
 * supplied map and creating the missing ones. Each card gets its configuration before it is added.
 * At the end it posts a visibility pass, may scroll to the top, closes the update on the manager
 * and tells any listener that loading has finished.
 */
package unnamed;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.dynamiclayout.Card;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class CardRefreshRunnable implements Runnable {
    final CardColumnManager presenter;
    /**
     * Maps a card type to an already built Card that can be reused; it may be null, and then every
     * card is created anew.
     */
    final HashMap cards;

    CardRefreshRunnable(CardColumnManager presenter, HashMap cards) {
        this.presenter = presenter;
        this.cards = cards;
    }

    public void run() {
        ViewGroup column = presenter.columnContainer;
        // Transitions are turned off on the container and each child before cards are added, so
        // the bulk insert is not animated.
        CardColumnManager.setColumnTransitions(column, false);
        // Taken before any card is added, so it counts only the column views that existed
        // beforehand; the same value goes to ChildVisibilityRunnable.
        int viewCount = column.getChildCount();

        int i;
        ViewGroup view;
        for(i = 0; i < viewCount; ++i) {
            view = (ViewGroup)column.getChildAt(i);
            if(view != null) {
                CardColumnManager.setColumnTransitions(view, false);
            }
        }

        CardColumnManager list = this.presenter;
        SparseArray map = list.cardsByColumn;
        // A null mapping gives a size of zero, so no column is filled but the finishing steps
        // still run.
        int cardsByColumnSize = map == null?0:map.size();

        int index;
        for(index = 0; index < cardsByColumnSize; ++index) {
            int column1 = map.keyAt(index);
            List cardsInColumn = (List)map.valueAt(index);
            ViewGroup columnLayout = list.getColumnAt(column1);
            // Columns with no layout view are skipped along with all their cards.
            if(columnLayout != null) {
                Iterator iterator = cardsInColumn.iterator();

                while(iterator.hasNext()) {
                    ViewOrderData card = (ViewOrderData)iterator.next();
                    CardType2 cardType = card.view;
                    // Only card types in availableCardTypes are placed; any other entry is dropped
                    // without error.
                    if(list.availableCardTypes.contains(cardType)) {
                        Card cardToAdd = this.cards == null?null:(Card)this.cards.get(cardType);
                        if(cardToAdd == null) {
                            cardToAdd = list.createCard(cardType, columnLayout);
                        }

                        // createCard can also return null, and in that case the entry is skipped.
                        if(cardToAdd != null) {
                            CardConfiguration options = card.options;
                            cardToAdd.setConfiguration(options);
                            // The configuration is applied to the card first, and only then is the
                            // manager told, so it sees the card's new options.
                            list.onCardConfigChanged(cardToAdd, options);
                            list.addCardToColumn(columnLayout, cardToAdd, -1);
                        }
                    }
                }
            }
        }

        column.post(new ChildVisibilityRunnable(this, column, viewCount));
        if(Settings.getInstance2(list.context).isShowCardInfoCard()) {
            list.getScrollView().scrollTo(0, 0);
        }

        list.endUpdate();
        if(list.listener != null) {
            list.listener.onLoadFinished();
        }

    }
}
