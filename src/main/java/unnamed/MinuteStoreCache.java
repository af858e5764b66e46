/*
 * One static HashMap from CacheKey to MinuteValueStore, created with capacity 30.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.AbstractMap;
import java.util.HashMap;

final class MinuteStoreCache {
    @NonNull
    final static AbstractMap<CacheKey, MinuteValueStore> cache =
            new HashMap<>(30);
}
