/*
 * Startup screen that shows the splash layout, registers the camera job through
 * StampCamera_CameraJobService, and schedules the switch to the main screen on a Handler.
 * onDestroy clears that Handler so the main screen is not started after the splash is gone.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.services.StampCamera_CameraJobService;

/**
 * Shows the splash layout for 3000 ms, then opens StampCamera_MainActivity.
 */
public class StampCamera_SplashActivity extends Activity {
    /**
     * The no-argument Handler uses the looper of the thread that creates the activity.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stampcamera_splash_activity);
        // Runs each time the splash is created.
        StampCamera_CameraJobService.registerJob(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getBaseContext(), StampCamera_MainActivity.class));
                // Finishing the splash keeps Back on the main screen from returning to it.
                finish();
            }
        }, 3000);

    }

    @Override
    public void onDestroy() {
        // Leaving the splash before the 3 s cancels the pending start of the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
