// Stands in for Android-PickerView's linked-options picker, OptionsPickerView (the library is not
// served on Maven Central): up to three linked NumberPicker wheels; submit hands the chosen indexes to
// the listener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private List<?> options1;
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;
    private NumberPicker wheel1, wheel2, wheel3;
    private int index1, index2, index3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        index1 = options.option1;
        index2 = options.option2;
        index3 = options.option3;
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2, List<? extends List<? extends List<?>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        wheels.removeAllViews();
        wheel1 = addWheel();
        wheel1.setOnValueChangedListener((p, oldVal, newVal) -> {
            index1 = newVal;
            index2 = index3 = 0;
            refresh();
        });
        wheel2 = options2 == null ? null : addWheel();
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener((p, oldVal, newVal) -> {
                index2 = newVal;
                index3 = 0;
                refresh();
            });
        }
        wheel3 = options3 == null ? null : addWheel();
        if (wheel3 != null) {
            wheel3.setOnValueChangedListener((p, oldVal, newVal) -> index3 = newVal);
        }
        refresh();
    }

    private void refresh() {
        index1 = fill(wheel1, options1, index1);
        if (wheel2 != null) {
            index2 = fill(wheel2, item(options2, index1), index2);
        }
        if (wheel3 != null) {
            List<? extends List<?>> group = item(options3, index1);
            index3 = fill(wheel3, item(group, index2), index3);
        }
    }

    private static <T> T item(List<? extends T> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }

    /** Shows the items on the wheel and returns the selected index, kept inside the list. */
    private static int fill(NumberPicker wheel, List<?> items, int index) {
        if (items == null) {
            items = Collections.emptyList();
        }
        String[] texts = new String[Math.max(1, items.size())];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            // Each item is shown with String.valueOf, unlike the library, which shows
            // getPickerViewText() for items implementing its IPickerViewData.
            texts[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        index = Math.max(0, Math.min(index, texts.length - 1));
        wheel.setValue(index);
        return index;
    }

    @Override
    protected void onSubmit(View v) {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(index1, index2, index3, v);
        }
    }
}
