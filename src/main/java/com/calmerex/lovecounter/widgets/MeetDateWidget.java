package com.calmerex.lovecounter.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.RemoteViews;

import com.calmerex.lovecounter.R;
import com.calmerex.lovecounter.helpers.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Meet Date Widget - displays the date when users first met
 */
public class MeetDateWidget extends AppWidgetProvider {

    /**
     * Locale.US keeps month names in English whatever the device language is. The date itself is
     * still rendered in the device's default time zone.
     */
    private static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMM", Locale.US);
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("d", Locale.US);
    private static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy", Locale.US);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // For each widget that needs an update, get the RemoteViews and perform the update
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_meet_date);

        // Get the stored timestamp
        Long timestamp = WidgetHelper.getTimestamp(context);

        if (timestamp != null) {
            // Format the date as "Month Day, Year"
            Date date = new Date(timestamp);
            String month = MONTH_FORMAT.format(date);  // e.g., "Jan"
            String day = DAY_FORMAT.format(date);        // e.g., "1"
            String year = YEAR_FORMAT.format(date);      // e.g., "2023"

            // Use non-breaking space to keep month and day on the same line
            String formattedDate = month + "\u00A0" + day + ", " + year;

            // Use SpannableString to format different parts with different text sizes
            SpannableString spannableText = new SpannableString(formattedDate);

            // "Jan 1" - value style
            int dateEnd = month.length() + 1 + day.length(); // +1 for space
            WidgetHelper.applyValueFormatting(spannableText, 0, dateEnd);

            // ", " and year - unit style
            int yearStart = dateEnd + 2; // +2 for ", "
            // The ", " separator gets the same unit styling as the year, so the whole tail reads
            // as one smaller block.
            WidgetHelper.applyUnitFormattingWithSize(spannableText, dateEnd, yearStart);
            WidgetHelper.applyUnitFormattingWithSize(spannableText, yearStart, formattedDate.length());

            // Show configured view and set text
            views.setViewVisibility(R.id.configured_layout, View.VISIBLE);
            // Both layouts' visibility is set explicitly, so the result does not depend on the
            // layout file's defaults.
            views.setViewVisibility(R.id.not_configured_layout, View.GONE);
            views.setTextViewText(R.id.value_text, spannableText);

            // Set click intent to open settings
            WidgetHelper.setOpenAppIntent(context, views, "lovecounter://settings");
        } else {
            WidgetHelper.showNotConfigured(context, views, R.id.configured_layout, R.id.not_configured_layout);
        }

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
