// Stand-in for com.otaliastudios.cameraview.Flash (CameraView 1.x), not served here.
package com.otaliastudios.cameraview;

public enum Flash {
    OFF, ON, AUTO, TORCH
}
