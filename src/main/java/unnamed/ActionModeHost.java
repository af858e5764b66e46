package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A host (activity or fragment) that hands out the prognosis caches it keeps.
 */
public interface ActionModeHost {
    @Nullable
    CacheHolder getCacheHolder();

    @NonNull
    CacheHolder getCacheHolder(@NonNull Context context);
}
