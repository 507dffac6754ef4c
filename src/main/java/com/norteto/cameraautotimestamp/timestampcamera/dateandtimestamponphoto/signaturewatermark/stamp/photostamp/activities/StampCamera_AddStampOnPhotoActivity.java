/*
 * Loads the ImageData passed as the image_data extra, formats its date taken with the saved
 * TimeFormat pattern, and lays the enabled time, signature and location stamps over the photo
 * using the text and style helpers of StampCamera_StampPositionActivity. The Save button starts
 * DrawTextAsyncTask, which reads the photo's bytes on a worker thread and hands them, with the two
 * stamp strings, to StampCamera_CommonUtilities.drawText. The fields set in onCreate (imageData,
 * timeStamp, locationStamp, progressBar, btnSave) are shared with the task. The Save listener is
 * attached only after they are set, so the task always finds them filled.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.pojo.ImageData;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.DateUtil;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_CommonUtilities;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows the gallery photo passed as image_data with the enabled stamps over it; Save burns them
 * into a copy through StampCamera_CommonUtilities.drawText, with the photo's own date taken as the
 * time stamp, and returns RESULT_OK.
 */
public class StampCamera_AddStampOnPhotoActivity extends StampCamera_BaseActivity implements View.OnClickListener {
    // Enabled keys and defaults by stamp type: 0 time, 1 signature, 2 location
    static final String[] ENABLED_KEYS = {"TimeStampEnabled", "SignatureStampEnabled", "LocationStampEnabled"};
    /**
     * Index i pairs with ENABLED_KEYS[i] and with the view ids in onCreate, and only the time
     * stamp is on when nothing is saved. drawText reads the same keys with the same defaults, so
     * the preview and the saved photo agree on which stamps appear.
     */
    static final boolean[] ENABLED_DEFAULTS = {true, false, false};

    ImageData imageData;
    String timeStamp, locationStamp;
    ProgressBar progressBar;
    View btnSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageData = (ImageData) getIntent().getSerializableExtra("image_data");
        // A missing extra or path ends the screen before the layout is set. The return keeps the
        // later findViewById calls from running on an activity with no content.
        if (imageData == null || imageData.getFilPath() == null) {
            Toast.makeText(this, "No photo found to add stamp on.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.stampcamera_activity_add_stamp_on_photo);
        setupToolbar();
        progressBar = findViewById(R.id.progressBar);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        // The stamp shows when the photo was taken, not when it is stamped, and the pattern falls
        // back to MMM dd,yyyy hh:mm:ss a when none is saved.
        timeStamp = DateUtil.format(imageData.getDateTaken(), StampCamera_PrefsUtils.getString(this, "TimeFormat", "MMM dd,yyyy hh:mm:ss a"));
        locationStamp = StampCamera_StampPositionActivity.getLocationText(this);
        Glide.with(this).load(imageData.getFilPath()).into((ImageView) findViewById(R.id.ivPhoto));

        int[] stampViewIds = {R.id.txtDateStamp, R.id.txtSignatureStamp, R.id.txtLocationStamp};
        // stampType runs 0, 1, 2 so that it indexes both the view ids and ENABLED_KEYS. Only
        // enabled stamps get text and style and are made visible here.
        for (int stampType = 0; stampType < stampViewIds.length; stampType++) {
            TextView textView = findViewById(stampViewIds[stampType]);
            if (StampCamera_PrefsUtils.getBoolean(this, ENABLED_KEYS[stampType], ENABLED_DEFAULTS[stampType])) {
                textView.setText(StampCamera_StampPositionActivity.getStampText(this, stampType, timeStamp));
                StampCamera_StampPositionActivity.setStampStyle(this, textView, stampType);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSave) {
            new DrawTextAsyncTask().execute();
        }
    }

    /**
     * Reads the photo and burns the stamps into a saved copy off the main thread. A null path
     * means nothing was saved and the screen stays open.
     */
    public class DrawTextAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Showing progress and disabling Save keep a second tap from starting another task
            // while this one runs; onPostExecute undoes both.
            progressBar.setVisibility(View.VISIBLE);
            btnSave.setEnabled(false);
        }

        @Override
        public String doInBackground(Void... params) {
            File file = new File(imageData.getFilPath());
            // The whole file is read into one array sized by its length, since drawText decodes
            // the JPEG and reads its EXIF orientation from the same bytes.
            byte[] bytes = new byte[(int) file.length()];
            try {
                DataInputStream inputStream = new DataInputStream(new FileInputStream(file));
                try {
                    inputStream.readFully(bytes);
                } finally {
                    inputStream.close();
                }
            } catch (IOException e) {
                // A read failure returns null, which onPostExecute reports with a toast instead of
                // closing the screen.
                return null;
            }
            return StampCamera_CommonUtilities.drawText(StampCamera_AddStampOnPhotoActivity.this, bytes, timeStamp, locationStamp);
        }

        @Override
        public void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            progressBar.setVisibility(View.GONE);
            btnSave.setEnabled(true);
            if (filePath == null) {
                Toast.makeText(StampCamera_AddStampOnPhotoActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            } else {
                // drawText wrote a new file, so RESULT_OK tells the caller a stamped copy exists;
                // the photo at imageData's path is not written to.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
