package unnamed;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.free.R;

/**
 * Applies the system window insets as margins of the view, reduced at the top by the action bar height.
 */
public class EditDiaryInsetsListener implements View.OnApplyWindowInsetsListener {
    final EditDiaryEntryActivity activity;

    public EditDiaryInsetsListener(EditDiaryEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // Only views with margin layout params can be adjusted
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)view.getLayoutParams();

            // Subtract the action bar height from the top inset
            final View actionBar = activity.getToolbarView();
            int actionBarHeight = actionBar == null ? 0 : actionBar.getHeight();

            // Fall back to the theme's action bar overlay size if the height is unknown
            if (actionBarHeight == 0) {
                TypedArray actionBarSize = view.getContext().obtainStyledAttributes(new int[]{ R.attr.actionBarOverlaySize });
                actionBarHeight = actionBarSize.getDimensionPixelSize(0, 0);
                actionBarSize.recycle();
            }

            margins.topMargin = insets.getSystemWindowInsetTop() - actionBarHeight;
            margins.leftMargin = insets.getSystemWindowInsetLeft();
            margins.rightMargin = insets.getSystemWindowInsetRight();
            margins.bottomMargin = insets.getSystemWindowInsetBottom();

            view.requestLayout();
        }

        return insets.consumeSystemWindowInsets();
    }
}
