/*
 * Maps flat list positions onto sections, where each section is one header row followed by its
 * items. getCount adds one header row to each section's item count. getSectionForPosition and
 * getPositionInSectionForPosition walk the sections from the start on every call, and the final
 * getItem, getItemId and getView route through them to the section-based abstract methods. The two
 * view types let the list recycle header rows and item rows separately.
 */
package com.zenvimex.fbw.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter over sections: each section is one header row followed by its items, so flat
 * positions map to (section, position in section). Subclasses give the sections' sizes, items
 * and views.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    /**
     * Both values must stay below getViewTypeCount, which returns 2.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // Sections with 2 and 3 items give (2 + 1) + (3 + 1) = 7 rows.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        if (isSectionHeader(position)) {
            // Header rows have no item and use -1 as their id.
            return null;
        }
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final long getItemId(int position) {
        if (isSectionHeader(position)) {
            return -1;
        }
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean isSectionHeader(int position) {
        // A header row is any position whose index within its section is -1.
        return getPositionInSectionForPosition(position) == -1;
    }

    /**
     * With sections of 2 and 3 items, positions 0 to 2 belong to section 0 and positions 3 to 6 to
     * section 1. A position past the end maps to the last section, and -1 is returned when there
     * are no sections.
     */
    @Override
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return i;
            }
            start = end;
        }
        return getSectionCount() - 1;
    }

    /**
     * Index of the item inside its section, or -1 for the section's header row.
     */
    @Override
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                // Position 4 falls in section 1, which starts at 3, so it gives 4 - 3 - 1 = 0.
                // Position 3 gives -1, its header row. Positions past the end also return -1 and
                // so count as headers.
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }
}
