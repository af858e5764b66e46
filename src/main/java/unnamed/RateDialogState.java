package unnamed;

import android.text.format.DateUtils;

public class RateDialogState {
	public static final RateDialogState UNSET = new RateDialogState(-1, -1, -1, -1);
	final long launchCount;

	final long firstLaunchTime;
	final long rateLaterLaunchCount;

	final long rateLaterTime;

	public RateDialogState(long launchCount, long firstLaunchTime, long rateLaterLaunchCount, long rateLaterTime) {
		this.launchCount = launchCount;
		this.firstLaunchTime = firstLaunchTime;
		this.rateLaterLaunchCount = rateLaterLaunchCount;
		this.rateLaterTime = rateLaterTime;
	}

	/**
	 * Check if the rate dialog setting requirements have been met
	 *
	 * @return true if the rate dialog is due
	 */
	public boolean isRateDialogDue() {
		return meetsRateCondition(10, 5, 5, 3);
	}

	/**
	 * Check if the rate dialog setting requirements have been met
	 *
	 * @param minimumLaunchCount the minimum total launch count
	 * @param firstLaunchDays    the number of days since the first launch
	 */
	public boolean meetsRateCondition(int minimumLaunchCount, int firstLaunchDays,
									  int rateLaterLaunchCount, long rateLaterDays) {
		long currentTime = System.currentTimeMillis();

		if (launchCount == -1 ||
				launchCount < minimumLaunchCount ||
				currentTime < firstLaunchTime + (firstLaunchDays * DateUtils.DAY_IN_MILLIS)) {
			return false;
		}

		return rateLaterLaunchCount < 0 ||
				launchCount - this.rateLaterLaunchCount >= rateLaterLaunchCount &&
						currentTime >= rateLaterTime + (rateLaterDays * DateUtils.DAY_IN_MILLIS);
	}
}
