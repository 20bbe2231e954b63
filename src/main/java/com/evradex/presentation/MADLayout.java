/*
 * A presentation object that paints nothing of its own and has no resize rule; moving and focusing
 * behave as in the base class.
 */
package com.evradex.presentation;

import javax.microedition.lcdui.Graphics;

public class MADLayout extends MADPresentationObject {
    @Override
    protected void autoResize() {
    }

    @Override
    public void move(int offsetX, int offsetY) {
        super.move(offsetX, offsetY);
    }

    @Override
    protected void paintObject(Graphics g) {
    }

    @Override
    public final void setFocused(boolean focused) {
        super.setFocused(focused);
    }
}
