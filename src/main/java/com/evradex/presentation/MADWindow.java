/*
 * A layout with a second rectangle, the view, which its getters report and its size setters change
 * while the inherited frame keeps its own size. move shifts frame and view together; the base
 * paint swaps the view into the frame fields to clip and fill, then restores the frame.
 */
package com.evradex.presentation;

import javax.microedition.lcdui.Graphics;

public final class MADWindow extends MADLayout {
    int m_view_height;
    int m_view_width;
    int m_view_x;
    int m_view_y;

    @Override
    protected final void autoResize() {
    }

    @Override
    public final int getHeight() {
        return this.m_view_height;
    }

    @Override
    public final int getWidth() {
        return this.m_view_width;
    }

    @Override
    public final int getX() {
        return this.m_view_x;
    }

    @Override
    public final int getY() {
        return this.m_view_y;
    }

    @Override
    public final void move(int offsetX, int offsetY) {
        // The base shifts the frame first; the view then moves by the same offset.
        super.move(offsetX, offsetY);
        this.m_view_x += offsetX;
        this.m_view_y += offsetY;
    }

    @Override
    protected final void paintObject(Graphics g) {
        super.paintObject(g);
    }

    @Override
    public final void setHeight(int height) {
        // Only the view height changes; the frame height and autoResizeHeight stay as they were.
        this.m_view_height = height;
    }

    @Override
    public final void setWidth(int width) {
        this.m_view_width = width;
    }

    @Override
    public final void setX(int x) {
        // setPosition measures its offset from the frame origin m_x and m_y.
        setPosition(x, this.m_view_y);
    }

    @Override
    public final void setY(int y) {
        setPosition(this.m_view_x, y);
    }
}
