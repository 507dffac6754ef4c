package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small spinner shown over the screen while work runs; it cannot be cancelled by the user.
 */
public class CustomProgressDialog {

    private final Dialog dialog;

    public CustomProgressDialog(Context context) {
        dialog = new Dialog(context);
        // Must come before setContentView, which would otherwise make the request fail.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            // The transparent background leaves only the spinner visible, with no dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show() {
        // Repeated calls while showing do nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Dismisses the dialog, so a hidden one does not outlive its activity.
     */
    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
