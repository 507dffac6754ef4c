/*
 * Callback for a tap or a long press on an item at a given list position.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces;

import android.view.View;

public interface ClickListener{

    void onClick(View view, int position);

    void onLongClick(View view, int position);

}
