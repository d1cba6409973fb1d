// Stands in for media3's PlayerView (androidx.media3, not on Maven Central): a SurfaceView for the
// player's video, an ad view group, and a minimal controller (a play/pause button) that a tap
// toggles, that hides 5 s after showing while playing, and that shows when playback ends or
// fails; its visibility goes to the c_2 listener (Q). B()/C() are onPause/onResume.
package androidx.media3.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import f1.i0_2;
import f1.k0_2;
import m1.w_2;

public class PlayerView extends FrameLayout {
    private static final long CONTROLLER_TIMEOUT = 5000;

    /** Controller visibility listener. */
    public interface c_2 {
        void Q(int visibility);
    }

    private final SurfaceView surfaceView;
    private final FrameLayout adViewGroup;
    private final TextView controller;
    private w_2 player;
    private c_2 visibilityListener;
    private SurfaceHolder readyHolder;
    private final Runnable hideController = () -> setControllerVisible(false);
    private final k0_2.d_2 playerListener = new k0_2.d_2() {
        @Override
        public void Z(int playbackState) {
            updateController();
            // shown at the end; once ready, a shown controller starts its hide timeout
            if (playbackState == k0_2.STATE_ENDED
                    || playbackState == k0_2.STATE_READY && controller.getVisibility() == VISIBLE) {
                setControllerVisible(true);
            }
        }

        @Override
        public void P(i0_2 error) {
            setControllerVisible(true);
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(-1, -1, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                readyHolder = holder;
                if (player != null) {
                    player.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                readyHolder = null;
                if (player != null) {
                    player.setVideoSurfaceHolder(null);
                }
            }
        });
        adViewGroup = new FrameLayout(context);
        addView(adViewGroup, new LayoutParams(-1, -1));
        controller = new TextView(context);
        controller.setTextColor(Color.WHITE);
        controller.setTextSize(18);
        controller.setPadding(40, 20, 40, 20);
        controller.setBackgroundColor(0x80000000);
        controller.setVisibility(GONE);
        controller.setOnClickListener(v -> togglePlay());
        addView(controller, new LayoutParams(-2, -2, Gravity.CENTER));
        setFocusable(true);
    }

    public void setPlayer(w_2 newPlayer) {
        if (player == newPlayer) {
            return;
        }
        if (player != null) {
            player.removeListener(playerListener);
            player.setVideoSurfaceHolder(null);
        }
        player = newPlayer;
        if (player != null) {
            player.l0(playerListener);
            player.setVideoSurfaceHolder(readyHolder);
            setControllerVisible(true);
        } else {
            setControllerVisible(false);
        }
    }

    public void setControllerVisibilityListener(c_2 listener) {
        visibilityListener = listener;
    }

    public FrameLayout getAdViewGroup() {
        return adViewGroup;
    }

    /** onPause: nothing to pause for a plain SurfaceView (media3 does the same). */
    public void B() {
        removeCallbacks(hideController);
    }

    /** onResume: nothing to resume for a plain SurfaceView. */
    public void C() {
        updateController();
    }

    private void togglePlay() {
        if (player != null) {
            if (player.getPlaybackState() == k0_2.STATE_ENDED) {
                player.G();
            }
            player.l(!player.getPlayWhenReady());
            setControllerVisible(true);
        }
    }

    private void updateController() {
        controller.setText(player != null && player.getPlayWhenReady() && player.getPlaybackState() != k0_2.STATE_ENDED ? "暂停" : "播放");
    }

    private void setControllerVisible(boolean visible) {
        removeCallbacks(hideController);
        updateController();
        int visibility = visible ? VISIBLE : GONE;
        if (visible && player != null && player.getPlayWhenReady() && player.getPlaybackState() == k0_2.STATE_READY) {
            postDelayed(hideController, CONTROLLER_TIMEOUT);
        }
        if (controller.getVisibility() != visibility) {
            controller.setVisibility(visibility);
            if (visibilityListener != null) {
                visibilityListener.Q(visibility);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        setControllerVisible(controller.getVisibility() != VISIBLE);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || code == KeyEvent.KEYCODE_SPACE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                togglePlay();
            }
            return player != null;
        }
        return super.dispatchKeyEvent(event);
    }
}
