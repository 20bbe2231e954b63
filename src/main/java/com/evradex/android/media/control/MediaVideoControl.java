package com.evradex.android.media.control;

import android.util.Log;
import android.view.View;

import com.evradex.android.NeoMADMIDletActivity;
import com.evradex.android.media.MediaPlayer;
import com.evradex.android.media.VideoLayout;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.control.VideoControl;

/**
 * Bridges an MMAPI VideoControl to an Android player and a video layout. The display setters only
 * record values until initDisplayMode() has run. They push values to the layout only once one is
 * attached, and updateVideoBounds() replays every recorded value.
 */
public class MediaVideoControl extends MediaGUIControl implements VideoControl
{
    /** the associated video layout **/
    public VideoLayout videoLayout;

    /** the width of the source data **/
    private int sourceWidth = 0;

    /** the height of the source data **/
    private int sourceHeight = 0;

    /** the x position on the display **/
    public int displayX = 0;

    /** the y position on the display **/
    public int displayY = 0;

    /** the width to be used on the display **/
    public int displayWidth = 0;

    /** the height to be used on the display **/
    public int displayHeight = 0;

    /** display mode initialized at initDisplayMode() **/
    private int mode;

    /** Whether the video should be displayed fullscreen or not **/
    public boolean displayFullscreen;

    /** Whether the video should be displayed or not **/
    public boolean displayVideoVisible = false;

    /** Flag for keep track of initDisplayMode() **/
    private boolean initialized = false;

    /** MIDP Form representing this video display area **/
    private Displayable midpForm;

    /** MIDP Canvas representing this video display area **/
    private Canvas midpCanvas;

    /**
     * Set by createVideoLayout(). readyToPrepare() does nothing until this is true, so preparing
     * the player waits for a layout.
     */
    public boolean videoLayoutCreated = false;

    public MediaPlayer mmapiPlayer;
    private android.media.MediaPlayer androidPlayer;

    /**
     * Constructor.
     * 
     * @param mmapiPlayer
     *            the MMAPI player owning this control
     * @param androidPlayer
     *            the Android player playing the video
     */
    public MediaVideoControl(MediaPlayer mmapiPlayer, android.media.MediaPlayer androidPlayer)
    {
        this.mmapiPlayer = mmapiPlayer;
        this.androidPlayer = androidPlayer;
    }

    /**
     * Creates video layout for display video elements.
     */
    public void createVideoLayout()
    {
        // The layout is fetched from the default activity rather than created here.
        videoLayout = NeoMADMIDletActivity.DEFAULT_ACTIVITY.getVideoLayout();
        videoLayoutCreated = true;
        // The flag must be set before this call, otherwise readyToPrepare() returns without
        // preparing.
        readyToPrepare();
    }

    /**
     * Returns the height on the display to be used to render the video.
     * 
     * @return the height to be used on the display
     */
    public int getDisplayHeight()
    {
        // only available once initDisplayMode() has been called
        if (initialized)
            return displayHeight;
        else
            throw new IllegalStateException("initDisplayMode has not been called.");
    }

    /**
     * Returns the width on the display to be used to render the video.
     * 
     * @return the width to be used on the display
     */
    public int getDisplayWidth()
    {
        // only available once initDisplayMode() has been called
        if (initialized)
            return displayWidth;
        else
            throw new IllegalStateException("initDisplayMode has not been called.");
    }

    /**
     * Returns the x position on the display to be used to render the video.
     * 
     * @return the x-axis position to be used on the display.
     */
    public int getDisplayX()
    {
        // Unlike width and height, the location can be read before initDisplayMode() and is 0
        // until set.
        return displayX;
    }

    /**
     * Returns the y position on the display to be used to render the video.
     * 
     * @return the y-axis position to be used on thedisplay.
     */
    public int getDisplayY()
    {
        return displayY;
    }

    /**
     * Not implemented. Return value is null
     */
    public byte[] getSnapshot(final String arg0)
    {
        return null;
    }

    /**
     * Gets the source height
     * 
     * @return the height of the source
     */
    public int getSourceHeight()
    {
        // Re-read from the player on every call, so a size stored by setVideoSourceSize() is
        // overwritten here. A negative value is clamped to 0, so callers never see a negative
        // dimension.
        sourceHeight = androidPlayer.getVideoHeight();
        if (sourceHeight < 0)
        {
            // source is not prepared
            sourceHeight = 0;
        }
        return sourceHeight;
    }

    /**
     * Gets the source width
     * 
     * @return the width of the source
     */
    public int getSourceWidth()
    {
        sourceWidth = androidPlayer.getVideoWidth();
        if (sourceWidth < 0)
        {
            // source is not prepared
            sourceWidth = 0;
        }
        return sourceWidth;
    }

    /**
     * Initializes the visual display.
     * 
     * @param mode
     *            1 to display on a Canvas, 0 to display on a Form
     * @param obj
     *            Form or Canvas where the visual part of the content is
     *            displayed
     * @return reference to the display container. it will be the same Form or
     *         Canvas.
     */
    public Object initDisplayMode(int mode, Object obj)
    {
        if (!initialized)
        {
            Object retval = null;

            // Only 0 (Form) and 1 (Canvas) are accepted. The check runs before any field changes,
            // so a rejected call leaves the control uninitialized and it can be called again.
            if ((mode != USE_DIRECT_VIDEO) && (mode != 0))
            {
                throw new IllegalArgumentException("the mode is invalid");
            }
            this.mode = mode;

            if (this.mode == USE_DIRECT_VIDEO)
            {
                // In mode 1, obj must be a Canvas, and in mode 0 a Displayable. Otherwise a
                // ClassCastException is thrown and initialized stays false.
                midpCanvas = (Canvas) obj;
                retval = midpCanvas;

                /**
                 * notify the Canvas that video is set.
                 */
                midpCanvas.setVideoControl(this);
            }
            else if (mode == 0)
            {
                midpForm = (Displayable) obj;
                retval = midpForm;
            }

            // Set last, so the getters and setters throw IllegalStateException until a mode has
            // been stored successfully. A second call always throws.
            initialized = true;
            return retval;
        }
        else
        {
            throw new IllegalStateException("initDisplayMode has been initialized previously.");
        }
    }

    /**
     * Attaches the surface and starts preparation once both the Android player and the layout
     * exist. With a null player or no layout it does nothing.
     */
    public void readyToPrepare()
    {
        if (androidPlayer != null && videoLayoutCreated)
        {
            // The surface is attached only while it is visible. When it is hidden, preparation
            // still starts, and updateVideoBounds() attaches it once the view is shown.
            if (videoLayout.surfaceView.getVisibility() == View.VISIBLE)
            {
                androidPlayer.setDisplay(videoLayout.surfaceView.getHolder());
            }

            // Preparation failures are logged, not rethrown, so createVideoLayout() always
            // completes.
            try
            {
                mmapiPlayer.launchPrepare();
            }
            catch (Exception e)
            {
                Log.e("MediaVideoControl", "readyToPrepare Exception: " + e);
            }
        }
    }

    /**
     * Sets full screen mode on or off
     * 
     * @param fullScreen
     *            <code>true</code> for full screen mode <code>false</code> for
     *            normal
     */
    public void setDisplayFullScreen(boolean fullScreen)
    {
        if (initialized)
        {
            // The value is stored even with no layout attached, so updateVideoBounds() can apply
            // it later.
            displayFullscreen = fullScreen;

            if (videoLayout != null)
            {
                videoLayout.setFullscreen(displayFullscreen);
            }
        }
        else
        {
            throw new IllegalStateException("initDisplayMode has not been called.");
        }

    }

    /**
     * Specifies where the video would be rendered.
     * 
     * @param x
     *            the x-axis position
     * @param y
     *            the y-axis position
     */
    public void setDisplayLocation(int x, int y)
    {

        if (initialized)
        {
            displayX = x;
            displayY = y;

            if (videoLayout != null)
            {
                videoLayout.setLocation(displayX, displayY);
            }

        }
        else
        {
            throw new IllegalStateException("initDisplayMode has not been called.");
        }
    }

    /**
     * Sets the width and the height to be used on the display to render the
     * video. Note that calling this method does not stop the default behavior
     * or the getSourceWidth and getSourceHeight to return the frame size in
     * pixels of the video being played regardless of the specified size on the
     * display
     * 
     * @param w
     *            width
     * @param h
     *            height
     * @throws IllegalStateException
     *             if initDisplayMode has not been called.
     */
    public void setDisplaySize(int w, int h)
    {
        if (initialized)
        {
            displayWidth = w;
            displayHeight = h;
            if (videoLayout != null)
            {
                videoLayout.setDisplaySize(displayWidth, displayHeight);
            }

        }
        else
        {
            throw new IllegalStateException("initDisplayMode has not been called.");
        }

    }

    /**
     * Sizes of 0 or below are ignored. With a positive size, videoLayout must already be set.
     */
    public void setHolderFixedSize(final int _w, final int _h)
    {
        if (_w > 0 && _h > 0)
        {
            videoLayout.setHolderFixedSize(_w, _h);
        }
    }

    /**
     * Sets the source size
     * 
     * @param width
     *            the width in pixel
     * @param height
     *            the height in pixel
     */
    public void setVideoSourceSize(final int width, final int height)
    {
        // Needs no initDisplayMode() call, unlike the display setters. getSourceWidth() and
        // getSourceHeight() later overwrite these fields from the player.
        this.sourceWidth = width;
        this.sourceHeight = height;
        if (videoLayout != null)
        {
            videoLayout.setVideoSourceSize(sourceWidth, sourceHeight);
        }
    }

    /**
     * This is used to show and hide the video. Only the Canvas display mode
     * updates the video layout.
     * 
     * @param visible
     *            true to show, false to hide.
     * @throws IllegalStateException
     *             if the MIDlet has not already called the initDisplayMode
     *             method.
     */
    public void setVisible(final boolean visible)
    {
        if (initialized)
        {
            displayVideoVisible = visible;

            // In Form mode (0) visibility is only recorded; the layout is neither shown nor
            // hidden.
            if (mode == USE_DIRECT_VIDEO)
            {
                if (videoLayout != null)
                {
                    videoLayout.setVisible(displayVideoVisible);
                }
            }
        }
        else
        {
            throw new IllegalStateException("initDisplayMode has not been called.");
        }
    }

    /**
     * Applies the stored location, size, fullscreen flag and visibility to the layout, in that
     * order, and needs videoLayout to be set. Visibility is applied here in Form mode too, unlike
     * in setVisible(). A shown view's holder is given to the Android player.
     */
    public void updateVideoBounds()
    {
        videoLayout.setLocation(displayX, displayY);
        videoLayout.setDisplaySize(displayWidth, displayHeight);
        videoLayout.setFullscreen(displayFullscreen);
        videoLayout.setVisible(displayVideoVisible);
        if (displayVideoVisible)
        {
            androidPlayer.setDisplay(videoLayout.surfaceView.getHolder());
        }
    }

}
