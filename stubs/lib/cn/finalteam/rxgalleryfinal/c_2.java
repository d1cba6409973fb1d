// Stands in for the gallery picker's camera helper (RxGalleryFinal RxGalleryFinalApi, not on Maven
// Central): a(activity) starts ACTION_IMAGE_CAPTURE for request code 19001; the photo goes to a
// MediaStore entry (uri in b) or, where none can be made, to the file in a.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class c_2 {
    public static final int TAKE_IMAGE_REQUEST_CODE = 19001;
    public static File a;
    public static Uri b;

    public static void a(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        a = new File(dir, name);
        b = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            b = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            b = null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, b != null ? b : Uri.fromFile(a));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, TAKE_IMAGE_REQUEST_CODE);
    }
}
