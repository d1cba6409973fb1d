// Stands in for the picker-view linked-options dialog builder (Android-PickerView
// OptionsPickerBuilder, not on Maven Central).
package pickerbuilder;

import android.content.Context;
import android.view.View;

import pickerdialog.OptionsDialog;

public class OptionsDialogBuilder extends DialogBuilder<OptionsDialogBuilder> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int option1, int option2, int option3, View v);
    }

    public OptionsDialogBuilder(Context context, OnOptionsSelectListener listener) {
        super(context);
        options.optionsSelectListener = listener;
    }

    public OptionsDialogBuilder setSelectedOptions(int option1, int option2, int option3) {
        options.option1 = option1;
        options.option2 = option2;
        options.option3 = option3;
        return this;
    }

    public OptionsDialog build() {
        return new OptionsDialog(options);
    }
}
