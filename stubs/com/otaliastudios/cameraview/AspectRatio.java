// Stand-in for com.otaliastudios.cameraview.AspectRatio (CameraView 1.x), not served here.
// x:y reduced to lowest terms; Gson keeps its two ints.
package com.otaliastudios.cameraview;

public class AspectRatio implements Comparable<AspectRatio> {
    private int x;
    private int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        int a = x, b = y;
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a == 0 ? new AspectRatio(x, y) : new AspectRatio(x / a, y / a);
    }

    /** True when the size has this ratio in the same orientation (3:4 matches 3000x4000). */
    public boolean matches(Size size) {
        return equals(of(size.getWidth(), size.getHeight()));
    }

    public float toFloat() {
        return (float) x / y;
    }

    @Override
    public int compareTo(AspectRatio other) {
        return Float.compare(toFloat(), other.toFloat());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio ratio = (AspectRatio) o;
        return x == ratio.x && y == ratio.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
