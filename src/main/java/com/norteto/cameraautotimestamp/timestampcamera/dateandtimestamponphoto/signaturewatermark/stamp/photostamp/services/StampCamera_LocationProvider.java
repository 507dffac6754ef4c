/*
 * Looks up the device's location once per getCurrentLocation call and reports it through the
 * LocationResult given to the constructor. It first checks the fine location permission and that
 * GPS or network location is on. When either is missing, it asks the hosting activity to fix it
 * and returns without a callback, leaving the activity's permission or activity result to start
 * another try. Otherwise it reports the first last-known fix among enabled providers, or waits on
 * the main looper for one fresh fix, with a 30 second timeout that reports null.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.services;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.LocationResult;

/**
 * Finds one location fix with the platform LocationManager and hands it to the LocationResult.
 */
public class StampCamera_LocationProvider {

    Context context;
    LocationResult locationResult;
    LocationManager locationManager;

    public StampCamera_LocationProvider(Context context, LocationResult locationResult) {
        this.context = context;
        this.locationResult = locationResult;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the location permission is granted and the GPS or network provider is on.
     */
    public boolean canGetLocation() {
        // Only the fine permission is checked, which matches the one that getCurrentLocation
        // requests.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Asks for the permission (request code 102) or for GPS (request code 1) when either is
     * missing; otherwise reports the last known fix, or the first new one, or null after 30 s.
     */
    public void getCurrentLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // A context that is not an Activity cannot show the request, so the call simply ends
            // with no result.
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
            }
            return;
        }
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGpsEnabled && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            }
            return;
        }
        // getProviders(true) lists only enabled providers. The first one with a cached fix wins,
        // without waiting for a new fix.
        for (String provider : locationManager.getProviders(true)) {
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null) {
                locationResult.gotLocation(lastKnown);
                return;
            }
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locationManager.removeUpdates(this);
                // Clearing the handler cancels the pending 30 s timeout. The listener and the
                // timeout both run on the main looper, so whichever runs first stops the other
                // from reporting.
                handler.removeCallbacksAndMessages(null);
                locationResult.gotLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // GPS is preferred when it is on; otherwise the network provider is used, which the
        // earlier check proved enabled. Zero time and distance ask for updates as soon as they
        // arrive.
        locationManager.requestLocationUpdates(isGpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationManager.removeUpdates(listener);
                locationResult.gotLocation(null);
            }
        }, 30000);
    }
}
