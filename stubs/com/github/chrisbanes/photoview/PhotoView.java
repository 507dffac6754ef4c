// Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView), not served here.
// An ImageView that fits its picture, zooms it by pinching (1x to 3x) and pans it while zoomed.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private Matrix zoom;
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private OnScaleChangedListener onScaleChangedListener;
    private float lastX, lastY;
    // True once this touch pinched or dragged, so lifting the finger is not also a click.
    private boolean moved;

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        zoom = new Matrix();
        setScaleType(ScaleType.MATRIX);
        // Only pinching zooms here, unlike the library, which also zooms on a double tap and
        // flings a zoomed picture.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                if (scale == MIN_SCALE) {
                    zoom.reset();
                } else {
                    zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                updateImageMatrix();
                if (onScaleChangedListener != null) {
                    onScaleChangedListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    public float getScale() {
        return scale;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        onScaleChangedListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A new picture keeps the current zoom and scale here, unlike the library, which resets
        // the zoom to the fitted picture when the drawable changes.
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            moved = false;
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
            moved = true;
            // Panning goes on from the finger that stays down.
            int stays = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(stays);
            lastY = event.getY(stays);
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - lastX;
            float dy = event.getY() - lastY;
            if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                // A drag at any scale is no click; it pans only a zoomed picture.
                moved = true;
                if (scale > MIN_SCALE) {
                    zoom.postTranslate(dx, dy);
                    updateImageMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
            }
        }
        // A zoomed picture keeps every touch here, even at its edge, unlike the library, which by
        // default lets the parent take a drag once the picture reaches its edge.
        if (scale > MIN_SCALE || event.getPointerCount() > 1) {
            // Zoomed photos and pinches keep their touches from the pager around them.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (moved) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }

    // Fits the picture to the view, applies the zoom, and keeps the picture over the view.
    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        if (zoom == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (picture.isEmpty()) {
            picture.set(view);
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(picture, view, Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoom);
        RectF shown = new RectF(picture);
        matrix.mapRect(shown);
        float dx = edgeCorrection(shown.left, shown.right, view.right);
        float dy = edgeCorrection(shown.top, shown.bottom, view.bottom);
        zoom.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private static float edgeCorrection(float start, float end, float viewEnd) {
        if (end - start <= viewEnd) {
            return (viewEnd - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < viewEnd ? viewEnd - end : 0;
    }
}
