/*
 * Queries the media store's external images on a background thread and publishes them, newest
 * first, through one LiveData that lives as long as the view model. getGalleryImageData creates
 * that LiveData on first use and starts a fresh load on every call. The thread posts its result,
 * so observers receive it on the main thread. Each Image carries the row id, the file path and a
 * millisecond timestamp used for sorting.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.viewmodels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.pojo.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The device's photos from the media store, newest first.
 */
public class GalleryImageViewModel extends AndroidViewModel {

    private MutableLiveData<List<Image>> galleryImageData;

    public GalleryImageViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Every call loads the photos again in the background, so a screen that asks again (after a
     * stamp was added) gets the new list on the same LiveData.
     */
    public LiveData<List<Image>> getGalleryImageData() {
        if (galleryImageData == null) {
            galleryImageData = new MutableLiveData<>();
        }
        loadImages();
        return galleryImageData;
    }

    private void loadImages() {
        final Application application = getApplication();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Image> imageList = new ArrayList<>();
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED};
                // When the query returns null, no rows are read, but an empty list is still
                // posted.
                Cursor cursor = application.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Image image = new Image();
                        // Columns are read by their place in the projection: 0 id, 1 path, 2 date
                        // taken, 3 date added. Example: a row with no date taken and date_added
                        // 1700 gets dateAdded 1700000 ms.
                        image.id = cursor.getLong(0);
                        image.path = cursor.getString(1);
                        // date_added is in seconds; it stands in when no date taken was stored.
                        image.dateAdded = cursor.isNull(2) || cursor.getLong(2) == 0 ? cursor.getLong(3) * 1000 : cursor.getLong(2);
                        imageList.add(image);
                    }
                    cursor.close();
                }
                Collections.sort(imageList, new Comparator<Image>() {
                    @Override
                    public int compare(Image first, Image second) {
                        // The arguments are swapped so that larger (later) times come first;
                        // Long.compare avoids the overflow that subtracting two longs could cause.
                        return Long.compare(second.dateAdded, first.dateAdded);
                    }
                });
                // postValue is used, not setValue, because this runs off the main thread. Two
                // loads started close together can finish in either order, and the value posted
                // last wins.
                galleryImageData.postValue(imageList);
            }
        }).start();
    }
}
