// Stands in for Android-PickerView's settings holder, PickerOptions (the library is not served on
// Maven Central): what the builders set and the picker views read.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public ViewGroup decorView;
    public int outSideColor = 0x60000000;
    public String textContentTitle = "";
    public int textSizeTitle = 18;
    public int textColorTitle = 0xFF000000;
    public String textContentCancel = "取消";
    public int textColorCancel = 0xFF057DFF;
    public String textContentConfirm = "确定";
    public int textColorConfirm = 0xFF057DFF;
    public int textSizeSubmitCancel = 17;
    public int textColorCenter = 0xFF2A2A2A;
    public float lineSpacingMultiplier = 1.6f;
    public int dividerColor = 0xFFD5D5D5;
    // time picker: shown fields (year, month, day, hour, minute, second), their labels and range
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"", "", "", "", "", ""};
    public boolean isCenterLabel = true;
    public Calendar startDate;
    public Calendar endDate;
    public Calendar date;
    public OnTimeSelectListener timeSelectListener;
    // options picker: initial indexes
    public int option1, option2, option3;
    public OnOptionsSelectListener optionsSelectListener;
}
