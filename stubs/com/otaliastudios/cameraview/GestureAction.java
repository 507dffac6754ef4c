// Stand-in for com.otaliastudios.cameraview.GestureAction (CameraView 1.x), not served here.
package com.otaliastudios.cameraview;

public enum GestureAction {
    /**
     * CameraView has six actions; this stub has only two.
     */
    ZOOM, FOCUS_WITH_MARKER
}
