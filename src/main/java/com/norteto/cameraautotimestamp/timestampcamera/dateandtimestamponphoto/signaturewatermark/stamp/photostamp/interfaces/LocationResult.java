/*
 * Callback that receives a Location once one has been obtained.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces;

import android.location.Location;

public interface LocationResult {
    void gotLocation(Location location);
}
