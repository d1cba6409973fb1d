/*
 * Walks the launch path. The launcher screen starts LaunchActivity. LaunchActivity counts down on
 * its skip button and loads an ad, then opens login when no user is stored or home when one is.
 * Tapping the ad opens a web page and, once the screen resumes, goes home. A failing ad still
 * leads to login, and pressing back before the ad answers opens nothing. Agreement is stored
 * before every test, and welcome() supplies the intent that each LaunchActivity is built from.
 */
package net.rentavel.dkxy.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.App;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.WelcomeActivity;
import net.rentavel.dkxy.ui.front.LaunchActivity;
import net.rentavel.dkxy.ui.front.LoginActivity;

public class StartTest extends StandInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void agreed() {
        // Storing agreement first keeps the consent dialog from covering the launch screens.
        CacheStore.setAgreement(app);
    }

    /** Runs the launcher screen until it starts the launch screen; returns that intent. */
    private Intent welcome() {
        // Fails early if the runner is not using the app's own App class as the application.
        assertEquals(App.class, app.getClass());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = nextStarted(welcome);
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void assertStarts(Class<?> screen, Activity from) {
        assertEquals(screen.getName(), nextStarted(from).getComponent().getClassName());
    }

    @Test
    public void noUserSeesAdAndCountdownThenLogin() {
        CacheStore.clearUserInfo(app);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, welcome()).setup().get();
        TextView skip = launch.findViewById(R.id.btn);
        List<String> shown = new ArrayList<>();
        // The condition also records each new skip label as a side effect. This captures the whole
        // countdown while the test waits for the next screen to start.
        waitFor(() -> {
            if (!shown.contains(skip.getText().toString())) shown.add(skip.getText().toString());
            return shadowOf(launch).peekNextStartedActivity() != null;
        });
        // The countdown must show 3, 2 and 1 once each, in that order, before login starts.
        assertEquals(Arrays.asList("跳过 3", "跳过 2", "跳过 1"), shown);
        assertStarts(LoginActivity.class, launch);
        ImageView ad = launch.findViewById(R.id.iv);
        // The ad image may load after login has been started, so the test waits for it separately.
        waitFor(() -> ad.getDrawable() != null);
    }

    @Test
    public void storedUserTapsAdThenHomeWithThreeTabs() throws Exception {
        // Stores the server's user 1 in the form the server returns for a login.
        CacheStore.setUserInfo(app, server.userInfo(server.find("users", "uid", 1)));
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, welcome()).setup();
        launch.get().findViewById(R.id.iv).performClick();
        Intent web = nextStarted(launch.get());
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The ad opens the docs page with type=ad under the server's dkapi path.
        assertEquals(server.baseUrl() + "dkapi/common/docs?type=ad", web.getStringExtra("url"));
        // Pausing and resuming stands for returning from the web page; the resume is what sends
        // the screen on to home.
        launch.pause().resume();
        Intent home = nextStarted(launch.get());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Each of the three tab areas must hold exactly one label.
        assertEquals(Arrays.asList(Arrays.asList("首页"), Arrays.asList("项目大厅"), Arrays.asList("我的")), Arrays.asList(
                texts(homeScreen.findViewById(R.id.ll1)), texts(homeScreen.findViewById(R.id.ll2)), texts(homeScreen.findViewById(R.id.mainTab))));
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) homeScreen.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void failingAdStillReachesLaunchThenLogin() {
        CacheStore.clearUserInfo(app);
        // The test server is shared, so the failure switch is cleared in finally.
        server.common.adFails = true;
        try {
            Intent launchIntent = welcome();
            // When the ad fails, the launch intent carries no pic extra.
            assertNull(launchIntent.getStringExtra("pic"));
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launchIntent).setup().get();
            assertStarts(LoginActivity.class, launch);
            // After starting login, the launch screen finishes itself.
            assertTrue(launch.isFinishing());
        } finally {
            server.common.adFails = false;
        }
    }

    @Test
    public void backBeforeTheAdAnswersOpensNothing() {
        // The latch holds the server's answer to the ad request until the test releases it.
        server.common.adHeld = new CountDownLatch(1);
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // the ad request goes out at 1 s; the stand-in holds its answer until after back
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // Back is pressed while the ad request is still waiting on the latch.
            welcome.onBackPressed();
            server.common.adHeld.countDown();
            // The answer is released after back and given a second to arrive; the screen must
            // still start nothing.
            settle(1000);
            assertNull(nextStarted(welcome));
        } finally {
            server.common.adHeld = null;
        }
    }
}
