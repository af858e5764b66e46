/*
 * Extends ColorAdjustment with a tint type and an optional extra ColorMatrix, both applied before
 * the inherited red, green, blue and addRGB adjustment. A separately set ColorFilter can take
 * precedence over the inherited one.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;

/**
 * A ColorAdjustment with an optional extra ColorMatrix, a tint type and an optional own ColorFilter.
 */
class ShadowLightingFilter extends ColorAdjustment
{
	protected ColorFilter colorFilter2 = null;
    protected ColorMatrix colorMatrix = null;
    protected int type;

    public ShadowLightingFilter() {
        setParams(0, 0f, 0f, 0f, 0);
    }

    public ShadowLightingFilter(int type, float red, float green, float blue, int addRGB) {
		super(red, green, blue, addRGB);
		this.type = type;
    }

    public void setParams(int type, float red, float green, float blue, int addRGB)
	{
		set(red, green, blue, addRGB);
        this.type = type;
	}

	@Override
	public void applyTo(ColorMatrixBuilder apply)
	{
		// Order matters: the builder post-concatenates colorMatrix, then applies the tint, and
		// only then does the base class add its own adjustment.
		super.applyTo(apply.postConcatMatrix(colorMatrix).applyTint(type));
	}

	public ColorFilter getColorFilter()
	{
		// colorFilter2, when set, overrides the inherited colorFilter.
		return colorFilter2 == null ? colorFilter: colorFilter2;
	}
}
