/*
 * Declares an empty package-private class; font glyph tables store its instances.
 */
package com.evradex.mad;

final class MADGraphicChar
	{
	}
