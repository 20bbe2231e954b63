/*
 * MIDlet lifecycle: a FrameWork built with this MIDlet starts in startApp and stops on pause or
 * unconditional destroy.
 */
package com.solnebex.bubblebeat;

import javax.microedition.midlet.MIDlet;

public class BubbleBeatMIDlet extends MIDlet
{
	private FrameWork madlet = new FrameWork(this);
	
	protected void destroyApp(boolean unconditional)
	{
		if (unconditional && madlet != null)
		{
			FrameWork.stop();
			madlet = null;
		}
	}
	
	public void exit(int status)
	{
		destroyApp(true);
		notifyDestroyed();
	}

	protected void pauseApp()
	{
		if (madlet != null)
			FrameWork.stop();	
	}

	protected void startApp()
	{
		// After destroyApp(true) nulls it, a restart builds a fresh FrameWork.
		if (madlet == null)
		madlet = new FrameWork(this);
		FrameWork.start();
	}
}
