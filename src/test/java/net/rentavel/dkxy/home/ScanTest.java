/*
 * Checks the scan button on home. It must ask for the camera permission and, once that is granted,
 * open the QR scan screen. Fed a synthetic camera frame that encodes a URL, that screen must open
 * the web screen with the URL and finish itself. frame builds the luminance plane the scanner
 * decodes.
 */
package net.rentavel.dkxy.home;

import static net.rentavel.dkxy.home.HomeFeedTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.front.QRCodeScanActivity;

public class ScanTest extends StandInTest {

    /** A camera frame (luminance plane) of size x size showing the text as a QR code in its middle. */
    static byte[] frame(String text, int size) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size / 2, size / 2);
        // Starts from a white frame (255 in every byte) and sets the code's dark modules to 0. For
        // size 400, the 200 × 200 code covers rows and columns 100 to 299, centered.
        byte[] frame = new byte[size * size];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) frame[(y + size / 4) * size + x + size / 4] = 0;
            }
        }
        return frame;
    }

    @Test
    public void scanAsksCameraThenOpensTheScannedUrl() throws Exception {
        login(1);
        locate(true, 114.40, 30.50);
        HomeActivity home = openHome().get();
        home.findViewById(R.id.scan_view).performClick();
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The test delivers the permission result itself, with request code 1003 and grant result
        // 0, which is PackageManager.PERMISSION_GRANTED.
        home.onRequestPermissionsResult(1003, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent scan = nextStarted(home);
        assertEquals(QRCodeScanActivity.class.getName(), scan.getComponent().getClassName());

        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, scan).setup().get();
        String url = server.baseUrl() + "dkapi/common/docs?type=ad";
        // onFrame must return true for a frame it decodes; the width and height of 400 match the
        // frame's size.
        assertTrue(scanner.getCameraScan().onFrame(frame(url, 400), 400, 400));
        Intent web = nextStarted(scanner);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        assertTrue(scanner.isFinishing());
    }
}
