/*
 * Collects the data for an online sign-off, a start time and an end time picked to the hour plus a
 * written service summary, and hands them to SignatureActivity. The fields are pre-filled from a
 * draft in CacheStore when that draft belongs to the same order. submit saves the draft before
 * leaving, so the values survive a cancelled signature. When signing returns RESULT_OK, its data
 * is forwarded unchanged as this screen's result and the screen closes; FinishActivity reads the
 * "pic" from it.
 */
package net.rentavel.dkxy.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.PickerUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

public class OnlineActivity extends BaseActivity {

    /**
     * Each picker is created on first open and then reused, so later opens keep the picker's own
     * state.
     */
    private Object startPicker;
    private Object endPicker;
    private TextView startTimeView;
    private TextView endTimeView;
    private EditText summaryInput;

    private int orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_online);

        orderId = getIntExtra("id");
        View start = findViewById(R.id.workInRow);
        startTimeView = start.findViewById(R.id.value);
        bindClick(start, this::onStartClicked);
        View end = findViewById(R.id.workOutRow);
        endTimeView = end.findViewById(R.id.value);
        bindClick(end, this::onEndClicked);
        summaryInput = findViewById(R.id.summary);
        restoreDraft();
        bindClick(findViewById(R.id.commit), this::onSubmitClicked);
    }

    private void onStartClicked(View button) {
        showStartPicker();
    }

    private void onEndClicked(View button) {
        showEndPicker();
    }

    private void onSubmitClicked(View button) {
        submit();
    }

    private void showStartPicker() {
        DisplayUtil.hideKeyboard(summaryInput);
        // Minutes are fixed to 00, so times carry hour precision. The same pattern parses the
        // label back into a date.
        String format = "yyyy-MM-dd HH:00";
        if (startPicker == null) {
            // The label is read for the initial date only when the picker is first built, for
            // example a time restored from a draft.
            Date initialDate = StringUtil.parseDate(startTimeView.getText().toString(), format);
            startPicker = createTimePicker(
                    (date, view) -> onStartTimePicked(format, date, view), initialDate);
        }
        PickerUtil.show(startPicker);
    }

    private void showEndPicker() {
        DisplayUtil.hideKeyboard(summaryInput);
        String format = "yyyy-MM-dd HH:00";
        if (endPicker == null) {
            Date initialDate = StringUtil.parseDate(endTimeView.getText().toString(), format);
            endPicker = createTimePicker(
                    (date, view) -> onEndTimePicked(format, date, view), initialDate);
        }
        PickerUtil.show(endPicker);
    }

    private void onStartTimePicked(String format, Date date, View view) {
        String result = StringUtil.formatDate(date, format);
        startTimeView.setText(result);
    }

    private void onEndTimePicked(String format, Date date, View view) {
        String result = StringUtil.formatDate(date, format);
        endTimeView.setText(result);
    }

    /**
     * The checks run in order and stop at the first failure. The summary is trimmed before its
     * length check, so 19 characters after trimming are rejected and 20 pass.
     */
    private void submit() {
        String start = startTimeView.getText().toString();
        if (StringUtil.isEmpty(start)) {
            showToast("请选择首次到场时间");
            return;
        }
        String end = endTimeView.getText().toString();
        if (StringUtil.isEmpty(end)) {
            showToast("请选择服务结束时间");
            return;
        }

        String summary = summaryInput.getText().toString().trim();
        if (StringUtil.isEmpty(summary)) {
            showToast("请填写服务总结");
            summaryInput.requestFocus();
            return;
        }
        if (summary.length() < 20) {
            showToast("服务总结字数不足");
            summaryInput.requestFocus();
            return;
        }
        // Saving before the signature screen keeps the entries if signing is cancelled.
        saveDraft(start, end, summary);
        startActivityForResult(
            new Intent(this, SignatureActivity.class)
                .putExtra("id", orderId)
                .putExtra("start", start)
                .putExtra("end", end)
                .putExtra("content", summary),
            3302
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3302) {
            // A cancelled signature leaves the form open with its entries.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void restoreDraft() {
        String content = CacheStore.getFinishOnlineCache(this);
        // A missing or unparsable draft, or one of another order, leaves the fields as laid out.
        if (StringUtil.isEmpty(content)) {
            return;
        }
        JSONObject json = JsonUtil.parseJSONObject(content);
        if (json == null || JsonUtil.getInt(json, "id") != orderId) {
            return;
        }
        // Each field is restored only when the draft holds a non-empty value for it.
        String start = JsonUtil.getString(json, "start");
        if (!StringUtil.isEmpty(start)) {
            startTimeView.setText(start);
        }
        String end = JsonUtil.getString(json, "end");
        if (!StringUtil.isEmpty(end)) {
            endTimeView.setText(end);
        }
        String desc = JsonUtil.getString(json, "content");
        if (!StringUtil.isEmpty(desc)) {
            summaryInput.setText(desc);
        }
    }

    private void saveDraft(String start, String end, String content) {
        JSONObject draft = new JSONObject();
        // The order id is stored so restoreDraft can ignore a draft from another order. Empty
        // fields are left out of the draft.
        JsonUtil.putLong(draft, "id", orderId);
        if (!StringUtil.isEmpty(start)) {
            JsonUtil.put(draft, "start", start);
        }
        if (!StringUtil.isEmpty(end)) {
            JsonUtil.put(draft, "end", end);
        }
        if (!StringUtil.isEmpty(content)) {
            JsonUtil.put(draft, "content", content);
        }
        CacheStore.setFinishOnlineCache(this, JsonUtil.objectToString(draft));
    }
}
