package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The energy used by sports follows the sport's factor, the duration and the body weight. */
public class SportsUtilsTest {
    @Test
    public void energyGrowsWithDurationAndWeight() {
        // jogging: factor 20 per 100 kg and minute
        assertEquals(120, SportsUtils.calculateEnergy(SportType.JOGGING, 60, 10));
        // This gives walking a factor of 11: 11 * 30 * 20 / 100 = 66.
        assertEquals(66, SportsUtils.calculateEnergy(SportType.WALKING, 30, 20));
        // A zero duration or weight uses no energy.
        assertEquals(0, SportsUtils.calculateEnergy(SportType.WALKING, 0, 80));
    }
}
