/*
 * Empty listener type; the base presentation object holds one such reference.
 */
package com.evradex.presentation;

public interface MADPresentationListener {
}
