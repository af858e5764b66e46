package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.util.List;

/**
 * Caches a computed {@link Reading} for a time horizon ahead of now. If a parent cache is
 * given, the result is advanced from the parent's result instead of being computed from scratch.
 */
public class PrognosisCache {

	@NonNull protected final DataProvider cacheStore;
	@Nullable protected final PrognosisCache parent;
	private final long horizonMillis;

	public PrognosisCache(@NonNull final DataProvider cacheStore, final long horizonMillis) {
		this.cacheStore = cacheStore;
		this.horizonMillis = horizonMillis;
		parent = null;
	}

	public PrognosisCache(@NonNull DataProvider cacheStore, long horizonMillis, @NonNull PrognosisCache parent) {
		this.cacheStore = cacheStore;
		this.horizonMillis = horizonMillis;
		this.parent = parent;
	}

	private long myCachedAtTime = -1L;
	@NonNull private final Long2IntAVLTreeMap impactBucketMap = new Long2IntAVLTreeMap();
	@Nullable private Reading myCachedResult = null;

	/**
	 * Drops the cached result and clears the underlying data provider's cache.
	 *
	 * @param alsoPropagate if {@code true}, drops it regardless of age; otherwise only if older than 5 seconds
	 */
	public void invalidate(boolean alsoPropagate) {
		if(alsoPropagate) {
			myCachedResult = null;
			myCachedAtTime = -1L;
			cacheStore.clearCache();
		} else if(System.currentTimeMillis() - myCachedAtTime > 5000L) {
			myCachedResult = null;
			myCachedAtTime = -1L;
			cacheStore.clearCache();
		}
	}

	@NonNull
	public DataProvider getCacheStore() {
		return cacheStore;
	}

	/**
	 * Returns the last computed {@link Reading} from this cache.
	 * The result is recomputed when none is cached or the cached one is older than <b>30 seconds</b>.
	 *
	 * @return a non-null instance of {@link Reading}
	 */
	@NonNull
	public Reading getResult() {
		Reading output = null;
		if(myCachedResult == null) output = compute();
		else if(System.currentTimeMillis() - myCachedAtTime > 30000L) output = compute();
		else return myCachedResult;
		return output;
	}

	@NonNull
	private Reading compute() {
		final long now = System.currentTimeMillis(), until = now + horizonMillis;
		final Long2IntAVLTreeMap buckets = this.impactBucketMap;
		buckets.clear();
		Reading result;
		Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts = ActivityImpact.loadImpacts(cacheStore.getContext(), until, until, -1L, buckets, cacheStore);
		myCachedAtTime = now;
		if(parent != null) {
			final Reading last = parent.getResult();
			result = InsulinCurveCalculator.advanceStatus(last.getEndTime(), last, until, impacts, cacheStore);
		} else {
			result = InsulinCurveCalculator.calculateStatusFromMaps(until, buckets, impacts, cacheStore);
		}
		myCachedResult = result;
		return result;
	}

}
