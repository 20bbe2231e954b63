/*
 * Base for drawable screen elements: it keeps a position, a size, visibility, a background colour
 * and border settings, and paints them within the current clip. paint saves the Graphics clip and
 * colour, clips to the element's rectangle, fills the background, hands the narrowed clip to the
 * subclass's paintObject, then restores the saved state. Changes of position or size go through
 * move, setWidth or setHeight, and each ends by calling the subclass's autoResize. A MADWindow is
 * clipped and filled by its separate view rectangle, which is swapped into the frame fields only
 * for that step.
 */
package com.evradex.presentation;

import com.evradex.mad.MADGraphics;

import javax.microedition.lcdui.Graphics;

public abstract class MADPresentationObject {
    protected int m_x;
    protected int m_y;
    /**
     * True while the width was last set to -1, and at construction; setWidth keeps it in sync.
     */
    boolean autoResizeWidth;
    boolean autoResizeHeight;
    protected int m_width;
    protected int m_height;
    protected boolean m_visible;
    private byte m_border_form;
    protected int m_border_size;
    private int m_border_color;
    private int m_focused_border_size;
    private int m_focused_border_color;
    private int m_arcWidth;
    private int m_arcHeight;
    private int m_background_color;
    protected boolean m_focused;
    private MADPresentationListener m_listener;

    protected MADPresentationObject() {
        this.m_x = 0;
        this.m_y = 0;
        this.autoResizeWidth = true;
        this.autoResizeHeight = true;
        this.m_width = 0;
        this.m_height = 0;
        this.m_visible = true;
        // Default border form 15 is the only value paint treats specially when it computes arc
        // sizes.
        this.m_border_form = 15;
        this.m_border_size = 0;
        this.m_border_color = 0;
        this.m_focused_border_size = 0;
        this.m_focused_border_color = 0;
        this.m_arcWidth = 0;
        this.m_arcHeight = 0;
        // -1 means no background fill, so new objects are transparent.
        this.m_background_color = -1;
        this.m_focused = false;
        this.m_listener = null;
    }

    protected abstract void autoResize();

    public int getHeight() {
        return this.m_height;
    }

    public int getWidth() {
        return this.m_width;
    }

    public int getX() {
        return this.m_x;
    }

    public int getY() {
        return this.m_y;
    }

    /**
     * Shifts by a relative offset, then calls autoResize so a subclass can recompute its size
     * after moving.
     */
    public void move(int offsetX, int offsetY) {
        this.m_x += offsetX;
        this.m_y += offsetY;
        autoResize();
    }

    /**
     * Invisible objects draw nothing and leave the Graphics state untouched.
     */
    public final void paint(Graphics g) {
        if (this.m_visible) {
            // For a window these hold its frame while the view rectangle sits in the fields; for
            // other objects they stay zero and unused.
            int height;
            int width;
            int y;
            int x;
            // a window is clipped and filled using its view rectangle
            if (this instanceof MADWindow) {
                MADWindow mw = (MADWindow) this;
                x = mw.m_x;
                mw.m_x = mw.m_view_x;
                y = mw.m_y;
                mw.m_y = mw.m_view_y;
                width = mw.m_width;
                mw.m_width = mw.m_view_width;
                height = mw.m_height;
                mw.m_height = mw.m_view_height;
            } else {
                height = 0;
                width = 0;
                y = 0;
                x = 0;
            }
            // Saved so the caller's colour and clip can be restored after this object paints.
            int old_color = g.getColor();
            int old_clip_x1 = g.getClipX();
            int old_clip_y1 = g.getClipY();
            int old_clip_x2 = old_clip_x1 + g.getClipWidth();
            int old_clip_y2 = old_clip_y1 + g.getClipHeight();
            // The test is inclusive, so an object that only touches the clip edge still passes,
            // with a zero-size clip: x=10, width=20 against a clip spanning 0..15 gives
            // clip_x1=10, clip_x2=15, a width of 5.
            if (this.m_x <= old_clip_x2 && this.m_y <= old_clip_y2 && this.m_x + this.m_width >= old_clip_x1 && this.m_y + this.m_height >= old_clip_y1) {
                int clip_x1 = Math.max(this.m_x, old_clip_x1);
                int clip_x2 = Math.min(this.m_x + this.m_width, old_clip_x2);
                int clip_y1 = Math.max(this.m_y, old_clip_y1);
                int clip_y2 = Math.min(this.m_y + this.m_height, old_clip_y2);
                g.setClip(clip_x1, clip_y1, clip_x2 - clip_x1, clip_y2 - clip_y1);

                int bg = this.m_background_color;
                byte border_form = this.m_border_form;
                int arcWidth;
                int arcHeight;
                if (this.m_border_form == 15) {
                    arcWidth = this.m_width < 0 ? this.m_width : 0;
                    arcHeight = this.m_height < 0 ? this.m_height : 0;
                } else {
                    arcHeight = 0;
                    arcWidth = 0;
                }
                // A colour of -1 skips the fill and leaves whatever is already drawn underneath.
                if (bg != -1) {
                    g.setColor(bg);
                    if (border_form == 15 && arcWidth > 0 && arcHeight > 0) {
                        MADGraphics.fillRoundRect(g, this.m_x, this.m_y, this.m_width, this.m_height, arcWidth, arcHeight);
                    } else {
                        g.fillRect(this.m_x, this.m_y, this.m_width, this.m_height);
                    }
                }
                // With zero insets this yields the same rectangle as the first clip.
                int inner_x1 = Math.max(clip_x1, this.m_x + 0);
                int inner_x2 = Math.min(clip_x2, (this.m_x + this.m_width) - 0);
                int inner_y1 = Math.max(clip_y1, this.m_y + 0);
                int inner_y2 = Math.min(clip_y2, (this.m_y + this.m_height) - 0);
                g.setClip(inner_x1, inner_y1, inner_x2 - inner_x1, inner_y2 - inner_y1);
                // This writes the saved frame back before the window paints its content.
                if (this instanceof MADWindow) {
                    this.m_x = x;
                    this.m_y = y;
                    this.m_width = width;
                    this.m_height = height;
                }
                // The subclass draws inside the narrowed clip; a window sees its frame fields
                // again here.
                paintObject(g);
                // Restoring both lets sibling objects paint with the caller's original clip and
                // colour.
                g.setClip(old_clip_x1, old_clip_y1, old_clip_x2 - old_clip_x1, old_clip_y2 - old_clip_y1);
                g.setColor(old_color);
            } else if (this instanceof MADWindow) {
                this.m_x = x;
                this.m_y = y;
                this.m_width = width;
                this.m_height = height;
            }
        }
    }

    protected abstract void paintObject(Graphics graphics);

    public final void setBgColor(int color) {
        this.m_background_color = color;
    }

    public void setFocused(boolean focused) {
        this.m_focused = focused;
    }

    /**
     * Passing -1 turns on auto-resize; -1 stays stored as the height unless autoResize replaces
     * it.
     */
    public void setHeight(int height) {
        this.autoResizeHeight = height == -1;
        this.m_height = height;
        autoResize();
    }

    /**
     * Converts the absolute position to an offset, so an overriding move, such as MADWindow
     * shifting its view too, still runs.
     */
    public final void setPosition(int x, int y) {
        move(x - this.m_x, y - this.m_y);
    }

    public void setWidth(int width) {
        this.autoResizeWidth = width == -1;
        this.m_width = width;
        autoResize();
    }

    /**
     * Keeps the current y and moves only along x.
     */
    public void setX(int x) {
        setPosition(x, this.m_y);
    }

    public void setY(int y) {
        setPosition(this.m_x, y);
    }
}
