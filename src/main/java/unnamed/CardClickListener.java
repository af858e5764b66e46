/*
 * Click listener that opens the fragment's meal edit dialog for one card, passing along the card
 * and content data that were bound when the listener was created.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;

class CardClickListener implements View.OnClickListener {

    final HomeScreenFragment fragment;
    final Card card;
    final ContentData data;

    CardClickListener(HomeScreenFragment fragment, Card card, ContentData data) {
        this.fragment = fragment;
        this.card = card;
        this.data = data;
    }

    @Override
    public void onClick(View view) {
    	fragment.showEditMealDialog(card, data);
    }


}
