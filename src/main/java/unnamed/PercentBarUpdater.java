/*
 * Sizes and labels a nutrient's percentage bar once the bar view has a measured width, running as
 * a posted task that re-posts itself until layout has happened. It writes into the holder's bar
 * and text views.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.text.NumberFormat;

class PercentBarUpdater implements Runnable {
	final NutrientListAdapter adapter;
	final View barView;
	final ItemViewHolder2 holder;
	final NutrientItem nutrient;
	final NumberFormat percentFormat;
	final Context context;

	PercentBarUpdater(NutrientListAdapter adapter, View barView, ItemViewHolder2 holder, NutrientItem item, Context context, NumberFormat nf) {
		this.adapter = adapter;
		this.barView = barView;
		this.holder = holder;
		this.nutrient = item;
		this.context = context;
		this.percentFormat = nf;
	}

	@Override
	public void run() {
		int width;
		if ((width = this.barView.getWidth()) == 0) {
			// A zero width means the view has not been laid out yet, so this retries every 100 ms.
			this.barView.postDelayed(this, 100);
		} else {
			// The fraction scales the measured width: 0.25 on a 400 px view gives 100 px.
			this.holder.percentageBackground.getLayoutParams().width = (int) (this.nutrient.minValue * width);
			this.holder.percentageBackground.setVisibility(View.VISIBLE);
			// Volume percentage label or plain percentage
			this.holder.percentageText.setText(nutrient.selected
					? this.context.getString(ResourceIds.value_in_volume_percent, this.nutrient.minValue * 100d)
					: this.percentFormat.format(this.nutrient.minValue));
			this.holder.percentageText.setTypeface(TypefaceCache.getTypeface(this.context, 1));
			this.holder.percentageText.setVisibility(View.VISIBLE);
			// Changing the layout params alone does not resize the view; this lays it out again.
			this.barView.requestLayout();
		}
	}
}
