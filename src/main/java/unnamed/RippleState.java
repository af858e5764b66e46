/*
 * Constant state shared by RippleDrawableCompat drawables, holding hover and focus flags, the
 * hotspot, radius, visibility, enablement and color. Each newDrawable call builds a new drawable
 * around this same instance.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bralatia.base.support.drawables.RippleDrawableCompat;

public final class RippleState extends Drawable.ConstantState {
    public boolean hoverEnabled = true;
    public boolean focusEnabled = true;
    /**
     * Both hotspot coordinates start at -1 until setHotspot is called.
     */
    public float hotspotX = -1.0f;
    public float hotspotY = -1.0f;
    public float maxRadius = 50.0f;
    public boolean visible = true;
    public boolean enabled = true;
    public int color = 520093696;
    private View view = null;

    public void setHotspot(float x, float y) {
        this.hotspotX = x;
        this.hotspotY = y;
    }

    public Drawable newDrawable() {
        return new RippleDrawableCompat(this, null);
    }

    public int getChangingConfigurations() {
        // Returning 0 reports no configuration changes for this state.
        return 0;
    }

    /**
     * The Resources argument is ignored, so this gives the same result as the no-argument
     * overload.
     */
    public Drawable newDrawable(Resources res) {
        return new RippleDrawableCompat(this, null);
    }

    public static View getView(RippleState state) {
        return state.view;
    }

    /**
     * Returns the view it just stored.
     */
    public static View setView(RippleState state, View view) {
        state.view = view;
        return view;
    }
}
