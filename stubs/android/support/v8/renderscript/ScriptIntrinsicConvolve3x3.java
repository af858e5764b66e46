// Stand-in for android.support.v8.renderscript.ScriptIntrinsicConvolve3x3 (RenderScript support library): does no convolution.
package android.support.v8.renderscript;

public class ScriptIntrinsicConvolve3x3 {
    public static ScriptIntrinsicConvolve3x3 create(RenderScript rs, Element e) {
        return new ScriptIntrinsicConvolve3x3();
    }

    /**
     * Ignored here, while the library keeps them for forEach.
     */
    public void setCoefficients(float[] v) {
    }

    public void setInput(Allocation ain) {
    }

    public void forEach(Allocation aout) {
    }
}
