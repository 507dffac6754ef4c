package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces;

/**
 * Interface which can be passed to any accept selected obj.
 */
public interface ItemSelectListener {
    /**
     *
     * @param position position of the view in selected list.
     * @param obj selected item of the list.
     *
     */
    public void onSelect(int position, Object obj);
}
