/*
 * Runs a timestamp camera screen: a live preview with the time, signature, logo and location
 * stamps laid over it, where a capture writes the time and location text onto the photo. Settings
 * come from StampCamera_PrefsUtils, both for reading and for caching what this screen works out
 * (stamp positions, preview size, chosen resolution, geocoded address). The camera listener's
 * onCameraOpened is the hub: after a short delay it saves the camera's capabilities and calls the
 * four stamp methods, and each of those posts a runnable that measures its view and places it
 * against the preview. A Timer thread sends a message each second to the handler, which rewrites
 * the date text on the main thread. onPictureTaken hands the JPEG to DrawTextAsyncTask, which
 * draws the stamp texts off the main thread and then shows the saved file as the round thumbnail.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.LocationResult;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.services.StampCamera_LocationProvider;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.DateUtil;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_AndroidUtils;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_CommonUtilities;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view.RateThisApp;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.viewmodels.GalleryImageViewModel;
import com.otaliastudios.cameraview.AspectRatio;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.Gesture;
import com.otaliastudios.cameraview.GestureAction;
import com.otaliastudios.cameraview.SessionType;
import com.otaliastudios.cameraview.Size;
import com.otaliastudios.cameraview.SizeSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class StampCamera_MainActivity extends AppCompatActivity implements View.OnClickListener, LocationResult {
    private String TAG = StampCamera_MainActivity.class.getSimpleName();
    /**
     * Message code for the per-second tick; the handler only rewrites the date text for messages
     * whose what equals this value.
     */
    private final int TIME = 1;
    int signatureStampWidth;
    int timeStampHeight;
    /**
     * Gate for the capture button: onCameraOpened and onPictureTaken set it true, and captureImage
     * sets it false after it fires, so extra taps before the picture callback do nothing. The
     * volume-key path in dispatchKeyEvent calls capturePicture without reading it.
     */
    public boolean safeToTakePicture = false;
    int locationStampHeight;
    int locationStampWidth;
    ImageView imgCapturedImage;
    public Handler handler;
    ProgressBar imageProgress;
    public ImageView imgFlash;
    //camera stamps
    int signatureStampHeight;
    int timeStampWidth;
    /**
     * Orientation codes read from prefs: 0 picks the horizontal TextView, and any other value
     * picks the vertical one. The placement code also treats 1 as the case where the saved X is
     * the stamp's right edge.
     */
    public int signatureOrientation, timeOrientation, locationOrientation;
    /**
     * Read from "hide_stamp_while_capture" in onCameraOpened before the stamp methods run, because
     * their posted runnables use it to choose GONE or VISIBLE.
     */
    boolean isHideStamps;
    /**
     * Set true when the user turns down the location settings dialog (request code 1); after that,
     * enableLocationStamp stops making a new location provider, so the prompt is not shown again
     * on each camera open.
     */
    boolean isGPSSettingsChecked = false;
    private InterstitialAd interstitialAd;
    /**
     * SimpleDateFormat-style pattern used by the handler on each tick; onResume reloads it from
     * "TimeFormat", so a format changed in settings applies when the user comes back.
     */
    String timeFormat = "MMM dd,yyyy hh:mm:ss a";
    // Views
    CameraView cameraView;
    TextView txtDateStamp, txtSignatureStamp, txtLocationStamp;
    ImageView ivLogo, ivFullScreen;
    StampCamera_LocationProvider locationProvider;
    /**
     * Camera callbacks: opening the camera sets up the overlays, and a finished picture goes to
     * stamping and saving.
     */
    CameraListener cameraListener = new CameraListener() {
        // The work is posted 100 ms later on the camera view, so the view's width and height are
        // read after layout instead of during the open callback.
        @Override
        public void onCameraOpened(final CameraOptions cameraOptions) {
            super.onCameraOpened(cameraOptions);
            safeToTakePicture = true;
            cameraView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With options present, the supported aspect ratios and picture sizes go to
                    // prefs as Gson JSON, and the flash button is shown only when the camera lists
                    // exactly four flash modes.
                    if (cameraOptions != null) {
                        Gson gson = new Gson();
                        // An empty JSON string is logged to Crashlytics rather than stored, so the
                        // last stored list under "support_asect_ratio" stays in place.
                        String aspectsJson = gson.toJson(cameraOptions.getSupportedPictureAspectRatios());
                        if (TextUtils.isEmpty(aspectsJson)) {
                            Crashlytics.log("Aspect ratio list is null @" + StampCamera_MainActivity.class.getSimpleName());
                        } else {
                            StampCamera_PrefsUtils.putString(StampCamera_MainActivity.this.getBaseContext(), "support_asect_ratio", aspectsJson);
                        }
                        String listJson = gson.toJson(cameraOptions.getSupportedPictureSizes());
                        if (TextUtils.isEmpty(listJson)) {
                            Crashlytics.log("Size list is null @" + StampCamera_MainActivity.class.getSimpleName());
                        } else {
                            StampCamera_PrefsUtils.putString(StampCamera_MainActivity.this.getBaseContext(), "support_resolutions", listJson);
                        }
                        Collection<Flash> flashCollection = cameraOptions.getSupportedFlash();
                        if (flashCollection.size() == 4) {
                            imgFlash.setVisibility(View.VISIBLE);
                        } else {
                            imgFlash.setVisibility(View.GONE);
                        }
                    } else {
                        // With no options to go on, flash visibility falls back to facing: hidden
                        // for the front camera, shown for any other.
                        if (cameraView.getFacing().equals(Facing.FRONT)) {
                            imgFlash.setVisibility(View.GONE);
                        } else {
                            imgFlash.setVisibility(View.VISIBLE);
                        }
                    }
                    // PreviewWidth and PreviewHeight take the view's laid-out size from getWidth
                    // and getHeight; the measure(0, 0) call does not change what those return.
                    cameraView.measure(0, 0);
                    StampCamera_PrefsUtils.putInt(StampCamera_MainActivity.this, "PreviewWidth", cameraView.getWidth());
                    StampCamera_PrefsUtils.putInt(StampCamera_MainActivity.this.getBaseContext(), "PreviewHeight", cameraView.getHeight());
                    isHideStamps = StampCamera_PrefsUtils.getBoolean(StampCamera_MainActivity.this, "hide_stamp_while_capture", false);
                    // The time stamp goes first because it starts the ticker that fills its text;
                    // each of the four calls posts its own placement runnable, so the order of
                    // those runnables follows this call order.
                    enableTimeStamp();
                    enableSignatureStamp();
                    displayLogo();
                    enableLocationStamp();
                }
            }, 100);

        }

        // The picture callback opens the gate again and saves only when the storage permission
        // helper returns true; otherwise the JPEG is dropped, and request code 101 only refreshes
        // the gallery thumbnail once the permission is granted.
        @Override
        public void onPictureTaken(byte[] jpeg) {
            super.onPictureTaken(jpeg);
            safeToTakePicture = true;
            boolean canCapturePhoto = StampCamera_AndroidUtils.requestRuntimePermission(StampCamera_MainActivity.this, "Allow access to artphotoeffect and storage to capture and store photos", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            if (canCapturePhoto) {
                saveCapturedImage(jpeg);
            }
        }

        public void onShutter() {

        }

    };

    /**
     * Setup order matters: initViews must run before restoreFlashStatus because that method sets
     * imgFlash's icon, and setupCamera attaches the listener that later calls the stamp methods.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stampcamera_activity_main);

        // The interstitial is made and its first load requested at once, so it may be ready by the
        // time the settings button calls showFBInterstitial.
        this.initFBInterstitial(this);
        this.loadFBInterstitial();

        initViews();
        setupCamera();
        // The saved flash code defaults to 2, so a first launch starts with the flash on AUTO.
        int flashStatusMode = StampCamera_PrefsUtils.getInt(this, "FlashStatus", 2);
        restoreFlashStatus(cameraView, flashStatusMode);
        RateThisApp.showRateDialogIfNeeded(this);
        // When the permission helper returns false, the thumbnail is filled later by
        // onRequestPermissionsResult, which calls setGalleryImage for request code 101 after a
        // grant.
        if (StampCamera_AndroidUtils.requestRuntimePermission(this, "Allow access to storage to add stamp on photo.", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101)) {
            setGalleryImage();
        }
    }


    /**
     * Observes the gallery view model's image list for this activity's lifecycle and shows the
     * first entry's path as a circle-cropped thumbnail.
     */
    private void setGalleryImage() {
        GalleryImageViewModel galleryImageViewModel = ViewModelProviders.of(this).get(GalleryImageViewModel.class);
        galleryImageViewModel.getGalleryImageData().observe(this, new Observer<List<com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.pojo.Image>>() {
            @Override
            public void onChanged(@Nullable List<com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.pojo.Image> imageList) {
                // A null or empty list, or an activity that is finishing, leaves the thumbnail
                // unchanged, so Glide is never handed a missing path or a dying screen.
                if (imageList != null && !imageList.isEmpty() && !isFinishing()) {
                    Glide.with(getApplicationContext()).load(imageList.get(0).path).apply(new RequestOptions().circleCrop()).into(imgCapturedImage);
                }
            }
        });
    }

    /**
     * With "capture_with_volume_down" on (the default), both volume keys capture on key down and
     * both of their events are consumed, so the system volume does not change; with it off, all
     * keys go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        boolean isEnabled = StampCamera_PrefsUtils.getBoolean(this, "capture_with_volume_down", true);
        if (!isEnabled) {
            return super.dispatchKeyEvent(event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (cameraView != null) {
                        cameraView.capturePicture();
                    }
                }
                // Returning true for ACTION_UP as well keeps the key release from reaching the
                // system after the press was used for capture.
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (cameraView != null) {
                        cameraView.capturePicture();
                    }
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Sets up the location stamp: picks its view by orientation, fills its text from the current
     * or a custom location, then posts a runnable that places it over the preview. With the stamp
     * off, it hides whichever location view was picked last.
     */
    public void enableLocationStamp() {
        boolean isEnabled = StampCamera_PrefsUtils.getBoolean(this, "LocationStampEnabled", false);
        if (isEnabled) {
            // The unused orientation's view is set GONE here, so only one of the two location
            // TextViews can show at a time.
            locationOrientation = StampCamera_PrefsUtils.getInt(getBaseContext(), "LocationStampOrientation", 0);
            if (locationOrientation == 0) {
                txtLocationStamp = findViewById(R.id.txtLocationStamp);
                findViewById(R.id.txtVerticalLocationStamp).setVisibility(View.GONE);
            } else {
                txtLocationStamp = findViewById(R.id.txtVerticalLocationStamp);
                findViewById(R.id.txtLocationStamp).setVisibility(View.GONE);
            }
            txtLocationStamp.setTextSize(StampCamera_PrefsUtils.getInt(this, "LocationFontSize", 14));
            StampCamera_CommonUtilities.setTypeFace(getBaseContext(), StampCamera_PrefsUtils.getString(getBaseContext(), "LocationFontFormat", "OpenSans-Regular.ttf"), txtLocationStamp);
            // "CurrentLocationSelected" defaults to true, so without a stored choice the stamp
            // follows the device location rather than the custom text.
            boolean isFromCurrentLocation = StampCamera_PrefsUtils.getBoolean(StampCamera_MainActivity.this, "CurrentLocationSelected", true);
            if (isFromCurrentLocation) {
                // The cached address is shown at once, so the stamp has text while the location
                // fix and geocoding are still running.
                txtLocationStamp.setText(StampCamera_PrefsUtils.getString(StampCamera_MainActivity.this, "CurrentLocation", ""));
                LocationResult locationResult = new LocationResult() {
                    @Override
                    public void gotLocation(final Location location) {
                        // A null fix keeps the cached "CurrentLocation" text; a real fix always
                        // updates the stored coordinates, whether or not geocoding then succeeds.
                        if (location != null) {
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                public String doInBackground(Void... params) {
                                    // Without a network the background step returns null before
                                    // geocoding, which leads to the toast in onPostExecute.
                                    if (!StampCamera_CommonUtilities.isNetworkAvailable(getBaseContext())) {
                                        return null;
                                    }
                                    // The four booleans pick which address parts to include; by
                                    // default only the city flag is on, so the stamp shows just
                                    // the city unless other parts are enabled.
                                    return StampCamera_CommonUtilities.getAddressFromLocation(getBaseContext(), location.getLatitude(), location.getLongitude(), StampCamera_PrefsUtils.getBoolean(getBaseContext(), "AreaSelected", false), StampCamera_PrefsUtils.getBoolean(getBaseContext(), "CitySelected", true), StampCamera_PrefsUtils.getBoolean(getBaseContext(), "StateSelected", false), StampCamera_PrefsUtils.getBoolean(getBaseContext(), "CountrySelected", false));
                                }

                                @Override
                                public void onPostExecute(String address) {
                                    super.onPostExecute(address);
                                    if (address != null) {
                                        // A found address is cached as "CurrentLocation" so that
                                        // later opens and the null-fix branch can show it.
                                        StampCamera_PrefsUtils.putString(StampCamera_MainActivity.this, "CurrentLocation", address);
                                        txtLocationStamp.setText(address);
                                    } else {
                                        Toast.makeText(getBaseContext(), "Please connect to internet to update your location", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }.execute();

                            StampCamera_PrefsUtils.putDouble(StampCamera_MainActivity.this, "Longitude", location.getLongitude());
                            StampCamera_PrefsUtils.putDouble(StampCamera_MainActivity.this, "Latitude", location.getLatitude());
                        } else {
                            txtLocationStamp.setText(StampCamera_PrefsUtils.getString(StampCamera_MainActivity.this, "CurrentLocation", ""));
                        }
                    }
                };
                // After the user declines the location settings dialog, no new provider is made,
                // and the stamp keeps the cached text set above.
                if (!isGPSSettingsChecked) {
                    locationProvider = new StampCamera_LocationProvider(this, locationResult);
                    locationProvider.getCurrentLocation();
                }
            } else {
                // Custom mode shows the stored text as is and geocodes it only to store
                // coordinates; an address that cannot be resolved stores 0.0 for both latitude and
                // longitude.
                txtLocationStamp.setText(StampCamera_PrefsUtils.getString(StampCamera_MainActivity.this, "CustomLocation", ""));
                // Geocoding may block on the network, so it runs off the main thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        Address address = StampCamera_CommonUtilities.getLocationFromAddress(StampCamera_MainActivity.this, StampCamera_PrefsUtils.getString(StampCamera_MainActivity.this, "CustomLocation", ""));
                        if (address != null) {
                            StampCamera_PrefsUtils.putDouble(StampCamera_MainActivity.this, "Longitude", address.getLongitude());
                            StampCamera_PrefsUtils.putDouble(StampCamera_MainActivity.this, "Latitude", address.getLatitude());
                        } else {
                            StampCamera_PrefsUtils.putDouble(StampCamera_MainActivity.this, "Longitude", 0.0);
                            StampCamera_PrefsUtils.putDouble(StampCamera_MainActivity.this, "Latitude", 0.0);
                        }
                        return null;
                    }
                }.execute();
            }
            // Placement is posted so that it runs after the text change above; it measures the
            // stamp unconstrained and positions it against the preview's size and top offset.
            txtLocationStamp.post(new Runnable() {
                @Override
                public void run() {
                    txtLocationStamp.measure(0, 0);
                    locationStampHeight = txtLocationStamp.getMeasuredHeight();
                    locationStampWidth = txtLocationStamp.getMeasuredWidth();
                    // The default anchor is 30 px in from the preview's right and 25 px up from
                    // its bottom; the horizontal layout also subtracts the stamp's width and
                    // height. Example: a 1080x1920 preview and a 300x50 stamp give a default X of
                    // 750 and a default Y of 1845.
                    int defaultWidth = cameraView.getWidth() - 30;
                    int defaultHeight = cameraView.getHeight() - 25;
                    if (locationOrientation == 0) {
                        defaultWidth = defaultWidth - locationStampWidth;
                        defaultHeight = defaultHeight - locationStampHeight;
                    } else
                        defaultWidth = defaultWidth - locationStampWidth;

                    // A stored position wins over the default; Y is kept under the key
                    // "LocationTimeStampYPosition".
                    int lastSavedXPos = StampCamera_PrefsUtils.getInt(getBaseContext(), "LocationStampXPosition", defaultWidth);
                    int lastSavedYPos = StampCamera_PrefsUtils.getInt(getBaseContext(), "LocationTimeStampYPosition", defaultHeight);
                    // For any orientation other than 1, an X that would push the stamp past the
                    // preview's right edge is pulled back to width minus stamp width. Example:
                    // width 1080, stamp 300, saved X 900 becomes 900 - (900 + 300 - 1080) = 780.
                    if (locationOrientation != 1)
                        if (lastSavedXPos + locationStampWidth > cameraView.getWidth())
                            lastSavedXPos = lastSavedXPos - (lastSavedXPos + locationStampWidth - cameraView.getWidth());

                    // The possibly clamped values and the defaults are written back, so the next
                    // open starts from the same spot.
                    StampCamera_PrefsUtils.putInt(getBaseContext(), "LocationStampXPosition", lastSavedXPos);
                    StampCamera_PrefsUtils.putInt(getBaseContext(), "LocationTimeStampYPosition", lastSavedYPos);
                    // The stored Y is treated as the stamp's bottom edge relative to the preview:
                    // the stamp's height is taken off and the preview's own Y is added to get
                    // screen coordinates.
                    int y = lastSavedYPos - locationStampHeight + (int) cameraView.getY();
                    int x = lastSavedXPos;
                    // In orientation 1 the stored X is the right edge, so the stamp's width is
                    // taken off to get its left edge.
                    if (locationOrientation == 1)
                        x = x - locationStampWidth;
                    txtLocationStamp.setY(y);
                    txtLocationStamp.setX(x);
                    txtLocationStamp.setTextColor(StampCamera_PrefsUtils.getInt(StampCamera_MainActivity.this, "LocationStampColor", Color.parseColor("#FADC4F")));
                    // A stamp hidden by the hide-while-capture option is still placed and
                    // coloured; only its visibility changes.
                    if (isHideStamps) {
                        txtLocationStamp.setVisibility(View.GONE);
                    } else
                        txtLocationStamp.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // With the stamp turned off, only the view chosen by initViews or an earlier call is
            // hidden; the other orientation's view is left as it is.
            txtLocationStamp.setVisibility(View.GONE);
        }
    }


    /**
     * Sets up the signature stamp from prefs (view by orientation, font, size, text) and posts a
     * runnable that places it over the preview, or hides it when the stamp is off.
     */
    public void enableSignatureStamp() {
        boolean signatureStampEnabled = StampCamera_PrefsUtils.getBoolean(this, "SignatureStampEnabled", false);
        if (signatureStampEnabled) {
            signatureOrientation = StampCamera_PrefsUtils.getInt(getBaseContext(), "SignatureStampOrientation", 0);
            if (signatureOrientation == 0) {
                txtSignatureStamp = findViewById(R.id.txtSignatureStamp);
                findViewById(R.id.txtVerticalSignatureStamp).setVisibility(View.GONE);
            } else {
                txtSignatureStamp = findViewById(R.id.txtVerticalSignatureStamp);
                findViewById(R.id.txtSignatureStamp).setVisibility(View.GONE);
            }
            // The typeface is set before the text size and text, and all three before the posted
            // measure, so the measured size matches what is drawn.
            StampCamera_CommonUtilities.setTypeFace(getBaseContext(), StampCamera_PrefsUtils.getString(getBaseContext(), "SignatureFontFormat", "OpenSans-Regular.ttf"), txtSignatureStamp);
            txtSignatureStamp.setTextSize(StampCamera_PrefsUtils.getInt(this, "SignatureFontSize", 14));
            txtSignatureStamp.setText(StampCamera_PrefsUtils.getString(this, "SignatureStampText", "Signature"));

            txtSignatureStamp.post(new Runnable() {
                @Override
                public void run() {
                    txtSignatureStamp.measure(0, 0);
                    signatureStampHeight = txtSignatureStamp.getMeasuredHeight();
                    signatureStampWidth = txtSignatureStamp.getMeasuredWidth();
                    // Defaults mirror the location stamp but sit 40 px further from one edge: up
                    // for horizontal, left for vertical. Example: a 1080x1920 preview and a 300x50
                    // horizontal stamp give X 750 and Y 1920 - 25 - 50 - 40 = 1805.
                    int defaultWidth = cameraView.getWidth() - 30;
                    int defaultHeight = cameraView.getHeight() - 25;
                    if (signatureOrientation == 0) {
                        defaultWidth = defaultWidth - signatureStampWidth;
                        defaultHeight = defaultHeight - signatureStampHeight - 40;
                    } else
                        defaultWidth = defaultWidth - signatureStampWidth - 40;
                    // Unlike the location stamp, a stored X here is not clamped to the preview
                    // width before it is written back and used.
                    int lastSavedXPos = StampCamera_PrefsUtils.getInt(StampCamera_MainActivity.this, "SignatureStampXPosition", defaultWidth);
                    int lastSavedYPos = StampCamera_PrefsUtils.getInt(StampCamera_MainActivity.this, "SignatureTimeStampYPosition", defaultHeight);
                    StampCamera_PrefsUtils.putInt(StampCamera_MainActivity.this.getBaseContext(), "SignatureStampXPosition", lastSavedXPos);
                    StampCamera_PrefsUtils.putInt(StampCamera_MainActivity.this.getBaseContext(), "SignatureTimeStampYPosition", lastSavedYPos);

                    // As with the other text stamps, the stored Y is the bottom edge relative to
                    // the preview, and in orientation 1 the stored X is the right edge.
                    int y = lastSavedYPos - signatureStampHeight + (int) cameraView.getY();
                    int x = lastSavedXPos;
                    if (signatureOrientation == 1)
                        x = x - signatureStampWidth;

                    txtSignatureStamp.setY(y);
                    txtSignatureStamp.setX(x);
                    txtSignatureStamp.setTextColor(StampCamera_PrefsUtils.getInt(StampCamera_MainActivity.this, "SignatureStampColor", Color.parseColor("#FADC4F")));
                    if (isHideStamps) {
                        txtSignatureStamp.setVisibility(View.GONE);
                    } else
                        txtSignatureStamp.setVisibility(View.VISIBLE);
                }
            });
        } else {
            txtSignatureStamp.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stored logo bitmap when "tag_add_logo" is on and posts its placement; otherwise it
     * hides the logo view.
     */
    public void displayLogo() {
        boolean isAddTagEnabled = StampCamera_PrefsUtils.getBoolean(this, "tag_add_logo", false);
        if (isAddTagEnabled) {
            ivLogo.setImageBitmap(StampCamera_PrefsUtils.getBitmap(this, "tag_logo"));
            ivLogo.post(new Runnable() {
                @Override
                public void run() {
                    ivLogo.measure(0, 0);
                    // The default puts the logo's top edge so that its bottom sits 25 px above the
                    // preview's bottom, with X 30 px from the left.
                    int defaultHeight = cameraView.getHeight() - ivLogo.getMeasuredHeight() - 25;
                    int lastSavedXPos = StampCamera_PrefsUtils.getInt(getBaseContext(), "LogoXPosition", 30);
                    int lastSavedYPos = StampCamera_PrefsUtils.getInt(getBaseContext(), "LogoYPosition", defaultHeight);
                    StampCamera_PrefsUtils.putInt(getBaseContext(), "LogoXPosition", lastSavedXPos);
                    StampCamera_PrefsUtils.putInt(getBaseContext(), "LogoYPosition", lastSavedYPos);
                    // Unlike the text stamps, the logo's stored Y is its top edge: only the
                    // preview's Y offset is added, and no height is taken off.
                    ivLogo.setY((int) (lastSavedYPos + cameraView.getY()));
                    ivLogo.setX(lastSavedXPos);
                    if (isHideStamps) {
                        ivLogo.setVisibility(View.GONE);
                    } else
                        ivLogo.setVisibility(View.VISIBLE);
                }
            });
        } else {
            ivLogo.setVisibility(View.GONE);
        }

    }


    /**
     * Sets up the time stamp, which is on by default: picks its view, fills the text at once,
     * restarts the ticker, and posts its placement against the preview.
     */
    public void enableTimeStamp() {
        boolean isEnabled = StampCamera_PrefsUtils.getBoolean(this, "TimeStampEnabled", true);
        if (isEnabled) {
            // The orientation is read again here so that a change made in settings since initViews
            // picks the matching view.
            timeOrientation = StampCamera_PrefsUtils.getInt(getBaseContext(), "TimeStampOrientation", 0);
            if (timeOrientation == 0) {
                txtDateStamp = findViewById(R.id.txtDateStamp);
                findViewById(R.id.txtVerticalDateStamp).setVisibility(View.GONE);
            } else {
                txtDateStamp = findViewById(R.id.txtVerticalDateStamp);
                findViewById(R.id.txtDateStamp).setVisibility(View.GONE);
            }
            // One message is sent at once so the text is filled before the posted measure runs;
            // the handler is set up in the instance initializer, so it exists by now.
            handler.sendMessage(handler.obtainMessage(TIME));
            StampCamera_CommonUtilities.setTypeFace(getBaseContext(), StampCamera_PrefsUtils.getString(getBaseContext(), "TimeFontFormat", "OpenSans-Regular.ttf"), txtDateStamp);
            txtDateStamp.setTextSize(StampCamera_PrefsUtils.getInt(this, "TimeFontSize", 14));
            // Each call replaces the previous Timer, so a reopen of the camera keeps one
            // once-a-second sender; onDestroy cancels it.
            startTimer();
            // Measures the date text after it has been filled and places it with the same
            // bottom-edge and right-edge rules as the other text stamps.
            txtDateStamp.post(new Runnable() {
                @Override
                public void run() {
                    txtDateStamp.measure(0, 0);
                    timeStampHeight = txtDateStamp.getMeasuredHeight();
                    timeStampWidth = txtDateStamp.getMeasuredWidth();
                    int defaultWidth = cameraView.getWidth() - 30;
                    // Only the horizontal layout subtracts the stamp width from the default X; the
                    // vertical layout then takes the width off in the placement step, so both
                    // defaults end at the same on-screen left edge.
                    if (timeOrientation == 0)
                        defaultWidth = defaultWidth - timeStampWidth;
                    int defaultHeight = cameraView.getHeight() - 25;
                    int lastSavedXPos = StampCamera_PrefsUtils.getInt(StampCamera_MainActivity.this, "TimeStampXPosition", defaultWidth);
                    int lastSavedYPos = StampCamera_PrefsUtils.getInt(StampCamera_MainActivity.this, "TimeStampYPosition", defaultHeight);
                    StampCamera_PrefsUtils.putInt(StampCamera_MainActivity.this.getBaseContext(), "TimeStampXPosition", lastSavedXPos);
                    StampCamera_PrefsUtils.putInt(StampCamera_MainActivity.this.getBaseContext(), "TimeStampYPosition", lastSavedYPos);

                    int y = lastSavedYPos - timeStampHeight + (int) cameraView.getY();
                    int x = lastSavedXPos;
                    if (timeOrientation == 1)
                        x = x - timeStampWidth;
                    txtDateStamp.setX(x);
                    txtDateStamp.setY(y);
                    txtDateStamp.setTextColor(StampCamera_PrefsUtils.getInt(StampCamera_MainActivity.this, "TimeStampColor", Color.parseColor("#FADC4F")));
                    if (isHideStamps) {
                        txtDateStamp.setVisibility(View.GONE);
                    } else {
                        txtDateStamp.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // With the time stamp off, the view is hidden, but a ticker started by an earlier call
            // keeps running until onDestroy.
            txtDateStamp.setVisibility(View.GONE);
        }

    }


    int count = 0;

    Timer timer;

    /**
     * Cancels any earlier Timer before scheduling a new one, so repeated camera opens never leave
     * two tickers sending messages.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage(TIME));
            }
        };
        // The first message is sent with no delay and then one every 1000 ms on the Timer's own
        // thread; the handler moves the text update onto its looper's thread.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);// period 1 second
    }

    {
        // The handler is created in an instance initializer, so it exists before onCreate and
        // binds to the looper of the thread that constructs the activity.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each tick formats the current time with timeFormat and writes it to whichever
                // date view txtDateStamp points at now.
                if (msg.what == TIME) {
                    txtDateStamp.setText(DateUtil.format(timeFormat));

                }
            }
        };
    }

    /**
     * Finds the preview and sets pinch to zoom, tap to focus with a marker and picture-only
     * sessions; the listener added here drives overlay setup and saving.
     */
    private void setupCamera() {

        cameraView = findViewById(R.id.camera);
        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM); // Pinch to zoom!
        cameraView.mapGesture(Gesture.TAP, GestureAction.FOCUS_WITH_MARKER); // Tap to focus!
        cameraView.setSessionType(SessionType.PICTURE);
        cameraView.addCameraListener(cameraListener);


    }


    /**
     * Wires click handling for the toolbar buttons and picks the first stamp views by saved
     * orientation, so the stamp fields are non-null before the camera opens or a stamp method
     * hides them.
     */
    private void initViews() {

        ivFullScreen = findViewById(R.id.ivFullScreen);
        ivFullScreen.setOnClickListener(this);
        imgCapturedImage = findViewById(R.id.imgCapturedImage);
        imgCapturedImage.setOnClickListener(this);
        imgFlash = findViewById(R.id.imgFlash);
        imgFlash.setOnClickListener(this);
        findViewById(R.id.imgFlipCamera).setOnClickListener(this);
        findViewById(R.id.imgCapture).setOnClickListener(this);
        findViewById(R.id.imgSettings).setOnClickListener(this);

        // The same orientation rule as the stamp methods: 0 picks the horizontal view and any
        // other value picks the vertical one.
        timeOrientation = StampCamera_PrefsUtils.getInt(getBaseContext(), "TimeStampOrientation", 0);
        if (timeOrientation == 0) {
            txtDateStamp = findViewById(R.id.txtDateStamp);
        } else {
            txtDateStamp = findViewById(R.id.txtVerticalDateStamp);
        }

        signatureOrientation = StampCamera_PrefsUtils.getInt(getBaseContext(), "SignatureStampOrientation", 0);
        if (signatureOrientation == 0) {
            txtSignatureStamp = findViewById(R.id.txtSignatureStamp);
        } else {
            txtSignatureStamp = findViewById(R.id.txtVerticalSignatureStamp);
        }

        ivLogo = findViewById(R.id.ivLogo);

        locationOrientation = StampCamera_PrefsUtils.getInt(getBaseContext(), "LocationStampOrientation", 0);
        if (locationOrientation == 0) {
            txtLocationStamp = findViewById(R.id.txtLocationStamp);
        } else {
            txtLocationStamp = findViewById(R.id.txtVerticalLocationStamp);
        }
        imageProgress = findViewById(R.id.imageProgress);
    }

    /**
     * Takes the current text of the date and location views at this moment, so the saved photo
     * gets the text shown when the picture arrived, not when the task runs.
     */
    public void saveCapturedImage(byte[] bytes) {
        DrawTextAsyncTask drawTextAsyncTask = new DrawTextAsyncTask(bytes, (txtDateStamp.getText() != null ? txtDateStamp.getText().toString() : ""), (txtLocationStamp.getText() != null ? txtLocationStamp.getText().toString() : ""));
        drawTextAsyncTask.execute();
    }

    /**
     * Request code 101 is the one both permission prompts use; only a first result of
     * PERMISSION_GRANTED loads the thumbnail, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setGalleryImage();
            }
        }
    }

    /**
     * Refreshes the time format and installs the saved picture-size selector before start, so a
     * resolution chosen in settings applies to the session that opens here.
     */
    @Override
    public void onResume() {
        super.onResume();
        timeFormat = StampCamera_PrefsUtils.getString(StampCamera_MainActivity.this, "TimeFormat", "MMM dd,yyyy hh:mm:ss a");
        setCameraResolution();
        cameraView.start();
        // The full-screen icon is tinted to match whether the saved ratio and size are the
        // full-screen pair.
        if (isFullScreenResolution()) {
            ivFullScreen.setColorFilter(Color.parseColor("#FADC4F"));
        } else {
            ivFullScreen.setColorFilter(Color.WHITE);
        }
    }

    /**
     * Stops the camera; onResume starts it again, and each start leads back to onCameraOpened and
     * its stamp setup.
     */
    @Override
    public void onPause() {
        super.onPause();
        cameraView.stop();
    }

    /**
     * Destroys the camera and cancels the ticker before the superclass call, so no more tick
     * messages arrive after the activity is gone.
     */
    @Override
    public void onDestroy() {
        cameraView.destroy();
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The capture button has its own path with the press animation and the capture gate; every
     * other registered view goes to clickedView.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgCapture) {
            captureImage(view);
        } else
            clickedView(view);
    }


    /**
     * Creates the interstitial from the ad unit string resource; errors are only logged.
     */
    private void initFBInterstitial(Context context) {
        this.interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.interstitial_fb1));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("dd", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // After an ad is closed, another one is loaded, so the next settings visit can show
            // one.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFBInterstitial();
            }
        });
    }

    /**
     * The load request is skipped while an ad is already loaded, so a ready ad is not replaced.
     */
    private void loadFBInterstitial() {
        if (this.interstitialAd != null && !this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.loadAd();
        }
    }

    /**
     * Shows the ad only when it is loaded; otherwise nothing happens.
     */
    public void showFBInterstitial() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Routes button taps other than capture by view id; ids with no case are ignored.
     */
    private void clickedView(View v) {
        switch (v.getId()) {
            case R.id.imgFlash:
                toggleFlash(cameraView);
                break;
            // After the facing changes, the size selector is put in place again so that it chooses
            // for the new camera; the icon spins for 1000 ms either way.
            case R.id.imgFlipCamera:
                if (cameraView != null) {
                    cameraView.toggleFacing();
                    setCameraResolution();
                }
                ObjectAnimator objectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(this,
                        R.animator.flip_animation);
                objectAnimator.setTarget(findViewById(R.id.imgFlipCamera));
                objectAnimator.setDuration(1000);
                objectAnimator.start();
                break;
            // Opens any app that can view images, with FLAG_ACTIVITY_NEW_TASK; when none resolves,
            // the user sees a toast and the case is logged.
            case R.id.imgCapturedImage:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "No Application found to select image.", Toast.LENGTH_LONG).show();
                    Crashlytics.log("No Application found to select image.");
                }
                break;
            // The settings activity is started first and the interstitial shown after it, if one
            // is loaded.
            case R.id.imgSettings:
                startActivity(new Intent(StampCamera_MainActivity.this, StampCamera_StampSettingsActivity.class));
                this.showFBInterstitial();
                break;
            // Switches between the full-screen pair and the 3:4 pair; the icon is re-tinted here
            // whether or not the switch stored anything.
            case R.id.ivFullScreen:
                if (isFullScreenResolution()) {
                    setStandardAspectRatio();
                    ivFullScreen.setColorFilter(Color.WHITE);
                } else {
                    setFullScreenResolution();
                    ivFullScreen.setColorFilter(Color.parseColor("#FADC4F"));
                }
                break;
        }
    }

    /**
     * Plays the press animation and a 200 ms overlay flash on every tap; the picture is requested
     * only when the camera view exists and the gate is open.
     */
    private void captureImage(View v) {
        scaleAnimation(v, 0.9f, 1f);
        final View captureView = findViewById(R.id.viewCapture);
        captureView.setVisibility(View.VISIBLE);
        captureView.postDelayed(new Runnable() {
            @Override
            public void run() {
                captureView.setVisibility(View.GONE);
            }
        }, 200);
        if (cameraView != null && safeToTakePicture) {
            cameraView.capturePicture();
            RateThisApp.onCreate(this);
            // The gate stays closed until onPictureTaken or the next onCameraOpened sets it true.
            safeToTakePicture = false;
        }
    }

    /**
     * Scales the view from start to end on both axes about its centre over 200 ms; fillAfter keeps
     * it at the end scale afterwards.
     */
    private void scaleAnimation(View v, Float start, Float end) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(start, end, start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(200);
        v.startAnimation(scaleAnimation);
    }

    /**
     * Installs a picture-size selector from the saved size and aspect ratio; without a saved size
     * the camera view's current selector is left as it is.
     */
    private void setCameraResolution() {
        Size savedSize = StampCamera_PrefsUtils.getSavedObjectFromPreference(this, "selected_resolutions", Size.class);
        AspectRatio aspectRatio = StampCamera_PrefsUtils.getSavedObjectFromPreference(this, "selected_asect_ratio", AspectRatio.class);
        // The selector runs later, when the camera picks a size, so facing and options are read at
        // that time and not when it is installed.
        if (savedSize != null) {
            cameraView.setPictureSize(new SizeSelector() {
                @NonNull
                @Override
                public List<Size> select(@NonNull List<Size> sizes) {
                    // The back camera is offered only the saved size.
                    if (cameraView.getFacing() == Facing.BACK) {
                        ArrayList<Size> savedSizeList = new ArrayList<>();
                        savedSizeList.add(savedSize);
                        return savedSizeList;
                    } else {
                        // The front camera gets its supported sizes that match the saved aspect
                        // ratio, in reverse of Size's natural order.
                        ArrayList<Size> supportedList = new ArrayList<>();
                        CameraOptions options = cameraView.getCameraOptions();
                        ArrayList<Size> supportedSizeList = new ArrayList<>();
                        if (options != null) {
                            supportedSizeList = new ArrayList<>(options.getSupportedPictureSizes());
                        }
                        for (Size sizeData : supportedSizeList) {
                            if (aspectRatio != null && aspectRatio.matches(sizeData)) {
                                supportedList.add(sizeData);
                            }
                        }
                        // When nothing matches, or no aspect ratio is saved, all supported sizes
                        // are offered in the same reversed order; with no options the list is
                        // empty.
                        if (supportedList.isEmpty()) {
                            Collections.sort(supportedSizeList);
                            Collections.reverse(supportedSizeList);
                            supportedList = supportedSizeList;
                        } else {
                            Collections.sort(supportedList);
                            Collections.reverse(supportedList);
                        }
                        return supportedList;
                    }
                }
            });
        }
    }

    /**
     * Stores the full-screen ratio and size as the selection, resets the stamp positions, and
     * restarts the camera; when either value is null nothing changes.
     */
    private void setFullScreenResolution() {
        AspectRatio fullScreenAspectRatio = getFullScreenAspectRatio();
        Size fullScreenSize = getFullScreenResolution(fullScreenAspectRatio);
        if (fullScreenAspectRatio != null && fullScreenSize != null) {
            StampCamera_PrefsUtils.saveObjectToSharedPreference(this, "selected_asect_ratio", fullScreenAspectRatio);
            StampCamera_PrefsUtils.saveObjectToSharedPreference(this, "selected_resolutions", fullScreenSize);
            // Stamp positions are stored relative to the preview, so they are reset whenever the
            // preview's shape may change.
            StampCamera_CommonUtilities.resetStampPosition(this);
            setCameraResolution();
            // Stop and then start make the camera open again with the new selector; the reopen
            // also runs onCameraOpened, which places the stamps again.
            cameraView.stop();
            cameraView.start();
        }
    }

    /**
     * Picks the top-ranked supported size with a 3:4 ratio and stores it as the selection; with no
     * options or no match nothing is stored and the camera is not restarted.
     */
    private void setStandardAspectRatio() {
        AspectRatio mAspectRatio = AspectRatio.of(3, 4);
        List<Size> mAvailableResolutionList = new ArrayList<>();
        CameraOptions options = cameraView.getCameraOptions();
        if (options != null) {
            List<Size> availableResolutions = new ArrayList<>(options.getSupportedPictureSizes());
            for (Size availableSize : availableResolutions) {
                if (mAspectRatio.matches(availableSize)) {
                    mAvailableResolutionList.add(availableSize);
                }
            }
            // After sort and reverse, the first element is the one ranked last by Size's natural
            // order.
            if (!mAvailableResolutionList.isEmpty()) {
                Collections.sort(mAvailableResolutionList);
                Collections.reverse(mAvailableResolutionList);
                StampCamera_PrefsUtils.saveObjectToSharedPreference(this, "selected_asect_ratio", mAspectRatio);
                StampCamera_PrefsUtils.saveObjectToSharedPreference(this, "selected_resolutions", mAvailableResolutionList.get(0));
                StampCamera_CommonUtilities.resetStampPosition(this);
                setCameraResolution();
                cameraView.stop();
                cameraView.start();
            }
        }
    }

    /**
     * Gives true only when both the stored ratio and the stored size equal the computed
     * full-screen pair; a null in the computed pair gives false.
     */
    private boolean isFullScreenResolution() {
        AspectRatio fullScreenAspectRatio = getFullScreenAspectRatio();
        Size fullScreenSize = getFullScreenResolution(fullScreenAspectRatio);
        AspectRatio savedAspectRatio = StampCamera_PrefsUtils.getSavedObjectFromPreference(this, "selected_asect_ratio", AspectRatio.class);
        Size savedResolutions = StampCamera_PrefsUtils.getSavedObjectFromPreference(this, "selected_resolutions", Size.class);
        if (fullScreenAspectRatio != null && fullScreenSize != null) {
            if (fullScreenAspectRatio.equals(savedAspectRatio) && fullScreenSize.equals(savedResolutions)) {
                return true;
            } else return false;
        } else return false;
    }

    /**
     * Returns the cached full-screen ratio, or else works it out from the display and the camera's
     * supported ratios and caches it.
     */
    private AspectRatio getFullScreenAspectRatio() {
        AspectRatio savedAspectRatio = StampCamera_PrefsUtils.getSavedObjectFromPreference(this, "selected_full_screen_asect_ratio", AspectRatio.class);
        if (savedAspectRatio != null) {
            return savedAspectRatio;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The candidate is the display's width-to-height pixel ratio, and 9:16 is the
            // fallback.
            AspectRatio fullScreenAspectRatio = AspectRatio.of(metrics.widthPixels, metrics.heightPixels);
            AspectRatio aspectRatio16_9 = AspectRatio.of(9, 16);
            // Without camera options it returns null and caches nothing, so a later call can try
            // again once the camera is open.
            if (cameraView.getCameraOptions() == null) {
                return null;
            }
            Set<AspectRatio> ratios = cameraView.getCameraOptions().getSupportedPictureAspectRatios();
            // Fall back to 9:16 when the screen ratio is not supported
            if (!ratios.contains(fullScreenAspectRatio)) {
                if (ratios.contains(aspectRatio16_9)) {
                    fullScreenAspectRatio = aspectRatio16_9;
                } else {
                    fullScreenAspectRatio = null;
                }
            }
            // The result is cached even when no ratio was found, which is the null case.
            StampCamera_PrefsUtils.saveObjectToSharedPreference(this, "selected_full_screen_asect_ratio", fullScreenAspectRatio);
            return fullScreenAspectRatio;
        }
    }

    /**
     * Returns the cached full-screen size, or else the top-ranked supported size matching the
     * given ratio, caching it only when one is found.
     */
    private Size getFullScreenResolution(AspectRatio fullScreenAspectRatio) {
        Size savedSize = StampCamera_PrefsUtils.getSavedObjectFromPreference(this, "selected_full_screen_resolutions", Size.class);
        if (savedSize != null) {
            return savedSize;
        } else {
            List<Size> mAvailableResolutionList = new ArrayList<>();
            CameraOptions options = cameraView.getCameraOptions();
            // With no camera options it returns null, and nothing is cached.
            if (options == null) {
                return null;
            }
            List<Size> availableResolutions = new ArrayList<>(options.getSupportedPictureSizes());
            for (Size availableSize : availableResolutions) {
                if (fullScreenAspectRatio != null && fullScreenAspectRatio.matches(availableSize)) {
                    mAvailableResolutionList.add(availableSize);
                }
            }
            // A null ratio matches nothing, so it ends here with null.
            if (mAvailableResolutionList.isEmpty()) {
                savedSize = null;
            } else {
                Collections.sort(mAvailableResolutionList);
                Collections.reverse(mAvailableResolutionList);
                savedSize = mAvailableResolutionList.get(0);
                StampCamera_PrefsUtils.saveObjectToSharedPreference(this, "selected_full_screen_resolutions", savedSize);
            }
            return savedSize;
        }
    }

    // flags for flash status 1 for ON, 0 for off and 2 for auto
    private void toggleFlash(CameraView cameraView) {
        // The cycle is OFF to ON to AUTO to OFF; TORCH counts as AUTO and goes to OFF. Any mode
        // that reaches default keeps the flash as it was but still stores code 0.
        if (cameraView != null) {
            int flashStatusMode = 0;
            switch (cameraView.getFlash()) {
                case OFF:
                    cameraView.setFlash(Flash.ON);
                    imgFlash.setImageResource(R.drawable.ic_flash_on_white);
                    flashStatusMode = 1;
                    break;
                case ON:
                    cameraView.setFlash(Flash.AUTO);
                    imgFlash.setImageResource(R.drawable.ic_flash_auto_white);
                    flashStatusMode = 2;
                    break;
                case TORCH:
                case AUTO:
                    cameraView.setFlash(Flash.OFF);
                    imgFlash.setImageResource(R.drawable.ic_flash_off_white);
                    break;
                default:
                    break;
            }
            StampCamera_PrefsUtils.putInt(this, "FlashStatus", flashStatusMode);
        }
    }

    /**
     * Applies a stored flash code to both the camera and the icon; codes other than 0, 1 and 2
     * leave both as they are.
     */
    public void restoreFlashStatus(CameraView cameraView, int prevFlashMode) {
        if (cameraView != null) {
            switch (prevFlashMode) {
                case 0:
                    cameraView.setFlash(Flash.OFF);
                    imgFlash.setImageResource(R.drawable.ic_flash_off_white);
                    break;
                case 1:
                    cameraView.setFlash(Flash.ON);
                    imgFlash.setImageResource(R.drawable.ic_flash_on_white);
                    break;
                case 2:
                    cameraView.setFlash(Flash.AUTO);
                    imgFlash.setImageResource(R.drawable.ic_flash_auto_white);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Request code 1 is the location settings dialog: on OK the existing provider is asked for a
     * fix again, and any other result shows a toast and stops further provider attempts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1: result of the location settings dialog
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (locationProvider != null) {
                    locationProvider.getCurrentLocation();
                }
            } else {
                Toast.makeText(this, R.string.please_enable_gps_to_update_locatioon, Toast.LENGTH_LONG).show();
                isGPSSettingsChecked = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Required by LocationResult but empty: location updates come through the anonymous
     * LocationResult in enableLocationStamp instead.
     */
    @Override
    public void gotLocation(Location location) {

    }


    /**
     * Draws the time and location texts onto the JPEG in the background and shows the saved file
     * as the thumbnail; the progress bar is visible while it runs.
     */
    public class DrawTextAsyncTask extends AsyncTask {
        String filePath;
        byte[] bytes;
        String timeStamp, locationStamp;

        /**
         * The texts are taken in by the caller when the task is built, not read from the views
         * later.
         */
        public DrawTextAsyncTask(byte[] bytes, String timeStamp, String locationStamp) {
            this.bytes = bytes;
            this.timeStamp = timeStamp;
            this.locationStamp = locationStamp;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            imageProgress.setVisibility(View.VISIBLE);
        }

        /**
         * filePath is set from drawText's result; when that is null the thumbnail stays as it was.
         */
        @Override
        public Object doInBackground(Object[] params) {
            filePath = StampCamera_CommonUtilities.drawText(StampCamera_MainActivity.this, bytes, timeStamp, locationStamp);
            return null;
        }

        /**
         * Runs on the main thread: hides the progress bar, then loads the new file as a
         * circle-cropped thumbnail when a path came back.
         */
        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            imageProgress.setVisibility(View.GONE);
            if (filePath != null) {
                Glide.with(getApplicationContext()).load(filePath).apply(new RequestOptions().circleCrop()).into(imgCapturedImage);
            }
        }
    }
}
