/*
 * Draws a circular button face with a soft radial shadow around it, centred on the owning
 * CircleButton. onResize rebuilds the gradient shader from the button's current size, and draw
 * paints the shadow ring and then the face.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.shapes.OvalShape;

import com.bralatia.base.widgets.CircleButton;

public class ButtonShadowShape extends OvalShape {
    final CircleButton button;
    private final Paint shadowPaint = new Paint();
    private final int shadowSpread;
    private final int shadowDiameter;

    public ButtonShadowShape(CircleButton button, int shadowSpread, int shadowDiameter) {
        this.button = button;
        this.shadowSpread = shadowSpread;
        this.shadowDiameter = shadowDiameter;
    }

    @Override
    protected void onResize(float f, float f2) {
        super.onResize(f, f2);
        int width = this.button.getWidth();
        int height = this.button.getHeight();
        float f3 = ((float) this.shadowDiameter) / ((float) width);
        this.shadowPaint.setShader(new RadialGradient((float) (width >> 1), (float) (height >> 1), (float) ((this.shadowDiameter >> 1) + this.shadowSpread), new int[]{1023410176, 0}, new float[]{f3, 1.0f}, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        int width = this.button.getWidth();
        int height = this.button.getHeight();
        // The shadow circle is drawn first so that the smaller face circle, painted second with
        // the caller's paint, covers its centre and leaves only the outer ring visible.
        canvas.drawCircle((float) (width >> 1), (float) (height >> 1), (float) ((this.shadowDiameter >> 1) + this.shadowSpread), this.shadowPaint);
        canvas.drawCircle((float) (width >> 1), (float) (height >> 1), (float) (this.shadowDiameter >> 1), paint);
    }
}
