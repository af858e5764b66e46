/*
 * Reads three text colour lists from the context's theme once, in the constructor, into public
 * fields.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import com.bralatia.diabetescoach.free.R;

/** Resolves the theme's secondary and low-emphasis text colours */
public class FillDrawable {
    public final ColorStateList textColorSecondary;
    public final ColorStateList textColorLow;
    public final ColorStateList textColorVeryLow;

    public FillDrawable(Context context) {
        // The array order fixes the indices read below: 0 secondary, 1 low, 2 very low; an
        // attribute the theme lacks yields null.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{ android.R.attr.textColorSecondary, R.attr.colorTextLow, R.attr.colorTextVeryLow });
        textColorSecondary = ta.getColorStateList(0);
        textColorLow = ta.getColorStateList(1);
        textColorVeryLow = ta.getColorStateList(2);
        ta.recycle();
    }
}
