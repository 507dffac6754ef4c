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

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.DateUtil;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stamps the current time onto a copy of the image whose file path comes in the "ImagePath"
 * extra, then stops itself.
 */
public class StampCamera_PhotoStampService extends Service {

    @Override
    public void onStart(Intent intent, int startId) {
        // A missing extra or an unreadable file leaves the bitmap null, and addStamp then saves
        // nothing.
        String path = intent.getStringExtra("ImagePath");
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int textColor = Color.WHITE;
        float textSize = 100;
        addStamp(bitmap, textColor, textSize, path);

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
        addStamp(bitmap, textColor, textSize, path);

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
     * Draws onto a new bitmap of the same size and config and saves it as a JPEG beside the
     * original, named after it with "_stamp".
     */
    private void addStamp(Bitmap src,int textColor, float textSize, String path) {
        if (src == null) {
            return;
        }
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
        // The baseline sits one text size below the top edge, so the glyphs fall inside the bitmap.
        canvas.drawText(DateUtil.format(StampCamera_PrefsUtils.getString(this, "TimeFormat", "MMM dd,yyyy hh:mm:ss a")), 0f, textSize, textPaint);
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(new File(file.getParent(), file.getName().replaceFirst("(\\.[^.]*)?$", "_stamp.jpg")))) {
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
