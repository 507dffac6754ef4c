/*
 * Callbacks that mark the start and the end of a fast-scroll gesture.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces;

public interface OnFastScrollStateChangeListener {
    void onFastScrollStart();
    void onFastScrollStop();
}
