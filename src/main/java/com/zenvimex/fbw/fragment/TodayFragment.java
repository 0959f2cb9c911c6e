/*
 * Shows a home screen for a chosen city: a list of shops whose header holds a banner carousel, a
 * category pager and an optional night section with two entries, plus search, QR-scan and
 * city-picker controls. A full load is one index request that returns banners, categories, night
 * categories and the first page of shops, and later pages are appended through load-more. Before a
 * full load the fragment tries to get a location fix, and a handler countdown falls back to the
 * last stored coordinates if no fix has loaded after about three seconds. The saved city, the
 * stored coordinates and the page, locationAble and locationTime fields tie together the refresh,
 * retry, city-change, timer and location paths. Request outcomes come back through
 * handleActionSuccess, handleActionError and handleActionFinish, keyed by the action names
 * getIndexBanner and getIndexShopList.
 */
package com.zenvimex.fbw.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.activity.ChargeActivity;
import com.zenvimex.fbw.activity.GeneralWebActivity;
import com.zenvimex.fbw.activity.NightListActivity;
import com.zenvimex.fbw.activity.QcodeScanActivity;
import com.zenvimex.fbw.activity.SearchActivity;
import com.zenvimex.fbw.activity.SelectCityActivity;
import com.zenvimex.fbw.activity.ShopDetailActivity;
import com.zenvimex.fbw.activity.TodayListActivity;
import com.zenvimex.fbw.helper.BussinessHelper;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.Banner;
import com.zenvimex.fbw.model.Categroy;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.model.TodayIndexData;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.BannerView;
import com.zenvimex.fbw.view.CategoryViewPage;
import com.zenvimex.fbw.view.CustomSwipeRefreshLayout;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the location listener so the client built in initLocation reports fixes to
 * onLocationChanged, and the permission callbacks so EasyPermissions can report the camera request
 * result.
 */
public class TodayFragment extends LazyFragment
        implements AMapLocationListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Header row inflated from its own layout and added to the list, so the banner, category pager
     * and night section scroll together with the shops.
     */
    private View headview;
    //控件
    private ImageView imgSearch;
    private ImageView imgScan;
    private LinearLayout linSearch;
    private TextView tvSelectCity;
    private BannerView bannerView;
    private CategoryViewPage categoryViewPage;
    private LinearLayout linNight;
    private RelativeLayout relHotel;
    private RelativeLayout relKtv;
    private RelativeLayout relSelect;
    private ImageView imgKtv;
    private ImageView imgHotel;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;

    /**
     * Set in initData; initViewFromXML and the row builder both inflate with it, so initData must
     * run before either of them.
     */
    private LayoutInflater inflater;
    private ApiProvider apiProvider;
    /**
     * Filled in the same order as the image URLs handed to bannerView, so a banner click position
     * indexes straight into this list.
     */
    private List<Banner> banners = new ArrayList<>();
    private List<Categroy> categroys = new ArrayList<>();
    /**
     * Night categories from the index response; the hotel and KTV entries find their category here
     * by name, and the night section is hidden when this is empty.
     */
    private List<Categroy> occur = new ArrayList<>();
    /**
     * One-based page of the shop list: reset to 1 before each full reload, raised by load-more and
     * lowered again if that page fails.
     */
    private int page = 1;
    /**
     * Id of the chosen city as read from preferences; sent with every request and compared with
     * the saved id when a city-change event arrives.
     */
    private String selectCityId = "";
    private List<Shop> shopList = new ArrayList<>();
    private BaseAdapter<Shop> shopAdapter;
    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHodler {
        private ImageView imgLogo;
        private TextView tvName;
        private TextView tvLable;
        private TextView tvMarks;
        private TextView tvCount;
        private TextView tvEvent;
        private TextView tvDiatance;
        private TextView tvAdd;
    }
    /**
     * Formats the shop rating to one decimal place.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");//格式化小数

    //dynamicbox
    private DynamicBox dynamicBox;

    private int width;

    @Override
    public void initViewFromXML() {
        // Inflated with no parent and attached below with addHeaderView. Header views are looked
        // up in headview, the others in the fragment's own view, whose layout initData set with
        // setContent.
        headview = inflater.inflate(R.layout.header_frg_today, null);

        imgSearch = (ImageView)getView().findViewById(R.id.img_frg_today_search);
        imgScan = (ImageView)getView().findViewById(R.id.img_frg_today_scan);
        linSearch = (LinearLayout)headview.findViewById(R.id.lin_frg_today_search);
        tvSelectCity = (TextView)getView().findViewById(R.id.text_frg_today_selectcity);
        bannerView = (BannerView)headview.findViewById(R.id.banner_frg_today);
        categoryViewPage = (CategoryViewPage)headview.findViewById(R.id.cateviewpage_frg_today);
        linNight = (LinearLayout)headview.findViewById(R.id.lin_frg_today_night);
        relHotel = (RelativeLayout)headview.findViewById(R.id.rel_frg_today_nighthotel);
        relKtv = (RelativeLayout)headview.findViewById(R.id.rel_frg_today_nightktv);
        relSelect = (RelativeLayout)getView().findViewById(R.id.rel_frg_today_selectcity);
        imgKtv = (ImageView)headview.findViewById(R.id.img_frg_today_nightktv);
        imgHotel = (ImageView)headview.findViewById(R.id.img_frg_today_nighthotel);

        swipeRefreshLayout = (CustomSwipeRefreshLayout)getView().findViewById(R.id.swipeRefreshLayout_frg_today);
        listView = (LoadMoreListView)getView().findViewById(R.id.list_frg_today);
        // Older platform versions accept header views only before setAdapter, which
        // loadDataAndFillView calls.
        listView.addHeaderView(headview);

        // Loading and exception states are shown through this box built over the refresh layout;
        // its retry click is set in initListener.
        dynamicBox = new DynamicBox(mActivity,swipeRefreshLayout);

    }

    @Override
    public void initData() {
        // The content layout is set here, ahead of the view lookups in initViewFromXML.
        setContent(R.layout.fragment_today);
        apiProvider = new ApiProvider(mActivity,this);
        inflater = LayoutInflater.from(mActivity);

        // Subscribes to EventModify events for the city change; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * What messageHand does with this code: while locationTime is above zero it decrements it and
     * re-posts itself one second later. Once it reaches zero, it is set back to 3 for the next
     * reload and loads with the last stored coordinates if no fix has arrived. Starting from 3,
     * the fallback fires on the fourth message, about three seconds after the first send.
     */
    private static final int LOCATION_TIME_MSG = 2;
    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        if (msg.what == LOCATION_TIME_MSG) {
            if (locationTime == 0) {
                locationTime = 3;
                //定位还未成功，使用上次定位或者默认城市
                if (!locationAble) {
                    // locationAble is not set on this path, so a fix that arrives afterwards still
                    // triggers its own index load.
                    apiProvider.getIndexBanner(selectCityId,
                            PreferenceHelper.getString("local_lng",""),
                            PreferenceHelper.getString("local_lat",""));
                    // Shows the spinner while the fallback request runs; handleActionFinish hides
                    // it when getIndexBanner finishes.
                    swipeRefreshLayout.setRefreshing(true);
                }
            }else {
                locationTime--;
                handler.sendEmptyMessageDelayed(LOCATION_TIME_MSG,1000);
            }

        }
    }

    @Override
    public void loadDataAndFillView() {

        // The banner height is a third of the screen width, e.g. a 1080 px wide screen gives a 360
        // px banner.
        width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        bannerView.setLayoutParams(new LinearLayout.LayoutParams(width,width/3));

        apiProvider = new ApiProvider(mActivity,this);
        // Only with a saved city does a first load start here: the countdown runs and, since no
        // location client has been started on this path, the fallback loads with the stored
        // coordinates after about three seconds. Without a city, onResume opens the picker and the
        // load waits for an EVENT_CHANGECITY event with a different id.
        if (!PreferenceHelper.getString("selectcityname", "").equals("")) {
            String selectcity = PreferenceHelper.getString("selectcityname", "");
            selectCityId = PreferenceHelper.getString("selectcityid", "");
            tvSelectCity.setText(selectcity);
            handler.sendEmptyMessage(LOCATION_TIME_MSG);
            dynamicBox.showLoadingLayout();
        }

        // The adapter is built over shopList itself, so changes to that list show after
        // notifyDataSetChanged.
        shopAdapter = new BaseAdapter<>(shopList);
        // Builds each shop row from shopList by position, inflating and tagging a holder only when
        // no row is offered for reuse.
        shopAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHodler hodler = null;
                if (convertView == null) {
                    hodler = new ViewHodler();
                    convertView = inflater.inflate(R.layout.item_shopcommon_list,null);
                    hodler.imgLogo = (ImageView)convertView.findViewById(R.id.img_item_shopcommon);
                    hodler.tvAdd = (TextView)convertView.findViewById(R.id.text_item_shopcommon_add);
                    hodler.tvCount = (TextView)convertView.findViewById(R.id.text_item_shopcommon_count);
                    hodler.tvDiatance = (TextView)convertView.findViewById(R.id.text_item_shopcommon_distance);
                    hodler.tvLable = (TextView)convertView.findViewById(R.id.text_item_shopcommon_lable);
                    hodler.tvMarks = (TextView)convertView.findViewById(R.id.text_item_shopcommon_marks);
                    hodler.tvName = (TextView)convertView.findViewById(R.id.text_item_shopcommon_name);
                    hodler.tvEvent = (TextView)convertView.findViewById(R.id.text_item_shopcommon_event);
                    convertView.setTag(hodler);
                }else {
                    hodler = (ViewHodler)convertView.getTag();
                }

                hodler.tvName.setText(shopList.get(position).getName());
                // The address line is the district name followed directly by the business area
                // name, with no separator.
                hodler.tvAdd.setText(shopList.get(position).getDistrictname()+shopList.get(position).getBusinessareaname());
                // Distances are in km: above 1 shows one decimal plus km, e.g. 2.34 gives "2.3km";
                // above 0.1 up to 1 shows whole metres, e.g. 0.456 gives "456m"; 0.1 or less shows
                // "<100m".
                if (shopList.get(position).getDistance() > 1) {
                    DecimalFormat decimalFormat=new DecimalFormat("0.0");//格式化小数
                    hodler.tvDiatance.setText(decimalFormat.format(shopList.get(position).getDistance()) + "km");
                } else if (shopList.get(position).getDistance() <= 1) {
                    if (shopList.get(position).getDistance() <= 0.1) {
                        hodler.tvDiatance.setText("<100m");
                    } else {
                        hodler.tvDiatance.setText((int) (shopList.get(position).getDistance() * 1000) + "m");
                    }
                }
                // Every row gets the same fixed event text.
                hodler.tvEvent.setText("今日翻倍花");
                String lable;
                // The label is the second-level class name alone, or that name, "/" and the shop
                // label when the label is non-empty, e.g. "A/B".
                if (shopList.get(position).getLabel() == null || shopList.get(position).getLabel().equals("")) {
                    lable = shopList.get(position).getSecondclassname();
                }else {
                    lable = shopList.get(position).getSecondclassname()+"/"+shopList.get(position).getLabel();
                }
                hodler.tvLable.setText(lable);
                // The rating uses the one-decimal format, e.g. 4.66 shows as "4.7分".
                hodler.tvMarks.setText(decimalFormat.format(shopList.get(position).getCommentmark())+"分");
                hodler.tvCount.setText(shopList.get(position).getOrdernumber()+"笔消费");
                // The logo URL is the image host, the logo path and a query asking for a 200 by
                // 140 fill resize; the mipmap is passed as the placeholder image.
                ImageViewLoader.loadImage(mActivity,hodler.imgLogo,
                        ApiProvider.IMGHOST+shopList.get(position).getLogo()
                                +"?x-oss-process=image/resize,m_fill,h_140,w_200",
                        R.mipmap.list_item_default);

                return convertView;
            }
        });

        listView.setAdapter(shopAdapter);
    }

    @Override
    public void initListener() {
        // Opens the city picker; a newly saved city reaches this fragment through the
        // EVENT_CHANGECITY handler.
        relSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEventValue(mActivity,"TodaySelectCity", null, 0);
                Intent intent = new Intent(mActivity, SelectCityActivity.class);
                mActivity.startActivity(intent);
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, SearchActivity.class);
                mActivity.startActivity(intent);
                MobclickAgent.onEventValue(mActivity,"TodaySearch", null, 0);
            }
        });

        // Scanning goes through requestCamera, which opens the scanner at once when camera
        // permission is held and otherwise asks for it.
        imgScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEventValue(mActivity, "TodayQscan", null, 0);
                requestCamera();

            }
        });

        // The header search bar opens the same search screen as the top icon but logs no analytics
        // event.
        linSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, SearchActivity.class);
                mActivity.startActivity(intent);
            }
        });

        //加载更多商铺
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request; handleActionError lowers it again if that
                // page fails, and handleActionSuccess appends the result.
                page++;
                apiProvider.getIndexShopList(selectCityId,
                        PreferenceHelper.getString("local_lng",""),
                        PreferenceHelper.getString("local_lat",""),
                        page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The list's adapter here wraps shopAdapter together with the header row, so
                // position counts the header and getItem maps it back to the shop.
                Shop shop = (Shop)adapterView.getAdapter().getItem(position);
                Intent intent = new Intent(mActivity,ShopDetailActivity.class);
                intent.putExtra("shopid",shop.getShopid());
                startActivity(intent);
            }
        });

        //监听轮播条幅
        bannerView.setOnBannerListener(new BannerView.BannerItemClickListener() {
            @Override
            public void onBannerItemClick(int poition) {
                final Banner banner = banners.get(poition);
                // Banners flagged with islogin 1 dispatch only after the login check succeeds;
                // others dispatch at once. Both branches send type "shop" to the shop detail
                // screen with content as the shop id, "h5" to the web screen with content as the
                // URL, "charge" to the charge screen, and ignore any other type.
                if (banner.getIslogin() == 1) {
                    //需要登录验证
                    BussinessHelper.loginVerify(mActivity, new LoginSucessCallback() {
                        @Override
                        public void onSuccessThen() {
                            if (banner.getType().equals("shop")) {
                                //如果点击的是商家
                                Intent intent = new Intent(mActivity,ShopDetailActivity.class);
                                intent.putExtra("shopid",banner.getContent());
                                startActivity(intent);
                            }else if (banner.getType().equals("h5")){
                                //如果点击的是H5界面
                                Intent intent = new Intent(mActivity, GeneralWebActivity.class);
                                intent.putExtra("url",banner.getContent());
                                startActivity(intent);
                            }else if (banner.getType().equals("charge")) {
                                //如果点击的是充值
                                Intent intent = new Intent(mActivity, ChargeActivity.class);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void initUserAndrefreshView() {

                        }
                    });
                }else {
                    if (banner.getType().equals("shop")) {
                        //如果点击的是商家
                        Intent intent = new Intent(mActivity,ShopDetailActivity.class);
                        intent.putExtra("shopid",banner.getContent());
                        startActivity(intent);
                    }else if (banner.getType().equals("h5")){
                        //如果点击的是H5界面
                        Intent intent = new Intent(mActivity, GeneralWebActivity.class);
                        intent.putExtra("url",banner.getContent());
                        startActivity(intent);
                    }else if (banner.getType().equals("charge")) {
                        //如果点击的是充值
                        Intent intent = new Intent(mActivity, ChargeActivity.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the banner is dragged, pull-to-refresh is switched off so the drag is not
                // taken as a refresh; ACTION_UP falls through to ACTION_CANCEL to switch it back
                // on. Returning false leaves the event to the banner.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        swipeRefreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        categoryViewPage.setClickListener(new CategoryViewPage.CategoryViewOnClickListener() {
            @Override
            public void onClick(Categroy categroy,int index) {
                // Index 2 produces the event name "TodayCate3".
                MobclickAgent.onEventValue(mActivity,"TodayCate"+(index+1), null, 0);
                Intent intent = new Intent(mActivity, TodayListActivity.class);
                intent.putExtra("categroy",categroy);
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a saved city a pull only opens the picker.
                if (PreferenceHelper.getString("selectcityname","").equals("")) {
                    //第一次进入，需要选择地址
                    Intent intent = new Intent(mActivity,SelectCityActivity.class);
                    mActivity.startActivity(intent);
                }else {
                    // A full reload: page back to 1, locationAble cleared so the next fix or the
                    // fallback may load, a new location client started and the countdown begun.
                    page = 1;
                    locationAble = false;
                    initLocation();
                    handler.sendEmptyMessage(LOCATION_TIME_MSG);
                }

            }
        });

        relHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the night list for the category named 酒店; relHotel is made visible only
                // when occur holds such a category.
                for (Categroy categroy : occur) {
                    if (categroy.getName().equals("酒店")) {
                        Intent intent = new Intent(mActivity, NightListActivity.class);
                        intent.putExtra("categroy",categroy);
                        startActivity(intent);
                    }
                }

            }
        });

        relKtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Categroy categroy : occur) {
                    // Matches KTV in any case through toUpperCase, the same test that decides
                    // whether relKtv is shown.
                    if (categroy.getName().toUpperCase().equals("KTV")) {
                        Intent intent = new Intent(mActivity, NightListActivity.class);
                        intent.putExtra("categroy",categroy);
                        startActivity(intent);
                    }
                }
            }
        });

        categoryViewPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The same drag rule as the banner: pull-to-refresh is off while the pager is
                // dragged and back on at up or cancel.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        swipeRefreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        break;

                    default:
                        break;

                }
                return false;
            }
        });

        // Retry from the loading or exception layout: also re-reads the saved city name and id,
        // then starts the same located reload as pull-to-refresh and shows the loading layout.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PreferenceHelper.getString("selectcityname","").equals("")) {
                    //第一次进入，需要选择地址
                    Intent intent = new Intent(mActivity,SelectCityActivity.class);
                    mActivity.startActivity(intent);
                }else {
                    page = 1;
                    //当前选中城市创建
                    String selectcity = PreferenceHelper.getString("selectcityname", "");
                    selectCityId = PreferenceHelper.getString("selectcityid", "");
                    tvSelectCity.setText(selectcity);
                    locationAble = false;
                    initLocation();
                    handler.sendEmptyMessage(LOCATION_TIME_MSG);
                    dynamicBox.showLoadingLayout();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the picker keeps opening until a city is saved.
        if (PreferenceHelper.getString("selectcityname","").equals("")) {
            //第一次进入，需要选择地址
            Intent intent = new Intent(mActivity,SelectCityActivity.class);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // The location client is released before super.onDestroy so no further fixes reach this
        // fragment; the EventBus registration from initData is removed after.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventModify event) {
        switch (event.getEventAciton()) {
            case EventModify.EVENT_CHANGECITY:
                // Reloads only when the saved id differs from the current one, so picking the same
                // city again does nothing; otherwise it takes the same steps as the retry click.
                if (!selectCityId.equals(PreferenceHelper.getString("selectcityid", ""))) {
                    page = 1;
                    String selectcity = PreferenceHelper.getString("selectcityname", "");
                    selectCityId = PreferenceHelper.getString("selectcityid", "");
                    tvSelectCity.setText(selectcity);
                    locationAble = false;
                    initLocation();
                    handler.sendEmptyMessage(LOCATION_TIME_MSG);
                    dynamicBox.showLoadingLayout();

                }
                break;
            default:
                break;
        }
    }

    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //交给EasyPermissions处理权限结果
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        Log.i("---------","------onRequestPermissionsResult----");
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i("---------","------onPermissionsGranted----");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i("---------","------onPermissionsDenied----");
        // Only a denied camera permission shows the settings hint toast.
        if (perms.contains(Manifest.permission.CAMERA)) {
            ((BaseActivity)mActivity).showToast("扫描二维码需要打开相机的权限,请前往设置-应用-示例应用-权限管理中设置相应权限");
        }
    }

    /**
     * The annotation ties this method to request code 1, so EasyPermissions calls it again once
     * camera permission is granted and the scanner opens then.
     */
    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCamera() {
        String[] perms = new String[]{Manifest.permission.CAMERA};
        // The scanner opens at once if camera permission is held; otherwise the system prompt is
        // requested with the given rationale and request code.
        if(EasyPermissions.hasPermissions(mActivity,perms)){
            Intent intent = new Intent(mActivity, QcodeScanActivity.class);
            startActivity(intent);
        }else {
            EasyPermissions.requestPermissions(this,"扫描二维码需要打开相机的权限",REQUEST_CODE_QRCODE_PERMISSIONS,perms);
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        // The index load stops the refresh spinner; a page load ends the load-more state and
        // redraws the list.
        if (actionName.equals("getIndexBanner")) {
            swipeRefreshLayout.setRefreshing(false);
        }else if (actionName.equals("getIndexShopList")) {
            listView.completeLoadMore();
            shopAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // Only a failed index load shows the exception layout, whose click listener retries the
        // load. A failed later page only rolls the page number back, so load-more asks for it again.
        if (actionName.equals("getIndexBanner")) {
            dynamicBox.showExceptionLayout();
        }else if (actionName.equals("getIndexShopList")) {
            page--;
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // An index load replaces everything: the four lists are cleared before filling, so rows
        // from a previous city or location never remain. The first shop page replaces shopList
        // while page stays at the 1 set before the load.
        if (actionName.equals("getIndexBanner")) {
            TodayIndexData todayIndexData = (TodayIndexData)object;

            //商铺列表
            dynamicBox.hideAll();
            banners.clear();
            categroys.clear();
            occur.clear();
            shopList.clear();
            shopList.addAll(todayIndexData.getShop().getData());
            shopAdapter.notifyDataSetChanged();
            listView.unDo();
            //填充轮播条
            banners.addAll(todayIndexData.getBanner());
            // bannerView takes only the image URLs; banners keeps the full records so a click can
            // look one up by position.
            List<String> bannerImages = new ArrayList<>();
            for (Banner banner : banners) {
                bannerImages.add(banner.getPicurl());
            }

            bannerView.setData(bannerImages);
            //填充分类
            categroys.addAll(todayIndexData.getCategory());
            categoryViewPage.setData(categroys);

            //填充夜间分类
            occur.addAll(todayIndexData.getOccur());
            // With night categories present, both entries are first hidden and then each is shown
            // only if a category named KTV (any case) or 酒店 exists; with none, the whole section
            // is hidden.
            if (occur.isEmpty()) {
                linNight.setVisibility(View.GONE);
            }else {
                linNight.setVisibility(View.VISIBLE);
                relKtv.setVisibility(View.GONE);
                relHotel.setVisibility(View.GONE);
                ImageViewLoader.loadImage(mActivity,imgKtv,R.mipmap.ktv_night);
                ImageViewLoader.loadImage(mActivity,imgHotel,R.mipmap.hotel_night);
                for (Categroy categroy : occur) {
                    if (categroy.getName().toUpperCase().equals("KTV")) {
                        relKtv.setVisibility(View.VISIBLE);
                    }

                    if (categroy.getName().equals("酒店")) {
                        relHotel.setVisibility(View.VISIBLE);
                    }
                }
            }


        }else if (actionName.equals("getIndexShopList")) {
            //填充商铺列表
            List<Shop> list = (List<Shop>) object;
            // A null page changes nothing; an empty page tells the list there is nothing more to
            // load; a non-empty page is appended to shopList.
            if(list != null) {
                if (!list.isEmpty()) {
                    shopList.addAll(list);
                }else {
                    listView.noMore();
                }
                shopAdapter.notifyDataSetChanged();
            }
        }

    }
//定位
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Replaced on each initLocation call and released in onDestroy.
     */
    private AMapLocationClient mlocationClient = null;//声明AMapLocationClient类对象
    /**
     * Becomes true once a fix has triggered an index load; cleared at the start of each reload,
     * and both the countdown fallback and the fix callback load only while it is false.
     */
    private boolean locationAble = false;
    /**
     * Countdown steps left before the fallback load; messageHand lowers it once per second and
     * puts it back to 3 when it reaches zero.
     */
    private int locationTime = 3;//定位超时次数
    /**
     * A new client is created on every call, with high-accuracy mode, a 2000 ms interval and
     * address lookup enabled. The previous one is stopped and released first.
     */
    private void initLocation() {
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(mActivity);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //得到地址，需要设置
        mLocationOption.setNeedAddress(true);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 is a good fix; any other code is only logged, and the countdown
            // fallback then loads with the stored coordinates.
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                aMapLocation.getLocationType();//获取当前定位结果来源
                aMapLocation.getLatitude();//获取纬度
                aMapLocation.getLongitude();//获取经度
                aMapLocation.getAccuracy();//获取精度信息
                Log.i("--------map--------",aMapLocation.getAddress());
                Log.i("--------map--------",aMapLocation.getCity());//城市信息
                Log.i("--------map--------",aMapLocation.getDistrict());//城区信息
                // The coordinates are stored as strings under the keys that every later request
                // reads, including load-more and the fallback.
                PreferenceHelper.putString("local_lat",""+aMapLocation.getLatitude());
                PreferenceHelper.putString("local_lng",""+aMapLocation.getLongitude());
                if (!locationAble) {
                    // The load is posted 100 ms later on the refresh layout's queue, and
                    // locationAble becomes true only when it runs.
                    swipeRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            apiProvider.getIndexBanner(selectCityId,
                                    PreferenceHelper.getString("local_lng",""),
                                    PreferenceHelper.getString("local_lat",""));
                            swipeRefreshLayout.setRefreshing(true);
                            locationAble = true;
                        }
                    },100);


                }
                //定位成功后停止定位
                mlocationClient.stopLocation();
            } else {
                //定位失败
                Log.e("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());

            }
        }
    }
}
