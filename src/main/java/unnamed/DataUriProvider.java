package unnamed;

import android.net.Uri;

/**
 * {@link DiaryUris} implementation that provides two main URIs
 */
public class DataUriProvider implements DiaryUris {

	private final String key;
	private Uri dataUri = null, summaryUri = null;

	/**
	 * Construct new {@link DataUriProvider} with a given key. This string will be used to
	 * generate the Uris.
	 *
	 * @param key used to build the URIs
	 */
	public DataUriProvider(String key) {
		this.key = key;
	}

	/**
	 * Returns the main Uri for the represented data set, built once and then reused.
	 *
	 * @return an {@link Uri} that is used to access the data behind this definition
	 */
	@Override
	public Uri getDataUri() {
		if(dataUri == null) dataUri = DiaryQueries.diaryUri(key);
		return dataUri;
	}

	/**
	 * Returns the Uri through which summaries for the represented data set can be accessed
	 *
	 * @return an {@link Uri} that is used to access summaries behind the data
	 */
	@Override
	public Uri getSummaryUri() {
		if(summaryUri == null) summaryUri = DiaryFoodContract.getDiaryFoodsUri(key);
		return summaryUri;
	}

	/**
	 * Returns a Uri that is limited to the given time range.
	 *
	 * @param startTime         beginning of time range to be used
	 * @param endTime           end of time range to be used
	 * @return a {@link Uri} that yields the particular time range result
	 */
	@Override
	public Uri getRangeUri(long startTime, long endTime) {
		return DiaryFoodContract.getDiaryFoodsUriByTimeSpan(key, startTime, endTime);
	}

}
