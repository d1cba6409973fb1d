/*
 * Drives the order finish flow end to end against the stubbed API server: the one-time mask on the
 * order detail, uploading a photo of the paper sheet, and filling an online sheet that ends in a
 * customer signature. Each test logs in, opens a screen for order 1 through the shared open
 * helper, and checks both the screen and the server's stored order record. The next helper builds
 * each follow-on screen from the very intent that was started. Results are handed back with
 * receiveResult, so the tests walk the same chain of screens and results the app does.
 */
package net.rentavel.dkxy.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import apistub.ApiServer;
import net.rentavel.comm.ppgv.PickImage;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.order.DetailActivity;
import net.rentavel.dkxy.ui.order.FinishActivity;
import net.rentavel.dkxy.ui.order.OnlineActivity;
import net.rentavel.dkxy.ui.order.SignatureActivity;

public class FinishTest extends OrderTest {

    /**
     * Asserts that the activity's next started intent targets screen, then builds screen from that
     * same intent so its extras, such as the order id, arrive unchanged.
     */
    static <T extends Activity> T next(Activity activity, Class<T> screen) {
        Intent intent = nextStarted(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits 1500 ms before the click and 200 ms after it; the tests use it for buttons pressed
     * more than once, such as save, commit and btn_submit, so repeated presses are spaced apart.
     */
    static void tap(View view) throws Exception {
        settle(1500);
        view.performClick();
        settle(200);
    }

    @Test
    public void clearPhotoMaskShowsOnce() throws Exception {
        login(1);
        DetailActivity detail = open(DetailActivity.class, 1);
        waitFor(() -> detail.findViewById(R.id.sheet).isShown());
        assertTrue(detail.findViewById(R.id.clear).isShown());
        // Two clicks dismiss the mask; the assertion checks both that it is hidden and that
        // CacheStore recorded it, and the second detail screen below must then open without it.
        detail.findViewById(R.id.agreeView).performClick();
        detail.findViewById(R.id.relogin).performClick();
        assertTrue(!detail.findViewById(R.id.clear).isShown() && CacheStore.isFinishMaskShown(app()));
        DetailActivity again = open(DetailActivity.class, 1);
        waitFor(() -> again.findViewById(R.id.sheet).isShown());
        assertTrue(!again.findViewById(R.id.clear).isShown());
    }

    @Test
    public void sheetPhotoUploadsSavesAndClears() throws Exception {
        login(1);
        // Removing the stored sheet makes the finish screen start with no photo, so save is shown
        // and the first save fails with the upload-required toast.
        order(1).remove("sheet");
        FinishActivity finish = open(FinishActivity.class, 1);
        View root = finish.getWindow().getDecorView();
        waitFor(() -> find(root, "DK20240501001") != null);
        tap(finish.findViewById(R.id.save));
        assertEquals("请上传图片", toast());
        // the gallery's pick comes back as a content uri
        finish.findViewById(R.id.image).performClick();
        Intent gallery = nextStarted(finish);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // The content resolver answers the picked uri with the bytes of the server's ad picture;
        // the upload's byte length is compared with them further down.
        shadowOf(finish.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(server.common.adPic.bytes));
        shadowOf(finish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The pick must reach the server as an upload tagged with event "sheet" before the
        // picker's url is checked.
        waitFor(() -> server.files.values().stream().anyMatch(f -> "sheet".equals(f.event)));
        // the upload's answer has reached the picker
        waitFor(() -> String.valueOf(((PickImage) finish.findViewById(R.id.pickImage)).getImageUrl()).startsWith("http"));
        tap(finish.findViewById(R.id.save));
        waitFor(finish::isFinishing);
        // The saved sheet's pic must be exactly the served url of that upload.
        ApiServer.Upload file = server.files.values().stream().filter(f -> "sheet".equals(f.event)).findFirst().get();
        assertEquals(server.fileUrl(file.id), order(1).getJSONObject("sheet").getString("pic"));
        assertEquals(server.common.adPic.bytes.length, file.bytes.length);

        // A reopened screen finds the saved sheet: the photo box shows and save is hidden. Tapping
        // the box asks to clear the photo, and confirming removes the sheet from the server,
        // brings save back and sets RESULT_OK.
        FinishActivity again = open(FinishActivity.class, 1);
        waitFor(() -> again.findViewById(R.id.imageBox).isShown());
        assertTrue(!again.findViewById(R.id.save).isShown());
        tap(again.findViewById(R.id.imageBox));
        assertTrue(texts(again.getWindow().getDecorView()).contains("清除当前照片，重新上传"));
        again.findViewById(R.id.tv_dialog_positive).performClick();
        waitFor(() -> again.findViewById(R.id.save).isShown());
        assertNull(order(1).optJSONObject("sheet"));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    /**
     * Needs native graphics so the signature pad draws real pixels and the saved JPEG can be
     * decoded and inspected.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signedOnlineSheetComesBackToTheSheet() throws Exception {
        login(1);
        order(1).remove("sheet");
        FinishActivity finish = open(FinishActivity.class, 1);
        waitFor(() -> finish.findViewById(R.id.save).isShown());
        finish.findViewById(R.id.online).performClick();
        // Peeked, not taken, so next below can still consume it; the intent is kept to deliver the
        // online form's result later.
        Intent onlineIntent = shadowOf(finish).peekNextStartedActivity();
        OnlineActivity online = next(finish, OnlineActivity.class);
        View root = online.getWindow().getDecorView();
        // Both time rows are confirmed with the picker's default, expected to be the current hour,
        // so this string must appear exactly twice.
        String hour = new SimpleDateFormat("yyyy-MM-dd HH:00").format(new Date());
        for (int row : new int[]{R.id.workInRow, R.id.workOutRow}) {
            online.findViewById(row).performClick();
            find(root, "确定").performClick();
        }
        assertEquals(2, Collections.frequency(texts(root), hour));
        EditText summary = online.findViewById(R.id.summary);
        summary.setText("安装完成");
        tap(online.findViewById(R.id.commit));
        // A short summary is refused; the longer one below passes, and the commit starts the
        // signature screen.
        assertEquals("服务总结字数不足", toast());
        summary.setText("五台室内机安装调试完成，试运行正常，现场已清理");
        tap(online.findViewById(R.id.commit));
        Intent signIntent = shadowOf(online).peekNextStartedActivity();
        SignatureActivity signature = next(online, SignatureActivity.class);

        tap(signature.findViewById(R.id.btn_submit));
        assertEquals("请客户在屏幕上签字", toast());
        View pad = signature.findViewById(R.id.signature_pad);
        // One stroke: down at (20, 20), then ten moves 20 ms apart, each 15 px right and 8 px
        // down, reaching (170, 100) at t + 200, then up there at t + 220.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 8, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 170, 100, 0));
        // The grade asserted below on the stored sheet is expected to be the one this button
        // picks.
        signature.findViewById(R.id.btn3).performClick();
        tap(signature.findViewById(R.id.btn_submit));
        signature.findViewById(R.id.tv_dialog_positive).performClick();
        waitFor(signature::isFinishing);
        assertEquals("电子版已保存", toast());

        // The stored sheet carries both times and the grade. Its pic url ends in the upload id,
        // which replaceAll strips out to find the upload; for example ".../files/7" gives "7".
        JSONObject sheet = order(1).getJSONObject("sheet");
        assertEquals(List.of(hour, hour, "满意"), List.of(sheet.getString("arrivetime"), sheet.getString("finishtime"), sheet.getString("grade")));
        ApiServer.Upload esign = server.files.get(Integer.valueOf(sheet.getString("pic").replaceAll(".*/", "")));
        // The upload must start with the JPEG start-of-image marker FF D8.
        assertEquals(List.of((byte) 0xFF, (byte) 0xD8), List.of(esign.bytes[0], esign.bytes[1]));
        Bitmap signed = BitmapFactory.decodeByteArray(esign.bytes, 0, esign.bytes.length);
        // black strokes on white
        assertEquals(Color.WHITE, signed.getPixel(signed.getWidth() - 1, 0) | 0x0F0F0F);
        // Scans the middle row for the lowest red value; a value below 0x80 shows that a dark
        // stroke crosses it.
        int darkest = 255;
        for (int x = 0; x < signed.getWidth(); x++) {
            darkest = Math.min(darkest, Color.red(signed.getPixel(x, signed.getHeight() / 2)));
        }
        assertTrue(darkest < 0x80);

        // the signature's answer goes back through the online form to the sheet
        shadowOf(online).receiveResult(signIntent, Activity.RESULT_OK, shadowOf(signature).getResultIntent());
        // Delivered in order: the online form gets the signature's result first, and its own
        // result intent, read only after that, is handed to the finish screen, which then shows
        // the photo box and passes RESULT_OK on.
        shadowOf(finish).receiveResult(onlineIntent, Activity.RESULT_OK, shadowOf(online).getResultIntent());
        assertTrue(finish.findViewById(R.id.imageBox).isShown());
        assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
    }
}
