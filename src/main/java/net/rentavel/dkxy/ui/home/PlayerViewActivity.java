/*
 * Plays one video, whose URL comes from the "video" intent extra, in a Media3 PlayerView, with a
 * back overlay that follows the controller's visibility. startPlayback builds the player and
 * releasePlayer tears it down; they run from onResume/onPause on API level M and below, and from
 * onStart/onStop above it. A new intent releases the current player and swaps the stored intent,
 * so the next start reads the new URL. Key events go to the player view before the activity.
 */
package net.rentavel.dkxy.ui.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.ui.PlayerView;

import java.util.Objects;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dkxy.R;

public class PlayerViewActivity extends BaseActivity implements PlayerView.ControllerVisibilityListener {

	protected PlayerView playerView;
	protected ExoPlayer player;
	private MediaItem mediaItem;
	private RelativeLayout controlsLayout;

	/**
	 * A missing or empty extra gives null, so startPlayback returns false and player stays null.
	 */
	private MediaItem readMediaItem(Intent intent) {
		String videoUrl = intent.getStringExtra("video");
		return videoUrl == null || videoUrl.isEmpty() ? null : MediaItem.fromUri(videoUrl);
	}

	private void onBackClick(View v) {
		onBackPressed();
	}

	private void showControls() {
		controlsLayout.setVisibility(View.VISIBLE);
	}

	// controller visibility callback
	@Override
	public void onVisibilityChanged(int visibility) {
		// The overlay is shown while the controller is shown and hidden while it is hidden.
		controlsLayout.setVisibility(visibility);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only keys the player view does not consume reach the activity's own handling.
		return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	/**
	 * Builds the player only once per lifetime, then sets the stored item again and calls prepare() each
	 * time. Returns false and creates nothing when the intent has no URL.
	 */
	protected boolean startPlayback() {
		if (player == null) {
			mediaItem = readMediaItem(getIntent());
			if (mediaItem == null) {
				return false;
			}

			player = new ExoPlayer.Builder(this).build();

			player.addListener(new PlayerListener());

			player.addAnalyticsListener(new EventLogger());
			// Passing true lets the player manage audio focus itself.
			player.setAudioAttributes(AudioAttributes.DEFAULT, true);
			player.setPlayWhenReady(true);
			player.setRepeatMode(Player.REPEAT_MODE_OFF);

			playerView.setPlayer(player);

		}

		player.setMediaItem(mediaItem);

		player.prepare();

		return true;
	}

	protected void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;

			// Detaching the player leaves the view without a released player.
			playerView.setPlayer(null);

			// Clearing the item makes the next startPlayback read the URL from the current intent
			// again.
			mediaItem = null;
		}
		// Runs even when no player existed; requireNonNull throws NullPointerException if the view
		// has no ad view group.
		Objects.requireNonNull(playerView.getAdViewGroup()).removeAllViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playerview);

		controlsLayout = findViewById(R.id.controls);
		// The whole overlay is wired to onBackClick.
		bindClick(controlsLayout, this::onBackClick);

		playerView = findViewById(R.id.player_view);
		playerView.setControllerVisibilityListener(this);
		playerView.requestFocus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Releasing first clears player and mediaItem, so the following start builds a new player
		// from the intent set next.
		releasePlayer();
		setIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// On API level M and below, playback lives between onResume and onPause.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			if (playerView != null) {
				playerView.onPause();
			}
			releasePlayer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Above M, this also starts playback when no player exists, for example after onNewIntent
		// released it.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || player == null) {
			startPlayback();
			if (playerView != null) {
				playerView.onResume();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Above M, playback lives between onStart and onStop.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			startPlayback();
			if (playerView != null) {
				playerView.onResume();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			if (playerView != null) {
				playerView.onPause();
			}
			releasePlayer();
		}
	}

	private class PlayerListener implements Player.Listener {

		@Override
		public void onVideoSizeChanged(VideoSize videoSize) {
		}

		@Override
		public void onPlaybackStateChanged(int playbackState) {
			// Shows the back overlay once playback has ended.
			if (playbackState == Player.STATE_ENDED) {
				showControls();
			}
		}

		@Override
		public void onPlayerError(PlaybackException playbackError) {
			// Behind the live window, playback restarts at the default position instead of showing
			// the overlay. Any other error shows the overlay.
			if (playbackError.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
				// prepare() is needed again after the error; seeking first moves to the live edge.
				player.seekToDefaultPosition();
				player.prepare();
			} else {
				showControls();
			}
		}

	}

}
