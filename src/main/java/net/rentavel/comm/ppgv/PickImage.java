/*
 * Lets the user pick one image from the gallery, shows it, compresses it and hands it to an upload
 * callback. The pick is tracked as a JSON object whose "path", "precent", "url" and "id" keys
 * drive the view. A pick replaces that object, notifies the selected handler and loads the
 * original into the image view. It then compresses on a worker thread and uploads on the main
 * thread, with progress text shown in a mask over the image. A progress text containing 失败 makes
 * the mask a retry button, while an empty one hides the mask and reports the url.
 */
package net.rentavel.comm.ppgv;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;

import org.json.JSONObject;

/**
 * 选择/预览/上传单张图片
 */
public class PickImage extends RelativeLayout {
    private final Context context;
    private final ImageView imageView;
    private final TextView maskText;

    /**
     * Drawable resource from the image attribute. 0 means none was set, and reset then keeps or
     * clears the current drawable depending on hideIcon.
     */
    private final int placeholderRes;
    private final boolean hideIcon;
    private final RoundMask roundMask;

    /**
     * While this is null no compression or upload happens, though the picked image still shows.
     */
    private PickPhotoGridView.Uploader uploader = null;
    /**
     * Set only by setImage and cleared only by reset. It decides whether a tap previews an image
     * or opens the picker.
     */
    private boolean hasImage = false;
    /**
     * Current pick, null before any pick and after reset. Each new pick replaces it, which lets a
     * pending compression see that its item is stale.
     */
    private JSONObject data;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
    private UploadedHandler uploadedHandler = null;
    private SelectedHandler selectedHandler = null;
    private int maxSize = 0;

    public PickImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.pick_image, this);

        imageView = findViewById(R.id.image);
        maskText = findViewById(R.id.pi_mask);
        roundMask = findViewById(R.id.round_mask);

        // Attributes are read once here, so the placeholder and hideIcon cannot change later.
        TypedArray array = context.obtainStyledAttributes(
                attrs,
                R.styleable.PickImage
        );

        placeholderRes = array.getResourceId(
                R.styleable.PickImage_image,
                0
        );

        hideIcon = array.getBoolean(
                R.styleable.PickImage_hideIcon,
                false
        );

        array.recycle();

        // Applies the placeholder and hides the mask before any pick.
        reset();

        StringUtil.setClick(imageView, v -> onImageClicked(v));
    }

    private void compressAndUpload() {
        if (uploader == null) {
            return;
        }

        if (data == null) {
            return;
        }

        // Compression runs on a worker thread. The compressed path replaces "path" in this pick's
        // data; the upload starts on the main thread, and only if no newer pick replaced data.
        JSONObject item = data;
        new Thread() {
            @Override
            public void run() {
                String path = JsonUtil.getString(
                        item,
                        "path"
                );

                path = PickPhotoGridView.compressImage(context, path, maxSize > 0 ? maxSize : 1920);

                JsonUtil.put(
                        item,
                        "path",
                        path
                );

                StringUtil.post(() -> {
                    if (item == data) {
                        startUpload();
                    }
                });
            }
        }.start();
    }

    private void onImageClicked(View v) {
        onImageTapped();
    }

    private void onRetryClicked(View v) {
        startUpload();
    }

    /**
     * Any exception from the Glide call is caught and ignored.
     */
    private void loadImage(Context context, String path, ImageView imageView) {
        try {
            com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(path)
                    .into(imageView);
        } catch (Exception ex) {
        }
    }

    /**
     * Called after each pick. It notifies the selected handler first, shows the uncompressed
     * original, then starts compression and upload.
     */
    private void onImageReady() {
        if (data == null) {
            return;
        }

        if (selectedHandler != null) {
            selectedHandler.onSelected();
        }

        String path = JsonUtil.getString(data, "path");

        loadImage(context, path, imageView);

        compressAndUpload();
    }

    /**
     * imagePath comes from setImage, so the preview shows that single image at index 0.
     */
    private void onImageTapped() {
        if (hasImage) {
            List<String> pictures = new ArrayList<String>();
            pictures.add(imagePath);

            context.startActivity(
                    ImageHelper.previewIntent(
                            context,
                            pictures,
                            0
                    )
            );
        } else {
            pickImage();
        }
    }

    /**
     * Runs after startUpload writes "0%" and again whenever the uploader's callback fires, reading
     * "precent" back from data. Empty progress hides the mask and passes a non-empty "url" to
     * onUploaded. Text containing 失败 binds retry to the mask and calls onUploadFailed. Any other
     * text clears the mask's click.
     */
    private void updateProgress() {
        if (data == null) {
            return;
        }

        String precent = JsonUtil.getString(data, "precent");

        if (StringUtil.isEmpty(precent)) {
            maskText.setVisibility(View.GONE);
            if (uploadedHandler != null) {
                String url = JsonUtil.getString(data, "url");
                if (!StringUtil.isEmpty(url)) {
                    uploadedHandler.onUploaded(url);
                }
            }
        } else {
            maskText.setText(precent);
            maskText.setVisibility(View.VISIBLE);

            if (precent.contains("失败")) {
                StringUtil.setClick(maskText, v -> onRetryClicked(v));
                if (uploadedHandler != null) {
                    uploadedHandler.onUploadFailed();
                }
            } else {
                StringUtil.setClick(maskText, null);
            }
        }
    }

    /**
     * Used for the first upload and for retry, so a retry uploads the already compressed path. The
     * progress refresh is posted to the main thread. The uploader gets the same data object and a
     * callback that reruns updateProgress.
     */
    private void startUpload() {
        if (uploader == null) {
            return;
        }

        if (data == null) {
            return;
        }

        JsonUtil.put(data, "precent", "0%");

        StringUtil.post(() -> updateProgress());

        uploader.upload(data, () -> updateProgress());
    }

    /**
     * Returns 0 with no picked image, -1 while the pick has no positive "id", otherwise the id.
     */
    public long getImageId() {
        if (data == null) {
            return 0;
        }

        String path = JsonUtil.getString(data, "path");

        if (StringUtil.isEmpty(path)) {
            return 0;
        }

        long id = JsonUtil.getLong(data, "id");

        if (id <= 0) {
            return -1;
        }

        return id;
    }

    /**
     * Returns null with no picked image, the literal "uploading" while "url" is empty, otherwise
     * the url.
     */
    public String getImageUrl() {
        if (data == null) {
            return null;
        }

        String path = JsonUtil.getString(data, "path");

        if (StringUtil.isEmpty(path)) {
            return null;
        }

        String url = JsonUtil.getString(data, "url");

        if (StringUtil.isEmpty(url)) {
            return "uploading";
        } else {
            return url;
        }
    }

    /**
     * Opens a single-selection gallery. The result handler replaces data with a fresh object
     * holding only the original path, so any earlier progress or url is dropped.
     */
    public void pickImage() {
        RxGalleryFinal
                .with(context)
                .image()
                .radio()
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(
                        new RxBusResultDisposable<ImageRadioResultEvent>() {
                            @Override
                            protected void onEvent(ImageRadioResultEvent event) {
                                MediaBean media = event.getResult();

                                data = new JSONObject();

                                JsonUtil.put(
                                        data,
                                        "path",
                                        media.getOriginalPath()
                                );

                                onImageReady();
                            }
                        })
                .openGallery();
    }

    /**
     * With no placeholder and hideIcon false, the current drawable stays. A picked image is
     * dropped, so getImageId and getImageUrl report no image.
     */
    public void reset() {
        data = null;
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        } else if (hideIcon) {
            imageView.setImageDrawable(null);
        }
        hasImage = false;
        // The scale type returns to CENTER_INSIDE. The one from setScaleType applies only when
        // setImage runs.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        maskText.setVisibility(View.GONE);
    }

    /**
     * A null roundMask means the layout has no round_mask view. A radius of 0 or less hides the
     * mask.
     */
    public void setMask(int color, int radius) {
        if (roundMask == null) {
            return;
        }

        if (radius <= 0) {
            roundMask.setVisibility(View.GONE);
            return;
        }

        roundMask.update(color, radius);
        roundMask.setVisibility(View.VISIBLE);
    }

    /**
     * Needs existing layout params. Only their height changes, and reapplying them requests a new
     * layout.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();

        params.height = height;

        setLayoutParams(params);
    }

    /**
     * Path shown by setImage, used only for the tap preview.
     */
    private String imagePath;

    /**
     * Marks the view as holding an image, so later taps preview it. It does not touch data, so
     * getImageId and getImageUrl still reflect the last pick.
     */
    public void setImage(String path) {
        ImageHelper.loadImage(context, imageView, path);
        hasImage = true;
        imagePath = path;
        imageView.setScaleType(scaleType);
    }

    public void setOnSelectedHandler(SelectedHandler selectedHandler) {
        this.selectedHandler = selectedHandler;
    }

    public void setOnUploadedHandler(UploadedHandler uploadedHandler) {
        this.uploadedHandler = uploadedHandler;
    }

    /**
     * Stored for the next setImage call; it does not change the current view.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Longer side limit for the upload; 0 keeps the default 1920.
     */
    public void setSizeLimit(int min, int max) {
        maxSize = max;
    }

    /**
     * Shares the grid's Uploader type. Set it before a pick, since compressAndUpload returns at
     * once without one.
     */
    public void setUploadFile(PickPhotoGridView.Uploader uploader) {
        this.uploader = uploader;
    }

    /**
     * onUploaded may run each time progress is refreshed with empty text while a url is present.
     */
    public interface UploadedHandler {
        void onUploaded(String url);

        void onUploadFailed();
    }

    public interface SelectedHandler {
        void onSelected();
    }
}
