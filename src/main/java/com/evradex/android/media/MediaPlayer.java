/*
 * Wraps android.media.MediaPlayer behind the Java ME Player lifecycle: UNREALIZED, REALIZED,
 * PREFETCHED, STARTED and CLOSED. A player takes its media from a URL, an InputStream or a
 * DataSource. realize gives the source to the Android player, copying a stream into a temporary
 * file first, and builds the volume and video controls. launchPrepare then prepares the Android
 * player, and onPrepared and onBufferingUpdate call launchStart, which begins playback only if
 * start() was already requested. Player times are in microseconds and Android times in
 * milliseconds, converted by a factor of 1000. Repeats are driven from onCompletion, and events go
 * out through a MediaListener.
 */
package com.evradex.android.media;

import android.content.Context;

import com.evradex.android.media.control.MediaVideoControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.midlet.MIDlet;

public class MediaPlayer implements
		Player,
		android.media.MediaPlayer.OnCompletionListener,
		android.media.MediaPlayer.OnBufferingUpdateListener,
		android.media.MediaPlayer.OnErrorListener,
		android.media.MediaPlayer.OnPreparedListener {

	/**
	 * Shared by all instances and incremented once per stream source copied in realize.
	 */
	public static int tempFileid = 0;

	static FormatManager formatManager = FormatManager.getInstance();

	/**
	 * Position in microseconds that start() seeks to before resuming; stop() saves the current
	 * position here and onCompletion resets it to 0.
	 */
	private long mediaTime_us = 0;
	/**
	 * setLoopCount maps a count of 1 to 0 here, and onCompletion compares loopCount against this
	 * value.
	 */
	private int loopsTodo = 0; // -1 loops forever, 0 plays once, >0 counts the
								// plays in all
	private int state = CLOSED;
	/**
	 * Set only by onPrepared; until then getDuration and getMediaTime return -1 and setMediaTime
	 * does not seek.
	 */
	public boolean preparedPlayer = false;
	
	private TimeBase timeBase;

	/**
	 * Both controls stay null until realize, so getControl returns null and getControls an empty
	 * array before then.
	 */
	private com.evradex.android.media.control.MediaVolumeControl volumeControl = null;
	private MediaVideoControl videoControl = null;
	private Control[] controls = new Control[0];

	/**
	 * Set by start() while the Android player is not yet prepared, so that launchStart can begin
	 * playback later; cleared by stop() and when playback actually starts.
	 */
	public boolean shouldStart = false;
	/**
	 * Completions counted during a counted loop; reset by prefetch from REALIZED, by setLoopCount
	 * with a count above 1, and when it reaches loopsTodo.
	 */
	private int loopCount = 0;

	private InputStream sourceInputStream = null;
	private DataSource sourceDataSource = null;
	private MediaListener listener;

	private String contentType;
	
	private android.media.MediaPlayer androidPlayer;
	private String sourceURL;
	private File tempFile;

	/**
	 * Every public constructor chains here, so the Android player and the listener exist and the
	 * state is UNREALIZED before the source is recorded.
	 */
	private MediaPlayer() {
		androidPlayer = new android.media.MediaPlayer();
		listener = new MediaListener(this);
		setState(UNREALIZED);
		sourceURL = null;
	}

	public MediaPlayer(DataSource ds) throws IllegalArgumentException, IllegalStateException, IOException {
		this();
		sourceDataSource = ds;
		contentType = ds.getContentType();
	}


	/**
	 * The stream is not read here; realize copies it to a temporary file.
	 */
	public MediaPlayer(InputStream is, String type) throws IOException {
		this();
		sourceInputStream = is;
		contentType = type;
	}

	/**
	 * contentType stays null for a URL source, so getContentType returns null.
	 */
	public MediaPlayer(String URL) throws IllegalArgumentException, IllegalStateException, IOException {
		this();
		sourceURL = URL;
	}

	private boolean hasSound() {
		return volumeControl != null;
	}

	private boolean hasVideo() {
		return videoControl != null;
	}

	// Methods for Player Interface
	public void addPlayerListener(PlayerListener aPlayerListener) {
		if (state == CLOSED) {
			throw new IllegalStateException("Could not add listener in Closed state");
		}

		if (aPlayerListener != null) {
			listener.addPlayerListener(aPlayerListener);
		}
	}

	/**
	 * A second call does nothing because the state is already CLOSED; the temporary copy is
	 * deleted and the Android player released before the "closed" event is sent.
	 */
	public void close() {
		if (state != CLOSED) {
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
			setState(CLOSED);
			if (androidPlayer != null) {
				try {
					androidPlayer.release();
					androidPlayer = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			listener.playerUpdate(this, "closed", null);
		}
	}

	/**
	 * STARTED is stopped and then dropped to REALIZED, and PREFETCHED drops to REALIZED; REALIZED
	 * and UNREALIZED stay as they are. The Android player is kept and any failure from stop() is
	 * ignored.
	 */
	public void deallocate() {
		if (state == CLOSED) {
			throw new IllegalStateException("Could not deallocate in CLOSED state");
		}
		if (state == STARTED) {
			try {
				stop();
			} catch (MediaException e) {
			}
			setState(REALIZED);
		} else if (state == PREFETCHED) {
			setState(REALIZED);
		} else if (state != REALIZED) {
			setState(UNREALIZED);
		}

	}

	public String getContentType() {
		if (state == UNREALIZED || state == CLOSED) {
			throw new IllegalStateException("Could not get ContentType in UNREALIZED or CLOSED state");
		}

		return contentType;
	}

	/**
	 * Matches a case-insensitive substring, so "javax.microedition.media.control.VolumeControl"
	 * matches "volumecontrol". The volume control is checked first, and a null or unknown type, or
	 * a call before realize, gives null.
	 */
	public Control getControl(String controlType) {

		if (controlType != null) {
			if (hasSound() && (controlType.toLowerCase()).indexOf("volumecontrol") >= 0) {
				return volumeControl;
			} else if (hasVideo() && (controlType.toLowerCase()).indexOf("videocontrol") >= 0) {
				return videoControl;
			}
		}
		return null;
	}

	public Control[] getControls() {
		return controls;
	}

	public long getDuration() {
		long dur = -1l;// -1 equal unknown or not yet prepared
		if (state == CLOSED) {
			throw new IllegalStateException("Could not get duration in Closed state");
		} else if (preparedPlayer) {
			try {
				// Android reports milliseconds; 2500 ms becomes 2,500,000 us. If the Android call
				// throws, the result stays -1.
				dur = (androidPlayer.getDuration() * 1000L);
			} catch (Exception e) {
			}
		}
		return dur;
	}

	public long getMediaTime() {
		if (state == CLOSED) {
			throw new IllegalStateException("Could not get MediaTime in Closed state");
		}

		long mTime = -1l;
		if (!preparedPlayer) { // -1 equal unknown or not yet prepared
			mTime = -1;
		} else {
			try {
				mTime = (androidPlayer.getCurrentPosition() * 1000L);
			} catch (Exception e) {
			}
		}
		return mTime;
	}

	public int getState() {
		return state;
	}

	public TimeBase getTimeBase() {
		if (state == UNREALIZED || state == CLOSED) {
			throw new IllegalStateException("Could not get TimeBase in UNREALIZED or CLOSED state");
		}

		return timeBase;
	}

	/**
	 * Relies on realize having already set the data source. URLs are prepared asynchronously, with
	 * onPrepared arriving later; streams are prepared synchronously and onPrepared is called
	 * directly. A DataSource source does nothing here.
	 */
	public void launchPrepare() throws MediaException {
		android.util.Log.i("MediaPlayer", "launchPrepare ");

		if (sourceDataSource != null) {
		} else {
			if (sourceURL != null) {

				androidPlayer.setOnPreparedListener(this);
				androidPlayer.setOnBufferingUpdateListener(this);
				androidPlayer.setOnCompletionListener(this);
				androidPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
				// Only progressive HTTP reports buffering, so any other URL counts as buffered.
				bufferingDone = !sourceURL.toLowerCase().startsWith("http");
				// Returns at once; the Android player reports readiness through the onPrepared
				// callback registered above.
				androidPlayer.prepareAsync();

			} else if (sourceInputStream != null) {

				androidPlayer.setOnCompletionListener(this);
				androidPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
				try {
					androidPlayer.prepare();
				} catch (Exception e) {
					throw new MediaException(e);
				}
				// Marks the file as fully available, so the direct onPrepared call below goes
				// straight to launchStart.
				bufferingDone = true;
				onPrepared(androidPlayer);

			} else {
				throw new MediaException("Invalid data source");
			}
		}
	}

	/**
	 * Runs once the player is both prepared and buffered, and is called by whichever of onPrepared
	 * or onBufferingUpdate sees the second condition.
	 */
	public void launchStart() {

		android.util.Log.i("MediaPlayer", "launchStart ");

		// The video size is read only once the surface exists, and a zero width or height, as with
		// audio-only media, leaves the video size unchanged.
		if (videoControl.videoLayout.surfaceHolderCreated) {
			int videoWidth = androidPlayer.getVideoWidth();
			int videoHeight = androidPlayer.getVideoHeight();

			if ((videoWidth != 0) && (videoHeight != 0)) {
				videoControl.setVideoSourceSize(videoWidth, videoHeight);
				videoControl.setHolderFixedSize(videoWidth, videoHeight);
			}
		}

		// Shows the video view and gives its holder to the Android player before it starts.
		videoControl.updateVideoBounds();
		if (shouldStart) {
			try {
				// start() already set STARTED while it waited for preparation, and it does nothing
				// when the state is STARTED, so the state is dropped to PREFETCHED to make it
				// really start the Android player.
				setState(PREFETCHED);
				start();
			} catch (MediaException ex) {
			}
		}
	}

	public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
		android.util.Log.i("MediaPlayer", "onBufferingUpdate " + percent);

		if (percent >= 100) {
			bufferingDone = true;
			if (preparedPlayer) {
				launchStart();
			}
		}
	}

	/**
	 * Ignores callbacks from another player or arriving before preparation. It rewinds to 0 and
	 * then decides whether to repeat. With loopsTodo 3, completions 1 and 2 restart playback and
	 * return early; completion 3 resets loopCount, leaves PREFETCHED and posts END_OF_MEDIA,
	 * giving three plays. The duration sent is in Android milliseconds.
	 */
	public void onCompletion(android.media.MediaPlayer mp) {
		android.util.Log.i("MediaPlayer", "onCompletion ");

		if (mp == androidPlayer && preparedPlayer) {
			try {
				setMediaTime(0L);
			} catch (MediaException e) {
			}

			if (loopsTodo == -1) { // loop infinite
				loopCount++;
				if (state != PREFETCHED) {
					// start() skips a player already in STARTED, so the state must be lowered
					// before restarting.
					setState(PREFETCHED);
					try {
						start();
					} catch (MediaException e) {
					}
				}
			} else if (loopsTodo > 0) {
				loopCount++;
				// The player is back in PREFETCHED when the completion count reaches loopsTodo.
				// Otherwise it restarts without posting END_OF_MEDIA.
				if (loopCount == loopsTodo) {
					loopCount = 0;
					setState(PREFETCHED);
				} else if (state != PREFETCHED) {
					setState(PREFETCHED);
					try {
						start();
					} catch (MediaException e) {
					}
					return;
				}
			} else {
				setState(PREFETCHED);
			}

			// Sent after every completion of an endless loop, and once after a counted loop's last
			// play.
			listener.playerUpdate(this, PlayerListener.END_OF_MEDIA, androidPlayer.getDuration());
		}
	}

	public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Reached both through the Android callback and by the direct call in the stream branch of
	 * launchPrepare.
	 */
	public void onPrepared(android.media.MediaPlayer mp) {
		android.util.Log.i("MediaPlayer", "onPrepared ");
		preparedPlayer = true;
		if (bufferingDone) {
			launchStart();
		}
	}

	/**
	 * Realizes first if needed, and then only changes the state and resets loopCount; the Android
	 * player itself is not touched. PREFETCHED and STARTED are left unchanged.
	 */
	public void prefetch() throws MediaException {
		if (state == CLOSED) {
			throw new IllegalStateException("Could not prefetch the Player in CLOSED state");
		}

		if (state == UNREALIZED) {
			realize();
		}

		if (state == REALIZED) {
			loopCount = 0;
			setState(PREFETCHED);
		} else if (state == PREFETCHED) {

		}
	}

	/**
	 * Set by launchPrepare and onBufferingUpdate; onPrepared starts playback only when this is
	 * true.
	 */
	private boolean bufferingDone = false;

	/**
	 * Works only from UNREALIZED. If setting the data source fails, MediaException is thrown
	 * before the controls are built, and the state stays UNREALIZED.
	 */
	public void realize() throws MediaException {
		if (state == CLOSED) {
			throw new IllegalStateException("Could not realize the Player in CLOSED state");
		}

		if (state == UNREALIZED) {
			if (sourceDataSource != null) {
				contentType = sourceDataSource.getContentType();
			} else if (sourceURL != null) {
				try {
					androidPlayer.setDataSource(sourceURL);
				} catch (Exception e) {
					throw new MediaException(e);
				}
			} else if (sourceInputStream != null) {
				try {

					MediaPlayer.tempFileid++;
					String ext = ".dat";
					
					// The first match in this order wins: "audio/midi" gives ".midi", "audio/amr"
					// gives ".3gp", and "audio/mpeg" matches nothing and keeps ".dat".
					if (contentType.indexOf("mid") != -1) {
						ext = ".midi";
					} else 	if (contentType.indexOf("mp3") != -1) {
						ext = ".mp3";
					} else 	if (contentType.indexOf("wav") != -1) {
						ext = ".wav";
					} else 	if (contentType.indexOf("amr") != -1) {
						ext = ".3gp";
					}else 	if (contentType.indexOf("wma") != -1) {
						ext = ".wma";
					}

					// createTempFile creates an empty file with a unique name in the app's files
					// directory, so stream players do not overwrite each other's copies.
					tempFile = File.createTempFile("audio", ext, MIDlet.DEFAULT_ACTIVITY.getFilesDir());
					tempFile.deleteOnExit();
					
					// openFileOutput with the bare name writes into that same files directory,
					// filling the file just created.
					FileOutputStream fOut = MIDlet.DEFAULT_ACTIVITY.openFileOutput(tempFile.getName(), Context.MODE_PRIVATE);
					
					
					byte[] data_ = new byte[4096];
					// Copies in 4 KB chunks until read returns -1, then closes the source, so the
					// stream cannot be reused after realize.
					for (int n; (n = sourceInputStream.read(data_)) != -1;) {
						fOut.write(data_, 0, n);
					}
					sourceInputStream.close();
					fOut.close();
					
					// set the data source
					androidPlayer.setDataSource(tempFile.getAbsoluteFile().getAbsolutePath());
					
				} catch (Exception e) {
					throw new MediaException(e);
				}

			} else {
				throw new MediaException("Invalid data source");
			}

			volumeControl = new com.evradex.android.media.control.MediaVolumeControl(androidPlayer);
			videoControl = new MediaVideoControl(this, androidPlayer);
			// Both controls wrap the same Android player, and this array is what getControls
			// returns from now on.
			controls = new Control[] { volumeControl, videoControl };

			setState(REALIZED);
		}
	}

	public void removePlayerListener(PlayerListener aPlayerListener) {
		if (state == CLOSED) {
			throw new IllegalStateException("Could not add listener in Closed state");
		}

		// Null is ignored, and so is the internal MediaListener itself, so it cannot be removed.
		if (aPlayerListener != null && aPlayerListener != listener) {
			listener.removePlayerListener(aPlayerListener);
		}
	}

	/**
	 * -1 loops endlessly, 1 plays once (stored as 0), and n > 1 stores n with loopCount reset. 0
	 * or values below -1 reset the player to play once and then throw. Android's own looping is
	 * switched off in every branch, so each play ends in onCompletion, which does the repeating
	 * and sends the events.
	 */
	public void setLoopCount(int count) {
		if (state == STARTED || state == CLOSED) {
			throw new IllegalStateException("Could not set LoopCount in STARTED or CLOSED state.");
		}

		if (count == -1) {
			loopsTodo = -1;
			androidPlayer.setLooping(false);
		}
		if (count == 0 || count < -1) {
			loopsTodo = 0;
			androidPlayer.setLooping(false);
			throw new IllegalArgumentException("Could not set given count, invalid or zero.");
		}
		if (count == 1) {
			loopsTodo = 0;
			androidPlayer.setLooping(false);
		}
		if (count > 1) {
			loopCount = 0;
			loopsTodo = count;
			androidPlayer.setLooping(false);
		}

	}

	/**
	 * Converts microseconds to milliseconds for seekTo: 1,500,000 us becomes 1500. It stores and
	 * returns the time asked for, which is -1 before preparation. Android seeks asynchronously, so
	 * the position read back right after seekTo can still be the old one.
	 */
	public long setMediaTime(long mediaTime_us) throws MediaException {
		if (state == UNREALIZED || state == CLOSED) {
			throw new IllegalStateException("Could not set MediaTime in UNREALIZED or CLOSED state");
		}

		try {
			if (preparedPlayer)
				androidPlayer.seekTo((int) (mediaTime_us / 1000));
			this.mediaTime_us = preparedPlayer ? mediaTime_us : getMediaTime();
			return this.mediaTime_us;
		} catch (IllegalStateException e) {
			throw new MediaException(e);
		}
	}
	
	/**
	 * Values other than the five Player states are ignored; no transition order is enforced.
	 */
	public void setState(int state) {
		if (state == CLOSED || state == PREFETCHED || state == REALIZED || state == STARTED || state == UNREALIZED) {
			this.state = state;
		}
	}

	public void setTimeBase(TimeBase timeBase) {
		if (state == UNREALIZED || state == STARTED || state == CLOSED) {
			throw new IllegalStateException("Could not set TimeBase in UNREALIZED, STARTED or CLOSED state");
		}

		this.timeBase = timeBase;
	}

	/**
	 * From UNREALIZED or REALIZED it prefetches, which realizes first. If the Android player is
	 * prepared, playback seeks to the saved position and starts, and a STARTED event with the
	 * millisecond position is sent. Otherwise playback is deferred through shouldStart. Either way
	 * the state becomes STARTED.
	 */
	public void start() throws MediaException {
		if (state == CLOSED) {
			throw new IllegalStateException("Could not play sound in Closed state");
		}

		if (state != STARTED) {
			if (state == UNREALIZED || state == REALIZED) {
				prefetch();
			}
			try {
				if (!videoControl.videoLayoutCreated) {
					videoControl.createVideoLayout();
				}

				if (preparedPlayer) {
					shouldStart = false;
					// Resumes where stop() paused, or from 0 after onCompletion rewound the
					// player.
					setMediaTime(mediaTime_us);
					androidPlayer.start();
					listener.playerUpdate(this, PlayerListener.STARTED, androidPlayer.getCurrentPosition());
				} else {
					shouldStart = true;
				}
				setState(STARTED);

			} catch (IllegalStateException ex) {
				throw new MediaException(ex);
			}
		}
	}

	/**
	 * Only acts in STARTED. It saves the position in microseconds for the next start() and pauses
	 * rather than stops, so the Android player stays prepared. The STOPPED event carries the
	 * millisecond position.
	 */
	public void stop() throws MediaException {
		if (state == CLOSED) {
			throw new IllegalStateException("Could not stop sound in Closed state");
		}

		if (state == STARTED) {
			shouldStart = false;
			try {
				mediaTime_us = getMediaTime();
				if (androidPlayer.isPlaying()) {
					androidPlayer.pause();
				}
				setState(PREFETCHED);
				listener.playerUpdate(this, PlayerListener.STOPPED, androidPlayer.getCurrentPosition());
			} catch (IllegalStateException ex) {
				throw new MediaException(ex);
			}
		}
	}
}
