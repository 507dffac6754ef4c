// Stand-in for com.otaliastudios.cameraview.SessionType (CameraView 1.x), not served here.
package com.otaliastudios.cameraview;

public enum SessionType {
    /**
     * CameraView also has VIDEO.
     */
    PICTURE
}
