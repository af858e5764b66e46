/*
 * A Scroller whose scrolls always last the configured duration, which starts at 1000 ms, whatever
 * duration the caller asks for.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {
    private int duration = 1000;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int i) {
        this.duration = i;
    }

    public void startScroll(int i, int i2, int i3, int i4, int i5) {
        // The fifth argument is ignored in favour of the stored duration, so setDuration must be
        // called before the scroll starts.
        super.startScroll(i, i2, i3, i4, this.duration);
    }
}
