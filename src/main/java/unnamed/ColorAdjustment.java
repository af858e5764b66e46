/*
 * Holds four float and int values and applies them as brightness, contrast, saturation and hue
 * rotation to a ColorMatrixBuilder in one chained call.
 */
package unnamed;

import android.graphics.ColorMatrixColorFilter;

class ColorAdjustment {
    protected float offsetX;
    protected float offsetY;
    protected float blurRadius;
    protected int color;
    protected ColorMatrixColorFilter colorFilter = null;

    public ColorAdjustment() {
        set(0.0F, 0.0F, 0.0F, 0);
    }

    public ColorAdjustment(float f, float f2, float f3, int i) {
        set(f, f2, f3, i);
    }

    public void set(float f, float f2, float f3, int i) {
        this.offsetX = f;
        this.offsetY = f2;
        this.blurRadius = f3;
        this.color = i;
    }

    public void applyTo(ColorMatrixBuilder colorMatrixBuilder) {
        // The mapping goes by the code and not the field names: blurRadius feeds brightness, color
        // feeds contrast, offsetX feeds saturation and offsetY feeds hue rotation, always in that
        // order.
        colorMatrixBuilder.applyBrightness(this.blurRadius).applyContrast(this.color).applySaturation(this.offsetX).applyHueRotate(this.offsetY);
    }
}
