/*
 * Runs the photo stamp service on a real JPEG and checks that it writes a stamped copy next to it,
 * leaves the original unchanged and stops itself. A path with no image must give no copy but still
 * a stop. Drawing is detected by counting pixels whose red channel exceeds 200.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampCamera_PhotoStampServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void stampsACopyBesideTheImageAndStopsItself() throws Exception {
        File photo = folder.newFile("photo.jpg");
        // An all-black 600 by 300 JPEG, so anything light drawn on it shows up as bright pixels.
        Bitmap black = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            black.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StampCamera_PhotoStampService.class).putExtra("ImagePath", photo.getPath());
        // The results are checked right after startCommand, so the test expects the whole job to
        // run inside that call.
        StampCamera_PhotoStampService service = Robolectric.buildService(StampCamera_PhotoStampService.class, intent).create().startCommand(0, 1).get();

        assertTrue(shadowOf(service).isStoppedBySelf());
        // The copy takes the image's name with "_stamp" before the extension, in the same folder.
        Bitmap stamped = BitmapFactory.decodeFile(new File(folder.getRoot(), "photo_stamp.jpg").getPath());
        assertEquals(600, stamped.getWidth());
        assertEquals(300, stamped.getHeight());
        // More than 500 bright pixels on a black picture means a stamp was drawn, and the copy
        // keeps the original size.
        assertTrue(brightPixels(stamped) > 500);
        // The original is left as it was.
        assertEquals(0, brightPixels(BitmapFactory.decodeFile(photo.getPath())));

        // A path that holds no image stamps nothing, and the service still stops.
        intent.putExtra("ImagePath", new File(folder.getRoot(), "none.jpg").getPath());
        // Same intent with the path changed, and a new start id 2.
        service = Robolectric.buildService(StampCamera_PhotoStampService.class, intent).create().startCommand(0, 2).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(new File(folder.getRoot(), "none_stamp.jpg").exists());
    }

    private static int brightPixels(Bitmap bitmap) {
        int bright = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // A threshold of 200 rather than 255 tolerates JPEG compression noise, while black
                // pixels stay near zero.
                if (Color.red(bitmap.getPixel(x, y)) > 200) bright++;
            }
        }
        return bright;
    }
}
