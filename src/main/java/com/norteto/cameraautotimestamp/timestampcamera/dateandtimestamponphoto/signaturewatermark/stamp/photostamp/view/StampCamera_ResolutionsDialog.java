package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view;

import android.app.Activity;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.ItemSelectListener;
import com.otaliastudios.cameraview.Size;

import java.util.List;

/**
 * Lists the picture sizes of the selected ratio with the selected one checked.
 */
public class StampCamera_ResolutionsDialog extends StampCamera_ChoiceDialog {

    private final List<Size> resolutionList;
    private final ItemSelectListener itemSelectListener;

    /**
     * A selected size that is not in the list gives -1, so no row is checked.
     */
    public StampCamera_ResolutionsDialog(Activity activity, List<Size> resolutionList, Size selectedResolution, ItemSelectListener itemSelectListener) {
        // The list is null until the camera has reported its sizes; the dialog is then empty.
        super(activity, "Resolution", resolutionList, resolutionList == null ? -1 : resolutionList.indexOf(selectedResolution));
        this.resolutionList = resolutionList;
        this.itemSelectListener = itemSelectListener;
    }

    @Override
    void onItemSelected(int position) {
        // With a null list there are no rows and no tap, so get is never reached on null.
        itemSelectListener.onSelect(position, resolutionList.get(position));
    }
}
