/*
 * Returns a typeface for an integer type code. Codes 0 and 1 give the platform default and default
 * bold. Codes 2 and 3 load Roboto Light and Roboto Thin from assets on first use and keep them in
 * a static cache shared by all callers.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Responsible for loading and caching typefaces.
 */
public final class TypefaceCache {
    /**
     * Keyed by type code and sized for the two asset-backed types.
     */
    private static final SparseArray<Typeface> cachedTypefaces = new SparseArray<>(2);

    public static Typeface getTypeface(final Context context, final int type) {
        Typeface typeFace;
        String assetName;

        if (type == 0) {
            return Typeface.DEFAULT;
        } else if (type == 1) {
            return Typeface.DEFAULT_BOLD;
        } else if (type == 2) {
            typeFace = cachedTypefaces.get(type);
            if (typeFace == null) {
                assetName = "fonts/Roboto-Light.ttf";
            } else {
                return typeFace;
            }
        } else if (type == 3) {
            typeFace = cachedTypefaces.get(type);
            if (typeFace == null) {
                assetName = "fonts/Roboto-Thin.ttf";
            } else {
                return typeFace;
            }
        } else {
            // Any code other than 0 to 3 is rejected, so the cache only ever holds entries for 2
            // and 3.
            throw new IllegalArgumentException("Invalid font type: " + type);
        }

        // Reached only on a cache miss for type 2 or 3; storing the result lets later calls skip
        // the asset read.
        typeFace = Typeface.createFromAsset(context.getAssets(), assetName);
        cachedTypefaces.put(type, typeFace);
        return typeFace;
    }

    public static Typeface getTypefaceWithStyle(final Context context, final int type,
            Typeface originalTypeFace) {
        final int typeFaceStyle = originalTypeFace != null ? originalTypeFace.getStyle() : Typeface.NORMAL;
        // A bold original is returned unchanged. Any other style gets the typeface for the type
        // code, and a null original counts as normal.
        switch (typeFaceStyle) {
            case Typeface.BOLD:
                return originalTypeFace;
        }

        return getTypeface(context, type);

    }
}
