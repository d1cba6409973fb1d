/*
 * Builds the first tab of the home screen and fills it from one location-based request.
 * onViewCreated looks up the views, binds the click handlers and the scroll and pull-to-refresh
 * callbacks, then calls refreshData. refreshData asks for the device location, onLocationResult
 * posts its longitude and latitude to "v30/index/index", and onHomeDataLoaded hands each part of
 * the JSON reply to a show or bind method: banner, trend ticker, clock button, orders, engineer
 * list, notice and location text. Scrolling the content shrinks and recolours the title bar and
 * flips the status-bar style, and two daemon timers run the trend ticker and the clock until
 * onDestroyView cancels them.
 */
package net.rentavel.dkxy.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.rentavel.amap.LocationUtils;
import net.rentavel.comm.base.BaseFragment;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.pulltorefresh.P2RScrollView;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.comm.wedgit.LooperViewPager;
import net.rentavel.comm.wedgit.MarqueeTextView;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.base.SharePanelActivity;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.front.QRCodeScanActivity;
import net.rentavel.dkxy.ui.mine.InviteActivity;
import net.rentavel.dkxy.ui.order.DetailActivity;
import net.rentavel.dkxy.ui.order.OrderActivity;
import net.rentavel.dkxy.ui.order.WorkinActivity;
import net.rentavel.dkxy.ui.order.WorkoutActivity;

import org.json.JSONObject;

/**
 * refreshData overrides the tab fragment's hook and is called here from onViewCreated, from
 * pull-to-refresh and after some activity results.
 */
public class HomeFragment extends HomeActivity.HomeTabFragment {
    /**
     * Set only by startClockTimer; until then clockTask sees null and its ticks do nothing.
     */
    private Activity activity;
    private View titleBar;
    private TextView titleText, locationHint, locationTitle, locationText;
    private LooperViewPager bannerPager;
    private View clockButton;
    private TextView clockButtonText, clockTimeText;
    private View ruleButton;

    //预览
    private View trendContainer;
    private ScrollView trendScroll;
    private LinearLayout trendList;

    private TextView orderCountText,emptyOrderText;
    private View emptyOrderView;
    private LinearLayout orderListContainer;
    private LinearLayout engineerListLayout;
    private View engineerView;

    private View contentView;
    private MarqueeTextView noticeView;
    /**
     * True while the title is in its expanded state, and updateStatusBar reads it to pick the
     * status-bar style. In the band between the two end states it turns false once the scroll
     * passes half of scrollThreshold.
     */
    private boolean isTitleTop = true;
    private final int largeTextSize = 24;
    private final int smallTextSize = 18;
    /**
     * The scroll distance over which the title goes from large to small, twice dp2px(50); if
     * dp2px(50) returns 150, the threshold is 300 px.
     */
    private final int scrollThreshold = DisplayUtil.dp2px(50) * 2;
    private final int smallMargin = DisplayUtil.dp2px(4);
    /**
     * Extra left margin that centres the small title, computed once by calculateTitleOffset and
     * scaled by scroll progress in updateTitleOnScroll.
     */
    private int titleLeftOffset = 0;
    private final int titleMargin = DisplayUtil.dp2px(10);

    /**
     * Each ticker tick moves the trend scroll by this distance, so its target position is
     * scrollStep times this value.
     */
    private final int scrollStepPx = DisplayUtil.dp2px(40);


    private Timer scrollTimer;
    /**
     * Size of the doubled trend list that renderTrend received; half of it is the number of
     * distinct trend items.
     */
    private int itemCount;
    private int scrollStep;
    /**
     * Advances the trend ticker one step every 3 s. When scrollStep reaches half of itemCount, the
     * view has passed every original item and is showing the duplicate copy, so it jumps back to
     * 0, which looks the same. Example: 3 trends are doubled to 6 rows, and steps 1, 2 and 3
     * scroll to 40, 80 and 120 dp. On the next tick 3 >= 3 resets the view to 0, then step 1
     * scrolls to 40 dp again.
     */
    private final TimerTask scrollTask=new TimerTask() {
        @Override
        public void run() {
            // This runs on the timer thread, so the scroll is posted to the UI thread.
            trendScroll.post(() -> {
            if (scrollStep >= itemCount/2) {
                scrollStep = 0;
                trendScroll.scrollTo(0, 0);
            }
            scrollStep++;
            trendScroll.smoothScrollTo(0, scrollStep * scrollStepPx);
            });
        }
    };

    //时间
    private Timer clockTimer;

    /**
     * Runs every 500 ms on the timer thread and moves to the UI thread through the captured
     * activity, because clockTimeText may only be changed there.
     */
    private final TimerTask clockTask=new TimerTask() {
        @Override
        public void run() {
            if (activity != null) activity.runOnUiThread(() -> updateClock());
        }
    };


    /**
     * Holds the serialised slide list of the last reply that was shown; it starts as null, so the
     * first reply always rebuilds the banner.
     */
    private String lastSlideKey;//上一项key,值不同，才刷新


    /**
     * Every view field is looked up before refreshData runs at the end, because the reply handlers
     * write to these fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //设置事件
        titleText = view.findViewById(R.id.title_text);
        TextView titleRightText = view.findViewById(R.id.search_text);
        bindClick(titleRightText, this::onOrderClick);
        // Two lines below, once the title's right text and the scan button are bound,
        // calculateTitleOffset measures the title text the layout holds at that moment, and
        // titleLeftOffset is not computed again later.
        View scanView = view.findViewById(R.id.scan_view);
        bindClick(scanView, (View v) -> {
            onScanTap(v);
        });
        //第一次自动计算抵消距离
        calculateTitleOffset();

        bannerPager = view.findViewById(R.id.banner);
        bannerPager.setPointStyle(2, 1);
        bannerPager.setPointPosition(1);
        bannerPager.setImageStyle(0, BaseFragment.DEFAULT_RADIUS);
        // The pager's width is 0 until its first layout pass, so this listener waits for a
        // non-zero width, removes itself so it runs only once, and sets the height to 9/20 of the
        // width; for example, a 1000 px wide pager becomes 450 px high.
        bannerPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = bannerPager.getWidth();
                        if (width != 0) {
                            bannerPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            LayoutParams lp = bannerPager.getLayoutParams();
                            lp.height = 9 * width / 20;
                            bannerPager.requestLayout();
                        }
                    }
                });

        View top10View = view.findViewById(R.id.top10_layout);
        bindClick(top10View, (View v) -> {
            openTop10(v);
        });

         //上班打卡 ,下班状态
        clockButton = view.findViewById(R.id.clock_button);
        clockButtonText = clockButton.findViewById(R.id.clock_button_text);
        //规则
        ruleButton = view.findViewById(R.id.rule_button);
        //时间
        clockTimeText = view.findViewById(R.id.clock_state_title);
        //预 览
        trendContainer = view.findViewById(R.id.trend_data);
        trendScroll = trendContainer.findViewById(R.id.scroll_list);
        trendList = trendContainer.findViewById(R.id.trend_list);
        //最新 订单
        orderCountText = view.findViewById(R.id.order_count);

        emptyOrderView = view.findViewById(R.id.empty_order_view);
        emptyOrderText = emptyOrderView.findViewById(R.id.empty_order_text);
        orderListContainer = view.findViewById(R.id.order_list_container);

        // Tapping the empty-order area does not retry the request; it asks the host HomeActivity
        // to showMessages, and does nothing under any other host.
        bindClick(emptyOrderView, this::onLocationRetryClick);
        bindClick(orderCountText, this::onAllOrdersClick);
        engineerView = view.findViewById(R.id.videoList_layout);
        engineerListLayout = view.findViewById(R.id.videoList);
        bindClick(view.findViewById(R.id.engineer_arrow), (View v) -> {
            openEngineers(v);
        });
        //点击
        locationHint = view.findViewById(R.id.location);
        locationTitle = view.findViewById(R.id.location_title);
        locationText = view.findViewById(R.id.location_text);
        bindClick(locationHint, this::onLocationHintClick);

        ///公告
        noticeView = view.findViewById(R.id.notice);
        noticeView.setVisibility(View.GONE);
        //内容 中心
        contentView = view.findViewById(R.id.content);
        // Content stays hidden until onHomeDataLoaded makes it visible after the first reply.
        contentView.setVisibility(View.GONE);

        //滚动标题栏
        titleBar = view.findViewById(R.id.title_bar);
        // The colours are read once and captured by the scroll lambda below. The white resource
        // serves both as the expanded background and as the collapsed text colour.
        final int bgColor = getResources().getColor(R.color.bg_color);
        final int topBgColor = getResources().getColor(R.color.white);
        final int topTextColor = getResources().getColor(R.color.text_major);
        // Pull-to-refresh reruns the whole load, and every scroll offset y goes to
        // updateTitleOnScroll.
        P2RScrollView.setOnRefreshListener(contentView, this::refreshData);
        P2RScrollView.setOnScrollListener(contentView, y -> updateTitleOnScroll(topBgColor, topTextColor, titleRightText, bgColor, y));
        //加载数据
        refreshData();
    }

    @Override
    public void refreshData() {
        updateStatusBar();
        FragmentActivity hostActivity = getActivity();
        if (!(hostActivity instanceof HomeActivity)) return;
        HomeActivity homeActivity = (HomeActivity) hostActivity;
        if (homeActivity.getCurrentPage() != 0) return;
        // Loading continues in onLocationResult once the location arrives.
        LocationUtils.requestLocation(getContext(), this::onLocationResult);
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    /**
     * Of the location fields, only longitude and latitude go into the request; the place names and
     * address are not used.
     */
    private void onLocationResult(String province, String city, String district, double lng, double lat, String address) {
        RequestParams params = new RequestParams();
        params.put("lng", String.valueOf(lng));
        params.put("lat", String.valueOf(lat));

        //首页数据
        requestObjectWithRetry("v30/index/index", params, this::onHomeDataLoaded);
    }

    /**
     * A failed reply only shows the message and skips reloadRegions; the sections below are still
     * drawn from whatever result holds. Content is shown and the refresh finished only after every
     * section has been set.
     */
    private void onHomeDataLoaded(int code,String msg,JSONObject result) {
        //结果
        if (code != BaseFragment.successCode) {
            showErrorOrMessage(msg, "数据异常");
        } else {
            reloadRegions();
        }
        //轮播图
        showBanner(JsonUtil.getObjectList(result, "slideList"));
        //预览
        showTrendData(JsonUtil.getObjectList(result, "trendList"));

        // clockType 1 or 2 makes the clock button active, and any other value leaves it in its
        // default state; see updateClockButton.
        int clockType = JsonUtil.getInt(result, "clockType");
        String ruleUrl = JsonUtil.getString(result, "ruleUrl");
        //打卡服务 规则
        updateClockButton(clockType, ruleUrl);

        //接单情况
        int orderCount = JsonUtil.getInt(result, "orderCount");
        String noOrderText = JsonUtil.getString(result, "noOrderText");

        showOrders(JsonUtil.getObjectList(result, "orderList"), orderCount, noOrderText);

        final List<JSONObject> engineerList = JsonUtil.getObjectList(result, "engineerList");
        bindEngineers(engineerList);

        //公告
        String announcement = JsonUtil.getString(result, "announcement");
        showNotice(announcement);
        //定位城市 失败重试
        String address = JsonUtil.getString(result, "position");
        // updateLocation treats an empty value or the text "[]" as "no location".
        updateLocation(address);

        //显示 内容 -- 用底下回弹
        contentView.setVisibility(View.VISIBLE);
        P2RScrollView.finishRefresh(contentView);
    }

    /**
     * positionValue indexes the list captured when the banner was built. The url decides the
     * target. Empty does nothing. A "native:" prefix opens InviteActivity only for exactly
     * "native:invite" and ignores any other value. A "WeChatMiniProgram" prefix launches a WeChat
     * mini program at a fixed path. Anything else opens WebActivity with the item's title.
     */
    private void onBannerClick(List<JSONObject> slideList,int positionValue) {
        JSONObject item = slideList.get(positionValue);
        if (item == null) return;

        //链接 -
        String url = JsonUtil.getString(item, "url");
        if (StringUtil.isEmpty(url)) return;
        if (url.startsWith("native:")) {
            if ("native:invite".equals(url)) {
                startActivity(new Intent(getContext(), InviteActivity.class));
            }
            return;
        } else if (url.startsWith("WeChatMiniProgram")) {
            // The WeChat API object is created and registered again on each such click, using the
            // app id from SharePanelActivity.
            IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), SharePanelActivity.WX_APP_ID);
            api.registerApp(SharePanelActivity.WX_APP_ID);

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
            req.path = "/pages/index/index";                  //填小程序路径
            // The release build of the mini program.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
            return;
        }

        String title = JsonUtil.getString(item, "title");

        WebActivity.start(getContext(), title, url);
    }

    /**
     * url is the ruleUrl of the reply that last ran updateClockButton; the view argument is not
     * used.
     */
    private void onRuleClick(String url,View v) {
        WebActivity.start(getContext(), "服务打卡及结款规则", url);
    }

    private void onLocationHintClick(View view) {
        // The result comes back to onActivityResult under request code 1002, which reloads the
        // data once the permission is granted.
        checkLocationEnabled(1002);
    }

    private void onLocationRetryClick(View view) {
        FragmentActivity hostActivity = getActivity();
        if (hostActivity instanceof HomeActivity) {
            ((HomeActivity) hostActivity).showMessages();
        }
    }

    /**
     * Opens the same screen as the title's right text, but with the extra "type" set to 1.
     */
    private void onAllOrdersClick(View view) {
        Intent intent = new Intent(getContext(), OrderActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Light status-bar mode once the title has left its expanded state, dark mode while it is
     * expanded.
     */
    private void updateStatusBar() {
        if (!isTitleTop) {
            setStatusBarLight();
        } else {
            setStatusBarDark();
        }

    }

    /**
     * Request code 1001 makes onActivityResult reload the home data when this screen returns
     * RESULT_OK.
     */
    private void onWorkoutClick(View view) {
        Intent intent = new Intent(getContext(), WorkoutActivity.class);
        startActivityForResult(intent, 1001);
    }

    private void onWorkinClick(View view) {
        Intent intent = new Intent(getContext(), WorkinActivity.class);
        startActivityForResult(intent, 1001);
    }


    /**
     * The order id comes from the captured JSON "id"; request code 1001 reloads the data when the
     * detail screen returns RESULT_OK.
     */
    private void onOrderDetailClick(int id,View view) {
        Intent intent = new Intent(getContext(), DetailActivity.class).putExtra("id", id);
        startActivityForResult(intent, 1001);
    }


    private void onOrderClick(View view) {
        Intent intent = new Intent(getContext(), OrderActivity.class);
        startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 comes from the order detail and clock screens, and the data reloads only if that
        // screen returned RESULT_OK. 1002 comes from the location settings screen.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            refreshData();
        } else if (requestCode == 1002) {
            // If the permission is still missing after the settings screen, nothing reloads.
            if (checkLocationPermission()) refreshData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    /**
     * Returns early when titleText is null, leaving the offset at 0. The offset centres the
     * small-size title on the screen. Example: screen 1080 px and text 300 px give (780)/2 = 390;
     * subtracting a 30 px titleMargin gives 360, and the collapsed left margin of 30 + 360 = 390
     * equals (1080 − 300)/2. setTextSize(float) uses sp units.
     */
    private void calculateTitleOffset() {
        if (titleText == null) return;

        // 步骤1：按小字体测量文字宽度
        titleText.setTextSize(smallTextSize);

        // 步骤2：计算绘制后的文字宽度
        Paint paint = titleText.getPaint();
        String currentText = titleText.getText().toString();
        int drawWidth = (int) DisplayUtil.measureText(paint, currentText); // 关键：用px计算绘制宽度

        // 步骤3：恢复原字体大小（避免影响初始状态）
        titleText.setTextSize(largeTextSize);

        // 步骤4：计算偏移量，使小字体标题居中
        int screenWidth = DisplayUtil.getScreenWidth();
        titleLeftOffset = (screenWidth - drawWidth) / 2-titleMargin;
    }


    /**
     * Three bands: at or above the top, past the threshold, or between the two. Example with a
     * threshold of 300 at scrollY 150: ratio 0.5, scale (24 − 6×0.5)/24 = 0.875, left margin half
     * the offset plus titleMargin, background alpha 127, and isTitleTop false because 150 is not
     * below 150.
     */
    private void updateTitleOnScroll(int topBgColor, int topTextColor,TextView titleRightText,int bottomBgColor,int scrollY) {

        // A negative scrollY, such as an overscroll while pulling to refresh, is handled like the
        // top.
        if (scrollY <= 0) {
            // 顶部状态：恢复原始大小,位置
            titleText.setTextSize(largeTextSize);
            titleText.setScaleX(1.0f);
            titleText.setScaleY(1.0f);
            setTitleMargins(0, titleMargin); // 底部间距恢复原始

            //恢复颜色
            titleBar.setBackgroundColor(topBgColor);
            titleBar.getBackground().setAlpha(255);
            titleText.setTextColor(topTextColor);
            titleRightText.setTextColor(topTextColor);

            isTitleTop = true;
        } else if (scrollY >= scrollThreshold) {
            // 滚动超过阈值：固定为小字体，标题居中
            titleText.setTextSize(smallTextSize);
            titleText.setScaleX(1.0f);
            titleText.setScaleY(1.0f);
            setTitleMargins(smallMargin, titleMargin+titleLeftOffset);

            // 滚动后改变背景颜色
            titleBar.setBackgroundColor(bottomBgColor);
            titleBar.getBackground().setAlpha(255); // 保持完全不透明
            titleText.setTextColor(topBgColor);
            titleRightText.setTextColor(topBgColor);

            isTitleTop = false;
        } else {
            // Between the two states the text size stays large and only the view scale changes. At
            // ratio 1 the scale would be 18/24, which matches the small size used past the
            // threshold, so the jump at the threshold is small.
            float ratio = (float) scrollY / scrollThreshold;
            // 缩放比例从原始大小到目标小字体（需要根据字体大小计算缩放比例）
            float scale = (largeTextSize - (largeTextSize - smallTextSize) * ratio) / largeTextSize;

            // 直接设置字体大小为大字体，然后通过scale控制缩放
            titleText.setTextSize(largeTextSize);
            // Pivot at x = 0 so the text shrinks toward its left edge while the margin moves it
            // right.
            titleText.setPivotX(0); // 设置缩放中心点为左侧
            titleText.setScaleX(scale);
            titleText.setScaleY(scale);

            // The left margin grows linearly from titleMargin at the top to titleMargin +
            // titleLeftOffset at the threshold, the same value the collapsed state sets.
            int leftMargin = (int) (titleLeftOffset * ratio)+titleMargin;

            setTitleMargins(0, leftMargin); // 左侧间距随滚动渐变

            // 逐步切换背景色
            titleBar.setBackgroundColor(bottomBgColor);
            // 透明度从0到255渐变
            int alpha =  (int) (ratio * 255.0f);
            titleBar.getBackground().setAlpha(alpha);

            //文字颜色
           titleRightText.setTextColor(Color.argb(255, Math.max(alpha, 0x45), Math.max(alpha, 0x45), Math.max(alpha, 0x53)));
           titleText.setTextColor(Color.argb(255, Math.max(alpha, 0x45), Math.max(alpha, 0x45), Math.max(alpha, 0x53)));
            isTitleTop = scrollY < scrollThreshold / 2;
        }

        // Runs after every branch so the status bar follows isTitleTop as soon as it changes.
        updateStatusBar();
    }

    /**
     * Shows the current time as 24-hour HH:mm:ss; it is called on the UI thread by clockTask and
     * by updateClockButton.
     */
    private void updateClock() {
        String timeString = StringUtil.formatDate(new Date(),"HH:mm:ss");
        clockTimeText.setText(timeString);
    }

    /**
     * Returns without change while locationTitle or locationHint is null. locationTitle is cleared
     * in both other cases, and the warning hint is shown only when there is no address.
     */
    private void updateLocation(String address) {
        if (locationTitle  == null || locationHint == null) {
            return;
        } else if (StringUtil.isEmpty(address) || "[]".equals(address)) {
            locationTitle.setText("");
            locationText.setText("");
            locationHint.setText("无法获取你的位置，会影响接单");
            locationHint.setVisibility(View.VISIBLE);
            return;
        } else {
            locationTitle.setText("");
            locationText.setText(address);
            locationHint.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the existing params in place; the cast needs the title's parent to be a
     * LinearLayout, and setLayoutParams makes the new margins take effect.
     */
    private void setTitleMargins(int bottom, int left) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
        layoutParams.bottomMargin = bottom;
        layoutParams.leftMargin = left;
        titleText.setLayoutParams(layoutParams);
    }

    /**
     * renderList adds one row per item, and itemCount is updated before the check so a running
     * ticker picks up the new size. The list is always doubled, so itemCount <= 2 means one
     * distinct trend, which does not scroll.
     */
    private void renderTrend(List<JSONObject> trendList) {
        renderList(this.trendList, R.layout.item_home_trend, trendList,
                (itemView, item) -> ((TextView)itemView.findViewById(R.id.title)).setText(JsonUtil.getString(item,"content")));
        this.itemCount=trendList.size();
        if (trendScroll == null || this.itemCount <= 2) return;
        startScrollTimer();
    }

    /**
     * Timer(true) runs on a daemon thread, with the first tick after 100 ms and then every 3000
     * ms. The null check keeps scheduling to one call per fragment instance. Any exception from
     * scheduling is dropped and no ticker runs.
     */
    private void startScrollTimer() {
        try {
            if (scrollTimer == null) {
                scrollTimer = new Timer(true);
                scrollTimer.schedule(scrollTask, 100, 3000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A tick every 500 ms keeps the seconds display within half a second of the real time.
     * activity is captured after scheduling, so clockTask ignores any tick that comes first.
     */
    private void startClockTimer() {
        try {
            if (clockTimer == null) {
                clockTimer = new Timer(true);
                clockTimer.schedule(clockTask, 100, 500);
            }
            if (activity == null) {
                activity = getActivity();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Type 1 binds clock-in and type 2 binds clock-out, marking the button selected. Any other
     * value shows the clock-in text with a null listener. The rule link is bound in every case,
     * and updateClock runs at once so the time shows before the first timer tick.
     */
    private void updateClockButton(int clockType,String ruleUrl){
        //打卡按鈕
        if (clockType == 1 || clockType == 2) {
            clockButton.setBackgroundResource(R.drawable.bg_button_half);
            View.OnClickListener clickListener;
            if (clockType == 1) {
                clockButton.setSelected(false);
                clockButtonText.setText("上工打卡");
                clickListener=this::onWorkinClick;
            } else {
                clockButton.setSelected(true);
                clockButtonText.setText("下工打卡");
                clickListener=this::onWorkoutClick;
            }
            bindClick(clockButton, clickListener);
        } else {
            clockButtonText.setText("上工打卡");
            clockButton.setBackgroundResource(R.drawable.bg_button);
            bindClick(clockButton, null);
        }
        //规则
        bindClickWithInterval(ruleButton, view -> onRuleClick(ruleUrl, view), 3);


        //刷新
        updateClock();
        startClockTimer();
    }

    /**
     * The list is appended to itself so the ticker can wrap without a visible jump; for example,
     * [a, b, c] becomes [a, b, c, a, b, c].
     */
    private void showTrendData(List<JSONObject> trendList) {
        if (trendList.isEmpty()) {
            trendContainer.setVisibility(View.GONE);
        } else {
            List<JSONObject> trends = new ArrayList<JSONObject>();
            trends.addAll(trendList);
            trends.addAll(trendList);
            renderTrend(trends);
            trendContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty text hides the notice. Otherwise the text is set before startScroll so the marquee
     * scrolls the new text.
     */
    private void showNotice(String text) {
        if (StringUtil.isEmpty(text)) {
            noticeView.setVisibility(View.GONE);
        } else {
            noticeView.setText(text);
            noticeView.startScroll();
            noticeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The banner is rebuilt only when the slide list differs from the last shown one. An empty
     * list still updates the key but leaves the pager's current images and click listener as they
     * were.
     */
    private void showBanner(List<JSONObject> slideList) {
        String slideKey = JsonUtil.listToString(slideList);
        if (slideKey.equals(lastSlideKey)) return;
        lastSlideKey = slideKey;

        if (slideList != null && slideList.size() > 0) {
            List<String> picUrls = new ArrayList<>();
            for (JSONObject item : slideList) {
                picUrls.add(JsonUtil.getString(item, "pic"));
            }
            bannerPager.setImageUrls(picUrls);
            // The listener captures this slideList, so a click indexes the same list the images
            // came from.
            bannerPager.setOnPagerClickLisenter(positionValue -> onBannerClick(slideList,positionValue));
        }
    }

    /**
     * The count from the server is always shown. The empty view with the server's hint appears
     * when the count is 0 or less or when the list is empty, even if the count is positive.
     */
    private void showOrders(List<JSONObject> orderList,int count,String hint){
        orderCountText.setText(String.valueOf(count));
        if (count <= 0 || orderList.isEmpty()) {
            emptyOrderText.setText(hint);
            orderListContainer.setVisibility(View.GONE);
            emptyOrderView.setVisibility(View.VISIBLE);
        } else {
            renderList(orderListContainer, R.layout.item_home_order, orderList, (itemView,order)-> bindOrderItem(itemView,order));
            emptyOrderView.setVisibility(View.GONE);
            orderListContainer.setVisibility(View.VISIBLE);
        }
    }

    //订单项
    private void bindOrderItem(View itemView,JSONObject order) {
        // The id is read once and captured by the row's click listener below.
        int id = JsonUtil.getInt(order, "id");
        ((TextView)itemView.findViewById(R.id.order_id)).setText(JsonUtil.getString(order,"orderNo"));
        ((TextView)itemView.findViewById(R.id.add_pay_text)).setText(JsonUtil.getString(order, "feeType"));
        ((TextView)itemView.findViewById(R.id.order_title)).setText(JsonUtil.getString(order, "title"));
        ((TextView)itemView.findViewById(R.id.order_address)).setText(JsonUtil.getString(order, "address"));
        ((TextView)itemView.findViewById(R.id.order_desc)).setText(JsonUtil.getString(order, "serviceDate"));

        String clock = JsonUtil.getString(order, "clockText");
        TextView clockUp = itemView.findViewById(R.id.clock_state_up);
        TextView clockDown = itemView.findViewById(R.id.clock_state_down);
        TextView clockOther = itemView.findViewById(R.id.clock_state_other);
        // The clock text is sorted by substring, and the first match wins. Null or text with no
        // match goes to the third view; TextView shows a null text as empty.
        if (clock != null && clock.contains("上工")) {
            clockUp.setText(clock);
            clockUp.setVisibility(View.VISIBLE);
            clockDown.setVisibility(View.GONE);
            clockOther.setVisibility(View.GONE);
        } else if (clock != null && clock.contains("完工单")) {
            clockDown.setText(clock);
            clockUp.setVisibility(View.GONE);
            clockDown.setVisibility(View.VISIBLE);
            clockOther.setVisibility(View.GONE);
        } else {
            clockOther.setText(clock);
            clockUp.setVisibility(View.GONE);
            clockDown.setVisibility(View.GONE);
            clockOther.setVisibility(View.VISIBLE);
        }

        bindClick(itemView, view -> onOrderDetailClick(id, view));
    }

    /**
     * An empty list hides the whole section. Each row gets the full list so bindEngineerItem can
     * tell which row is last.
     */
    private void bindEngineers(List<JSONObject> engineers) {
        // Throws if engineers is null; relies on getObjectList returning a list.
        if (engineers.isEmpty()) {
            engineerView.setVisibility(View.GONE);
        } else {
            engineerView.setVisibility(View.VISIBLE);
            //动态加载显示控件 "工程大全" engineerList
            renderList(engineerListLayout, R.layout.engineer_item, engineers, (View itemView, JSONObject item) -> bindEngineerItem(engineers, itemView, item));
        }
    }

    /**
     * The JSON values are passed on under the same key names, with the article id as the int extra
     * "id".
     */
    private void openEngineerDetail(final String content, final String created_at, final String video, final String view, final int articleId, View v) {
        Intent intent = new Intent(getContext(), EngineerDetailActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("created_at", created_at);
        intent.putExtra("video", video);
        intent.putExtra("view", view);
        intent.putExtra("id", articleId);
        startActivity(intent);
    }

    /**
     * indexOf finds the row's position in the list, so only the last row hides its divider. The
     * row image is loaded from the "video" value.
     */
    private void bindEngineerItem(List<JSONObject> engineers, View itemView, JSONObject item) {
        final int articleId = JsonUtil.getInt(item, "id");
        final String content = JsonUtil.getString(item, "content");
        final String video = JsonUtil.getString(item, "video");
        final String created_at = JsonUtil.getString(item, "created_at");
        final String view = JsonUtil.getString(item, "view");

        TextView desc_view = itemView.findViewById(R.id.desc_view);
        desc_view.setText(content);
        TextView time_view = itemView.findViewById(R.id.time_view);
        time_view.setText(created_at);
        ImageView image_view = itemView.findViewById(R.id.image_view);

        if (engineers.indexOf(item) == engineers.size() - 1) {
            itemView.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        ImageHelper.load(getContext(), image_view, video, DisplayUtil.dp2px(5));
        bindClick(itemView, (View v) -> {
            openEngineerDetail(content, created_at, video, view, articleId, v);
        });
    }

    /**
     * The view argument is not used; scanning goes through the camera-permission check in
     * openScanner.
     */
    private void onScanTap(View v) {
        openScanner();
    }

    private void openTop10(View v) {
        startActivity(new Intent(getContext(), Top10Activity.class));
    }

    private void openEngineers(View v) {
        startActivity(new Intent(getContext(), EngineerListActivity.class));
    }

    private void openScanner() {
        // Without camera access, HomeActivity asks for it and scanning does not start.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).requestCameraPermission("用于扫码识别设备二维码，获取设备信息");
            }
            return;
        }
        // Reached only when the camera permission is already granted.
        startActivity(new Intent(getContext(), QRCodeScanActivity.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timers would keep ticking after the view is gone.
        if (scrollTimer != null) scrollTimer.cancel();
        // Both timers are daemon timers, so they are cancelled here and not left to the process.
        if (clockTimer != null) clockTimer.cancel();
    }
}
