package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.pojo;

import java.io.Serializable;

/**
 * The photo handed to the add stamp screen as the "image_data" extra.
 */
public class ImageData implements Serializable {

    /**
     * The add stamp screen closes at once when this is null.
     */
    private String filPath;
    /**
     * Formatted with the saved TimeFormat as the time stamp text.
     */
    private long dateTaken;

    public String getFilPath() {
        return filPath;
    }

    public void setFilPath(String filPath) {
        this.filPath = filPath;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }
}
