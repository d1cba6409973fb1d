// Stands in for Android-PickerView's date/time picker, TimePickerView (the library is not served on
// Maven Central): one NumberPicker per shown field, kept inside the date range, its label on every row
// or, with isCenterLabel, once beside the wheel; submit hands the chosen Date to the listener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Locale;

/**
 * Seeds current from options.date or now, zeroes hidden time fields and adds one wheel per shown
 * field, then refresh() clamps fields from year down: a field is held to the range's start or end
 * only while every field above is shown and equals that bound, so with start 2020-05-10 and year
 * 2020 the month wheel begins at 5. Each wheel change rebuilds current and refreshes, and month
 * wheels show Calendar's 0–11 as 1–12.
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Calendar current = Calendar.getInstance();
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? options.startDate : dayOf(1900, 0, 1);
        end = options.endDate != null ? options.endDate : dayOf(2100, 11, 31);
        if (options.date != null) {
            current.setTimeInMillis(options.date.getTimeInMillis());
        }
        current.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 6; i++) {
            // hidden time fields are left at zero
            if (i >= 3 && !options.type[i]) {
                current.set(FIELDS[i], 0);
            }
            if (!options.type[i]) {
                continue;
            }
            String label = options.labels[i] == null ? "" : options.labels[i];
            NumberPicker picker = addWheel();
            picker.setFormatter(value -> String.format(Locale.US, "%02d", value) + (options.isCenterLabel ? "" : label));
            if (options.isCenterLabel && !label.isEmpty()) {
                TextView unit = new TextView(context);
                unit.setText(label);
                unit.setTextColor(options.textColorCenter);
                wheels.addView(unit);
            }
            picker.setOnValueChangedListener((p, oldVal, newVal) -> onWheelChanged());
            pickers[i] = picker;
        }
        refresh();
    }

    private static Calendar dayOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    private void onWheelChanged() {
        int[] values = new int[6];
        for (int i = 0; i < 6; i++) {
            values[i] = pickers[i] != null ? pickers[i].getValue() - (i == 1 ? 1 : 0) : current.get(FIELDS[i]);
        }
        current.set(Calendar.DAY_OF_MONTH, 1);
        current.set(Calendar.YEAR, values[0]);
        current.set(Calendar.MONTH, values[1]);
        current.set(Calendar.DAY_OF_MONTH, Math.min(values[2], current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < 6; i++) {
            current.set(FIELDS[i], values[i]);
        }
        refresh();
    }

    /** Limits each shown field to the range, given the fields above it, and updates the wheels. */
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        // the day is set after year and month, so that a short month does not roll it over
        int day = current.get(Calendar.DAY_OF_MONTH);
        current.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            int field = FIELDS[i];
            if (i == 2) {
                current.set(field, Math.min(day, current.getActualMaximum(field)));
            }
            if (pickers[i] == null) {
                atStart = atEnd = false;
                continue;
            }
            int min = i == 0 ? start.get(field) : current.getActualMinimum(field);
            int max = i == 0 ? end.get(field) : current.getActualMaximum(field);
            if (atStart) {
                min = Math.max(min, start.get(field));
            }
            if (atEnd) {
                max = Math.min(max, end.get(field));
            }
            int value = Math.max(min, Math.min(max, current.get(field)));
            current.set(field, value);
            atStart &= value == start.get(field);
            atEnd &= value == end.get(field);
            int offset = i == 1 ? 1 : 0;
            pickers[i].setMinValue(min + offset);
            pickers[i].setMaxValue(Math.max(min, max) + offset);
            pickers[i].setValue(value + offset);
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(current.getTime(), v);
        }
    }
}
