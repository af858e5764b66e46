/*
 * Checks that NumberParser reads text in a given NumberFormat and falls back on bad input.
 * parseFloat and parseDouble return the passed default, and parseFloatOrNull returns null. With
 * the German format the comma is the decimal separator.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;
import java.util.Locale;

/** Values typed into the entry form are read in the user's number format, and bad input keeps the default. */
@RunWith(RobolectricTestRunner.class)
public class NumberParserTest {
    @Test
    public void readsLocalNumbersAndFallsBack() {
        NumberFormat german = NumberFormat.getNumberInstance(Locale.GERMANY);
        assertEquals(5.5f, NumberParser.parseFloat("5,5", german, -1f), 0);
        // A period is also taken as the decimal point, so "5.5" gives 5.5 rather than the default.
        assertEquals(5.5f, NumberParser.parseFloat("5.5", german, -1f), 0);
        // Empty and non-numeric text both return the default, -1.
        assertEquals(-1f, NumberParser.parseFloat("", german, -1f), 0);
        assertEquals(-1f, NumberParser.parseFloat("abc", german, -1f), 0);
        assertEquals(12.25, NumberParser.parseDouble("12,25", german, 0), 0);
        assertEquals(Float.valueOf(7.5f), NumberParser.parseFloatOrNull("7,5", german));
        assertNull(NumberParser.parseFloatOrNull("x", german));
        assertNull(NumberParser.parseFloatOrNull("", german));
    }

    @Test
    public void optionalNumberReadsAPeriodAsTheDecimalPoint() {
        assertEquals(Float.valueOf(5.5f), NumberParser.parseFloatOrNull("5.5", NumberFormat.getNumberInstance(Locale.GERMANY)));
    }
}
