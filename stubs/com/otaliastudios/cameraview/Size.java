// Stand-in for com.otaliastudios.cameraview.Size (CameraView 1.x), not served here.
// A picture size as the user holds the phone (portrait: width < height); Gson keeps its two ints.
package com.otaliastudios.cameraview;

public class Size implements Comparable<Size> {
    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(Size other) {
        long area = (long) width * height;
        long otherArea = (long) other.width * other.height;
        return area < otherArea ? -1 : (area == otherArea ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Size)) {
            return false;
        }
        Size size = (Size) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
