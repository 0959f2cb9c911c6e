/*
 * Lists the user's past charges page by page with pull-to-refresh and load-more, and opens
 * ChargeSuccessActivity for a tapped entry. The page field ties the pieces together: the first
 * load, pull-to-refresh, load-more and the retry box each send getChargeList(page), and the three
 * result handlers read it. It decides whether a reply replaces or extends the list, and whether a
 * failure rolls the page back or shows the error layout. The adapter draws the datas field, which
 * only handleActionSuccess fills.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.ChargeModel;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class ChargeListActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private BaseAdapter<ChargeModel> adapter;
    /**
     * This one list backs the adapter, so replies change it in place and then call
     * notifyDataSetChanged instead of swapping lists.
     */
    private List<ChargeModel> datas = new ArrayList<>();
    private ImageView imgBack;
    private LayoutInflater layoutInflater;
    private DynamicBox dynamicBox;
    /**
     * Pages start at 1; refresh and retry reset it, and load-more increments it before asking
     * (a failed later page takes it back).
     */
    private int page = 1;
    private ApiProvider apiProvider;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_chargelist);
        setContent(R.layout.activity_chargelist);
        imgBack =   (ImageView) findViewById(R.id.image_back);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_frg_chargelist);
        listView   =   (LoadMoreListView) findViewById(R.id.list_frg_chargelist);
        // Lays the loading, error and no-data layouts over the swipe area.
        dynamicBox = new DynamicBox(this, swipeRefreshLayout);
    }

    @Override
    public void initData() {
        layoutInflater = LayoutInflater.from(this);
        apiProvider = new ApiProvider(this, this);
    }

    @Override
    public void loadDataAndFillView() {
        // The first request is sent 200 ms later along with the refresh spinner, while the loading
        // layout shows at once.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getChargeList(page);
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 200);
        dynamicBox.showLoadingLayout();
        adapter = new BaseAdapter<>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row caches its child views in its tag, so a recycled row skips the
                // findViewById lookups.
                ViewHodler viewHodler = null;
                if (convertView == null) {
                    viewHodler = new ViewHodler();
                    convertView = layoutInflater.inflate(R.layout.item_frg_chargelist, null);
                    viewHodler.tvHaveoney   =   (TextView) convertView.findViewById(R.id.text_item_frg_chargelist_havemoney);
                    viewHodler.tvWaitMoney   =   (TextView) convertView.findViewById(R.id.text_item_frg_chargelist_waitmoney);
                    viewHodler.tvAmount =   (TextView) convertView.findViewById(R.id.text_item_frg_chargelist_amount);
                    viewHodler.tvProgress =   (TextView) convertView.findViewById(R.id.text_item_frg_chargelist_progress);
                    viewHodler.tvTime   =   (TextView) convertView.findViewById(R.id.text_item_frg_chargelist_time);
                    convertView.setTag(viewHodler);
                } else {
                    viewHodler = (ViewHodler) convertView.getTag();
                }
                // A doublestatus of 1 shows the credited label; any other value shows the waiting
                // label.
                if(datas.get(position).getDoublestatus() == 1){
                    viewHodler.tvHaveoney   .setVisibility(View.VISIBLE);
                    viewHodler.tvWaitMoney  .setVisibility(View.GONE);
                }else{
                    viewHodler.tvHaveoney   .setVisibility(View.GONE);
                    viewHodler.tvWaitMoney  .setVisibility(View.VISIBLE);
                }

                viewHodler.tvAmount   .setText("充值"+datas.get(position).getMoney());
                // For example, money 100 and doublemoney 200 show "100翻倍为200已到账".
                viewHodler.tvProgress.setText(datas.get(position).getMoney()+"翻倍为"+datas.get(position).getDoublemoney()+"已到账");
                viewHodler.tvTime   .setText(DateHelper.dayToNow(datas.get(position).getCreated_at()));
                return convertView;
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page    =   1;
                // A pending later page would arrive as page 1, so it is dropped.
                cancleAllRequest();
                apiProvider.getChargeList(page);
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                apiProvider.getChargeList(page);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Type 1 tells ChargeSuccessActivity it was opened from this list, while
                // ChargeConfirmActivity sends 2.
                ChargeModel item=  (ChargeModel) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(ChargeListActivity.this, ChargeSuccessActivity.class);
                intent.putExtra("chargeNum", item.getRechargenumber());
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry starts again from page 1 but, unlike pull-to-refresh, does not cancel
                // pending requests.
                page    =   1;
                apiProvider.getChargeList(page);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleActionSuccess(String action, Object object) {
        super.handleActionSuccess(action, object);
        if (action.equals("getChargeList")) {
            // This local list shadows the field, so this.datas is the one the adapter draws.
            List<ChargeModel> datas = (List<ChargeModel>) object;
            // A null reply leaves the list and the load-more state unchanged.
            if (datas != null) {
                // A page-1 reply replaces the list instead of adding to it.
                if (page == 1) {
                    this.datas.clear();
                    listView.unDo();
                }
                if (!datas.isEmpty()) {
                    dynamicBox.hideAll();
                    this.datas.addAll(datas);
                } else {
                    // An empty page stops load-more, and an empty first page also shows the
                    // no-data layout with its message.
                    listView.noMore();
                    if (page == 1) {
                        dynamicBox.showNoData();
                        dynamicBox.setNoDataMessage("您还没有充值过");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleActionError(String action, Object object) {
        super.handleActionError(action, object);
        if (action.equals("getChargeList")) {
            // A failed later page keeps the list and is asked for again by the next load-more.
            if (page > 1) {
                page--;
            } else {
                // A failed first page shows the error layout, and tapping it retries from page 1.
                dynamicBox.showExceptionLayout();
            }
        }
    }

    @Override
    public void handleActionFinish(String action, Object object) {
        super.handleActionFinish(action, object);
        if (action.equals("getChargeList")) {
            // Both the pull spinner and the load-more footer are released when the request ends,
            // whichever way started it.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            listView.completeLoadMore();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's child views so getView can reuse them through the row's tag.
     */
    private class ViewHodler {
        TextView tvWaitMoney,tvHaveoney,tvAmount,tvProgress,tvTime;
    }
}
