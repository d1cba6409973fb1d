/*
 * Exercises ApiClient.postForm against the test server. Both callback kinds must be called on the
 * main looper with parsed data. A request made with an expired token must open the login screen
 * and clear the stored user, and must never reach its callback. A transport failure, whether a
 * refused connection or an empty 200 body, must call back exactly once with code -404 and null
 * data. Tests that point the dkxy.baseUrl system property at another server set it back to
 * server.baseUrl() in a finally block, so it is restored even when an assertion fails.
 */
package net.rentavel.dkxy.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;
import app.http.ApiClient;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.front.LoginActivity;

public class ApiClientTest extends StandInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void answersReachJsonAndListCallbacksOnMainThread() throws Exception {
        // Each callback adds two entries: a main-thread flag, then "code value". Four entries
        // therefore mean both requests have answered. The two answers can arrive in either order,
        // so the checks below use contains rather than positions.
        List<Object> got = new ArrayList<>();
        ApiClient.postForm(app, "index/ad", new RequestParams(), (ApiClient.JsonCallback) (code, msg, data) -> {
            got.add(Looper.myLooper() == Looper.getMainLooper());
            got.add(code + " " + data.optString("pic"));
        });
        ApiClient.postForm(app, "common/pcd", new RequestParams(), (ApiClient.ListCallback) (code, msg, list) -> {
            got.add(Looper.myLooper() == Looper.getMainLooper());
            got.add(code + " " + list.size());
        });
        waitFor(() -> got.size() == 4);
        // The index/ad data must carry the server's ad picture URL in pic. The common/pcd list
        // must have as many items as the server's pcd array.
        assertTrue(got.contains("0 " + server.fileUrl(server.common.adPic.id)));
        assertTrue(got.contains("0 " + server.db.getJSONArray("pcd").length()));
        // A single false flag means some callback ran off the main looper.
        assertFalse(got.contains(false));
    }

    @Test
    public void expiredSessionLogsOutWithoutCallback() throws Exception {
        // A stored user whose token the server treats as expired.
        CacheStore.setUserInfo(app, new JSONObject().put("uid", 1).put("token", "expired-token"));
        List<Integer> codes = new ArrayList<>();
        ApiClient.postForm(app, "common/heartbeat", new RequestParams(), (ApiClient.JsonCallback) (code, msg, data) -> codes.add(code));
        // The login screen being started is what shows that the request has been handled.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK must be set, so the screens beneath login are dropped rather than kept.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(CacheStore.getUserInfo(app));
        // The extra time lets a late callback show up; the code list must still be empty
        // afterwards.
        settle(300);
        assertTrue(codes.isEmpty());
    }

    @Test
    public void networkFailuresGiveOneError() throws Exception {
        // Starting and then stopping a server gives a base URL whose port no longer listens, so
        // the request fails at connect time.
        ApiServer stopped = new ApiServer().start();
        System.setProperty("dkxy.baseUrl", stopped.baseUrl());
        stopped.stop();
        List<String> got = new ArrayList<>();
        try {
            ApiClient.postForm(app, "index/ad", new RequestParams(), (ApiClient.JsonCallback) (code, msg, data) -> got.add(code + msg + data));
            waitFor(() -> !got.isEmpty());
        } finally {
            System.setProperty("dkxy.baseUrl", server.baseUrl());
        }
        // The string is the -404 code, then the message, then the data, which prints as null.
        assertEquals("-404　　网络异常　　null", got.get(0));

        // an empty body is one network error, not an error and then an answer
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            // A length of -1 tells HttpServer there is no body, so the client sees status 200 with
            // nothing to parse.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        System.setProperty("dkxy.baseUrl", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        got.clear();
        try {
            ApiClient.postForm(app, "index/ad", new RequestParams(), (ApiClient.JsonCallback) (code, msg, data) -> got.add(code + msg + data));
            waitFor(() -> !got.isEmpty());
            // Settling after the first answer gives a second callback time to arrive; the
            // exact-list check below would then fail.
            settle(300);
        } finally {
            empty.stop(0);
            System.setProperty("dkxy.baseUrl", server.baseUrl());
        }
        assertEquals(List.of("-404　　网络异常　　null"), got);
    }
}
