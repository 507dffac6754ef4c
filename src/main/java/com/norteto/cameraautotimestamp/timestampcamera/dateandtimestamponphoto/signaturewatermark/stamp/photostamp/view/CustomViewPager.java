package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose current page can be animated away before its item is removed.
 */
public class CustomViewPager extends ViewPager {

    public interface OnViewRemovedListener {
        /**
         * Called once the page has gone; itemsLeft is the adapter count less the removed page.
         */
        void onRemoved(int position, int itemsLeft);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fades the current page out while it slides down, then tells the listener, which removes
     * the item from the adapter. The page view is restored afterwards in case the adapter keeps
     * it.
     */
    public void remove(final int position, final OnViewRemovedListener listener) {
        // Counted before the animation from the count at call time: 5 pages gives 4. No adapter or
        // an empty one gives 0.
        final int itemsLeft = getAdapter() == null ? 0 : Math.max(0, getAdapter().getCount() - 1);
        final View page = getCurrentPage();
        // With no laid-out page, the listener is called at once and nothing animates.
        if (page == null) {
            listener.onRemoved(position, itemsLeft);
            return;
        }
        // Slides down a third of its height in 250 ms. For example, a 900 tall page moves 300.
        page.animate().alpha(0f).translationY(page.getHeight() / 3f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The listener runs before the reset, so the view is restored only after the
                // adapter has removed the item.
                listener.onRemoved(position, itemsLeft);
                page.setAlpha(1f);
                page.setTranslationY(0f);
            }
        }).start();
    }

    /**
     * The page that fills the pager at its current scroll, null when none is laid out; decor views
     * are not pages.
     */
    private View getCurrentPage() {
        // Scroll plus left padding is the left edge of the shown content. The current page is the
        // one whose left-to-right span contains it.
        int scrollX = getScrollX() + getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Decor views are pager children but not pages.
            if (((LayoutParams) child.getLayoutParams()).isDecor) {
                continue;
            }
            if (child.getLeft() <= scrollX && scrollX < child.getRight()) {
                return child;
            }
        }
        return null;
    }
}
