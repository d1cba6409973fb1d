/*
 * Turns a raw MotionEvent stream into drag and fling callbacks for one pointer. DOWN starts a
 * velocity tracker and sets the anchor position. MOVE reports deltas from the anchor once the
 * distance passes the touch slop. UP computes the release velocity and reports a fling when either
 * axis is fast enough. UP and CANCEL both recycle the tracker. getActiveX and getActiveY are
 * package-private and not final, so a subclass can read a different pointer.
 */
package uk.co.senab.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import cn.finalteam.rxgalleryfinal.utils.Logger;

/**
 * Tracks a single-pointer drag. It reports deltas once movement passes the touch slop, and reports
 * a fling on release when the speed is high enough.
 */
public class CupcakeGestureDetector implements GestureDetector {

    /**
     * The anchor for the next delta. It is updated only when a drag is reported and also serves as
     * the fling start point.
     */
    float mLastTouchX;
    float mLastTouchY;
    /**
     * Must be set before the first drag, because MOVE and UP call it without a null check.
     */
    protected OnGestureListener mListener;
    /**
     * mTouchSlop is the scaled touch slop in pixels, and mMinimumVelocity is the scaled minimum
     * fling velocity in pixels per second.
     */
    final float mTouchSlop, mMinimumVelocity;
    /**
     * True from the first MOVE past the slop until the next DOWN. UP reads it to decide whether to
     * fling.
     */
    private boolean mIsDragging;
    /**
     * Exists from DOWN until UP or CANCEL, and is null outside a gesture.
     */
    private VelocityTracker mVelocityTracker;

    public CupcakeGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Reads the first pointer. A subclass may override it to follow another pointer.
     */
    float getActiveX(MotionEvent event) {
        return event.getX();
    }

    float getActiveY(MotionEvent event) {
        return event.getY();
    }

    @Override
    public boolean isDragging() {
        return mIsDragging;
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Uses getAction, not the masked action, so actions from a second pointer such as 0x0105
        // match no case and are ignored.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A fresh tracker for each gesture. It is recycled and cleared on UP or CANCEL.
                mVelocityTracker = VelocityTracker.obtain();
                if (null != mVelocityTracker) {
                    mVelocityTracker.addMovement(ev);
                } else {
                    Logger.i("Velocity tracker is null");
                }

                mLastTouchX = getActiveX(ev);
                mLastTouchY = getActiveY(ev);
                mIsDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;
                // Once set, mIsDragging stays true until the next DOWN, so small later moves are still
                // reported.
                if (!mIsDragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    mIsDragging = Math.sqrt((dx * dx) + (dy * dy)) >= mTouchSlop;
                }
                // Example with a slop of 8 px. A move of dx 3, dy 4 from the down point is 5 px
                // and reports nothing. A move of dx 6, dy 8 is 10 px, starts the drag and reports
                // the full 6, 8.
                if (mIsDragging) {
                    mListener.onDrag(dx, dy);
                    // The anchor moves only after a report. Before the slop is passed it stays at
                    // the down point, so the distance keeps accumulating.
                    mLastTouchX = x;
                    mLastTouchY = y;
                    if (null != mVelocityTracker) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A tap that never passed the slop produces no fling.
                if (mIsDragging && null != mVelocityTracker) {
                    this.mLastTouchX = getActiveX(ev);
                    this.mLastTouchY = getActiveY(ev);

                    // Compute velocity in pixels per second
                    mVelocityTracker.addMovement(ev);
                    // A unit of 1000 makes the velocities pixels per second, matching mMinimumVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000);

                    // Example with a minimum of 50 px/s. vX -30 with vY 120 flings, because 120
                    // reaches 50. If both axes are below 50, nothing is reported.
                    final float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker
                            .getYVelocity();

                    // If the velocity is greater
                    // than minVelocity, perform a fling
                    if ((Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity)) {
                        // Velocities are passed negated, so a rightward swipe gives a negative x
                        // velocity.
                        mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                    }
                }

                // Recycle Velocity Tracker
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                    // Nulled so the checks above skip the tracker until the next DOWN.
                    mVelocityTracker = null;
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != mVelocityTracker) {
                    // A cancelled gesture never flings, even in the middle of a drag. mIsDragging
                    // is reset neither here nor on UP, so isDragging stays true until the next
                    // DOWN.
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                break;
            }
        }
        // Returns true for every action, including ones not handled here.
        return true;
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        // Replaces any earlier listener, so only one listener is ever notified.
        this.mListener = listener;
    }

}
