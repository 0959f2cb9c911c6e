/*
 * Wraps a RecyclerView LayoutManager that LoadMoreRecyclerView installs, and can also bind an
 * adapter and report the last visible position.
 */
package com.zenvimex.fbw.view.loadMoreRecyclerView.layoutManager;

import android.support.v7.widget.RecyclerView;

import com.zenvimex.fbw.view.loadMoreRecyclerView.BaseListAdapter;

public interface ILayoutManager {
    void setUpAdapter(BaseListAdapter adapter);
    RecyclerView.LayoutManager getLayoutManager();
    int findLastVisiblePosition();
}
