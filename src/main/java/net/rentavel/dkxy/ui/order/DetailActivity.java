/*
 * Shows one work order's detail screen. It loads the order named by the "id" extra from
 * "order/detail", fills each section from the returned JSON in bindDetail, and reveals the
 * content, footer and bottom views after a successful load. Buttons open the worklog, joiner
 * add/remove, clock-in/out and finish screens. Their results come back through onActivityResult,
 * which either rebinds the joiner list or reloads the whole order and sets this screen's result to
 * OK. Scrolling drives onScrollChanged, which shrinks the header and moves and scales the title
 * between a resting state and a collapsed state.
 */
package net.rentavel.dkxy.ui.order;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.bar.StatusBarUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.comm.wedgit.ListenScrollView;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.AppUtils;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

public class DetailActivity extends BaseActivity {
    private View contentView;
    private View hintView;

    private ImageView hintIcon;
    private View headerView;

    private TextView titleView;
    private TextView clockView;
    private View footerView;
    private View bottomView;
    private View clearPanel;
    private LinearLayout joinersLayout;
    private TextView joinCountView;
    /**
     * Set by the showOverlay callback in showTipsDialog and then filled by bindTips.
     */
    private View tipsDialog;

    /**
     * Read once from the "id" extra and sent with every request and every screen this activity
     * starts.
     */
    private int orderId;

    /**
     * Title text sizes in sp, the unit TextView.setTextSize(float) uses. The scroll animation
     * scales between 25 at rest and 18 when collapsed.
     */
    private final int titleSizeLarge = 25;
    private final int titleSizeSmall = 18;

    /**
     * Flipped by the agree toggle. Dismissing the clear panel is remembered in CacheStore only
     * when this is true.
     */
    private boolean agreed = false;
    /**
     * The last successful order/detail response. bindDetail reads its fields from here.
     */
    private JSONObject detail;

    /**
     * Header height with nothing scrolled: the status bar plus 44dp.
     */
    private int availableHeight;
    /**
     * Header height when fully collapsed: 60dp less than availableHeight, floored at 0. The gap
     * between the two is the scroll range of the title animation.
     */
    private int collapsedHeight;
    private int colorThreshold;
    /**
     * Title margins at full collapse. titleLeftMargin is replaced by measureTitle once the real
     * title width is known.
     */
    private int titleTopMargin;
    private int titleLeftMargin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        contentView = findViewById(R.id.content);
        // The detail sections stay hidden until onDetailLoaded gets a success code, so a failed
        // first load shows no half-filled layout.
        contentView.setVisibility(View.GONE);
        footerView = findViewById(R.id.footer);
        bottomView = findViewById(R.id.bottom);
        contentView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);

        View content = findViewById(R.id.empty);
        hintView = content.findViewById(R.id.hintText);
        hintIcon = content.findViewById(R.id.icon);

        headerView = findViewById(R.id.header);

        // The order matters here: getCollapsedHeight reads availableHeight, so it has to be
        // assigned first.
        availableHeight = getTopBarHeight();
        collapsedHeight = getCollapsedHeight();
        colorThreshold = getColorThreshold();

        titleTopMargin = getTitleTopMargin();
        titleLeftMargin = getTitleLeftMargin();

        titleView = findViewById(R.id.status);
        clockView = findViewById(R.id.clock);

        ListenScrollView scrollView = findViewById(R.id.scrollView);
        // Hides the empty-state hint and gives it the gray empty icon.
        hideHint();
        setStatusBarLight();
        // Each scroll position goes to onScrollChanged, which resizes the header and animates the
        // title.
        scrollView.setOnScrollListener(this::onScrollChanged);
        orderId = getIntExtra("id");
        loadDetail();
        bindClick(findViewById(R.id.agreement), this::openServiceAgreement);
        bindClick(findViewById(R.id.payRules), this::openPayRules);
        clearPanel = findViewById(R.id.clear);
        clearPanel.setVisibility(View.GONE);

        View agreeView = findViewById(R.id.agreeView);
        // The lambda passes the agree view itself, so its selected state follows agreed.
        bindClick(agreeView, (v) -> toggleAgreed(agreeView, v));
    }

    /**
     * Closes the clear panel. With the agree toggle on, CacheStore records the dismissal and
     * bindDetail keeps the panel hidden on later loads. Otherwise the panel appears again on the
     * next bind.
     */
    private void onClearPhotoClicked(View btn) {
        if (agreed) {
            CacheStore.setFinishMaskShown(this);
        }
        clearPanel.setVisibility(View.GONE);
    }

    private void openWorklog(View btn) {
        Intent intent = new Intent(this, WorklogActivity.class);
        startActivity(intent.putExtra("id", orderId));
    }

    private void openAddJoin(View btn) {
        Intent intent = new Intent(this, AddJoinActivity.class);
        // Requests 3001 and 3002 both return the updated joiner list, and onActivityResult handles
        // them together.
        startActivityForResult(intent.putExtra("id", orderId), 3001);
    }

    private void openDelJoin(View btn) {
        Intent intent = new Intent(this, DelJoinActivity.class);
        startActivityForResult(intent.putExtra("id", orderId), 3002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The add/remove screens send back a JSON string in "data". Its "list" array replaces the
        // joiners on screen without reloading the order. This relies on bindDetail having run,
        // because bindDetail assigns joinersLayout and joinCountView.
        if ((requestCode == 3001 || requestCode == 3002) && resultCode == RESULT_OK && data != null) {
            JSONObject res = JsonUtil.parseJSONObject(data.getStringExtra("data"));
            List<JSONObject> joiners = JsonUtil.getObjectList(res, "list");
            bindJoiners(joiners);
            return;
        }
        // After a clock-in/out (3003) or a finish (3004) the order has changed. The detail is
        // fetched again, and RESULT_OK is set for the screen that opened this one.
        if (requestCode == 3003 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadDetail();
            return;
        }
        if (requestCode == 3004 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadDetail();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void hideHint() {
        hintView.setVisibility(View.GONE);
        hintIcon.setImageResource(R.mipmap.icon_empty_gray);
    }

    /**
     * Each call shows the loading state and requests the whole order again. onDetailLoaded hides
     * the loading state whatever the outcome.
     */
    private void loadDetail() {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        requestWithRetry( "order/detail", params, this::onDetailLoaded);
    }

    /**
     * On a failure code nothing is rebound. The first load leaves the sections hidden, and a later
     * reload keeps the previous data on screen.
     */
    private void onDetailLoaded(int code, String msg, JSONObject res) {
        hideLoading();
        if (code == succCode) {
            this.detail = res;
            bindDetail();
            contentView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        }
    }
    
    private void toggleAgreed(View btn, View v) {
        agreed = !agreed;
        btn.setSelected(agreed);
    }

    private void openServiceAgreement(View btn) {
        WebActivity.start(this, "服务协议", "common/docs?type=service");
    }

    private void openPayRules(View btn) {
        WebActivity.start(this, "服务打卡及结款规则", "common/docs?type=workpay");
    }

    /**
     * Runs again after each reload, so each conditional view below is set in both branches: shown
     * or hidden, click bound or cleared.
     */
    private void bindDetail() {
        int ordStat =  JsonUtil.getInt(detail, "ordstat");
        // Order states 4 and 5 drop the staff button bar entirely.
        boolean hideStaffBar = (ordStat == 4 || ordStat == 5);

        titleView.setText(JsonUtil.getString(detail, "status"));
        // measureTitle has to follow setText, because it measures the current title text.
        measureTitle();
        clockView.setText(JsonUtil.getString(detail, "clockText"));
        int sheetBtn = JsonUtil.getInt(detail, "sheetbtn");
        View sheet = findViewById(R.id.sheet);

        // sheetbtn 1 shows the finish-sheet entry. The clear panel then covers it until CacheStore
        // reports it was dismissed with the agree toggle on.
        if (sheetBtn == 1) {
            bindClick(sheet, this::onFinishClicked);
            sheet.setVisibility(View.VISIBLE);
            if (CacheStore.isFinishMaskShown(this)) {
                clearPanel.setVisibility(View.GONE);
            } else {
                bindClick(clearPanel, null);
                bindClick(clearPanel.findViewById(R.id.relogin), this::onClearPhotoClicked);
                clearPanel.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the sheet's space in the layout.
            sheet.setVisibility(View.INVISIBLE);
        }

        TextView title = findViewById(R.id.title);
        String titleValue = JsonUtil.getString(detail, "title");
        title.setText(titleValue);
        // orderNo and titleValue are also captured by the clock-in/out click further down.
        String orderNo = JsonUtil.getString(detail, "ordno");
        ((TextView)findViewById(R.id.orderNo)).setText(orderNo);
        ((TextView)findViewById(R.id.deviceType)).setText(JsonUtil.getString(detail, "devtype"));
        ((TextView)findViewById(R.id.deviceTags)).setText(JsonUtil.getString(detail, "servtags"));
        ((TextView)findViewById(R.id.desc)).setText(JsonUtil.getString(detail, "content"));
        List<JSONObject> pics = JsonUtil.getObjectList(detail, "pics");
        AppUtils.showPhotoList(findViewById(R.id.photoList), pics);
        ((TextView)findViewById(R.id.actFor)).setText(JsonUtil.getString(detail, "actfor"));
        String address = JsonUtil.getString(detail, "address");
        ((TextView)findViewById(R.id.address)).setText(address);
        ((TextView)findViewById(R.id.arriveTime)).setText(JsonUtil.getString(detail, "whichday"));
        int feeType = JsonUtil.getInt(detail, "feetype");
        View orderLog = findViewById(R.id.orderLog);
        // Only orders with feetype 1 offer the worklog.
        if (feeType == 1) {
            bindClick(orderLog, this::openWorklog);
            orderLog.setVisibility(View.VISIBLE);
        } else {
            orderLog.setVisibility(View.GONE);
        }

        joinersLayout = findViewById(R.id.joiners);
        joinCountView = findViewById(R.id.countOfJoiners);
        joinCountView.setText(JsonUtil.getString(detail, "joincnt"));
        List<JSONObject> joiners = JsonUtil.getObjectList(detail, "joiners");
        bindJoiners(joiners);

        // 判断工单是否可以加人
        int addDel = JsonUtil.getInt(detail, "add_del");
        // add_del 1 shows both the add and remove buttons. Any other value hides the whole
        // operations row.
        boolean canAddJoiners = ( addDel == 1);
        View opts = findViewById(R.id.ordOpers);
        if (canAddJoiners) {
            bindClick(findViewById(R.id.add), this::openAddJoin);
            bindClick(findViewById(R.id.del), this::openDelJoin);
            opts.setVisibility(View.VISIBLE);
        } else {
            opts.setVisibility(View.GONE);
        }
        // The first tip goes to tipsText and the second, if there is one, to tipsMore. The full
        // list appears in the tips overlay.
        List<String> tips = JsonUtil.getStringList(detail, "tips");
        ((TextView)findViewById(R.id.tipsText)).setText(tips.isEmpty() ? null : tips.get(0));
        ((TextView)findViewById(R.id.tipsMore)).setText(tips.size() > 1 ? tips.get(1) : null);
        // Each tip string is wrapped as a JSON object under "tip", so fillListLayout can bind it
        // like any other JSON row. An empty list gives an empty overlay.
        List<JSONObject> tipItems = new ArrayList<>();
        if (!tips.isEmpty()) {
            for (String tip : tips) {
                JSONObject item = new JSONObject();
                JsonUtil.put(item, "tip", tip);
                tipItems.add(item);
            }
        }
        // The click is rebound on every bind, so the overlay lists the tips from the latest load.
        bindClick(findViewById(R.id.tips), v -> showTipsDialog(tipItems, v));
        ((TextView)findViewById(R.id.countWorkHours)).setText(JsonUtil.getString(detail, "manhours"));
        ((TextView)findViewById(R.id.orderFees)).setText(JsonUtil.getString(detail, "ordfee"));

        View staffCtrl = findViewById(R.id.staffBtns);

        if (hideStaffBar) {
            staffCtrl.setVisibility(View.GONE);
        } else {
            // Each phone button is shown only when its number is non-empty. Tapping it opens the
            // call dialog for that number.
            String staffMobile = JsonUtil.getString(detail, "staffmobile");
            View staffPhone = findViewById(R.id.staffMobile);
            if (StringUtil.isEmpty(staffMobile)) {
                staffPhone.setVisibility(View.GONE);
            } else {
                bindClick(staffPhone, v -> callStaff(staffMobile, v));
                staffPhone.setVisibility(View.VISIBLE);
            }
            String dutyMobile = JsonUtil.getString(detail, "dutymobile");
            View dutyPhone = findViewById(R.id.dutyMobile);
            if (StringUtil.isEmpty(dutyMobile)) {
                dutyPhone.setVisibility(View.GONE);
            } else {
                bindClick(dutyPhone, v -> callDuty(dutyMobile, v));
                dutyPhone.setVisibility(View.VISIBLE);
            }
            int workBtn = JsonUtil.getInt(detail, "workbtn");
            TextView tvWork = findViewById(R.id.work);
            // workbtn 1 opens clock-in and 2 opens clock-out. Any other value shows the layout's
            // label, recoloured, and unbinds the click.
            if (workBtn == 1 || workBtn == 2) {
                // 上下工
                Class<?> clazz;
                if (workBtn == 1) {
                    tvWork.setText("上工打卡");
                    tvWork.setBackgroundResource(R.color.btn_orange5);
                    clazz = WorkinActivity.class;
                } else {
                    tvWork.setText("下工打卡");
                    tvWork.setBackgroundResource(R.color.btn_red5);
                    clazz = WorkoutActivity.class;
                }
                // clazz is assigned exactly once in each branch, which is why the lambda can
                // capture it.
                bindClick(tvWork, (v) -> openWorkActivity(clazz, orderNo, titleValue, v));
            } else {
                tvWork.setText("上工打卡");
                tvWork.setBackgroundResource(R.color.bg_12c9d8_12c9d8_5);
                bindClick(tvWork, null);
            }
            staffCtrl.setVisibility(View.VISIBLE);
        }
    }

    private void bindJoiners(List<JSONObject> joiners) {
        // A null or empty list counts as 0. For example, three joiners set the label to 已选参与者(3).
        // fillListLayout inflates one order_detail_joiner row per entry through bindJoiner.
        int count = (joiners == null || joiners.isEmpty()) ? 0 : joiners.size();
        String text = "已选参与者(" + count + ")";
        joinCountView.setText(text);
        fillListLayout(joinersLayout, R.layout.order_detail_joiner, joiners, this::bindJoiner );
    }

    private void bindJoiner(View v, JSONObject joiner) {
        ImageView head = v.findViewById(R.id.avatar);
        ImageHelper.loadImage(this, head, JsonUtil.getString(joiner, "avatar"));
        ((TextView)v.findViewById(R.id.name)).setText(JsonUtil.getString(joiner, "idname"));
    }

    /**
     * Binds the overlay's dismiss button and inflates one order_work_tips_item row per tip,
     * showing its "tip" string.
     */
    private void bindTips( List<JSONObject> tipItems, View dialog) {
        View dismiss = dialog.findViewById(R.id.dismiss);
        bindClick(dismiss, this::onTipsDismissClicked);
        LinearLayout layout = dialog.findViewById(R.id.listView);
        fillListLayout(layout, R.layout.order_work_tips_item, tipItems,
            (v, item) -> ((TextView)v.findViewById(R.id.textView)).setText(JsonUtil.getString(item, "tip"))
        );
    }

    private void onTipsDismissClicked(View button) {
        dismissOverlay();
    }

    /**
     * 最佳状态时，状态栏、标题、时间的top margin
     */
    private int getTitleTopMargin() {
        return DisplayUtil.dp2px(8);
    }

    /**
     * 最佳状态时，标题、时间的left margin
     */
    private int getTitleLeftMargin() {
        return computeCenteredMargin(DisplayUtil.dp2px(108));
    }

    /**
     * Returns the left margin that centres text of the given width, minus 10dp. With a 1080px
     * screen, a 300px text and density 3: (1080 - 300) / 2 - 30 = 360.
     */
    private int computeCenteredMargin(int textWidth) {
        int screenWidth = DisplayUtil.getScreenWidth();
        return (screenWidth - textWidth)/2 - DisplayUtil.dp2px(10);
    }

    /**
     * This is the header's full height, availableHeight.
     */
    private int getTopBarHeight() {
        return StatusBarUtil.getStatusBarHeight(this) + DisplayUtil.dp2px(44);
    }

    /**
     * VScroll滚动完毕能看到内容的头部高度
     */
    private int getCollapsedHeight() {
        int height = availableHeight - DisplayUtil.dp2px(60);
        return height < 0 ? 0 : height;
    }

    /**
     * Window Top 到 title能改变顏色的Top的距離 dp 60
     */
    private int getColorThreshold() {
        return DisplayUtil.dp2px(60);
    }

    /**
     * Measures the title at the small size, because that is its size when the header is collapsed,
     * then restores the large size for display. The width becomes the collapsed left margin, so
     * the shrunk title sits centred.
     */
    private void measureTitle() {
        if (titleView == null) {
            return;
        }
        // 计算缩小后的文本长度
        titleView.setTextSize(titleSizeSmall);
        Paint paint = titleView.getPaint();
        String text = titleView.getText().toString();
        int width = (int)DisplayUtil.measureText(paint, text);
        titleView.setTextSize(titleSizeLarge);
        titleLeftMargin = computeCenteredMargin(width);
    }

    /**
     * Handles three bands. At 0 the header is full height and the title is large with zero
     * margins. Inside the range, height, margins and scale are interpolated. At or past the range,
     * the header stays collapsed with the small size and full margins.
     */
    private void onScrollChanged(int scrollY) {
        // 最大高 - 收起的高度
        int maxScrollY = availableHeight - collapsedHeight;
        if (scrollY == 0) {
            setHeaderHeight(availableHeight);
            setTitleColorNormal();
            setTitleMargins(0,0);
            titleView.setTextSize(titleSizeLarge);
        } else if (maxScrollY > scrollY) {
            setHeaderHeight(availableHeight - scrollY);
            if (scrollY > colorThreshold) {
                setTitleColorActive();
            } else {
                setTitleColorNormal();
            }
            // Margins grow linearly with scroll. At density 3 the range is 180px, so at scrollY 90
            // the top margin is 24 / 180 * 90 = 12px, and the left margin is half of
            // titleLeftMargin.
            int newMargin = (int) ((float) titleTopMargin / maxScrollY * scrollY);
            int newLeft = (int) ((float) titleLeftMargin / maxScrollY * scrollY);
            setTitleMargins(newMargin, newLeft);
            // Scale falls linearly from 1 at scrollY 0 to 18/25 = 0.72 at maxScrollY. Halfway it
            // is (25 - 7 * 0.5) / 25 = 0.86. The text size stays large, and only the scale
            // changes, pivoted on the left edge.
            float ratio = (titleSizeLarge * 1f - (titleSizeLarge - titleSizeSmall) * 1f * scrollY / maxScrollY) / titleSizeLarge;
            titleView.setTextSize(titleSizeLarge);
            titleView.setPivotX(0f);
            titleView.setScaleX(ratio);
            titleView.setScaleY(ratio);
            // Returning keeps the scale just set. The other two bands fall through and reset the
            // scale to 1, because they change the text size instead.
            return;
        } else {
            setHeaderHeight(availableHeight - maxScrollY);
            setTitleColorActive();
            setTitleMargins(titleTopMargin, titleLeftMargin);
            titleView.setTextSize(titleSizeSmall);
        }
        titleView.setScaleX(1f);
        titleView.setScaleY(1f);
    }

    private void setTitleMargins(int marginTop, int marginLeft) {
        // The title's parent has to be a LinearLayout for this cast.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)titleView.getLayoutParams();
        params.topMargin = marginTop;
        params.leftMargin = marginLeft;
        titleView.setLayoutParams(params);
    }

    private void setTitleColorNormal() {
        // Only the clock view is recoloured, both here and in setTitleColorActive.
        clockView.setTextColor(getResources().getColor(R.color.fc414040));
    }


    private void setTitleColorActive() {
        clockView.setTextColor(getResources().getColor(R.color.fcfff));
    }


    private void setHeaderHeight(int height) {
        // Reassigning the params through setLayoutParams makes the header lay out again at the new
        // height.
        ViewGroup.LayoutParams params =  headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
    }

    private void showTipsDialog(List<JSONObject> tipItems, View view) {
        // The overlay is built once; its list is refilled each time, so a reload shows the new tips.
        showOverlay(R.layout.order_tips, R.id.dialog, (dialog) -> tipsDialog = dialog);
        bindTips(tipItems, tipsDialog);
    }

    private void callStaff(String mobile, View btn) {
        showCallDialog(mobile);
    }

    private void callDuty(String mobile, View btn) {
         showCallDialog(mobile);
    }

    private void openWorkActivity(Class clazz, String orderNo, String title, View btn) {
        startOrderActivity(clazz, orderId, orderNo, title);
    }

    private void onFinishClicked(View btn) {
        openFinishActivity();
    }

    private void openFinishActivity() {
        Intent intent = new Intent(this, FinishActivity.class);
        // With 3004, onActivityResult reloads the order when the finish screen reports RESULT_OK.
        startActivityForResult(intent.putExtra("id", orderId), 3004);
    }

    private void startOrderActivity(Class<?> clazz, int id, String orderNo, String title) {
        // Passes the id, order number and title to the clock-in or clock-out screen. Request 3003
        // triggers a reload on RESULT_OK.
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent
            .putExtra("id", id)
            .putExtra("ordno", orderNo)
            .putExtra("title", title),
            3003
        );
    }
}
