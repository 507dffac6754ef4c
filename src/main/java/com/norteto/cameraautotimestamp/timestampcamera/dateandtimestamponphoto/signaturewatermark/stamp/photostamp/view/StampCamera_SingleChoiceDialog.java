/*
 * Shows plain strings in the shared choice dialog with no title and no row checked at first (-1),
 * and passes the tapped position and its string to the listener. The items list should stay
 * unchanged while the dialog is open, because the rows are built from a copy of it.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view;

import android.content.Context;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.interfaces.ItemSelectListener;

import java.util.List;

/**
 * Lists the given strings; the chosen one is handed back as it is.
 */
public class StampCamera_SingleChoiceDialog extends StampCamera_ChoiceDialog {

    private final List<String> items;
    private final ItemSelectListener itemSelectListener;

    public StampCamera_SingleChoiceDialog(Context context, List<String> items, ItemSelectListener itemSelectListener) {
        super(context, null, items, -1);
        this.items = items;
        this.itemSelectListener = itemSelectListener;
    }

    @Override
    void onItemSelected(int position) {
        itemSelectListener.onSelect(position, items.get(position));
    }
}
