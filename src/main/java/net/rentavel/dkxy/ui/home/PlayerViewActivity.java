package net.rentavel.dkxy.ui.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.media3.ui.PlayerView;

import f1.b0_2;
import f1.d_2;
import f1.i0_2;
import f1.k0_2;
import f1.s0_2;

import java.util.Objects;

import m1.w_2;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dkxy.R;

import x1.a_2;

/**
 * Plays the URL passed in the "video" extra and shows the back-button overlay whenever the player
 * controller is shown, hidden or playback stops.
 */
public class PlayerViewActivity extends BaseActivity implements PlayerView.c_2 {

	protected PlayerView playerView;
	protected w_2 player;
	private b0_2 mediaItem;
	private RelativeLayout controlsLayout;

	/**
	 * Returns null when the extra is missing or empty, so startPlayback can refuse to start
	 * without a URL.
	 */
	private b0_2 readMediaItem(Intent intent) {
		String videoUrl = intent.getStringExtra("video");
		return videoUrl == null || videoUrl.isEmpty() ? null : b0_2.b(videoUrl);
	}

	private void onBackClick(View v) {
		onBackPressed();
	}

	private void showControls() {
		controlsLayout.setVisibility(View.VISIBLE);
	}

	// controller visibility callback
	@Override
	public void Q(int visibility) {
		controlsLayout.setVisibility(visibility);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The player view sees key events first, and the activity handles only the ones it does
		// not consume.
		return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	/**
	 * Builds the player only once per lifetime, then sets the stored item again and calls h() each
	 * time. Returns false and creates nothing when the intent has no URL.
	 */
	protected boolean startPlayback() {
		if (player == null) {
			mediaItem = readMediaItem(getIntent());
			if (mediaItem == null) {
				return false;
			}

			player = new w_2.b_2(this).e();

			player.l0(new PlayerListener());

			player.b(new a_2());
			player.y(d_2.g, true);
			player.l(true);
			player.L(0);

			playerView.setPlayer(player);

		}

		player.g0(mediaItem);

		player.h();

		return true;
	}

	/**
	 * Safe to call twice. The player part runs only while a player exists, but the ad views are
	 * always cleared, so the ad view group must not be null.
	 */
	protected void releasePlayer() {
		if (player != null) {
			player.a();
			player = null;

			playerView.setPlayer(null);

			mediaItem = null;
		}
		ViewGroup adViewGroup = playerView.getAdViewGroup();
		Objects.requireNonNull(adViewGroup).removeAllViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playerview);

		controlsLayout = findViewById(R.id.controls);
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
		// The old player is released before the new intent is stored, so the next startPlayback
		// reads the new URL.
		releasePlayer();
		setIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// On API 23 and below the player is released in onPause. Above that it lives until onStop.
		if (Build.VERSION.SDK_INT <= 23) {
			if (playerView != null) {
				playerView.B();
			}
			releasePlayer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check also restarts playback on newer APIs when onStart left no player, for
		// example when the intent had no URL.
		if (Build.VERSION.SDK_INT <= 23 || player == null) {
			startPlayback();
			if (playerView != null) {
				playerView.C();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT > 23) {
			startPlayback();
			if (playerView != null) {
				playerView.C();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT > 23) {
			if (playerView != null) {
				playerView.B();
			}
			releasePlayer();
		}
	}

	private class PlayerListener implements k0_2.d_2 {

		@Override
		public void W(s0_2 videoSize) {
		}

		@Override
		public void Z(int playbackState) {
			// Shows the back overlay once this playback state is reported.
			if (playbackState == 4) {
				showControls();
			}
		}

		@Override
		public void P(i0_2 playbackError) {
			// Error code 1002 calls G() and then h() on the player instead of showing the overlay.
			// Any other error shows the overlay.
			if (playbackError.a == 1002) {
				player.G();
				player.h();
			} else {
				showControls();
			}
		}

	}

}
