// Stand-in for com.otaliastudios.cameraview.Facing (CameraView 1.x), not served here.
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
