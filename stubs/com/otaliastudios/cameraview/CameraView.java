// Stand-in for com.otaliastudios.cameraview.CameraView (CameraView 1.x), not served here.
// A camera is a device: this view opens a pretend back or front camera that offers a phone's
// picture sizes (given as the user holds the phone, portrait) and flash modes, and takes a plain
// grey JPEG of the picture size the SizeSelector picks.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class CameraView extends FrameLayout {
    private static final List<Size> BACK_SIZES = Arrays.asList(new Size(3000, 4000), new Size(2448, 3264),
            new Size(1536, 2048), new Size(960, 1280), new Size(480, 640), new Size(2160, 3840),
            new Size(1080, 1920), new Size(720, 1280), new Size(2448, 2448));
    private static final List<Size> FRONT_SIZES = Arrays.asList(new Size(1536, 2048), new Size(960, 1280),
            new Size(480, 640), new Size(1080, 1920), new Size(720, 1280));

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private final Map<Gesture, GestureAction> gestures = new EnumMap<>(Gesture.class);
    private SessionType sessionType = SessionType.PICTURE;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private SizeSelector pictureSizeSelector;
    private CameraOptions options;
    private boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No preview frames here: a dark surface stands for the preview.
        setBackgroundColor(Color.DKGRAY);
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    /**
     * Gestures are only stored here, unlike CameraView, which zooms or focuses on them.
     */
    public void mapGesture(Gesture gesture, GestureAction action) {
        gestures.put(gesture, action);
    }

    /**
     * The session type is only stored; no video is ever recorded here.
     */
    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public void setPictureSize(SizeSelector selector) {
        pictureSizeSelector = selector;
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public Facing getFacing() {
        return facing;
    }

    /** Switches between the back and front camera, reopening it when it is running. */
    public Facing toggleFacing() {
        facing = facing == Facing.BACK ? Facing.FRONT : Facing.BACK;
        if (started) {
            stop();
            start();
        }
        return facing;
    }

    /** Options of the last opened camera; null before the first start(). */
    public CameraOptions getCameraOptions() {
        return options;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        if (facing == Facing.BACK) {
            options = new CameraOptions(BACK_SIZES, EnumSet.allOf(Flash.class));
        } else {
            options = new CameraOptions(FRONT_SIZES, EnumSet.of(Flash.OFF));
        }
        final CameraOptions opened = options;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && options == opened) {
                    for (CameraListener listener : new ArrayList<>(listeners)) {
                        listener.onCameraOpened(opened);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    /** Closes the camera for good: nothing more reaches the listeners. */
    public void destroy() {
        stop();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    /** Takes a picture while the camera is open; the JPEG reaches onPictureTaken on the main thread. */
    public void capturePicture() {
        if (!started) {
            return;
        }
        final Size size = selectPictureSize();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.GRAY);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                bitmap.recycle();
                byte[] jpeg = out.toByteArray();
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onPictureTaken(jpeg);
                }
            }
        });
    }

    // The first size the selector returns that this camera supports, else the largest one.
    private Size selectPictureSize() {
        List<Size> supported = new ArrayList<>(options.getSupportedPictureSizes());
        if (pictureSizeSelector != null) {
            List<Size> picked = pictureSizeSelector.select(new ArrayList<>(supported));
            if (picked != null) {
                for (Size size : picked) {
                    if (supported.contains(size)) {
                        return size;
                    }
                }
            }
        }
        return Collections.max(supported);
    }
}
