/*
 * Builds and shows AlertDialogs in four shapes: two take text with null fallbacks, and two take
 * string resources plus a custom view. The text dialogs share three static default strings that
 * are filled in lazily the first time a show method needs them and are then kept for the life of
 * the process. The custom-view dialogs replace the positive button's click handler after show(),
 * so a press reaches the caller's listener without closing the dialog. The two-button text dialog
 * is skipped for an Activity that is finishing, while the other methods always call show().
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;

public class DialogFactory {

    /**
     * Default texts, used when a caller passes null.
     */
    private static String defaultMessage;
    /**
     * defaultNegativeText is filled only by showDialogWithTwoButton; the other two defaults are
     * filled by either text dialog.
     */
    private static String defaultNegativeText;
    private static String defaultPositiveText;


    /**
     * Shows a confirmation dialog with a positive and a negative button.
     */
    public static void showDialogWithTwoButton(Context context, String title, String message, String positiveText, String negative, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final DialogInterface.OnClickListener onClickListenerTemp;
        // A null listener is replaced by a no-op, so the positive button still exists and a press
        // only closes the dialog.
        if (onClickListener == null)
            onClickListenerTemp = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                }
            };
        else
            onClickListenerTemp = onClickListener;

        // With a null title, setTitle is never called and the dialog shows no title.
        if (title != null)
            builder.setTitle(title);

        // The default is written into the static field here and reused by every later call,
        // including calls to showDialogWithOneButton.
        if (defaultPositiveText == null)
            defaultPositiveText = "OK";

        if (defaultMessage == null)
            defaultMessage = "Are you sure ?";

        builder.setMessage(message != null ? message : defaultMessage);
        builder.setPositiveButton(positiveText != null ? positiveText : defaultPositiveText, onClickListenerTemp);
        if (defaultNegativeText == null)
            defaultNegativeText = "Cancel";
        // The negative button ignores the caller's listener; pressing it only dismisses.
        builder.setNegativeButton(negative != null ? negative : defaultNegativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        // When the context is an Activity that is finishing, nothing is shown and the caller is
        // not told.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                //show dialog
                dialog.show();
            }
        } else {
            //show dialog
            dialog.show();
        }
    }

    /**
     * Not cancelable, so the user must press the single button.
     */
    public static void showDialogWithOneButton(Context context, String title, String message, String positiveText, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final DialogInterface.OnClickListener onClickListenerTemp;
        if (onClickListener == null)
            onClickListenerTemp = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                }
            };
        else
            onClickListenerTemp = onClickListener;

        if (title != null)
            builder.setTitle(title);

        if (defaultPositiveText == null)
            defaultPositiveText = "OK";

        if (defaultMessage == null)
            defaultMessage = "Are you sure ?";

        builder.setMessage(message != null ? message : defaultMessage);
        builder.setPositiveButton(positiveText != null ? positiveText : defaultPositiveText, onClickListenerTemp);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * -1 in title, btText or btTextNeg selects the default: no title, R.string.save or
     * R.string.cancel. The shown dialog is returned so the caller can dismiss it once its listener
     * accepts the input.
     */
    public static AlertDialog showCustomAlertDialog(Context context, View view, int title, int btText, int btTextNeg, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        if (title != -1) {
            builder.setTitle(title);
        }
        builder.setView(view);
        builder.setCancelable(false);
        // The listener is null at build time because the real handler is set on the Button after
        // show(); that replaces the builder's handler, which would close the dialog after a press.
        builder.setPositiveButton(btText == -1 ? R.string.save : btText, null);
        builder.setNegativeButton(btTextNeg == -1 ? R.string.cancel : btTextNeg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() rather than dismiss(), so any OnCancelListener set on the returned
                // dialog also runs.
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton only returns the button once the dialog has been shown, so this must stay
        // after show().
        Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open; the listener decides when to dismiss it.
                onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });

        return dialog;
    }

    /**
     * Works like showCustomAlertDialog with a single R.string.ok button, but returns nothing, so
     * the caller reaches the dialog only through the listener's first argument.
     */
    public static void showCustomOneButtonAlertDialog(Context context, View view, int title, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        if (title != -1) {
            builder.setTitle(title);
        }
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open; the listener decides when to dismiss it.
                onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

}
