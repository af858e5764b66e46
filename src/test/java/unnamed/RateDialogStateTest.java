package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A9: the rate prompt is due after 10 launches and 5 days, and again 5 launches and 3 days after "later". */
public class RateDialogStateTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void isDueAfterEnoughLaunchesAndDays() {
        long now = System.currentTimeMillis();
        assertFalse(RateDialogState.UNSET.isRateDialogDue());
        assertFalse(new RateDialogState(9, now - 6 * DAY, -1, -1).isRateDialogDue());
        assertFalse(new RateDialogState(10, now - 4 * DAY, -1, -1).isRateDialogDue());
        assertTrue(new RateDialogState(10, now - 6 * DAY, -1, -1).isRateDialogDue());
    }

    @Test
    public void laterWaitsForMoreLaunchesAndDays() {
        long now = System.currentTimeMillis();
        assertFalse(new RateDialogState(14, now - 30 * DAY, 10, now - 4 * DAY).isRateDialogDue());
        assertFalse(new RateDialogState(15, now - 30 * DAY, 10, now - 2 * DAY).isRateDialogDue());
        assertTrue(new RateDialogState(15, now - 30 * DAY, 10, now - 4 * DAY).isRateDialogDue());
    }
}
