/*
 * Works with the legacy Camera API: it opens the default camera, works out how far to rotate the
 * preview for the current display rotation, and chooses and applies a preview size.
 * setCameraParameter opens the camera on first use and keeps it in the instance. It prefers exact
 * 1280x720, then 1920x1080, then 640x480, and otherwise takes the widest 16:9, then 4:3, then
 * square size, and finally the first supported size. The size searches are private helpers that
 * only read the supported list.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.view.Surface;

import java.util.List;

public class StampCamera_CameraUtils {

    /**
     * setCameraParameter opens camera through getOldCamera when it is not set yet; cameraManager
     * is never set here.
     */
    private static CameraDevice cameraDevice;
    private Camera camera;
    private CameraManager cameraManager;

    /**
     * Camera.open() opens the first back-facing camera and returns null when the device has none.
     */
    public static Camera getOldCamera() {
        return Camera.open();
    }

    /**
     * Returns the degrees to rotate the preview. For a back camera with orientation 90 and the
     * display at ROTATION_90, (90 - 90 + 360) % 360 = 0. For a front camera with orientation 270
     * at ROTATION_0, (360 - 270) % 360 = 90; the front case counts the other way because its
     * preview is mirrored.
     */
    public static int getCameraOrientation(Activity context,int cameraId){

        Camera.CameraInfo info =new Camera.CameraInfo();

        Camera.getCameraInfo(cameraId,info);


        int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
        int degree=0;

        // Any rotation value outside the four constants leaves degree at 0.
        switch (rotation){
            case Surface.ROTATION_0:
                degree=0;
                break;
            case Surface.ROTATION_90:
                degree=90;
                break;
            case Surface.ROTATION_180:
                degree=180;
                break;
            case Surface.ROTATION_270:
                degree=270;
                break;

        }

        if (info.facing== Camera.CameraInfo.CAMERA_FACING_FRONT){
            return (360 - ((info.orientation+degree) % 360)) % 360;
        }else{
            // Adding 360 keeps the value non-negative before the modulo; for example 0 - 270 + 360
            // = 90.
            return (info.orientation - degree + 360) % 360;
        }
    }

    public void setCameraParameter() {
        if (camera == null) camera = getOldCamera();
        Camera.Parameters parameters = camera.getParameters();
        parameters.getSupportedFlashModes();

        int previewWidth;
        int previewHeight;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // The exact sizes are checked in this fixed order, so 1280x720 wins even when 1920x1080 is
        // also supported.
        if(find720P(sizes)) {
            previewWidth = 1280;
            previewHeight = 720;
        } else if(find1080P(sizes)) {
            previewWidth = 1920;
            previewHeight = 1080;
        } else if(findVGA(sizes)) {
            previewWidth = 640;
            previewHeight = 480;
        } else {
            // Fall back to the largest 16:9, then 4:3, then 1:1 size, else the first supported one.
            Camera.Size selectedSize = findMax16_9(sizes);
            if(selectedSize != null) {
                previewWidth = selectedSize.width;
                previewHeight = selectedSize.height;
            } else {
                // 320x240 stands until a 4:3, 1:1 or first supported size replaces it below.
                previewWidth = 320;
                previewHeight = 240;
            }
            // Each later search runs only while no size has been found, so a 16:9 match prevents
            // the 4:3 and square searches.
            if(selectedSize == null) {
                selectedSize = findMax4_3(sizes);
                if(selectedSize != null) {
                    previewWidth = selectedSize.width;
                    previewHeight = selectedSize.height;
                }
            }
            if(selectedSize == null) {
                selectedSize = findMax1_1(sizes);
                if(selectedSize != null) {
                    previewWidth = selectedSize.width;
                    previewHeight = selectedSize.height;
                }
            }
            if(selectedSize == null) {
                // sizes.get(0) throws on an empty list.
                selectedSize = sizes.get(0);
                previewWidth = selectedSize.width;
                previewHeight = selectedSize.height;
            }
        }
        // Camera.setParameters throws a RuntimeException if the driver rejects the chosen values.
        parameters.setPreviewSize(previewWidth, previewHeight);
        camera.setParameters(parameters);
    }

    /**
     * Only an exact width and height count; for example 1280x720 matches but 1280x768 does not.
     */
    private boolean find720P(List<Camera.Size> sizes) {
        for(Camera.Size size : sizes) {
            if(size.width == 1280 && size.height == 720) {
                return true;
            }
        }
        return false;
    }

    private boolean find1080P(List<Camera.Size> sizes) {
        for(Camera.Size size : sizes) {
            if(size.width == 1920 && size.height == 1080) {
                return true;
            }
        }
        return false;
    }

    private boolean findVGA(List<Camera.Size> sizes) {
        for(Camera.Size size : sizes) {
            if(size.width == 640 && size.height == 480) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cross-multiplying tests the ratio exactly without floating point: 1920 * 9 = 17280 = 1080 *
     * 16, so 1920x1080 qualifies. Only a strictly wider size replaces the current pick, so the
     * first of two equally wide sizes is kept.
     */
    private Camera.Size findMax16_9(List<Camera.Size> sizes) {
        Camera.Size selected = null;
        for(Camera.Size size : sizes) {
            if(size.width * 9 == size.height * 16) {
                if(selected == null) {
                    selected = size;
                } else if(selected.width < size.width) {
                    selected = size;
                }
            }
        }
        return selected;
    }

    /**
     * Same exact-ratio test for 4:3; for example 640 * 3 = 1920 = 480 * 4.
     */
    private Camera.Size findMax4_3(List<Camera.Size> sizes) {
        Camera.Size selected = null;
        for(Camera.Size size : sizes) {
            if(size.width * 3 == size.height * 4) {
                if(selected == null) {
                    selected = size;
                } else if(selected.width < size.width) {
                    selected = size;
                }
            }
        }
        return selected;
    }

    /**
     * Square sizes only; the widest wins, and null comes back when the list has none.
     */
    private Camera.Size findMax1_1(List<Camera.Size> sizes) {
        Camera.Size selected = null;
        for(Camera.Size size : sizes) {
            if(size.width == size.height) {
                if(selected == null) {
                    selected = size;
                } else if(selected.width < size.width) {
                    selected = size;
                }
            }
        }
        return selected;
    }
}
