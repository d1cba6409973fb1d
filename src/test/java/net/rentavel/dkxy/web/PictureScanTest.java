/*
 * Robolectric tests for the full-screen picture viewer, PictureScanActivity, as it is reached from
 * three widgets (the PhotoShow strip, PickPhotoGridView and PickImage) and from
 * ImageHelper.previewIntent. upload puts a picture on the test server and returns its URL. open
 * builds the viewer from the Intent the host started and runs the main looper's queued work. album
 * gives a save a stream to write into, and dotSelected reads the page indicator. The tests check
 * the viewer's page count and start index, swiping, when the save button is shown, and whether a
 * save succeeds or fails, judged by the latest toast; toasts are global, so the last test resets
 * them between its two cases.
 */
package net.rentavel.dkxy.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;
import net.rentavel.comm.R;
import net.rentavel.comm.ppgv.PhotoShow;
import net.rentavel.comm.ppgv.PickImage;
import net.rentavel.comm.ppgv.PickPhotoGridView;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.zoom.PictureScanActivity;
import net.rentavel.dkxy.StandInTest;

public class PictureScanTest extends StandInTest {

    /** A picture uploaded to the stand-in, as a screen's photos are. */
    static String upload() {
        // Copies name, type and bytes from server.common.adPic, so each upload is a real image the
        // viewer can decode and save.
        ApiServer.Upload pic = new ApiServer.Upload();
        pic.name = "p.png";
        pic.type = server.common.adPic.type;
        pic.bytes = server.common.adPic.bytes;
        // Each call adds another file and returns the URL for the id addFile gave it.
        return server.fileUrl(server.addFile(1, "sheet", pic).id);
    }

    static PictureScanActivity open(Intent intent) {
        PictureScanActivity scan = Robolectric.buildActivity(PictureScanActivity.class, intent).setup().get();
        // Tasks posted to the main looper during setup have not run yet, so without this the pager
        // and dots could be read before they are set.
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }

    /** The album the viewer saves into: the host has no media store, so the first insert is written here. */
    static ByteArrayOutputStream album(Activity scan) {
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // Call this after open and before the save click: Robolectric's content resolver numbers
        // inserted rows from 1, so the viewer's first image insert lands on ".../1" and its bytes
        // end up in this stream.
        shadowOf(scan.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        return album;
    }

    static boolean dotSelected(Activity scan, int index) {
        // The dots are children of layout_dots in page order, and the current page's dot is the
        // selected one: with the current item at 1, child 1 is selected.
        return ((ViewGroup) scan.findViewById(R.id.layout_dots)).getChildAt(index).isSelected();
    }

    @Test
    public void photoStripOpensViewerSwipesAndSaves() {
        // Four uploads, so the viewer should get four pages; the same list is passed as both
        // arguments of setPhotos.
        List<String> pics = Arrays.asList(upload(), upload(), upload(), upload());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoShow strip = new PhotoShow(host, null);
        strip.setPhotos(pics, pics);
        // pic2 is the second picture, so the viewer opens at index 1, as the next assertions
        // check.
        strip.findViewById(R.id.pic2).performClick();
        PictureScanActivity scan = open(nextStarted(host));
        ViewPager pager = scan.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dotSelected(scan, 1));

        // With smoothScroll false the page change happens at once, with no scroll animation to
        // wait for.
        pager.setCurrentItem(3, false);
        // pages 0 and 1 are destroyed, 2 and 3 kept
        assertEquals(2, pager.getChildCount());
        assertTrue(dotSelected(scan, 3));
        assertFalse(dotSelected(scan, 1));

        // The stream must be registered before the click; album.size() > 0 then proves the save
        // wrote image bytes.
        ByteArrayOutputStream album = album(scan);
        scan.findViewById(R.id.ibtn_right).performClick();
        // The save does not finish within the click, so the test waits for the success toast
        // before reading the album.
        waitFor(() -> "已保存到手机相册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(album.size() > 0);
    }

    @Test
    public void gridPicturesAreLocalSinglePictureIsSaved() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PickPhotoGridView grid = new PickPhotoGridView(host, null);
        // The grid must be attached to the window through setContentView, and the looper drained
        // on the next lines, or the RecyclerView never lays out and
        // findViewHolderForAdapterPosition returns null.
        host.setContentView(grid);
        grid.setImages(new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"});
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = grid.findViewById(R.id.grid);
        // Clicking the item at adapter position 1 should start the viewer at index 1.
        recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        Intent local = nextStarted(host);
        // The paths reach the viewer joined by commas in "image_path", and the clicked position
        // arrives in "current_index".
        assertEquals("/sdcard/a.jpg,/sdcard/b.jpg", local.getStringExtra("image_path"));
        assertEquals(1, local.getIntExtra("current_index", -1));
        // For local file paths the save button is GONE, while for an uploaded URL, below, it is
        // VISIBLE.
        assertEquals(View.GONE, open(local).findViewById(R.id.ibtn_right).getVisibility());

        PickImage single = new PickImage(host, null);
        // A single picture opens at index 0.
        single.setImage(upload());
        single.findViewById(R.id.image).performClick();
        PictureScanActivity scan = open(nextStarted(host));
        assertEquals(0, ((ViewPager) scan.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ibtn_right).getVisibility());
    }

    @Test
    public void missingPictureOrFullAlbumIsNotSaved() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The URL for file id 999, which this test never uploads, so the save has no image and
        // reports "保存失败".
        PictureScanActivity scan = open(ImageHelper.previewIntent(host, Arrays.asList(server.fileUrl(999)), 0));
        scan.findViewById(R.id.ibtn_right).performClick();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));

        // the album takes nothing here: the insert fails and is reported
        ShadowToast.reset();
        PictureScanActivity picture = open(ImageHelper.previewIntent(host, Arrays.asList(upload()), 0));
        picture.findViewById(R.id.ibtn_right).performClick();
        // Waits for any toast, then asserts it is the failure text, so a success toast would fail
        // the test instead of making it hang.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }
}
