package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_CommonUtilities;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;
import com.otaliastudios.cameraview.AspectRatio;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.Size;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import host.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real bitmap drawing, JPEG encoding and decoding, which the pixel
 * checks in the capture and EXIF tests rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampCamera_MainActivityTest {
    private Application app;

    /**
     * Holds every controller built by start; one test can start several screens, as the stamp test
     * does.
     */
    private final List<ActivityController<StampCamera_MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider sits under the "media" authority, so MediaStore image queries and inserts
        // made by the screen and by savedPaths reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A small picture keeps the captures quick.
        StampCamera_PrefsUtils.saveObjectToSharedPreference(app, "selected_resolutions", new Size(480, 640));
        // 3:4 matches the 480x640 size above; the full-screen test expects a second toggle to
        // bring this ratio back.
        StampCamera_PrefsUtils.saveObjectToSharedPreference(app, "selected_asect_ratio", AspectRatio.of(3, 4));
    }

    // The camera screens' clocks stop when they are destroyed.
    @After
    public void tearDown() {
        for (ActivityController<StampCamera_MainActivity> controller : started) {
            // Tests that already destroyed their screen are skipped, so no controller is taken
            // down twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The phone's geocoder: finds every place name at one spot, and notes who asked. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static so the test can read it after the lookup; the custom-location test checks it is
         * not the main looper's thread.
         */
        static Thread caller;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            caller = Thread.currentThread();
            Address address = new Address(Locale.UK);
            address.setLatitude(45.76);
            address.setLongitude(4.84);
            return Collections.singletonList(address);
        }
    }

    /**
     * Grants only the given permissions before setup; with no arguments the screen starts with
     * none. After setup, 300 ms of main-looper time runs so short delayed posts made at start have
     * run.
     */
    private ActivityController<StampCamera_MainActivity> start(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        ActivityController<StampCamera_MainActivity> controller = Robolectric.buildActivity(StampCamera_MainActivity.class).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller;
    }

    /**
     * Checks up to 200 times, sleeping 50 ms of real time between checks so other threads can
     * progress, then idling the main looper so results they posted are applied. That is about 10
     * seconds in all; the final assertTrue fails the test if the condition never became true.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private List<String> savedPaths() {
        List<String> paths = new ArrayList<>();
        // Reads the file path column of every image row the provider holds; each capture that
        // saved a photo adds one.
        Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }

    @Test
    public void splashOpensCameraScreenAfterThreeSeconds() {
        StampCamera_SplashActivity splash = Robolectric.buildActivity(StampCamera_SplashActivity.class).setup().get();
        // At 2.9 s no screen has been started; another 0.2 s (3.1 s in all) passes the
        // three-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StampCamera_MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The media-change job is registered at start.
        assertEquals(1, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());
    }

    @Test
    public void timeStampShowsSavedFormatAndTicks() throws Exception {
        // With this pattern the stamp text must be three two-digit fields, which the regex below
        // checks.
        StampCamera_PrefsUtils.putString(app, "TimeFormat", "HH:mm:ss");
        ActivityController<StampCamera_MainActivity> controller = start();
        TextView stamp = controller.get().findViewById(R.id.txtDateStamp);
        assertEquals(View.VISIBLE, stamp.getVisibility());
        String first = stamp.getText().toString();
        assertTrue(first, first.matches("\\d\\d:\\d\\d:\\d\\d"));
        // Both the looper's clock and real time move on by over a second before queued work runs,
        // so the next tick must show a different second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(first, stamp.getText().toString());

        // The clock stops with the screen.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        String last = stamp.getText().toString();
        // After destroy, another real second passes with queued work run, and the text must not
        // change.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last, stamp.getText().toString());
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void customLocationIsShownAndLookedUpOffTheMainThread() throws Exception {
        StampCamera_PrefsUtils.putBoolean(app, "LocationStampEnabled", true);
        // The custom name is chosen over the current place, so it is shown at once while its
        // coordinates are looked up.
        StampCamera_PrefsUtils.putBoolean(app, "CurrentLocationSelected", false);
        StampCamera_PrefsUtils.putString(app, "CustomLocation", "Lyon");
        StampCamera_MainActivity activity = start().get();
        assertEquals("Lyon", activity.txtLocationStamp.getText().toString());
        // Waits for both the geocoder call and the stored latitude, since the lookup finishes on
        // another thread.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlaceGeocoder.caller != null && StampCamera_PrefsUtils.containsKey(app, "Latitude");
            }
        });
        assertNotSame(Looper.getMainLooper().getThread(), PlaceGeocoder.caller);
        // Latitude is stored as the raw long bits of a double, so it is decoded with
        // longBitsToDouble before comparing.
        assertEquals(45.76, Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(app).getLong("Latitude", 0)), 1e-9);
    }

    @Test
    public void stampsShowAtSavedPlacesAndHide() throws Exception {
        StampCamera_PrefsUtils.putBoolean(app, "SignatureStampEnabled", true);
        StampCamera_PrefsUtils.putString(app, "SignatureStampText", "Ann Lee");
        StampCamera_PrefsUtils.putInt(app, "SignatureStampColor", Color.GREEN);
        // A family added through "more fonts" is set before the stamp is measured and placed.
        StampCamera_AddFontFormatTest.installFontsProvider();
        StampCamera_PrefsUtils.putString(app, "SignatureFontFormat", "Lobster");
        StampCamera_PrefsUtils.putBoolean(app, "LocationStampEnabled", true);
        StampCamera_PrefsUtils.putString(app, "CurrentLocation", "Lyon");
        StampCamera_PrefsUtils.putBoolean(app, "tag_add_logo", true);
        Bitmap logo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLUE);
        StampCamera_PrefsUtils.putBitmap(app, "tag_logo", logo);
        String[] keys = {"TimeStamp", "TimeStamp", "SignatureStamp", "SignatureTimeStamp", "LocationStamp", "LocationTimeStamp"};
        // Steps by two so keys[i] prefixes the X key and keys[i + 1] the Y key: i = 0 gives
        // TimeStamp X 20, Y 100; i = 2 gives SignatureStamp X 40, SignatureTimeStamp Y 180; i = 4
        // gives LocationStamp X 60, LocationTimeStamp Y 260.
        for (int i = 0; i < keys.length; i += 2) {
            StampCamera_PrefsUtils.putInt(app, keys[i] + "XPosition", 20 + i * 10);
            StampCamera_PrefsUtils.putInt(app, keys[i + 1] + "YPosition", 100 + i * 40);
        }
        StampCamera_PrefsUtils.putInt(app, "LogoXPosition", 50);
        StampCamera_PrefsUtils.putInt(app, "LogoYPosition", 60);

        StampCamera_MainActivity activity = start().get();
        // Real time and looper time both pass so the stamps are measured and placed before their
        // positions are read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Saved positions are relative to the preview, so its top offset is taken off each view's
        // Y.
        float top = activity.cameraView.getY();
        int[] ids = {R.id.txtDateStamp, R.id.txtSignatureStamp, R.id.txtLocationStamp};
        for (int i = 0; i < ids.length; i++) {
            TextView stamp = activity.findViewById(ids[i]);
            assertEquals(View.VISIBLE, stamp.getVisibility());
            // Expected X for i = 0, 1, 2 is 20, 40, 60, and expected Y is 100, 180, 260, matching
            // the values stored above.
            assertEquals(20 + i * 20, stamp.getX(), 0.5f);
            // The saved Y is the stamp's bottom edge on the preview.
            assertEquals(100 + i * 80, stamp.getY() + stamp.getHeight() - top, 0.5f);
        }
        assertEquals("Ann Lee", activity.txtSignatureStamp.getText().toString());
        assertEquals(Color.GREEN, activity.txtSignatureStamp.getCurrentTextColor());
        assertEquals("Lyon", activity.txtLocationStamp.getText().toString());
        assertEquals(View.VISIBLE, activity.ivLogo.getVisibility());
        assertEquals(50, activity.ivLogo.getX(), 0.5f);
        // Unlike the text stamps, the logo's saved Y is its top edge, so only the preview offset
        // is added.
        assertEquals(60 + top, activity.ivLogo.getY(), 0.5f);

        StampCamera_PrefsUtils.putBoolean(app, "hide_stamp_while_capture", true);
        // A second screen is started with the hide flag; the first stays open until tearDown.
        activity = start().get();
        for (View view : new View[]{activity.txtDateStamp, activity.txtSignatureStamp, activity.txtLocationStamp, activity.ivLogo}) {
            assertEquals(View.GONE, view.getVisibility());
        }
    }

    @Test
    public void captureSavesStampedPhotoAndShowsThumbnail() throws Exception {
        // A red time stamp at preview X 10 with its bottom edge at Y 200, size 30, gives a red
        // band the photo checks can find.
        StampCamera_PrefsUtils.putInt(app, "TimeStampColor", Color.RED);
        StampCamera_PrefsUtils.putInt(app, "TimeFontSize", 30);
        StampCamera_PrefsUtils.putInt(app, "TimeStampXPosition", 10);
        StampCamera_PrefsUtils.putInt(app, "TimeStampYPosition", 200);
        final StampCamera_MainActivity activity = start(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        // Kept so the wait below can tell the new thumbnail from the one shown before capture.
        final Drawable placeholder = activity.imgCapturedImage.getDrawable();
        activity.findViewById(R.id.imgCapture).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable thumbnail = activity.imgCapturedImage.getDrawable();
                return savedPaths().size() == 1 && thumbnail != null && thumbnail != placeholder;
            }
        });
        // The thumbnail is the new photo, cropped round.
        Bitmap thumbnail = ((BitmapDrawable) activity.imgCapturedImage.getDrawable()).getBitmap();
        // A transparent corner shows the thumbnail was cropped round.
        assertEquals(0, Color.alpha(thumbnail.getPixel(0, 0)));
        // The centre pixel still carries the photo, its red channel within 4 of grey's.
        assertEquals(Color.red(Color.GRAY), Color.red(thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2)), 4);
        Bitmap photo = BitmapFactory.decodeFile(savedPaths().get(0));
        assertEquals(480, photo.getWidth());
        // The stamp is placed in preview units and drawn in photo units; with a preview 240 wide,
        // scaleX is 2, so preview X 10 becomes photo X 20.
        float scaleX = 480f / StampCamera_PrefsUtils.getInt(app, "PreviewWidth", 0);
        float scaleY = 640f / StampCamera_PrefsUtils.getInt(app, "PreviewHeight", 0);
        // The text sits just above its bottom edge at 200, so the band from preview Y 150 to 200
        // must hold more than 20 red pixels, while the top 100 preview rows hold none.
        assertTrue(countRed(photo, 10 * scaleX, 150 * scaleY, 200 * scaleX, 200 * scaleY) > 20);
        assertEquals(0, countRed(photo, 0, 0, 480, 100 * scaleY));

        // The volume keys take the next picture.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return savedPaths().size() == 2;
            }
        });
    }

    @Test
    public void ratePromptComesAfterTheSeventhUseAndNeverAfterNoThanks() {
        // Seeded at 6, so the first start and its capture show no prompt and the next start does.
        StampCamera_PrefsUtils.putInt(app, "RateLaunchCount", 6);
        start(Manifest.permission.CAMERA).get().findViewById(R.id.imgCapture).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        start(Manifest.permission.CAMERA);
        android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The negative button is the "no thanks" choice; the third start must then show no new
        // dialog, so the latest one is still this prompt.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        start(Manifest.permission.CAMERA);
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    /**
     * Counts strongly red pixels in the box from left, top up to but not including right, bottom,
     * with bounds cut to whole pixels; the loose thresholds let JPEG colour noise through. For
     * example, 10, 5, 11, 6 checks only pixel (10, 5).
     */
    private static int countRed(Bitmap photo, float left, float top, float right, float bottom) {
        int count = 0;
        for (int y = (int) top; y < (int) bottom; y++) {
            for (int x = (int) left; x < (int) right; x++) {
                int pixel = photo.getPixel(x, y);
                count += Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void flashCyclesFlipHidesItAndItIsRestoredOnNextStart() {
        // Status 0 must come up as flash off, as the first assertion checks.
        StampCamera_PrefsUtils.putInt(app, "FlashStatus", 0);
        ActivityController<StampCamera_MainActivity> controller = start();
        StampCamera_MainActivity activity = controller.get();
        assertEquals(Flash.OFF, activity.cameraView.getFlash());
        // Each click moves one step, OFF to ON to AUTO to OFF to ON, leaving the flash ON.
        Flash[] cycle = {Flash.ON, Flash.AUTO, Flash.OFF, Flash.ON};
        for (Flash flash : cycle) {
            activity.imgFlash.performClick();
            assertEquals(flash, activity.cameraView.getFlash());
        }
        // The front camera has no flash, so the button goes.
        activity.findViewById(R.id.imgFlipCamera).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Facing.FRONT, activity.cameraView.getFacing());
        assertEquals(View.GONE, activity.imgFlash.getVisibility());
        controller.pause().stop().destroy();
        // A fresh screen comes up with ON, so the last mode chosen was saved and read back at
        // start.
        assertEquals(Flash.ON, start().get().cameraView.getFlash());
    }

    @Test
    public void fullScreenToggleSwitchesSizesAndResetsStampPlaces() {
        // Seeded so the test can see the full-screen switch replace the saved stamp place.
        StampCamera_PrefsUtils.putInt(app, "TimeStampXPosition", 5);
        StampCamera_MainActivity activity = start().get();
        // The first click moves off 3:4; the saved size must fit whatever ratio was saved with it.
        activity.ivFullScreen.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AspectRatio ratio = StampCamera_PrefsUtils.getSavedObjectFromPreference(app, "selected_asect_ratio", AspectRatio.class);
        Size size = StampCamera_PrefsUtils.getSavedObjectFromPreference(app, "selected_resolutions", Size.class);
        assertNotEquals(AspectRatio.of(3, 4), ratio);
        assertTrue(ratio.matches(size));
        assertNotEquals(5, StampCamera_PrefsUtils.getInt(app, "TimeStampXPosition", 5));

        // The second click restores 3:4 with 3000x4000, not the 480x640 seeded in setUp.
        activity.ivFullScreen.performClick();
        assertEquals(AspectRatio.of(3, 4), StampCamera_PrefsUtils.getSavedObjectFromPreference(app, "selected_asect_ratio", AspectRatio.class));
        assertEquals(new Size(3000, 4000), StampCamera_PrefsUtils.getSavedObjectFromPreference(app, "selected_resolutions", Size.class));
    }

    @Test
    public void exifOrientationSixIsSavedTurned() throws Exception {
        // With no time stamp drawn, the saved pixels come only from the source image.
        StampCamera_PrefsUtils.putBoolean(app, "TimeStampEnabled", false);
        // 40x20: left half red, right half blue.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                source.setPixel(x, y, Color.RED);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Top quality keeps the halves close to pure red and blue for the pixel checks.
        source.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] plain = out.toByteArray();
        // APP1 "Exif": big-endian TIFF, IFD0 with one entry, tag 0x0112 (SHORT) = 6.
        byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The segment is placed right after the 2-byte start-of-image marker, ahead of the rest of
        // the encoded image.
        jpeg.write(plain, 0, 2);
        jpeg.write(app1);
        jpeg.write(plain, 2, plain.length - 2);

        // drawText is given the bytes with empty texts and returns the path of the file it wrote.
        Bitmap saved = BitmapFactory.decodeFile(StampCamera_CommonUtilities.drawText(app, jpeg.toByteArray(), "", ""));
        // Width and height are swapped from 40x20, so the image was turned a quarter turn.
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        // Turned clockwise: the left half is now on top.
        assertEquals(1, countRed(saved, 10, 5, 11, 6));
        assertEquals(0, countRed(saved, 10, 35, 11, 36));
    }

    @Test
    public void refusedStoragePermissionSavesNothing() throws Exception {
        // Only the camera is granted, so the storage write is refused.
        final StampCamera_MainActivity activity = start(Manifest.permission.CAMERA).get();
        activity.findViewById(R.id.imgCapture).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the screen is ready for another picture, meaning the capture attempt
                // has ended.
                return activity.safeToTakePicture;
            }
        });
        // Extra real time and a looper run give any late save a chance to appear before checking.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(savedPaths().isEmpty());
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "StampCamera");
        // Passes when the folder is absent or empty.
        assertFalse(folder.exists() && folder.list().length > 0);
    }

    @Test
    public void noNetworkKeepsCachedAddress() throws Exception {
        StampCamera_PrefsUtils.putBoolean(app, "LocationStampEnabled", true);
        StampCamera_PrefsUtils.putString(app, "CurrentLocation", "Lyon");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is on with a fresh fix, but a null active network means no connection for an address
        // lookup.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        final StampCamera_MainActivity activity = start(Manifest.permission.ACCESS_FINE_LOCATION).get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast shows the screen found no connection and left the place name as it
                // was.
                return "Please connect to internet to update your location".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Both the shown stamp and the stored name keep the cached place.
        assertEquals("Lyon", activity.txtLocationStamp.getText().toString());
        assertEquals("Lyon", StampCamera_PrefsUtils.getString(app, "CurrentLocation", null));
        // The fix itself is kept even without an address.
        assertTrue(StampCamera_PrefsUtils.containsKey(app, "Latitude"));
    }
}
