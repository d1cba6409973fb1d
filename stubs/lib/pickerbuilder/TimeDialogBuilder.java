// Stands in for the picker-view date/time dialog builder (Android-PickerView TimePickerBuilder,
// not on Maven Central).
package pickerbuilder;

import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import pickerdialog.TimeDialog;

public class TimeDialogBuilder extends DialogBuilder<TimeDialogBuilder> {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public TimeDialogBuilder(Context context, OnTimeSelectListener listener) {
        super(context);
        options.timeSelectListener = listener;
    }

    public TimeDialogBuilder setType(boolean[] type) {
        options.type = type;
        return this;
    }

    public TimeDialogBuilder setLabels(String year, String month, String day, String hours, String minutes, String seconds) {
        options.labels = new String[]{year, month, day, hours, minutes, seconds};
        return this;
    }

    public TimeDialogBuilder setCenterLabel(boolean centerLabel) {
        options.centerLabel = centerLabel;
        return this;
    }

    public TimeDialogBuilder setDateRange(Calendar startDate, Calendar endDate) {
        options.startDate = startDate;
        options.endDate = endDate;
        return this;
    }

    public TimeDialogBuilder setDate(Calendar date) {
        options.date = date;
        return this;
    }

    public TimeDialog build() {
        return new TimeDialog(options);
    }
}
