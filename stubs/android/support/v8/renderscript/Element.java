// Stand-in for android.support.v8.renderscript.Element (RenderScript support library).
package android.support.v8.renderscript;

public class Element {
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
