/*
 * Adapts the inherited clip-offset handling to the Lollipop nested-scroll API. It reads the
 * supported axes from the host ViewGroup and passes fling values and per-view clipping straight to
 * the base class's setClipOffset and clipViewToOffset.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HideOffsetHelperLollipop extends NestedScrollParentBase {
    public HideOffsetHelperLollipop(ViewGroup host) {
        super(host);
    }

    public int getSupportNestedScrollAxes() {
        // ViewGroup.getNestedScrollAxes exists only from API 21, which is why the class carries
        // the Lollipop TargetApi.
        return this.host.getNestedScrollAxes();
    }

    public void onFling(float clip) {
        setClipOffset(clip);
    }

    protected void applyClipOffset(View view, float effectiveHide) {
        clipViewToOffset(view, effectiveHide);
    }
}
