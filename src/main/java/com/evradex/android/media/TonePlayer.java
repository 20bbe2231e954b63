/*
 * Implements Player and ToneControl without keeping any state. Lifecycle calls and setSequence
 * have no effect, getters return 0 or null, and the player offers itself as its single control.
 */
package com.evradex.android.media;

import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.ToneControl;

public class TonePlayer implements Player, ToneControl, Controllable {

	@Override
	public void setSequence(byte[] sequence) {

	}

	@Override
	public void addPlayerListener(PlayerListener listener) {

	}

	@Override
	public void close() {

	}

	@Override
	public void deallocate() {

	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public Control getControl(String controlType) {
		// The match is exact and case-sensitive: "ToneControl" returns this player, while a fully
		// qualified name such as "javax.microedition.media.control.ToneControl" gets null.
		if (controlType.equals("ToneControl")) {
			return this;
		} else {
			return null;
		}
	}

	@Override
	public Control[] getControls() {
		return new Control[] {this};
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public long getMediaTime() {
		return 0;
	}

	@Override
	public int getState() {
		return 0;
	}

	@Override
	public TimeBase getTimeBase() {
		return null;
	}

	@Override
	public void prefetch() {

	}

	@Override
	public void realize() {

	}

	@Override
	public void removePlayerListener(PlayerListener listener) {

	}

	@Override
	public void setLoopCount(int count) {

	}

	@Override
	public long setMediaTime(long now) {
		return 0;
	}

	@Override
	public void setTimeBase(TimeBase master) {

	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}

}
