/*
 * Shows the shops the user has subscribed to as a paged list. It supports pull-to-refresh,
 * load-more, tap-to-open detail, and delete by long press or a left swipe. Each list request goes
 * through apiProvider with the current page, and the results come back through
 * handleActionSuccess, handleActionError and handleActionFinish. These callbacks read the shared
 * page counter to decide whether to replace the list or append to it. dynamicBox covers the list
 * with loading, empty or error layouts as the responses arrive.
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

public class SubscriptionActivity extends BaseActivity {
    private ImageView imgback;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreSwipeListView listView;
    private DynamicBox dynamicBox;

    private ApiProvider apiProvider;

    private LayoutInflater inflater;
    private BaseAdapter<Shop> shopAdapter;

    /**
     * One-based page number sent with each list request. Refresh and retry reset it to 1, and
     * load-more increments it. The result callbacks treat page 1 as a full reload.
     */
    private int page = 1;
    /**
     * Backing list shared by the adapter, the dialog delete and the result callbacks. Any change
     * must be followed by notifyDataSetChanged.
     */
    private List<Shop> shopList = new ArrayList<>();


    @Override
    public void initViewFromXML() {

        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_subscription);
        setContent(R.layout.activity_subscription);
        imgback = (ImageView) findViewById(R.id.image_back);

        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swiperefreshLayout_act_browsehis);
        listView = (LoadMoreSwipeListView) findViewById(R.id.list_act_browsehis);

        // dynamicBox wraps the refresh layout so it can swap the list for loading, no-data or
        // exception views.
        dynamicBox = new DynamicBox(this, swipeRefreshLayout);
    }

    @Override
    public void initData() {
        apiProvider = new ApiProvider(SubscriptionActivity.this, this);
        inflater = LayoutInflater.from(SubscriptionActivity.this);
    }

    @Override
    public void loadDataAndFillView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(R.color.colorPrimary);

                // set item width
                openItem.setWidth(CommonFuncationHelper.dip2px(SubscriptionActivity.this, 90));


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
        // set creator
        listView.setMenuCreator(creator);
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);


        // The first request is posted on the refresh layout and runs after 100 ms. It shows the
        // spinner and asks for page 1, which clears the list when the result arrives.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getSubscriptionList("" + page);
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);

        dynamicBox.showLoadingLayout();


        // The adapter reads shopList directly, so it sees items appended by handleActionSuccess
        // and removed by showDelete.
        shopAdapter = new BaseAdapter<Shop>(shopList);
        shopAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The holder is stored in the row's tag, so a recycled row reuses its looked-up
                // views instead of calling findViewById again.
                ViewHodler hodler;
                if (convertView == null) {
                    hodler = new ViewHodler();
                    convertView = inflater.inflate(R.layout.item_shopcommon_list, null);
                    hodler.imgLogo = (ImageView) convertView.findViewById(R.id.img_item_shopcommon);
                    hodler.tvAdd = (TextView) convertView.findViewById(R.id.text_item_shopcommon_add);
                    hodler.tvCount = (TextView) convertView.findViewById(R.id.text_item_shopcommon_count);
                    hodler.tvDiatance = (TextView) convertView.findViewById(R.id.text_item_shopcommon_distance);
                    hodler.tvLable = (TextView) convertView.findViewById(R.id.text_item_shopcommon_lable);
                    hodler.tvMarks = (TextView) convertView.findViewById(R.id.text_item_shopcommon_marks);
                    hodler.tvName = (TextView) convertView.findViewById(R.id.text_item_shopcommon_name);
                    hodler.tvEvent = (TextView) convertView.findViewById(R.id.text_item_shopcommon_event);
                    convertView.setTag(hodler);
                } else {
                    hodler = (ViewHodler) convertView.getTag();
                }

                // A todayevent of 1 means the shop's event is today. Otherwise a nextevent of
                // "0000-00-00" counts as no upcoming date, and any other value is shown as it is.
                if (shopList.get(position).getTodayevent() == 1) {
                    hodler.tvEvent.setText("今日翻倍花");
                } else {
                    if (shopList.get(position).getNextevent().equals("0000-00-00")) {
                        hodler.tvEvent.setText("近期无翻贝日");
                    } else {
                        hodler.tvEvent.setText(shopList.get(position).getNextevent());
                    }
                }

                String lable = "";
                // The label is appended after a slash only when present. For example, a second
                // class "A" with label "B" shows "A/B", and an empty or null label shows just "A".
                if (shopList.get(position).getLabel() != null && !shopList.get(position).getLabel().equals("")) {
                    lable = shopList.get(position).getSecondclassname() + "/" + shopList.get(position).getLabel();
                } else {
                    lable = shopList.get(position).getSecondclassname();
                }

                hodler.tvLable.setText(lable);
                hodler.tvName.setText(shopList.get(position).getName());
                hodler.tvAdd.setText(shopList.get(position).getDistrictname() + shopList.get(position).getBusinessareaname());
                // Marks and count are always hidden in this list, and the distance view is never
                // filled.
                hodler.tvMarks.setVisibility(View.GONE);
                hodler.tvCount.setVisibility(View.GONE);

                // The logo path is joined to IMGHOST with resize parameters for a 200×140 fill.
                // The default image shows until the load completes.
                ImageViewLoader.loadImage(SubscriptionActivity.this, hodler.imgLogo, ApiProvider.IMGHOST + shopList.get(position).getLogo() + "?x-oss-process=image/resize,m_fill,h_140,w_200", R.mipmap.list_item_default);

                return convertView;
            }
        });

        listView.setAdapter(shopAdapter);

    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh restarts from page 1, so the success handler clears the list
                // before adding the new results.
                page = 1;
                apiProvider.getSubscriptionList("" + page);
            }
        });


        listView.setOnLoadMoreLister(new LoadMoreSwipeListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page advances before the request. The response at page 2 or later is
                // appended to the existing items.
                page++;
                apiProvider.getSubscriptionList("" + page);



            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The shop is read through the view's adapter, and its shopid is the only extra
                // passed to ShopDetailActivity.
                Shop shop = (Shop) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(SubscriptionActivity.this, ShopDetailActivity.class);

                intent.putExtra("shopid", shop.getShopid());

                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press, so the item click does not also open the
                // detail page.
                showDelete(i);
                return true;
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // Index 0 is the only button added by the menu creator, the "删除" item.
                    case 0:
                        showDelete(position);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the error or empty layout reloads from page 1 and shows the loading
                // view again.
                page = 1;
                apiProvider.getSubscriptionList("" + page);
                dynamicBox.showLoadingLayout();

            }
        });


    }

    /**
     * Asks for confirmation before unsubscribing the shop at the given position. The position is
     * captured when the dialog opens.
     */
    private void showDelete(final int position) {
        MyDialog.Builder builder = new MyDialog.Builder(SubscriptionActivity.this);
        builder.setTitle("删除");
        builder.setMessage("是否删除？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Shop shop = shopList.get(position);
                // Sends the unsubscribe request. The row is then removed locally at once, without
                // waiting for the server; the toast in handleActionSuccess reports the reply.
                apiProvider.shopSubscribe(shop.getShopid(), "0", "");

                shopList.remove(position);
                shopAdapter.notifyDataSetChanged();
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        MyDialog dialog = builder.create();
        // Taps outside the dialog do not close it, so the user must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Holds the row's child views between getView calls, keyed through the row's tag.
     */
    private class ViewHodler {
        private ImageView imgLogo;
        private TextView tvName;
        private TextView tvLable;
        private TextView tvDiatance;
        private TextView tvAdd;
        private TextView tvMarks;
        private TextView tvCount;
        private TextView tvEvent;

    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getSubscriptionList")) {
            List<Shop> shops = (List<Shop>) object;
            if (shops != null) {

                // A first-page result replaces the list. It also stops the spinner and calls unDo
                // on the list view before the new items are added.
                if (page == 1) {
                    shopList.clear();
                    swipeRefreshLayout.setRefreshing(false);
                    listView.unDo();
                }

                // An empty page stops further load-more. On page 1 it also shows the
                // no-subscriptions message in place of the list. A null result changes nothing.
                if (!shops.isEmpty()) {
                    shopList.addAll(shops);
                    dynamicBox.hideAll();
                }else {
                    listView.noMore();
                    if (page == 1){
                        dynamicBox.showNoData();
                        dynamicBox.setNoDataMessage("您还未订阅商家翻贝日");
                    }
                }
                shopAdapter.notifyDataSetChanged();
            }
        } else if (actionName.equals("shopSubscribe")) {
            // Only unsubscribe requests are sent under this action name, so success always means a
            // cancelled subscription.
            showToast("取消订阅成功");
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getSubscriptionList")){
            // A failed list request shows the exception layout over the list, whether it was for
            // the first page or a later one.
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);

        if (actionName.equals("getSubscriptionList")) {
            // The spinner only runs for page-1 loads, so only those stop it here. The load-more
            // footer is reset after every list request, whether it succeeded or failed.
            if (page == 1) {
                swipeRefreshLayout.setRefreshing(false);
            }
            listView.completeLoadMore();
        }
    }
}
