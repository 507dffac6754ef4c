/*
 * Checks two behaviours of StampCamera_CameraUtils on Robolectric's shadow camera.
 * getCameraOrientation must combine each sensor's 270 degree mounting with the display rotation,
 * mirrored for the front camera. setCameraParameter must choose a preview size from the supported
 * list by a fixed preference. That choice is read back from the utils' private camera field after
 * the call.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StampCamera_CameraUtilsTest {

    @Test
    public void orientationCombinesSensorAndScreenRotationMirroredForFront() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With no rotation the back camera gives (270 - 0 + 360) % 360 = 270, and the front gives
        // (360 - (270 + 0) % 360) % 360 = 90. At 90 degrees the back gives (270 - 90 + 360) % 360
        // = 180, and the front gives (360 - (270 + 90) % 360) % 360 = 0.
        assertEquals(270, StampCamera_CameraUtils.getCameraOrientation(activity, 0));
        assertEquals(90, StampCamera_CameraUtils.getCameraOrientation(activity, 1));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(180, StampCamera_CameraUtils.getCameraOrientation(activity, 0));
        assertEquals(0, StampCamera_CameraUtils.getCameraOrientation(activity, 1));
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Both cameras share the 270 mounting, so only facing and display rotation vary the
        // results.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void previewSizePrefers720pThenFallsBackInTheCodesOrder() {
        // 1280x720 wins whenever offered, even when listed last. Without it 1920x1080 wins.
        // 640x480 beats 1024x768 and 960x540, and 1600x900 beats 960x540 and 1024x768. 1024x768
        // beats 800x600 and 1000x1000. In the last two rows the expected size is the first one
        // listed.
        assertPreview("1280x720", "320x240", "1920x1080", "640x480", "1280x720");
        assertPreview("1920x1080", "1920x1080", "640x480");
        assertPreview("640x480", "640x480", "1024x768", "960x540");
        assertPreview("1600x900", "960x540", "1600x900", "1024x768");
        assertPreview("1024x768", "800x600", "1024x768", "1000x1000");
        assertPreview("1000x1000", "1000x1000", "500x300");
        assertPreview("500x300", "500x300");
    }

    private static void assertPreview(String expected, String... offered) {
        ShadowCamera.ShadowParameters parameters = shadowOf(Camera.open().getParameters());
        // The list is reset before adding, so each call offers only the sizes given to it.
        parameters.initSupportedPreviewSizes();
        for (String size : offered) {
            String[] wh = size.split("x");
            parameters.addSupportedPreviewSize(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
        }
        StampCamera_CameraUtils utils = new StampCamera_CameraUtils();
        utils.setCameraParameter();

        // camera is a private field of the utils, read by reflection to see which preview size
        // setCameraParameter applied.
        Camera camera = ReflectionHelpers.getField(utils, "camera");
        ShadowCamera.ShadowParameters applied = shadowOf(camera.getParameters());
        assertEquals(expected, applied.getPreviewWidth() + "x" + applied.getPreviewHeight());
    }
}
