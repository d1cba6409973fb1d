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
 * Shows the loading drawable and starts its frame animation in d(float). The other hooks are left
 * empty.
 */
@SuppressLint("ViewConstructor")
public class AnimationLoadingLayout extends LoadingLayout {

	private AnimationDrawable animation;

	public AnimationLoadingLayout(Context context, Mode mode, Orientation scrollDirection,
								  TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		d.setImageResource(R.drawable.loading);
		Drawable drawable = d.getDrawable();
		// If the drawable is not an AnimationDrawable, animation stays null and d(float) does
		// nothing.
		if (drawable instanceof AnimationDrawable) animation=(AnimationDrawable) drawable;
	}

	@Override
	protected void f() {
	}

	@Override
	protected void d(float scaleOfLayout) {
		if (animation != null) {
			animation.start();
		}
	}

	@Override
	protected void j() {
	}

	@Override
	protected void l() {
		if (d != null) {
			d.setVisibility(View.VISIBLE);
			d.clearAnimation();
		}
	}

	@Override
	protected void b(Drawable imageDrawable) {
	}

	@Override
	protected void h() {
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_rotate;
	}

}
