/*
 * Turns touch gestures into simpler callbacks on a Listener. Every scroll is passed on, with extra
 * vertical or horizontal callbacks when movement is along one axis only, and flings become one of
 * four direction codes. onDown claims each gesture so that the later scroll and fling calls
 * arrive. While the listener is null, scrolls are swallowed and flings are refused.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.animation;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = SimpleGestureListener.class.getSimpleName();
    /**
     * Minimum fling speed, in pixels per second, on the faster axis; a fling at exactly 100 is
     * rejected.
     */
    public static final int VELOCITY_TO_PERFORM_SWIPE = 100;

    /**
     * Direction codes passed to Listener.onFling; 0 is kept for "no direction" and makes onFling
     * return false.
     */
    public static final int SWIPE_UP = 1;
    public static final int SWIPE_LEFT = 2;
    public static final int SWIPE_DOWN = 3;
    public static final int SWIPE_RIGHT = 4;
    public Listener mListener;

    public SimpleGestureListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mListener == null) {
            return true;
        }
        // An axis-only callback needs the other axis to be exactly zero and this one to move more
        // than one pixel, so diagonal drags reach only the general onScroll below.
        if (distanceX == 0 && Math.abs(distanceY) > 1) {
            mListener.onScrollVertical(distanceY);
        }
        if (distanceY == 0 && Math.abs(distanceX) > 1) {
            mListener.onScrollHorizontal(distanceX);
        }
        mListener.onScroll(e1, e2, distanceX, distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The faster axis is tested against the threshold, so a fast horizontal fling with little
        // vertical speed still maps to left or right.
        if (mListener == null || e1 == null || e2 == null || getSwipeDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY()) == 0 || Math.max(Math.abs(velocityX), Math.abs(velocityY)) <= VELOCITY_TO_PERFORM_SWIPE) {
            return false;
        }
        mListener.onFling(getSwipeDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY()));
        return true;
    }

    private int getSwipeDirection(float x1, float y1, float x2, float y2) {
        // Y is flipped because screen y grows downward, so upward motion gives positive angles:
        // going from (100,500) to (100,300) gives atan2(200, 0) = 90 degrees, which is SWIPE_UP.
        // Exactly 135 counts as up because up is tested first. Angles that fall in no range, such
        // as exactly 180 or -45, return 0.
        double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
        if (angle > 45 && angle <= 135)
            // top
            return SWIPE_UP;
        if (angle >= 135 && angle < 180 || angle < -135 && angle > -180)
            // left
            return SWIPE_LEFT;
        if (angle < -45 && angle >= -135)
            // down
            return SWIPE_DOWN;
        if (angle > -45 && angle <= 45)
            // right
            return SWIPE_RIGHT;
        return 0;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onFling(int direction);

        void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onScrollVertical(float distanceY);

        void onScrollHorizontal(float distanceX);
    }
}
