// Stands in for the gallery picker (RxGalleryFinal, not on Maven Central): with() starts a builder;
// openGallery() opens the system picker (ACTION_GET_CONTENT) through a headless Fragment and hands
// the picked images, copied to app cache files, to the subscriber. Also two image helpers the code
// calls on this class, which are not part of the library's API: toFilePath() content/file uri ->
// readable file path, saveBitmap() bitmap -> JPEG file.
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

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IMultiImageCheckedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RxGalleryFinal {
    private static final int PICK_REQUEST_CODE = 19002;
    private static int fileCount;
    private final Context context;
    private String mimeType = "*/*";
    private boolean multiple;
    private int maxSize = 9;
    private RxBusResultDisposable<?> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    public RxGalleryFinal image() {
        mimeType = "image/*";
        return this;
    }

    public RxGalleryFinal multiple() {
        multiple = true;
        return this;
    }

    public RxGalleryFinal radio() {
        multiple = false;
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /** The image loader for the gallery's thumbnails: the system picker draws its own, so none is kept. */
    public RxGalleryFinal imageLoader(ImageLoaderType imageLoader) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<?> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public void openGallery() {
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
        // Unlike the library, which opens its own gallery screen and enforces maxSize and radio
        // mode while the user picks, here only EXTRA_ALLOW_MULTIPLE reaches the system picker;
        // deliver applies the maxSize limit afterwards, to files already copied to the cache.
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
        IMultiImageCheckedListener listener = RxGalleryListener.getInstance().getMultiImageCheckedListener();
        List<MediaBean> medias = new ArrayList<>();
        for (Uri uri : uris) {
            String path = copyToCache(context, uri);
            if (path == null) {
                continue;
            }
            MediaBean media = new MediaBean(path);
            if (multiple && medias.size() >= maxSize) {
                // over the limit: reported once, the rest is dropped
                if (listener != null) {
                    listener.selectedImgMax(media, false, maxSize);
                }
                break;
            }
            medias.add(media);
            if (listener != null) {
                listener.selectedImg(media, true);
            }
        }
        if (medias.isEmpty() || subscriber == null) {
            return;
        }
        Object event = multiple ? new ImageMultipleResultEvent(medias) : new ImageRadioResultEvent(medias.get(0));
        ((RxBusResultDisposable<Object>) subscriber).onNext(event);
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
    public static String toFilePath(Context context, String path) {
        if (path == null || !(path.startsWith("content:") || path.startsWith("file:"))) {
            return path;
        }
        return copyToCache(context, Uri.parse(path));
    }

    /** Writes the bitmap on a white background as a JPEG cache file and returns its path. */
    public static String saveBitmap(Context context, Bitmap bitmap, int quality) {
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
        RxGalleryFinal request;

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
