/*
 * Formats widget counts with US thousands grouping, so the separator never depends on the device
 * locale.
 */
package com.calmerex.lovecounter.helpers;

import java.util.Locale;

/**
 * Number formatting for the widgets
 */
public class NumberFormatter {

    /**
     * The count with thousands grouping, e.g. 12345 as "12,345"
     */
    public static String formatNumber(long value) {
        return String.format(Locale.US, "%,d", value);
    }
}
