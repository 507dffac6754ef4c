package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.pojo;

/**
 * One photo of the device's media store, as the gallery lists it.
 */
public class Image {

    /**
     * Media store row id, as deleteFile takes it.
     */
    public long id;
    public String path;
    /**
     * Date taken, in milliseconds.
     */
    public long dateAdded;
    /**
     * Index in the whole list, set by the gallery when it builds its sections.
     */
    private int position;
    /**
     * Selection state, kept on the object itself.
     */
    private boolean isSelected;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
