/*
 * Callback that receives a chosen font size along with its position in the list.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces;

public interface FontSizeSelectListener {
    public void onSelect(int position, int size);
}
