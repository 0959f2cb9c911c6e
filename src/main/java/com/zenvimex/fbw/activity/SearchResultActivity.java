/*
 * Shows search results for a keyword as a paged list of shops from ApiProvider.search, filtered by
 * the selected city and sent the device's coordinates, with pull-to-refresh, load-more and a retry
 * view. The keyword comes from the launching intent and can be changed in the title bar; each new
 * search is added to the DBProvider history. The shared page field drives every request and tells
 * handleActionSuccess and handleActionFinish whether a response replaces or extends shopList, the
 * list the adapter reads. A location client started on each resume saves its first fix to
 * preferences and to mLat/mLng for later requests.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements AMapLocationListener {
    private DynamicBox dynamicBox;

    private ImageView imgback, imgClear;
    private EditText editText;
    private TextView tvSearch;
    private String keyWord;
    private ApiProvider apiProvider;
    private DBProvider dbProvider;
    private LoadMoreListView listView;
    /**
     * The 1-based page of the last request sent. It is set to 1 for any fresh search, raised only
     * by load-more, and read back when the response arrives.
     */
    private int page = 1;
    private LayoutInflater inflater;
    private BaseAdapter<Shop> shopAdapter;
    /**
     * Filled in place by handleActionSuccess and read by position in getView.
     */
    private List<Shop> shopList = new ArrayList<>();
    /**
     * Formats to one decimal, e.g. 4.56 becomes "4.6"; used for the comment mark.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    private SwipeRefreshLayout swipeRefreshLayout;
    private String selectCityId;

    /**
     * Coordinates as strings; they stay empty until the cached preference or a location fix
     * supplies them.
     */
    private String mLat;
    private String mLng;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Replaced on each resume by initLocation and released in onDestroy.
     */
    private AMapLocationClient mlocationClient = null;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_search);
        setContent(R.layout.activity_searchresult);


        imgback = (ImageView) findViewById(R.id.image_back);
        imgClear = (ImageView) findViewById(R.id.img_titlebar_search_del);
        tvSearch = (TextView) findViewById(R.id.text_titlebar_search_search);
        editText = (EditText) findViewById(R.id.ed_titlebar_search);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_act_searchresult);
        listView = (LoadMoreListView) findViewById(R.id.list_act_searchresult);
        // DynamicBox wraps the refresh layout to swap in the loading, no-data and error views.
        dynamicBox = new DynamicBox(this, swipeRefreshLayout);

    }

    @Override
    public void initData() {
        // Precondition: the launching intent must carry a "keyword" extra, as both launch paths in
        // SearchActivity do.
        keyWord = getIntent().getExtras().getString("keyword");
        apiProvider = new ApiProvider(this, this);
        dbProvider = DBProvider.getinstance(this);
        inflater = LayoutInflater.from(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new location client is created and started on every resume, in place of the last
        // one. Each one stops itself after its first successful fix.
        initLocation();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if no resume ever ran initLocation.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void loadDataAndFillView() {
        // Cached coordinates from an earlier fix are used, so the first search need not wait for
        // location; each value defaults to an empty string.
        selectCityId = PreferenceHelper.getString("selectcityid", "");
        mLat = PreferenceHelper.getString("local_lat", "");
        mLng = PreferenceHelper.getString("local_lng", "");
        editText.setText(keyWord);


        // The first page is requested after a 200 ms delay, and the refresh spinner is turned on
        // in the same step; the loading layout set just below shows in the meantime.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.search(selectCityId, mLng, mLat, keyWord, page);
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 200);

        dynamicBox.showLoadingLayout();

        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        shopAdapter = new BaseAdapter<Shop>(shopList);
        shopAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            // Rows reuse the recycled view: a new row is inflated and its child views are cached
            // in a ViewHodler tag, and a recycled row gets them back from that tag.
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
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
                    viewHodler.tvEvent = (TextView)view.findViewById(R.id.text_item_shopcommon_event);
                    view.setTag(viewHodler);
                } else {
                    viewHodler = (ViewHodler) view.getTag();
                }
                viewHodler.tvName.setText(shopList.get(i).getName());
                viewHodler.tvAdd.setText(shopList.get(i).getDistrictname() + shopList.get(i).getBusinessareaname());
                // Distance is in kilometres. Above 1 it prints one decimal, e.g. 2.37 gives
                // "2.4km". Above 0.1 up to 1 it prints whole metres, truncated, e.g. 0.4567 gives
                // "456m". At 0.1 or less it prints "<100m".
                if(shopList.get(i).getDistance()>1){
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    String s = decimalFormat.format(shopList.get(i).getDistance());
                    viewHodler.tvDiatance.setText(s + "km");

                }else if(shopList.get(i).getDistance()<=1){
                    if(shopList.get(i).getDistance()<=0.1){
                        viewHodler.tvDiatance.setText("<100m");

                    }else{
                        viewHodler.tvDiatance.setText((int) (shopList.get(i).getDistance() * 1000) + "m");
                    }

                }
                // The distance view is hidden for every row after its text is set, so none of the
                // formatting above appears on screen.
                viewHodler.tvDiatance.setVisibility(View.GONE);
                // A todayevent of 1 shows the today label; otherwise the next event date is shown,
                // and "0000-00-00" is taken to mean there is no upcoming date.
                if (shopList.get(i).getTodayevent() == 1) {
                    viewHodler.tvEvent.setText("今日翻倍花");
                } else {
                    if (shopList.get(i).getNextevent().equals("0000-00-00")) {
                        viewHodler.tvEvent.setText("近期无翻贝日");
                    } else
                        viewHodler.tvEvent.setText(shopList.get(i).getNextevent());
                }
                String lable;
                // The label is appended only when it is non-null and non-empty, giving
                // "secondclass/label" or just the second-class name.
                if (shopList.get(i).getLabel() != null && !shopList.get(i).getLabel().equals("")) {
                    lable = shopList.get(i).getSecondclassname() + "/" + shopList.get(i).getLabel();
                } else lable = shopList.get(i).getSecondclassname();
                viewHodler.tvLable.setText(lable);
                // For example, a commentmark of 4.56 and an ordernumber of 12 show "4.6分" and
                // "12笔消费".
                viewHodler.tvMarks.setText(decimalFormat.format(shopList.get(i).getCommentmark()) + "分");
                viewHodler.tvCount.setText(shopList.get(i).getOrdernumber() + "笔消费");

                // The logo path is joined to ApiProvider.IMGHOST with an OSS resize query that
                // fills to 200 by 140; list_item_default is the placeholder.
                ImageViewLoader.loadImage(SearchResultActivity.this, viewHodler.imgLogo,
                        ApiProvider.IMGHOST + shopList.get(i).getLogo() + "?x-oss-process=image/resize,m_fill,h_140,w_200", R.mipmap.list_item_default);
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
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressWarnings("deprecation")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {

                    imgClear.setVisibility(View.VISIBLE);
                } else imgClear.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().trim().equals("")) {
                    showToast("请输入搜索内容");

                } else {
                    keyWord = editText.getText().toString();
                    dbProvider.addSearchHistory(keyWord);
                    // Resetting to page 1 makes the success handler replace the list and re-enable
                    // load-more. A later page still on its way is cancelled.
                    cancleAllRequest();
                    page = 1;
                    apiProvider.search(selectCityId, mLng, mLat, keyWord, page);
                    swipeRefreshLayout.setRefreshing(true);
                }

            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike the search button, this stores and sends the trimmed keyword; neither
                // actionId nor the key event is checked.
                if (!editText.getText().toString().trim().equals("")) {
                    keyWord = editText.getText().toString().trim();
                    dbProvider.addSearchHistory(keyWord);
                    cancleAllRequest();
                    page = 1;
                    apiProvider.search(selectCityId, mLng, mLat, keyWord, page);
                    swipeRefreshLayout.setRefreshing(true);
                } else {
                    showToast("请输入搜索内容！");
                }

                // Returning true consumes the action, so the editor does no default handling after
                // it.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's Shop is taken from the view's adapter, and only its shopid is passed
                // to ShopDetailActivity.
                Shop shop = (Shop) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(SearchResultActivity.this, ShopDetailActivity.class);
                intent.putExtra("shopid", shop.getShopid());
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The widget turns its spinner on itself when pulled; handleActionFinish turns it
                // off once the page-1 request finishes.
                cancleAllRequest();
                page = 1;
                apiProvider.search(selectCityId, mLng, mLat, keyWord, page);
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised before the request so that handleActionSuccess appends rather
                // than replaces; no request is cancelled here.
                page++;
                apiProvider.search(selectCityId, mLng, mLat, keyWord, page);
            }
        });
       dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the error or no-data view restarts at page 1, showing the loading
                // layout rather than the spinner.
                page = 1;
                apiProvider.search(selectCityId, mLng, mLat, keyWord, page);
                dynamicBox.showLoadingLayout();

            }
       });

    }

    @Override
    public void handleActionSuccess(String action, Object response) {
        super.handleActionSuccess(action, response);
        if (action.equals("search")) {
            List<Shop> searchResultList = (List<Shop>) response;
            // A null response changes nothing, not even the adapter.
            if (searchResultList != null) {
                // Page 1 replaces the list: for example, a new keyword's 10 results replace the
                // previous 30 rather than being added to them.
                if (page == 1) {
                    shopList.clear();
                    listView.unDo();
                }
                if (!searchResultList.isEmpty()) {
                    shopList.addAll(searchResultList);
                    dynamicBox.hideAll();


                } else {
                    // An empty page ends load-more. For page 1 it also shows the no-data message;
                    // for a later page, such as page 3, the shops already loaded stay.
                    listView.noMore();
                    if (page == 1) {
                        dynamicBox.showNoData();
                        dynamicBox.setNoDataMessage("没有找到您搜索的商家");
                    }
                }
                shopAdapter.notifyDataSetChanged();

            }
        }

    }

    @Override
    public void handleActionError(String action, Object message) {
        super.handleActionError(action, message);
        if (action.equals("search")) {
            // Any failed search, including a load-more page, swaps in the exception layout.
            dynamicBox.showExceptionLayout();
        }

    }

    @Override
    public void handleActionFinish(String action, Object response) {
        super.handleActionFinish(action, response);
        if (action.equals("search")) {
            // Only page-1 searches turn the spinner on, so only they turn it off; completeLoadMore
            // runs after every finished search.
            if (page == 1) {
                swipeRefreshLayout.setRefreshing(false);
            }

            listView.completeLoadMore();
        }

    }

    /**
     * Caches one row's child views so that recycled rows skip findViewById.
     */
    private class ViewHodler {
        private ImageView imgLogo;
        private TextView tvName;
        private TextView tvAdd;
        private TextView tvDiatance;
        private TextView tvLable;
        private TextView tvMarks;
        private TextView tvCount;
        private TextView tvEvent;


    }

    /*
    * 高德定位
    *
    * */
    private void initLocation() {
        // Each call stops and releases the previous client, then makes a new one. Results go to
        // onLocationChanged in high-accuracy mode, with a 2000 ms interval and addresses included.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mLocationOption.setNeedAddress(true);
        mlocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mlocationClient.startLocation();

    }

    /**
     * 定位结果回调
     *
     * @param amapLocation 位置信息类
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        if (amapLocation != null) {
            // Error code 0 marks a successful fix. Any other code is only logged, and the client
            // keeps running at its 2000 ms interval.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                Log.i("--------map--------", amapLocation.getAddress());
                Log.i("--------map--------", amapLocation.getCity());
                Log.i("--------map--------", amapLocation.getDistrict());

                // The fix is saved under the same keys loadDataAndFillView reads, so later
                // launches start with it, and mLat/mLng are updated for later requests; a search
                // already sent keeps its old coordinates.
                PreferenceHelper.putString("local_lat", amapLocation.getLatitude() + "");
                PreferenceHelper.putString("local_lng", amapLocation.getLongitude() + "");
                mLat = amapLocation.getLatitude() + "";
                mLng = amapLocation.getLongitude() + "";
                // Stopping after the first fix gives one update per resume; the client is not
                // released until the next resume or onDestroy.
                mlocationClient.stopLocation();


            } else {
                //显示错误信息，ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());

            }
        }

    }
}
