/*
 * Plain holder for one font choice: a family name, the Typeface to draw with, and a selected flag,
 * each read and written through its own getter and setter with no checks.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.pojo;

import android.graphics.Typeface;

public class Font {

    private String familyName;
    private Typeface typeface;
    private boolean isSelected;

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
