/*
 * Shows a swipeable gallery of zoomable images and can save the visible one to the device's image
 * store. The image paths arrive as one comma-separated intent extra, and a row of dots marks the
 * current page. onCreate runs initViews before loadImages because loadImages uses the pager, dots
 * layout and right button found there. Saving takes the current page's URL, downloads its bytes,
 * decodes them to a bitmap and inserts that into MediaStore, and every failing step ends in
 * showSaveFailed.
 */
package net.rentavel.comm.zoom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.gesture.GestureImageView;

import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.util.ImageHelper;
import net.HttpUtils;

public class PictureScanActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private PictureAdapter adapter;
    private Context context;

    /**
     * Filled by loadImages. The same list backs the adapter, so downloadAndSave can index it with
     * the pager's current item.
     */
    private List imagePaths;
    private View rightButton;

    /**
     * Start page used when the intent has no "current_index" extra.
     */
    public static final int DEFAULT_INDEX = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation, paired with the exit animation set in finish.
        overridePendingTransition(R.anim.slide_center_in, 0);
        setContentView(R.layout.activity_picture_scan);
        context = this;
        initViews();
        loadImages();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed to onBackPressed, so the superclass never
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initViews() {
        try {
            viewPager = findViewById(R.id.viewpager);
            dotsLayout = findViewById(R.id.layout_dots);
            viewPager.addOnPageChangeListener(this);
            rightButton = findViewById(R.id.ibtn_right);
        } catch (Exception e) {
        }
    }

    protected void loadImages() {
        String raw = getIntent().getStringExtra("image_path");
        imagePaths = StringUtil.splitWithComma(raw);
        int startIndex = getIntent().getIntExtra("current_index", DEFAULT_INDEX);
        // With a null or empty list no adapter is set and no dots are drawn.
        if (imagePaths != null && imagePaths.size() != 0) {
            adapter = new PictureAdapter(imagePaths);
            viewPager.setAdapter(adapter);
            // A start index past the end falls back to the first page: with 3 images, index 5
            // becomes 0.
            if (startIndex >= adapter.getCount()) {
                startIndex = 0;
            }
            viewPager.setCurrentItem(startIndex);
            updateDots(startIndex);
        }
        // The save button shows unless the caller passes SAVE_PICTURE as false.
        boolean saveEnabled = getIntent().getBooleanExtra("SAVE_PICTURE", true);
        if (saveEnabled) {
            bindClick(rightButton, v->onSaveClick(v));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    public class PictureAdapter extends PagerAdapter {
        private final List images;

        public PictureAdapter(List images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, because instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is built whenever the pager instantiates a page, and destroyItem
            // removes it again.
            GestureImageView imageView = new GestureImageView(context);
            String path = (String) images.get(position);
            ImageHelper.loadImage(context, imageView, path);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Rebuilds every dot from scratch on each call. With 4 images and index 2, four dots are added
     * and only the third is selected.
     */
    private void updateDots(int currentIndex) {
        dotsLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.guide_dot);
            dot.setSelected(currentIndex == i);
            // Every dot except the first gets a 5dp left margin, so gaps fall between dots but not
            // before the first one.
            if (i != 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(DisplayUtil.dp2px(5.0F), 0, 0, 0);
                dot.setLayoutParams(params);
            }
            dotsLayout.addView(dot);
        }
    }

    private void onSaveClick(View view) {
        downloadAndSave();
    }



    private void downloadAndSave() {
        int current = viewPager.getCurrentItem();
        String url = (String) imagePaths.get(current);
        if (url == null) {
            showSaveFailed();
            return;
        }
        // Only values starting with "http" are downloaded, which also admits "https"; local file
        // paths end in the failure message.
        if (!url.startsWith("http")) {
            showSaveFailed();
            return;
        }
        // The loading indicator started here is cleared on success and on failure.
        showLoading();
        // The download's bytes are passed to saveImageBytes from this callback.
        HttpUtils.downloadBytes(url, bytes -> {
            saveImageBytes(bytes);
        });
    }

    private void saveImageBytes(byte[] bytes) {
        // A null or zero-length download counts as a failure.
        if (bytes == null || bytes.length == 0) {
            showSaveFailed();
            return;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Bytes that are not an image decode to null, and a failed insert returns null.
            if (bitmap == null || MediaStore.Images.Media.insertImage(
                    getContentResolver(),
                    bitmap, "", null) == null) {
                showSaveFailed();
                return;
            }
            // Sent only after the bitmap was decoded and inserted.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            sendBroadcast(scanIntent);

            showSavedToAlbum();
            hideLoading();
        } catch (Exception e) {
            showSaveFailed();
        }
    }


    private void showSaveFailed() {
        // Hides the loading indicator before the failure message, so each failure path of the save
        // flow clears it.
        hideLoading();
        showToast("保存失败");
    }

    private void showSavedToAlbum() {
        // The success message is shown through the same showToast call that reports failures.
        showToast("已保存到手机相册");
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a page selection redraws the dots; the scroll callbacks do nothing.
        updateDots(position);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean shouldConsumeBack() {
        // Closes the activity and returns true to report the back action as handled.
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the activity leaves with the slide-to-bottom animation.
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

}
