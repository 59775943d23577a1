/*
 * Robolectric tests of the unit counter widget's configuration screen. The activity is launched
 * with a configure intent. The tests check which radio button it preselects, what it saves and
 * redraws on confirm, and the result it hands back. A shadow AppWidgetManager creates the widget
 * ids and supplies the rendered widget views.
 */
package com.calmerex.lovecounter.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calmerex.lovecounter.R;

import java.time.ZonedDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UnitCounterConfigActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Activity start(Intent intent) {
        // setup drives the activity through create, start and resume, so the radio buttons are
        // already bound when the tests read them.
        return Robolectric.buildActivity(UnitCounterConfigActivity.class, intent).setup().get();
    }

    private static Intent forWidget(int appWidgetId) {
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }

    @Test
    public void confirmSavesUnitRedrawsWidgetAndReturnsId() {
        // The date is 30 hours back so the hours unit reads exactly 30. It is stored first because
        // confirming redraws the widget from it.
        WidgetsTest.storeDate(app, ZonedDateTime.now().minusHours(30));
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(UnitCounterWidget.class, R.layout.widget_unit_counter);

        Activity activity = start(forWidget(id));
        // Days is preselected when no unit has been saved for this id.
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_days)).isChecked());
        ((RadioButton) activity.findViewById(R.id.radio_hours)).setChecked(true);
        activity.findViewById(R.id.confirm_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result must echo the widget id. The default of -1 makes a missing extra fail the
        // check.
        assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
        assertEquals(UnitCounterWidget.TimeUnit.HOURS, UnitCounterWidget.getUnitPreference(app, id));
        TextView shown = shadowOf(manager).getViewFor(id).findViewById(R.id.value_text);
        // Reading the shadow's rendered view shows that confirming both saved HOURS and redrew the
        // widget.
        assertEquals("30 hours", shown.getText().toString());
    }

    @Test
    public void reopeningPreselectsSavedUnit() {
        // Id 3 needs no real widget, because the saved preference alone decides the preselection.
        UnitCounterWidget.saveUnitPreference(app, 3, UnitCounterWidget.TimeUnit.SECONDS);
        assertTrue(((RadioButton) start(forWidget(3)).findViewById(R.id.radio_seconds)).isChecked());
    }

    @Test
    public void withoutWidgetIdFinishesCanceled() {
        // Without EXTRA_APPWIDGET_ID the activity must finish with a canceled result.
        Activity activity = start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
