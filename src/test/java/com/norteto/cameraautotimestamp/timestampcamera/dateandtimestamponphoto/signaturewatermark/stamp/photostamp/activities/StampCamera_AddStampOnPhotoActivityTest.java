/*
 * Tests stamping a photo from the gallery pager, using the hosts and helpers of the gallery test.
 * The first test saves preview dimensions half the photo's size, opens one 800x600 photo, and
 * starts the stamp screen from the pager menu. After saving, it expects a second, stamped JPEG in
 * the media store with stamp-coloured pixels only near the bottom right, and a gallery reload that
 * shows the copy first. The second test checks that a start without image data finishes at once
 * with a toast and writes nothing.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.DateUtil;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_ImageGalleryActivityTest.mediaStorePaths;
import static com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_ImageGalleryActivityTest.menu;
import static com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_ImageGalleryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampCamera_AddStampOnPhotoActivityTest {

    @Before
    public void setUp() throws Exception {
        // Gives each test a fresh media store, storage folder and file-provider cache.
        StampCamera_ImageGalleryActivityTest.installHosts();
    }

    /** Pixels within the rectangle close to the time stamp's default colour #FADC4F. */
    private static int stampColoured(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts when its red and green channels are each less than 40 away from
                // FA and DC, and its blue channel less than 60 away from 4F. JPEG-shifted stamp
                // pixels still match, while the black photo's pixels never do.
                if (Math.abs(Color.red(pixel) - 0xFA) < 40 && Math.abs(Color.green(pixel) - 0xDC) < 40 && Math.abs(Color.blue(pixel) - 0x4F) < 60) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void addStampFromThePagerSavesAStampedCopyAndTheGalleryReloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The preview was half the photo's size, so the stamp is burned in twice as large.
        StampCamera_PrefsUtils.putInt(context, "PreviewWidth", 400);
        StampCamera_PrefsUtils.putInt(context, "PreviewHeight", 300);
        // The photo's date taken is what the stamp screen is expected to show as its time stamp.
        long dateTaken = StampCamera_ImageGalleryActivityTest.day(5, 10);
        List<File> photos = new ArrayList<>();
        photos.add(StampCamera_ImageGalleryActivityTest.addPhoto(dateTaken, 800, 600));
        final StampCamera_ImageGalleryActivity gallery = StampCamera_ImageGalleryActivityTest.openGallery(photos);

        menu(gallery, R.id.action_stamp);
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        // The gallery starts the stamp screen for a result with request code 100, and reloads once
        // that result arrives.
        assertEquals(100, started.requestCode);
        final StampCamera_AddStampOnPhotoActivity screen = Robolectric.buildActivity(StampCamera_AddStampOnPhotoActivity.class, started.intent).setup().get();
        // The stamp shows the photo's date taken in the default time format, not the current time.
        assertEquals(DateUtil.format(dateTaken, DateUtil.DEFAULT_TIME_FORMAT), ((TextView) screen.findViewById(R.id.txtDateStamp)).getText().toString());
        screen.findViewById(R.id.btnSave).performClick();
        // The test polls until the screen finishes, instead of checking right after the click.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Two rows: the original and the stamped copy, with the copy's row second in query order.
        List<String> paths = mediaStorePaths();
        assertEquals(2, paths.size());
        Bitmap stamped = BitmapFactory.decodeFile(paths.get(1));
        // The copy keeps the photo's 800-pixel width.
        assertEquals(800, stamped.getWidth());
        // Its right end 30 preview px from the right, its bottom 25 from the bottom: (740, 550) here.
        assertTrue(stampColoured(stamped, 400, 500, 750, 560) > 100);
        // Nothing is stamp-coloured in the top 480 rows, so the stamp is confined to the bottom of
        // the image.
        assertEquals(0, stampColoured(stamped, 0, 0, 800, 480));

        // The RESULT_OK is delivered by hand because Robolectric does not return results on its
        // own; this is what triggers the gallery reload.
        shadowOf(gallery).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gallery.galleryPagerAdapter.getCount() == 2;
            }
        });
        // The stamped copy sorts first, so its timestamp is later than the original's.
        assertEquals(paths.get(1), gallery.galleryPagerAdapter.getItem(0).path);
    }

    @Test
    public void withoutImageDataTheScreenSavesNothing() throws Exception {
        // With no photos the gallery has no pager adapter, and "add stamp" sends no image_data.
        StampCamera_ImageGalleryActivity gallery = Robolectric.buildActivity(StampCamera_ImageGalleryActivity.class, new Intent(Intent.ACTION_VIEW).setType("image/*")).setup().get();
        menu(gallery, R.id.action_stamp);
        Intent intent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // hasExtra is false, so the key is absent, not merely mapped to null.
        assertFalse(intent.hasExtra("image_data"));

        StampCamera_AddStampOnPhotoActivity screen = Robolectric.buildActivity(StampCamera_AddStampOnPhotoActivity.class, intent).setup().get();
        // The screen finishes during setup itself, before any save could run.
        assertTrue(screen.isFinishing());
        assertEquals("No photo found to add stamp on.", ShadowToast.getTextOfLatestToast());
        assertTrue(mediaStorePaths().isEmpty());
    }
}
