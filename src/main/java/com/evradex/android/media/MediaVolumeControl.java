/*
 * Keeps a 0–100 volume level and a mute flag for an Android player and sets Android's 0.0–1.0
 * channel volume from them. Muting zeroes both channels but keeps the level, so unmuting restores
 * it.
 */
package com.evradex.android.media;

import javax.microedition.media.control.VolumeControl;

public class MediaVolumeControl implements VolumeControl {
	private int volume = 50;
	private boolean muted = false;
	private float volumeScalar = 0.5f;

	private android.media.MediaPlayer player;

	public MediaVolumeControl(android.media.MediaPlayer p) {
		player = p;
	}

	public int getLevel() {
		return volume;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setLevel(int levelVolume) {
		// Clamped, so 150 becomes 100 and a scalar of 1.0, and 30 gives 0.3.
		this.volume = Math.max(0, Math.min(100, levelVolume));
		volumeScalar = 1.0f * this.volume / 100;

		if (!muted) {
			player.setVolume(volumeScalar, volumeScalar);
		}
	}

	public void setMute(boolean mute1) {
		muted = mute1;
		if (muted) {
			player.setVolume(0, 0);

		} else {
			player.setVolume(volumeScalar, volumeScalar);
		}
	}

}
