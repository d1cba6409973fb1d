/*
 * Checks the profile screen. Gender, birthday and address picks are saved to the server user,
 * shown in their rows and written to CacheStore, and a picked avatar is shrunk before upload.
 * value reads a row's val text, and submitPicker presses the visible confirm button of the open
 * picker by its text. Each step waits for the server user to change before the next row is
 * touched, so the saves happen one at a time.
 */
package net.rentavel.dkxy.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import apistub.ApiServer;
import app.util.JsonKeyIndex;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.mine.MyInfoActivity;


public class MyInfoTest extends MineTest {

    private static String value(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.val)).getText().toString();
    }

    /** Taps the shown picker's submit button. */
    private static void submitPicker(Activity activity) {
        clickText(activity.getWindow().getDecorView(), "确定");
    }

    @Test
    public void genderBirthdayAddressSaved() throws Exception {
        login("token-user2");
        // Loads the server's pcd list into JsonKeyIndex before the screen is built, because the
        // address picker reads its entries from there.
        JsonKeyIndex.load(server.list("pcd"));
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        JSONObject user = user("token-user2");

        click(info, R.id.lay_gender);
        click(info, R.id.female);
        waitFor(() -> "女".equals(user.optString("gender")));
        click(info, R.id.lay_birthday);
        // Confirming the picker unchanged saves its first date. The test checks only that some
        // birthday arrives and that the row shows that same value.
        submitPicker(info);
        waitFor(() -> !user.optString("birthday").isEmpty());
        click(info, R.id.lay_address);
        // Confirming the picker's first selection gives district 江岸区 and the full row text checked
        // below.
        submitPicker(info);
        waitFor(() -> "江岸区".equals(user.optString("district")));

        assertEquals("女", value(info, R.id.lay_gender));
        assertEquals(user.getString("birthday"), value(info, R.id.lay_birthday));
        assertEquals("湖北省武汉市江岸区", value(info, R.id.lay_address));
        waitFor(() -> "江岸区".equals(CacheStore.getUserInfo(info).optString("district")));
        JSONObject stored = CacheStore.getUserInfo(info);
        assertEquals("女", stored.getString("gender"));
        assertEquals(user.getString("birthday"), stored.getString("birthday"));
        // A saved change leaves RESULT_OK as the screen's result.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void avatarPickedCompressedUploaded() throws Exception {
        login("token-user1");
        File picked = new File(app().getFilesDir(), "photo.png");
        // The 1600x1200 picture is larger than the 400-pixel bound checked on the upload below.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        click(info, R.id.lay_avatar);
        Intent pick = nextStarted(info);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri gallery = Uri.parse("content://media/external/images/media/7");
        // The gallery uri serves the written file's bytes, as a media content provider would.
        shadowOf(info.getContentResolver()).registerInputStream(gallery, new FileInputStream(picked));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery));

        JSONObject user = user("token-user1");
        waitFor(() -> !user.optString("avatar").isEmpty()
                && user.optString("avatar").equals(shadowOf(info).getResultIntent().getStringExtra("avatar")));
        assertEquals(user.getString("avatar"), CacheStore.getUserInfo(info).getString("avatar"));
        // The upload id is the last path segment of the avatar url: replaceAll drops everything up
        // to the last slash, so ".../17" gives 17.
        ApiServer.Upload upload = server.files.get(Integer.valueOf(user.getString("avatar").replaceAll(".*/", "")));
        Bitmap sent = BitmapFactory.decodeByteArray(upload.bytes, 0, upload.bytes.length);
        // Only the 400-pixel bound is checked, not the exact scaled size.
        assertTrue(sent.getWidth() <= 400 && sent.getHeight() <= 400);
        // the picker handed back a copy: the user's photo stays
        assertTrue(picked.exists());
    }
}
