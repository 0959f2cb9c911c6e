/*
 * Shows a paged list of DCModel entries fetched through ApiProvider.getDoubleCouponList, each row
 * giving the date its validity ends. It offers pull-to-refresh, load-more and a DynamicBox for the
 * loading, empty and error states. Results come back in handleActionSuccess, handleActionError and
 * handleActionFinish. The shared page field decides whether a result replaces the list (page 1) or
 * is appended to it.
 */
package com.zenvimex.fbw.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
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

public class DCAvailableListFragment extends LazyFragment {
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DynamicBox dynamicBox;
    private List<DCModel> datas=new ArrayList<>();
    private BaseAdapter<DCModel> adapter;
    private LinearLayout linboxParent;
    /**
     * 1-based page last requested; refresh, retry and load-more set it, and the result handler
     * reads it.
     */
    private int page=1;
    private ApiProvider apiProvider;
    private LayoutInflater layoutInflater;
    private TextView header;
    @Override
    public void initViewFromXML() {
        swipeRefreshLayout=(SwipeRefreshLayout)getView().findViewById(R.id.swipeRefreshLayout_frg_dcavailablelist);
        listView=(LoadMoreListView)getView().findViewById(R.id.list_frg_dcavailablelist);
        // A full-width view 1 pixel high, in the stroke color, is added as a list header and draws
        // a line above the first row.
        header=new TextView(mActivity);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,1));
        header.setBackgroundResource(R.color.colorStorke);
        listView.addHeaderView(header);
        linboxParent=(LinearLayout)getView().findViewById(R.id.lin_frg_dcavailablelist_boxparent);
        dynamicBox=new DynamicBox(mActivity,swipeRefreshLayout);
    }

    @Override
    public void initData() {
        setContent(R.layout.fragment_dcavailablelist);
        apiProvider=new ApiProvider(mActivity,this);
        layoutInflater=LayoutInflater.from(mActivity);
    }

    @Override
    public void loadDataAndFillView() {
        // The first request and the spinner run from a posted runnable after this method returns,
        // so the adapter is already set when results call notifyDataSetChanged.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first argument is the page; the second is passed as 1 in every call here.
                apiProvider.getDoubleCouponList(page,1);
                swipeRefreshLayout.setRefreshing(true);
            }
        },100);
        dynamicBox.showLoadingLayout();
        adapter=new BaseAdapter<>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHodler viewHodler=null;
                if(convertView==null){
                    viewHodler=new ViewHodler();
                    convertView=layoutInflater.inflate(R.layout.item_frg_dcavailablelist,null);
                    viewHodler.textView=(TextView)convertView.findViewById(R.id.text_item_frg_dc_date);
                    convertView.setTag(viewHodler);
                }else {
                    viewHodler=(ViewHodler)convertView.getTag();
                }
                // Keeps the first ten characters of endtime, the date part of a
                // year-month-day-time string. An endtime shorter than ten characters throws.
                viewHodler.textView.setText("有效期至"+datas.get(position).getEndtime().substring(0,10));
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
                page=1;
                // A pending later page would arrive as page 1, so it is dropped.
                cancleAllRequest();
                apiProvider.getDoubleCouponList(page,1);
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raising page before the request makes the result be appended rather than replace
                // the list.
                page++;
                apiProvider.getDoubleCouponList(page,1);
            }
        });

        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the error or empty box restarts at page 1 and shows the loading
                // layout.
                page=1;
                apiProvider.getDoubleCouponList(page,1);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if(actionName.equals("getDoubleCouponList")){
            List<DCModel> dcModels=(List<DCModel>)object;
            if(dcModels!=null){
                // A page 1 result replaces the rows, which is how refresh and retry clear the old
                // entries; a null list changes nothing.
                if(page==1){
                    datas.clear();
                    listView.unDo();
                }
                if(!dcModels.isEmpty()){
                    datas.addAll(dcModels);
                    dynamicBox.hideAll();
                }else {
                    // An empty page stops load-more, and on page 1 the no-data box is shown with
                    // its message.
                    listView.noMore();
                    if(page==1){
                        dynamicBox.showNoData();
                        dynamicBox.setNoDataMessage("您没有可用的翻贝券");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if(actionName.equals("getDoubleCouponList")){
            // A failed request replaces the list with the error layout, whose tap retries from
            // page 1.
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if(actionName.equals("getDoubleCouponList")){
            // Ends the refresh spinner and load-more state for this request and redraws the list.
            if(swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            listView.completeLoadMore();
            adapter.notifyDataSetChanged();
        }
    }

    private class ViewHodler{
        private TextView textView;
    }
}
