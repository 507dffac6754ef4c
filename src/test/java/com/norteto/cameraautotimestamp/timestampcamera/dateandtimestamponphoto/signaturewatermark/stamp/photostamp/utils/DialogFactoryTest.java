/*
 * Checks that DialogFactory.showCustomAlertDialog returns a shown dialog whose buttons do not
 * simply close it: the positive button leaves closing to the listener, and the negative one closes
 * it. JUnit builds a new test instance for each method, so every test gets a fresh activity, text
 * box and dialog from the fields. The listener closes the dialog only on the positive button and
 * only when the EditText holds text. click presses a button and then idles the main looper, so any
 * work the click posted has run before the assertions.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final EditText text = new EditText(activity);
    /**
     * The listener is built before the dialog exists and reaches it only through its
     * DialogInterface argument d.
     */
    private final AlertDialog dialog = DialogFactory.showCustomAlertDialog(activity, text, R.string.save, -1, -1, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface d, int which) {
            // As the signature box does: an empty text is refused and the dialog stays.
            if (which == DialogInterface.BUTTON_POSITIVE && text.length() > 0) {
                d.dismiss();
            }
        }
    });

    private void click(int button) {
        dialog.getButton(button).performClick();
        // Idling runs everything queued on the main looper, so a dismiss or other work triggered
        // by the click has happened before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customDialogStaysOpenUntilItsListenerDismissesIt() {
        assertEquals(activity.getString(R.string.save), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The text box is still empty here, so the listener does not dismiss, and the dialog must
        // still be showing.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());

        text.setText("Signature");
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void negativeButtonCancelsButBackDoesNot() {
        // Back must leave the dialog open, while the negative button, labelled Cancel, must close
        // it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }
}
