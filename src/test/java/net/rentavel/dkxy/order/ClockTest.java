/*
 * Checks clocking in and out on an order. WorkinActivity and WorkoutActivity need a location,
 * enough photos and, on clock-out, a long enough log before they save to the server's worklogs
 * row. shoot adds one photo by answering the camera intent with the server's adPic bytes, and
 * clock taps the clock button. played reads the private soundPool of AppUtils by reflection, and
 * assertPhotos checks each stored photo url against the server's uploads. The clock-out checks
 * reuse the row read after clock-in, which the server updates in place.
 */
package net.rentavel.dkxy.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import apistub.ApiServer;
import net.rentavel.comm.ppgv.PickPhotoGridView;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.AppUtils;
import net.rentavel.dkxy.ui.order.WorkinActivity;
import net.rentavel.dkxy.ui.order.WorkoutActivity;

public class ClockTest extends OrderTest {

    /** Taps the grid's add slot and answers the camera with a picture behind its content uri. */
    static void shoot(Activity activity) throws Exception {
        settle(1500);
        PickPhotoGridView grid = activity.findViewById(R.id.pick_gv);
        // Records the count before the shot, so the wait below ends once exactly one more photo
        // shows.
        int count = grid.getImageCount();
        View add = null;
        // The add slot is found among the touchable views by its id; if none matches, add stays
        // null and the click throws.
        for (View view : grid.getTouchables()) {
            if (view.getId() == R.id.add) add = view;
        }
        add.performClick();
        Intent camera = nextStarted(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Serves the adPic bytes at the output uri, where the camera would have written its photo.
        shadowOf(activity.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(server.common.adPic.bytes));
        // The camera result carries no data, so the screen reads the picture from the output uri.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> grid.getImageCount() == count + 1);
    }

    static void clock(Activity activity) throws Exception {
        settle(1500);
        activity.findViewById(R.id.btn_clock).performClick();
        settle(300);
    }

    /** The sound was asked for (and plays once SoundPool has loaded it). */
    static boolean played(int sound) throws Exception {
        Field field = AppUtils.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        // soundPool is static, so get(null) reads it.
        SoundPool pool = (SoundPool) field.get(null);
        // Reports the sound as loaded, after which the shadow records the play.
        shadowOf(pool).notifyResourceLoaded(sound, true);
        return shadowOf(pool).wasResourcePlayed(sound);
    }

    /** The stored photos are the user's uploads of the event, with the picture's bytes. */
    static void assertPhotos(JSONArray urls, int count, String event) throws Exception {
        assertEquals(count, urls.length());
        for (int i = 0; i < count; i++) {
            ApiServer.Upload file = server.files.get(Integer.valueOf(urls.getString(i).replaceAll(".*/", "")));
            // Each upload must belong to user 1, carry the given event and match the picture's
            // byte length.
            assertEquals(List.of(1, event, server.common.adPic.bytes.length), List.of(file.uid, file.event, file.bytes.length));
        }
    }

    @Test
    public void clockInThenOutWithPhotosLogAndPoint() throws Exception {
        login(1);
        // The point given here is stored below as "114.31,30.59".
        locate(true, 114.31, 30.59);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        WorkinActivity in = open(WorkinActivity.class, 1);
        View root = in.getWindow().getDecorView();
        waitFor(() -> find(root, "DK20240501001") != null);
        assertTrue(texts(root).contains("湖北省武汉市"));
        shoot(in);
        clock(in);
        // One photo is too few; the second shot makes two, which clocks in.
        assertEquals("照片数量不足", toast());
        shoot(in);
        clock(in);
        waitFor(in::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
        assertTrue(played(R.raw.workin));
        List<JSONObject> rows = server.list("worklogs");
        JSONObject row = rows.get(rows.size() - 1);
        // The clock-in row holds order 1, user 1, the point and an empty outtime.
        assertEquals(List.of(1, 1, "114.31,30.59", ""), List.of(row.getInt("oid"), row.getInt("uid"), row.getString("inpoint"), row.getString("outtime")));
        assertPhotos(row.getJSONArray("inpics"), 2, "workin");

        WorkoutActivity out = open(WorkoutActivity.class, 1);
        View outRoot = out.getWindow().getDecorView();
        waitFor(() -> find(outRoot, "DK20240501001") != null);
        assertTrue(texts(outRoot).contains("光谷园区空调安装"));
        assertEquals(View.VISIBLE, out.findViewById(R.id.pic2).getVisibility());
        shoot(out);
        shoot(out);
        EditText log = out.findViewById(R.id.logs_text);
        log.setText("安装完成两台");
        clock(out);
        // The short log fails the length check, and the longer one below passes.
        assertEquals("日志字数不足", toast());
        log.setText("完成两台室内机安装，明天调试管路压力");
        clock(out);
        waitFor(out::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(out).getResultCode());
        assertTrue(played(R.raw.workout));
        // row is the object read after clock-in, and the server has filled in outpoint and content
        // on it.
        assertEquals(List.of("114.31,30.59", "完成两台室内机安装，明天调试管路压力"), List.of(row.getString("outpoint"), row.getString("content")));
        assertPhotos(row.getJSONArray("outpics"), 2, "workout");
    }

    @Test
    public void locationOffIsRefused() throws Exception {
        login(1);
        // Turns location off in the system settings.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        WorkinActivity in = open(WorkinActivity.class, 1);
        View root = in.getWindow().getDecorView();
        waitFor(() -> in.findViewById(R.id.layout_loading).getVisibility() == View.VISIBLE);
        clock(in);
        // Clocking with location off shows the prompt, and the screen stays open.
        assertTrue(texts(root).contains("请先打开定位权限"));
        assertTrue(!in.isFinishing());
    }
}
