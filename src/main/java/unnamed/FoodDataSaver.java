/*
 * Stores each FullFoodData it receives by replacing, not merging: a stored entry with the same row
 * id is deleted first, then the incoming one is saved, both through the given FoodUris.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bralatia.base.food.FullFoodData;

final class FoodDataSaver implements RecordSink<FullFoodData> {
	
	final Context context;
	final FoodUris settings;
	
	FoodDataSaver(Context context, FoodUris settings) {
		this.context = context;
		this.settings = settings;
	}

	@Override
	public void accept(@NonNull FullFoodData food) {
		final FullFoodData existingFood = FullFoodData.loadById(context, food.rowId, settings);
		if (existingFood != null) existingFood.delete2(context, settings);
		food.save(context, settings);
	}

}
