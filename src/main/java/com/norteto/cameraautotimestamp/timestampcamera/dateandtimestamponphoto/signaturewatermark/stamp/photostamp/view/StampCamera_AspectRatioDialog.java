/*
 * Shows the given aspect ratios in the shared single-choice dialog under the title "Aspect ratio",
 * and reports a tapped ratio with its position to the listener. The row checked at first is the
 * selected ratio's index in the list; a ratio not in the list gives -1, so no row starts checked.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view;

import android.app.Activity;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.ItemSelectListener;
import com.otaliastudios.cameraview.AspectRatio;

import java.util.List;

/**
 * Lists the camera's aspect ratios with the selected one checked.
 */
public class StampCamera_AspectRatioDialog extends StampCamera_ChoiceDialog {

    private final List<AspectRatio> aspectRatioList;
    private final ItemSelectListener itemSelectListener;

    public StampCamera_AspectRatioDialog(Activity activity, List<AspectRatio> aspectRatioList, AspectRatio selectedAspectRatio, ItemSelectListener itemSelectListener) {
        super(activity, "Aspect ratio", aspectRatioList, aspectRatioList.indexOf(selectedAspectRatio));
        this.aspectRatioList = aspectRatioList;
        this.itemSelectListener = itemSelectListener;
    }

    @Override
    void onItemSelected(int position) {
        // The position indexes the same list the rows were built from, so get(position) returns
        // the ratio that was tapped.
        itemSelectListener.onSelect(position, aspectRatioList.get(position));
    }
}
