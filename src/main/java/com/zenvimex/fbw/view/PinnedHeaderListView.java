/*
 * Draws a sectioned adapter's current section header over the top of the list after the rows are
 * drawn, and maps clicks back to sections. setAdapter keeps the adapter only if it implements
 * PinnedSectionedHeaderAdapter, and it registers an observer that drops the cached header whenever
 * the data changes. dispatchDraw finds the section of the first visible row and builds or reuses
 * the header view. It measures the header and shifts it up when the next header row reaches it.
 * OnItemClickListener uses the same adapter to turn raw list positions into a section plus a
 * position inside that section.
 */
package com.zenvimex.fbw.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView over a sectioned adapter that keeps the header of the topmost section drawn at the
 * top; the next section's header pushes it up as it arrives. Its item click listener reports
 * (section, position in section), leaving out the list's own header views.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Null when the adapter set on the list is not sectioned; in that case nothing is pinned and
     * clicks are ignored by OnItemClickListener.
     */
    private PinnedSectionedHeaderAdapter sectionedAdapter;
    /**
     * Cached header view and the section it was built for. A section of -1 means no header has
     * been built yet.
     */
    private View pinnedHeader;
    private int pinnedSection = -1;

    /**
     * Clearing the cache forces the next draw to rebuild the header from the changed data.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedHeader = null;
            pinnedSection = -1;
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops a replaced adapter from resetting this list's cache later.
        if (sectionedAdapter != null) {
            ((ListAdapter) sectionedAdapter).unregisterDataSetObserver(dataSetObserver);
        }
        sectionedAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
        if (sectionedAdapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        pinnedHeader = null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sectionedAdapter == null || sectionedAdapter.getCount() == 0) {
            return;
        }
        // Nothing is pinned while the list's own header views are still at the top.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= sectionedAdapter.getCount()) {
            return;
        }
        int section = sectionedAdapter.getSectionForPosition(first);
        // The header is rebuilt only when the section changes. The old view is passed as
        // convertView so the adapter may reuse it.
        if (pinnedHeader == null || section != pinnedSection) {
            pinnedHeader = sectionedAdapter.getSectionHeaderView(section, pinnedHeader, this);
            pinnedSection = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams params = pinnedHeader.getLayoutParams();
        // A positive fixed height in the header's layout params is used exactly. MATCH_PARENT,
        // WRAP_CONTENT or no params let the header take its own height.
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int headerHeight = pinnedHeader.getMeasuredHeight();
        // Laid out at the origin, because the canvas translation below places it within the list's
        // padding.
        pinnedHeader.layout(0, 0, width, headerHeight);

        // The next section's header row pushes the pinned one up once it reaches it.
        int offset = 0;
        // Looks only at the first header row below the top row. For example, with a 48 px header
        // and the next header row's top at 30, offset becomes -18 and the pinned header is drawn
        // 18 px higher.
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i - getHeaderViewsCount();
            if (position > first && position < sectionedAdapter.getCount() && sectionedAdapter.isSectionHeader(position)) {
                int top = getChildAt(i).getTop();
                if (top < headerHeight) {
                    offset = top - headerHeight;
                }
                break;
            }
        }
        // Save and restore keep the translation from affecting later drawing.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }

    public interface PinnedSectionedHeaderAdapter {
        int getCount();

        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        int getPositionInSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);
    }

    /**
     * Item click listener in section terms. A click on a section's header row goes to
     * onSectionClick; clicks on the list's own header and footer views are ignored.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            // The listener must be attached to a PinnedHeaderListView, or this cast throws.
            PinnedHeaderListView listView = (PinnedHeaderListView) adapterView;
            PinnedSectionedHeaderAdapter adapter = listView.sectionedAdapter;
            // Raw positions count the list's own header views. For example, with one header view,
            // raw position 0 becomes -1 and the click is ignored. Positions at or past getCount
            // are footers.
            int position = rawPosition - listView.getHeaderViewsCount();
            if (adapter == null || position < 0 || position >= adapter.getCount()) {
                return;
            }
            int section = adapter.getSectionForPosition(position);
            if (adapter.isSectionHeader(position)) {
                onSectionClick(adapterView, view, section, id);
            } else {
                // Item rows report their index within the section, as worked out by the adapter.
                onItemClick(adapterView, view, section, adapter.getPositionInSectionForPosition(position), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }
}
