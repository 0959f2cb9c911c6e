/*
 * Shows a paged list of shops for a category passed in the launching intent, under a drop-down
 * menu whose three panels filter by category, filter by area and set the sort order. Every filter
 * change, pull-to-refresh, retry or scroll to the end edits the one shared listParam and then
 * calls apiProvider.getShopList with all of its fields. Results come back through
 * handleActionSuccess, handleActionError and handleActionFinish, matched on the action name
 * "getShopList". The page number in listParam decides whether a result replaces or extends
 * shopList, so it must be set before each request. Each resume starts a location request, and its
 * first good fix replaces the coordinates that later requests send.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baiiu.filter.DropDownMenu;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.adapter.MenuFilterAdpater;
import com.zenvimex.fbw.model.Area;
import com.zenvimex.fbw.model.Categroy;
import com.zenvimex.fbw.model.GetShopListParam;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.model.SortItem;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.AreaSelectView;
import com.zenvimex.fbw.view.CategorySelectView;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements AMapLocationListener so that it receives the fixes from the client built in
 * initLocation.
 */
public class TodayListActivity extends BaseActivity implements AMapLocationListener {

    private ImageView imgback;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private LinearLayout linBoxparent;

    private DynamicBox dynamicBox;

    /**
     * Labels of the three drop-down tabs, in the same order as the panels passed to
     * setMenuAdapter: category, area, sort.
     */
    private String[] titles = {"全部", "全城", "智能排序"};

    private View[] views;

    private DropDownMenu dropDownMenu;

    private CategorySelectView categorySelectView;

    private AreaSelectView areaSelectView;

    /**
     * Category the screen was opened with; its id seeds the class filter and its name becomes the
     * first tab's label.
     */
    private Categroy procategroy;

    /**
     * Backing list shared by shopAdapter and the response handler; it is cleared only when a
     * page-1 result arrives.
     */
    private List<Shop> shopList = new ArrayList<>();

    private BaseAdapter<Shop> shopAdapter;

    /**
     * Single mutable request state; every request path reads all eleven fields from it, so a
     * filter set in one panel persists across the other panels and across paging.
     */
    private GetShopListParam listParam = new GetShopListParam();

    private ApiProvider apiProvider;

    /**
     * Formats ratings with one decimal place, so a mark of 4 shows as "4.0".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorPrimary);
        setTitelBar(R.layout.titlebar_todaylist);
        setContent(R.layout.activity_todaylist);
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropmenu_act_todaylist);
        imgback = (ImageView) findViewById(R.id.image_back);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_act_today);
        listView = (LoadMoreListView) findViewById(R.id.list_act_todaylist);
        linBoxparent = (LinearLayout)findViewById(R.id.lin_act_today_boxparent);

        categorySelectView = new CategorySelectView(this, 1);
        areaSelectView = new AreaSelectView(this);

        // The box is driven through showLoadingLayout, showNoData, showExceptionLayout and hideAll
        // in the handlers below.
        dynamicBox = new DynamicBox(this,swipeRefreshLayout);
    }

    @Override
    public void initData() {
        // The launching intent must carry a Categroy under "categroy"; loadDataAndFillView reads
        // it without a null check, so it has to be set before that method runs.
        procategroy = (Categroy) getIntent().getExtras().get("categroy");
        // createSortView and both row builders use inflater, so it must be assigned before
        // loadDataAndFillView runs.
        inflater = LayoutInflater.from(this);
        apiProvider = new ApiProvider(this,this);
    }

    @Override
    public void loadDataAndFillView() {
        // Coordinates come from preferences at first, with an empty string if none are stored;
        // onLocationChanged later replaces them in listParam.
        listParam.setCityid(PreferenceHelper.getString("selectcityid",""));
        listParam.setMylongitude(PreferenceHelper.getString("local_lng",""));
        listParam.setMylatitude(PreferenceHelper.getString("local_lat",""));
        listParam.setEvent("today");
        // "0" is used as the not-set value for each id filter.
        listParam.setDistrictid("0");
        // A first-level category fills firstclassid and zeroes secondclassid; any other value does
        // the reverse, so only one level filters at a time.
        if(procategroy.getIsfirstclass() == 1){
            listParam.setFirstclassid(procategroy.getId());
            listParam.setSecondclassid("0");
        }else{
            listParam.setFirstclassid("0");
            listParam.setSecondclassid(procategroy.getId());
        }
        listParam.setBussinessareaid("0");
        listParam.setNextevent("0");
        listParam.setSort("intelligent");
        // Page 1 tells handleActionSuccess to replace the list rather than append to it.
        listParam.setPage(1);
        // The first request runs 100 ms later on the UI thread; the spinner is turned on right
        // after the call is issued, and handleActionFinish turns it off.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getShopList(listParam.getCityid(), listParam.getMylongitude(), listParam.getMylatitude(), listParam.getEvent(), listParam.getDistrictid(), listParam.getFirstclassid(), listParam.getSecondclassid(), listParam.getBussinessareaid(), listParam.getNextevent(), listParam.getSort(), listParam.getPage());
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);

        // The loading layout stays until a response hides it or swaps it for the empty or error
        // state.
        dynamicBox.showLoadingLayout();

        shopAdapter = new BaseAdapter<>(shopList);
        shopAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a new view stores its holder as its tag, and a reused view
                // reads the holder back.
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
                    hodler.tvEvent = (TextView)convertView.findViewById(R.id.text_item_shopcommon_event);
                    convertView.setTag(hodler);
                } else {
                    hodler = (ViewHodler) convertView.getTag();
                }
                hodler.tvName.setText(shopList.get(position).getName());
                // The address is the district name followed directly by the business-area name,
                // with no separator.
                hodler.tvAdd.setText(shopList.get(position).getDistrictname() + shopList.get(position).getBusinessareaname());
                //距离计算
                if (shopList.get(position).getDistance() > 1) {
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");//保留1位小数,不足时以0补足
                    hodler.tvDiatance.setText(decimalFormat.format(shopList.get(position).getDistance()) + "km");
                } else if (shopList.get(position).getDistance() <= 1) {
                    if (shopList.get(position).getDistance() <= 0.1) {
                        hodler.tvDiatance.setText("<100m");
                    } else {
                        hodler.tvDiatance.setText((int) (shopList.get(position).getDistance() * 1000) + "m");
                    }
                }
                hodler.tvEvent.setText("今日翻倍花");
                // The label is the second-level class name, with "/" and the shop label appended
                // only when that label is non-null and non-empty.
                String lable = "";
                if (shopList.get(position).getLabel() == null || shopList.get(position).getLabel().equals("")) {
                    lable = shopList.get(position).getSecondclassname();
                } else {
                    lable = shopList.get(position).getSecondclassname() + "/" + shopList.get(position).getLabel();
                }

                hodler.tvLable.setText(lable);
                hodler.tvMarks.setText(decimalFormat.format(shopList.get(position).getCommentmark()) + "分");
                hodler.tvCount.setText(shopList.get(position).getOrdernumber() + "笔消费");
                // The logo URL is the image host plus the logo path plus a resize query asking for
                // a 200 by 140 fill; the default mipmap is passed to the loader alongside it.
                ImageViewLoader.loadImage(TodayListActivity.this, hodler.imgLogo, ApiProvider.IMGHOST + shopList.get(position).getLogo() + "?x-oss-process=image/resize,m_fill,h_140,w_200", R.mipmap.list_item_default);
                return convertView;
            }
        });
        listView.setAdapter(shopAdapter);
        // Panel order must match titles, because the tabs and panels are paired by position.
        dropDownMenu.setMenuAdapter(new MenuFilterAdpater(this, titles,
                new View[]{categorySelectView, areaSelectView, createSortView()}));

        // Preselects the launch category in its panel and puts its name on the first tab in place
        // of the generic title.
        categorySelectView.setSelectCategroy(procategroy);
        dropDownMenu.setPositionIndicatorText(0, procategroy.getName());

    }

    @Override
    public void initListener() {
        // Each filter handler takes the same steps: relabel the open tab, close the menu, update
        // listParam, reset to page 1, request, and show the spinner.
        categorySelectView.setCategorySelectListener(new CategorySelectView.CategorySelectListener() {
            @Override
            public void onGategorySelected(Categroy categroy) {
                dropDownMenu.setCurrentIndicatorText(categroy.getName());
                dropDownMenu.close();
                if(categroy.getIsfirstclass() == 1){
                    listParam.setFirstclassid(categroy.getId());
                    listParam.setSecondclassid("0");
                }else{
                    listParam.setFirstclassid("0");
                    listParam.setSecondclassid(categroy.getId());
                }
                listParam.setPage(1);
                apiProvider.getShopList(listParam.getCityid(), listParam.getMylongitude(), listParam.getMylatitude(), listParam.getEvent(), listParam.getDistrictid(), listParam.getFirstclassid(), listParam.getSecondclassid(), listParam.getBussinessareaid(), listParam.getNextevent(), listParam.getSort(), listParam.getPage());
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        areaSelectView.setAreaSelectListener(new AreaSelectView.AreaSelectListener() {
            @Override
            public void onAreaSelected(Area area) {
                dropDownMenu.setCurrentIndicatorText(area.getName());
                dropDownMenu.close();
                // An area with no child list is treated as a business area and clears the
                // district; an area with children is treated as a district and clears the business
                // area.
                if(area.getChildlists() == null){
                    listParam.setBussinessareaid(area.getId());
                    listParam.setDistrictid("0");
                }else{
                    listParam.setBussinessareaid("0");
                    listParam.setDistrictid(area.getId());
                }
                listParam.setPage(1);
                apiProvider.getShopList(listParam.getCityid(), listParam.getMylongitude(), listParam.getMylatitude(), listParam.getEvent(), listParam.getDistrictid(), listParam.getFirstclassid(), listParam.getSecondclassid(), listParam.getBussinessareaid(), listParam.getNextevent(), listParam.getSort(), listParam.getPage());
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number goes up before the request, so handleActionSuccess sees a number
                // above 1 and appends instead of replacing.
                listParam.setPage(listParam.getPage() + 1);
                apiProvider.getShopList(listParam.getCityid(), listParam.getMylongitude(), listParam.getMylatitude(), listParam.getEvent(), listParam.getDistrictid(), listParam.getFirstclassid(), listParam.getSecondclassid(), listParam.getBussinessareaid(), listParam.getNextevent(), listParam.getSort(), listParam.getPage());
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 with the current filters; the layout shows its
                // own spinner, which handleActionFinish stops.
                listParam.setPage(1);
                apiProvider.getShopList(listParam.getCityid(), listParam.getMylongitude(), listParam.getMylatitude(), listParam.getEvent(), listParam.getDistrictid(), listParam.getFirstclassid(), listParam.getSecondclassid(), listParam.getBussinessareaid(), listParam.getNextevent(), listParam.getSort(), listParam.getPage());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the shop detail screen with the tapped shop's id under "shopid".
                Shop shop = (Shop)parent.getAdapter().getItem(position);
                Intent intent = new Intent(TodayListActivity.this,ShopDetailActivity.class);
                intent.putExtra("shopid",shop.getShopid());
                startActivity(intent);
            }
        });

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error or empty layout: reload page 1 and switch back to the
                // loading layout.
                listParam.setPage(1);
                apiProvider.getShopList(listParam.getCityid(), listParam.getMylongitude(), listParam.getMylatitude(), listParam.getEvent(), listParam.getDistrictid(), listParam.getFirstclassid(), listParam.getSecondclassid(), listParam.getBussinessareaid(), listParam.getNextevent(), listParam.getSort(), listParam.getPage());
                dynamicBox.showLoadingLayout();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume rebuilds the location client, so returning to the screen asks for a fresh
        // fix.
        initLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is null if onResume never ran, hence the check before releasing it.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    private class ViewHodler {
        private ImageView imgLogo;
        private TextView tvCount;
        private TextView tvDiatance;
        private TextView tvAdd;
        private TextView tvLable;
        private TextView tvEvent;
        private TextView tvMarks;
        private TextView tvName;
    }

    /**
     * The sort entry chosen now; createSortView sets it to the first entry.
     */
    private SortItem selectSorItem;

    private class SimpleViewHodler {
        private TextView tvName;
    }

    private LayoutInflater inflater;

    /**
     * Builds the third panel: a fixed list of three sort entries whose type strings go into
     * listParam's sort field. The adapter's select index marks the highlighted row, and index 0
     * matches the "intelligent" sort set in loadDataAndFillView.
     */
    private View createSortView() {
        View view = inflater.inflate(R.layout.singlelist_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.list_singlelist);
        final List<SortItem> datas = new ArrayList<>();
        SortItem sortItem = new SortItem();
        sortItem.setName("智能排序");
        sortItem.setType("intelligent");
        datas.add(sortItem);
        SortItem sortItem1 = new SortItem();
        sortItem1.setName("离我最近");
        sortItem1.setType("distance");
        datas.add(sortItem1);
        SortItem sortItem3 = new SortItem();
        sortItem3.setName("评分优先");
        sortItem3.setType("commentmark");
        datas.add(sortItem3);
        final BaseAdapter<SortItem> sortAdapter = new BaseAdapter<>(datas);
        sortAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SimpleViewHodler viewHodler;
                if (convertView == null) {
                    viewHodler = new SimpleViewHodler();
                    convertView = inflater.inflate(R.layout.item_singlelist, null);
                    viewHodler.tvName = (TextView) convertView.findViewById(R.id.text_item_singlelist);
                    convertView.setTag(viewHodler);
                } else {
                    viewHodler = (SimpleViewHodler) convertView.getTag();
                }
                // The selected row is drawn in the primary colour and all the others in grey; a
                // recycled view is recoloured either way.
                if (sortAdapter.getSelectIndex() == position) {
                    viewHodler.tvName.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    viewHodler.tvName.setTextColor(getResources().getColor(R.color.colorTextGray));
                }
                viewHodler.tvName.setText(datas.get(position).getName());
                return convertView;
            }
        });
        listView.setAdapter(sortAdapter);
        selectSorItem = sortItem;
        sortAdapter.setSelectIndex(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged redraws the rows so the highlight moves to the tapped
                // entry.
                sortAdapter.setSelectIndex(position);
                sortAdapter.notifyDataSetChanged();
                selectSorItem = (SortItem) parent.getAdapter().getItem(position);
                dropDownMenu.setCurrentIndicatorText(selectSorItem.getName());
                dropDownMenu.close();
                // Only sort and page change; the category and area filters already in listParam
                // are kept.
                listParam.setSort(selectSorItem.getType());
                listParam.setPage(1);
                apiProvider.getShopList(listParam.getCityid(), listParam.getMylongitude(), listParam.getMylatitude(), listParam.getEvent(), listParam.getDistrictid(), listParam.getFirstclassid(), listParam.getSecondclassid(), listParam.getBussinessareaid(), listParam.getNextevent(), listParam.getSort(), listParam.getPage());
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        return view;
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if(actionName.equals("getShopList")){
            // The response arrives as a List<Shop>. A null list leaves the rows and state
            // untouched, and handleActionFinish still stops the spinners.
            List<Shop> shops = (List<Shop>) object;
            if(shops != null){
                // On page 1 the old rows are dropped before any are added, and listView.unDo is
                // called.
                if(listParam.getPage() == 1){
                    shopList.clear();
                    listView.unDo();
                }
                // A non-empty page is appended and the status layout hidden. An empty page calls
                // noMore, and on page 1 it also shows the no-data layout with its message.
                if(!shops.isEmpty()){
                    shopList.addAll(shops);
                    dynamicBox.hideAll();
                }else{
                    listView.noMore();
                    if(listParam.getPage() == 1){
                        dynamicBox.showNoData();
                        dynamicBox.setNoDataMessage("没有找到商家");
                    }
                }
                shopAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if(actionName.equals("getShopList")){
            // Any failed list request shows the error layout, whose click handler retries page 1.
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if(actionName.equals("getShopList")){
            // Runs after a success or an error: it stops the pull spinner, ends the load-more
            // state and redraws the list.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            listView.completeLoadMore();
            shopAdapter.notifyDataSetChanged();
        }
    }


    private AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mlocationClient = null;

    /**
     * Destroys any previous client before building a new one, so only one is active at a time. It
     * sets high-accuracy mode, a 2000 ms interval and address lookup, then starts.
     */
    private void initLocation(){
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        mLocationOption.setNeedAddress(true);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // On error code 0 the fix is saved, copied into listParam for the next request, and
        // updates are stopped, so only the first good fix is used per start; on any other code the
        // error is logged and the client is left running.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                aMapLocation.getLatitude();//获取纬度
                aMapLocation.getLongitude();//获取经度
                aMapLocation.getAccuracy();//获取精度信息
                Log.i("--------map--------",aMapLocation.getAddress());
                Log.i("--------map--------",aMapLocation.getCity());
                Log.i("--------map--------",aMapLocation.getDistrict());
                // The doubles are stored as strings, which loadDataAndFillView reads back when the
                // screen opens again.
                PreferenceHelper.putString("local_lat",""+aMapLocation.getLatitude());
                PreferenceHelper.putString("local_lng",""+aMapLocation.getLongitude());
                listParam.setMylatitude(""+aMapLocation.getLatitude());
                listParam.setMylongitude(""+aMapLocation.getLongitude());
                mlocationClient.stopLocation();
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }
}
