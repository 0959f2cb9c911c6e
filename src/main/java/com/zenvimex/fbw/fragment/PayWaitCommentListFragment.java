/*
 * Shows the user's paid orders from apiProvider.getOrderList(page, "0") in a paged list with
 * pull-to-refresh, load-more and a retry box. initData sets the layout, creates the ApiProvider
 * and registers for EventBus events. initViewFromXML finds the views inside that layout,
 * loadDataAndFillView asks for page 1 and binds datas to the list, and initListener wires refresh,
 * load-more, item click and retry. Every request shares the page field, and the handleAction
 * callbacks read it to decide whether a result replaces the list or is appended. Login, payment
 * and comment-complete events reload page 1.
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

public class PayWaitCommentListFragment extends LazyFragment {
    /**
     * Overlay over swipeRefreshLayout that shows the loading, empty and error states; clicking it
     * retries from page 1.
     */
    private DynamicBox dynamicBox;
    //输出布局生成器
    private LayoutInflater layoutInflater;
    //API接口提供者
    private ApiProvider apiProvider;
    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    //加载更多LIstview
    private LoadMoreListView listView;
    //数据源
    private List<OrderModel> datas = new ArrayList<>();
    //适配器
    private BaseAdapter<OrderModel> adapter;

    //页数
    private int page = 1;


    @Override
    public void initViewFromXML() {
        // getView() must already hold the fragment_paylist layout that initData sets with
        // setContent.
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout_frg_paylist);
        listView = (LoadMoreListView) getView().findViewById(R.id.list_frg_paylist);
        dynamicBox = new DynamicBox(mActivity, swipeRefreshLayout);
    }

    @Override
    public void initData() {
        setContent(R.layout.fragment_paylist);
        layoutInflater = LayoutInflater.from(mActivity);
        apiProvider = new ApiProvider(mActivity, this);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives EventModify
        // events while the fragment lives.
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadDataAndFillView() {
        // The first request runs 200 ms later through the refresh layout, and the refresh spinner
        // is started along with it.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getOrderList(page, "0");
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 200);
        // The adapter reads datas directly, so handleActionSuccess changes that list and then
        // calls notifyDataSetChanged.
        adapter = new BaseAdapter<OrderModel>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                ViewHodler hodler;
                // Rows are recycled: a new row is inflated and its TextViews are cached in a
                // ViewHodler tag, while a reused row gets its holder back from the tag. Every
                // property below is set in both cases, so no state is carried over from a recycled
                // row.
                if (view == null) {
                    hodler = new ViewHodler();
                    view = layoutInflater.inflate(R.layout.item_frg_paylist, null);
                    hodler.tvActual = (TextView) view.findViewById(R.id.text_item_frg_paylist_actual);
                    hodler.tvComment = (TextView) view.findViewById(R.id.text_item_frg_paylist_comment);
                    hodler.tvName = (TextView) view.findViewById(R.id.text_item_frg_paylist_name);
                    hodler.tvNotComment = (TextView) view.findViewById(R.id.text_item_frg_paylist_notcomment);
                    hodler.tvOrder = (TextView) view.findViewById(R.id.text_item_frg_paylist_order);
                    hodler.tvTime = (TextView) view.findViewById(R.id.text_item_frg_paylist_time);
                    view.setTag(hodler);
                } else
                    hodler = (ViewHodler) view.getTag();
                // Even positions use one selector and odd positions the other, which gives
                // alternating row backgrounds.
                if (position % 2 == 0)
                    view.setBackgroundResource(R.drawable.common_back_selector);
                else
                    view.setBackgroundResource(R.drawable.paygap_common_back_selector);
                // A commentstatus of 1 shows the already-commented label, 2 hides both labels, and
                // any other value, such as 0, shows the write-comment button.
                if (datas.get(position).getCommentstatus() == 1) {
                    hodler.tvNotComment.setVisibility(View.INVISIBLE);
                    hodler.tvComment.setVisibility(View.VISIBLE);
                } else if (datas.get(position).getCommentstatus() == 2) {
                    hodler.tvNotComment.setVisibility(View.INVISIBLE);
                    hodler.tvComment.setVisibility(View.INVISIBLE);
                } else {
                    hodler.tvNotComment.setVisibility(View.VISIBLE);
                    hodler.tvComment.setVisibility(View.INVISIBLE);
                }
                // The listener captures this bind's position, so it is set again on every bind; it
                // passes that OrderModel to WriteCommentActivity as a Serializable extra named
                // order.
                hodler.tvNotComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, WriteCommentActivity.class);
                        intent.putExtra("order", (Serializable) datas.get(position));
                        startActivity(intent);
                    }
                });
                hodler.tvActual.setText(datas.get(position).getActualamount() + "");
                hodler.tvName.setText(datas.get(position).getShopname());
                hodler.tvOrder.setText(datas.get(position).getOrderamount() + "");
                hodler.tvTime.setText(DateHelper.dayToNow(datas.get(position).getCreated_at()));
                // Equal amounts hide the actual price and clear the paint flags. Otherwise both
                // are shown: with an order amount of 100 and an actual amount of 80, 100 is struck
                // through and 80 appears beside it. The flags are set in both branches because the
                // TextView may come from a recycled row.
                if (datas.get(position).getActualamount() == datas.get(position).getOrderamount()) {
                    hodler.tvActual.setVisibility(View.GONE);
                    hodler.tvOrder.getPaint().setFlags(0);
                } else {
                    hodler.tvActual.setVisibility(View.VISIBLE);
                    hodler.tvOrder.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG + Paint.ANTI_ALIAS_FLAG);
                }
                return view;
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
                apiProvider.getOrderList(page, "0");
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is advanced before the request, and handleActionError steps it back if that
                // page fails.
                page++;
                apiProvider.getOrderList(page, "0");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is taken from the AdapterView's adapter, and only its order number is
                // passed to PayDetailActivity as orderNum.
                OrderModel orderModel = (OrderModel) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(mActivity, PayDetailActivity.class);
                intent.putExtra("orderNum", orderModel.getOrdernumber());
                startActivity(intent);
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying after an error or an empty result restarts from page 1 and shows the
                // loading layout until the result arrives.
                page = 1;
                apiProvider.getOrderList(page, "0");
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
    public void onEventMainThread(EventModify eventModify) {
        // All three events fall through to the same reload of page 1.
        switch (eventModify.getEventAciton()) {
            case EventModify.EVENT_LOGIN:
            case EventModify.EVENT_COMMENTCOMPLETE:
            case EventModify.EVENT_PAYSUCCESS: {
                // The reload runs only when isInit is true; before that the event is ignored.
                if (isInit) {
                    page = 1;
                    apiProvider.getOrderList(page, "0");
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        // Results are matched by action name, so other actions reach only the base class handling.
        if (action.equals("getOrderList")) {
            List<OrderModel> orderModels = (List<OrderModel>) data;
            if (orderModels == null)//避免请求失败
                return;
            // A page 1 result replaces the list: datas is cleared and listView.unDo() is called
            // before the new rows are added.
            if (page == 1) {
                datas.clear();
                listView.unDo();
            }
            // An empty page marks the list as having no more rows, and only an empty page 1 also
            // shows the no-data message. For example, an empty page 3 keeps the rows of pages 1
            // and 2 on screen.
            if (!orderModels.isEmpty()) {
                datas.addAll(orderModels);
                dynamicBox.hideAll();
            } else {
                listView.noMore();
                if (page == 1) {
                    dynamicBox.showNoData();
                    dynamicBox.setNoDataMessage("您暂无未评价的消费");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleActionError(String action, Object error) {
        super.handleActionError(action, error);
        if (action.equals("getOrderList")) {
            // A failed later page keeps the list and is asked for again by the next load-more.
            if (page > 1) {
                page--;
            } else {
                // When page 1 fails, the rows already in datas are left as they are and the
                // exception layout is shown, and clicking it retries.
                dynamicBox.showExceptionLayout();
            }
        }
    }

    @Override
    public void handleActionFinish(String action, Object error) {
        super.handleActionFinish(action, error);
        // Stops the refresh spinner if it is running, ends the load-more state and redraws the
        // list.
        if (action.equals("getOrderList")) {
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            listView.completeLoadMore();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cached row views, stored as each row's tag so that recycled rows skip findViewById.
     */
    private class ViewHodler {
        //商家名字
        TextView tvName;
        //交易总数
        TextView tvOrder;
        //实付款
        TextView tvActual;
        //时间
        TextView tvTime;
        //去评价按钮
        TextView tvNotComment;
        //已评价
        TextView tvComment;
    }
}
