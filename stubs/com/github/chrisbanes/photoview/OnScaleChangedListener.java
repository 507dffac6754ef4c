// Stand-in for com.github.chrisbanes.photoview.OnScaleChangedListener (PhotoView), not served here.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    /** scaleFactor is this step's change; focusX/focusY the pinch centre in view pixels. */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
