// Stand-in for com.otaliastudios.cameraview.SizeSelector (CameraView 1.x), not served here.
package com.otaliastudios.cameraview;

import java.util.List;

public interface SizeSelector {
    /** Returns the acceptable sizes out of source, best first. */
    List<Size> select(List<Size> source);
}
