/*
 * Runs the app end to end under Robolectric. It installs a MediaStoreProvider for the media
 * authority and grants the camera, storage and location permissions. It then launches the splash
 * screen, follows the activity the splash starts into the camera screen, prints the text of each
 * visible stamp view, and draws the whole window into a PNG. Native graphics mode and a fixed
 * 360x640dp xxhdpi screen make the drawing real and its pixel size fixed.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_MainActivity;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities.StampCamera_SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import host.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app with Robolectric as the host; prints the stamps, saves target/camera-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StampCameraStart {
    @Test
    public void start() throws Exception {
        // The host's part: the media store, and the permissions a user grants.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);

        Activity splash = Robolectric.buildActivity(StampCamera_SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Three seconds of main-looper time lets any delayed work the splash posted, such as
        // starting the next screen, run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The camera screen is built from the exact intent the splash sent, so it receives the
        // same action and extras it would get in the app.
        Activity camera = Robolectric.buildActivity(StampCamera_MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        int[] stamps = {R.id.txtDateStamp, R.id.txtVerticalDateStamp, R.id.txtSignatureStamp,
                R.id.txtVerticalSignatureStamp, R.id.txtLocationStamp, R.id.txtVerticalLocationStamp};
        for (int id : stamps) {
            TextView stamp = camera.findViewById(id);
            // Hidden stamps are skipped, so only the stamps left visible are printed.
            if (stamp.getVisibility() == View.VISIBLE) {
                System.out.println(camera.getResources().getResourceEntryName(id) + ": " + stamp.getText());
            }
        }

        View root = camera.getWindow().getDecorView();
        int width = camera.getResources().getDisplayMetrics().widthPixels;
        int height = camera.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured and laid out by hand at the display's pixel size before
        // drawing; at xxhdpi (3x), 360x640dp gives 1080x1920 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream constructor throws.
        FileOutputStream out = new FileOutputStream("target/camera-screen.png");
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
