package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;

/**
 * Base activity that only sets the shared base layout. Subclasses inherit this content view unless
 * they set their own.
 */
public class StampCamera_BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stampcamera_activity_base);
    }
}
