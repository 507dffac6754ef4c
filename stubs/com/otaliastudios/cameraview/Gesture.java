// Stand-in for com.otaliastudios.cameraview.Gesture (CameraView 1.x), not served here.
package com.otaliastudios.cameraview;

public enum Gesture {
    /**
     * CameraView has five gestures; this stub has only two.
     */
    PINCH, TAP
}
