// Stand-in for android.support.v8.renderscript.RenderScript (RenderScript support library): a plain context object, nothing is rendered.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context ctx) {
        return new RenderScript();
    }
}
