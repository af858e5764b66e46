/*
 * Bundles a card load request with a pieces unit, a query filter and an index, and gives the base
 * request no activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.bralatia.base.units.PiecesUnit;
import com.bralatia.diabetescoach.dynamiclayout.CardResults;

import java.util.HashMap;

public class ConsumptionCardParams extends CardLoadRequest {
    final PiecesUnit unit;
    final QueryFilter query;
    final int index;

    public ConsumptionCardParams(Context context, CardResults results, HashMap<CardType2, CardConfiguration> cards, PiecesUnit unit, QueryFilter query, int index) {
        // The cast gives the null the Activity type, which picks the matching superclass
        // constructor.
        super(context, results, cards, (Activity) null);
        this.unit = unit;
        this.query = query;
        this.index = index;
    }
}
