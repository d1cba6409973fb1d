/*
 * Horizontal strip of picked images with a trailing add cell, capped at maxCount cells, that
 * compresses and uploads each new image through a pluggable Uploader. Each image is a JSON object
 * in datas with keys such as "path", "precent" and "id". The empty object added by initData is
 * kept last and drawn as the add button. Images arrive from the multi-select gallery, from the
 * camera via onActivityResult, or from setImages and addFile. All of them are inserted before that
 * object and passed to uploadAsync. The getters read the same list to report paths and ids, and
 * whether every image has an id.
 */
package net.rentavel.comm.ppgv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IMultiImageCheckedListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;

import org.json.JSONObject;

public class PickPhotoGridView extends LinearLayout {
    private final Context context;
    private RecyclerView recyclerView;
    private GridAdapter adapter;

    /**
     * Shared with the adapter by reference, so inserts and removals here are what the grid shows.
     * getDatas returns this live list, add object included.
     */
    private List<JSONObject> datas;
    /**
     * Caps both the visible cells and, through getFreeSlots, the gallery's selection count.
     */
    private int maxCount = 6;
    /**
     * When set, the add cell opens the camera or, in video mode, asks the activity for video
     * instead of opening the gallery.
     */
    private Activity activity;
    private boolean videoMode;
    private int maskRadius = 0;
    /**
     * Above 0, thumbnails load through ImageHelper at this size and the round mask may show.
     */
    private int imageSize = 0;
    /**
     * Applied when holders are created, so set it through setImage before cells are first built.
     */
    private int addIconRes = 0;
    private DeleteListener deleteListener = null;

    /**
     * Registered with the gallery in initRecycler. It only shows a toast when the selection limit
     * is hit.
     */
    private final IMultiImageCheckedListener imageCheckedListener = new IMultiImageCheckedListener() {
        @Override
        public void selectedImg(Object media, boolean isChecked) {

        }

        @Override
        public void selectedImgMax(Object media, boolean isChecked, int maxSize) {
            DisplayUtil.showToast(context, "你最多只能选择" + maxSize + "张图片");
        }
    };

    /**
     * Null means added images are shown but never compressed or uploaded.
     */
    private Uploader uploader = null;

    public PickPhotoGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickPhotoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Inflation must come first, since initRecycler looks up the grid and initData then sets
        // the adapter on it.
        LayoutInflater.from(context).inflate(R.layout.pick_photo_gridview, this);

        initRecycler();

        initData();

    }

    /**
     * The fields are filled in onCreateViewHolder rather than here.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView addButton;
        ImageView deleteButton;
        TextView maskText;

        public GridViewHolder(View view) {
            super(view);
        }
    }

    public List<JSONObject> getDatas() {
        return datas;
    }

    /**
     * As an inner class it reads maxCount, imageSize, addIconRes and the outer listeners directly.
     * Its datas is the same list as the outer field.
     */
    private class GridAdapter extends RecyclerView.Adapter<GridViewHolder> {
        private List<JSONObject> datas;
        private final Context context;

        GridAdapter(List<JSONObject> datas, Context context) {
            this.context = context;
            this.datas = datas;
        }

        /**
         * Uses Glide at natural size when imageSize is 0 or less. Exceptions are caught and
         * ignored.
         */
        private void loadImage(Context context, String path, ImageView imageView) {
            try {
                if (imageSize <= 0) {
                    com.bumptech.glide.Glide.with(context)
                            .asBitmap()
                            .load(path)
                            .into(imageView);
                } else {
                    ImageHelper.loadImageWithSize(context, imageView, path, imageSize);
                }
            } catch (Exception ex) {
            }
        }

        /**
         * Opens the gallery when no activity is set. Otherwise it opens the camera, or makes the
         * activity's video request when setVideo was used.
         */
        private void chooseSource() {
            if (activity == null) {
                pickFromGallery();
            } else {
                if (videoMode) {
                    requestVideo();
                } else {
                    takePhoto();
                }
            }
        }

        /**
         * getPics skips only items with an empty path, and the add object is last. So a cell
         * position matches its index in that list as long as every image has a path.
         */
        private void openPreview(int index, View view) {
            context.startActivity(
                    ImageHelper.previewLocalIntent(context, getPics(), index)
            );
        }

        private void onRetryClicked(JSONObject data, View v) {
            uploadItem(data);
        }

        /**
         * A positive "id" is reported to the delete listener; items without one are only removed
         * from the list. Rebinding every cell refreshes the positions captured by the click
         * lambdas.
         */
        private void onDeleteClicked(JSONObject data, int position, View v) {
            if (deleteListener != null) {
                long id = JsonUtil.getLong(data, "id");
                if (id > 0) {
                    deleteListener.onDelete(id);
                }
            }

            datas.remove(position);

            notifyDataSetChanged();
        }

        /**
         * Only the last cell acts, which guards against a click bound to a position that is no
         * longer last.
         */
        private void onAddTapped(int position, View v) {
            if (position == datas.size() - 1) {
                chooseSource();
            }
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            // Each bind reads the item's current "precent", so notifyDataSetChanged after an
            // upload callback updates the mask text.
            JSONObject data = datas.get(position);

            boolean isLast = position == datas.size() - 1;

            if (isLast) {
                // With maxCount 6 and five images, the add slot is at index 5 and shown. With six
                // images it sits at index 6, past the cap in getItemCount().
                if (position < maxCount) {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.addButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.addButton.setVisibility(View.GONE);
                }
            } else {
                // Image cells get preview and delete; the add cell never loads an image.
                String path = JsonUtil.getString(data, "path");

                loadImage(PickPhotoGridView.this.context, path, holder.imageView);

                holder.deleteButton.setVisibility(View.VISIBLE);

                StringUtil.setClick(holder.imageView, v -> openPreview(position, v));

                holder.imageView.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);
            }

            String precent = JsonUtil.getString(data, "precent");

            if (StringUtil.isEmpty(precent)) {
                holder.maskText.setVisibility(View.GONE);
            } else {
                holder.maskText.setText(precent);

                holder.maskText.setVisibility(View.VISIBLE);

                // A failed upload turns the mask into a retry that uploads the item again without
                // recompressing.
                if (precent.contains("失败")) {
                    StringUtil.setClick(holder.maskText, v -> onRetryClicked(data, v));
                } else {
                    StringUtil.setClick(holder.maskText, null);
                }
            }

            StringUtil.setClick(holder.deleteButton, v -> onDeleteClicked(data, position, v));

            StringUtil.setClick(holder.addButton, v -> onAddTapped(position, v));
        }

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pick_photo_item, parent, false);

            GridViewHolder holder = new GridViewHolder(view);

            holder.addButton = view.findViewById(R.id.add);
            holder.imageView = view.findViewById(R.id.image);
            holder.deleteButton = view.findViewById(R.id.delete);
            holder.maskText = view.findViewById(R.id.mask);

            // Zero keeps the layout's own add icon.
            if (addIconRes != 0) {
                holder.addButton.setImageResource(addIconRes);
            }

            RoundMask mask = view.findViewById(R.id.round_mask);

            // The round mask shows only when both a nonzero radius and a positive thumbnail size
            // are set.
            if (maskRadius == 0 || imageSize <= 0) {
                mask.setVisibility(View.GONE);
            } else {
                mask.update(0, maskRadius);
                mask.setVisibility(View.VISIBLE);
            }

            return holder;
        }

        @Override
        public int getItemCount() {
            if (datas == null) {
                return 0;
            }
            // With maxCount 6 and 7 entries (six images plus the add object), only six cells
            // exist, so the add cell drops out once the strip is full.
            return Math.min(datas.size(), maxCount);
        }
    }

    /**
     * Returns the path of a JPEG whose longer side is at most max, written to the external cache
     * dir. When no shrink is needed or any step fails, it returns the input path instead. The
     * input first passes through RxGalleryFinal.toFilePath, keeping the original if that yields
     * empty or throws. Example with max 1920: a 3000x2000 image gets inSampleSize
     * floor(3000/1920)=1, decodes at full size, is scaled by 0.64 to 1920x1280 and is saved at
     * quality 80.
     */
    public static String compressImage(
            Context context,
            String path,
            int max
    ) {
        try {
            String oldPath = path;
            path = RxGalleryFinal.toFilePath(context, path);

            if (StringUtil.isEmpty(path)) {
                path = oldPath;
            }
        } catch (Exception ex) {

        }

        try {
            if (StringUtil.isEmpty(path)) {
                return path;
            }

            File file = new File(path);

            // A missing or directory path goes back unchanged, as does a failed decode below.
            if (file.isDirectory() || !file.exists()) {
                return path;
            }

            int quality = 80;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeFile(path, options);

            int w = options.outWidth;
            int h = options.outHeight;

            // Images already within max on both sides skip re-encoding and keep their original
            // format.
            if (w <= max && h <= max) {
                return path;
            }

            // 通过比例抽样
            int longer = Math.max(w, h);

            // The early return guarantees longer > max, so this is at least 1. BitmapFactory
            // rounds it down to a power of two, so 4000x3000 gives 2 and decodes near 2000x1500,
            // which is still over 1920 and gets scaled below.
            options.inSampleSize = (int) Math.floor(longer / (float) max);
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            if (bitmap == null) {
                return path;
            }

            // 通过压缩处理
            w = bitmap.getWidth();
            h = bitmap.getHeight();

            // Sampling alone can bring the image under max; then the sampled bitmap is written.
            if (w > max || h > max) {
                // The scale fits the longer side to exactly max: a 2000x1500 sample at max 1920
                // gives 0.96 and 1920x1440.
                float scale = max / (float) Math.max(w, h);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);

            bitmap.recycle();

            // 压缩参数添加到文件名后
            String suffix = "-" + max + "-" + quality;

            // The name keeps the source file's full name, so with max 1920, photo.png becomes
            // photo.png-1920-80.jpg. Repeated compressions of one source at one size share that
            // cache file and overwrite it.
            String name = file.getName();

            file = new File(context.getExternalCacheDir(), name + suffix + ".jpg");

            FileOutputStream fos = new FileOutputStream(file);

            try {
                fos.write(stream.toByteArray());
                fos.flush();
                fos.close();

                return file.getAbsolutePath();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
        }

        return path;
    }

    /**
     * Multi-select limited to getFreeSlots. The result goes through addItems, which starts an
     * upload for each picked image.
     */
    private void pickFromGallery() {
        RxGalleryFinal
                .with(context)
                .image()
                .multiple()
                .maxSize(getFreeSlots())
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(
                        new RxBusResultDisposable<ImageMultipleResultEvent>() {
                            @Override
                            protected void onEvent(ImageMultipleResultEvent event) {
                                List<MediaBean> medias = event.getResult();

                                List<JSONObject> objects = new ArrayList<JSONObject>();

                                if (medias != null) {
                                    for (MediaBean media : medias) {
                                        JSONObject object = new JSONObject();

                                        JsonUtil.put(
                                                object,
                                                "path",
                                                media.getOriginalPath()
                                        );

                                        objects.add(object);
                                    }
                                }

                                addItems(objects);
                            }
                        })
                .openGallery();
    }

    /**
     * Runs on the worker thread from uploadAsync and rewrites the item's "path" in place with the
     * compressed file.
     */
    private void compressPath(JSONObject object) {
        String path = JsonUtil.getString(object, "path");

        path = compressForUpload(context, path);

        JsonUtil.put(
                object,
                "path",
                path
        );
    }

    /**
     * Public entry point using the grid's fixed 1920 limit.
     */
    public static String compressForUpload(Context context, String path) {
        return compressImage(context, path, 1920);
    }

    /**
     * Compression touches files, so it runs on a new thread; the upload then starts on the main
     * thread, which binds the cells from the same items. With no uploader, the item stays as picked.
     */
    private void uploadAsync(JSONObject item) {
        if (uploader == null) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                compressPath(item);

                StringUtil.post(() -> uploadItem(item));
            }
        }.start();
    }

    /**
     * Reached from uploadAsync's posted runnable and from retry taps. Writing "0%" before the
     * refresh makes the mask show. The uploader's callback then refreshes the whole grid to show
     * the new state.
     */
    private void uploadItem(JSONObject object) {
        if (uploader == null) {
            return;
        }

        JsonUtil.put(
                object,
                "precent",
                "0%"
        );

        StringUtil.post(() -> refreshGrid());

        uploader.upload(object, () -> refreshGridAfterUpload());
    }

    private void initData() {
        datas = new ArrayList<>();

        // 末尾的空对象用作"添加"按钮
        datas.add(new JSONObject());

        adapter = new GridAdapter(datas, context);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets up a horizontal layout with a drawable divider between cells. The image-checked
     * listener goes to the gallery's shared RxGalleryListener instance.
     */
    private void initRecycler() {
        recyclerView = findViewById(R.id.grid);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);

        androidx.recyclerview.widget.DividerItemDecoration itemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);

        Drawable divider = context.getResources().getDrawable(R.drawable.pick_photo_divider);

        itemDecoration.setDrawable(divider);

        recyclerView.addItemDecoration(itemDecoration);

        RxGalleryListener.getInstance().setMultiImageCheckedListener(imageCheckedListener);
    }

    private void refreshGrid() {
        adapter.notifyDataSetChanged();
    }

    private void refreshGridAfterUpload() {
        adapter.notifyDataSetChanged();
    }

    /**
     * addAll at size-1 keeps the add object last. Items beyond maxCount stay in the list and the
     * getters but get no cell, since getItemCount caps the count.
     */
    private void addItems(List<JSONObject> items) {
        datas.addAll(datas.size() - 1, items);
        adapter.notifyDataSetChanged();

        for (JSONObject item : items) {
            uploadAsync(item);
        }
    }

    /**
     * Does nothing unless the activity given to setVideo or setCameraOnly implements
     * VideoCallback.
     */
    public void requestVideo() {
        if (activity instanceof VideoCallback) {
            ((VideoCallback) activity).onVideoRequested();
        }
    }

    /**
     * Any item whose string form is "{}", such as the add object, is left out. Every other item is
     * returned as the same object held in datas.
     */
    public List<JSONObject> getFileInfo() {

        List<JSONObject> files = new ArrayList<>();

        if (datas == null || datas.isEmpty()) {
            return files;
        }

        for (JSONObject file : datas) {
            if (file == null) {
                continue;
            }

            String path = String.valueOf(file);

            if ("{}".equals(path)) {
                continue;
            }

            files.add(file);
        }

        return files;
    }

    public List<String> getFileList() {
        List<String> files = new ArrayList<>();

        if (datas == null || datas.isEmpty()) {
            return files;
        }

        for (JSONObject file : datas) {
            if (file == null) {
                continue;
            }

            String path = JsonUtil.getString(
                    file,
                    "path"
            );

            if (StringUtil.isEmpty(path)) {
                continue;
            }

            files.add(path);
        }

        return files;
    }

    /**
     * Joins positive ids with commas, e.g. "5,7". Returns an empty string when no item has one,
     * and null only for an empty list.
     */
    public String getIds() {
        if (datas == null || datas.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        for (JSONObject file : datas) {
            if (file == null) {
                continue;
            }

            long id = JsonUtil.getLong(
                    file,
                    "id"
            );

            if (id <= 0) {
                continue;
            }

            if (builder.length() > 0) {
                builder.append(",");
            }

            builder.append(id);
        }

        return builder.toString();
    }

    /**
     * Counts images that have a positive id, but returns -1 as soon as an image with a path has
     * none. So three images with ids 5, 7 and none give -1. Items without a path, like the add
     * object, are skipped.
     */
    public int getImageCount() {
        int count = 0;

        for (JSONObject file : datas) {
            if (file == null) {
                continue;
            }

            String path = JsonUtil.getString(file, "path");

            if (StringUtil.isEmpty(path)) {
                continue;
            }

            long id = JsonUtil.getLong(file, "id");

            if (id > 0) {
                count++;
            } else {
                return -1;
            }
        }

        return count;
    }

    /**
     * datas.size() - 1 excludes the add object: with maxCount 6 and two images, datas holds 3
     * entries and 4 slots are free. The result is 0 or negative once the list holds maxCount or
     * more images.
     */
    public int getFreeSlots() {
        return maxCount - (datas.size() - 1);
    }

    /**
     * Returns null only for an empty list, otherwise the non-empty paths in order, which
     * openPreview indexes by cell position.
     */
    public List<String> getPics() {
        if (datas == null || datas.isEmpty()) {
            return null;
        }

        List<String> paths = new ArrayList<String>();

        for (JSONObject data : datas) {
            String path = JsonUtil.getString(data, "path");

            if (StringUtil.isEmpty(path)) {
                continue;
            }

            paths.add(path);
        }

        return paths;
    }

    /**
     * Returns true for the camera's request code with RESULT_OK, even if reading the result throws.
     * Any other result returns false.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode) {
        // This is a plain method, not an override, so the host activity must forward its own
        // result here after takePhoto.
        if (requestCode == RxGalleryFinalApi.TAKE_IMAGE_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {

            try {
                Uri uri = RxGalleryFinalApi.imageUri;

                String path = null;

                // Without imageUri, the path of fileImagePath is used; otherwise the uri string is
                // resolved to a file path.
                if (uri == null) {
                    path = RxGalleryFinalApi.fileImagePath.getPath();
                } else {
                    path = RxGalleryFinal.toFilePath(activity, String.valueOf(uri));
                }

                addFile(path);
            } catch (Exception ex) {
            }

            return true;
        }

        return false;
    }

    public void setCameraOnly(Activity activity) {
        this.activity = activity;
    }

    public void setDeleteFile(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setImage(int resource) {
        addIconRes = resource;
    }

    /**
     * Each path is added and, with an uploader set, compressed and uploaded like a fresh pick.
     */
    public void setImages(String[] pics) {
        if (pics == null || pics.length == 0) {
            return;
        }

        List<JSONObject> items = new ArrayList<JSONObject>();

        for (String path : pics) {
            JSONObject data = new JSONObject();

            JsonUtil.put(
                    data,
                    "path",
                    path
            );

            items.add(data);
        }

        addItems(items);
    }

    /**
     * Takes effect on the next rebind; it does not trim items already added.
     */
    public void setMutiSelectMaxSize(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setUploadFile(Uploader uploader) {
        this.uploader = uploader;
    }

    /**
     * Also stores the activity, so the add cell requests video instead of opening the gallery.
     */
    public void setVideo(Activity activity) {
        this.activity = activity;
        videoMode = true;
    }

    /**
     * A null path is ignored. Otherwise the item goes before the add object and is uploaded
     * asynchronously.
     */
    public void addFile(String file) {
        if (file == null) {
            return;
        }

        JSONObject data = new JSONObject();

        JsonUtil.put(
                data,
                "path",
                file
        );

        datas.add(datas.size() - 1, data);

        adapter.notifyDataSetChanged();

        uploadAsync(data);
    }

    /**
     * Does nothing without an activity; a failure to open the camera shows a toast.
     */
    public void takePhoto() {
        if (activity == null) {
            return;
        }

        try {
            RxGalleryFinalApi.openZKCamera(activity);
        } catch (Exception ex) {
            DisplayUtil.showToast(context, "拍照失败");
        }
    }

    public interface DeleteListener {
        void onDelete(long id);
    }

    public interface UploadCallback {
        void onDone();
    }

    /**
     * The views read "precent", "url" and "id" back from the same object when onDone runs.
     */
    public interface Uploader {
        void upload(JSONObject data, UploadCallback callback);
    }
}
