package com.evradex.android.media.control;

import javax.microedition.media.Control;

/**
 * Base of the controls that show a player's output on screen (MediaVideoControl).
 */
public class MediaGUIControl implements Control
{
}
