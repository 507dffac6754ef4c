/*
 * Positions one stamp on a frame sized like the camera preview, then saves that place and the
 * chosen orientation under the stamp type's preference keys. onCreate styles both a horizontal and
 * a vertical stamp view with the shared helpers and shows the one matching the saved orientation.
 * It posts placeStamp so that it runs after the frame has its laid-out size. Dragging and
 * orientation changes both go through moveStamp, which clamps the visible box to the frame, and
 * onClick converts the view's top-left back into the saved X/Y convention. The static helpers
 * getStampText, getLocationText and setStampStyle are also used by the add stamp screen, so both
 * screens render stamps alike.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.DateUtil;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_CommonUtilities;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;

/**
 * Lets the user drag one stamp (extra AdjustStampType: 0 time, 1 signature, 2 location) over a
 * frame of the camera preview's size and turn it horizontal or vertical. Save writes the place in
 * MainActivity's convention: X the left edge (plus the width for a vertical stamp), Y the bottom
 * edge, both relative to the preview. Leaving any other way keeps the old place.
 */
public class StampCamera_StampPositionActivity extends StampCamera_BaseActivity implements View.OnTouchListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    // Preference keys by stamp type: 0 time, 1 signature, 2 location
    static final String[] X_KEYS = {"TimeStampXPosition", "SignatureStampXPosition", "LocationStampXPosition"};
    /**
     * The signature and location Y keys carry Time in their names. drawText and resetStampPosition
     * use the same strings, so these spellings must stay in step across all three.
     */
    static final String[] Y_KEYS = {"TimeStampYPosition", "SignatureTimeStampYPosition", "LocationTimeStampYPosition"};
    static final String[] ORIENTATION_KEYS = {"TimeStampOrientation", "SignatureStampOrientation", "LocationStampOrientation"};
    static final String[] COLOR_KEYS = {"TimeStampColor", "SignatureStampColor", "LocationStampColor"};
    static final String[] FONT_SIZE_KEYS = {"TimeFontSize", "SignatureFontSize", "LocationFontSize"};
    static final String[] FONT_FORMAT_KEYS = {"TimeFontFormat", "SignatureFontFormat", "LocationFontFormat"};
    /**
     * stampType must be 0, 1 or 2, because it indexes every one of these arrays.
     */
    static final int[] TITLES = {R.string.date_time_stamp, R.string.signature_stamp, R.string.gps_stamp};

    /**
     * orientation is 0 for horizontal and 1 for vertical. stampWidth and stampHeight are the
     * unturned text view's measured size; they are set in placeStamp and then used by moveStamp
     * and onClick.
     */
    int stampType, orientation;
    int stampWidth, stampHeight;
    /**
     * Offset from the finger's screen position to the view's position, taken on ACTION_DOWN and
     * added on every move.
     */
    float touchDX, touchDY;
    FrameLayout flPreview;
    TextView txtStamp, txtHorizontalStamp, txtVerticalStamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stampcamera_activity_stamp_position);
        stampType = getIntent().getIntExtra("AdjustStampType", 0);
        orientation = StampCamera_PrefsUtils.getInt(this, ORIENTATION_KEYS[stampType], 0);

        setTitle(TITLES[stampType]);
        setupToolbar();
        findViewById(R.id.btnSave).setOnClickListener(this);

        // The frame takes the preview size MainActivity saved, when it has saved one.
        flPreview = findViewById(R.id.flPreview);
        // A 0 from either key means no size was saved, and the frame then keeps the size its
        // layout gives it.
        int previewWidth = StampCamera_PrefsUtils.getInt(this, "PreviewWidth", 0);
        int previewHeight = StampCamera_PrefsUtils.getInt(this, "PreviewHeight", 0);
        if (previewWidth > 0 && previewHeight > 0) {
            flPreview.setLayoutParams(new FrameLayout.LayoutParams(previewWidth, previewHeight));
        }

        txtHorizontalStamp = findViewById(R.id.txtStamp);
        txtVerticalStamp = findViewById(R.id.txtVerticalStamp);
        String text = getStampText(this, stampType, DateUtil.format(StampCamera_PrefsUtils.getString(this, "TimeFormat", "MMM dd,yyyy hh:mm:ss a")));
        // Both views get the same text and style, so switching orientation only changes which one
        // shows, and each takes the drag listener.
        for (TextView textView : new TextView[]{txtHorizontalStamp, txtVerticalStamp}) {
            textView.setText(text);
            setStampStyle(this, textView, stampType);
            textView.setOnTouchListener(this);
        }
        // showOrientation must run before placeStamp, since it picks txtStamp, the view that
        // placeStamp measures and moves. The radio button is checked before the listener is
        // attached, so that first check does not call onCheckedChanged.
        showOrientation();
        ((RadioButton) findViewById(orientation == 0 ? R.id.rbHorizontal : R.id.rbVertical)).setChecked(true);
        ((RadioGroup) findViewById(R.id.rgOrientation)).setOnCheckedChangeListener(this);

        // Posting waits for layout, because placeStamp and moveStamp read the frame's width and
        // height, which are 0 before it.
        flPreview.post(new Runnable() {
            @Override
            public void run() {
                placeStamp();
            }
        });
    }

    /**
     * The stamp's text as the camera screen shows it; the time stamp's text is given.
     */
    static String getStampText(Context context, int stampType, String timeStamp) {
        // Any type other than 0 and 1 gets the location text.
        if (stampType == 0) {
            return timeStamp;
        } else if (stampType == 1) {
            return StampCamera_PrefsUtils.getString(context, "SignatureStampText", "Signature");
        }
        return getLocationText(context);
    }

    static String getLocationText(Context context) {
        // The CurrentLocationSelected flag, true by default, picks between the fetched current
        // location and the user's custom one. Either one falls back to an empty string.
        if (StampCamera_PrefsUtils.getBoolean(context, "CurrentLocationSelected", true)) {
            return StampCamera_PrefsUtils.getString(context, "CurrentLocation", "");
        }
        return StampCamera_PrefsUtils.getString(context, "CustomLocation", "");
    }

    static void setStampStyle(Context context, TextView textView, int stampType) {
        // setTextSize(float) takes sp, the same unit drawStamp converts the FontSize value from,
        // so the preview size matches the burned size before scaling.
        textView.setTextSize(StampCamera_PrefsUtils.getInt(context, FONT_SIZE_KEYS[stampType], 14));
        StampCamera_CommonUtilities.setTypeFace(context, StampCamera_PrefsUtils.getString(context, FONT_FORMAT_KEYS[stampType], "OpenSans-Regular.ttf"), textView);
        textView.setTextColor(StampCamera_PrefsUtils.getInt(context, COLOR_KEYS[stampType], Color.parseColor("#FADC4F")));
    }

    private void showOrientation() {
        txtHorizontalStamp.setVisibility(orientation == 0 ? View.VISIBLE : View.GONE);
        txtVerticalStamp.setVisibility(orientation == 0 ? View.GONE : View.VISIBLE);
        txtStamp = orientation == 0 ? txtHorizontalStamp : txtVerticalStamp;
    }

    /**
     * Starts the stamp at its saved place, or where MainActivity puts it by default: 30 px from the
     * right and 25 px from the bottom; the location sits one stamp higher (horizontal) or left
     * (vertical), the signature 40 px more.
     */
    private void placeStamp() {
        // measure(0, 0) passes an unspecified spec, which gives the text's natural size whatever
        // the frame's size.
        txtStamp.measure(0, 0);
        stampWidth = txtStamp.getMeasuredWidth();
        stampHeight = txtStamp.getMeasuredHeight();
        int gap = stampType == 1 ? 40 : 0;
        // Example: a 1080x1440 frame and a 300x50 horizontal time stamp give defaultX 750 and
        // defaultY 1415. A vertical time stamp gets defaultX 1050, which is its left edge plus its
        // width in the saved-X form.
        int defaultX = flPreview.getWidth() - 30 - stampWidth;
        int defaultY = flPreview.getHeight() - 25;
        if (orientation == 0) {
            defaultY = stampType == 0 ? defaultY : defaultY - stampHeight - gap;
        } else {
            defaultX = stampType == 0 ? defaultX + stampWidth : defaultX - gap;
        }
        int x = StampCamera_PrefsUtils.getInt(this, X_KEYS[stampType], defaultX);
        int y = StampCamera_PrefsUtils.getInt(this, Y_KEYS[stampType], defaultY);
        // Saved values follow the convention onClick writes, so this undoes it: a vertical stamp's
        // X loses the width and every Y loses the height, giving the view's top-left. Example: a
        // saved (1050, 1415) for a vertical 300x50 stamp moves the view to (750, 1365).
        moveStamp(orientation == 1 ? x - stampWidth : x, y - stampHeight);
    }

    /**
     * Keeps what shows of the stamp inside the frame; a vertical stamp shows turned about its
     * centre, so its shown box is its view's box turned.
     */
    private void moveStamp(float x, float y) {
        // Example: a vertical 300x50 view shows a 50x300 box, so left is 125 and top is -125. In a
        // 1080x1440 frame, setX is clamped to -125..905 and setY to 125..1265, which keeps the
        // turned box's edges on the frame's edges.
        int shownWidth = orientation == 0 ? stampWidth : stampHeight;
        int shownHeight = orientation == 0 ? stampHeight : stampWidth;
        float left = (stampWidth - shownWidth) / 2f;
        float top = (stampHeight - shownHeight) / 2f;
        txtStamp.setX(Math.max(-left, Math.min(x, flPreview.getWidth() - shownWidth - left)));
        txtStamp.setY(Math.max(-top, Math.min(y, flPreview.getHeight() - shownHeight - top)));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The offset keeps the grab point under the finger. Raw coordinates are used
                // because the view itself moves during the drag, which would shift coordinates
                // taken relative to it.
                touchDX = view.getX() - event.getRawX();
                touchDY = view.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveStamp(event.getRawX() + touchDX, event.getRawY() + touchDY);
                break;
        }
        // Returning true claims the gesture, so the view keeps getting the MOVE events after DOWN.
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The old view's place is read before showOrientation swaps txtStamp. It is then
        // re-clamped for the new shape, so the stamp stays where it was as far as the frame
        // allows.
        float x = txtStamp.getX();
        float y = txtStamp.getY();
        orientation = checkedId == R.id.rbVertical ? 1 : 0;
        showOrientation();
        moveStamp(x, y);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSave) {
            // Writes the inverse of placeStamp: X is the left edge, plus the width for a vertical
            // stamp, and Y is the bottom edge. Both are rounded to whole preview pixels, which
            // drawStamp later scales to the photo.
            int x = Math.round(txtStamp.getX());
            if (orientation == 1) {
                x = x + stampWidth;
            }
            StampCamera_PrefsUtils.putInt(this, X_KEYS[stampType], x);
            StampCamera_PrefsUtils.putInt(this, Y_KEYS[stampType], Math.round(txtStamp.getY()) + stampHeight);
            StampCamera_PrefsUtils.putInt(this, ORIENTATION_KEYS[stampType], orientation);
            finish();
        }
    }
}
