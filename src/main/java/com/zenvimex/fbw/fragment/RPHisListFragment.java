/*
 * Shows a paged list of past red envelopes that fills as server responses arrive. initData sets
 * the layout and creates the ApiProvider, initViewFromXML wires the refresh layout, list and
 * status box, and loadDataAndFillView starts the first request and binds an adapter to the shared
 * datas list. Refresh, load-more and retry listeners only change the page field and call
 * getRedEnvelopeList. Results come back through the handleAction callbacks, matched by the action
 * name "getRedEnvelopeList". Whether page equals 1 decides if a response replaces the list or is
 * appended to it.
 */
package com.zenvimex.fbw.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.RDModel;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.LoadMoreListView;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史红包列表fragment
 */

public class RPHisListFragment extends LazyFragment {
    
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private TextView header;
    private ApiProvider apiProvider;
    private DynamicBox dynamicBox;
    /**
     * Shared by the adapter and the response handler. The adapter reads it by position, so it is
     * cleared and added to in place and never replaced.
     */
    private List<RDModel> datas = new ArrayList<>();
    private BaseAdapter<RDModel> adapter;
    /**
     * Page sent with every request. A value of 1 means a fresh load whose result replaces datas,
     * and higher values append.
     */
    private int page = 1;
    private LayoutInflater layoutInflater;
    
    
    @Override
    public void initViewFromXML() {
        swipeRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipeRefreshLayout_frg_rphislist);
        listView = (LoadMoreListView)getView().findViewById(R.id.list_frg_rphislist);
        header = new TextView(mActivity);
        // A one-pixel-high header row with a solid background works as a divider line above the
        // first item.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        header.setBackgroundResource(R.color.colorStorke);
        listView.addHeaderView(header);
        dynamicBox = new DynamicBox(mActivity, swipeRefreshLayout);
        
    }
    
    @Override
    public void initData() {
        setContent(R.layout.fragment_rphislist);
        layoutInflater = LayoutInflater.from(mActivity);
        apiProvider = new ApiProvider(mActivity, this);
        
    }
    
    @Override
    public void loadDataAndFillView() {
        // The request and the refresh spinner start after a 300 ms delay, while the loading layout
        // below is shown at once.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getRedEnvelopeList(page, 0);
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 300);
        dynamicBox.showLoadingLayout();
        adapter = new BaseAdapter<>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHodler viewHodler;
                // Rows are recycled. A row is inflated, and its four TextViews are cached in a
                // holder tag, only when there is no convertView to reuse.
                if (convertView == null){
                    viewHodler = new ViewHodler();
                    convertView = layoutInflater.inflate(R.layout.item_frg_rphislist, null);
                    viewHodler.tvAmount = (TextView)convertView.findViewById(R.id.text_item_frg_aph_amount);
                    viewHodler.tvDate = (TextView)convertView.findViewById(R.id.text_item_frg_aph_date);
                    viewHodler.tvMinAmount = (TextView)convertView.findViewById(R.id.text_item_frg_aph_minAmount);
                    viewHodler.tvStatus = (TextView)convertView.findViewById(R.id.text_item_frg_aph_status);
                    convertView.setTag(viewHodler);
                } else {
                    viewHodler = (ViewHodler)convertView.getTag();
                }
                viewHodler.tvAmount.setText(datas.get(position).getAmount());
                // The minimum-spend line appears only for a positive threshold; a threshold of 50
                // produces "消费满50可用". Otherwise the line is set to GONE so it takes no space.
                if (datas.get(position).getMinimumamount() > 0){
                    viewHodler.tvMinAmount.setVisibility(View.VISIBLE);
                    viewHodler.tvMinAmount.setText("消费满" + datas.get(position).getMinimumamount() + "可用");
                } else {
                    viewHodler.tvMinAmount.setVisibility(View.GONE);
                }
                //1 已使用,2已过期
                if (datas.get(position).getStatus()==1){
                    viewHodler.tvStatus.setText("已使用");
                    // Only the first ten characters of the end-time string are shown after the
                    // label.
                    viewHodler.tvDate.setText("使用日期 " + datas.get(position).getEndtime().subSequence(0,10));
                } else if (datas.get(position).getStatus() == 2){
                    viewHodler.tvStatus.setText("已过期");
                    viewHodler.tvDate.setText("有效期至 " + datas.get(position).getEndtime().subSequence(0,10));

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
                // Pull-to-refresh restarts at page 1, so the response clears the list before
                // adding rows.
                page = 1;
                apiProvider.getRedEnvelopeList(page, 0);
            }
        });
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so the next successful response is
                // appended to the existing rows.
                page++;
                apiProvider.getRedEnvelopeList(page, 0);
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the status box also restarts at page 1 and shows the loading layout
                // again.
                page = 1;
                apiProvider.getRedEnvelopeList(page, 0);
                dynamicBox.showLoadingLayout();
            }
        });
    }
    
    
    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getRedEnvelopeList")){
            List<RDModel> rdModels = (List<RDModel>)object;
            if (rdModels != null){
                // A first-page response drops the old rows and calls unDo on the list before the
                // new rows are added.
                if (page == 1){
                    datas.clear();
                    listView.unDo();
                }
            if (!rdModels.isEmpty()){
                datas.addAll(rdModels);
                dynamicBox.hideAll();
            }else {
                listView.noMore();
                if (page == 1){
                    dynamicBox.showNoData();
                    dynamicBox.setNoDataMessage("暂无历史红包");
                }
            }
            adapter.notifyDataSetChanged();
        }
        }
    }
    
    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getRedEnvelopeList")){
            dynamicBox.showExceptionLayout();
        }
    }
    
    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("getRedEnvelopeList")){
            // The refresh spinner and the load-more footer are reset for this action, then the
            // list is redrawn.
            if (swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }
            listView.completeLoadMore();
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Caches the four TextViews of one row and is stored as that row view's tag.
     */
    private class ViewHodler{
        private TextView tvAmount,tvDate,tvMinAmount,tvStatus;
    }
}
