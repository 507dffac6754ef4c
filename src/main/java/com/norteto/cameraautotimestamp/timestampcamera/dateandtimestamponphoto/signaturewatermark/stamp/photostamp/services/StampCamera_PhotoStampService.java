package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Stamps a fixed date onto a copy of the image whose file path comes in the "ImagePath" extra,
 * then stops itself.
 */
public class StampCamera_PhotoStampService extends Service {

    @Override
    public void onStart(Intent intent, int startId) {
        // A missing extra or an unreadable file leaves the bitmap null, and addStamp then throws.
        String path = intent.getStringExtra("ImagePath");
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int textColor = Color.WHITE;
        float textSize = 100;
        addStamp(bitmap, textColor, textSize);

        stopSelf();
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Same steps as onStart, for platforms that call onStartCommand.
        String path = intent.getStringExtra("ImagePath");
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int textColor = Color.WHITE;
        float textSize = 100;
        addStamp(bitmap, textColor, textSize);

        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }


    /**
     * Draws onto a new bitmap of the same size and config; the result is neither returned nor
     * saved.
     */
    private void addStamp(Bitmap src,int textColor, float textSize) {

        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        //create a canvase
        Canvas canvas = new Canvas(result);

        //draw the bitmap
        canvas.drawBitmap(src, 0f, 0f, null);

        //draw the date text onto the canvas
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        // Drawing at y = 0 puts the text baseline on the top edge, so most glyphs fall above the
        // bitmap.
        canvas.drawText("26/08/2017", 0f, 0f, textPaint);
    }
}
