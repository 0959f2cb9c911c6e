/*
 * A ListView that shows a footer row and asks a LoadMoreListener for more data when the user stops
 * scrolling at the bottom. onScroll records the position just past the last visible row. On going
 * idle, onScrollStateChanged compares that position with the adapter count and, unless a load is
 * already in progress or isNoMore is set, switches the footer to the loading state, which calls
 * the listener. The caller ends a load with completeLoadMore, which removes the footer, or with
 * noMore, which shows the end text and blocks further loads until unDo or setNoMore(false). An
 * ImageLoaderAdapter, if set, is also told when scrolling starts and ends.
 */
package com.zenvimex.fbw.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.liu.mframe.common.ImageLoaderAdapter;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private View footView;
    private ImageView loadingImageView; // 加载动画
    private TextView footTextView; //没有更多，加载更多，TextView
    private LoadMoreListener mLoadMoreListener;
    private AnimationDrawable animationDrawable;
    /**
     * Set by noMore; while true, reaching the bottom triggers nothing.
     */
    private boolean isNoMore = false;
    private static final int FootView_Loading = 1;
    private static final int FootView_Gone = 2;
    private static final int FootView_NoMore = 3;
    /**
     * One of the three FootView constants; FootView_Loading blocks a second trigger while a load
     * is pending.
     */
    private int footviewState = FootView_Gone;
    private int fisrtvisibleitem = -1;
    /**
     * Adapter position just past the last visible row, updated on every onScroll.
     */
    private int lastitem = 0;
    private ImageLoaderAdapter adapter;

    public LoadMoreListView(Context context) {
        super(context);
        initLoadMoreListView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadMoreListView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLoadMoreListView(context);
    }

    private void initLoadMoreListView(Context context) {
        footView = LayoutInflater.from(context).inflate(R.layout.loadmore_footview, null);
        loadingImageView = (ImageView) footView.findViewById(R.id.footview_img);
        footTextView = (TextView) footView.findViewById(R.id.footview_text);
        animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
        // The footer is attached here, before any adapter is set, and
        // updateListView(FootView_Gone) then detaches it so the list starts with no footer.
        addFooterView(footView, null, false);
        updateListView(FootView_Gone);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        fisrtvisibleitem = firstVisibleItem;
        lastitem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!isNoMore) {
            // getAdapter() must be non-null here. The count equals lastitem when the final row,
            // footer included if attached, is on screen: with 20 rows, first visible 12 and 8
            // visible give 20, and a load starts once scrolling goes idle.
            if (getAdapter().getCount() == lastitem && footviewState != FootView_Loading) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    updateListView(FootView_Loading);
                }
            }
        }

        // Idle means scrolling has ended; any other state means it is still in motion.
        if (adapter != null) {
            if (scrollState == SCROLL_STATE_IDLE) {
                adapter.onScrollEnd();
            } else {
                adapter.onScroll();
            }
        }
    }


    public void setOnLoadMoreLister(LoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    /**
     * @category 加入底部够成item
     */
    private void addMFootView() {
        // Guards against adding the same footer twice when states switch back and forth.
        if (getFooterViewsCount() < 1) {
            addFooterView(footView, null, false);
        }
    }

    /**
     * @category 掠过底部够成item
     */
    private void removeMFooterView() {
        if (getFooterViewsCount() > 0) {
            removeFooterView(footView);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Keeps a typed reference for scroll notifications; setting any other adapter leaves an
        // earlier reference in place.
        if (adapter instanceof ImageLoaderAdapter) {
            this.adapter = (ImageLoaderAdapter) adapter;
        }
    }

    /**
     * @category 更新FootViewL
     */
    public void updateListView(int footViewState) {
        // Values other than the three FootView constants are ignored.
        switch (footViewState) {
            case FootView_Loading:
                this.footviewState = FootView_Loading;
                addMFootView();
                footView.setVisibility(View.VISIBLE);
                loadingImageView.setVisibility(View.VISIBLE);
                animationDrawable.start();
                // The listener runs synchronously inside this call, with footviewState already set
                // to FootView_Loading.
                onLadMore();
                footTextView.setVisibility(View.GONE);
                break;
            case FootView_Gone:
                removeMFooterView();
                footView.setVisibility(View.GONE);
                this.footviewState = FootView_Gone;
                break;
            case FootView_NoMore:
                this.footviewState = FootView_NoMore;
                addMFootView();
                footView.setVisibility(View.VISIBLE);
                loadingImageView.setVisibility(View.GONE);
                footTextView.setVisibility(View.VISIBLE);
                footTextView.setText("   没有了   ");
                // Loads stay blocked from here until unDo or setNoMore(false) clears the flag.
                isNoMore = true;
                break;
            default:
                break;
        }

    }

    /**
     * @category 监听有没有下拉加载更多接口
     */
    public void onLadMore() {
        if (mLoadMoreListener != null)
            mLoadMoreListener.onLoadMore();
    }

    public void unDo() {
        isNoMore = false;
    }

    /**
     * 刷新完成
     */
    public void completeLoadMore() {
        try {
            // Any exception from detaching the footer is swallowed.
            updateListView(FootView_Gone);
        } catch (Exception e) {
        }
    }

    /**
     * 没有更多
     */
    public void noMore() {
        updateListView(FootView_NoMore);
    }

    public void setNoMore(boolean noMore) {
        this.isNoMore = noMore;
    }

    /**
     * @category 接口
     */
    public interface LoadMoreListener {
        public void onLoadMore();
    }
}
