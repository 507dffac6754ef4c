package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gallery's RecyclerView with a draggable fast-scroll thumb, from the recyclerview-fastscroll
 * library.
 */
public class FastScrollRecyclerView extends com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView {

    /**
     * Only the XML-inflation constructor exists, so this view is created from a layout.
     */
    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
