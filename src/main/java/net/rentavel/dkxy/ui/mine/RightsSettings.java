/*
 * Shows and edits the user's permission settings: a bid-notice switch, an order range picked from
 * 50, 100, 150 or 200 km in an overlay, and two rows that report the system notification and
 * location state. All three server calls go to "user/permission": an empty request loads the
 * settings, and requests carrying bidNotice or orderRange change one field, with successful
 * responses read back into the UI. The switch and the range change on screen first and are then
 * reconciled with the response, while bidNoticeOn and savedRange hold the last server-confirmed
 * values to fall back to on failure. Both system-state rows are re-read whenever a screen opened
 * from either row returns.
 */
package net.rentavel.dkxy.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

public class RightsSettings extends BaseActivity {

    private Switch bidNoticeSwitch;
    private TextView notificationStateView;
    private TextView locationStateView, locationDescriptionView;
    private TextView rangeValueView;

    /**
     * Cells of the range overlay; they stay null until bindRangeOverlay first runs, which
     * updateRangeSelect checks. They are not cleared when the overlay is dismissed, so later calls
     * still update the last overlay's cells and the row text.
     */
    private View range50View, range100View, range150View, range200View;

    /** 招标通知开启状态 */
    private boolean bidNoticeOn = false;
    /** 附近范围（km） */
    private String range = "100";
    /** 服务端保存的范围，更新失败时恢复 */
    private String savedRange = "100";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rights_settings);

        // The row found as locationRow holds the notification state text and opens app settings
        // with request 4001, while notificationRow further down holds the location state and calls
        // checkLocationEnabled with 4002.
        View locationRow = findViewById(R.id.locationRow);
        notificationStateView = locationRow.findViewById(R.id.rowValueView);
        refreshNotificationStatus();
        bindClick(locationRow, this::onLocationRowClick);

        View openRow = findViewById(R.id.openRow);
        bidNoticeSwitch = openRow.findViewById(R.id.switchView);
        // Hidden until the server's value arrives in updateBidNotice, so the switch cannot be
        // toggled before bidNoticeOn is known.
        bidNoticeSwitch.setVisibility(View.GONE);
        // setChecked in updateBidNotice also fires this listener; sendBidNotice then returns
        // early because the value equals bidNoticeOn.
        bidNoticeSwitch.setOnCheckedChangeListener(this::onBidNoticeSwitchChanged);

        View rangeRow = findViewById(R.id.rangeRow);
        rangeValueView = rangeRow.findViewById(R.id.rowDescView);
        // Stays blank until bindPermission or updateRangeSelect writes the range text.
        rangeValueView.setText(" ");
        bindClick(rangeRow, this::onRangeRowClick);
        // 初始请求一次权限配置
        loadPermission();

        View notificationRow = findViewById(R.id.notificationRow);
        locationStateView = notificationRow.findViewById(R.id.rowValueView);
        locationDescriptionView = notificationRow.findViewById(R.id.rowDescView);
        refreshLocationStatus();
        bindClick(notificationRow, this::onNotificationRowClick);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked: a return from either request refreshes both rows, since each
        // reads only the current system state.
        if (requestCode == 4001
                || requestCode == 4002) {
            // 返回后刷新通知状态
            refreshNotificationStatus();
            // 返回后刷新定位状态
            refreshLocationStatus();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onLocationRowClick(View view) {
        openAppSettingsForResult(4001);
    }

    private void onBidNoticeSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        sendBidNotice(isChecked);
    }

    private void onRangeRowClick(View view) {
        showRangeOverlay(view);
    }

    private void onNotificationRowClick(View view) {
        checkLocationEnabled(4002);
    }

    /**
     * Called by showOverlay with the inflated overlay root; it keeps the four range cells, wires
     * their clicks and marks the current range as selected.
     */
    private void bindRangeOverlay(View rootView) {
        range50View  = rootView.findViewById(R.id.range50View);
        range100View = rootView.findViewById(R.id.range100View);
        range150View = rootView.findViewById(R.id.range150View);
        range200View = rootView.findViewById(R.id.range200View);

        bindClick(range50View, this::onRange50Click);

        bindClick(range100View, this::onRange100Click);

        bindClick(range150View, this::onRange150Click);

        bindClick(range200View, this::onRange200Click);

        updateRangeSelect();

        bindClick(rootView.findViewById(R.id.backView), this::onRangeBackClick);

    }

    private void onRange50Click(View view) {
        // Picking the range already in effect only closes the overlay and sends no request.
        if (!"50".equals(range)) {
            range = "50";
            // Shows the new range at once. A successful response then overwrites range with the
            // server's value; a failed one restores the saved range.
            updateRangeSelect();
            sendRange();
        }
        dismissOverlay();
    }

    private void onRange100Click(View view) {
        if (!"100".equals(range)) {
            range = "100";
            updateRangeSelect();
            sendRange();
        }
        dismissOverlay();
    }

    private void onRange150Click(View view) {
        if (!"150".equals(range)) {
            range = "150";
            updateRangeSelect();
            sendRange();
        }
        dismissOverlay();
    }

    private void onRange200Click(View view) {
        if (!"200".equals(range)) {
            range = "200";
            updateRangeSelect();
            sendRange();
        }
        dismissOverlay();
    }

    private void onRangeBackClick(View view) {
        dismissOverlay();
    }

    private void showRangeOverlay(View anchorView) {
        showOverlay(R.layout.sub_popup_range, R.id.bg_windows, this::bindRangeOverlay);
    }

    /** 发送招标通知开关状态 */
    private void sendBidNotice(boolean on) {
        if (on == bidNoticeOn) return;
        RequestParams params = new RequestParams();
        // Sends 1 for on and 0 for off; bidNoticeOn is not changed here, only when a successful
        // response reaches updateBidNotice.
        params.put("bidNotice", on ? 1 : 0);
        showLoading();
        requestWithObjectCallback("user/permission", params, this::handleSendBidNoticeResponse);
    }

    private void handleSendBidNoticeResponse(int resultCode, String resultMsg, JSONObject data) {
        hideLoading();
        // On success the server's bidNotice replaces the local state, so the switch shows what was
        // saved even if that differs from the tap.
        if (resultCode == succCode && data != null) {
            updateBidNotice(data);
        } else {
            // Puts the switch back to the saved value; the echo sends nothing.
            bidNoticeSwitch.setChecked(bidNoticeOn);
            showToastMessage(resultMsg, "网络异常");
        }
    }

    /** 请求当前权限配置 */
    private void loadPermission() {
        showLoading();
        requestWithObjectCallback("user/permission", new RequestParams(), this::handleLoadPermissionResponse);
    }

    private void handleLoadPermissionResponse(int errcode, String msg, JSONObject json) {
        hideLoading();
        if (errcode == succCode && json != null) {
            // bindPermission applies both bidNotice and orderRange from the loaded settings.
            bindPermission(json);
        } else {
            // After a failed load the switch stays hidden, since only updateBidNotice makes it
            // visible, and the range row keeps its blank text.
            showToastMessage(msg, "网络异常");
        }
    }

    /** 设置范围选中状态 */
    private void updateRangeSelect() {
        // Before the overlay has been inflated there is nothing to mark, and the row text is left
        // as it is.
        if (range50View == null || range100View == null
                || range150View == null || range200View == null) return;
        if ("50".equals(range)) {
            range50View.setSelected(true);
            range100View.setSelected(false);
            range150View.setSelected(false);
            range200View.setSelected(false);
        } else if ("150".equals(range)) {
            range50View.setSelected(false);
            range100View.setSelected(false);
            range150View.setSelected(true);
            range200View.setSelected(false);
        } else if ("200".equals(range)) {
            range50View.setSelected(false);
            range100View.setSelected(false);
            range150View.setSelected(false);
            range200View.setSelected(true);
        } else {
            // Any other value, such as "75" from the server, selects the 100 cell and also
            // rewrites range to "100", so the row text and later comparisons use 100.
            range50View.setSelected(false);
            range100View.setSelected(true);
            range150View.setSelected(false);
            range200View.setSelected(false);
            range = "100";
        }
        String text = "附近" + range + "km（直线距离）";
        rangeValueView.setText(text);
    }

    /** 发送订单范围 */
    private void sendRange() {
        RequestParams params = new RequestParams();
        // Sends the range as the string held in range, for example "150".
        params.put("orderRange", range);
        showLoading();
        requestWithObjectCallback("user/permission", params, this::handleSendRangeResponse);
    }

    private void handleSendRangeResponse(int errcode, String msg, JSONObject json) {
        hideLoading();
        if (errcode == succCode && json != null) {
            // The server's value wins over the one tapped: range and savedRange both take it, so a
            // later failure reverts to this value.
            int orderRange = JsonUtil.getInt(json, "orderRange");
            String text = "附近" + orderRange + "km（直线距离）";
            range = String.valueOf(orderRange);
            savedRange = range;
            rangeValueView.setText(text);
        } else {
            // Reverts to the last confirmed range; updateRangeSelect then re-marks the overlay
            // cells and rewrites the row text that the click had already changed.
            range = savedRange;
            updateRangeSelect();
            showToastMessage(msg, "网络异常");
        }
    }

    private void refreshLocationStatus() {
        boolean isOpen = checkLocationPermission();
        locationStateView.setText(isOpen ? "已开启" : "已关闭");
        locationDescriptionView.setText(isOpen ? "会根据你的实时位置精准推送各类通知" : "当前无法接单/打卡、无法获取招标通知");
    }

    private void refreshNotificationStatus() {
        boolean isOpen = isNotificationEnabled();
        notificationStateView.setText(isOpen ? "已开启" : "已关闭");
    }

    private boolean isNotificationEnabled() {
        // Reads the app-level notification setting from the system on each call, so a change made
        // in system settings shows once onActivityResult calls refreshNotificationStatus.
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        return manager.areNotificationsEnabled();
    }

    private void updateBidNotice(JSONObject json) {
        int bidNotice = JsonUtil.getInt(json, "bidNotice");
        // Only 1 counts as on. bidNoticeOn must be set before setChecked so the listener sees equal
        // values and sends nothing.
        this.bidNoticeOn = bidNotice == 1;
        bidNoticeSwitch.setChecked(bidNoticeOn);
        bidNoticeSwitch.setVisibility(View.VISIBLE);
    }

    private void bindPermission(JSONObject json) {
        updateBidNotice(json);
        // The text is built straight from the integer, so a value outside the four choices shows
        // as it is. For example, a server value of 75 shows "附近75km" and stores "75" in range and
        // savedRange. Opening the overlay then marks 100 and rewrites range and the text to 100
        // without sending a request.
        int orderRange = JsonUtil.getInt(json, "orderRange");
        String text = "附近" + orderRange + "km（直线距离）";
        this.range = String.valueOf(orderRange);
        savedRange = this.range;
        rangeValueView.setText(text);
    }
}
