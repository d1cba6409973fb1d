// Stands in for Android-PickerView's OnOptionsSelectListener (the library is not served on Maven
// Central): called with the chosen indexes when the options picker's submit button is pressed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int option1, int option2, int option3, View v);
}
