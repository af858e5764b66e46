/*
 * Turns the system window insets into margins on the view they are applied to, then consumes them.
 */
package unnamed;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.free.R;

public class WindowInsetsMarginListener
    implements View.OnApplyWindowInsetsListener
{

    public WindowInsetsMarginListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowinsets)
    {
        // Only views whose layout params carry margins are adjusted. Other views keep their
        // layout, but the insets are still consumed below.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
        {
            ViewGroup.MarginLayoutParams marginlayoutparams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            // Reads actionBarOverlaySize from the view's theme, with 0 if it is not set. The
            // TypedArray is recycled right after the single read.
            TypedArray typedarray = view.getContext().obtainStyledAttributes(new int[] { R.attr.actionBarOverlaySize });
            int i = typedarray.getDimensionPixelSize(0, 0);
            typedarray.recycle();
            // The top margin is the status inset minus the overlay size. For example, a 72 px
            // inset with a 56 px overlay gives 16 px. An overlay larger than the inset makes the
            // margin negative.
            marginlayoutparams.topMargin = windowinsets.getSystemWindowInsetTop() - i;
            marginlayoutparams.leftMargin = windowinsets.getSystemWindowInsetLeft();
            marginlayoutparams.rightMargin = windowinsets.getSystemWindowInsetRight();
            marginlayoutparams.bottomMargin = windowinsets.getSystemWindowInsetBottom();
            // The new margins only take effect after a layout pass, which requestLayout schedules.
            view.requestLayout();
        }
        // Consuming the system window insets means the view's children do not receive them again.
        return windowinsets.consumeSystemWindowInsets();
    }

    final MainActivity activity;
}
