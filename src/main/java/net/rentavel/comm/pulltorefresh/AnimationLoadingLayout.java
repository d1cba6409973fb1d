/*
 * Supplies the indicator drawn by the pull-to-refresh views. The constructor replaces the
 * library's default image with the loading drawable and keeps it when it is an AnimationDrawable.
 * Each pull callback then starts that animation, and resetImpl shows the image again when the view
 * returns to rest. The other state hooks add nothing.
 */
package net.rentavel.comm.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import net.rentavel.comm.R;

/**
 * Shows the loading drawable and starts its frame animation in onPullImpl(float). The other hooks are left
 * empty.
 */
@SuppressLint("ViewConstructor")
public class AnimationLoadingLayout extends LoadingLayout {

	private AnimationDrawable animation;

	public AnimationLoadingLayout(Context context, Mode mode, Orientation scrollDirection,
								  TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		mHeaderImage.setImageResource(R.drawable.loading);
		Drawable drawable = mHeaderImage.getDrawable();
		// If the drawable is not an AnimationDrawable, animation stays null and onPullImpl(float) does
		// nothing.
		if (drawable instanceof AnimationDrawable) animation=(AnimationDrawable) drawable;
	}

	@Override
	protected void pullToRefreshImpl() {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		if (animation != null) {
			// Called on every pull movement. AnimationDrawable.start has no effect while the
			// animation is running, so repeated calls do not restart it.
			animation.start();
		}
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	@Override
	protected void resetImpl() {
		if (mHeaderImage != null) {
			mHeaderImage.setVisibility(View.VISIBLE);
			// clearAnimation only removes a view Animation; it does not stop the frame animation
			// started in onPullImpl.
			mHeaderImage.clearAnimation();
		}
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void refreshingImpl() {
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_rotate;
	}

}
