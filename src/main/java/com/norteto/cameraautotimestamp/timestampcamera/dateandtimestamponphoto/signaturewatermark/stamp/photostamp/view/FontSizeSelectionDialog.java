/*
 * Offers the 33 font sizes 8 to 40 in a StampCamera_ChoiceDialog and reports the size the user
 * picks.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view;

import android.content.Context;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.FontSizeSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stamp font sizes 8 to 40 with the current one checked.
 */
public class FontSizeSelectionDialog extends StampCamera_ChoiceDialog {

    private final FontSizeSelectListener fontSizeSelectListener;

    public FontSizeSelectionDialog(Context context, FontSizeSelectListener fontSizeSelectListener, int currentSize) {
        // The index is the size minus 8, so 12 gives 4; a size outside 8 to 40 passes -1.
        super(context, "Font size", sizes(), currentSize >= 8 && currentSize <= 40 ? currentSize - 8 : -1);
        this.fontSizeSelectListener = fontSizeSelectListener;
    }

    private static List<Integer> sizes() {
        List<Integer> sizes = new ArrayList<>();
        for (int size = 8; size <= 40; size++) {
            sizes.add(size);
        }
        return sizes;
    }

    @Override
    void onItemSelected(int position) {
        // Reverses the mapping: position 4 reports size 12.
        fontSizeSelectListener.onSelect(position, position + 8);
    }
}
