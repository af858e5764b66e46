package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;

/**
 * Runs the next layout step of a card once the card was laid out.
 */
public class LayoutChangeListener implements View.OnLayoutChangeListener {
	final Card card;
	final int step;

	public LayoutChangeListener(Card card, int step) {
		this.card = card;
		this.step = step;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		v.removeOnLayoutChangeListener(this);
		Card.relayoutLater(card, step);
	}
}
