/*
 * Lazily caches one RenderScript context, together with the blur and 3x3 convolution intrinsics
 * built on it, for the whole process. Each getter creates its object on the first call and returns
 * the stored one after that. The intrinsic getters obtain the context through getRenderScript
 * first. Every failure is logged and returned as null, leaving the field unset so a later call
 * tries again. Callers must therefore be ready for null from any getter.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.ScriptIntrinsicConvolve3x3;
import android.util.Log;

class RenderScriptCache {
    private static RenderScriptCache instance = null;
    protected RenderScript renderScript = null;
    protected ScriptIntrinsicBlur blurScript = null;
    protected ScriptIntrinsicConvolve3x3 convolveScript = null;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static RenderScriptCache getInstance() {
        RenderScriptCache renderScriptCache;
        if (instance == null) {
            renderScriptCache = new RenderScriptCache();
            instance = renderScriptCache;
        } else {
            renderScriptCache = instance;
        }
        return renderScriptCache;
    }

    public RenderScript getRenderScript(Context context) {
        // Below Honeycomb this returns null without trying to create a context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return null;
        }
        if (this.renderScript == null) {
            try {
                this.renderScript = RenderScript.create(context);
            } catch (NoClassDefFoundError e) {
                Log.w("Cache", "Cache.getRenderScript() Cannot find RenderScript class: " + e.getMessage());
            } catch (Exception e) {
                Log.w("Cache", "Cache.getRenderScript() Failed to create RenderScript instance: " + e.getMessage());
            }
        }
        return this.renderScript;
    }

    public ScriptIntrinsicBlur getBlurScript(Context context) {
        if (this.blurScript == null) {
            // With no context the result is null and blurScript stays null, so the next call
            // retries.
            RenderScript script = getRenderScript(context);
            if (script == null) {
                return null;
            }
            try {
                // U8_4 describes four unsigned 8-bit channels per pixel, the RGBA_8888 layout.
                this.blurScript = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
            } catch (Exception e) {
                Log.w("Cache", "initialize() Failed to create ScriptIntrinsicBlur: " + e.getMessage());
                return null;
            }
        }
        return this.blurScript;
    }

    public ScriptIntrinsicConvolve3x3 getConvolveScript(Context context) {
        if (this.convolveScript == null) {
            RenderScript script = getRenderScript(context);
            if (script == null) {
                return null;
            }
            try {
                // Uses the same per-pixel element as the blur script.
                this.convolveScript = ScriptIntrinsicConvolve3x3.create(script, Element.U8_4(script));
            } catch (Exception e) {
                Log.w("Cache", "initialize() Failed to create ScriptIntrinsicConvolve3x3: " + e.getMessage());
                return null;
            }
        }
        return this.convolveScript;
    }
}
