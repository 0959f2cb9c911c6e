/*
 * Shows the user's saved shops as a paged list with pull-to-refresh, load-more, item taps that
 * open the shop detail, and deletion by long press or by a left swipe menu. The page field is
 * shared by all list requests: refresh and retry reset it to 1, load-more increments it, and the
 * success handler uses page 1 to replace the list instead of appending to it. The adapter renders
 * shopList directly, so each change to that list is followed by notifyDataSetChanged. Deleting
 * sends an uncollect request and removes the row locally without waiting for the server.
 */
package com.zenvimex.fbw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.CustomSwipeRefreshLayout;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.LoadMoreSwipeListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.liu.mframe.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:收藏列表
 */
public class CollectionListActivity extends BaseActivity {

    private ImageView imgback;
    private LoadMoreSwipeListView listView;
    /**
     * A 1-based page number, sent to the server as a string; it is mutated by refresh, retry and
     * load-more alike.
     */
    private int page = 1;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private ApiProvider apiProvider;
    private BaseAdapter<Shop> shopAdapter;
    /**
     * This is the adapter's backing list, the same instance the adapter was built with, and the
     * list that showDelete removes positions from.
     */
    private List<Shop> shopList = new ArrayList<>();
    private DynamicBox dynamicBox;
    private LayoutInflater inflater;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_collection);
        setContent(R.layout.activity_collection);
        imgback = (ImageView) findViewById(R.id.image_back);
        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swiperefreshLayout_act_browsehis);
        listView = (LoadMoreSwipeListView) findViewById(R.id.list_act_browsehis);
        dynamicBox = new DynamicBox(this, swipeRefreshLayout);

    }

    @Override
    public void initData() {
        apiProvider = new ApiProvider(this, this);
        inflater = LayoutInflater.from(this);
    }

    @Override
    public void loadDataAndFillView() {
        // The menu has a single item, so its index is always 0, which the menu click listener maps
        // to the delete confirmation.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(R.color.colorPrimary);
                // set item width
                openItem.setWidth(CommonFuncationHelper.dip2px(CollectionListActivity.this, 90));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // The first request and the spinner start run 100 ms later on the refresh layout's queue,
        // after the adapter below is set.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getCollectionList(page + "");
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);
        dynamicBox.showLoadingLayout();

        // Wrapping shopList itself means rows added or removed in the handlers show up after
        // notifyDataSetChanged, with no copy to keep in step.
        shopAdapter =new BaseAdapter<>(shopList);
        shopAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                ViewHodler viewHodler;
                if (view == null) {
                    viewHodler = new ViewHodler();
                    view = inflater.inflate(R.layout.item_shopcommon_list, null);
                    viewHodler.imgLogo = (ImageView) view.findViewById(R.id.img_item_shopcommon);
                    viewHodler.tvAdd = (TextView) view.findViewById(R.id.text_item_shopcommon_add);
                    viewHodler.tvCount = (TextView) view.findViewById(R.id.text_item_shopcommon_count);
                    viewHodler.tvDiatance = (TextView) view.findViewById(R.id.text_item_shopcommon_distance);
                    viewHodler.tvLable = (TextView) view.findViewById(R.id.text_item_shopcommon_lable);
                    viewHodler.tvMarks = (TextView) view.findViewById(R.id.text_item_shopcommon_marks);
                    viewHodler.tvName = (TextView) view.findViewById(R.id.text_item_shopcommon_name);
                    viewHodler.tvEvent = (TextView) view.findViewById(R.id.text_item_shopcommon_event);
                    view.setTag(viewHodler);
                } else {
                    viewHodler = (ViewHodler) view.getTag();
                }
                // A todayevent of 1 shows today's label; otherwise nextevent is shown, with
                // "0000-00-00" read as having no upcoming date.
                if (shopList.get(position).getTodayevent() == 1) {
                    viewHodler.tvEvent.setText("今日翻倍花");
                } else {
                    if (shopList.get(position).getNextevent().equals("0000-00-00")) {
                        viewHodler.tvEvent.setText("近期无翻贝日");
                    } else {
                        viewHodler.tvEvent.setText(shopList.get(position).getNextevent());
                    }
                }
                viewHodler.tvName.setText(shopList.get(position).getName());
                viewHodler.tvAdd.setText(shopList.get(position).getDistrictname()+shopList.get(position).getBusinessareaname());
                viewHodler.tvMarks.setVisibility(View.GONE);
                String lable;
                // A non-empty label is appended to the second class name with a slash, for example
                // "A" and "B" give "A/B"; a null or empty label shows the class name alone.
                if (shopList.get(position).getLabel() != null && !shopList.get(position).getLabel().equals("")) {
                    lable = shopList.get(position).getSecondclassname() + "/" + shopList.get(position).getLabel();
                } else {
                    lable = shopList.get(position).getSecondclassname();
                }
                viewHodler.tvLable.setText(lable);
                viewHodler.tvCount.setVisibility(View.GONE);
                // The logo URL is IMGHOST plus the logo path plus an image-service query asking
                // for a 200-wide, 140-high fill crop, with a default image as placeholder.
                ImageViewLoader.loadImage(CollectionListActivity.this, viewHodler.imgLogo, ApiProvider.IMGHOST +
                        shopList.get(position).getLogo() + "?x-oss-process=image/resize,m_fill,h_140,w_200", R.mipmap.list_item_default);
                return view;
            }
        });
        listView.setAdapter(shopAdapter);

    }


    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the success handler clear the old rows before adding
                // the new ones.
                page = 1;
                apiProvider.getCollectionList(page + "");
            }
        });
        listView.setOnLoadMoreLister(new LoadMoreSwipeListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is incremented before the request, so the success handler sees the new
                // page number and appends rather than replaces.
                page++;
                apiProvider.getCollectionList(page + "");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Shop shop = (Shop) parent.getAdapter().getItem(position);
                Intent inte = new Intent(CollectionListActivity.this, ShopDetailActivity.class);
                inte.putExtra("shopid", shop.getShopid());
                startActivity(inte);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDelete(position);
                // Returning true consumes the long press, so the item click that opens the shop
                // does not also fire.
                return true;
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        showDelete(position);
                        break;
                }
                // Returning false lets the swipe menu close after the click.
                return false;
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                apiProvider.getCollectionList(page + "");
                dynamicBox.showLoadingLayout();
            }
        });
    }

    private void showDelete(final int position) {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("删除");
        builder.setMessage("是否删除？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed right away from the tapped position, before the
                        // server answers; only a success shows the toast, and a failure does not
                        // restore the row.
                        Shop shop = shopList.get(position);
                        apiProvider.shopCollection(shop.getShopid(), "0");
                        shopList.remove(position);
                        shopAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        MyDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    @Override
    public void handleActionFinish(String gsonTagAction, Object flag) {
        super.handleActionFinish(gsonTagAction, flag);
        if (gsonTagAction.equals("getCollectionList")) {
            // Stops the spinner only if one is running, then ends the load-more state so scrolling
            // can trigger the next page.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            listView.completeLoadMore();
            shopAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleActionError(String gsonTagAction, Object flag) {
        super.handleActionError(gsonTagAction, flag);
        if (gsonTagAction.equals("getCollectionList")) {
            // Any list failure, including one on a later page, covers the list with the exception
            // layout; its retry starts again from page 1.
            dynamicBox.showExceptionLayout();
        }


    }

    @Override
    public void handleActionSuccess(String gsonTagAction, Object flag) {
        super.handleActionSuccess(gsonTagAction, flag);
        if (gsonTagAction.equals("getCollectionList")) {
            List<Shop> shops = (List<Shop>) flag;
            // A null result changes nothing here; the indicators are still cleared in
            // handleActionFinish.
            if (shops != null) {
                // Page 1 replaces the content: old rows are cleared, the spinner stops and the
                // list's load-more state is reset with unDo.
                if (page == 1) {
                    shopList.clear();
                    swipeRefreshLayout.setRefreshing(false);
                    listView.unDo();
                }
                if (!shops.isEmpty()) {
                    shopList.addAll(shops);
                    dynamicBox.hideAll();
                } else {
                    // An empty page marks the end of the list with noMore; if it is the first
                    // page, the no-data layout is shown with its message.
                    listView.noMore();
                    if (page == 1) {
                        dynamicBox.showNoData();
                        dynamicBox.setNoDataMessage("你还没有收藏商家");
                    }
                }
                shopAdapter.notifyDataSetChanged();
            }
        } else if (gsonTagAction.equals("shopCollection")) {
            showToast("取消收藏成功");
        }
    }

    /**
     * Caches the row views in each recycled view's tag; tvDiatance is looked up but never set in
     * getView.
     */
    private class ViewHodler {
        private ImageView imgLogo;//logo
        private TextView tvName;
        private TextView tvMarks;//评分
        private TextView tvLable;
        private TextView tvAdd;
        private TextView tvCount;
        private TextView tvDiatance;
        private TextView tvEvent;//翻倍花日期
    }
}
