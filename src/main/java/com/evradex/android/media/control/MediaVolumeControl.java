package com.evradex.android.media.control;

import android.media.MediaPlayer;

import javax.microedition.media.control.VolumeControl;

/**
 * Keeps the 0-100 level and the mute state itself. The player only receives the scaled level, or 0
 * while muted.
 */
public class MediaVolumeControl implements VolumeControl
{
    /** the level defining the volume 0 -> 100 **/
    private int volume = 50;

    /** the level defining the volume for audio **/
    private float volumeScalar = 0.5f;

    /** flag for the muted status **/
    private boolean muted = false;

    private MediaPlayer player;

    public MediaVolumeControl(final MediaPlayer player)
    {
        this.player = player;
    }

    /**
     * getLevel - Returns the volume setting
     * 
     * @return the volume as an integer between 0 and 100.
     * 
     */
    public int getLevel()
    {
        return volume;
    }

    /**
     * isMuted - Returns whether currently muted or not
     * 
     * @return true means muted
     * 
     */
    public boolean isMuted()
    {
        return muted;
    }

    /**
     * setLevel - Set the volume
     * 
     * @param level
     *            New level, an integer between 0 and 100.
     * 
     */
    public void setLevel(final int level)
    {
        volume = Math.max(0, Math.min(100, level));
        // Maps the level to 0.0-1.0 on both channels; for example, 75 gives 0.75. While muted the
        // level is only kept, for unmuting.
        volumeScalar = volume * 1.0f / 100;
        if (!muted)
        {
            player.setVolume(volumeScalar, volumeScalar);
        }
    }

    /**
     * setMute - Set whether to mute or not
     * 
     * @param mute
     *            true means mute volume
     * 
     */
    public void setMute(final boolean mute)
    {
        muted = mute;
        if (muted)
        {
            player.setVolume(0, 0);
        }
        else
        {
            // Unmuting restores the last level set, or 0.5 if no level has been set.
            player.setVolume(volumeScalar, volumeScalar);
        }
    }

}
