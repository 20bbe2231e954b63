/*
 * Draws a black horizontal thumb whose length and offset show which part of a longer window a view
 * covers.
 */
package com.evradex.presentation;

import javax.microedition.lcdui.Graphics;

public final class MADScrollBar extends MADPresentationObject {
    private int m_view_length;
    private int m_view_top;
    private int m_window_length;
    private int m_window_top;
    private int thickness;

    @Override
    protected final void autoResize() {
        // With auto height the bar's height follows the thickness field.
        if (this.autoResizeHeight) {
            this.m_height = this.thickness;
        }
    }

    @Override
    protected final void paintObject(Graphics g) {
        // A length of 0 would divide by zero below; -1 also draws nothing.
        if (this.m_window_length != 0 && this.m_window_length != -1) {
            int innerWidth = this.m_width - 0;
            int scrollPercent;
            if (this.m_window_length > this.m_view_length) {
                // Example: window length 200, view length 50, view top 75, window top 0 gives
                // 75*100/150 = 50 percent scrolled; viewPercent is 25.
                scrollPercent = ((this.m_view_top - this.m_window_top) * 100) / (this.m_window_length - this.m_view_length);
            } else {
                scrollPercent = 0;
            }
            int viewPercent = (this.m_view_length * 100) / this.m_window_length;
            if (scrollPercent < 0) {
                scrollPercent = 0;
            }
            if (viewPercent > 100) {
                viewPercent = 100;
            }
            // A view covering the whole window draws no thumb.
            if (viewPercent < 100) {
                int thumbLength = (viewPercent * (innerWidth - 0 - 0)) / 100;
                if (thumbLength < 0) {
                    thumbLength = 0;
                }
                // Continuing the example with width 100: thumbLength 25, offset (75*50)/100 = 37
                // pixels from m_x.
                int thumbOffset = ((innerWidth - thumbLength - 0 - 0) * scrollPercent) / 100 + 0;
                g.setColor(0);
                g.fillRect(thumbOffset + this.m_x + 0, this.m_y, thumbLength, this.m_height);
            }
        }
    }
}
