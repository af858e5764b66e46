/*
 * Carries the inputs for one card load: a context, a copy of the completed results, the per-type
 * configuration map and an optional action-mode host. If copying the results throws a
 * RuntimeException, an empty CardResults is used instead. Once loadSizes has filled per-type
 * widths from a column manager, getCardSize returns them, and it falls back to Card.getCardWidth
 * for any type without one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.CardResults;

import java.util.EnumSet;
import java.util.HashMap;

public class CardLoadRequest {
    /**
     * Null until loadSizes runs, so getCardSize uses the default width for every type until then.
     */
    private  HashMap<CardType2, Integer> cardSizes = null;

    @NonNull
    final Context context;

    final CardResults results;

    final HashMap<CardType2, CardConfiguration> settings;

    @Nullable
    final ActionModeHost host;

    CardLoadRequest(@NonNull Context context, @NonNull CardResults completedResults,
                           @NonNull HashMap<CardType2, CardConfiguration> configurationMap, @Nullable ActionModeHost actionModeHost) {
        this.context = context;
        CardResults results;
        try {
            results = completedResults.copy();
        } catch (RuntimeException ignored) {
            results = new CardResults();
        }
        this.results = results;
        this.settings = configurationMap;
        this.cardSizes = null;
        this.host = actionModeHost;
    }

    CardLoadRequest(@NonNull Context context, @NonNull CardResults completedResults,
                           @NonNull HashMap<CardType2, CardConfiguration> configurationMap, @Nullable Activity actionModeHost) {
        // A null activity, or one that does not implement ActionModeHost, is passed on as a null
        // host.
        this(context, completedResults, configurationMap, actionModeHost instanceof ActionModeHost ? ((ActionModeHost) actionModeHost) : null);
    }

    public int getCardSize(@NonNull CardType2 cardType) {
        // Falls back to Card.getCardWidth when there is no map, no entry for the type, or a stored
        // null.
        Integer width = cardSizes != null && cardSizes.containsKey(cardType) ? cardSizes.get(cardType) : Card.getCardWidth(context, cardType);
        //noinspection ConstantConditions
        return width == null ? Card.getCardWidth(context, cardType) : width;
    }

    void loadSizes(@NonNull CardColumnManager cardManager, @NonNull EnumSet<CardType2> typesToProcess) {
        int size = typesToProcess.size();
        if (cardSizes == null) {
            // Created only once; later calls add or overwrite entries and never clear the old
            // ones.
            cardSizes = new HashMap<>(size);
        }
        for (CardType2 type : typesToProcess) {
            CardLocation loc = cardManager.findCardLocation(type);
            // A type with no location keeps any width stored earlier, or else the default width.
            if (loc != null) {
                cardSizes.put(type, cardManager.getColumnWidth(loc.getColumn(), 0));
            }
        }
    }
}
