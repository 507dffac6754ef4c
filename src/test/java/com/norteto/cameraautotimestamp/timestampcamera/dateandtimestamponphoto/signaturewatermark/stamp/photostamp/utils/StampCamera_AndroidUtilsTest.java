/*
 * Checks requestRuntimePermission against the permission state held by Robolectric's shadows, in
 * three cases. When every permission is granted, it returns true and sends no request. When one is
 * missing, it returns false and requests only the missing ones with the given code. When a
 * rationale should be shown, it returns false, shows an AlertDialog with the given message, and
 * asks for the whole set only after that dialog's positive button is clicked.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StampCamera_AndroidUtilsTest {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Every test asks for the same two permissions, with request code 101 and the message "Allow
     * storage".
     */
    private boolean request() {
        return StampCamera_AndroidUtils.requestRuntimePermission(activity, "Allow storage", PERMISSIONS, 101);
    }

    @Test
    public void grantedPermissionsAnswerTrueWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);

        assertTrue(request());
        // A null last request proves no permission dialog was started.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void missingPermissionIsRequestedAndAnswersFalse() {
        // Only CAMERA is granted, so the request must name storage alone, with the code passed in.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        assertFalse(request());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(101, asked.requestCode);
    }

    @Test
    public void rationaleIsExplainedBeforeAsking() {
        // Nothing is granted, and the rationale flag is set for CAMERA only.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        assertFalse(request());
        // No system request goes out while the explanation dialog waits for an answer.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Allow storage", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive click both permissions are requested, not just the one with the
        // rationale flag.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
