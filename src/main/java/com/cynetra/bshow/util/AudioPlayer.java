/*
 * Plays one audio file through MediaPlayer, routed to the speaker or the earpiece, and cycles its
 * button through three animation frames while it plays. play always stops earlier playback first,
 * then prepares synchronously, starts, and begins the animation. stop releases the player, resets
 * the audio mode and restores the button's original image. Completion and playback errors both end
 * in stop, so the state and the button return to idle either way.
 */
package com.cynetra.bshow.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;

/**
 * Plays one audio file at a time and animates its button while playing.
 * The handler gets what 102 when playback fails after it started.
 */
public class AudioPlayer {
	private static final String TAG = "AudioPlayer";
	/**
	 * The frames cycle in order, one every 300 ms.
	 */
	private static final int[] FRAMES = { R.drawable.audio_play_left_01,
			R.drawable.audio_play_left_02, R.drawable.audio_play_left_03 };

	// 1 while playing, 0 otherwise; shared by every player
	private static int state = 0;

	private final Handler handler;
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	private ImageView button;
	/**
	 * buttonImage is the image the button showed before playback, which stop puts back.
	 */
	private Drawable buttonImage;
	private int frame;

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (button != null) {
				// frame keeps counting and the modulo picks the image, so frame 4 shows FRAMES[1].
				// The runnable reposts itself until stop removes it.
				button.setImageResource(FRAMES[frame++ % FRAMES.length]);
				button.postDelayed(this, 300);
			}
		}
	};

	public AudioPlayer(Handler handler) {
		this.handler = handler;
	}

	public static int getState() {
		return state;
	}

	/**
	 * mode 0 plays through the speaker, mode 1 through the earpiece.
	 */
	public boolean play(Activity activity, ImageView button, String path, int mode) {
		// Stopping first releases any current player and restores the previous button before a new
		// file starts.
		stop();
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(mode == 1 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(mode != 1);
		MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioStreamType(mode == 1 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
			player.setDataSource(path);
			// prepare is synchronous, so an unreadable source fails here, before state, button or
			// mediaPlayer change.
			player.prepare();
		} catch (Exception e) {
			// On failure only the new player is released and the mode reset; false tells the
			// caller nothing is playing.
			AppLog.error(TAG, "[play] " + path + " " + e);
			player.release();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			return false;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				AppLog.error(TAG, "[onError] what=" + what + " extra=" + extra);
				stop();
				if (handler != null) {
					handler.sendEmptyMessage(102);
				}
				return true;
			}
		});
		player.start();
		mediaPlayer = player;
		state = 1;
		this.button = button;
		// The drawable is captured before the first frame overwrites it.
		buttonImage = button.getDrawable();
		frame = 0;
		// Calling run directly shows the first frame at once, and the runnable then schedules
		// itself.
		animation.run();
		return true;
	}

	public void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				AppLog.error(TAG, "[stop] " + e);
			}
			mediaPlayer.release();
			mediaPlayer = null;
			// The audio mode is reset only when a player existed, so calling stop while idle
			// leaves the mode unchanged.
			audioManager.setMode(AudioManager.MODE_NORMAL);
			state = 0;
		}
		if (button != null) {
			button.removeCallbacks(animation);
			button.setImageDrawable(buttonImage);
			button = null;
			buttonImage = null;
		}
	}
}
