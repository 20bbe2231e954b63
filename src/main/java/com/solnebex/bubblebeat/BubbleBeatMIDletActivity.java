/*
 * Android activity entry point; all of its behaviour comes from NeoMADMIDletActivity.
 */
package com.solnebex.bubblebeat;

import com.evradex.android.NeoMADMIDletActivity;

public class BubbleBeatMIDletActivity extends NeoMADMIDletActivity {
}
