/*
 * Wraps a SwipeRefreshLayout around a RecyclerView, both inflated from one layout, and forwards
 * pull-to-refresh and scroll-idle events to a single listener as refresh and load-more calls.
 * Callers must set the listener before any refresh or idle scroll can occur, and a layout manager
 * before the list can show items. After loading, refreshComplete hides the spinner.
 */
package com.zenvimex.fbw.view.loadMoreRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.view.loadMoreRecyclerView.layoutManager.ILayoutManager;

public class LoadMoreRecyclerView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Off by default, so idle scrolling requests nothing until setRefreshEnabledAndLoadMoreEnable
     * turns it on.
     */
    private boolean isLoadMoreEnabled = false;
    private boolean isRefreshEnabled = true;

    private ILayoutManager mLayoutManager;

    private RecyclerRefreshAndLoadMoreListener mListener;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        setUpView();

    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpView();
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    @Override
    public void onRefresh() {
        // Called by the SwipeRefreshLayout when the user pulls down, with the spinner already
        // showing.
        mListener.onRefrsh();
    }


    public void setLayoutManager(ILayoutManager mIlayoutManager) {
        mLayoutManager=mIlayoutManager;
        // Keeps the wrapper and hands its RecyclerView LayoutManager to the list.
        recyclerView.setLayoutManager(mIlayoutManager.getLayoutManager());
    }

    public void refresh() {
        // Waits 100 ms, then shows the spinner and calls the listener just as a user pull would;
        // refreshComplete must be called afterwards to hide it.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                mListener.onRefrsh();
            }
        }, 100);
    }
    public void refreshComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }


    public void loadMoreEnd() {
    }
    public void loadMoreComplete() {
    }
    public void loadMoreError() {
    }
    public void loadMoreLoading() {
        mListener.onLoadMore();
    }

    private void setUpView() {
        LayoutInflater.from(getContext()).inflate(R.layout.loadmorerecyclerview_layout, // 布局文件
                this, // 父布局
                true); // true：需要attachToRoot,

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(isRefreshEnabled);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While enabled, a load-more is requested each time scrolling comes to rest,
                // whatever position the list stopped at.
                if (isLoadMoreEnabled&&newState == RecyclerView.SCROLL_STATE_IDLE ) {
                    loadMoreLoading();
                }
            }
        });
    }

    public void setRefreshEnabledAndLoadMoreEnable(boolean refreshEnable,boolean loadmoreEnable){
        isLoadMoreEnabled=loadmoreEnable;
        isRefreshEnabled=refreshEnable;
        // Only the refresh flag is pushed to the view; the load-more flag is read on each
        // scroll-idle event.
        swipeRefreshLayout.setEnabled(isRefreshEnabled);
    }

    public void setRefreshAndLoadMoreListener(RecyclerRefreshAndLoadMoreListener listener){
        mListener =listener;
    }


    public interface RecyclerRefreshAndLoadMoreListener {
        public void onRefrsh();
        public void onLoadMore();
    }
}
