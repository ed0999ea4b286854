/*
 * Pins AppUtils helpers with fixed inputs: formatTime on millisecond counts, compareIgnoreCase
 * with nulls, and getLanguageCode on country codes.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** List helpers: song durations as lists and widgets show them, title sorting, the language offered for a country. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void durationsShowMinutesAndHours() {
        // Seconds are truncated, not rounded: 999 ms gives 00:00 and 3,599,999 ms gives 59:59,
        // while 3,725,000 ms (1 h 2 min 5 s) adds an hour field.
        assertEquals("00:00", AppUtils.formatTime(999));
        assertEquals("01:05", AppUtils.formatTime(65_000));
        assertEquals("59:59", AppUtils.formatTime(3_599_999));
        assertEquals("01:02:05", AppUtils.formatTime(3_725_000));
    }

    @Test
    public void titlesCompareIgnoringCaseWithMissingOnesFirst() {
        assertEquals(0, AppUtils.compareIgnoreCase("River", "river"));
        assertTrue(AppUtils.compareIgnoreCase(null, "a") < 0);
        assertTrue(AppUtils.compareIgnoreCase("a", null) > 0);
        assertEquals(0, AppUtils.compareIgnoreCase(null, null));
    }

    @Test
    public void countryGivesItsSupportedLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        // The country code matches in any case (br, AT), and a country with no supported language
        // gives null.
        assertEquals("pt-BR", AppUtils.getLanguageCode(context, "br"));
        assertEquals("de", AppUtils.getLanguageCode(context, "AT"));
        assertNull(AppUtils.getLanguageCode(context, "JP"));
    }
}
