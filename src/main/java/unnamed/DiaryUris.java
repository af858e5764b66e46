package unnamed;

import android.net.Uri;

/**
 * The URIs of a data set of the diary provider: its entries, the food amounts of its entries
 * and the food amounts in a time range.
 */
public interface DiaryUris {

    /**
     * @return the URI of the entries of the data set
     */
    Uri getDataUri();

    /**
     * @return the URI of the food amounts of the entries (append an entry ID for one entry)
     */
    Uri getSummaryUri();

    /**
     * @return the URI of the food amounts joined with their foods between the two times
     */
    Uri getRangeUri(long startTime, long endTime);
}
