// Stands in for media3's ExoPlayer (androidx.media3, not on Maven Central): plays the media item
// with android.media.MediaPlayer. l0 addListener, b addAnalyticsListener, y setAudioAttributes,
// l setPlayWhenReady, L setRepeatMode, g0 setMediaItem, h prepare, a release,
// G seekToDefaultPosition.
package m1;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import f1.b0_2;
import f1.i0_2;
import f1.k0_2;
import f1.s0_2;

public class w_2 implements k0_2 {

    public static class b_2 {
        private final Context context;

        public b_2(Context context) {
            this.context = context;
        }

        public w_2 e() {
            return new w_2(context);
        }
    }

    private final Context context;
    private final List<k0_2.d_2> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private b0_2 mediaItem;
    private f1.d_2 audioAttributes = f1.d_2.g;
    private boolean handleAudioFocus;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private int state = STATE_IDLE;
    private SurfaceHolder surfaceHolder;
    private final AudioManager.OnAudioFocusChangeListener focusListener = change -> {
        if (change == AudioManager.AUDIOFOCUS_LOSS) {
            l(false);
        }
    };

    w_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public void l0(k0_2.d_2 listener) {
        listeners.add(listener);
    }

    public void removeListener(k0_2.d_2 listener) {
        listeners.remove(listener);
    }

    public void b(x1.a_2 logger) {
        listeners.add(logger);
    }

    public void y(f1.d_2 audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes;
        this.handleAudioFocus = handleAudioFocus;
    }

    public void l(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer == null || state != STATE_READY) {
            return;
        }
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            if (handleAudioFocus) {
                audioManager().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            mediaPlayer.start();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void L(int repeatMode) {
        this.repeatMode = repeatMode;
        if (mediaPlayer != null && state == STATE_READY) {
            mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
        }
    }

    public void g0(b0_2 mediaItem) {
        this.mediaItem = mediaItem;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        setState(STATE_IDLE);
    }

    public void h() {
        if (mediaItem == null || state != STATE_IDLE) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        MediaPlayer player = mediaPlayer;
        try {
            player.setAudioAttributes(audioAttributes.toPlatform());
            player.setDataSource(context, mediaItem.uri);
            player.setDisplay(surfaceHolder);
            player.setOnPreparedListener(p -> onPrepared(player));
            player.setOnCompletionListener(p -> setState(STATE_ENDED));
            player.setOnErrorListener((p, what, extra) -> {
                onError(new i0_2("MediaPlayer error " + what + "/" + extra, null, errorCode(what == MediaPlayer.MEDIA_ERROR_UNKNOWN ? extra : what)));
                return true;
            });
            player.setOnVideoSizeChangedListener((p, width, height) -> {
                for (k0_2.d_2 listener : new ArrayList<>(listeners)) {
                    listener.W(new s0_2(width, height));
                }
            });
            setState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (IOException e) {
            onError(new i0_2(e.getMessage(), e, i0_2.ERROR_CODE_IO_UNSPECIFIED));
        } catch (RuntimeException e) {
            onError(new i0_2(e.getMessage(), e, i0_2.ERROR_CODE_UNSPECIFIED));
        }
    }

    private void onPrepared(MediaPlayer player) {
        if (player != mediaPlayer) {
            return;
        }
        player.setLooping(repeatMode != REPEAT_MODE_OFF);
        setState(STATE_READY);
        l(playWhenReady);
    }

    public void G() {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            mediaPlayer.seekTo(0);
            if (state == STATE_ENDED) {
                setState(STATE_READY);
                l(playWhenReady);
            }
        }
    }

    public void a() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (handleAudioFocus) {
            audioManager().abandonAudioFocus(focusListener);
        }
        state = STATE_IDLE;
        listeners.clear();
    }

    /** The surface the video is drawn on (the player view's SurfaceView), or null. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (IllegalStateException e) {
                // released surface or player: drawn again on the next prepare
            }
        }
    }

    private AudioManager audioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void onError(i0_2 error) {
        // as in ExoPlayer, an error leaves the player idle, ready for another prepare
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        setState(STATE_IDLE);
        for (k0_2.d_2 listener : new ArrayList<>(listeners)) {
            listener.P(error);
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (k0_2.d_2 listener : new ArrayList<>(listeners)) {
            listener.Z(newState);
        }
    }

    private static int errorCode(int what) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_IO:
                return i0_2.ERROR_CODE_IO_UNSPECIFIED;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return i0_2.ERROR_CODE_PARSING_CONTAINER_MALFORMED;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                return i0_2.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return i0_2.ERROR_CODE_TIMEOUT;
            default:
                return i0_2.ERROR_CODE_UNSPECIFIED;
        }
    }
}
