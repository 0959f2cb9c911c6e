/*
 * Lists red-envelope records (RDModel) from apiProvider.getRedEnvelopeList(page, 1) in a paged
 * list with pull-to-refresh, load-more and a DynamicBox for the loading, empty and error states.
 * initData sets the layout and creates the ApiProvider, and initViewFromXML finds the views and
 * adds a header. loadDataAndFillView starts loading page 1 and binds datas, and initListener wires
 * refresh, load-more and retry. The shared page field decides in handleActionSuccess whether a
 * result replaces datas or is appended. This fragment does not subscribe to EventBus and does not
 * step page back after an error.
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

public class RPAvailableListFragment extends LazyFragment {
    private DynamicBox dynamicBox;
    //列表头部
    private TextView header;
    //页数
    private int page = 1;
    //输出布局生成器
    private LayoutInflater layoutInflater;
    //API接口提供者
    private ApiProvider apiProvider;
    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    //加载更多LIstview
    private LoadMoreListView listView;
    //数据源
    private List<RDModel> datas = new ArrayList<>();
    //适配器
    private BaseAdapter<RDModel> adapter;


    @Override
    public void initViewFromXML() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout_frg_rpavailablelist);
        listView = (LoadMoreListView) getView().findViewById(R.id.list_frg_rpavailablelist);
        header = new TextView(mActivity);
        // A header one pixel high, filled with the colorStorke colour, draws a line above the
        // first row.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        header.setBackgroundResource(R.color.colorStorke);
        listView.addHeaderView(header);
        dynamicBox = new DynamicBox(mActivity, swipeRefreshLayout);
    }

    @Override
    public void initData() {
        setContent(R.layout.fragment_rpavailablelist);
        layoutInflater = LayoutInflater.from(mActivity);
        apiProvider = new ApiProvider(mActivity, this);
    }

    @Override
    public void loadDataAndFillView() {
        // The first request runs 300 ms later, while the loading layout is shown at once just
        // below.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getRedEnvelopeList(page, 1);
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 300);
        dynamicBox.showLoadingLayout();
        adapter = new BaseAdapter<RDModel>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                ViewHodler hodler;
                if (view == null) {
                    hodler = new ViewHodler();
                    view = layoutInflater.inflate(R.layout.item_frg_rpavailablelist, null);
                    hodler.tvAmount = (TextView) view.findViewById(R.id.text_item_frg_rpa_amount);
                    hodler.tvDate = (TextView) view.findViewById(R.id.text_item_frg_rpa_date);
                    hodler.tvMinAmount = (TextView) view.findViewById(R.id.text_item_frg_rpa_miniamount);
                    hodler.tvArea = (TextView) view.findViewById(R.id.text_item_frg_rpa_area);
                    hodler.tvCate = (TextView) view.findViewById(R.id.text_item_frg_rpa_cate);
                    view.setTag(hodler);
                } else {
                    hodler = (ViewHodler) view.getTag();
                }
                hodler.tvAmount.setText(datas.get(position).getAmount());
                // A minimum above 0 shows a spending threshold, so 50 gives 消费满50可用; a minimum of
                // 0 or less hides the label.
                if (datas.get(position).getMinimumamount() > 0) {
                    hodler.tvMinAmount.setVisibility(View.VISIBLE);
                    hodler.tvMinAmount.setText("消费满" + datas.get(position).getMinimumamount() + "可用");
                } else
                    hodler.tvMinAmount.setVisibility(View.GONE);
                // A cityid of "0" hides the city limit; any other id shows 限 followed by the city
                // name.
                if (datas.get(position).getCityid().equals("0"))
                    hodler.tvArea.setVisibility(View.GONE);
                else {
                    hodler.tvArea.setVisibility(View.VISIBLE);
                    hodler.tvArea.setText("限" + datas.get(position).getCityname() + "可用");
                }
                // The first-level category takes precedence: its name is shown when firstclassid
                // is not "0". Otherwise the second-level name is shown, unless that id is also
                // "0", in which case the label is hidden.
                if (datas.get(position).getFirstclassid().equals("0")) {
                    if (datas.get(position).getSecondclassid().equals("0"))
                        hodler.tvCate.setVisibility(View.GONE);
                    else {
                        hodler.tvCate.setVisibility(View.VISIBLE);
                        hodler.tvCate.setText("限" + datas.get(position).getSecondclassname() + "可用");
                    }
                } else {
                    hodler.tvCate.setVisibility(View.VISIBLE);
                    hodler.tvCate.setText("限" + datas.get(position).getFirstclassname() + "可用");
                }
                // Only the first 10 characters of endtime are shown, so endtime must be at least
                // 10 characters long or subSequence throws.
                hodler.tvDate.setText("有效期至"+datas.get(position).getEndtime().subSequence(0,10));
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
                // A refresh restarts at page 1, and handleActionSuccess replaces datas with the
                // result.
                page = 1;
                apiProvider.getRedEnvelopeList(page, 1);
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested and its rows are appended; an empty page stops
                // further loading through noMore.
                page++;
                apiProvider.getRedEnvelopeList(page, 1);
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewF) {
                // Retrying from the overlay restarts at page 1 and shows the loading layout again.
                page = 1;
                apiProvider.getRedEnvelopeList(page, 1);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void handleActionError(String action, Object error) {
        super.handleActionError(action, error);
        // Any failed request, whether for page 1 or a later page, switches to the exception
        // layout, and page keeps the value it was advanced to.
        if (action.equals("getRedEnvelopeList")) {
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        if (action.equals("getRedEnvelopeList")) {
            List<RDModel> ods = (List<RDModel>) data;
            // A null result returns early and leaves datas unchanged.
            if (ods == null)
                return;
            // A page 1 result clears datas and calls listView.unDo() before the rows are added.
            if (page == 1) {
                datas.clear();
                listView.unDo();
            }
            // An empty later page only stops load-more; an empty page 1 also shows the 暂无可用红包
            // message.
            if (!ods.isEmpty()) {
                dynamicBox.hideAll();
                datas.addAll(ods);
            } else {
                listView.noMore();
                if (page == 1) {
                    dynamicBox.showNoData();
                    dynamicBox.setNoDataMessage("暂无可用红包");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleActionFinish(String action, Object data) {
        super.handleActionFinish(action, data);
        // Stops the refresh spinner if it is running, ends the load-more state and redraws the
        // list.
        if (action.equals("getRedEnvelopeList")) {
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            listView.completeLoadMore();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cached row views, kept as each row's tag so that recycled rows reuse them.
     */
    private class ViewHodler {
        private TextView tvDate;
        private TextView tvMinAmount;
        private TextView tvAmount;
        private TextView tvArea;
        private TextView tvCate;
    }
}
