/*
 * The phone's visualizer, host's part, not app code: Robolectric's ShadowVisualizer with the
 * capture limits a phone reports (its static natives have no shadow). Registered in
 * robolectric.properties.
 */
package com.quavidex.naantelight.host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class PhoneVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
