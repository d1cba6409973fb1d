/*
 * Builds date and region picker dialogs from the pickerview library and returns them as plain
 * Object, so callers show and dismiss them through show and dismissPicker here. With no timestamp,
 * the date picker starts 25 years before now, and it limits choices to the range from the start of
 * 1900 to now. The region picker reads its three levels of data from JsonKeyIndex, both to
 * preselect the given province, city and county and to map the chosen indices back to names. After
 * building, both pickers pass the top bar to setClick with a null listener.
 */
package net.rentavel.comm.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.JsonKeyIndex;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import net.rentavel.comm.R;

public abstract class PickerUtil {
    /**
     * 日期选择对话框
     */
    public static Object createDatePicker(Context context, OnDateSelectedListener onDateSelectedListener, ViewGroup decorView, long dateTimestamp) {
        return createDatePickerExt(context, onDateSelectedListener, decorView, dateTimestamp, false);
    }

    public static Object createDatePickerExt(Context context, OnDateSelectedListener onDateSelectedListener, ViewGroup decorView, long dateTimestamp, boolean containTime) {
        Calendar selectedCalendar = Calendar.getInstance();
        // A timestamp of 0 or less counts as unset, so passing 0 preselects the same day 25 years
        // back.
        if(dateTimestamp > 0){
            selectedCalendar.setTimeInMillis(dateTimestamp);
        }
        else{
            selectedCalendar.add(Calendar.YEAR, -25);
        }

        //起始时间
        Calendar startDate = Calendar.getInstance();
        // Only year, month and day are set, so the current hour and minute carry over into the
        // start bound.
        startDate.set(Calendar.YEAR, 1900);
        startDate.set(Calendar.MONTH, 0);
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        //结束时间
        Calendar endDate = Calendar.getInstance();

        // The method reference passes the library's Date and View straight to onDateSelected.
        TimePickerBuilder builder = new TimePickerBuilder(context, onDateSelectedListener::onDateSelected)
            .setDecorView(decorView)
            .setType(new boolean[]{true, true, true, containTime, false, false})
            .setLabel("", "", "", "", "", "")
            .isCenterLabel(false)
            .setOutSideColor(ContextCompat.getColor(context, R.color.mask))
            .setTitleText("选择日期")
            .setTitleSize(20)
            .setTitleColor(context.getResources().getColor(R.color.dark_gray)) // 标题文字颜色
            .setCancelText("取消")
            .setCancelColor(context.getResources().getColor(R.color.light_gray)) // 取消按钮文字颜色
            .setSubmitText("确定")
            .setSubmitColor(context.getResources().getColor(R.color.primary)) // 确定按钮文字颜色
            .setSubCalSize(20)
            .setTextColorCenter(context.getResources().getColor(R.color.dark_gray))
            .setLineSpacingMultiplier(1.8f)//文字之间的间隔
            .setDividerColor(context.getResources().getColor(R.color.line)) // 分割线的颜色
            .setRangDate(startDate, endDate)
            .setDate(selectedCalendar);
        TimePickerView pvTime = builder.build();

        // With a null listener, setClick sets the view's click listener to null, and it does
        // nothing if the view is not found.
        StringUtil.setClick(pvTime.findViewById(R.id.rv_topbar), null); //阻挡顶部的点击事件
        return pvTime;
    }

    /**
     * Each index goes one level deeper: option1 picks the province from getKeys, option2 the city
     * in that province's sub-key list, and option3 the county in that city's value list. A bad
     * index or cast throws and is swallowed, so the listener is then not called.
     */
    private static void onAddressPicked(OnAddressSelectedListener onAddressSelectedListener, int option1, int option2, int option3, View v) {
        try {
            //返回的分别是三个级别的选中位置
            onAddressSelectedListener.onAddressSelected((String) JsonKeyIndex.getKeys().get(option1), (String) ((List) JsonKeyIndex.getSubKeyGroups().get(option1)).get(option2), (String) ((List) ((List) JsonKeyIndex.getValueGroups().get(option1)).get(option2)).get(option3));
        }
        catch(Exception ex){
            //nothing
        }
    }

    /**
     * 地址选择对话框
     */
    public static Object createAddressPicker(Context context, OnAddressSelectedListener onAddressSelectedListener, ViewGroup decorView, String province, String city, String county){
        // These lookups run before the builder so that their indices can go to setSelectOptions
        // and the picker opens on the given region.
        int provinceIndex = JsonKeyIndex.indexOfKey(province);
        int cityIndex = JsonKeyIndex.indexOfSubKey(provinceIndex, city);
        int countyIndex = JsonKeyIndex.indexOfValue(provinceIndex, cityIndex, county);
        // 条件选择器初始化
        OptionsPickerView pvOptions =
            new OptionsPickerBuilder(context, (option1, option2, option3, v) -> {
                onAddressPicked(onAddressSelectedListener, option1, option2, option3, v);
                //返回的分别是三个级别的选中位置
            }).setDecorView(decorView) //用于显示弹窗
            .setTitleText("选择地区") //弹窗名称
            .setTitleSize(20) //弹窗名称字体大小
            .setTitleColor(context.getResources().getColor(R.color.dark_gray)) //弹窗名称字体颜色
            .setCancelText("取消") //取消按钮文字
            .setCancelColor(context.getResources().getColor(R.color.light_gray)) //取消按钮文字颜色
            .setSubmitText("确定") //确定按钮文字
            .setSubmitColor(context.getResources().getColor(R.color.primary)) //确定按钮文字颜色
            .setSubCalSize(20)
            .setTextColorCenter(context.getResources().getColor(R.color.dark_gray)) //弹窗选中项字体颜色
            .setLineSpacingMultiplier(1.8f)
            .setDividerColor(context.getResources().getColor(R.color.line)) //分割线颜色
            .setSelectOptions(provinceIndex, cityIndex, countyIndex) //默认选中项
            .build();
        try{
            // If supplying the three nested lists throws, the picker is still returned, without
            // options.
            pvOptions.setPicker(JsonKeyIndex.getKeys(), JsonKeyIndex.getSubKeyGroups(), JsonKeyIndex.getValueGroups());
        }
        catch(Exception ex2)
        {
            //nothing
        }
        StringUtil.setClick(pvOptions.findViewById(R.id.rv_topbar), null); //阻挡顶部的点击事件
        return pvOptions;
    }

    public static void show(Object picker){
        if(picker instanceof BasePickerView){
            ((BasePickerView) picker).show();
        }
    }

    /**
     * Any other object, including null, is ignored.
     */
    public static void dismissPicker(Object picker){
        if(picker instanceof BasePickerView){
            ((BasePickerView) picker).dismiss();
        }
        if(picker instanceof OptionsPickerView){
            ((OptionsPickerView) picker).dismiss();
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date, View v);
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(String province, String city, String county);
    }
}
