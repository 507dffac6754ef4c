// Stand-in for com.otaliastudios.cameraview.CameraOptions (CameraView 1.x), not served here.
// What the opened camera offers: picture sizes, their ratios and flash modes.
package com.otaliastudios.cameraview;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class CameraOptions {
    private final Set<Size> pictureSizes = new LinkedHashSet<>();
    private final Set<AspectRatio> pictureRatios = new LinkedHashSet<>();
    private final Set<Flash> flashModes = new LinkedHashSet<>();

    CameraOptions(Collection<Size> sizes, Collection<Flash> flash) {
        for (Size size : sizes) {
            pictureSizes.add(size);
            pictureRatios.add(AspectRatio.of(size.getWidth(), size.getHeight()));
        }
        flashModes.addAll(flash);
    }

    public Set<Size> getSupportedPictureSizes() {
        return pictureSizes;
    }

    public Set<AspectRatio> getSupportedPictureAspectRatios() {
        return pictureRatios;
    }

    public Collection<Flash> getSupportedFlash() {
        return flashModes;
    }
}
