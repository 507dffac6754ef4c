/*
 * Lays out a StickyHeaderGridAdapter as a grid whose header rows span every column, and paints a
 * copy of the current section's header over the top of the list. An item decoration, added on
 * attach and removed on detach, calls drawStickyHeader after the children are drawn. That method
 * finds the section of the first visible position, binds one reused header holder to it and draws
 * its view at the top padding. The adapter field follows the RecyclerView through onAdapterChanged
 * and onAttachedToWindow, and an adapter change drops the cached holder so the next one is built
 * from the new adapter.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.adapters.StickyHeaderGridAdapter;

/**
 * Grid for a StickyHeaderGridAdapter: headers take a whole row, and the header of the section at
 * the top is drawn pinned there until the next header pushes it up.
 */
public class StickyHeaderGridLayoutManager extends GridLayoutManager {

    private RecyclerView.Adapter adapter;
    private StickyHeaderGridAdapter.HeaderViewHolder stickyHeader;

    private final RecyclerView.ItemDecoration stickyHeaderDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            drawStickyHeader(canvas, parent);
        }
    };

    public StickyHeaderGridLayoutManager(int spanCount) {
        // GridLayoutManager uses the context only for XML attributes, so none is needed here.
        super((Context) null, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take the full span count, so each sits on a row of its own; with 3
                // columns, items fill rows of 3 between headers.
                return isHeader(position) ? getSpanCount() : 1;
            }
        });
    }

    private boolean isHeader(int position) {
        // False for any adapter that is not a StickyHeaderGridAdapter, so such a list is a plain
        // grid with no pinned header.
        return adapter instanceof StickyHeaderGridAdapter && adapter.getItemViewType(position) == StickyHeaderGridAdapter.TYPE_HEADER;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        adapter = newAdapter;
        stickyHeader = null;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        if (adapter != view.getAdapter()) {
            adapter = view.getAdapter();
            stickyHeader = null;
        }
        // Paired with the removal on detach, so reattaching the list does not stack a second
        // decoration.
        view.addItemDecoration(stickyHeaderDecoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(stickyHeaderDecoration);
    }

    private void drawStickyHeader(Canvas canvas, RecyclerView parent) {
        int first = findFirstVisibleItemPosition();
        if (!(adapter instanceof StickyHeaderGridAdapter) || first == RecyclerView.NO_POSITION) {
            return;
        }
        StickyHeaderGridAdapter headerAdapter = (StickyHeaderGridAdapter) adapter;
        int section = headerAdapter.getAdapterPositionSection(first);
        // Nothing is pinned above an empty section or a position that belongs to no section.
        if (section < 0 || headerAdapter.getSectionItemCount(section) == 0) {
            return;
        }
        if (stickyHeader == null) {
            stickyHeader = headerAdapter.onCreateHeaderViewHolder(parent, StickyHeaderGridAdapter.TYPE_HEADER);
            // Drawn outside the list, the header still needs layout params for its text to change.
            stickyHeader.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        headerAdapter.onBindHeaderViewHolder(stickyHeader, section);
        View header = stickyHeader.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Width is fixed to the list's inner width and height is left unspecified, so the header
        // takes its own wrap height.
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, width, header.getMeasuredHeight());

        // The next section's header pushes the pinned one up as it reaches it.
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position > first && isHeader(position)) {
                int top = getDecoratedTop(child) - parent.getPaddingTop();
                if (top < header.getHeight()) {
                    // Example: with a 60px header and the next header 40px below the top padding,
                    // offset becomes 40 - 60 = -20 and the pinned header is drawn 20px higher; at
                    // 60px or more it stays put.
                    offset = Math.min(offset, top - header.getHeight());
                }
            }
        }

        // Save and restore keep the translation from shifting anything drawn on the canvas
        // afterwards.
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        header.draw(canvas);
        canvas.restore();
    }

    /**
     * Scrolls to the position only when it is not wholly on screen already.
     */
    public void scrollToPositionIfNotVisible(int position) {
        if (position < 0) {
            return;
        }
        // If no item is fully visible both finders give NO_POSITION (-1), so any valid position
        // scrolls.
        if (position < findFirstCompletelyVisibleItemPosition() || position > findLastCompletelyVisibleItemPosition()) {
            scrollToPosition(position);
        }
    }
}
