package net.rentavel.comm.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import net.rentavel.comm.R;

@SuppressLint("ViewConstructor")
public class AnimLoadingLayout extends LoadingLayout {
    private AnimationDrawable animationDrawable;

    /***
     * Constructor
     *
     * @param context   Context to create this Loading Layout in.
     * @param mode      The mode for this Loading Layout.
     * @param scrollDirection   Scroll direction
     * @param attrs     Attributes from the wrapped class.
     */
    public AnimLoadingLayout(final Context context, final PullToRefreshBase.Mode mode,
                             final PullToRefreshBase.Orientation scrollDirection, final TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);

        // mHeaderImage is the library's header image view; the loading drawable is swapped in here.
        mHeaderImage.setImageResource(R.drawable.loading);
        Drawable drawable = mHeaderImage.getDrawable();
        // The animation is kept only when the resource inflates to an AnimationDrawable; otherwise
        // the pull callbacks do nothing.
        if (drawable instanceof AnimationDrawable) {
            animationDrawable = (AnimationDrawable) drawable;
        }
    }

    /**
     * Left empty so the library cannot replace the image set in the constructor.
     */
    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // Starts on every pull step; starting a running AnimationDrawable again has no effect on
        // it.
        if(animationDrawable!=null)
            animationDrawable.start();
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_rotate;
    }

    @Override
    protected void refreshingImpl() {
    }

    @Override
    protected void releaseToRefreshImpl() {
    }

    @Override
    protected void resetImpl() {
        // Brings back the image view on reset and drops any running view animation.
        if (null!=mHeaderImage){
            mHeaderImage.setVisibility(View.VISIBLE);
            mHeaderImage.clearAnimation();
        }
    }

    @Override
    protected void pullToRefreshImpl() {
    }
}
