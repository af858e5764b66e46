/*
 * Extends Api14 directly and routes the compound drawable setters to the relative TextView
 * variants. In these, the first and third drawables become start and end, so they follow the
 * layout direction. Every other behaviour comes from Api14.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.widget.TextView;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class Api17ViewCompatImpl extends Api14ViewCompatImpl {
    Api17ViewCompatImpl() {
        super();
    }

    @Override
    public void setCompoundDrawables(TextView textView, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if(textView != null) {
            // In a right-to-left layout, left is drawn on the right, because the first argument is
            // treated as start.
            textView.setCompoundDrawablesRelative(left, top, right, bottom);
        }
    }
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(TextView textView, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if(textView != null) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
        }
    }
    @Override
    public void setCompoundDrawablesWithIntrinsicBoundsRes(TextView textView, @DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        if(textView != null) {
            // The resource-id variant works the same way, with ids in place of Drawable objects.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
        }
    }
}
