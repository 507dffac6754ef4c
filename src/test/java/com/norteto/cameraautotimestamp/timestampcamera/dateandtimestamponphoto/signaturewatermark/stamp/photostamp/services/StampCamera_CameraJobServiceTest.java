/*
 * Checks that the media-change job finishes when the scheduler names the MediaStore authority but
 * no changed URIs.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StampCamera_CameraJobServiceTest {

    @Test
    public void manyChangedImagesWithoutUrisStillFinishTheJob() {
        // When too many images change at once, the scheduler names the authority but no URIs.
        JobParameters params = new JobParameters(null, null, StampCamera_CameraJobService.ZNJOBSERVICE_JOB_ID, null, null, null, 0, false, false, false, null, new String[]{MediaStore.AUTHORITY}, null);
        StampCamera_CameraJobService service = Robolectric.setupService(StampCamera_CameraJobService.class);
        // onStartJob returns false, meaning no work stays running, and the shadow confirms
        // jobFinished was called.
        assertFalse(service.onStartJob(params));
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
