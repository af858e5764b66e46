/*
 * Gives the content authority and the content Uris for diary data, with a list Uri and a per-id
 * Uri for statistics, bolus, correction and basal.
 */
package unnamed;

import android.net.Uri;

public interface DiaryUriProvider
	{
	String getAuthority();

	Uri getStatisticsUri();

	Uri getStatisticsUriById(long id);

	Uri getBolusUri();

	Uri getBolusUriById(long id);

	Uri getCorrectionUri();

	Uri getCorrectionUriById(long id);

	Uri getBasalUri();

	Uri getBasalUriById(long id);

	Uri getSettingsUri();

	Uri getProfileUri();

	Uri getFoodUri();

	Uri getEntryUri(long id);

	Uri getLogUri();
	}
