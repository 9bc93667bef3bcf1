/*
 * Checks Utilities' clock text from milliseconds, a position as a whole percent of the total, and
 * a percent turned back into milliseconds.
 */
package com.music.boost.equalizer;

import com.music.boost.equalizer.utils.Utilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilitiesTest {

    private final Utilities utilities = new Utilities();

    @Test
    public void timerGivesMinutesAndSecondsAndHoursFromAnHourOn() {
        assertEquals("00:00", utilities.milliSecondsToTimer(0));
        // 65999 ms shows as 01:05, so the leftover 999 ms is cut off rather than rounded up.
        assertEquals("01:05", utilities.milliSecondsToTimer(65999));
        assertEquals("1:02:03", utilities.milliSecondsToTimer(3723000));
    }

    @Test
    public void percentageIsZeroWhileTheTotalIsZero() {
        assertEquals(25, utilities.getProgressPercentage(50000, 200000));
        assertEquals(0, utilities.getProgressPercentage(500, 0));
    }

    @Test
    public void percentGivesThePositionInTheSong() {
        assertEquals(50000, utilities.progressToTimer(25, 200000));
        // 99 × 36000000 is beyond the int range, so this case fails if that product overflows an
        // int.
        assertEquals(35640000, utilities.progressToTimer(99, 36000000));
    }
}
