// Stand-in for com.otaliastudios.cameraview.CameraListener (CameraView 1.x), not served here.
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }
}
