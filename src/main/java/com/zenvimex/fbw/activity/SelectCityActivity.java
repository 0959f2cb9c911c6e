/*
 * Lets the user pick a city from a server-supplied list grouped by letter, from up to three recent
 * picks stored in the local database, or from the city found by device location.
 * loadDataAndFillView starts the city request and binds the adapter to the shared cityGroups and
 * azStrings lists. handleActionSuccess later refills those same lists in place and only then asks
 * for location permission, so the located city name is always matched against a loaded list. Every
 * selection path saves the city id and name to preferences, posts a change-city event on the
 * default EventBus, records the city in history and closes the activity.
 */
package com.zenvimex.fbw.activity;

import android.Manifest;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.adapter.SelectCityPinnedHeaderAdapter;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.City;
import com.zenvimex.fbw.model.CityGroup;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.MyAZBar;
import com.zenvimex.fbw.view.PinnedHeaderListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SelectCityActivity extends BaseActivity implements AMapLocationListener, EasyPermissions.PermissionCallbacks {

    /**
     * Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied and, when all are granted, reruns methods annotated with this request
     * code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Needs no body: once every requested permission is granted, EasyPermissions reruns
     * requestPermissions through its annotation, and that starts location.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    /**
     * Shows the hint only when a location permission is among the denied ones; the city list and
     * history stay usable without location.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (list.contains(Manifest.permission.ACCESS_COARSE_LOCATION) || list.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            showToast("定位城市需要定位权限请到应用程序-翻贝网-权限管理打开定位权限");
        }
    }

    private LayoutInflater layoutInflater;
    private ImageView imgBack;
    private MyAZBar azBar;
    private PinnedHeaderListView listView;
    private LinearLayout linboxparent;
    private TextView tvLetter;
    private DynamicBox dynamicBox;

    private ApiProvider apiProvider;
    private DBProvider dbProvider;
    private static final int REQUEST_CODE_PERMISSIONS = 1;

    /**
     * List header holding the located-city row and the recent-history row, so both scroll with the
     * list and shift list positions by getHeaderViewsCount().
     */
    private View Header;
    private TextView tvLocalCity, tvLocalErr;//定位城市
    private TextView tvBrowseOne, tvBrowseTwo, tvBrowseThree;//浏览历史
    private LinearLayout linbrowse;//浏览历史父view

    /**
     * Shared with the adapter by reference; handleActionSuccess clears and refills these same
     * instances so the adapter sees the new data. Index j of azStrings is the letter of group j in
     * cityGroups.
     */
    private List<CityGroup> cityGroups = new ArrayList<>();
    private List<String> azStrings = new ArrayList<>();
    private SelectCityPinnedHeaderAdapter pinnedHeaderAdapter;
    /**
     * Recent cities from the database; the three history click handlers read fixed indices 0, 1
     * and 2 from it.
     */
    private List<City> browseCity = new ArrayList<>();

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorPrimary);
        setTitelBar(R.layout.titlebar_selectcity);
        setContent(R.layout.activity_selectcity);
        layoutInflater = LayoutInflater.from(this);
        azBar = (MyAZBar) findViewById(R.id.azbar_act_selectcity);
        listView = (PinnedHeaderListView) findViewById(R.id.listview_act_selectcity);
        tvLetter = (TextView) findViewById(R.id.text_act_selectcity_letter);
        imgBack = (ImageView) findViewById(R.id.image_back);
        Header = layoutInflater.inflate(R.layout.header_selectcity, null);
        tvLocalCity = (TextView) Header.findViewById(R.id.text_act_selectcity_local);
        tvLocalErr = (TextView) Header.findViewById(R.id.text_act_selectcity_errormsg);
        tvBrowseOne = (TextView) Header.findViewById(R.id.text_act_selectcity_browseone);
        tvBrowseTwo = (TextView) Header.findViewById(R.id.text_act_selectcity_browsetwo);
        tvBrowseThree = (TextView) Header.findViewById(R.id.text_act_selectcity_browsethree);
        linbrowse = (LinearLayout) Header.findViewById(R.id.lin_act_selectcity_browsehis);
        listView.addHeaderView(Header);

        linboxparent = (LinearLayout) findViewById(R.id.lin_act_selectcity_boxparent);
        // Switches the container between loading, exception and content states; its click listener
        // retries the request.
        dynamicBox = new DynamicBox(this, linboxparent);
    }

    @Override
    public void initData() {
        apiProvider = new ApiProvider(this, this);
        dbProvider = DBProvider.getinstance(this);
    }

    @Override
    public void loadDataAndFillView() {
        // The result comes back through handleActionSuccess or handleActionError under the action
        // name "getAllCity".
        apiProvider.getAllCity();
        dynamicBox.showLoadingLayout();


        //浏览历史，最多显示三个
        browseCity = dbProvider.getAllCityhis();
        // All three slots start INVISIBLE and only the first min(size, 3) are filled and shown.
        // For example, two saved cities show slots one and two and leave the third hidden but
        // still taking space.
        if (browseCity.isEmpty()) {
            linbrowse.setVisibility(View.GONE);
        } else {
            linbrowse.setVisibility(View.VISIBLE);
            tvBrowseOne.setVisibility(View.INVISIBLE);
            tvBrowseTwo.setVisibility(View.INVISIBLE);
            tvBrowseThree.setVisibility(View.INVISIBLE);
            for (int i = 0; i < browseCity.size(); i++) {
                if (i == 3) {
                    break;
                } else if (i == 0) {
                    tvBrowseOne.setText(browseCity.get(i).getCityname());
                    tvBrowseOne.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    tvBrowseTwo.setText(browseCity.get(i).getCityname());
                    tvBrowseTwo.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    tvBrowseThree.setText(browseCity.get(i).getCityname());
                    tvBrowseThree.setVisibility(View.VISIBLE);
                }
            }
        }
        // Created over the still-empty shared lists; the rows appear once handleActionSuccess
        // fills them and notifies.
        pinnedHeaderAdapter = new SelectCityPinnedHeaderAdapter(this, cityGroups, azStrings);
        pinnedHeaderAdapter.notifyDataSetChanged();
        listView.setAdapter(pinnedHeaderAdapter);


    }

    @Override
    public void initListener() {
        // A slot is visible only when browseCity has that index, and invisible views receive no
        // touches, so each handler's fixed index refers to a loaded entry.
        tvBrowseOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceHelper.putString("selectcityid", browseCity.get(0).getCityid());
                PreferenceHelper.putString("selectcityname", browseCity.get(0).getCityname());
                EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_CHANGECITY));
                dbProvider.addCityHistory(browseCity.get(0));
                finish();
            }
        });
        tvBrowseTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceHelper.putString("selectcityid", browseCity.get(1).getCityid());
                PreferenceHelper.putString("selectcityname", browseCity.get(1).getCityname());
                EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_CHANGECITY));
                dbProvider.addCityHistory(browseCity.get(1));
                finish();
            }
        });
        tvBrowseThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceHelper.putString("selectcityid", browseCity.get(2).getCityid());
                PreferenceHelper.putString("selectcityname", browseCity.get(2).getCityname());
                EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_CHANGECITY));
                dbProvider.addCityHistory(browseCity.get(2));
                finish();
            }
        });

        // Finds the group whose upper-cased letter equals the touched one (the last match wins)
        // and jumps to getCountSectionBefore(select) plus the header count. For example, a value
        // of 10 with one header selects position 11.
        azBar.setonTouchChange(new MyAZBar.onTouchChangeListener() {
            @Override
            public void onTouchChange(String s, int i) {
                if (pinnedHeaderAdapter.getCount() > 1) {
                    tvLetter.setText(s);
                    tvLetter.setVisibility(View.VISIBLE);
                    boolean found = false;
                    int select = 0;
                    for (int j = 0; j < azStrings.size(); j++) {
                        if (s.equals(azStrings.get(j).toUpperCase())) {
                            select = j;
                            found = true;
                        }
                    }
                    if (found) {
                        int position = pinnedHeaderAdapter.getCountSectionBefore(select) + listView.getHeaderViewsCount();
                        listView.setSelection(position);
                    }

                }
                // "$" jumps to position 0, the header with the located city and history.
                if (s.equals("$")) {
                    listView.setSelection(0);
                }
                // Each touch change posts its own hide, so the letter overlay disappears one
                // second after the latest touch.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvLetter.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                // Uses section as an index into cityGroups and position as an index into that
                // group's city list.
                City city = cityGroups.get(section).getCities().get(position);
                PreferenceHelper.putString("selectcityid", city.getCityid());
                PreferenceHelper.putString("selectcityname", city.getCityname());
                EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_CHANGECITY));
                dbProvider.addCityHistory(city);
                finish();
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

            }
        });
        // Looks up the displayed located name among the loaded cities and does nothing if none
        // matches. onLocationChanged also disables this view in that case.
        tvLocalCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                City Localcity = null;
                for (CityGroup cityGroup : cityGroups) {
                    for (City city : cityGroup.getCities()) {
                        if (tvLocalCity.getText().equals(city.getCityname())) {
                            Localcity = city;
                        }
                    }
                }
                if (Localcity != null) {
                    PreferenceHelper.putString("selectcityid", Localcity.getCityid());
                    PreferenceHelper.putString("selectcityname", Localcity.getCityname());
                    EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_CHANGECITY));
                    dbProvider.addCityHistory(Localcity);
                    finish();
                }
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs an analytics event with value 0 before closing.
                MobclickAgent.onEventValue(SelectCityActivity.this, "CitySelectBack", null, 0);
                finish();
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the city request after a failure and shows the loading state again.
                apiProvider.getAllCity();
                dynamicBox.showLoadingLayout();
            }
        });

    }

    @Override
    public void handleActionError(String action, Object error) {
        super.handleActionError(action, error);
        // Only the city request drives the exception layout; other actions are left to the base
        // class.
        if (action.equals("getAllCity")) {
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object result) {
        super.handleActionSuccess(action, result);
        if (action.equals("getAllCity")) {
            List<CityGroup> citys = (List<CityGroup>) result;
            // A null result leaves the loading layout in place. Permissions are requested only
            // here, so location starts after the city list is in memory.
            if (citys != null) {
                dynamicBox.hideAll();
                cityGroups.clear();
                azStrings.clear();
                for (CityGroup cityGroup : citys) {
                    azStrings.add(cityGroup.getLetter());
                }
                cityGroups.addAll(citys);
                pinnedHeaderAdapter.notifyDataSetChanged();
                requestPermissions();

            }
        }
    }

    private AMapLocationClientOption mLocationOption = null;
    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient = null;

    /**
     * Destroys any existing client first so a repeated call does not leave an earlier client
     * running. It uses high-accuracy mode with a 2000 ms interval and asks for address data, which
     * supplies the city name that onLocationChanged reads.
     */
    private void initLocation() {
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);

        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client if location was ever started; it stays null when permission
        // was never granted.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 is success. The method saves latitude and longitude to preferences as
        // strings, shows the city name, and enables the located-city view only if a loaded city
        // has exactly that name; otherwise it shows the error text.
        if (location != null) {
            if (location.getErrorCode() == 0) {
                int type = location.getLocationType();
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                float aco = location.getAccuracy();
                Log.i("--------map--------", "" + location.getLocationType());
                Log.i("--------map--------", "" + location.getLatitude());//获取纬度
                Log.i("--------map--------", "" + location.getLongitude());//获取经度
                Log.i("--------map--------", location.getAddress()); //地址
                Log.i("--------map--------", location.getCity());//城市信息
                Log.i("--------map--------", location.getDistrict());//城区信息
                PreferenceHelper.putString("local_lat", "" + location.getLatitude());
                PreferenceHelper.putString("local_lng", "" + location.getLongitude());
                tvLocalCity.setVisibility(View.VISIBLE);
                tvLocalCity.setText(location.getCity());

                String localCityId = "";
                for (CityGroup cityGroup : cityGroups) {
                    for (City city : cityGroup.getCities()) {
                        if (location.getCity().equals(city.getCityname())) {
                            localCityId = city.getCityid();
                        }
                    }
                }
                if (localCityId.equals("")) {
                    tvLocalErr.setVisibility(View.VISIBLE);
                    tvLocalCity.setEnabled(false);
                } else {
                    tvLocalCity.setEnabled(true);
                    tvLocalErr.setVisibility(View.GONE);
                }

                // Stops after the first successful fix so the 2000 ms interval stops firing.
                // Failures only log, and location keeps running until a fix arrives or the
                // activity is destroyed.
                mlocationClient.stopLocation();
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
            }
        }
    }

    /**
     * With both permissions already held, location starts at once. Otherwise it asks, and the
     * annotation makes EasyPermissions call this method again once all are granted.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSIONS)
    private void requestPermissions() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            initLocation();
        } else {
            EasyPermissions.requestPermissions(this, "定位城市需要获取定位权限", REQUEST_CODE_PERMISSIONS, perms);
        }
    }
}
