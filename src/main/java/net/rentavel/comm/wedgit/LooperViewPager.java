/*
 * A FrameLayout carousel that stacks a ViewPager of Glide-loaded images under a row of indicator
 * dots. It makes the pager loop by giving the adapter 1000 pages per image, mapping each page to
 * position % size and starting in the middle. Auto-turning is a Runnable that reposts itself on
 * the main Handler. It is started by setImageUrls, by attaching and by releasing a touch, and it
 * is removed on touch down and on detach. startTurning always removes the Runnable before posting
 * it, so repeated starts do not stack turns.
 */
package net.rentavel.comm.wedgit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.util.DisplayUtil;

/**
 * Looping image carousel with page dots. It turns every 3.5 s while attached and not touched.
 */
public class LooperViewPager extends FrameLayout {
    private static final long INTERVAL = 3500;

    public interface OnPagerClickLisenter {
        void onClick(int position);
    }

    private final ViewPager viewPager;
    private final LinearLayout dotsLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeping one Runnable instance lets removeCallbacks find and cancel exactly the task that was
     * posted.
     */
    private final Runnable turnTask = this::turnPage;
    private List<String> imageUrls = new ArrayList<>();
    private OnPagerClickLisenter clickListener;
    /**
     * These defaults also size the margins set in the constructor, and setPointStyle does not
     * change those margins.
     */
    private int dotSize = DisplayUtil.dp2px(6), dotGap = DisplayUtil.dp2px(5);
    private int scaleType, radius;

    public LooperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotsLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // With the default 5dp dotGap, the margins come to 10dp at the sides and at the bottom.
        params.setMargins(dotGap * 2, 0, dotGap * 2, dotGap * 2);
        addView(dotsLayout, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Rebuilding the dots on every selection keeps the selected dot in step with
                // position % size.
                updateDots(position);
            }
        });
    }

    /**
     * style 0 hides the dots; otherwise the dot size is style x 3dp and the gap between dots is
     * gap x 5dp.
     */
    public void setPointStyle(int style, int gap) {
        dotsLayout.setVisibility(style == 0 ? View.GONE : View.VISIBLE);
        // Style 2 with gap 1 gives 6dp dots set 5dp apart. The new sizes apply the next time the
        // dots are rebuilt.
        dotSize = DisplayUtil.dp2px(3 * style);
        dotGap = DisplayUtil.dp2px(5 * gap);
    }

    /**
     * 0 left, 1 centre, 2 right, at the bottom.
     */
    public void setPointPosition(int position) {
        LayoutParams params = (LayoutParams) dotsLayout.getLayoutParams();
        // Any value other than 0 or 2 centres the dots.
        params.gravity = Gravity.BOTTOM | (position == 0 ? Gravity.LEFT : position == 2 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        dotsLayout.setLayoutParams(params);
    }

    /**
     * scale 0 crops the image to fill the page, any other value fits it inside; radius in px.
     */
    public void setImageStyle(int scale, int radius) {
        // This affects only pages created after the call, so set it before setImageUrls.
        this.scaleType = scale;
        this.radius = radius;
    }

    public void setOnPagerClickLisenter(OnPagerClickLisenter listener) {
        this.clickListener = listener;
    }

    public void setImageUrls(List<String> urls) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        imageUrls = urls == null ? new ArrayList<>() : new ArrayList<>(urls);
        viewPager.setAdapter(new LoopAdapter());
        // A single image does not loop; more start in the middle so both directions can scroll.
        int size = imageUrls.size();
        // Three images give 3000 pages and a start at page 1500, which maps to image 0. A single
        // image uses page 0 of a one-page adapter.
        viewPager.setCurrentItem(size > 1 ? size * 500 : 0, false);
        updateDots(viewPager.getCurrentItem());
        startTurning();
    }

    private void updateDots(int position) {
        dotsLayout.removeAllViews();
        int size = imageUrls.size();
        // With fewer than two images, no dots are shown.
        if (size < 2) return;
        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.guide_dot);
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            // Page 1502 with 3 images selects dot 2.
            dot.setSelected(position % size == i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.leftMargin = i == 0 ? 0 : dotGap;
            dotsLayout.addView(dot, params);
        }
    }

    private void turnPage() {
        if (imageUrls.size() < 2) return;
        // Each turn moves one page forward and reposts itself, so turning goes on until the task
        // is removed.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        handler.postDelayed(turnTask, INTERVAL);
    }

    private void startTurning() {
        handler.removeCallbacks(turnTask);
        // The attach check stops a list set before attaching from scheduling, and
        // onAttachedToWindow starts turning later.
        if (imageUrls.size() > 1 && isAttachedToWindow()) handler.postDelayed(turnTask, INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Touch down pauses turning, and up or cancel restarts a full interval.
            handler.removeCallbacks(turnTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startTurning();
        }
        // super is still called, so the pager receives the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int size = imageUrls.size();
            return size > 1 ? size * 1000 : size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The click reports the real index, 0 to size - 1.
            final int index = position % imageUrls.size();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(scaleType == 0 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            // The crop or fit transform runs first and RoundedCorners second, so the corners are
            // rounded on the final frame. As in ImageHelper.load, the radius is clamped to at
            // least 1.
            Glide.with(getContext()).load(imageUrls.get(index))
                    .transform(scaleType == 0 ? new CenterCrop() : new FitCenter(), new RoundedCorners(Math.max(radius, 1)))
                    .into(imageView);
            imageView.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onClick(index);
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is a new ImageView made in instantiateItem and removed here, so page views
            // are not reused.
            container.removeView((View) object);
        }
    }
}
