/*
 * Checks the stamp-position screen end to end: it opens the screen from a settings tab, drags the
 * stamp with synthetic touches, then saves or backs out. It reads the preferences and a freshly
 * built camera screen to see where the stamp lands. startCamera and tearDown share one controller
 * field, so at most one camera screen is alive at a time. The tests expect the saved Y to be the
 * stamp's bottom edge, and for the vertical signature the saved X to be its right edge.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import host.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's native graphics mode is used, so views are measured and drawn by real native
 * graphics code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampCamera_StampPositionActivityTest {
    private Application app;
    /**
     * Controller of the latest camera screen, kept so tearDown can pause, stop and destroy it;
     * null in a test that never starts one.
     */
    private ActivityController<StampCamera_MainActivity> camera;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers MediaStoreProvider for the "media" authority, the one MediaStore content URIs
        // use, so the screens' media queries reach a provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private StampCamera_MainActivity startCamera() {
        // Takes down any camera screen from an earlier call, so a second call starts from the
        // saved preferences with only one screen alive.
        tearDown();
        camera = Robolectric.buildActivity(StampCamera_MainActivity.class).setup();
        // One second of main-looper time runs delayed work posted during setup, so view positions
        // are settled before the caller reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return camera.get();
    }

    // The camera screen's clock stops when it is destroyed.
    @After
    public void tearDown() {
        // The null check covers tests that never start the camera; isDestroyed skips a controller
        // already taken down, so its lifecycle is never driven twice.
        if (camera != null && !camera.get().isDestroyed()) {
            camera.pause().stop().destroy();
        }
    }

    /** Opens the screen through the "stamp position" row of the given settings tab. */
    private StampCamera_StampPositionActivity openPosition(int tab) {
        StampCamera_StampSettingsActivity settings = Robolectric.buildActivity(StampCamera_StampSettingsActivity.class).setup().get();
        // Selecting the tab and idling lets the pager create that tab's fragment view before the
        // row is looked up.
        settings.vpSettings.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        settings.pagerAdapter.fragments[tab].getView().findViewById(R.id.llStampPosition).performClick();
        // The started intent is reused as is, so the position screen gets the same extras,
        // including which stamp type to adjust.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        StampCamera_StampPositionActivity position = Robolectric.buildActivity(StampCamera_StampPositionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return position;
    }

    /** Drags the stamp so its view's top-left lands at (x, y) of the frame. */
    private static void dragTo(TextView stamp, float x, float y) {
        // Offset from the stamp's current place to the target: a stamp at (5, 40) sent to (20, 60)
        // gives dx 15 and dy 20, so the finger moves from (100, 100) to (115, 120).
        float dx = x - stamp.getX(), dy = y - stamp.getY();
        // The helper expects the stamp to follow the finger's travel, so the down point (100, 100)
        // is arbitrary; event times rise 0, 10, 20 ms.
        stamp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        stamp.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        stamp.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void draggedTimeStampIsSavedAndCameraScreenDrawsItThere() {
        // The camera screen comes first so its laid-out preview and date stamp are the reference
        // for the position screen.
        StampCamera_MainActivity main = startCamera();
        StampCamera_StampPositionActivity position = openPosition(0);
        TextView stamp = position.txtStamp;
        // It starts where the camera screen draws it, in a frame of the preview's size.
        assertEquals(main.cameraView.getHeight(), position.flPreview.getHeight());
        assertEquals(main.txtDateStamp.getX(), stamp.getX(), 0);
        // On the camera screen the stamp's Y includes the preview's offset, while the position
        // frame starts at the preview's top, so that offset is subtracted.
        assertEquals(main.txtDateStamp.getY() - main.cameraView.getY(), stamp.getY(), 0);

        dragTo(stamp, 20, 60);
        position.findViewById(R.id.btnSave).performClick();
        assertTrue(position.isFinishing());
        assertEquals(20, StampCamera_PrefsUtils.getInt(app, "TimeStampXPosition", -1));
        // Y is stored as top plus stamp height: a stamp dragged to top 60 with height 30 is saved
        // as 90.
        assertEquals(60 + position.stampHeight, StampCamera_PrefsUtils.getInt(app, "TimeStampYPosition", -1));

        // A fresh camera screen reads the saved values and must turn the stored bottom edge back
        // into a top, then add the preview's offset.
        main = startCamera();
        assertEquals(20, main.txtDateStamp.getX(), 0);
        assertEquals(60 + main.cameraView.getY(), main.txtDateStamp.getY(), 0);
    }

    @Test
    public void verticalChoiceIsSavedAndCameraScreenShowsVerticalView() {
        StampCamera_PrefsUtils.putBoolean(app, "SignatureStampEnabled", true);
        startCamera();
        StampCamera_StampPositionActivity position = openPosition(1);
        // After choosing vertical, the view with id txtStamp is hidden while the field txtStamp is
        // visible, so the field now refers to the vertical stamp view.
        position.findViewById(R.id.rbVertical).performClick();
        assertEquals(View.GONE, position.findViewById(R.id.txtStamp).getVisibility());
        TextView stamp = position.txtStamp;
        assertEquals(View.VISIBLE, stamp.getVisibility());
        dragTo(stamp, 30, 80);
        position.findViewById(R.id.btnSave).performClick();
        assertEquals(1, StampCamera_PrefsUtils.getInt(app, "SignatureStampOrientation", 0));
        // Unlike the time stamp, the signature's X is saved as its right edge: left 30 plus the
        // stamp's width.
        assertEquals(30 + position.stampWidth, StampCamera_PrefsUtils.getInt(app, "SignatureStampXPosition", -1));
        assertEquals(80 + position.stampHeight, StampCamera_PrefsUtils.getInt(app, "SignatureTimeStampYPosition", -1));

        StampCamera_MainActivity main = startCamera();
        // The horizontal signature view is hidden and the vertical one is drawn at the dragged
        // top-left, shifted down by the preview's offset.
        assertEquals(View.GONE, main.findViewById(R.id.txtSignatureStamp).getVisibility());
        TextView vertical = (TextView) main.findViewById(R.id.txtVerticalSignatureStamp);
        assertEquals(View.VISIBLE, vertical.getVisibility());
        assertEquals(30, vertical.getX(), 0);
        assertEquals(80 + main.cameraView.getY(), vertical.getY(), 0);
    }

    @Test
    public void leavingWithoutSavingKeepsOldPlace() {
        StampCamera_PrefsUtils.putString(app, "CurrentLocation", "Paris");
        StampCamera_PrefsUtils.putInt(app, "LocationStampXPosition", 40);
        StampCamera_PrefsUtils.putInt(app, "LocationTimeStampYPosition", 120);
        StampCamera_StampPositionActivity position = openPosition(2);
        // It starts at the saved place: Y is the bottom edge.
        assertEquals(40, position.txtStamp.getX(), 0);
        assertEquals(120 - position.stampHeight, position.txtStamp.getY(), 0);

        // The drag and the orientation change happen only on screen; going back must discard both.
        dragTo(position.txtStamp, 10, 10);
        position.findViewById(R.id.rbVertical).performClick();
        position.onBackPressed();
        assertTrue(position.isFinishing());
        assertEquals(40, StampCamera_PrefsUtils.getInt(app, "LocationStampXPosition", -1));
        assertEquals(120, StampCamera_PrefsUtils.getInt(app, "LocationTimeStampYPosition", -1));
        // Backing out never writes the orientation key, not even with its default.
        assertFalse(StampCamera_PrefsUtils.containsKey(app, "LocationStampOrientation"));
    }
}
