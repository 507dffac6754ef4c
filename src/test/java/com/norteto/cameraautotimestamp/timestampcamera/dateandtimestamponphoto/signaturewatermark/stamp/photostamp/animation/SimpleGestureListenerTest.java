/*
 * Checks how SimpleGestureListener turns a fling between two touch points into one of four swipe
 * directions given to its listener, which records each in flings in order. The fling helper fixes
 * horizontal speed at 2000 and varies the vertical speed and the points.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleGestureListenerTest {

    private final List<Integer> flings = new ArrayList<>();
    /**
     * Only onFling records anything; the scroll callbacks are left empty.
     */
    private final SimpleGestureListener listener = new SimpleGestureListener(new SimpleGestureListener.Listener() {
        @Override
        public void onFling(int direction) {
            flings.add(direction);
        }

        @Override
        public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        }

        @Override
        public void onScrollVertical(float distanceY) {
        }

        @Override
        public void onScrollHorizontal(float distanceX) {
        }
    });

    /**
     * Horizontal speed is always 2000; only the vertical speed varies.
     */
    private boolean fling(float x1, float y1, float x2, float y2, float velocityY) {
        return listener.onFling(event(MotionEvent.ACTION_DOWN, x1, y1), event(MotionEvent.ACTION_UP, x2, y2), 2000, velocityY);
    }

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void flingsMapToSwipeDirections() {
        // From (100, 200) to (110, 0) the finger moves mostly up, giving SWIPE_UP; the next three
        // go left, down and right.
        assertTrue(fling(100, 200, 110, 0, -500));
        assertTrue(fling(200, 100, 0, 80, 200));
        assertTrue(fling(100, 0, 90, 200, 500));
        assertTrue(fling(0, 100, 200, 120, 200));
        // A fast horizontal fling counts even with vertical speed at the threshold.
        assertTrue(fling(0, 100, 200, 120, SimpleGestureListener.VELOCITY_TO_PERFORM_SWIPE));
        assertEquals(SimpleGestureListener.SWIPE_UP, (int) flings.get(0));
        assertEquals(SimpleGestureListener.SWIPE_LEFT, (int) flings.get(1));
        assertEquals(SimpleGestureListener.SWIPE_DOWN, (int) flings.get(2));
        assertEquals(SimpleGestureListener.SWIPE_RIGHT, (int) flings.get(3));
        assertEquals(SimpleGestureListener.SWIPE_RIGHT, (int) flings.get(4));
    }

    @Test
    public void slowFlingExactLeftAndMissingStartAreDropped() {
        int slow = SimpleGestureListener.VELOCITY_TO_PERFORM_SWIPE;
        // With both speeds only at the threshold the fling is dropped, so a speed must be above
        // it.
        assertFalse(listener.onFling(event(MotionEvent.ACTION_DOWN, 0, 100), event(MotionEvent.ACTION_UP, 200, 120), slow, slow));
        // A drag straight left is at 180 degrees, which no direction takes.
        assertFalse(fling(200, 100, 0, 100, 500));
        // A missing start event returns false.
        assertFalse(listener.onFling(null, event(MotionEvent.ACTION_UP, 0, 0), 0, 500));
        // With no listener a valid fling is refused, and none of the dropped flings was recorded.
        listener.setListener(null);
        assertFalse(fling(100, 0, 90, 200, 500));
        assertTrue(flings.isEmpty());
    }
}
