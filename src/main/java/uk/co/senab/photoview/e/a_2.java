package uk.co.senab.photoview.e;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import cn.finalteam.rxgalleryfinal.l.i_2;

/**
 * Tracks a single-pointer drag. It reports deltas once movement passes the touch slop, and reports
 * a fling on release when the speed is high enough.
 */
public class a_2 implements d_2 {

    float d;
    float e;
    protected e_2 c;
    /**
     * a is the scaled touch slop in pixels, and b is the scaled minimum fling velocity in pixels
     * per second.
     */
    final float a, b;
    private boolean g;
    private VelocityTracker f;

    public a_2(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        b = configuration.getScaledMinimumFlingVelocity();
        a = configuration.getScaledTouchSlop();
    }

    float e(MotionEvent event) {
        return event.getX();
    }

    float f(MotionEvent event) {
        return event.getY();
    }

    @Override
    public boolean d() {
        return g;
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public boolean a(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A fresh tracker for each gesture. It is recycled and cleared on UP or CANCEL.
                f = VelocityTracker.obtain();
                if (null != f) {
                    f.addMovement(ev);
                } else {
                    i_2.c("Velocity tracker is null");
                }

                d = e(ev);
                e = f(ev);
                g = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = e(ev);
                final float y = f(ev);
                final float dx = x - d;
                final float dy = y - e;
                // Once set, g stays true until the next DOWN, so small later moves are still
                // reported.
                if (!g) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    g = Math.sqrt((dx * dx) + (dy * dy)) >= a;
                }
                if (g) {
                    c.b(dx, dy);
                    // The anchor moves only after a report. Before the slop is passed it stays at
                    // the down point, so the distance keeps accumulating.
                    d = x;
                    e = y;
                    if (null != f) {
                        f.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (g && null != f) {
                    this.d = e(ev);
                    this.e = f(ev);

                    // Compute velocity in pixels per second
                    f.addMovement(ev);
                    // A unit of 1000 makes the velocities pixels per second, matching b.
                    f.computeCurrentVelocity(1000);

                    final float vX = f.getXVelocity(), vY = f
                            .getYVelocity();

                    // If the velocity is greater
                    // than minVelocity, perform a fling
                    if ((Math.max(Math.abs(vX), Math.abs(vY)) >= b)) {
                        // Velocities are passed negated, so a rightward swipe gives a negative x
                        // velocity.
                        c.c(d, e, -vX, -vY);
                    }
                }

                // Recycle Velocity Tracker
                if (null != f) {
                    f.recycle();
                    // Nulled so the checks above skip the tracker until the next DOWN.
                    f = null;
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != f) {
                    f.recycle();
                    f = null;
                }

                break;
            }
        }
        // Returns true for every action, including ones not handled here.
        return true;
    }

    @Override
    public void b(e_2 c) {
        this.c = c;
    }

}
