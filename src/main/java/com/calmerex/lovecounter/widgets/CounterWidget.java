package com.calmerex.lovecounter.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.RemoteViews;

import com.calmerex.lovecounter.R;
import com.calmerex.lovecounter.helpers.TimeCalculator;
import com.calmerex.lovecounter.helpers.WidgetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Time Counter Widget - displays elapsed time since a target date
 */
public class CounterWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // For each widget that needs an update, get the RemoteViews and perform the update
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Rebuilds the whole widget from the stored date on every call. It is static so it can run
     * outside onUpdate. A missing date leaves the widget showing its not-configured layout.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_counter);

        // Get the stored timestamp
        Long timestamp = WidgetHelper.getTimestamp(context);

        if (timestamp != null) {
            // The host reapplies onto the views it shows, so a widget first drawn without a date
            // needs its configured layout shown again.
            views.setViewVisibility(R.id.configured_layout, View.VISIBLE);
            views.setViewVisibility(R.id.not_configured_layout, View.GONE);
            updateTimeDisplay(views, TimeCalculator.calculateTimeBreakdown(timestamp));
            // Tapping the counter opens the app at its root deep link.
            WidgetHelper.setOpenAppIntent(context, views, "lovecounter://");
        } else {
            WidgetHelper.showNotConfigured(context, views, R.id.configured_layout, R.id.not_configured_layout);
        }

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Update time display with breakdown units
     */
    private static void updateTimeDisplay(RemoteViews views, TimeCalculator.TimeBreakdown breakdown) {
        // Build list of time parts
        List<String[]> timeParts = new ArrayList<>();

        // Parts go from largest unit to smallest, and zero units are skipped. For example, 1 year,
        // 0 months, 3 days, 0 hours and 5 minutes gives three parts: "1 year", "3 days", "5
        // minutes".
        if (breakdown.years > 0) {
            timeParts.add(new String[]{String.valueOf(breakdown.years), breakdown.years == 1 ? "year" : "years"});
        }
        if (breakdown.months > 0) {
            timeParts.add(new String[]{String.valueOf(breakdown.months), breakdown.months == 1 ? "month" : "months"});
        }
        if (breakdown.days > 0) {
            timeParts.add(new String[]{String.valueOf(breakdown.days), breakdown.days == 1 ? "day" : "days"});
        }
        if (breakdown.hours > 0) {
            timeParts.add(new String[]{String.valueOf(breakdown.hours), breakdown.hours == 1 ? "hour" : "hours"});
        }
        if (breakdown.minutes > 0) {
            timeParts.add(new String[]{String.valueOf(breakdown.minutes), breakdown.minutes == 1 ? "minute" : "minutes"});
        }

        // Handle zero case
        if (timeParts.isEmpty()) {
            // Every unit being zero means less than a minute has passed. This fallback keeps the
            // list from being empty, so the line count set below is never 0.
            timeParts.add(new String[]{"<1", "minute"});
        }

        // Create formatted text with consistent styling
        SpannableString formattedText = WidgetHelper.createFormattedMultiLineText(timeParts.toArray(new String[0][]));

        // Set text view max lines to number of parts
        views.setInt(R.id.value_text, "setMaxLines", timeParts.size());
        // The line count matches the number of parts, so each unit gets its own line and none is
        // cut off.
        views.setViewVisibility(R.id.value_text, View.VISIBLE);

        // Set the formatted text
        views.setTextViewText(R.id.value_text, formattedText);
    }
}
