/*
 * Loose helpers for parsing, formatting, splitting and joining strings, plus click wiring and
 * posting to the main thread. Most parsers return a neutral value such as 0, "" or an empty list
 * instead of throwing, so invalid input and a real zero look the same. join(List) is what
 * ImageHelper uses to pack preview paths into one string.
 */
package net.rentavel.comm.util;

import app.util.ClickUtils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StringUtil
{
    public static boolean isMobile(String mobiles) {
        // Accepts exactly 11 digits that start with 1 followed by any digit from 1 to 9. A leading
        // + or any space makes it fail, and null input throws from matcher.
        String telRegex = "^((11[0-9])|(12[0-9])|(13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean isEmpty(String value)
    {
        // A string of only whitespace also counts as empty.
        return value == null || value.trim().length() == 0;
    }

    public static float toFloat(String text){
        if(isEmpty(text)){
            return 0;
        }
        try {
            // One leading currency sign, either full-width or half-width, is dropped, so "¥12.5"
            // gives 12.5f. Text with a thousands separator such as "12,000" fails to parse and
            // gives 0.
            if(text.startsWith("￥") || text.startsWith("¥")){
                text = text.substring(1);
            }
            return Float.parseFloat(text);
        }
        catch(Exception ignored){
            return 0;
        }
    }

    public static int parseIntOrZero(String text){
        try {
            // Integer.parseInt rejects null, blanks, decimals and surrounding spaces such as "
            // 12", and all of these give 0.
            return Integer.parseInt(text);
        }
        catch(Exception ignored){
            return 0;
        }
    }

    public static long parseTimeMillis(String time, String pattern)
    {
        // Empty text gives the current time, while text that does not parse gives 0, the epoch.
        if(isEmpty(time)){
            return System.currentTimeMillis();
        }

        // Locale.US keeps month and weekday names in English whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        try {
            Date d = sdf.parse(time);
            if (d != null) {
                return d.getTime();
            }
        }
        catch(Exception ignored){
            //nothing
        }
        return 0;
    }

    public static String formatDate(Date date, String pattern){
        try{
            // A null date or an invalid pattern throws, and the result is then "".
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        }
        catch(Exception ignored){
            return "";
        }
    }

    public static String format(float num){
        try {
            // "#.##" keeps at most two decimals and drops trailing zeros, so 3.10f gives "3.1" and
            // 2.0f gives "2". DecimalFormat rounds half-even by default.
            final DecimalFormat format = new DecimalFormat("#.##");
            return format.format(num);
        }
        catch(Exception ignored){
            return String.valueOf(num);
        }
    }

    public static void setClick(View view, View.OnClickListener listener){
        if(view == null){
            return;
        }
        if(listener == null){
            view.setOnClickListener(null);
            return;
        }
        ClickUtils.setDebouncedClickListener(view, listener);
    }

    public static void setClickWithInterval(View view, View.OnClickListener listener, int seconds){
        if(view == null){
            return;
        }
        if(listener == null){
            view.setOnClickListener(null);
            return;
        }
        ClickUtils.setDebouncedClickListener(view, listener, seconds);
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static Date parseDate(String text, String pattern) {
        // Because parseTimeMillis returns now for empty text and 0 for unparseable text, this
        // gives the current date or the epoch in those cases.
        return new Date(parseTimeMillis(text, pattern));
    }

    public static Object unwrapWeakReference(Object value){
        // A cleared WeakReference gives null, and any other value, including null, is returned
        // unchanged.
        return value instanceof WeakReference ? ((WeakReference<?>) value).get() : value;
    }

    /**
     * 字符串 转 列表
     * @param value "11,222,33"
     * @param splitter ","
     * @return ["11","222","33"]
     */
    public static List split(String value, String splitter) {
        if (value == null || value.trim().length() == 0) {
            return new ArrayList();
        }
        // The splitter is a regular expression, so "." or "|" must be escaped to split on the
        // literal character.
        String[] values = value.split(splitter);
        if (values.length == 0) {
            return new ArrayList<>();
        }
        List list = new ArrayList();
        for (String v : values) {
            if (v == null || v.trim().length() == 0) {
                continue;
            }
            // Entries are trimmed and blank ones are skipped, so " a, ,b" gives ["a", "b"].
            list.add(v.trim());
        }
        if (list.isEmpty()) {
            return new ArrayList();
        }
        return list;
    }

    /**
     * 字符串 转 列表
     * @param value "11,222,33"
     * @return ["11","222","33"]
     */
    public static List splitWithComma(String value){
        return split(value, ",");
    }


    public static String join(List dataList, String separator) {
        if (dataList == null || dataList.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Elements are cast to String while iterating, so a list of other types throws
        // ClassCastException. An empty first item adds nothing to the length, so ["", "a"] gives
        // "a", not ",a".
        for (String item : (List<String>) dataList) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * 列表 转 字符串
     * @param dataList ["11","222","33"]
     * @return "11,222,33"
     */
    public static String join(List dataList){
        return join(dataList, ",");
    }

    /**
     * 规范10进制数字
     * @param val 空格，全角０１２３４５６７８９
     * @return 0-9
     */
    public static String normalize(String val){
        if(val == null){
            return null;
        }
        val = val.trim();
        if(val.length() == 0){
            return "";
        }
        // replaceAll takes regexes, but none of these literals holds a special character. The
        // second call removes the full-width space.
        return val.replaceAll(" ", "")
                .replaceAll("　", "")
                .replaceAll("０", "0")
                .replaceAll("１", "1")
                .replaceAll("２", "2")
                .replaceAll("３", "3")
                .replaceAll("４", "4")
                .replaceAll("５", "5")
                .replaceAll("６", "6")
                .replaceAll("７", "7")
                .replaceAll("８", "8")
                .replaceAll("９", "9");
    }

    public static void post(Runnable action){
        // A new Handler is made for each call, and the action always runs later on the main
        // thread, even when this is called from the main thread.
        new Handler(Looper.getMainLooper()).post(action);
    }
}
