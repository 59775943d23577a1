/*
 * Checks that calculateTimeBreakdown takes off whole calendar years and months before counting
 * days, using a start date built from the real clock.
 */
package com.calmerex.lovecounter.helpers;

import static org.junit.Assert.assertArrayEquals;

import java.time.ZonedDateTime;

import org.junit.Test;

public class TimeCalculatorTest {

    @Test
    public void breakdownCountsCalendarUnitsAcrossYearAndMonthBoundaries() {
        // From the first of the month one year and one month back, five minutes before now.
        ZonedDateTime fiveMinutesAgo = ZonedDateTime.now().minusMinutes(5);
        // withDayOfMonth(1) moves the start to the 1st, so the days left over are one fewer than
        // today's day of month, for example 17 on the 18th.
        ZonedDateTime date = fiveMinutesAgo.minusYears(1).minusMonths(1).withDayOfMonth(1);
        TimeCalculator.TimeBreakdown breakdown = TimeCalculator.calculateTimeBreakdown(date.toInstant().toEpochMilli());
        assertArrayEquals(new long[]{1, 1, fiveMinutesAgo.getDayOfMonth() - 1, 0, 5},
                new long[]{breakdown.years, breakdown.months, breakdown.days, breakdown.hours, breakdown.minutes});
    }
}
