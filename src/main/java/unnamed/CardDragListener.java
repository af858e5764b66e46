/*
 * Handles drag events on the card container and reacts only to drags whose local state is a Card.
 * While the pointer is within an eighth of the scroll view's height from its top or bottom edge,
 * the view scrolls. On a drop, the target column is found by screen x and the slot by screen y.
 * The card view is then moved there and the manager is told through onCardMoved.
 */
package unnamed;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.bralatia.diabetescoach.dynamiclayout.Card;

import java.util.List;

/**
 * Drag listener of the card scroll container: scrolls near its edges while a card is dragged and
 * moves the dropped card into the column and position under the drop point.
 */
class CardDragListener implements View.OnDragListener {
	final CardColumnManager manager;

	CardDragListener(CardColumnManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// Returning false for a drag that does not carry a card stops further events of that drag
		// from reaching this view.
		if (!(event.getLocalState() instanceof Card))
			return false;
		final Card card = (Card) event.getLocalState();

		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
		case DragEvent.ACTION_DRAG_ENTERED:
		case DragEvent.ACTION_DRAG_EXITED:
		case DragEvent.ACTION_DRAG_ENDED:
			// Returning true, above all for STARTED, keeps location and drop events coming.
			return true;

		case DragEvent.ACTION_DRAG_LOCATION: {
			ScrollView scrollView = manager.getScrollView();
			if (scrollView != null) {
				// Example: a height of 800 gives an edge of 100, so a pointer at y 50 scrolls up
				// by 50 pixels.
				int edge = scrollView.getHeight() / 8;
				if (event.getY() < edge)
					scrollView.smoothScrollBy(0, -edge / 2);
				else if (event.getY() > scrollView.getHeight() - edge)
					scrollView.smoothScrollBy(0, edge / 2);
			}
			return true;
		}

		case DragEvent.ACTION_DROP:
			return dropCard(v, card, event.getX(), event.getY());

		default:
			return false;
		}
	}

	private boolean dropCard(View v, Card card, float x, float y) {
		if (!(card.getParent() instanceof ViewGroup))
			return false;

		int[] origin = new int[2];
		v.getLocationOnScreen(origin);
		// Drop coordinates are relative to v. They are turned into screen coordinates so they can
		// be compared with the columns and cards, which are measured the same way.
		final float screenX = origin[0] + x;
		final float screenY = origin[1] + y;

		// the column under the drop point
		ViewGroup target = null;
		int[] location = new int[2];
		List<ViewGroup> columns = manager.getColumns();
		for (ViewGroup column : columns) {
			column.getLocationOnScreen(location);
			if (screenX >= location[0] && screenX < location[0] + column.getWidth()) {
				target = column;
				break;
			}
		}
		if (target == null)
			return false;

		// the position in the column: before the first card whose middle is below the drop point
		int newPosition = target.getChildCount();
		for (int i = 0; i < target.getChildCount(); ++i) {
			View child = target.getChildAt(i);
			child.getLocationOnScreen(location);
			if (screenY < location[1] + child.getHeight() / 2f) {
				newPosition = i;
				break;
			}
		}

		ViewGroup oldColumn = (ViewGroup) card.getParent();
		int oldPosition = oldColumn.indexOfChild(card);
		// Within one column, removing the card shifts the later cards up by one. For example, a
		// card at index 1 dropped before the card at index 4 ends up at index 3.
		if (oldColumn == target && newPosition > oldPosition)
			--newPosition;
		// A drop onto the card's own slot is still reported as handled.
		if (oldColumn == target && newPosition == oldPosition)
			return true;

		oldColumn.removeView(card);
		// min keeps the insert index within the column's current child count.
		target.addView(card, Math.min(newPosition, target.getChildCount()));
		manager.onCardMoved(card, oldColumn, oldPosition, target, newPosition);
		return true;
	}
}
