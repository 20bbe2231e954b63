/*
 * Base class for an application: a subclass supplies the tick, paint, key, pointer and visibility
 * callbacks. The constructor stores the MIDlet and a new MADCanvas in static fields that MADMedia
 * reads for video, then makes the canvas current.
 */
package com.evradex.mad;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class MADlet {
	
	public static MIDlet		application;
	public static MADCanvas		canvas;
	
	public abstract void onTimerTick();
	public abstract void paint( Graphics g );
	
	public abstract void hideNotify();
	public abstract void keyPressed( int keyCode );
	public abstract void keyReleased( int keyCode );
	public abstract void pointerDragged(int x, int y);
	public abstract void pointerPressed(int x, int y);
	public abstract void pointerReleased(int x, int y);
	public abstract void showNotify();
	
	public MADlet( MIDlet t )
	{	  
		application = t;
		canvas = new MADCanvas(this);
		
		Display.getDisplay(application).setCurrent(canvas);
	}
	
	private static int[] whileRunValues = null;

	/**
	 * Lazily reads 16 big-endian ints after a 4-byte header and caches them; bytes 00 00 01 02
	 * give 258. Any read error zeroes the whole table, including values already read, and the file
	 * is never read again. enumValue must be 0 to 15.
	 */
	public static int getWhileRunValue(int enumValue) {

		if (whileRunValues == null) {
			DataInputStream isum = null;
			whileRunValues = new int[16];

			try {
				isum = new DataInputStream(MADResource.getResourceAsStream("/res/wrdat.res"));

				isum.skipBytes(4);

				byte[] fourBytes = new byte[4];
				for (int i = 0; i < whileRunValues.length; i++) {
					for (int j = 0; j < 4; j++) {
						fourBytes[j] = isum.readByte();
					}
					whileRunValues[i] 
								   = ((fourBytes[0] & 0xff) << 24) 
								   + ((fourBytes[1] & 0xff) << 16) 
								   + ((fourBytes[2] & 0xff) << 8) 
								   + ((fourBytes[3] & 0xff));
				}

			} catch (Exception ex) {
				for (int i = 0; i < whileRunValues.length; i++) {
					whileRunValues[i] = 0;
				}
			} finally {
				if (isum != null) {
					try {
						isum.close();
					} catch (Exception ex) {
					}
				}
			}
		}

		return whileRunValues[enumValue];
	}
}
