// Stands in for Android-PickerView's settings holder, PickerOptions (the library is not served on
// Maven Central): what the builders set and the picker views read.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public ViewGroup decorView;
    public int outsideColor = 0x60000000;
    public String titleText = "";
    public int titleSize = 18;
    public int titleColor = 0xFF000000;
    public String cancelText = "取消";
    public int cancelColor = 0xFF057DFF;
    public String submitText = "确定";
    public int submitColor = 0xFF057DFF;
    public int buttonTextSize = 17;
    public int selectedTextColor = 0xFF2A2A2A;
    public float lineSpacing = 1.6f;
    public int dividerColor = 0xFFD5D5D5;
    // time picker: shown fields (year, month, day, hour, minute, second), their labels and range
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"", "", "", "", "", ""};
    public boolean centerLabel = true;
    public Calendar startDate;
    public Calendar endDate;
    public Calendar date;
    public TimePickerBuilder.OnTimeSelectListener timeSelectListener;
    // options picker: initial indexes
    public int option1, option2, option3;
    public OptionsPickerBuilder.OnOptionsSelectListener optionsSelectListener;
}
