package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

/**
 * Holds two prognosis caches: a base one and an extended one that looks four hours
 * further ahead and builds on the result of the base cache.
 */
public class CacheHolder {

	@Nullable protected PrognosisCache baseCache = null, extendedCache = null;
	@NonNull protected final DataProvider cacheStore;

	public CacheHolder(@NonNull final DataProvider cacheStore) {
		this.cacheStore = cacheStore;
	}

	@NonNull
	public PrognosisCache getBaseCache() {
		if(baseCache == null) baseCache = new PrognosisCache(cacheStore, 0L);
		return baseCache;
	}

	@NonNull
	public PrognosisCache getExtendedCache() {
		if(extendedCache == null) extendedCache = new PrognosisCache(cacheStore, 4 * DateUtils.HOUR_IN_MILLIS, getBaseCache());
		return extendedCache;
	}

	/**
	 * Invalidates both caches, if they exist.
	 *
	 * @param all {@code true} to drop the cached results regardless of their age
	 */
	public void invalidate(final boolean all) {
		if(baseCache != null) baseCache.invalidate(all);
		if(extendedCache != null) extendedCache.invalidate(all);
	}

}
