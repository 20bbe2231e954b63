/* Project stand-in for the MMAPI (JSR-135) javax.microedition.media.Player. */
package javax.microedition.media;

/**
 * A player moves UNREALIZED -> REALIZED -> PREFETCHED -> STARTED and back, and ends CLOSED.
 */
public interface Player extends Controllable {

	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;
	int CLOSED = 0;

	void realize() throws MediaException;

	void prefetch() throws MediaException;

	void start() throws MediaException;

	void stop() throws MediaException;

	void deallocate();

	void close();

	/**
	 * Times are in microseconds.
	 */
	long setMediaTime(long now) throws MediaException;

	long getMediaTime();

	int getState();

	void setLoopCount(int count);

	void addPlayerListener(PlayerListener playerListener);

	void removePlayerListener(PlayerListener playerListener);

	long getDuration();

	String getContentType();

	void setTimeBase(TimeBase master) throws MediaException;

	TimeBase getTimeBase();
}
