/*
 * Maps a RecyclerView's flat positions onto sections of items, each section preceded by one header
 * row, and dispatches creation and binding to the abstract header and item methods. Subclasses
 * supply only the section and item counts and the holders. Every position lookup recomputes from
 * those counts by walking the sections from the start, so its cost grows with the number of
 * sections and it follows the counts as they are at the time of the call.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of a list in sections. The flat order is each section's header, then its items.
 */
public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view types getItemViewType returns; onCreateViewHolder uses them to choose the header or
     * item factory.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset);

    /**
     * Flat position of the section's header.
     */
    private int getSectionHeaderPosition(int section) {
        // Each earlier section takes up its items plus one header. Example: with item counts 2 and
        // 3, section 1's header is at 3 and the total count is 7.
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += getSectionItemCount(i) + 1;
        }
        return position;
    }

    /**
     * The section that holds the flat position, -1 when it is past the end.
     */
    public int getAdapterPositionSection(int adapterPosition) {
        // Example with item counts 2 and 3: position 4 is the first to fall below sectionStart 7,
        // so it is in section 1. Positions 0 to 2 fall below 3 and give section 0.
        int sectionStart = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            sectionStart += getSectionItemCount(section) + 1;
            if (adapterPosition < sectionStart) {
                return section;
            }
        }
        return -1;
    }

    /**
     * Index of the item at the flat position within its section; -1 for the header.
     */
    public int getItemSectionOffset(int section, int adapterPosition) {
        // Example: position 4 in section 1 gives 4 - 3 - 1 = 0, the first item, while position 3
        // gives -1, the header.
        return adapterPosition - getSectionHeaderPosition(section) - 1;
    }

    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    public void notifySectionItemChanged(int section, int offset) {
        // Inverse of getItemSectionOffset: the header position, plus one, plus the offset.
        notifyItemChanged(getSectionHeaderPosition(section) + 1 + offset);
    }

    @Override
    public int getItemCount() {
        return getSectionHeaderPosition(getSectionCount());
    }

    @Override
    public int getItemViewType(int position) {
        int section = getAdapterPositionSection(position);
        // A negative offset can only be the header row, since items start one past it.
        return getItemSectionOffset(section, position) < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = getAdapterPositionSection(position);
        int offset = getItemSectionOffset(section, position);
        if (offset < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, section);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, section, offset);
        }
    }
}
