package com.calmerex.lovecounter.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.calmerex.lovecounter.R;

/**
 * Configuration activity for UnitCounterWidget.
 * Lets the user select which time unit the widget displays.
 */
public class UnitCounterConfigActivity extends AppCompatActivity {

    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private RadioGroup unitRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The result is set to CANCELED before anything else, so backing out or finishing early
        // makes the widget host drop the widget instead of placing an unconfigured one.
        super.onCreate(savedInstanceState);

        // Set result to CANCELED in case user backs out
        setResult(RESULT_CANCELED);

        // Set the content view
        setContentView(R.layout.activity_unit_counter_config);

        // Get the widget ID from the intent
        appWidgetId = getWidgetIdFromIntent();
        // Without a valid widget ID there is nothing to configure, so the activity closes with the
        // CANCELED result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Initialize UI components
        unitRadioGroup = findViewById(R.id.unit_radio_group);

        // Set default selection based on saved preference
        setDefaultSelection();

        // Handle confirm button click
        findViewById(R.id.confirm_button).setOnClickListener(v -> confirmConfiguration());
    }

    /**
     * Extract widget ID from the launching intent
     */
    private int getWidgetIdFromIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // With no extras at all the intent is treated like one without a widget ID.
        if (extras == null) {
            return AppWidgetManager.INVALID_APPWIDGET_ID;
        }

        return extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * Set default radio button selection based on existing preference
     */
    private void setDefaultSelection() {
        UnitCounterWidget.TimeUnit currentUnit = 
                UnitCounterWidget.getUnitPreference(this, appWidgetId);

        // A new widget has no saved entry, so DAYS is preselected.
        int radioId = getRadioIdForUnit(currentUnit);
        RadioButton radioButton = findViewById(radioId);

        // If the layout has no button for the unit, nothing is preselected.
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    /**
     * Save the selected unit and confirm widget configuration
     */
    private void confirmConfiguration() {
        // Get the selected unit
        UnitCounterWidget.TimeUnit selectedUnit = getSelectedUnit();

        // Save the preference
        UnitCounterWidget.saveUnitPreference(this, appWidgetId, selectedUnit);

        // Update the widget immediately
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The host does not send the first onUpdate to a widget that has a configuration activity,
        // so the widget has to be drawn here.
        UnitCounterWidget.updateAppWidget(this, appWidgetManager, appWidgetId);

        // Return success
        Intent resultValue = new Intent();
        // The host keeps the widget only if RESULT_OK comes back with the same widget ID.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Get the currently selected TimeUnit from the radio group
     */
    private UnitCounterWidget.TimeUnit getSelectedUnit() {
        // When nothing is checked this returns -1, which falls through to DAYS.
        int checkedId = unitRadioGroup.getCheckedRadioButtonId();

        if (checkedId == R.id.radio_years) {
            return UnitCounterWidget.TimeUnit.YEARS;
        } else if (checkedId == R.id.radio_months) {
            return UnitCounterWidget.TimeUnit.MONTHS;
        } else if (checkedId == R.id.radio_days) {
            return UnitCounterWidget.TimeUnit.DAYS;
        } else if (checkedId == R.id.radio_hours) {
            return UnitCounterWidget.TimeUnit.HOURS;
        } else if (checkedId == R.id.radio_minutes) {
            return UnitCounterWidget.TimeUnit.MINUTES;
        } else if (checkedId == R.id.radio_seconds) {
            return UnitCounterWidget.TimeUnit.SECONDS;
        } else {
            // Default fallback
            return UnitCounterWidget.TimeUnit.DAYS;
        }
    }

    /**
     * Map TimeUnit to corresponding RadioButton ID
     */
    private int getRadioIdForUnit(UnitCounterWidget.TimeUnit unit) {
        // This mapping has to stay the reverse of getSelectedUnit, or reopening the screen would
        // preselect the wrong unit.
        switch (unit) {
            case YEARS: return R.id.radio_years;
            case MONTHS: return R.id.radio_months;
            case DAYS: return R.id.radio_days;
            case HOURS: return R.id.radio_hours;
            case MINUTES: return R.id.radio_minutes;
            case SECONDS: return R.id.radio_seconds;
            default: return R.id.radio_days;
        }
    }
}
