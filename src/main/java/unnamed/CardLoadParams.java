/*
 * A card load request that also carries a required pieces unit, while the superclass gets the
 * context, the results, the configurations and no activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bralatia.base.units.PiecesUnit;
import com.bralatia.diabetescoach.dynamiclayout.CardResults;

import java.util.HashMap;

public class CardLoadParams extends CardLoadRequest
{
	@NonNull
	final PiecesUnit unit;

	CardLoadParams(@NonNull Context context, CardResults results, HashMap<CardType2, CardConfiguration> displayConfigurations, @NonNull PiecesUnit unit)
	{
		// The cast gives the null argument the type Activity.
		super(context, results, displayConfigurations, (Activity)null);
		this.unit = unit;
	}
}
