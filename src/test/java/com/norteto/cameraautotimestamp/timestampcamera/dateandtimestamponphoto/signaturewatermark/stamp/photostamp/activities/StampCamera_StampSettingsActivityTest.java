/*
 * Exercises the four tabs of the stamp settings screen: time stamp, signature, location and
 * camera, reached by index 0 to 3. Each test builds a fresh screen, clicks rows in the chosen
 * tab's fragment and answers the dialogs they open. It then checks the default shared preferences
 * and the row texts. AsyncTasks run on the calling thread, and the Geocoder is replaced by
 * FedGeocoder, whose static address list setUp empties, so location lookups give exactly what a
 * test feeds in. Location permission, GPS state, last fix and network are set per test through
 * Robolectric shadows.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.DateUtil;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;
import com.otaliastudios.cameraview.AspectRatio;
import com.otaliastudios.cameraview.Size;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FedGeocoder is installed as the shadow of every Geocoder created while these tests run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StampCamera_StampSettingsActivityTest.FedGeocoder.class)
public class StampCamera_StampSettingsActivityTest {

    /** The phone's geocoder: answers what the test gives it. */
    @Implements(Geocoder.class)
    public static class FedGeocoder {
        /**
         * Static, so every Geocoder sees the same list; an empty list stands for a lookup that
         * finds nothing.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored; the very list held in addresses is returned.
            return addresses;
        }
    }

    private Application app;
    private SharedPreferences prefs;
    private StampCamera_StampSettingsActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tests read here the keys that StampCamera_PrefsUtils and the screens write, so both
        // must go through the default preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Reset before each test so an address fed in one test cannot reach the next.
        FedGeocoder.addresses = new ArrayList<>();
        // With a direct executor, an AsyncTask's background work runs on the calling thread, and
        // idle() then runs its posted result.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
    }

    private View start(int tab) {
        // A new screen is built on each call; activity always points at the latest one, which
        // nextStarted and the permission checks read.
        activity = Robolectric.buildActivity(StampCamera_StampSettingsActivity.class).setup().get();
        activity.vpSettings.setCurrentItem(tab);
        idle();
        return activity.pagerAdapter.fragments[tab].getView();
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper without moving the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListView choiceList() {
        // Choice lists come from a support-library dialog; the cast fails if the latest dialog is
        // of another kind.
        return ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void pick(int position) {
        // No row view is passed; only the position selects the item.
        choiceList().performItemClick(null, position, 0);
        idle();
    }

    private static AlertDialog saveDialog() {
        // Save dialogs are platform AlertDialogs. The dialog is returned so the caller can tell a
        // refused save, where it stays showing, from an accepted one, where it closes.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private Intent nextStarted() {
        // Each call takes the next started intent off the shadow's queue, so a later call sees the
        // following one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Grants fine location and turns the GPS provider on; only with withFix is there a last known
     * position (51.51, -0.13) to geocode.
     */
    private void phoneAt(boolean withFix) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (withFix) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(51.51);
            fix.setLongitude(-0.13);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
    }

    private static void feedAddress() {
        Address address = new Address(Locale.UK);
        address.setSubLocality("Soho");
        address.setLocality("London");
        address.setAdminArea("England");
        address.setCountryName("United Kingdom");
        // The tests expect the location row to show the locality alone, with the country appended
        // only when it is ticked.
        FedGeocoder.addresses = Collections.singletonList(address);
    }

    @Test
    public void timeStampTabSavesFormatSizeAndFontAndOpensItsScreens() {
        // One added font family, also the saved choice, so the font list has two entries with the
        // second checked.
        StampCamera_PrefsUtils.putList(app, "SelectedFonts", Collections.singleton("Lobster"));
        StampCamera_PrefsUtils.putString(app, "TimeFontFormat", "Lobster");
        View tab = start(0);
        // The switch starts on, so a click stores false; the default passed is true, so a missing
        // key would fail the check.
        click(tab, R.id.switchStamp);
        assertFalse(prefs.getBoolean("TimeStampEnabled", true));

        click(tab, R.id.llDateFormat);
        // Entry 4 is "dd/MM/yyyy"; the row shows the current date in that format, not the pattern.
        pick(4);
        assertEquals("dd/MM/yyyy", prefs.getString("TimeFormat", null));
        assertEquals(DateUtil.format("dd/MM/yyyy"), text(tab, R.id.txtDateFormat));

        click(tab, R.id.llFontSize);
        // Entry 10 is font size 18, stored as an int and shown as text.
        pick(10);
        assertEquals(18, prefs.getInt("TimeFontSize", 0));
        assertEquals("18", text(tab, R.id.txtFontSize));

        // The bundled font and the family added on the fonts screen, the saved one checked.
        TextView fontRow = (TextView) tab.findViewById(R.id.txtFontFormat);
        Typeface before = fontRow.getTypeface();
        click(tab, R.id.llFontFormat);
        // The bundled font file comes first, then the family added on the fonts screen.
        assertEquals(Arrays.asList("OpenSans-Regular.ttf", "Lobster"), Arrays.asList(choiceList().getItemAtPosition(0), choiceList().getItemAtPosition(1)));
        assertEquals(1, choiceList().getCheckedItemPosition());
        pick(0);
        assertEquals("OpenSans-Regular.ttf", prefs.getString("TimeFontFormat", null));
        // Picking a font changes the row's own typeface, not only the stored name.
        assertNotSame(before, fontRow.getTypeface());

        click(tab, R.id.imgGetMoreFont);
        assertEquals(StampCamera_AddFontFormat.class.getName(), nextStarted().getComponent().getClassName());
        click(tab, R.id.llStampPosition);
        // The position row passes the tab index, here 0, as the stamp type to adjust.
        assertEquals(0, nextStarted().getIntExtra("AdjustStampType", -1));
        // The toolbar's home item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signatureTabRefusesEmptyTextAndKeepsItsOwnColour() {
        View tab = start(1);
        // Switching on offers the interstitial; no ad ever loads here.
        click(tab, R.id.switchStamp);
        assertTrue(prefs.getBoolean("SignatureStampEnabled", false));

        click(tab, R.id.llDateFormat);
        EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtSignature);
        // With an empty signature, save keeps the dialog open, puts the error on the field and
        // stores no key.
        field.setText("");
        assertTrue(saveDialog().isShowing());
        assertEquals(app.getString(R.string.please_enter_sgnature), field.getError().toString());
        assertFalse(prefs.contains("SignatureStampText"));
        // A non-empty text closes the dialog, is saved and is shown in the row.
        field.setText("Jane Doe");
        assertFalse(saveDialog().isShowing());
        assertEquals("Jane Doe", prefs.getString("SignatureStampText", null));
        assertEquals("Jane Doe", text(tab, R.id.txtDateFormat));

        click(tab, R.id.llStampColor);
        Dialog picker = ShadowDialog.getLatestDialog();
        EditText hex = (EditText) picker.findViewById(R.id.cpv_hex);
        // The hex field is focused before its text is set, as when a user types into it.
        hex.requestFocus();
        hex.setText("FF3366CC");
        ((android.support.v7.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFF3366CC, prefs.getInt("SignatureStampColor", 0));
        // The signature colour has its own key; the time stamp's colour key is not written.
        assertFalse(prefs.contains("TimeStampColor"));
        assertEquals(0xFF3366CC, ((ColorDrawable) tab.findViewById(R.id.imgSelectedColor).getBackground()).getColor());
        // The picker opens again at the colour just chosen.
        click(tab, R.id.llStampColor);
        assertEquals("FF3366CC", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.cpv_hex)).getText().toString());
    }

    @Test
    public void addLogoPicksALogoFromTheDeviceAndKeepsIt() throws Exception {
        View tab = start(1);
        // Ticking the box stores the flag at once and opens a chooser for an image, expecting a
        // result.
        click(tab, R.id.cbAddLogo);
        assertTrue(prefs.getBoolean("tag_add_logo", false));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // An 8 by 8 red PNG is written to the cache and handed back as the chosen image's file
        // URI.
        File file = new File(app.getCacheDir(), "logo.png");
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The logo may be stored off the main thread, so the test polls up to 200 times at 50 ms,
        // about 10 seconds, idling between tries to run posted results.
        for (int i = 0; i < 200 && StampCamera_PrefsUtils.getBitmap(app, "tag_logo") == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(StampCamera_PrefsUtils.getBitmap(app, "tag_logo"));
        assertTrue(((CheckBox) tab.findViewById(R.id.cbAddLogo)).isChecked());
    }

    @Test
    public void locationTabAsksPermissionThenSavesTheChosenAddressParts() {
        phoneAt(true);
        // The permission is taken away after phoneAt, so switching on must ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        feedAddress();
        View tab = start(2);
        click(tab, R.id.switchStamp);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric only records the request, so the grant is delivered by hand with request
        // code 102.
        activity.onRequestPermissionsResult(102, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("London", text(tab, R.id.txtDateFormat));
        assertEquals("London", prefs.getString("CurrentLocation", null));

        click(tab, R.id.llDateFormat);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ticking country appends it to the dialog's preview after a comma.
        dialog.findViewById(R.id.cbCountry).performClick();
        idle();
        assertEquals("London, United Kingdom", ((TextView) dialog.findViewById(R.id.txtCurrentLocation)).getText().toString());
        // Saving closes the dialog and stores the country flag together with the combined text.
        assertFalse(saveDialog().isShowing());
        assertTrue(prefs.getBoolean("CountrySelected", false));
        assertEquals("London, United Kingdom", prefs.getString("CurrentLocation", null));
        assertEquals("London, United Kingdom", text(tab, R.id.txtDateFormat));

        click(tab, R.id.llDateFormat);
        dialog = ShadowDialog.getLatestDialog();
        // Choosing a custom location with its field left empty makes save refuse with an error on
        // that field.
        dialog.findViewById(R.id.rbCustomLocation).performClick();
        EditText custom = (EditText) dialog.findViewById(R.id.edtCustomLocation);
        assertTrue(saveDialog().isShowing());
        assertEquals(app.getString(R.string.please_enter_location), custom.getError().toString());
        // The earlier save set CurrentLocationSelected, and the refused save leaves it so.
        assertTrue(prefs.getBoolean("CurrentLocationSelected", false));
    }

    @Test
    public void cameraTabFiltersResolutionsByRatioAndResetsStampPlaces() {
        Gson gson = new Gson();
        // Capabilities saved as Gson JSON: three ratios and four sizes, two of them 3:4
        // (3000x4000, 1200x1600) and two 9:16 (1080x1920, 1440x2560).
        StampCamera_PrefsUtils.putString(app, "support_asect_ratio", gson.toJson(Arrays.asList(AspectRatio.of(1, 1), AspectRatio.of(9, 16), AspectRatio.of(3, 4))));
        StampCamera_PrefsUtils.putString(app, "support_resolutions", gson.toJson(Arrays.asList(new Size(1080, 1920), new Size(3000, 4000), new Size(1440, 2560), new Size(1200, 1600))));
        // A saved stamp place, to show that a new ratio clears it.
        StampCamera_PrefsUtils.putInt(app, "TimeStampXPosition", 40);
        View tab = start(3);
        assertEquals("3:4", text(tab, R.id.tvAspectRatio));
        // Of the two 3:4 sizes, 3000x4000 is the one shown.
        assertEquals("3000x4000", text(tab, R.id.tvResolutions));

        click(tab, R.id.llAspectRatio);
        // Choosing 9:16 stores that ratio and the 9:16 size 1440x2560 rather than 1080x1920, and
        // removes the saved stamp place.
        pick(1);
        assertEquals(AspectRatio.of(9, 16), StampCamera_PrefsUtils.getSavedObjectFromPreference(app, "selected_asect_ratio", AspectRatio.class));
        assertEquals(new Size(1440, 2560), StampCamera_PrefsUtils.getSavedObjectFromPreference(app, "selected_resolutions", Size.class));
        assertEquals("1440x2560", text(tab, R.id.tvResolutions));
        assertFalse(prefs.contains("TimeStampXPosition"));
        click(tab, R.id.llResolution);
        // The resolution list now holds only the two 9:16 sizes.
        assertEquals(2, choiceList().getCount());

        click(tab, R.id.switchEnableCaptureWithVolumeDown);
        // Volume-down capture starts on, so one click stores false.
        assertFalse(prefs.getBoolean("capture_with_volume_down", true));
        click(tab, R.id.cbHideStamps);
        assertTrue(prefs.getBoolean("hide_stamp_while_capture", false));

        // Without a saved size list a ratio can still be picked.
        prefs.edit().remove("support_resolutions").apply();
        tab = start(3);
        click(tab, R.id.llAspectRatio);
        pick(0);
        assertEquals("3:4", text(tab, R.id.tvAspectRatio));
        assertEquals(AspectRatio.of(3, 4), StampCamera_PrefsUtils.getSavedObjectFromPreference(app, "selected_asect_ratio", AspectRatio.class));
    }

    @Test
    public void withoutAFixTheCurrentLocationCannotBeSaved() {
        phoneAt(false);
        View tab = start(2);
        click(tab, R.id.llDateFormat);
        // While waiting for a fix, the dialog shows its progress view.
        View progress = ShadowDialog.getLatestDialog().findViewById(R.id.pLocation);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Advancing the clock 31 seconds lets the screen's wait for a fix run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, progress.getVisibility());
        // With no position found, save is refused with a toast and nothing is stored.
        assertTrue(saveDialog().isShowing());
        assertEquals(app.getString(R.string.current_location_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("CurrentLocation"));
    }

    @Test
    public void gpsOffAsksForSettingsOnceAndARefusalIsToldAndRemembered() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so location counts as disabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        View tab = start(2);
        click(tab, R.id.switchStamp);
        Intent settings = nextStarted();
        // Switching on sends the user to the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Coming back cancelled shows a toast and sets isGPSSettingsChecked.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.please_enable_gps_to_update_locatioon), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isGPSSettingsChecked);
        click(tab, R.id.switchStamp);
        click(tab, R.id.switchStamp);
        // With the flag set, switching off and on again starts no activity, so the settings screen
        // is offered once.
        assertNull(nextStarted());
    }

    @Test
    public void noNetworkOrNoAddressLeavesTheLocationUnset() {
        phoneAt(true);
        View tab = start(2);
        // The same toast is expected for both failures.
        String toast = "Please connect to internet to update your location";
        // The geocoder finds nothing for the fix.
        click(tab, R.id.switchStamp);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Switched back off so the next click switches on again.
        click(tab, R.id.switchStamp);
        // It would find the address, but there is no network.
        ShadowToast.reset();
        feedAddress();
        // With no active network the same toast appears even though an address is ready.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(tab, R.id.switchStamp);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("CurrentLocation"));
        // The row is left empty and no location is stored.
        assertEquals("", text(tab, R.id.txtDateFormat));
    }
}
