/*
 * Shows the user's orders as a paged list fetched with ApiProvider.getOrderList. It supports
 * pull-to-refresh, load-more and a retry tap on the DynamicBox. Tapping a row opens
 * PayDetailActivity with that order's number, and a row's not-commented label opens
 * WriteCommentActivity with the whole order. Refresh, retry and the login, comment-complete and
 * pay-success EventBus events all reset the shared page field to 1, and load-more adds one. The
 * success callback reads page to choose between replacing and appending rows. The subscription
 * starts in initData and ends in onDestroy.
 */
package com.zenvimex.fbw.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.activity.PayDetailActivity;
import com.zenvimex.fbw.activity.WriteCommentActivity;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.OrderModel;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.LoadMoreListView;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.helps.DateHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PayListFragment extends LazyFragment{

    private SwipeRefreshLayout swipeRefreshLayout;//刷新控件
    private LoadMoreListView listView;//列表控件
    private DynamicBox dynamicBox;//动态箱子加载控件

    //数据容器
    private List<OrderModel> datas = new ArrayList<>();
    private BaseAdapter<OrderModel> adapter;

    /**
     * Next page to request. Page 1 answers replace the list, later pages are appended, and a
     * failed later page rolls it back by one.
     */
    private int page = 1;
    private ApiProvider apiProvider;
    private LayoutInflater layoutInflater;

    @Override
    public void initViewFromXML() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout_frg_paylist);
        listView = (LoadMoreListView) getView().findViewById(R.id.list_frg_paylist);
        dynamicBox = new DynamicBox(mActivity, swipeRefreshLayout);
    }

    @Override
    public void initData() {
        setContent(R.layout.fragment_paylist);
        layoutInflater = LayoutInflater.from(mActivity);
        apiProvider = new ApiProvider(mActivity, this);
        // Registers this fragment for EventBus events; the registration is paired with the
        // unregister in onDestroy, so events stop reaching a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadDataAndFillView() {
        // The first request waits 200 ms on the refresh layout's queue, and the spinner is
        // switched on when it is sent.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getOrderList(page, "");
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 200);//200ms发送请求

        adapter = new BaseAdapter<>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHodler viewHodler;
                if (convertView == null){
                    viewHodler = new ViewHodler();
                    convertView = layoutInflater.inflate(R.layout.item_frg_paylist, null);
                    viewHodler.tvActual = (TextView) convertView.findViewById(R.id.text_item_frg_paylist_actual);
                    viewHodler.tvComment = (TextView) convertView.findViewById(R.id.text_item_frg_paylist_comment);
                    viewHodler.tvName = (TextView) convertView.findViewById(R.id.text_item_frg_paylist_name);
                    viewHodler.tvNotComment = (TextView) convertView.findViewById(R.id.text_item_frg_paylist_notcomment);
                    viewHodler.tvOrder = (TextView) convertView.findViewById(R.id.text_item_frg_paylist_order);
                    viewHodler.tvTime = (TextView) convertView.findViewById(R.id.text_item_frg_paylist_time);
                    convertView.setTag(viewHodler);
                }else {
                    viewHodler = (ViewHodler) convertView.getTag();
                }
                // Backgrounds alternate by position: rows 0, 2, 4 use common_back_selector and
                // rows 1, 3, 5 use paygap_common_back_selector. Both are set each time because
                // rows are recycled.
                if (position % 2 == 0){
                    convertView.setBackgroundResource(R.drawable.common_back_selector);
                }else {
                    convertView.setBackgroundResource(R.drawable.paygap_common_back_selector);
                }
                // Comment status 1 shows the commented label, 2 hides both labels, and any other
                // value, such as 0, shows the clickable not-commented label.
                if (datas.get(position).getCommentstatus() == 1){
                    viewHodler.tvNotComment.setVisibility(View.INVISIBLE);
                    viewHodler.tvComment.setVisibility(View.VISIBLE);
                }else if (datas.get(position).getCommentstatus() == 2){
                    viewHodler.tvNotComment.setVisibility(View.INVISIBLE);
                    viewHodler.tvComment.setVisibility(View.INVISIBLE);
                }else {
                    viewHodler.tvNotComment.setVisibility(View.VISIBLE);
                    viewHodler.tvComment.setVisibility(View.INVISIBLE);
                }
                // The listener is set again on every bind, so a recycled row's label captures its
                // current position, not the one it was first built for.
                viewHodler.tvNotComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, WriteCommentActivity.class);
                        // The cast needs OrderModel to implement Serializable;
                        // WriteCommentActivity receives the whole order under the "order" key.
                        intent.putExtra("order", (Serializable) datas.get(position));
                        startActivity(intent);
                    }
                });
                viewHodler.tvActual.setText(datas.get(position).getActualamount()+"");
                viewHodler.tvName.setText(datas.get(position).getShopname());
                viewHodler.tvOrder.setText(datas.get(position).getOrderamount()+"");
                viewHodler.tvTime.setText(DateHelper.dayToNow(datas.get(position).getCreated_at()));
                // When the two amounts match, only the order amount shows and its paint flags are
                // cleared to 0, which removes any strike-through left on a recycled row. An order
                // amount of 100 with an actual amount of 80 shows both values, with 100 struck
                // through.
                if (datas.get(position).getActualamount() == datas.get(position).getOrderamount()){
                    viewHodler.tvActual.setVisibility(View.GONE);
                    viewHodler.tvOrder.getPaint().setFlags(0);
                }else {
                    viewHodler.tvActual.setVisibility(View.VISIBLE);
                    viewHodler.tvOrder.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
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
                apiProvider.getOrderList(page, "");
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                apiProvider.getOrderList(page, "");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is read through the list view's own adapter, so header or footer views
                // that ListView adds do not shift index i.
                OrderModel orderModel = (OrderModel) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(mActivity, PayDetailActivity.class);
                intent.putExtra("orderNum", orderModel.getOrdernumber());
                startActivity(intent);
            }
        });

        // A retry from the exception or no-data layout restarts at page 1 and shows the loading
        // layout again.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                apiProvider.getOrderList(page, "");
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventModify event){
        // Login, a completed comment and a successful payment can each change the order list, so
        // all three reload from page 1. Other actions are ignored.
        switch (event.getEventAciton()){
            case EventModify.EVENT_LOGIN:
            case EventModify.EVENT_COMMENTCOMPLETE:
            case EventModify.EVENT_PAYSUCCESS:
                // The reload only runs once the base class reports isInit. The views and adapter
                // it uses are only set up in the init and load methods.
                if (isInit) {
                    page = 1;
                    apiProvider.getOrderList(page, "");
                    swipeRefreshLayout.setRefreshing(true);
                }
                break;
            default:
                break;
        }
    }

    //成功执行回调
    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getOrderList")){
            // A null result leaves the list and the layouts as they are.
            List<OrderModel> orderModels = (List<OrderModel>) object;
            if (orderModels == null){
                return;
            }
            // A page-1 answer from a refresh, a retry or an event replaces the rows, and unDo lets
            // load-more run again.
            if (page == 1){
                datas.clear();
                listView.unDo();
            }
            // An empty page ends load-more. On page 1 it also means there are no orders, so the
            // no-data message is shown.
            if (!orderModels.isEmpty()){
                datas.addAll(orderModels);
                dynamicBox.hideAll();
            }else {
                listView.noMore();
                if (page == 1){
                    dynamicBox.showNoData();
                    dynamicBox.setNoDataMessage("您还没有买过单");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    //错误回调
    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getOrderList")){
            // A failed later page keeps the list and is asked for again by the next load-more.
            if (page > 1){
                page--;
            }else {
                // On page 1 there is nothing to keep, so the exception layout is shown; its click
                // handler asks for page 1 again.
                dynamicBox.showExceptionLayout();
            }
        }
    }

    //结束回调
    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("getOrderList")){
            // Ends the spinner and the load-more footer for this action, whichever trigger started
            // the request.
            if (swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }
            listView.completeLoadMore();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Per-row view cache stored in the row's tag, so recycled rows skip the six findViewById
     * lookups.
     */
    private class ViewHodler{
       TextView tvTime;
        TextView tvName;
       TextView tvActual;
        TextView tvOrder;
        TextView tvComment;
        TextView tvNotComment;
    }
}
