/*
 * Shows a paged list of DCModel records fetched with ApiProvider.getDoubleCouponList, with
 * pull-to-refresh, load-more and a retry tap on the DynamicBox. Every trigger sends a request for
 * the shared page field: refresh and retry set it to 1, and load-more adds one. The three
 * handleAction callbacks then update the list. Success reads page when the answer arrives to
 * choose between replacing and appending rows, and finish stops the spinner and the load-more
 * footer. Each row shows the first ten characters of the end time and a label for status 1 or 2.
 */
package com.zenvimex.fbw.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.DCModel;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.LoadMoreListView;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;

import java.util.ArrayList;
import java.util.List;

public class DCHisListFragment extends LazyFragment{

    private SwipeRefreshLayout swipeRefreshLayout;//刷新控件
    private LoadMoreListView listView;//列表控件
    private DynamicBox dynamicBox;//动态箱子加载控件

    //数据容器
    private List<DCModel> datas = new ArrayList<>();
    private BaseAdapter<DCModel> adapter;

    /**
     * Next page to request, starting at 1; handleActionSuccess compares it with 1 to decide
     * whether the answer replaces the list or is appended to it.
     */
    private int page = 1;
    private ApiProvider apiProvider;
    private LayoutInflater layoutInflater;
    /**
     * A full-width, one-pixel-high header coloured with colorStorke, used as a divider above the
     * first row.
     */
    private TextView header;


    @Override
    public void initViewFromXML() {
        // These lookups need getView() to hold the layout that initData passes to setContent.
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout_frg_dchislist);
        listView = (LoadMoreListView) getView().findViewById(R.id.list_frg_dchislist);
        header = new TextView(mActivity);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        header.setBackgroundResource(R.color.colorStorke);
        listView.addHeaderView(header);
        // The DynamicBox is built around the refresh layout; the callbacks below switch it among
        // its loading, no-data and exception layouts.
        dynamicBox = new DynamicBox(mActivity, swipeRefreshLayout);
    }

    @Override
    public void initData() {
        setContent(R.layout.fragment_dchislist);
        apiProvider = new ApiProvider(mActivity, this);
        layoutInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public void loadDataAndFillView() {
        // The first request waits 100 ms on the refresh layout's message queue, while the loading
        // layout below is shown at once.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getDoubleCouponList(page, 0);
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);//100ms发送请求
        dynamicBox.showLoadingLayout();
        // The adapter wraps the same datas list that the callbacks fill, so notifyDataSetChanged
        // is enough after they clear it or append to it.
        adapter = new BaseAdapter<DCModel>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHodler viewHodler;
                if (convertView == null){
                    viewHodler = new ViewHodler();
                    convertView = layoutInflater.inflate(R.layout.item_frg_dchislist, null);
                    viewHodler.textView = (TextView) convertView.findViewById(R.id.text_item_frg_dc_date);
                    viewHodler.tvStatus = (TextView) convertView.findViewById(R.id.text_item_frg_dchis_stats);
                    convertView.setTag(viewHodler);
                }else {
                    viewHodler = (ViewHodler) convertView.getTag();
                }
                // substring(0, 10) keeps the first ten characters of the end time, so that string
                // needs at least ten characters; a year-month-day value followed by a time keeps
                // only its date part.
                viewHodler.textView.setText("有效期至"+datas.get(position).getEndtime().substring(0, 10));
                if (datas.get(position).getStatus() == 1){
                    viewHodler.tvStatus.setText("已使用");
                }else if (datas.get(position).getStatus() == 2){
                    viewHodler.tvStatus.setText("已过期");
                }
                return convertView;
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // A pending later page would arrive as page 1, so it is dropped.
                cancleAllRequest();
                apiProvider.getDoubleCouponList(page, 0);
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request, so the answer sees a page above 1 and appends
                // instead of clearing.
                page++;
                apiProvider.getDoubleCouponList(page, 0);
            }
        });

        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry from the exception or no-data layout restarts at page 1 and shows the
                // loading layout again.
                page = 1;
                apiProvider.getDoubleCouponList(page, 0);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    //成功执行回调
    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getDoubleCouponList")){
            List<DCModel> dcModels = (List<DCModel>) object;
            if (dcModels == null){
                return;
            }
            // page is read when the response arrives; a pull-to-refresh drops a pending load-more,
            // so a page-1 answer clears the list and resets load-more with unDo.
            if (page == 1){
                datas.clear();
                listView.unDo();
            }
            // An empty page tells the list there is no more data. On page 1 it also means there
            // are no records, so the no-data layout is shown. An empty page 3 keeps the rows from
            // pages 1 and 2.
            if (!dcModels.isEmpty()){
                datas.addAll(dcModels);
                dynamicBox.hideAll();
            }else {
                listView.noMore();
                if (page == 1){
                    dynamicBox.showNoData();
                    dynamicBox.setNoDataMessage("没有历史翻贝券");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    //错误回调
    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getDoubleCouponList")){
            dynamicBox.showExceptionLayout();
        }
    }

    //结束回调
    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("getDoubleCouponList")){
            // Ends both kinds of progress for this action, whether a refresh or a load-more
            // started it.
            if (swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }
            listView.completeLoadMore();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cached in each row's tag so that a recycled row skips the findViewById calls.
     */
    private class ViewHodler{
        private TextView textView;
        private TextView tvStatus;
    }
}
