/*
 * Runnable that shows a card's progress bar, inflating it from the card's view stub on the first
 * run and storing it on the card so that later runs reuse it.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.ProgressBar;

import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.free.R;

public class ShowProgressBarTask implements Runnable
{
    final Card card;

    public ShowProgressBarTask(Card card) {
        this.card = card;
    }

    @Override
    public void run() {
        ProgressBar pb = Card.getProgressBar(card);
        if (pb == null) {
            ViewStub stub = (ViewStub) card.findViewById(R.id.card_content_progress_bar_stub);
            // Without a stub there is nothing to inflate, so the task does nothing.
            if (stub == null) {
                return;
            }
            pb = (ProgressBar) stub.inflate();
            Card.setProgressBar(card, pb);
            stub.setVisibility(View.VISIBLE);
        }
        BaseUtils.showView(pb);
        // Starting the animator is limited to Ice Cream Sandwich and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewPropertyAnimator anim = pb.animate();
            if (anim != null) anim.start();
        }
    }
}
