/*
 * Click listener that forwards a tap to the home screen fragment's showMealNutrients, passing the
 * card and content data captured at construction.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;

class ShowNutrientsListener implements View.OnClickListener {
    final HomeScreenFragment fragment;
    final Card card;
    final ContentData data;

    ShowNutrientsListener(HomeScreenFragment fragment, Card card, ContentData data) {
        this.fragment = fragment;
        this.card = card;
        this.data = data;
    }

    public void onClick(View v) {
        this.fragment.showMealNutrients(this.card, this.data);
    }
}
