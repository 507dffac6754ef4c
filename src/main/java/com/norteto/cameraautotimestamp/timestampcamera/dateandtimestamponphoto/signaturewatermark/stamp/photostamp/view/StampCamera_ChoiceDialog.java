package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the single-choice list dialogs: the items in a list with the current one checked. A tap
 * closes the dialog and reports the position.
 */
abstract class StampCamera_ChoiceDialog {

    private final AlertDialog dialog;

    StampCamera_ChoiceDialog(Context context, String title, List<?> items, int checkedItem) {
        // The items are copied, so later changes to the caller's list do not reach the rows. A
        // null list becomes empty and the dialog opens with no rows.
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.stampcamera_choice_item, items == null ? new ArrayList<Object>() : new ArrayList<Object>(items)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are not reused: a downloaded font face arrives later and must not land on
                // another row.
                TextView textView = (TextView) super.getView(position, null, parent);
                // Runs after super has set the item's toString(), so an override only changes the
                // styling.
                bindRow(textView, position);
                return textView;
            }
        };
        // A checkedItem of -1 checks no row. Any other value must be a valid row index.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(adapter, checkedItem, new DialogInterface.OnClickListener() {
                    // The dialog closes before the subclass is told, so onItemSelected runs with
                    // the dialog already dismissed.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        onItemSelected(which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Lets a dialog restyle a row; the row already shows the item's toString().
     */
    void bindRow(TextView textView, int position) {
    }

    /**
     * Called only for a tapped row, so position is always between 0 and the item count minus 1.
     */
    abstract void onItemSelected(int position);

    /**
     * Each instance owns one built dialog; calling show again reopens that same dialog.
     */
    public void show() {
        dialog.show();
    }
}
