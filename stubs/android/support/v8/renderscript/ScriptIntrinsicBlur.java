// Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlur (RenderScript support library): does no blurring.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Any radius passes; RenderScript requires 0 < r <= 25.
     */
    public void setRadius(float radius) {
    }

    public void setInput(Allocation ain) {
    }

    public void forEach(Allocation aout) {
    }
}
