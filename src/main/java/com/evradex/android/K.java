/*
 * Shared constants: a debug flag that is off and a tag string.
 */
package com.evradex.android;

public interface K {
    public static final boolean D = false;
    public static final String TAG = "Bridge";
}
