/*
 * Shows up to nine thumbnails from one list of image paths in the nine image slots of an inflated
 * layout. Tapping a thumbnail opens a full preview of a second list. The whole view hides when
 * either list is null or empty. Thumbnails load through ImageHelper, at a fixed size when one is
 * given.
 */
package net.rentavel.comm.ppgv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.StringUtil;

public class PhotoShow extends LinearLayout {

    /**
     * Kept for image loading and for starting the preview activity.
     */
    private Context context;

    public PhotoShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wedgit_picture, this, true);
        this.context = context;
    }

    /**
     * Same as showPictures with size 0, which uses ImageHelper's unsized loader.
     */
    public void setPhotos(List<String> before, List<String> after) {
        this.showPictures(before, after, 0);
    }

    public void showPictures(List<String> before, List<String> after, int size) {
        int viewId[] = new int[]{R.id.pic1, R.id.pic2, R.id.pic3, R.id.pic4, R.id.pic5, R.id.pic6, R.id.pic7, R.id.pic8, R.id.pic9,};

        if (before == null || before.isEmpty()) {
            this.setVisibility(View.GONE);
            return;
        }

        if (after == null || after.isEmpty()) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);

        ImageView[] views = new ImageView[]{findViewById(viewId[0]), findViewById(viewId[1]), findViewById(viewId[2]), findViewById(viewId[3]), findViewById(viewId[4]), findViewById(viewId[5]), findViewById(viewId[6]), findViewById(viewId[7]), findViewById(viewId[8]),};


        int bfSize = before.size();
        int afSize = after.size();

        // The slot count is the smaller list size, capped at the nine slots. With 12 before paths
        // and 4 after paths, slots 0 to 3 show and slots 4 to 8 are hidden, so every tap index is
        // valid in both lists.
        int length = bfSize > afSize ? afSize : bfSize;
        length = length >= viewId.length ? viewId.length : length;

        for (int i = 0; i < viewId.length; i++) {
            ImageView view = views[i];
            if (i < length) {
                String path = before.get(i);

                if (size > 0) {
                    ImageHelper.loadImageWithSize(context, view, path, size);
                } else {
                    ImageHelper.loadImage(context, view, path);
                }

                // 点击查看大图
                int index = i;
                // The copy of i is needed because a lambda may only capture an effectively final
                // local. The tap previews the after list, not the before list, at this index.
                StringUtil.setClick(view, v -> this.openPreview(after, index, v));

                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void openPreview(List<String> pictures, int index, View view) {
        context.startActivity(
                ImageHelper.previewIntent(
                        context,
                        pictures,
                        index)
        );
    }

}
