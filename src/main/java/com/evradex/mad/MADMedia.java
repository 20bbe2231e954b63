/*
 * Wraps MMAPI players that play media blobs loaded through MADResource, keeping a static registry
 * of all tracks plus shared master volume, mute and video settings. addMedia registers a track
 * holding raw bytes. load, through run, builds, realizes and prefetches the player. play, pause,
 * stop and release then move an int state among 0 new, 1 loaded, 2 playing, 3 paused and -1 error.
 * Volume changes go through update, which combines master and track levels, and the player reports
 * end of media, device loss and errors back through playerUpdate. The track whose registry index
 * equals mediaVideoIndex also drives the shared video control and the canvas video rectangle.
 */
package com.evradex.mad;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class MADMedia implements Runnable, PlayerListener {
	
	/**
	 * Registry index of the track that owns the video control; while it stays -1 no registered
	 * track sets up video.
	 */
	private static int	mediaVideoIndex = -1;
	private static boolean	videoFullScreen = false;
	private static boolean	videoVisible = true;
	private static int	videoX = 0;
	private static int	videoY = 0;
	private static int	videoHeight = -1;
	private static int	videoWidth = -1;
	
	private static VideoControl mmapiVideoControl;
	
	/**
	 * The index in this vector is the track number shown in error messages, and slots may hold
	 * null when a preset size is used.
	 */
	private static Vector	elements = new Vector(); // MADMedia vector
	/**
	 * -1 lets the registry grow without limit; otherwise it caps the size and new tracks reuse
	 * null slots.
	 */
	private static int 	presetSoundsNumber = -1;
	private static int 		mainVolume = 50; // 0 à 100
	private static boolean		mainMuted = false;
	
	private Player 			mmapiPlayer;
	private String			datasURL = null;
	private byte[]			datasByteArray = null;
	private InputStream		datasStream = null;
	private String			mimeType = null;
	
	/**
	 * Lifecycle code: 0 new, 1 loaded, 2 playing, 3 paused, -1 load failed.
	 */
	private int				state = 0;
	/**
	 * Media time in microseconds that play seeks to; pause sets it, and stop and end of media
	 * reset it to 0.
	 */
	private long			playTime = 0;
	private int				loop = 1;
	private int				trackVolume = 100;
	private boolean			trackMuted = false;
	private Exception		loadException = null;
	
	private boolean			stoppedByDeviceUnavailable = false;
	private VolumeControl 	mmapiVolumeControl = null;
	
	public static void setMainVolume(int percent) throws Exception {
		boolean mute = mainMuted;
		
		// the requested percentage is ignored, the main volume is always full
		int newVolume = 100;
		if(newVolume>100)
			newVolume = 100;
		else if(newVolume<0)
			newVolume = 0;
	
		if( (mainMuted != mute )
				|| ( mainVolume != newVolume )
				) {
			
			Enumeration en = elements.elements();
			while( en.hasMoreElements() ) {
				MADMedia s = (MADMedia)en.nextElement();
				if(s != null)
					s.update( newVolume, s.trackVolume, mute , s.trackMuted, false );
			}
			
			// Written only after the loop, because update compares its arguments with these old
			// values to decide whether to touch each player.
			mainMuted = mute;
			mainVolume = newVolume;
		}
	}
	
	/**
	 * The track percent is clamped to 0-100 and scaled by the master level, so track 80 with
	 * master 50 gives level 40. Level and mute are pushed only when they differ from the stored
	 * values or forced is true. Without a VolumeControl the track values are still recorded.
	 */
	private void update(int newMainVolume, int newTrackVolume , boolean newMainMute , boolean newTrackMute, boolean forced ) throws Exception {
		int trackPercent = newTrackVolume;
		if(trackPercent > 100)
			trackPercent = 100;
		else if(trackPercent < 0)
			trackPercent = 0;
		
		int trackVol = (trackPercent * newMainVolume) / 100 ;
		
		if( mainVolume != newMainVolume
			|| trackVolume != trackPercent
			|| forced
				) {
			
			if(mmapiVolumeControl != null)
				mmapiVolumeControl.setLevel( trackVol );
			trackVolume = trackPercent;
		}
		
		if( newMainMute != mainMuted
			|| newTrackMute != trackMuted
			|| forced
				) {
			
			if(mmapiVolumeControl != null)
				mmapiVolumeControl.setMute( newMainMute || newTrackMute );
			trackMuted = newTrackMute;
		}
	}
	
	public final void setTrackVolume(int newPercent) throws Exception {
		update( mainVolume , newPercent, mainMuted ,trackMuted, false );
	}
	
	/**
	 * Builds no player yet; a null blob only surfaces later, when load fails with Unsupported
	 * datas.
	 */
	public static MADMedia addMedia(int resourceIndex, String mimeType) throws Exception  {
		
		byte[] datasByteArray = MADResource.getRawData( resourceIndex );
		MADMedia newMedia = new MADMedia();
		
		newMedia.datasByteArray = datasByteArray;
		newMedia.datasStream = null;
		newMedia.datasURL = null;
		newMedia.mimeType = mimeType;
		
		if (presetSoundsNumber == -1) {
			elements.addElement(newMedia);
		} else {
			int newMediaPosition = -1;
			if ( elements.size() < presetSoundsNumber )
				elements.addElement(newMedia);
			else {
				// The registry is at its preset size, so the first null slot is reused, or the
				// call fails.
				for( int i = 0; i < elements.size();i++) { 
					if(  elements.elementAt(i)  == null ) {
						newMediaPosition = i;
						break;
					}
				}
				if (newMediaPosition != -1)
					elements.setElementAt(newMedia, newMediaPosition);
				else
					throw new Exception("The media array is full");
			}
		}
		return newMedia;
	}
	
	//// implements PlayerListener //////////////////////////////////////////
	
	public final void playerUpdate(Player player, String event, Object data) {
		
		Player mmapi = mmapiPlayer;
		
		try {
			// Events from any other player, such as one already released, are ignored.
			if (player != mmapi)
				return;
			
			if ("endOfMedia".equals(event)) {
				playTime = 0;
				
				// A single-play track drops back to loaded so the next play starts it afresh;
				// other loop counts leave the state unchanged.
				if (loop == 1)
					state = 1;
				
			} else if (event.equals("deviceUnavailable")) { // DEVICE_UNAVAILABLE
				if(state == 2) {
					stop();
					// stop clears this flag, so it must be set after the call.
					stoppedByDeviceUnavailable = true;
				}
			} else if (event.equals("deviceAvailable")) { // DEVICE_AVAILABLE
				// The player may have fallen back to REALIZED while the device was gone, so it is
				// prefetched again before restarting.
				if (mmapiPlayer.getState() == Player.REALIZED) {
					mmapiPlayer.prefetch();
					wait(Player.PREFETCHED);
				}
				
				// Only a track stopped by device loss restarts; pause and stop clear this flag.
				if ( stoppedByDeviceUnavailable ) {
					play();
					stoppedByDeviceUnavailable = false;
				}
			} else if ("durationUpdated".equals(event)) {
				((Long) data).longValue();
			} else if ("error".equals(event)) {
				stop();
				release();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Loads synchronously on the calling thread, waiting after realize and after prefetch. It then
	 * forces update so the stored master and track levels apply to the new player. Any failure
	 * closes the player, keeps the message for play to rethrow and sets state -1.
	 */
	public final void run() {
		
		loadException = null;
		try {
			if (datasByteArray == null)
				throw new Exception("Unsupported datas");
			
			mmapiPlayer = Manager.createPlayer(
					new ByteArrayInputStream(datasByteArray), mimeType);
			
			mmapiPlayer.addPlayerListener(this);
			mmapiPlayer.realize();
			wait(Player.REALIZED);
			
			// Each video setter's failure is ignored on its own, so one unsupported call does not
			// skip the rest; width and height come from the source only while still -1.
			if (elements.indexOf(this) == mediaVideoIndex) {
				// need to init video control //
				mmapiVideoControl = (VideoControl) mmapiPlayer
						.getControl("VideoControl");
				
				if ( mmapiVideoControl != null ) {
					
					try {
						mmapiVideoControl.initDisplayMode( VideoControl.USE_DIRECT_VIDEO, MADlet.canvas);
					} catch(Exception ex) { }
					
					try {
						mmapiVideoControl.setDisplayLocation(0, 0);
					} catch(Exception ex) { }
					
					if (videoWidth == -1)
						videoWidth = mmapiVideoControl.getSourceWidth();

					if (videoHeight == -1)
						videoHeight = mmapiVideoControl.getSourceHeight();

					try {
						mmapiVideoControl.setDisplaySize(videoWidth, videoHeight);
					} catch(Exception ex) { }
					
					try {
						mmapiVideoControl.setDisplayFullScreen(false);
					} catch(Exception ex) { }
					
					// The canvas gets the video rectangle, or an empty one when video is hidden,
					// and is repainted at once.
					if (videoVisible) {
						MADCanvas.videoX = 0;
						MADCanvas.videoY = 0;
						MADCanvas.videoWidth = videoWidth;
						MADCanvas.videoHeight = videoHeight;
					}
					else {
						MADCanvas.videoX = 0;
						MADCanvas.videoY = 0;
						MADCanvas.videoWidth = 0;
						MADCanvas.videoHeight = 0;
					}
					
					MADlet.canvas.repaint();
					MADlet.canvas.serviceRepaints();
				}
			}
			
			mmapiPlayer.prefetch();
			wait(Player.PREFETCHED);
			
			mmapiVolumeControl = (VolumeControl) mmapiPlayer.getControl("VolumeControl");
			update( mainVolume, trackVolume, mainMuted, trackMuted, true);
			
			playTime = 0;
			state = 1; // PLAYER_LOADED
		}
		
		catch (Exception e) {
			loadException = new Exception("Load error : " + e.getMessage());
			if (mmapiPlayer != null)
				mmapiPlayer.close();
			state = -1; // PLAYER_ERROR
		}
	}

	/**
	 * Polls the player state once per second until it matches or the limit passes; an interrupted
	 * sleep ends polling early. Throws if the state was not reached, which callers report as a
	 * load or play failure.
	 */
	private void wait(int expectedState) throws Exception {
		
		long limit = System.currentTimeMillis() + 3000000;
		
		while ((getInternalState() != expectedState)
				&& (System.currentTimeMillis() <= limit)) {
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
				break;
			}
		}

		if (getInternalState() != expectedState)
			throw new Exception("Waiting for state - Timeout");
	}

	private int getInternalState() {

		return mmapiPlayer.getState();
	}
	
	public final void load() {
		
		// Resetting -1 to 0 lets a failed load be retried.
		if ((state == 0) || (state == -1)) {
			state = 0; // new
			run();
		}
	}
	
	/**
	 * Loads on demand and rethrows a saved load error. A playing track is restarted from the
	 * beginning because stop resets playTime. Loop count and saved media time are reapplied before
	 * start, so a paused track resumes where pause left it.
	 */
	public final void play() throws Exception {
		
		if (state == 0)
			load();
		
		if( state == -1 && loadException != null)
			throw loadException; 
		
		if (state == 2)
			stop();
		
		if (state == 1 || state == 3) {
			try {
				if (elements.indexOf(this) == mediaVideoIndex && mmapiVideoControl != null ) {
					mmapiVideoControl.setVisible( videoVisible );
				}
				
				setLoopCount(loop);
				setTime(playTime);
				mmapiPlayer.start();
				wait(Player.STARTED);
				
				state = 2; // playing
			} catch (Exception e) {
				throw new Exception("[Track " + elements.indexOf(this) + "] Play error : " + e.getMessage());
			}
		}

	}
	
	/**
	 * Waits until the player settles in PREFETCHED. Calls on a track that is not playing only
	 * clear the device flag.
	 */
	public final void pause() throws Exception {
		
		if (state == 2) {
			try {
				if (mmapiPlayer != null)
					playTime = mmapiPlayer.getMediaTime();

				mmapiPlayer.stop();

				wait(Player.PREFETCHED);
				state = 3;
			} catch (Exception e) {
				throw new Exception("[Track " + elements.indexOf(this) + "] Pause error : " + e.getMessage());
			}
		}
		
		stoppedByDeviceUnavailable = false;
	}

	public final void stop() throws Exception {
		
		if (state == 2 || state == 3) {
			playTime = 0;
			
			try {
				mmapiPlayer.stop();

				if (elements.indexOf(this) == mediaVideoIndex && mmapiVideoControl != null ) {
					mmapiVideoControl.setVisible( false );
				}
				
				// The player stays prefetched, so the next play starts without reloading.
				state = 1; // loaded
			} catch (Exception e) {
				throw new Exception("[Track " + elements.indexOf(this) + "] Stop error : " + e.getMessage());
			}
		}
		
		stoppedByDeviceUnavailable = false;
	}

	/**
	 * New or failed tracks have no open player to free. Afterwards state 0 makes the next play or
	 * load build a new player, and the registry slot stays occupied.
	 */
	public final void release() throws Exception {
		
		if (state == -1 || state == 0)
			return;

		stop();

		try {
			mmapiPlayer.deallocate();
			mmapiPlayer.removePlayerListener(this);
			mmapiPlayer.close();
			mmapiPlayer = null;

			if (elements.indexOf(this) == mediaVideoIndex) {
				mmapiVideoControl = null;
			}

			state = 0;
		} catch (Exception e) {
			throw new Exception("[Track " + elements.indexOf(this) + "] Release error : " + e.getMessage());
		}
	}

	public final void setLoopCount(int loops) throws Exception {
		
		int finalLoops = loops;
		// MMAPI rejects a loop count of 0, so it becomes a single play.
		if(finalLoops == 0) {
			finalLoops = 1;
		}
		
		try {
			loop = finalLoops;
			// While playing, or before a player exists, the count is only stored and the next play
			// applies it.
			if(state != 2 && state != 0)
				mmapiPlayer.setLoopCount(loop);
		} catch (Exception e) {
			throw new Exception("[Track " + elements.indexOf(this) + "] " + e.getMessage());
		}
	}

	public final void setTime(long time) throws Exception {
		// MMAPI does not allow setMediaTime on an unrealized player.
		if(mmapiPlayer.getState() != Player.UNREALIZED)
			mmapiPlayer.setMediaTime(time);
	}
	
	public final int getPlayerState() {
		return state;
	}

}
