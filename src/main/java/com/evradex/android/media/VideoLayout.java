package com.evradex.android.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.evradex.android.NeoMADMIDletActivity;

/**
 * Holds a LinearLayout with one SurfaceView for video. The view is sized and placed from the
 * display rectangle or fullscreen setting, scaled to the source aspect ratio.
 */
public class VideoLayout {
	public LinearLayout videoLinearLayout;
	public LinearLayout.LayoutParams linearLayoutParams;

	public SurfaceView surfaceView;
	public LinearLayout.LayoutParams surfaceViewParams;

	public boolean surfaceHolderCreated = false;

	private SurfaceHolder surfaceHolder;

	private VideoProperties videoProperties = new VideoProperties();

	// Data container class simulating the Java2D properties relevant for
	// display measuring.
	static class VideoProperties {
		/**
		 * Requested bounds in container coordinates. Ignored while fullscreen is on.
		 */
		Rectangle display = new Rectangle(0, 0, 0, 0);
		boolean fullscreen;
		int sourceWidth;
		int sourceHeight;
		boolean visible = false;
	}

	static class Rectangle {
		int x, y, width, height;

		Rectangle() {
		}
		
		
		Rectangle(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
		

		/*
		 * --------------------------------------------------------------------
		 * ---------------- Helper functions
		 */
		// Re-initializes rectangle from android's rect
		// ------------------------------------------------------------------------------------------------

		void fromRect(Rect r) {
			x = r.left;
			y = r.top;
			width = r.width();
			height = r.height();
		}

		// Converts the rectangle to android's rect
		// ------------------------------------------------------------------------------------------------
		Rect toRect() {
			return new Rect(x, y, x + width, y + height);
		}

		@Override
		public String toString() {
			return " x=" + x + " y=" + y + " w=" + width + " h=" + height;
		}
	}

	// Gets the rectangle, which will be used to fit the child into.
	// ------------------------------------------------------------------------------------------------
	public static Rectangle scaleToFit(Rectangle boundingBox, Rectangle child) {
		// Example: box 0,0,321x241 and child 640x360. The start size is 320x240, the height
		// becomes 320/1.78 = 180, and the result is centred at x=0, y=30. The child must have a
		// height above 0.
		Rectangle scaled = new Rectangle(0, 0, 0, 0);
		scaled.width = boundingBox.width - 1; // scale to fit in bouding box
												// width limit
		scaled.height = boundingBox.height - 1; // scale to fit in bouding box
												// height limit

		// calculate aspect ratios
		double childRatio = (double) child.width / child.height;
		double boundingBoxRatio = (double) boundingBox.width / boundingBox.height;

		// resize the rectangle, if the aspect ratios are different
		if (childRatio > boundingBoxRatio) {
			// rescale height
			scaled.height = (int) (scaled.width / childRatio);
		} else {
			// rescale width
			scaled.width = (int) (childRatio * scaled.height);
		}

		// if scaled rectangle is smaller than bouding box, scaled rectangle
		// needs to be centered
		scaled.x = boundingBox.x + (boundingBox.width - scaled.width) / 2;
		scaled.y = boundingBox.y + (boundingBox.height - scaled.height) / 2;

		return scaled;
	}

	// Converts JME ABSOLUTE client coordinates back to Java2D videoSource
	// coordinates
	// ------------------------------------------------------------------------------------------------
	private Rectangle toVideoBounds(Rectangle jmeBounds) {
		// Stays at 0,0,0x0 when the request and the container do not overlap, which gives the
		// surface zero size.
		Rectangle result = new Rectangle();

		// Get the boundaries of Java2D drawing area.
		int w = NeoMADMIDletActivity.DEFAULT_ACTIVITY.myVideoLayout.videoLinearLayout.getMeasuredWidth();
		// The measured size is 0 before the first layout pass. The intersection is then empty.
		int h = NeoMADMIDletActivity.DEFAULT_ACTIVITY.myVideoLayout.videoLinearLayout.getMeasuredHeight();
		Rect containerRect = new Rect(0, 0, w, h);

		// 1. convert JME bounds to screen bounds
		Rect javaRect = new Rect();
		// Clips the requested bounds to the container. It returns false when they do not overlap.
		boolean notEmpty = javaRect.setIntersect(containerRect, jmeBounds.toRect());

		// 2. convert the new Java2D drawing bounds to Video bounds
		Rectangle videoSource = new Rectangle(0, 0, videoProperties.sourceWidth, videoProperties.sourceHeight);
		Rectangle javaBounds = new Rectangle();

		// 3. fit the java bounds into video source aspect bounds
		if (notEmpty) // non empty java drawing bounds found
		{
			javaBounds.fromRect(javaRect);
			result = scaleToFit(javaBounds, videoSource);
		}
		return result;
	}

	// Reposition video bounds
	// ------------------------------------------------------------------------------------------------
	private void updateVideoBounds() {
		// Visibility is applied first, so a hidden surface is still resized.
		surfaceView.setVisibility(videoProperties.visible ? View.VISIBLE : View.GONE);

		if (videoProperties.fullscreen) {
			// fullscreen mode here
			updateVideoBounds(new Rectangle(0, 0, videoLinearLayout.getMeasuredWidth(), videoLinearLayout.getMeasuredHeight()));
		} else {
			// default mode here
			updateVideoBounds(videoProperties.display);
		}
	}

	private void updateVideoBounds(Rectangle videobounds) {
		// Without a known source size the aspect ratio is undefined, so the layout is left alone.
		if ((videoProperties.sourceWidth > 0) && (videoProperties.sourceHeight > 0)) {
			Rectangle result = toVideoBounds(videobounds);
			surfaceViewParams.leftMargin = result.x;
			surfaceViewParams.topMargin = result.y;
			surfaceViewParams.width = result.width;
			surfaceViewParams.height = result.height;
			videoLinearLayout.updateViewLayout(surfaceView, surfaceViewParams);
		}
	}

	public VideoLayout(Context c) {
		// Order matters: the surface view is added to the layout only if the layout exists, and
		// the holder needs the view.
		createLinearLayout();
		createSurfaceView();
		createSurfaceHolder();
	}

	public void createLinearLayout() {

		videoLinearLayout = new LinearLayout(NeoMADMIDletActivity.DEFAULT_ACTIVITY.getBaseContext());
		videoLinearLayout.setGravity(Gravity.TOP | Gravity.LEFT);
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		videoLinearLayout.setLayoutParams(linearLayoutParams);

	}

	public void createSurfaceHolder() {
		if (surfaceView != null) {
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {

				public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
				}

				public void surfaceCreated(SurfaceHolder holder) {
					if (surfaceViewParams != null) {
						// Kept at 0x0 until bounds are computed from the video size.
						// MediaPlayer.launchStart reads the flag set below.
						surfaceViewParams.width = 0;
						surfaceViewParams.height = 0;
						surfaceView.setLayoutParams(surfaceViewParams);
					}

					surfaceHolderCreated = true;
				}

				public void surfaceDestroyed(SurfaceHolder holder) {
				}
			});
			// Older Android versions need push buffers for MediaPlayer video output. Newer ones
			// ignore this setting.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	public void createSurfaceView() {

		surfaceViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Placeholder size and margins, kept until updateVideoBounds replaces them.
		surfaceViewParams.width = 200;
		surfaceViewParams.height = 50;
		surfaceViewParams.topMargin = 0;
		surfaceViewParams.leftMargin = 20;
		surfaceView = new SurfaceView(NeoMADMIDletActivity.DEFAULT_ACTIVITY.getBaseContext());
		surfaceView.setLayoutParams(surfaceViewParams);

		if (videoLinearLayout != null) {
			videoLinearLayout.addView(surfaceView);
		}

	}

	public void setDisplaySize(int w, int h) {
		videoProperties.display.width = w;
		videoProperties.display.height = h;
		updateVideoBounds();
	}

	public void setFullscreen(boolean fullscreen) {
		videoProperties.fullscreen = fullscreen;
		updateVideoBounds();
	}

	public void setHolderFixedSize(int width, int height) {
		surfaceHolder.setFixedSize(width, height);
	}

	public void setLocation(int x, int y) {
		videoProperties.display.x = x;
		videoProperties.display.y = y;

		updateVideoBounds();
	}
	
	public void setVideoSourceSize(int width, int height) {
		// Sizes of zero or below are ignored, so the last valid source size remains.
		if ((width > 0) && (height > 0)) {
			// Save current parameters
			videoProperties.sourceWidth = width;
			videoProperties.sourceHeight = height;
		}
	}
	
	public void setVisible(boolean visible) {
		videoProperties.visible = visible;
		updateVideoBounds();
	}
}
