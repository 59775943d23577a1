/*
 * Helpers the widget providers share: reading the stored date from shared preferences, pointing a
 * tap on the widget root at a deep link, switching a widget to its not-configured state, and
 * building styled text. In that text each value is bold and enlarged and each unit is shrunk.
 * createFormattedText goes through createFormattedMultiLineText. That method first builds the
 * plain string, then applies spans by recomputing the same character offsets.
 */
package com.calmerex.lovecounter.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.calmerex.lovecounter.R;

/**
 * Shared code of the widgets: the stored date, tap intents and text styling
 */
public class WidgetHelper {

    /**
     * The app stores the couple's date here, as epoch milliseconds (a long).
     */
    public static final String PREFS_NAME = "LoveCounterPrefs";
    public static final String KEY_TIMESTAMP = "timestamp";

    /**
     * The stored date, or null when the app has not stored one yet
     */
    public static Long getTimestamp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // contains is checked first because getLong needs a default value, and without the check
        // an unset date would read as 0 instead of null.
        return prefs.contains(KEY_TIMESTAMP) ? prefs.getLong(KEY_TIMESTAMP, 0) : null;
    }

    /**
     * A tap anywhere on the widget opens the given deep link
     */
    public static void setOpenAppIntent(Context context, RemoteViews views, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // FLAG_IMMUTABLE stops the receiving side from altering the intent. Recent Android
        // releases require every PendingIntent to declare its mutability.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Only the view with id widget_root receives the click, so every layout that uses this
        // helper must define that id.
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
    }

    /**
     * Hides the configured layout, shows the not-configured one, and a tap opens the app where
     * the date is set.
     */
    public static void showNotConfigured(Context context, RemoteViews views, int configuredId, int notConfiguredId) {
        views.setViewVisibility(configuredId, View.GONE);
        views.setViewVisibility(notConfiguredId, View.VISIBLE);
        // The bare scheme opens the app's default screen.
        setOpenAppIntent(context, views, "lovecounter://");
    }

    /**
     * "value unit" with the value in the value style and the unit in the unit style
     */
    public static SpannableString createFormattedText(String value, String unit) {
        return createFormattedMultiLineText(new String[][]{{value, unit}});
    }

    /**
     * One {value, unit} pair a line, each styled as in createFormattedText
     */
    public static SpannableString createFormattedMultiLineText(String[][] parts) {
        StringBuilder text = new StringBuilder();
        for (String[] part : parts) {
            // A newline goes only between lines, so N pairs give N-1 separators and no trailing
            // break.
            if (text.length() > 0) {
                text.append('\n');
            }
            // Only indexes 0 and 1 of each part are read, so every part needs at least two
            // strings, and any extras are ignored.
            text.append(part[0]).append(' ').append(part[1]);
        }
        SpannableString spannable = new SpannableString(text);
        int start = 0;
        for (String[] part : parts) {
            // These offsets mirror the build loop. The unit span starts at valueEnd, so the
            // separating space gets the unit style, and start skips the newline. For {{4, years},
            // {3, days}} the text is "4 years\n3 days": the first value spans 0 to 1 and its unit
            // 1 to 7, and the second line starts at 8.
            int valueEnd = start + part[0].length();
            int lineEnd = valueEnd + 1 + part[1].length();
            applyValueFormatting(spannable, start, valueEnd);
            applyUnitFormattingWithSize(spannable, valueEnd, lineEnd);
            start = lineEnd + 1;
        }
        return spannable;
    }

    /**
     * Value style: bold and larger
     */
    public static void applyValueFormatting(SpannableString text, int start, int end) {
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the span.
        text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(1.4f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Unit style: smaller than the value
     */
    public static void applyUnitFormattingWithSize(SpannableString text, int start, int end) {
        // At 0.8 against the value's 1.4, a unit renders at about 57% of its value's size.
        text.setSpan(new RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
