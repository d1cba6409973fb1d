package app.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import app.location.LocationHelper;

import net.rentavel.comm.base.BaseFragment;
import net.rentavel.comm.pulltorefresh.P2RScrollView;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.comm.wedgit.LooperViewPager;
import net.rentavel.comm.wedgit.MarqueeTextView;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.front.QRCodeScanActivity;
import net.rentavel.dkxy.ui.home.EngineerDetailActivity;
import net.rentavel.dkxy.ui.home.EngineerListActivity;
import net.rentavel.dkxy.ui.home.Top10Activity;
import net.rentavel.dkxy.ui.mine.InviteActivity;
import net.rentavel.dkxy.ui.order.DetailActivity;
import net.rentavel.dkxy.ui.order.OrderActivity;
import net.rentavel.dkxy.ui.order.WorkinActivity;
import net.rentavel.dkxy.ui.order.WorkoutActivity;

import org.json.JSONObject;

import app.gps.GpsUtils;

import app.util.AppUtils;
import app.util.CommonUtils;
import app.util.ImageLoader;
import app.util.JsonUtils;

import app.http.RequestParams;

public class HomeFragment extends HomeActivity.TabFragment {

    private final int titleTextSize = 24;
    private final int subtitleTextSize = 18;
    /**
     * Two times 50dp in pixels; not read anywhere in this class.
     */
    private final int bannerMaxHeight = AppUtils.dp2px(50) * 2;
    private final int spacing = AppUtils.dp2px(4);

    private ImageView locationIcon;
    private TextView locationTipText;
    private TextView locationText;
    private LinearLayout orderListLayout;
    private LinearLayout engineerListLayout;
    private TextView noOrderText;
    private TextView orderCountText;
    private View noOrderView;
    private View engineerView;
    private LooperViewPager bannerPager;
    private View clockButton;
    private TextView clockButtonText;
    private View ruleView;
    private TextView timeText;
    private Activity activity;
    /**
     * Chooses between finishing load-more and starting a refresh in toggleRefresh; nothing in this
     * class changes it from true.
     */
    private boolean tickEnabled = true;
    /**
     * Serialized copy of the last banner list, used to skip rebinding the pager when the server
     * sends the same banners again.
     */
    private String lastListJson;
    private int scrollOffset = 0;
    private final int marginSmall = AppUtils.dp2px(10);
    private final int marginLarge = AppUtils.dp2px(40);
    // 下拉刷新
    private View refreshView;
    // 滚动通知
    private MarqueeTextView announcementView;

    /**
     * Created lazily in startClock and reused, since a TimerTask can be scheduled only once.
     */
    private Timer clockTimer;
    //空方法
    private final TimerTask emptyTask = new TimerTask() {
        @Override
        public void run() {

        }
    };
    private final TimerTask clockTask = new TimerTask() {
        @Override
        public void run() {
            // activity is filled in by startClock after the timer starts, so the first ticks may
            // see null and are skipped.
            if (activity != null) {
                // Timer threads are not the UI thread; the text view must be updated through
                // runOnUiThread.
                activity.runOnUiThread(()->updateClock());
            }
        }
    };
    private void toggleRefresh() {
        if (!tickEnabled) {
            finishLoadMore();
        } else {
            startRefresh();
        }
    }

    private void bindAnnouncement(String content) {
        if (CommonUtils.isBlank(content)) {
            announcementView.setVisibility(View.GONE);
        } else {
            announcementView.setText(content);
            announcementView.startScroll();
            announcementView.setVisibility(View.VISIBLE);
        }
    }

    private void bindBanners(List<JSONObject> banners) {
        String json_string = JsonUtils.listToString(banners);
        // The string is stored before the empty check, so an empty list is also remembered and
        // repeated empty responses return early.
        if (json_string.equals(lastListJson)) {
            return;
        }
        lastListJson = json_string;
        // An empty or missing list leaves the previously shown banners in place.
        if (null == banners || banners.isEmpty()) {
            return;
        }
        List<String> images = new ArrayList<>();
        for (JSONObject banner : banners) {
            images.add(JsonUtils.getString(banner, "pic"));
        }
        bannerPager.setImageList(images,
                R.drawable.banner_default_bg);
        // The listener captures this banners list; it is only replaced when the content changes.
        bannerPager.setOnPagerClickLisenter(position -> {
            onBannerClick(banners, position);
        });
    }

    private void bindTrends(List<JSONObject> banners) {

    }

    private void bindClockState(int clockType, final String ruleUrl) {
        View.OnClickListener listener = null;
        // 1: 上工打卡, 2: 下工打卡
        if (clockType == 1 || clockType == 2) {
            clockButton.setBackgroundResource(R.drawable.orange_radius_25_bg);
            if (clockType == 1) {
                clockButton.setSelected(false);
                clockButtonText.setText("上工打卡");
                listener = this::openWorkIn;
            } else {
                // Selected state distinguishes work-out from work-in for the button's drawable
                // states.
                clockButton.setSelected(true);
                clockButtonText.setText("下工打卡");
                listener = this::openWorkOut;
            }
        } else {
            clockButtonText.setText("上工打卡");
            clockButton.setBackgroundResource(R.drawable.blue_radius_25_bg);
        }
        setClickListener(clockButton, listener);
        // Third argument 3 is passed to setClickListenerWithDelay as its delay value.
        setClickListenerWithDelay(ruleView, (View v) -> {
            openRules(ruleUrl, v);
        }, 3);

        // Shows the current time at once instead of waiting 100 ms for the first timer tick.
        updateClock();
        startClock();
    }

    private void onBannerClick(List<JSONObject> banners, int position) {
        // position comes from the pager and is assumed to be within banners; the null check covers
        // a null entry, not an out-of-range index.
        JSONObject banner = banners.get(position);
        if (banner == null) {
            return;
        }
        final String url = JsonUtils.getString(banner, "url");
        if (CommonUtils.isBlank(url)) {
            return;
        }
        // Any "native:" URL other than "native:invite" is ignored.
        if (url.startsWith("native:")) {
            if ("native:invite".equals(url)) {
                Intent inviteIntent = new Intent(getContext(), InviteActivity.class);
                startActivity(inviteIntent);
            }
        } else if (url.startsWith("WeChatMiniProgram")) {
            IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
            req.path = "/pages/index/index";                  //填小程序路径
            // 0 selects the release build of the mini program in the WeChat SDK.
            req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        } else {
            final String title = JsonUtils.getString(banner, "title");
            WebActivity.startWithNameAndUrl(getContext(), title, url);
        }
    }

    private void bindEngineers(List<JSONObject> engineer) {
        // Throws if engineer is null; relies on getObjectList returning a list.
        if (engineer.isEmpty()) {
            engineerView.setVisibility(View.GONE);
        } else {
            engineerView.setVisibility(View.VISIBLE);
            //动态加载显示控件 "工程大全" engineerList
            fillDataList(engineerListLayout, R.layout.engineer_item, engineer, (View itemView, JSONObject ret) -> bindEngineerItem(engineer, itemView, ret));
        }
    }

    private void openEngineerDetail(final String content, final String created_at, final String video, final String view, final int articleId, View v) {
        Intent intent = new Intent(getContext(), EngineerDetailActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("created_at", created_at);
        intent.putExtra("video", video);
        intent.putExtra("view", view);
        intent.putExtra("id", articleId);
        startActivity(intent);
    }

    private void bindEngineerItem(List<JSONObject> engineer, View itemView, JSONObject ret) {
        final int articleId = JsonUtils.getInt(ret, "id");
        final String content = JsonUtils.getString(ret, "content");
        final String video = JsonUtils.getString(ret, "video");
        final String created_at = JsonUtils.getString(ret, "created_at");
        final String view = JsonUtils.getString(ret, "view");

        TextView desc_view = itemView.findViewById(R.id.desc_view);
        desc_view.setText(content);
        TextView time_view = itemView.findViewById(R.id.time_view);
        time_view.setText(created_at);
        ImageView image_view = itemView.findViewById(R.id.image_view);

        // indexOf uses equals, so duplicate entries map to the first index; the divider is hidden
        // but never shown again if the view is reused.
        if (engineer.indexOf(ret) == engineer.size() - 1) {
            itemView.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        ImageLoader.loadRoundImage(getContext(), image_view, video, AppUtils.dp2px(5));
        setClickListener(itemView, (View v) -> {
            openEngineerDetail(content, created_at, video, view, articleId, v);
        });
    }

    private void openOrderDetail(int orderId, View v) {
        Intent intent = new Intent(getContext(), DetailActivity.class);
        intent.putExtra("id", orderId);
        // Request 1001: onActivityResult reloads the page only when the detail screen returns
        // RESULT_OK.
        startActivityForResult(intent, 1001);
    }

    private void bindOrders(List<JSONObject> order, int orderCount, String noOrderText) {
        orderCountText.setText(String.valueOf(orderCount));
        // Both a positive count and a non-empty list are needed; otherwise the server's
        // noOrderText is shown instead.
        if (orderCount > 0 && !order.isEmpty()) {
            //动态显示"最新订单"控件 orderList
            fillDataList(orderListLayout, R.layout.order_item, order, (View itemView, JSONObject ret) -> bindOrderItem(itemView, ret));
            noOrderView.setVisibility(View.GONE);
            orderListLayout.setVisibility(View.VISIBLE);
        } else {
            // this. is needed because the parameter shadows the noOrderText field.
            this.noOrderText.setText(noOrderText);
            orderListLayout.setVisibility(View.GONE);
            noOrderView.setVisibility(View.VISIBLE);
        }
    }

    private void bindOrderItem(View itemView, JSONObject ret) {
        final int orderId = JsonUtils.getInt(ret, "id");
        final String orderNo = JsonUtils.getString(ret, "orderNo");
        final String feeType = JsonUtils.getString(ret, "feeType");
        final String title = JsonUtils.getString(ret, "title");
        final String address = JsonUtils.getString(ret, "address");
        final String serviceDate = JsonUtils.getString(ret, "serviceDate");
        final String clockText = JsonUtils.getString(ret, "clockText");

        ((TextView) itemView.findViewById(R.id.order_no_view)).setText(orderNo);
        ((TextView) itemView.findViewById(R.id.fee_type_view)).setText(feeType);
        ((TextView) itemView.findViewById(R.id.name_view)).setText(title);
        ((TextView) itemView.findViewById(R.id.address_view)).setText(address);
        ((TextView) itemView.findViewById(R.id.date_view)).setText(serviceDate);

        TextView workInView = itemView.findViewById(R.id.clock_in_view);
        TextView workOutView = itemView.findViewById(R.id.clock_out_view);
        TextView tipView = itemView.findViewById(R.id.tip_view);
        // Text containing "上工" wins over "完工单"; null or other text goes to the tip view, which
        // shows null as empty.
        if (clockText != null && clockText.contains("上工")) {
            workInView.setText(clockText);
            workInView.setVisibility(View.VISIBLE);
            workOutView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        } else if (clockText != null && clockText.contains("完工单")) {
            workOutView.setText(clockText);
            workInView.setVisibility(View.GONE);
            workOutView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setText(clockText);
            workInView.setVisibility(View.GONE);
            workOutView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
        }

        setClickListener(itemView, (View v) -> {
            openOrderDetail(orderId, v);
        });
    }

    private void openWorkIn(View v) {
        Intent intent = new Intent(getContext(), WorkinActivity.class);
        // Both clock screens use 1002, which only triggers a network check on return.
        startActivityForResult(intent, 1002);
    }

    private void openWorkOut(View v) {
        Intent intent = new Intent(getContext(), WorkoutActivity.class);
        startActivityForResult(intent, 1002);
    }

    private void openRules(final String ruleUrl, View v) {
        WebActivity.startWithNameAndUrl(getContext(), "服务打卡及结款规则", ruleUrl);
    }

    private void handleHomeData(int retcode, final String retmsg, JSONObject jsonData) {
        // Binding continues after an error message, so every binder must tolerate missing fields
        // in jsonData.
        if (retcode != BaseFragment.successCode) {
            showMessage(retmsg, "数据异常");
        } else {
            hideMessage();
        }

        final List<JSONObject> banners = JsonUtils.getObjectList(jsonData, "slideList");
        bindBanners(banners);

        final List<JSONObject> trends = JsonUtils.getObjectList(jsonData, "trendList");
        bindTrends(trends);

        final int clockType = JsonUtils.getInt(jsonData, "clockType");
        String ruleUrl = JsonUtils.getString(jsonData, "ruleUrl");
        bindClockState(clockType, ruleUrl);

        final List<JSONObject> orderList = JsonUtils.getObjectList(jsonData, "orderList");
        final int orderCount = JsonUtils.getInt(jsonData, "orderCount");
        final String noOrderText = JsonUtils.getString(jsonData, "noOrderText");
        bindOrders(orderList, orderCount, noOrderText);

        final List<JSONObject> engineerList = JsonUtils.getObjectList(jsonData, "engineerList");
        bindEngineers(engineerList);

        //滚动通知
        final String aContent = JsonUtils.getString(jsonData, "announcement");
        bindAnnouncement(aContent);

        final String location = JsonUtils.getString(jsonData, "position");
        bindLocation(location);

        //下拉刷新
        refreshView.setVisibility(View.VISIBLE);
        P2RScrollView.completeRefresh(refreshView);
    }

    private void handleLocationResponse(int retcode, final String retmsg, JSONObject jsonData) {
        if (retcode != BaseFragment.successCode) {
            showMessage(retmsg, "数据异常");
        } else {
            hideMessage();
        }
        final String location = JsonUtils.getString(jsonData, "position");
        bindLocation(location);
    }

    private void openOrders(View v) {
        startActivity(new Intent(getContext(), OrderActivity.class));
    }

    private void onScanTap(View v) {
        openScanner();
    }

    private void openTop10(View v) {
        startActivity(new Intent(getContext(), Top10Activity.class));
    }

    private void refreshHomeTab(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).selectFirstTab();
        }
    }

    private void openOrdersByType(View v) {
        Intent intent = new Intent(getContext(), OrderActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void openEngineers(View v) {
        startActivity(new Intent(getContext(), EngineerListActivity.class));
    }

    private void openLocationSetting(View v) {
        showTipRes(1002);
    }

    private void requestHomeByLocation(
            final String province,
            final String city,
            final String district,
            final double longitude,
            final double latitude,
            final String desc) {
        // Shows the device address first; handleLocationResponse may overwrite it with the
        // server's position.
        bindLocation(desc);
        RequestParams params = new RequestParams();
        params.putString("lng", String.valueOf(longitude));
        params.putString("lat", String.valueOf(latitude));
        postRequestWithJson("v30/index/index", params, (int code, String msg, JSONObject ret) -> {
            handleLocationResponse(code, msg, ret);
        });
    }

    private void bindLocation(String desc) {
        // Location callbacks can arrive before onViewCreated has set these views, so binding is
        // skipped then.
        if (locationText == null
                || locationTipText == null
                || locationIcon == null) {
            return;
        }
        // "[]" is treated as no address, the same as blank.
        if (CommonUtils.isBlank(desc) || "[]".equals(desc)) {
            // 没有获取到地址
            if (ContextCompat.checkSelfPermission(
                    getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationText.setText("信号异常，无法获取当前位置。");
                locationTipText.setVisibility(View.GONE);
            } else {
                locationText.setText("无法获取当前位置，影响接单或打卡。");
                locationTipText.setVisibility(View.VISIBLE);
            }
            locationText.setTextColor(getResources().getColor(R.color.comm_blank_color));
            locationIcon.setImageResource(R.drawable.location_close);
        } else {
            // 有地址的样式
            locationText.setText(desc);
            locationTipText.setVisibility(View.GONE);
            locationText.setTextColor(getResources().getColor(R.color.comm_text_color));
            locationIcon.setImageResource(R.drawable.location);
        }
    }

    private void startLocation() {
        LocationHelper.requestLocation(getContext(),
                (String province, String city, String district, double lng, double lat, String address) -> {
                    requestHomeByLocation(province, city, district, lng, lat, address);
                });
    }

    private void updateClock() {
        timeText.setText(CommonUtils.formatDate(new Date(), "HH:mm:ss"));
    }

    private void openScanner() {
        // Camera access is checked through GpsUtils.hasPermission; without it, HomeActivity asks
        // for it and scanning does not start.
        if (!GpsUtils.hasPermission(getContext())) {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).requestCameraPermission("用于扫码识别设备二维码，获取设备信息");
            }
            return;
        }
        startActivity(new Intent(getContext(), QRCodeScanActivity.class));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView orderImage = (ImageView) view.findViewById(R.id.order_image);
        setClickListener(orderImage, (View v) -> {
            openOrders(v);
        });
        View scanView = view.findViewById(R.id.scan_view);
        setClickListener(scanView, (View v) -> {
            onScanTap(v);
        });

        bannerPager = (LooperViewPager) view.findViewById(R.id.banner_pager);
        bannerPager.setPointStyle(2, 1);
        bannerPager.setPointPosition(1);
        bannerPager.setPointColors(0, BaseFragment.defaultSuccCode);
        bannerPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Width is zero until the first layout pass; the listener stays registered
                        // until a real width is known.
                        int maxWidth = bannerPager.getWidth();
                        if (maxWidth != 0) {
                            // Removed before changing the height so the relayout does not call
                            // back into this listener again.
                            bannerPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            LayoutParams lp = bannerPager.getLayoutParams();
                            // Height is 9/20 of the width, for example 1080 px wide gives 486 px
                            // high.
                            lp.height = 9 * maxWidth / 20;
                            bannerPager.requestLayout();
                        }
                    }
                });

        View top10View = view.findViewById(R.id.top10_layout);
        setClickListener(top10View, (View v) -> {
            openTop10(v);
        });

        // 打卡 start
        clockButton = view.findViewById(R.id.button);
        clockButtonText = (TextView) clockButton.findViewById(R.id.button_text);
        ruleView = view.findViewById(R.id.rule_view);
        timeText = (TextView) view.findViewById(R.id.clock_time_view);
        // 订单
        orderCountText = (TextView) view.findViewById(R.id.order_count_view);
        noOrderView = view.findViewById(R.id.no_order_view);
        noOrderText = (TextView) noOrderView.findViewById(R.id.add_hint);
        orderListLayout = (LinearLayout) view.findViewById(R.id.order_list);
        setClickListener(noOrderView, (View v) -> {
            refreshHomeTab(v);
        });

        setClickListener(orderCountText, (View v) -> {
            openOrdersByType(v);
        });
        // 订单 end
        // 工程大全 start
        engineerView = view.findViewById(R.id.videoList_layout);
        engineerListLayout = (LinearLayout) view.findViewById(R.id.videoList);
        setClickListener(view.findViewById(R.id.engineer_arrow), (View v) -> {
            openEngineers(v);
        });
        // 工程大全 end

        // 定位
        locationTipText = (TextView) view.findViewById(R.id.location_tips_view);
        locationText = (TextView) view.findViewById(R.id.location_view);
        locationIcon = (ImageView) view.findViewById(R.id.location_icon);
        setClickListener(locationTipText, (View v) -> {
            openLocationSetting(v);
        });
        // 滚动条 通知
        announcementView = view.findViewById(R.id.announcement_view);
        announcementView.setVisibility(View.GONE);
        // 下拉刷新
        refreshView = view.findViewById(R.id.refresh_view);
        refreshView.setVisibility(View.GONE);
        // A pull gesture runs the same reloadData path as resume and activity results.
        P2RScrollView.setRefreshListener(refreshView, new P2RScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // 首页加载数据触发  ....start
        reloadData();
    }

    @Override
    public void onResume2() {
        super.onResume2();
        isNetworkAvailable();
        // 刷新页面
        reloadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from order detail reloads; other 1001 results fall to the
        // parent handler.
        if (requestCode == 1001
                && resultCode == Activity.RESULT_OK) {
            reloadData();
        } else if (requestCode == 1002) {
            // 检测网络
            isNetworkAvailable();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 刷新，该方法在页面被激活的时候会调用
     */
    @Override
    public void reloadData() {
        // Runs even when the request below is skipped, so the refresh state is toggled on every
        // call.
        toggleRefresh();
        FragmentActivity activity = getActivity();
        if (!(activity instanceof HomeActivity)) {
            // 只有在 首页 才会触发刷新
            return;
        }
        // 在首页 刷新
        if (((HomeActivity) activity).currentTabIndex() != 0) {
            return;
        }
        postRequestWithJson("v30/index/index",
                new RequestParams(),
                (int code, String msg, JSONObject ret) -> {
                    handleHomeData(code, msg, ret);
                });
        // Location is requested along with the data; its result triggers a second index request
        // with lng and lat.
        startLocation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    private void startClock() {
        try {
            if (clockTimer == null) {
                // Daemon timer so it never keeps the process alive; ticks at 100 ms then every 500
                // ms to keep seconds current.
                clockTimer = new Timer(true);
                clockTimer.schedule(clockTask, 100, 500);
            }
            // Set once and kept; clockTask reads this field from the timer thread.
            if (activity == null) {
                activity = getActivity();
            }
        } catch (Exception ignored) {
        }
    }
}
