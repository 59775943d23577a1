/*
 * Robolectric tests of the three widget providers against the stored date. Each test writes the
 * date into the shared preferences the helpers read and creates a widget through the shadow
 * AppWidgetManager. It then inspects the rendered value_text and the deep link fired by tapping
 * widget_root. Dates are set relative to the real clock, so each expected count follows from the
 * offset chosen. The unit counter tests also cover the per-widget unit preference: its default of
 * days, the fallback for unknown names, and its removal on delete.
 */
package com.calmerex.lovecounter.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.calmerex.lovecounter.R;
import com.calmerex.lovecounter.helpers.WidgetHelper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores the couple's date where the app keeps it (README). */
    static void storeDate(Context context, ZonedDateTime date) {
        // commit writes synchronously, unlike apply, so a widget created right after already sees
        // the date.
        context.getSharedPreferences(WidgetHelper.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(WidgetHelper.KEY_TIMESTAMP, date.toInstant().toEpochMilli()).commit();
    }

    private View createWidget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget through the shadow runs the provider's update for the new id, so the
        // returned view already holds the rendered text.
        return shadowOf(manager).getViewFor(shadowOf(manager).createWidget(provider, layout));
    }

    private static CharSequence text(View widget) {
        return ((TextView) widget.findViewById(R.id.value_text)).getText();
    }

    private String tapUri(View widget) {
        widget.findViewById(R.id.widget_root).performClick();
        // Clicking the root fires its PendingIntent, and the shadow application records the
        // started activity, whose data string is the deep link.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void counterShowsNonZeroUnitsLargestFirstAndOpensApp() {
        // The offsets leave months and hours at 0, so the expected text shows that zero units are
        // left out and the rest stay largest first.
        storeDate(app, ZonedDateTime.now().minusMinutes(5).minusDays(3).minusYears(4));
        View widget = createWidget(CounterWidget.class, R.layout.widget_counter);
        assertEquals("4 years\n3 days\n5 minutes", text(widget).toString());
        assertEquals("lovecounter://", tapUri(widget));
    }

    @Test
    public void counterShowsLessThanAMinute() {
        storeDate(app, ZonedDateTime.now().minusSeconds(10));
        // Ten seconds leaves every unit at 0, so the counter falls back to its under-a-minute
        // label.
        assertEquals("<1 minute", text(createWidget(CounterWidget.class, R.layout.widget_counter)).toString());
    }

    @Test
    public void meetDateShowsStyledDateAndOpensSettings() {
        // Noon instead of midnight keeps the calendar day stable if the display zone is a few
        // hours off.
        storeDate(app, LocalDate.of(2023, 1, 1).atStartOfDay(ZoneId.systemDefault()).plusHours(12));
        View widget = createWidget(MeetDateWidget.class, R.layout.widget_meet_date);
        Spanned shown = (Spanned) text(widget);
        assertEquals("Jan\u00A01, 2023", shown.toString());
        // The first StyleSpan is taken to be the bold one. It must cover only the month and day,
        // not the year.
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals("Jan\u00A01", shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold)).toString());
        assertEquals("lovecounter://settings", tapUri(widget));
    }

    @Test
    public void unitCounterShowsDaysByDefaultAndOpensUnit() {
        // 12345 days checks both the days default and the thousands grouping.
        storeDate(app, ZonedDateTime.now().minusDays(12345));
        View widget = createWidget(UnitCounterWidget.class, R.layout.widget_unit_counter);
        assertEquals("12,345 days", text(widget).toString());
        // The deep link carries the unit in lowercase as a query parameter.
        assertEquals("lovecounter://?unit=days", tapUri(widget));
    }

    @Test
    public void unitCounterLabelsZeroAndOne() {
        // 90 minutes is under a year, which gives the <1 label, and 1.5 hours truncates to 1,
        // which takes the singular unit.
        storeDate(app, ZonedDateTime.now().minusMinutes(90));
        assertEquals("<1 year", unitCounterText(UnitCounterWidget.TimeUnit.YEARS));
        assertEquals("1 hour", unitCounterText(UnitCounterWidget.TimeUnit.HOURS));
    }

    private String unitCounterText(UnitCounterWidget.TimeUnit unit) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(UnitCounterWidget.class, R.layout.widget_unit_counter);
        UnitCounterWidget.saveUnitPreference(app, id, unit);
        // The unit is saved after the widget is created, so the widget is redrawn explicitly to
        // pick it up.
        UnitCounterWidget.updateAppWidget(app, manager, id);
        return text(shadowOf(manager).getViewFor(id)).toString();
    }

    @Test
    public void unknownStoredUnitFallsBackToDays() {
        // Writes the raw file and the unit_ key directly, to store a name that no TimeUnit has.
        app.getSharedPreferences("UnitCounterWidgetPrefs", Context.MODE_PRIVATE).edit()
                .putString("unit_5", "WEEKS").commit();
        assertEquals(UnitCounterWidget.TimeUnit.DAYS, UnitCounterWidget.getUnitPreference(app, 5));
    }

    @Test
    public void onDeletedRemovesOnlyTheDeletedWidgetsUnit() {
        UnitCounterWidget.saveUnitPreference(app, 7, UnitCounterWidget.TimeUnit.HOURS);
        UnitCounterWidget.saveUnitPreference(app, 8, UnitCounterWidget.TimeUnit.HOURS);
        // Only id 7 is passed, so id 8's unit must survive.
        new UnitCounterWidget().onDeleted(app, new int[]{7});
        assertEquals(UnitCounterWidget.TimeUnit.DAYS, UnitCounterWidget.getUnitPreference(app, 7));
        assertEquals(UnitCounterWidget.TimeUnit.HOURS, UnitCounterWidget.getUnitPreference(app, 8));
    }

    @Test
    public void counterShowsItsCountOnceTheDateIsStored() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The widget is created before any date exists and redrawn after one is stored. This
        // checks that the configured layout comes back and the not-configured one is hidden again.
        int id = shadowOf(manager).createWidget(CounterWidget.class, R.layout.widget_counter);
        storeDate(app, ZonedDateTime.now().minusDays(2));
        CounterWidget.updateAppWidget(app, manager, id);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.configured_layout).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.not_configured_layout).getVisibility());
    }

    @Test
    public void widgetsWithoutDateShowNotConfiguredAndOpenApp() {
        // No date is stored in this test, so all three providers render their not-configured
        // state.
        View[] widgets = {
                createWidget(CounterWidget.class, R.layout.widget_counter),
                createWidget(MeetDateWidget.class, R.layout.widget_meet_date),
                createWidget(UnitCounterWidget.class, R.layout.widget_unit_counter)};
        for (View widget : widgets) {
            assertEquals(View.GONE, widget.findViewById(R.id.configured_layout).getVisibility());
            assertEquals(View.VISIBLE, widget.findViewById(R.id.not_configured_layout).getVisibility());
            // Every provider, the meet-date one included, opens the bare scheme while
            // unconfigured.
            assertEquals("lovecounter://", tapUri(widget));
        }
    }
}
