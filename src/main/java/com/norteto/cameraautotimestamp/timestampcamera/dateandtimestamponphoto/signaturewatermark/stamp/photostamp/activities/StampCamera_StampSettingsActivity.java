/*
 * Holds a four-tab ViewPager of stamp and camera settings fragments. It relays to them the
 * callbacks that Android delivers to the activity: the colour picker's choice, location permission
 * results and the location settings result. The pager adapter records each fragment it
 * instantiates, and those stored references are how the callbacks reach the time, signature and
 * location tabs at positions 0, 1 and 2. The colour choice is also written here under the current
 * tab's colour key before the fragment gets it.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.fragments.StampCamera_CameraSettingsFragment;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.fragments.StampCamera_LocationStampFragment;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.fragments.StampCamera_SignatureStampFragment;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.fragments.StampCamera_TimeStampSettingsFragment;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;

import java.util.Arrays;

/**
 * Hosts the date/time, signature, location and camera settings tabs. The stamp tabs open the
 * colour picker in this activity's FragmentManager, so the picked colour comes here first.
 */
public class StampCamera_StampSettingsActivity extends StampCamera_BaseActivity implements ColorPickerDialogListener {
    /**
     * Set when the user comes back from the location settings screen without enabling location;
     * within this class it is only ever set, never cleared.
     */
    public boolean isGPSSettingsChecked = false;
    ViewPager vpSettings;
    StampSettingsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stampcamera_activity_stamp_settings);
        setupToolbar();
        vpSettings = findViewById(R.id.vpSettings);
        pagerAdapter = new StampSettingsPagerAdapter(getSupportFragmentManager());
        vpSettings.setAdapter(pagerAdapter);
    }

    /**
     * Tab positions 0, 1 and 2 are the time, signature and location stamps, as in
     * StampCamera_StampPositionActivity's keys.
     */
    @Override
    public void onColorSelected(int dialogId, @ColorInt int color) {
        // The colour is applied to whichever tab is showing. Position 3, the camera tab, has no
        // colour key, so nothing is stored for it.
        int position = vpSettings.getCurrentItem();
        if (position < StampCamera_StampPositionActivity.COLOR_KEYS.length) {
            StampCamera_PrefsUtils.putInt(this, StampCamera_StampPositionActivity.COLOR_KEYS[position], color);
        }
        // Only the three stamp fragment types receive the colour. The camera fragment, or a slot
        // that is still null (null fails instanceof), gets nothing.
        Fragment fragment = pagerAdapter.fragments[position];
        if (fragment instanceof StampCamera_TimeStampSettingsFragment) {
            ((StampCamera_TimeStampSettingsFragment) fragment).onColorSelected(dialogId, color);
        } else if (fragment instanceof StampCamera_SignatureStampFragment) {
            ((StampCamera_SignatureStampFragment) fragment).onColorSelected(dialogId, color);
        } else if (fragment instanceof StampCamera_LocationStampFragment) {
            ((StampCamera_LocationStampFragment) fragment).onColorSelected(dialogId, color);
        }
    }

    /**
     * Closing the picker without a choice needs no action.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location tab's provider asks for the permission; once granted it fetches again.
        boolean isLocationPermission = Arrays.asList(permissions).contains(Manifest.permission.ACCESS_FINE_LOCATION)
                || Arrays.asList(permissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only the first grant result is checked, which covers the single ACCESS_FINE_LOCATION
        // request that StampCamera_LocationProvider makes. The location tab is told only when the
        // adapter has instantiated it.
        if (isLocationPermission && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && pagerAdapter.fragments[2] != null) {
            ((StampCamera_LocationStampFragment) pagerAdapter.fragments[2]).onRequestPermissionsResult();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1: result of the location settings dialog
        if (requestCode == 1) {
            // Index 2 is the location tab, which is null if the pager has not built it.
            StampCamera_LocationStampFragment locationFragment = (StampCamera_LocationStampFragment) pagerAdapter.fragments[2];
            // RESULT_OK from the settings screen starts the fetch again. Any other result, such as
            // backing out, shows the enable-GPS toast.
            if (resultCode == RESULT_OK) {
                if (locationFragment != null && locationFragment.locationProvider != null) {
                    locationFragment.locationProvider.getCurrentLocation();
                }
            } else {
                Toast.makeText(this, R.string.please_enable_gps_to_update_locatioon, Toast.LENGTH_LONG).show();
                isGPSSettingsChecked = true;
            }
        }
        // Results of a fragment's own requests (the signature logo) go back to that fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the fragment at each tab, also the ones the FragmentManager restores.
     */
    public class StampSettingsPagerAdapter extends FragmentPagerAdapter {
        /**
         * One slot per tab. Its length is also the tab count that getCount returns, and titles
         * must list the same four tabs in the same order as getItem.
         */
        Fragment[] fragments = new Fragment[4];
        String[] titles = {getString(R.string.date_time_stamp), getString(R.string.signature_stamp), getString(R.string.gps_stamp), "Camera"};

        public StampSettingsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new StampCamera_TimeStampSettingsFragment();
                case 1:
                    return new StampCamera_SignatureStampFragment();
                case 2:
                    return new StampCamera_LocationStampFragment();
                default:
                    return new StampCamera_CameraSettingsFragment();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment the FragmentManager already holds for this
            // position, for example after recreation, instead of calling getItem. That is why the
            // reference is captured here rather than in getItem.
            fragments[position] = (Fragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
