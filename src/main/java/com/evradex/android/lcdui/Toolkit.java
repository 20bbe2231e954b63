/*
 * MIDP UI code reaches the Android host only through this interface.
 */
package com.evradex.android.lcdui;

import android.os.Handler;
import android.view.View;

/**
 * What the Android host offers the MIDP runtime: its UI handler, resource ids by R path, the screen
 * size, layout inflation and running a task on the UI thread while the caller waits.
 */
public interface Toolkit {

    Handler getHandler();

    /**
     * Takes an R path as a string and returns the int id that inflate expects.
     */
    int getResourceId(String resourceIdentifier);

    int getScreenWidth();

    int getScreenHeight();

    View inflate(int resource);

    void invokeAndWait(Runnable runnable);
}
