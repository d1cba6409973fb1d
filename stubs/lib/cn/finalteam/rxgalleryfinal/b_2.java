// Stands in for the gallery picker (RxGalleryFinal, not on Maven Central): r() starts a builder;
// o() opens the system picker (ACTION_GET_CONTENT) through a headless Fragment and hands the
// picked images, copied to app cache files, to the subscriber. Also the two image helpers the
// code calls on this class: c() content/file uri -> readable file path, b() bitmap -> JPEG file.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private static final int PICK_REQUEST_CODE = 19002;
    private static int fileCount;
    private final Context context;
    private String mimeType = "*/*";
    private boolean multiple;
    private int maxSize = 9;
    private cn.finalteam.rxgalleryfinal.i.c_2<?> subscriber;

    private b_2(Context context) {
        this.context = context;
    }

    public static b_2 r(Context context) {
        return new b_2(context);
    }

    public b_2 k() {
        mimeType = "image/*";
        return this;
    }

    public b_2 n() {
        multiple = true;
        return this;
    }

    public b_2 p() {
        multiple = false;
        return this;
    }

    public b_2 m(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /** The image loader for the gallery's thumbnails: the system picker draws its own, so none is kept. */
    public b_2 l(cn.finalteam.rxgalleryfinal.f.c_2 imageLoader) {
        return this;
    }

    public b_2 q(cn.finalteam.rxgalleryfinal.i.c_2<?> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public void o() {
        Context c = context;
        while (!(c instanceof FragmentActivity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (!(c instanceof FragmentActivity)) {
            Log.e("RxGalleryFinal", "openGallery needs a FragmentActivity");
            return;
        }
        PickFragment fragment = new PickFragment();
        fragment.request = this;
        ((FragmentActivity) c).getSupportFragmentManager().beginTransaction()
                .add(fragment, "rxgalleryfinal").commitNowAllowingStateLoss();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        fragment.startActivityForResult(intent, PICK_REQUEST_CODE);
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        cn.finalteam.rxgalleryfinal.k.c.a_2 listener = cn.finalteam.rxgalleryfinal.k.a_2.a().getMultiImageCheckedListener();
        List<cn.finalteam.rxgalleryfinal.e.c_2> medias = new ArrayList<>();
        for (Uri uri : uris) {
            String path = copyToCache(context, uri);
            if (path == null) {
                continue;
            }
            cn.finalteam.rxgalleryfinal.e.c_2 media = new cn.finalteam.rxgalleryfinal.e.c_2(path);
            if (multiple && medias.size() >= maxSize) {
                // over the limit: reported once, the rest is dropped
                if (listener != null) {
                    listener.b(media, false, maxSize);
                }
                break;
            }
            medias.add(media);
            if (listener != null) {
                listener.a(media, true);
            }
        }
        if (medias.isEmpty() || subscriber == null) {
            return;
        }
        Object event = multiple ? new cn.finalteam.rxgalleryfinal.i.d.d_2(medias) : new cn.finalteam.rxgalleryfinal.i.d.e_2(medias.get(0));
        ((cn.finalteam.rxgalleryfinal.i.c_2<Object>) subscriber).onNext(event);
    }

    private static File newCacheFile(Context context, String extension) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + (fileCount++) + "." + extension);
    }

    /** Copies what the uri points at into a new cache file; null on failure. */
    private static String copyToCache(Context context, Uri uri) {
        String extension = null;
        try {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } catch (RuntimeException e) {
            // no type known: kept as jpg
        }
        File file = newCacheFile(context, extension == null ? "jpg" : extension);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            Log.e("RxGalleryFinal", "copy failed: " + uri, e);
            file.delete();
            return null;
        }
    }

    /** A file path for a path or a content:// / file:// uri string; null when it cannot be read. */
    public static String c(Context context, String path) {
        if (path == null || !(path.startsWith("content:") || path.startsWith("file:"))) {
            return path;
        }
        return copyToCache(context, Uri.parse(path));
    }

    /** Writes the bitmap on a white background as a JPEG cache file and returns its path. */
    public static String b(Context context, Bitmap bitmap, int quality) {
        Bitmap opaque = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(opaque);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        File file = newCacheFile(context, "jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            opaque.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file.getPath();
        } catch (Exception e) {
            Log.e("RxGalleryFinal", "save failed", e);
            return null;
        } finally {
            opaque.recycle();
        }
    }

    /** Headless fragment that receives the picker's result. */
    public static class PickFragment extends Fragment {
        b_2 request;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != PICK_REQUEST_CODE) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && request != null) {
                request.deliver(data);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
