package com.zenvimex.fbw.view.loadMoreRecyclerView;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the adapters an ILayoutManager is set up with.
 */
public abstract class BaseListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
