/*
 * updatePrefs may be called repeatedly: the player is created at most once, and it stays null
 * while the ringer is silent or on vibrate.
 */
package hk.garnovia.games.camera;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import hk.garnovia.games.R;

/**
 * Readies the scan beep (raw beep) while the phone's ringer is on.
 */
final class BeepManager {

	private final Activity activity;
	private MediaPlayer mediaPlayer;

	BeepManager(Activity activity) {
		this.activity = activity;
	}

	void updatePrefs() {
		AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && mediaPlayer == null) {
			// Makes the volume keys adjust the music stream while this activity is in front.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = MediaPlayer.create(activity, R.raw.beep);
		}
	}
}
