/*
 * Turns a stored epoch-millisecond date into a date-time in the device's zone and measures the
 * time from it to now. It gives either a single whole-unit count or a calendar breakdown from
 * years down to minutes. Both paths use the same conversion, but each call reads the clock itself,
 * so two separate calls may measure against slightly different instants.
 */
package com.calmerex.lovecounter.helpers;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

/**
 * Time passed from a stored date (epoch milliseconds) to now, in the device's time zone
 */
public class TimeCalculator {

    /**
     * Calendar difference split into units; each unit is what is left after the larger ones.
     */
    public static class TimeBreakdown {
        public final long years;
        public final long months;
        public final long days;
        public final long hours;
        public final long minutes;

        TimeBreakdown(long years, long months, long days, long hours, long minutes) {
            this.years = years;
            this.months = months;
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
        }
    }

    /**
     * For example 2023-01-01 10:00 to 2024-01-04 10:05 is 1 year, 0 months, 3 days, 0 hours and
     * 5 minutes.
     */
    public static TimeBreakdown calculateTimeBreakdown(long timestamp) {
        // The clock is read once, so all five units are measured against the same instant.
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime from = toDateTime(timestamp);
        // Each unit is counted with between, which truncates, and is then added back onto from, so
        // the next unit only measures the remainder.
        long years = ChronoUnit.YEARS.between(from, now);
        from = from.plusYears(years);
        long months = ChronoUnit.MONTHS.between(from, now);
        // plusMonths clamps to the target month's last day, so a start on the 31st moved into a
        // shorter month lands on that month's last day before days are counted.
        from = from.plusMonths(months);
        long days = ChronoUnit.DAYS.between(from, now);
        from = from.plusDays(days);
        long hours = ChronoUnit.HOURS.between(from, now);
        from = from.plusHours(hours);
        return new TimeBreakdown(years, months, days, hours, ChronoUnit.MINUTES.between(from, now));
    }

    public static long calculateYears(long timestamp) {
        return between(timestamp, ChronoUnit.YEARS);
    }

    public static long calculateMonths(long timestamp) {
        return between(timestamp, ChronoUnit.MONTHS);
    }

    public static long calculateDays(long timestamp) {
        return between(timestamp, ChronoUnit.DAYS);
    }

    public static long calculateHours(long timestamp) {
        return between(timestamp, ChronoUnit.HOURS);
    }

    public static long calculateMinutes(long timestamp) {
        return between(timestamp, ChronoUnit.MINUTES);
    }

    public static long calculateSeconds(long timestamp) {
        return between(timestamp, ChronoUnit.SECONDS);
    }

    /**
     * Whole units passed from the timestamp to now
     */
    private static long between(long timestamp, ChronoUnit unit) {
        // A future timestamp gives a negative count. Counts truncate toward zero, so 90 minutes
        // ago is 1 hour and 0 days.
        return unit.between(toDateTime(timestamp), ZonedDateTime.now());
    }

    private static ZonedDateTime toDateTime(long timestamp) {
        // The device's current default zone decides day and month boundaries, so the counts can
        // shift if that zone changes.
        return Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault());
    }
}
