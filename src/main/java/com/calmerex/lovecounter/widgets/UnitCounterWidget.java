/*
 * Shows how much time has passed since the shared stored timestamp, in one unit chosen separately
 * for each widget instance. The chosen unit is written by saveUnitPreference (called from the
 * configuration activity), read on every updateAppWidget call, and removed in onDeleted when the
 * widget is removed. updateAppWidget turns the timestamp into a count of that unit through
 * TimeCalculator and formats the number with its label. It also adds a click link that names the
 * unit. With no timestamp it shows the not-configured layout instead.
 */
package com.calmerex.lovecounter.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.calmerex.lovecounter.R;
import com.calmerex.lovecounter.helpers.NumberFormatter;
import com.calmerex.lovecounter.helpers.TimeCalculator;
import com.calmerex.lovecounter.helpers.WidgetHelper;

import java.util.Locale;

/**
 * Unit Counter Widget - displays time in a chosen unit (user configurable)
 */
public class UnitCounterWidget extends AppWidgetProvider {

    /**
     * One preferences file serves every widget instance, so each key is the prefix plus the widget
     * id, for example widget 42 uses "unit_42".
     */
    private static final String WIDGET_PREFS = "UnitCounterWidgetPrefs";
    private static final String PREF_UNIT_PREFIX = "unit_";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // For each widget that needs an update, get the RemoteViews and perform the update
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Delete preferences for deleted widgets
        SharedPreferences.Editor editor = context.getSharedPreferences(WIDGET_PREFS, Context.MODE_PRIVATE).edit();
        for (int appWidgetId : appWidgetIds) {
            // All removals go into one editor, so the deleted ids are written together by a single
            // apply call.
            editor.remove(PREF_UNIT_PREFIX + appWidgetId);
        }
        editor.apply();
    }

    /**
     * This method is static so the configuration activity can draw the widget directly before it
     * returns RESULT_OK.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_unit_counter);

        // Get preferences for this widget
        TimeUnit unit = getUnitPreference(context, appWidgetId);

        // Get the stored timestamp
        Long timestamp = WidgetHelper.getTimestamp(context);

        // A null timestamp means no date has been stored yet.
        if (timestamp != null) {
            long value = calculateUnitValue(timestamp, unit);

            // Show configured view
            views.setViewVisibility(R.id.configured_layout, View.VISIBLE);
            // Both layouts are set on every update, so a widget first drawn as not configured
            // switches back once a date exists.
            views.setViewVisibility(R.id.not_configured_layout, View.GONE);

            if (value == 0) {
                // A zero count shows as "<1 day" rather than "0 days", using the singular label.
                views.setTextViewText(R.id.value_text, WidgetHelper.createFormattedText("<1", unit.singular));
            } else {
                views.setTextViewText(R.id.value_text, WidgetHelper.createFormattedText(
                        NumberFormatter.formatNumber(value),
                        unit.getLabel(value)));
            }
            WidgetHelper.setOpenAppIntent(context, views, "lovecounter://?unit=" + unit.name().toLowerCase(Locale.US));
        } else {
            WidgetHelper.showNotConfigured(context, views, R.id.configured_layout, R.id.not_configured_layout);
        }

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Get the unit preference for a specific widget
     */
    public static TimeUnit getUnitPreference(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(WIDGET_PREFS, Context.MODE_PRIVATE);
        // A widget with no saved choice falls back to the name of DAYS.
        String unitName = prefs.getString(PREF_UNIT_PREFIX + appWidgetId, TimeUnit.DAYS.name());
        try {
            // valueOf throws for a stored string that matches no constant, which the catch below
            // turns into DAYS.
            return TimeUnit.valueOf(unitName);
        } catch (IllegalArgumentException e) {
            return TimeUnit.DAYS;
        }
    }

    /**
     * Calculate value for the specified time unit
     */
    private static long calculateUnitValue(long timestamp, TimeUnit unit) {
        // Each of the six constants has its own case. The default branch exists because the
        // compiler needs a return after the switch.
        switch (unit) {
            case YEARS:
                return TimeCalculator.calculateYears(timestamp);
            case MONTHS:
                return TimeCalculator.calculateMonths(timestamp);
            case DAYS:
                return TimeCalculator.calculateDays(timestamp);
            case HOURS:
                return TimeCalculator.calculateHours(timestamp);
            case MINUTES:
                return TimeCalculator.calculateMinutes(timestamp);
            case SECONDS:
                return TimeCalculator.calculateSeconds(timestamp);
            default:
                return TimeCalculator.calculateDays(timestamp);
        }
    }

    /**
     * Save the unit preference for a specific widget
     */
    public static void saveUnitPreference(Context context, int appWidgetId, TimeUnit unit) {
        SharedPreferences prefs = context.getSharedPreferences(WIDGET_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The enum name is stored so getUnitPreference can read it back with valueOf. Renaming a
        // constant would make saved choices fall back to DAYS.
        editor.putString(PREF_UNIT_PREFIX + appWidgetId, unit.name());
        editor.apply();
    }

    /**
     * Enum for available time units
     */
    public enum TimeUnit {
        YEARS("years", "year"), 
        MONTHS("months", "month"), 
        DAYS("days", "day"),
        HOURS("hours", "hour"),
        MINUTES("minutes", "minute"),
        SECONDS("seconds", "second");

        private final String plural;
        private final String singular;

        TimeUnit(String plural, String singular) {
            this.plural = plural;
            this.singular = singular;
        }

        public String getLabel(long value) {
            // Only exactly 1 takes the singular, so 1 gives "day" and 2 gives "days".
            return value == 1 ? singular : plural;
        }
    }
}
