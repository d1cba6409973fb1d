/*
 * Loads image URLs into ImageViews through Glide, builds intents that open PictureScanActivity on
 * a list of images, and opens a single-image gallery picker. The three loaders share one guard: a
 * null context or view returns before Glide is touched, so nothing loads. The preview intents pass
 * the whole list as one comma-joined string, and previewLocalIntent only adds one extra on top of
 * previewIntent.
 */
package net.rentavel.comm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import net.rentavel.comm.zoom.PictureScanActivity;

/**
 * 图片加载（Glide）、大图预览与选图
 */
public abstract class ImageHelper {

    public interface PickCallback {
        void onPicked(String path);
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 圆角
     */
    public static void load(Context context, ImageView imageView, String url, int radius) {
        if (context == null || imageView == null) {
            return;
        }
        // Math.max keeps the corner radius at least 1, so a radius of 0 or less still builds a
        // valid RoundedCorners transform; for example, -4 becomes 1.
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new RoundedCorners(Math.max(radius, 1)))).into(imageView);
    }

    public static void loadImageWithSize(Context context, ImageView imageView, String url, int size) {
        if (context == null || imageView == null) {
            return;
        }
        // override(size) asks Glide for a size-by-size target instead of the view's own measured
        // size.
        Glide.with(context).load(url).override(size).into(imageView);
    }

    public static Intent previewIntent(Context context, List<String> pictures, int index) {
        Intent intent = new Intent(context, PictureScanActivity.class);
        // StringUtil.join uses a comma and returns null for a null or empty list, so in that case
        // the extra is null.
        intent.putExtra("image_path", StringUtil.join(pictures));
        intent.putExtra("current_index", index);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * 本地图片：不显示保存
     */
    public static Intent previewLocalIntent(Context context, List<String> pictures, int index) {
        return previewIntent(context, pictures, index).putExtra("SAVE_PICTURE", false);
    }

    /**
     * 从相册选一张图，回传其缓存副本的路径
     */
    public static void pickImage(FragmentActivity activity, PickCallback callback) {
        RxGalleryFinal.with(activity).image().radio().subscribe(new RxBusResultDisposable<ImageRadioResultEvent>() {
            @Override
            protected void onEvent(ImageRadioResultEvent event) {
                // The callback gets getOriginalPath of the one chosen image. It is used without a
                // null check, so the callback must be non-null.
                callback.onPicked(event.getResult().getOriginalPath());
            }
        }).openGallery();
    }
}
