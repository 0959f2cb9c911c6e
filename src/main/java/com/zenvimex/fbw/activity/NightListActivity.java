/*
 * Shows a paged, filterable list of shops for the category passed in the launching intent. The
 * three drop-down panels filter by category, area and sort order. Every request reads all of its
 * arguments from the single shared listParam. Each filter pick, pull-to-refresh, retry tap or
 * load-more changes that object and then calls apiProvider.getShopList. Replies come back through
 * handleActionSuccess, handleActionError and handleActionFinish under the action "getShopList". In
 * those handlers page 1 replaces the list and higher pages append to it. A location client,
 * started on each resume, writes the current coordinates into preferences and into listParam for
 * later requests. loadDataAndFillView relies on procategroy, inflater and apiProvider from
 * initData and on the views from initViewFromXML, so those must already have run.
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
 * Implements AMapLocationListener so that the client built in initLocation delivers fixes to
 * onLocationChanged.
 */
public class NightListActivity extends BaseActivity implements AMapLocationListener {
    private DropDownMenu dropDownMenu;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private DynamicBox dynamicBox;
    private ImageView imgback;

    private CategorySelectView categorySelectView;
    private AreaSelectView areaSelectView;

    /**
     * One title per drop-down column, in the same order as the panels passed to MenuFilterAdpater
     * in loadDataAndFillView: category, area, sort.
     */
    private String titles[]={"全部","全城","智能排序"};
    private View views[];
    private BaseAdapter<Shop> shopAdapter;
    /**
     * Backing rows for shopAdapter; getView reads it by position, and handleActionSuccess clears
     * it for page 1 and appends to it for later pages.
     */
    private List<Shop> shopList=new ArrayList<>();

    private  Categroy procategroy;
    private  ApiProvider apiProvider;
    /**
     * Current query state; because every call passes all of its fields, changing one filter keeps
     * the others, and its page number also decides replace-versus-append in handleActionSuccess.
     */
    private GetShopListParam listParam=new GetShopListParam();
    private LayoutInflater inflater;
    private BaseAdapter<SortItem> sortAdapter;
    private SortItem selectSorItem;
    /**
     * Formats to one decimal place, so a comment mark of 4.36 shows as "4.4".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Recreated on every resume by initLocation and released in onDestroy.
     */
    private AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mlocationClient = null;


    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorPrimary);
        setTitelBar(R.layout.titlebar_night);
        setContent(R.layout.activity_night);

        dropDownMenu=(DropDownMenu)findViewById(R.id.dropmenu_act_night);
        imgback=(ImageView)findViewById(R.id.image_back);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout_act_night);
        listView=(LoadMoreListView)findViewById(R.id.list_act_night);

        categorySelectView=new CategorySelectView(this,2);
        areaSelectView=new AreaSelectView(this);

        dynamicBox=new DynamicBox(this,swipeRefreshLayout);
    }

    @Override
    public void initData() {
        // The launching intent must carry a Categroy under "categroy"; if the intent has no
        // extras, getExtras() returns null and this line throws.
        procategroy=(Categroy)getIntent().getExtras().get("categroy");
        inflater=LayoutInflater.from(this);
        apiProvider=new ApiProvider(this,this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location is re-requested each time the screen returns; initLocation destroys any earlier
        // client first, so clients don't pile up.
        initLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where the activity is destroyed before initLocation ever ran.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void loadDataAndFillView() {
        // Coordinates come from the last saved fix and fall back to empty strings if none was
        // saved; unset filter ids use "0", the same placeholder the listeners write.
        listParam.setCityid(PreferenceHelper.getString("selectcityid",""));
        listParam.setMylongitude(PreferenceHelper.getString("local_lng",""));
        listParam.setMylatitude(PreferenceHelper.getString("local_lat", ""));
        listParam.setEvent("occur");
        listParam.setDistrictid("0");
        // Only one category slot carries a real id: a first-class category fills firstclassid and
        // zeroes secondclassid, otherwise the reverse; the category listener applies the same
        // rule.
        if(procategroy.getIsfirstclass()==1){
            listParam.setFirstclassid(procategroy.getId());
            listParam.setSecondclassid("0");
        }else{
            listParam.setFirstclassid("0");
            listParam.setSecondclassid(procategroy.getId());
        }
        listParam.setBussinessareaid("0");
        listParam.setNextevent("0");
        listParam.setSort("intelligent");
        listParam.setPage(1);
        // The first request and its spinner start 100 ms later on the main thread through the
        // view's queue, while the loading layout below appears at once.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage());
                swipeRefreshLayout.setRefreshing(true);
            }
        },100);
        dynamicBox.showLoadingLayout();

        shopAdapter=new BaseAdapter<Shop>(shopList);
        shopAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Holder pattern: a fresh row is inflated and its child views cached in its tag,
                // and a recycled row reuses the cached references instead of searching again.
                ViewHodler viewHodler=null;
                if(convertView==null){
                    viewHodler=new ViewHodler();
                    convertView = inflater.inflate(R.layout.item_shopcommon_list, null);
                    viewHodler.imgLogo=(ImageView)convertView.findViewById(R.id.img_item_shopcommon);
                    viewHodler.tvAdd=(TextView)convertView.findViewById(R.id.text_item_shopcommon_add);
                    viewHodler.tvCount=(TextView)convertView.findViewById(R.id.text_item_shopcommon_count);
                    viewHodler.tvDiatance=(TextView)convertView.findViewById(R.id.text_item_shopcommon_distance);
                    viewHodler.tvLable=(TextView)convertView.findViewById(R.id.text_item_shopcommon_lable);
                    viewHodler.tvMarks=(TextView)convertView.findViewById(R.id.text_item_shopcommon_marks);
                    viewHodler.tvName=(TextView)convertView.findViewById(R.id.text_item_shopcommon_name);
                    viewHodler.tvEvent=(TextView)convertView.findViewById(R.id.text_item_shopcommon_event);
                    convertView.setTag(viewHodler);
                }else{
                    viewHodler=(ViewHodler)convertView.getTag();
                }

                viewHodler.tvName.setText(shopList.get(position).getName());
                viewHodler.tvAdd.setText(shopList.get(position).getDistrictname()+shopList.get(position).getBusinessareaname());


                // Distance is rendered by range: 2.34 gives "2.3km", 0.456 gives "456m" (truncated
                // by the int cast), and 0.08 gives "<100m".
                if(shopList.get(position).getDistance()>1){
                    DecimalFormat df = new DecimalFormat("0.0");
                    viewHodler.tvDiatance.setText(df.format(shopList.get(position).getDistance())+"km");
                }else if(shopList.get(position).getDistance()<=1){
                    if(shopList.get(position).getDistance()<=0.1){
                        viewHodler.tvDiatance.setText("<100m");
                    }else{
                        viewHodler.tvDiatance.setText((int)(shopList.get(position).getDistance() * 1000)+"m");
                    }
                }
                viewHodler.tvEvent.setText("今日翻倍花");
                String label;
                // With no label the row shows only the second-class name; otherwise it shows name
                // and label joined by "/", e.g. "Bar/Live".
                if(shopList.get(position).getLabel()==null||shopList.get(position).getLabel().equals("")){
                    label=shopList.get(position).getSecondclassname();
                }else{
                    label=shopList.get(position).getSecondclassname()+"/"+shopList.get(position).getLabel();
                }
                viewHodler.tvLable.setText(label);
                // Both text views get a fixed suffix: the mark goes through the shared one-decimal
                // format, and the order count is shown as is.
                viewHodler.tvMarks.setText(decimalFormat.format(shopList.get(position).getCommentmark())+"分");
                viewHodler.tvCount.setText(shopList.get(position).getOrdernumber()+"笔消费");
                // The URL is the image host, then the shop's logo path, then an image-processing
                // query asking for a 200×140 fill resize; the default mipmap shows until the image
                // loads or if loading fails.
                ImageViewLoader.loadImage(NightListActivity.this,viewHodler.imgLogo,
                        ApiProvider.IMGHOST + shopList.get(position).getLogo()+"?x-oss-process=image/resize,m_fill,h_140,w_200", R.mipmap.list_item_default);
                return convertView;
            }
        });
        listView.setAdapter(shopAdapter);


        // Panel order must match titles, because the menu pairs each title with the view at the
        // same index.
        dropDownMenu.setMenuAdapter(new MenuFilterAdpater(this,titles,new View[]{categorySelectView,areaSelectView,createSortView()}));
        // Preselects the intent's category in the first panel and shows its name on the first
        // indicator, so the UI agrees with the ids set above.
        categorySelectView.setSelectCategroy(procategroy);
        dropDownMenu.setPositionIndicatorText(0,procategroy.getName());
    }

    @Override
    public void initListener() {
        categorySelectView.setCategorySelectListener(new CategorySelectView.CategorySelectListener() {
            @Override
            public void onGategorySelected(Categroy categroy) {
                // Closes the menu, sets the category slots using the same first-class rule, and
                // resets to page 1 so the reply replaces rows rather than appending; the other
                // filters are kept.
                dropDownMenu.setCurrentIndicatorText(categroy.getName());
                dropDownMenu.close();
                if(categroy.getIsfirstclass()==1){
                    listParam.setFirstclassid(categroy.getId());
                    listParam.setSecondclassid("0");
                }else{
                    listParam.setFirstclassid("0");
                    listParam.setSecondclassid(categroy.getId());
                }
                listParam.setPage(1);

                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage());
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        areaSelectView.setAreaSelectListener(new AreaSelectView.AreaSelectListener() {
            @Override
            public void onAreaSelected(Area area) {
                dropDownMenu.setCurrentIndicatorText(area.getName());
                dropDownMenu.close();
                // An area with no child list is treated as a business area and one with children
                // as a district; the other id is reset to "0", so only one area filter applies at
                // a time.
                if(area.getChildlists()==null){
                    listParam.setBussinessareaid(area.getId());
                    listParam.setDistrictid("0");
                }else{
                    listParam.setBussinessareaid("0");
                    listParam.setDistrictid(area.getId());
                }
                listParam.setPage(1);

                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage());
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request, so handleActionSuccess sees a page above
                // 1 and appends the reply.
                listParam.setPage(listParam.getPage()+1);
                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage());
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 with the current filters; SwipeRefreshLayout is
                // already showing its own spinner.
                listParam.setPage(1);
                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shop is read from the adapter at the clicked position, and only its shopid
                // is passed to the detail screen.
                Shop tagshop=(Shop)parent.getAdapter().getItem(position);
                Intent detailIntent=new Intent(NightListActivity.this,ShopDetailActivity.class);
                detailIntent.putExtra("shopid",tagshop.getShopid());
                startActivity(detailIntent);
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
                // Retry from the dynamicBox overlay reloads page 1 and switches back to the
                // loading layout.
                listParam.setPage(1);
                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage());
                dynamicBox.showLoadingLayout();
            }
        });
    }


    /**
     * Builds the third drop-down panel, which offers a fixed set of three sort options. The
     * adapter's select index tracks the highlighted row. A click stores the option's type as
     * listParam's sort and refetches page 1.
     */
    private View createSortView(){
        View view=inflater.inflate(R.layout.singlelist_layout,null);
        ListView listView=(ListView)view.findViewById(R.id.list_singlelist);

        final List<SortItem> datas=new ArrayList<>();
        SortItem sortItem0=new SortItem();
        sortItem0.setName("智能排序");
        // The type string is what is sent as the sort argument; "intelligent" matches the initial
        // sort set in loadDataAndFillView.
        sortItem0.setType("intelligent");
        datas.add(sortItem0);

        SortItem sortItem1=new SortItem();
        sortItem1.setName("离我最近");
        sortItem1.setType("distance");
        datas.add(sortItem1);

        SortItem sortItem3=new SortItem();
        sortItem3.setName("评分优先");
        sortItem3.setType("commentmark");
        datas.add(sortItem3);

        // This local adapter, not the field of the same name, drives the panel; it is final so
        // that the anonymous getView and click listener below can use it.
        final BaseAdapter<SortItem> sortAdapter=new BaseAdapter<>(datas);
        sortAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SimpleViewHodler simpleViewHodler=null;
                if(convertView==null){
                    simpleViewHodler=new SimpleViewHodler();
                    convertView=inflater.inflate(R.layout.item_singlelist,null);
                    simpleViewHodler.tvName=(TextView)convertView.findViewById(R.id.text_item_singlelist);
                    convertView.setTag(simpleViewHodler);
                }else{
                    simpleViewHodler=(SimpleViewHodler)convertView.getTag();
                }
                // Each call recolours the row, so a recycled view never keeps a stale highlight
                // from another position.
                if(sortAdapter.getSelectIndex()==position){
                    simpleViewHodler.tvName.setTextColor(NightListActivity.this.getResources().getColor(R.color.colorPrimary));
                }else{
                    simpleViewHodler.tvName.setTextColor(NightListActivity.this.getResources().getColor(R.color.colorTextGray));
                }
                simpleViewHodler.tvName.setText(datas.get(position).getName());
                return convertView;
            }
        });
        listView.setAdapter(sortAdapter);
        // Starts with the first option selected, which matches the initial "intelligent" sort in
        // listParam.
        selectSorItem =sortItem0;
        sortAdapter.setSelectIndex(0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redraws the list so the highlight moves to the clicked row before the menu
                // closes.
                sortAdapter.setSelectIndex(position);
                sortAdapter.notifyDataSetChanged();

                selectSorItem = (SortItem) parent.getAdapter().getItem(position);
                dropDownMenu.setCurrentIndicatorText(selectSorItem.getName());
                dropDownMenu.close();
                listParam.setSort(selectSorItem.getType());
                listParam.setPage(1);

                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage());
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        return view;
    }


    @Override
    public void handleActionSuccess(String action, Object extra) {
        super.handleActionSuccess(action, extra);
        // Only shop-list replies are handled here; the extra is cast unchecked to List<Shop>, and
        // a null list changes nothing.
        if(action.equals("getShopList")){
            List<Shop> shopsBack=(List<Shop>)extra;
            if(shopsBack!=null){
                // A page-1 reply replaces everything: old rows are dropped, the spinner stops, and
                // listView.unDo() is called before new rows are added.
                if(listParam.getPage()==1){
                    shopList.clear();
                    swipeRefreshLayout.setRefreshing(false);
                    listView.unDo();
                }
                // An empty reply ends paging through noMore; only on page 1 does it also show the
                // no-data view, so an empty page 3 leaves the rows already shown in place.
                if(!shopsBack.isEmpty()){
                    shopList.addAll(shopsBack);
                    dynamicBox.hideAll();
                }else{
                    listView.noMore();
                    if (listParam.getPage()==1){
                        dynamicBox.showNoData();
                        dynamicBox.setNoDataMessage("没有相关夜场商家");
                    }
                }
                shopAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleActionError(String action, Object extra) {
        super.handleActionError(action, extra);
        // Any failed shop-list call shows the exception layout, and its click listener offers a
        // page-1 reload.
        if(action.equals("getShopList")){
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionFinish(String action, Object extra) {
        super.handleActionFinish(action, extra);
        // Stops a still-running spinner, ends the list's load-more state, and redraws the list.
        if(action.equals("getShopList")){
            if(swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }
            listView.completeLoadMore();
            shopAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 商家列表控件
     */
    private class ViewHodler {
        private ImageView imgLogo;
        private TextView tvName;
        private TextView tvEvent;
        private TextView tvMarks;
        private TextView tvCount;
        private TextView tvAdd;
        private TextView tvDiatance;
        private TextView tvLable;
    }

    /**
     * 简单列表控件
     */
    private class SimpleViewHodler{
        private TextView tvName;
    }

    /**
     * Builds a new client in high-accuracy mode with address lookup, updating every 2000 ms; only
     * the first successful fix stops it, in onLocationChanged.
     */
    private void initLocation() {
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        //初始化client
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        mLocationOption.setNeedAddress(true);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 marks a usable fix; other codes are only logged, and since updates are
            // not stopped on that path, later callbacks can still bring a fix.
            if (aMapLocation.getErrorCode() == 0) {
                aMapLocation.getLocationType();//获取当前定位结果来源
                aMapLocation.getLatitude();//获取纬度
                aMapLocation.getLongitude();//获取经度
                aMapLocation.getAccuracy();//获取精度信息
                Log.i("--------map--------",aMapLocation.getAddress());
                Log.i("--------map--------",aMapLocation.getCity());
                Log.i("--------map--------",aMapLocation.getDistrict());
                // Coordinates are saved as strings under the same keys loadDataAndFillView reads,
                // so later sessions start with them.
                PreferenceHelper.putString("local_lat", aMapLocation.getLatitude()+"");
                PreferenceHelper.putString("local_lng", aMapLocation.getLongitude()+"");

                // Updates the live query, so the next request made from this screen uses the new
                // coordinates without a reload.
                listParam.setMylatitude(aMapLocation.getLatitude()+"");
                listParam.setMylongitude(aMapLocation.getLongitude()+"");

                // Stops after the first good fix so the 2000 ms updates don't continue while the
                // screen is open.
                mlocationClient.stopLocation();
            } else {
                //显示错误信息，ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }
}
