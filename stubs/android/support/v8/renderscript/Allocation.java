// Stand-in for android.support.v8.renderscript.Allocation (RenderScript support library): holds no pixels, copyTo leaves the bitmap as it is.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    private final Type type;

    Allocation(Type type) {
        this.type = type;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        // Ignores the bitmap; the type has no size.
        return new Allocation(new Type());
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(Bitmap b) {
    }

    public void copyTo(Bitmap b) {
    }
}
