/*
 * Makes setViewVisibility fade the view with a ViewPropertyAnimator. The last requested alpha is
 * cached in a view tag, so repeated identical calls do nothing.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class Api12ViewCompatImpl extends Api11ViewCompatImpl {
    Api12ViewCompatImpl() {
        super();
    }

    @Override
    public void setViewVisibility(View view, float alpha) {
        Object object0 = view.getTag(ViewIds.tag_children_alpha);
        // An absent tag or a different cached value starts the fade, and the tag is updated right
        // after, so a second call with the same alpha does not restart it.
        if((!(object0 instanceof Float)) || ((Float)object0).floatValue() != alpha) {
            view.animate().alpha(alpha);
            view.setTag(ViewIds.tag_children_alpha, Float.valueOf(alpha));
        }
    }
}
