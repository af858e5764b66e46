package com.bralatia.diabetescoach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * A pump's 24-hour basal profile written to its text form (CSV export, sync change log) and read back.
 * Saving it into the basis_rate table needs the diary tables, which are missing here.
 */
@RunWith(RobolectricTestRunner.class)
public class BasisRateProfileTest {
    @Test
    public void profileIsSerializedAndParsedBack() {
        float[] rates = new float[24];
        for (int h = 0; h < 24; h++)
            rates[h] = h < 6 ? 0.8f : (h < 12 ? 1.25f : 0.5f);
        BasisRate profile = new BasisRate(7L, rates);

        String text = profile.serialize();
        // One field per hour, separated by ';'.
        assertEquals(24, text.split(";").length);
        BasisRate read = new BasisRate(7L, BasisRate.parseRates(text));
        assertArrayEquals(rates, read.getHourlyRates(), 0f);
        assertEquals(profile, read);
        // 6 * 0.8 + 6 * 1.25 + 12 * 0.5 = 18.3 U a day; the rate at 07:30 is the 7 o'clock one
        assertEquals(18.3f, read.getTotal(), 1e-4f);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 7);
        c.set(Calendar.MINUTE, 30);
        // Today at local 07:30. The seconds of now stay in the time, but it is still within hour
        // 7.
        assertEquals(1.25f, read.getRateAt(c.getTimeInMillis()), 0f);
    }

    @Test
    public void malformedTextIsRefused() {
        assertNull(BasisRate.parseRates(null));
        // Fewer than 24 fields give null.
        assertNull(BasisRate.parseRates("1;2;3"));
        // The first field is made non-numeric, which rejects the whole text.
        assertNull(BasisRate.parseRates("x" + BasisRate.serializeHourly(new float[24]).substring(3)));
        // The default for bad text is 24 zero rates.
        assertArrayEquals(new float[24], BasisRate.parseRatesOrDefault("1;2"), 0f);
        // a short profile is padded to 24 hours
        assertEquals(24, new BasisRate(1L, new float[] { 1f, 2f }).getHourlyRates().length);
    }
}
