/*
 * Hosts the three-page main screen: a ViewPager over a home, a project and a mine fragment, with
 * tab views whose selected state follows the current page. onCreate builds the fragment list and a
 * tab list in the same order, then initData may run a version check, starts a heartbeat timer and
 * uploads device details. Each heartbeat locates the device, posts its position to
 * common/heartbeat, caches the new notice and workmate counts and passes the reply to each
 * callback from AppUtils. onCreate also registers updateDots with AppUtils, and the dot on the
 * mine tab reflects those counts. Fragments that extend HomeTabFragment re-register on view
 * creation, so the list keeps pointing at live instances, and they can ask for the region list,
 * which is cached and loaded into JsonKeyIndex.
 */
package net.rentavel.dkxy.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.rentavel.amap.LocationUtils;
import net.rentavel.comm.base.BaseFragment;
import net.rentavel.comm.biz.MainTab;
import net.rentavel.comm.permission.PermissionUtil;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.JsonUtil;
import app.util.JsonKeyIndex;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.jpush.PushInitializer;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.base.SharePanelActivity;
import net.rentavel.dkxy.data.AgreementHelper;
import net.rentavel.dkxy.data.AppUtils;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.front.QRCodeScanActivity;
import net.rentavel.dkxy.ui.home.HomeFragment;
import net.rentavel.dkxy.ui.mine.MineFragment;
import net.rentavel.dkxy.ui.project.ProjectHostFragment;

import org.json.JSONObject;

public class HomeActivity extends SharePanelActivity {

    /**
     * Page order is index 0 home, 1 project host, 2 mine; registerFragment and destroyItem may
     * swap another instance in at an index but never change the count.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * Counts resumes up to 2: 0 before the first onResume, 1 after it, 2 after the second; only
     * from the third resume on can onResume reload the home page.
     */
    private int resumeState = 0;

    /**
     * Time in ms of the back press that showed the exit toast; 0 means no press yet.
     */
    private long lastBackTime;

    private void initData() {
        // The version check runs only when the starting intent carries checkVersion=true; the
        // literal 2.0.2 is what gets passed to requestVersion.
        boolean isCheckUpdate = getBooleanExtraWithDefault("checkVersion", false);
        if (isCheckUpdate) {
            requestVersion("2.0.2");
        }

        startHeartbeatTimer();
        uploadDeviceInfo();
    }

    private void uploadDeviceInfo() {
        RequestParams params = new RequestParams();
        String pushToken = PushInitializer.getPushToken(getApplicationContext());
        params.put("pushtoken", pushToken);
        // ANDROID_ID is sent as the device token; devicename joins brand and model with no
        // separator, e.g. brand Ab and model C1 give AbC1.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("devicetoken", androidId);
        params.put("devicename", Build.BRAND + Build.MODEL);
        params.put("apptype", "2");
        params.put("appver", DisplayUtil.getVersionName(this));
        params.put("osver", Build.VERSION.RELEASE);
        params.put("channel", "BaseChannel");
        requestSimple("user/device", params);
    }

    /**
     * Created lazily by startHeartbeatTimer and cancelled in onDestroy.
     */
    private Timer heartbeatTimer;
    /**
     * A TimerTask can be scheduled only once. This single instance is why the timer is created
     * only while heartbeatTimer is null.
     */
    private final TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            // Timer calls run on its own background thread; posting moves the location and request
            // work onto the handler's thread.
            handler.post(() -> locateAndHeartbeat());
        }
    };

    private void startHeartbeatTimer() {
        try {
            if (heartbeatTimer == null) {
                // A daemon timer, so its thread does not keep the process alive; the first beat
                // fires after 1 s, then every 15 s. schedule throws IllegalStateException if
                // heartbeatTask was already scheduled or cancelled, and the catch ignores that and
                // any other failure.
                heartbeatTimer = new Timer(true);
                heartbeatTimer.schedule(heartbeatTask, 1000, 15000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * True from locateAndHeartbeat until onHeartbeatResult, so timer ticks that arrive while a
     * beat is in flight are dropped, not queued.
     */
    private boolean refreshing = false;

    public void locateAndHeartbeat() {
        if (refreshing) return;
        refreshing = true;
        Collection<AppUtils.JsonCallback> callbacks = AppUtils.getCallbacks();
        // With no callbacks nobody would get the result, so no location or request is made and the
        // flag is released at once.
        if (callbacks.isEmpty()) {
            refreshing = false;
            return;
        }
        // The location listener supplies longitude before latitude; the lambda reorders them to
        // match sendHeartbeat's latitude, longitude parameters.
        LocationUtils.requestLocation(getApplicationContext(), (province, city, district, longitude, latitude, address) -> sendHeartbeat(callbacks, province, city, district, latitude, longitude, address));
    }

    private void sendHeartbeat(Collection<AppUtils.JsonCallback> callbacks, String province, String city, String district, double latitude, double longitude, String address) {
        RequestParams params = new RequestParams();
        // Latitude comes first, e.g. 31.23 and 121.47 give point 31.23,121.47.
        params.put("point", latitude + "," + longitude);
        params.put("province", province);
        params.put("city", city);
        params.put("district", district);
        requestWithObjectCallback("common/heartbeat", params, (code, desc, data) -> onHeartbeatResult(callbacks, code, desc, data));
    }

    private void onHeartbeatResult(Collection<AppUtils.JsonCallback> callbacks, int code, String desc, JSONObject data) {
        // On failure nothing is cached and no callback runs, but refreshing is still released
        // below so the next tick tries again.
        if (code == succCode) {
            int newNoticeCount = JsonUtil.getInt(data, "newNoticeCount");
            int newWorkmateCount = JsonUtil.getInt(data, "newWorkmateCount");
            // These stored counts are what refreshDot reads on later resumes.
            CacheStore.setNewNoticeCount(this, newNoticeCount);
            CacheStore.setNewWorkmateCount(this, newWorkmateCount);

            for (AppUtils.JsonCallback callback : callbacks) {
                // Each callback is isolated: an exception from one is swallowed so the rest still
                // get the reply and refreshing is still reset.
                try {
                    callback.onResult(data);
                } catch (Exception e) {
                }
            }
        }
        refreshing = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent with toHome=true switches to the home page; other new intents leave the
        // current page alone.
        if (intent != null && intent.getBooleanExtra("toHome", false)) {
            setPage(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes right after onCreate and is skipped entirely.
        if (resumeState == 0) {
            resumeState = 1;
            return;
        }
        // From the second resume on, the tab dot is rebuilt from the cached counts.
        refreshDot();
        if (resumeState == 1) {
            resumeState = 2;
            return;
        }
        // Example: on the third resume with the pager on page 0 the home fragment reloads; on page
        // 1 or 2, or -1 while the pager is unset, only the dot is refreshed.
        int currentPage = getCurrentPage();
        if (currentPage == 0) {
            ((HomeFragment) fragments.get(0)).refreshData();
        }
    }

    private void refreshDot() {
        int newNoticeCount = CacheStore.getNewNoticeCount(this);
        int newWorkmateCount = CacheStore.getNewWorkmateCount(this);
        // Example: 0 new notices and 3 new workmates give 3, so the dot shows; it hides only when
        // the sum is 0 or less.
        setTabDot(newNoticeCount + newWorkmateCount);
    }

    private void setTabDot(int count) {
        mainTab.setDot(count > 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task and the timer are both cancelled so no more beats are posted to this destroyed
        // activity, and the AppUtils entry added in onCreate is dropped.
        heartbeatTask.cancel();
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        AppUtils.removeCallback("HomeActivity");
    }

    // A second back press within two seconds closes the app.
    @Override
    public boolean shouldConsumeBack() {
        // Example: a first press, or one 2500 ms after the last, shows the toast and restarts the
        // window; a press 1500 ms later finishes. Every branch returns true, so the press is
        // always handled here.
        boolean timeout = (lastBackTime == 0 || (System.currentTimeMillis() - lastBackTime > 2000));
        if (timeout) {
            lastBackTime = System.currentTimeMillis();
            showToast("再按一次，退出程序");
        } else if (lastBackTime != 0 && (System.currentTimeMillis() - lastBackTime < 2000)) {
            finish();
        }
        return true;
    }

    /* 扫码需要相机权限：说明用途后申请，同意后打开扫码 */
    public void requestCameraPermission(String reason) {
        showToast(reason);
        // 1003 is the request code that onRequestPermissionsResult matches to open the scanner.
        PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1003);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only CAMERA is requested under 1003; a denial
        // or an empty result opens nothing.
        if (requestCode == 1003 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, QRCodeScanActivity.class));
        }
    }

    // 1002 (location settings) was started by the activity for the home tab
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            // Forwarded to whichever instance is at index 0 now, which may be a recreated one put
            // there by registerFragment.
            fragments.get(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    private MainTab mainTab;
    private ViewPager pager;
    private List<View> tabViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        requestPermissions();
        AgreementHelper.checkAgreement(this);
        // Insertion order fixes the page indices used by setPage, showMessages, onResume and
        // onActivityResult.
        fragments.add(new HomeFragment());
        fragments.add(new ProjectHostFragment());
        fragments.add(new MineFragment());
        View homeTab = findViewById(R.id.ll1);
        View projectTab = findViewById(R.id.ll2);
        mainTab = findViewById(R.id.mainTab);

        tabViews = new ArrayList<>();
        tabViews.add(homeTab);
        tabViews.add(projectTab);
        // mainTab, the MainTab view that carries the dot, is also the third tab view.
        tabViews.add(mainTab);

        pager = findViewById(R.id.viewPager);
        // With three pages a limit of 2 keeps every page attached wherever the user is; under
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the current fragment is resumed and the
        // others stop at started.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the listed instance; when the pager hands back a recreated fragment
                // instead, destroyItem and registerFragment rewrite the list to match.
                return fragments.get(position);
            }

            // Keeps the list in sync when the pager hands back a restored fragment instance.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
                if (!(object instanceof Fragment)) return;
                Fragment fragment = (Fragment) object;
                Fragment oldItem = fragments.get(position);
                // Same instance: the list is already correct.
                if (fragment == oldItem) return;
                fragments.remove(position);
                fragments.add(position, fragment);
                // When a mine fragment is swapped in, the mine tab is marked selected and its data
                // reloaded.
                if (fragment instanceof MineFragment) {
                    homeTab.setSelected(false);
                    projectTab.setSelected(false);
                    mainTab.setSelected(true);
                    ((MineFragment) fragment).refreshData();
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change resets the status bar style and closes open dialogs before
                // updating tab selection.
                setStatusBarDark();
                dismissAllDialogs();
                for (int i = 0; i < tabViews.size(); i++) {
                    tabViews.get(i).setSelected(position == i);
                }
                Fragment fragment = fragments.get(position);
                // Only HomeTabFragment pages whose view already exists are refreshed.
                if (!(fragment instanceof HomeTabFragment)) {
                    return;
                }
                if (fragment.getView() == null) {
                    return;
                }
                ((HomeTabFragment) fragment).refreshData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Binds at most as many tabs as there are tab views. index exists because the lambda
        // needs an effectively final index.
        for (int i = 0; i < fragments.size(); i++) {
            // With 3 fragments and 3 tab views every tab is bound; a fragment beyond the tab count
            // would get no tab.
            if (i >= tabViews.size()) {
                break;
            }
            int index = i;
            bindClick(tabViews.get(i), tab -> selectTab(index, tab));
        }

        // initData runs only after the pager and mainTab are set, since heartbeat replies can
        // reach setTabDot.
        initData();
        AppUtils.putCallback("HomeActivity", this::updateDots);
    }

    private void selectTab(int index, View tab) {
        // Marks only the tapped tab selected; onPageSelected applies the same rule when the page
        // changes by swipe.
        pager.setCurrentItem(index);
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == index);
        }
    }

    private void updateDots(JSONObject json) {
        // Same sum as refreshDot, but read from the heartbeat reply itself rather than from
        // CacheStore.
        int newNoticeCount = JsonUtil.getInt(json, "newNoticeCount");
        int newWorkmateCount = JsonUtil.getInt(json, "newWorkmateCount");
        setTabDot(newNoticeCount + newWorkmateCount);
    }

    private void requestPermissions() {
        // All six permissions are requested together at startup; camera is requested again under
        // 1003 by requestCameraPermission.
        PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO});
    }

    @Override
    public boolean maskMenuOnRetry() {
        return true;
    }

    private void reloadRegions() {
        fetchRegions();
    }

    // Replaces a recreated fragment of the same class in the pager list.
    public void registerFragment(HomeTabFragment fragment) {
        // Example: a recreated HomeFragment finds the old HomeFragment at index 0 and takes its
        // place; the same instance returns early, and a class not in the list changes nothing.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment oldFragment = fragments.get(i);
            if (oldFragment == fragment) {
                return;
            }
            if (oldFragment.getClass() == fragment.getClass()) {
                fragments.remove(i);
                fragments.add(i, fragment);
                return;
            }
        }
    }

    public void setPage(int page) {
        try {
            // Any exception, including one from a pager not yet set, is ignored and the page stays
            // as it was.
            pager.setCurrentItem(page);
        } catch (Exception e) {
        }
    }

    public void showMessages() {
        // Index 1 is the second fragment added in onCreate.
        setPage(1);
    }

    public int getCurrentPage() {
        // -1 until onCreate has set the pager.
        if (pager == null) return -1;
        else return pager.getCurrentItem();
    }

    /**
     * Base for pages the activity refreshes when they are selected; each subclass supplies
     * refreshData.
     */
    public abstract static class HomeTabFragment extends BaseFragment {

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            FragmentActivity activity = getActivity();
            // Registering on every view creation lets a fragment recreated by the system replace
            // the stale instance in the activity's list.
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).registerFragment(this);
            }
        }

        /**
         * Reloading is skipped once JsonKeyIndex holds the regions.
         */
        public void reloadRegions() {
            FragmentActivity activity = getActivity();
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).reloadRegions();
            }
        }

        /**
         * Called by onPageSelected whenever this page becomes current and has a view.
         */
        public abstract void refreshData();
    }

    private List<JSONObject> syncAreaCache(List<JSONObject> areas) {
        // A non-empty reply replaces the cached areas; a null or empty one is swapped for the
        // cached list, e.g. an empty reply still loads the areas stored by the last non-empty one.
        if (areas != null && !areas.isEmpty()) {
            CacheStore.setAreaCache(this, areas);
        } else {
            areas = CacheStore.getAreaCache(this);
        }
        return areas;
    }

    private void fetchRegions() {
        if (JsonKeyIndex.hasKeys()) {
            return;
        }
        // Sent with no parameters; each call made before any keys are loaded sends a new request.
        requestList("common/pcd", new RequestParams(), (code, desc, data) -> onRegionsLoaded(code, desc, data));
    }

    private void onRegionsLoaded(int code, String desc, List<JSONObject> data) {
        // The result code is not checked; whatever list arrives goes through syncAreaCache first.
        data = syncAreaCache(data);
        JsonKeyIndex.load(data);
    }
}
