/*
 * Shows a shop's location on an AMap map and offers navigation to it in an installed map app. The
 * shop arrives as the "shop" intent extra, and initData pins it with a marker. onCreate sets up a
 * location client, which starts only once location permission is held. The first successful fix in
 * onLocationChanged is kept in mapLocation, fills in the distance label, stops further fixes and
 * enables the navigation button. The button then hands coordinates to the Baidu or AMap app,
 * asking which one when both appear installed, while MapView lifecycle calls are forwarded from
 * the matching activity callbacks.
 */
package com.zenvimex.fbw.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.Shop;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends BaseActivity implements AMapLocationListener , EasyPermissions.PermissionCallbacks{
    private ImageView imgback;
    private MapView mapView=null;
    private TextView tvName,tvAdd,tvDistance,tvNavigation;

    private UiSettings mUisetings;//地图设置

    private AMapLocationClientOption mLocationOption=null;
    private AMapLocationClient mlocationClient=null;//客户端

    private Shop mShop;
    private LayoutInflater layoutInflater;
    private MyDialog selectDialog;
    /**
     * Set only by a successful fix; navigation stays disabled until then, so goBaidu can read it
     * without a null check.
     */
    private AMapLocation mapLocation;//我的位置
    /**
     * Shop coordinates copied from mShop in initData; both the marker and the distance calculation
     * read these.
     */
    private double lat,lng;

    private static final int REQUEST_CODE_PERMISSIONS = 1;
    @Override
    public void initViewFromXML() {
        hideBackStatuBar();
        hideBackTitleBar();
        setFrontStatuColor(R.color.colortransp);
        setTitelBar(R.layout.titlebar_map);
        setContent(R.layout.activity_map);
        imgback=(ImageView)findViewById(R.id.image_back);
        mapView=(MapView)findViewById(R.id.mapview_act_map);
        tvName=(TextView)findViewById(R.id.text_act_map_shopname);
        tvAdd=(TextView)findViewById(R.id.text_act_map_add);
        tvDistance=(TextView)findViewById(R.id.text_act_map_distance);
        tvNavigation=(TextView)findViewById(R.id.text_map_navigation);
        // Disabled until onLocationChanged records a fix, because the Baidu route needs the user's
        // own position as its origin.
        tvNavigation.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: mapView is dereferenced right after, so it has to be
        // bound by the time super returns.
        super.onCreate(savedInstanceState);
         /*
        调用地图定位
         */
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        mUisetings=mapView.getMap().getUiSettings();

        mapView.getMap().setMyLocationEnabled(true);// 可触发定位并显示当前位置
        mapView.getMap().setMyLocationType(2);
        mlocationClient=new AMapLocationClient(this);
        mLocationOption=new AMapLocationClientOption();
           /*
           地图信息
         */
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//定位模式
        // A fix is requested every 5000 ms, but onLocationChanged stops the client after the first
        // success, so in practice only one fix is used.
        mLocationOption.setInterval(5000);//多少毫秒定位一次
        mlocationClient.setLocationOption(mLocationOption);//设置定位配置信息

        // 检查定位权限，已授权则启动定位
        requestPermissions();
    }

    @Override
    public void initData() {
        // Expects a "shop" extra holding a Shop; a missing extras bundle or entry fails here. lat
        // and lng must be set before addMarker, which reads them.
        mShop=(Shop)getIntent().getExtras().get("shop");
        lat=mShop.getLatitude();
        lng=mShop.getLongitude();
        tvName.setText(mShop.getName());
        tvAdd.setText(mShop.getAddress());
        addMarker();
        // Used only by the navigation click handler to inflate the selection dialog.
        layoutInflater=LayoutInflater.from(this);
    }

    @Override
    public void loadDataAndFillView() {

    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Records the Umeng event on every tap, before any app is chosen.
                MobclickAgent.onEventValue(MapActivity.this,"MapNavigation",null,0);
                //弹出选择地图类型
                if(isInstallByread("com.autonavi.minimap")&&isInstallByread("com.baidu.BaiduMap")){
                    // Both apps found: a dialog lets the user pick one. selectDialog is assigned
                    // before show, so each option's listener can dismiss it after launching its
                    // app.
                    MyDialog.Builder builder=new MyDialog.Builder(MapActivity.this);
                    builder.setTitle("选择导航地图");
                    View view1=layoutInflater.inflate(R.layout.layout_selectmap_dialog,null);
                    TextView tvbd=(TextView)view1.findViewById(R.id.text_act_dialog_selectmap_bd);
                    TextView tvgd=(TextView)view1.findViewById(R.id.text_act_dialog_selectmap_gd);
                    tvbd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goBaidu();
                            selectDialog.dismiss();
                        }
                    });
                    tvgd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openGaoDeMap();
                            selectDialog.dismiss();
                        }
                    });
                    builder.setContentView(view1);
                    selectDialog=builder.create();
                    // Outside taps do not close the dialog.
                    selectDialog.setCanceledOnTouchOutside(false);
                    selectDialog.show();
                }else {
                    // Only one app found: open it directly; with neither, only a toast is shown.
                    if(isInstallByread("com.autonavi.minimap")){
                        openGaoDeMap();
                    }else if(isInstallByread("com.baidu.BaiduMap")){
                        goBaidu();
                    }else{
                        showToast("未检测到百度地图或高德地图");
                    }
                }


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     *
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     *
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates are stopped and the client released before the map itself is destroyed.
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
        mapView.onDestroy();
    }

    /**
     *
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if(aMapLocation !=null){
            // Error code 0 means a successful fix; any other code is only logged, leaving the
            // button disabled.
            if(aMapLocation.getErrorCode()==0){
                aMapLocation.getLocationType();//获取定位类型
                Log.i("--------map--------",aMapLocation.getAddress());
                Log.i("--------map--------",aMapLocation.getCity());
                Log.i("--------map--------",aMapLocation.getDistrict());
                mapLocation=aMapLocation;
                tvNavigation.setEnabled(true);
                LatLng mylatLng=new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                LatLng slatLng=new LatLng(lat,lng);
                // Straight-line distance in metres between the fix and the shop.
                float dis=AMapUtils.calculateLineDistance(mylatLng,slatLng);

                /*
                计算距离
                 */
                String disString="";
                // Worked cases: 1530 m gives 1.53, shown as "1.5km"; exactly 1000 m falls through
                // to the metre branch as "1000m"; 350.7 m is truncated by the int cast to "350m";
                // 100 m or less shows "<100m".
                if(dis>1000){
                    DecimalFormat decimalFormat=new DecimalFormat("0.0");//构造方法的字符格式这里如果小数不足1位,会以0补充
                    disString+=decimalFormat.format(dis/1000)+"km";
                }else if(dis<=1000){
                    if(dis<=100){
                        disString="<100m";
                    }else {
                        disString += (int)dis + "m";
                    }
                }

                tvDistance.setText(disString);
                // Stopping after the first good fix freezes the distance label and ends the
                // repeating updates set in onCreate.
                mlocationClient.stopLocation();
            }else{
                //定位失败
                Log.e("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    //给地图设置标志物
    private void addMarker(){
        // Places the shop_location image at the shop's coordinates and opens its info window. The
        // camera then animates to centre on the shop at zoom 15, with no tilt and no bearing.
        Marker marker=mapView.getMap().addMarker(new MarkerOptions().position(new LatLng(lat,lng))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.shop_location)))
                .draggable(true));
        marker.showInfoWindow();
        mapView.getMap().animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition
                (new LatLng(lat, lng),15,0, 0)));

    }

    /**
     * Builds an intent: URI asking the Baidu app for driving directions from the stored fix to the
     * shop. Both points are marked as gcj02 coordinates, and the region is the fix's city. Any
     * failure while parsing or launching is caught and printed.
     */
    private void goBaidu() {
        MobclickAgent.onEventValue(this,"MapNavigation_bd",null,0);
        try {
            String uri="intent://map/direction?" +
                    "origin=latlng:"+mapLocation.getLatitude()+","+mapLocation.getLongitude()+"|name:起点&" +//起点坐标
                    "destination=latlng:"+mShop.getLatitude()+","+mShop.getLongitude()+"|name:"+mShop.getName()+"&" +	//终点坐标
                    "mode=driving&" +//导航路线方式
                    "region="+mapLocation.getCity()+"&" +
                    "coord_type=gcj02&" +
                    "src=yourCompanyName|yourAppName#Intent;" +
                    "scheme=bdapp;" +
                    "package=com.baidu.BaiduMap;" +
                    "end";
            // Intent.getIntent parses the intent: URI syntax, including the scheme and package
            // given after #Intent.
            Intent intent = Intent.getIntent(uri);
            if(isInstallByread("com.baidu.BaiduMap")){
                startActivity(intent); //启动调用
                Log.e("GasStation", "百度地图客户端已经安装");
            }else{
                Log.e("GasStation", "没有安装百度地图客户端");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the AMap app's navigation straight to the shop's coordinates. No origin is passed, so
     * this path does not need mapLocation. setPackage limits the VIEW intent to that app, and a
     * failure to launch is caught and printed.
     */
    private void openGaoDeMap() {
        MobclickAgent.onEventValue(this,"MapNavigation_gd",null,0);
        try {
            String url="androidamap://navi?sourceApplication=&lat="+mShop.getLatitude()+"&lon="+mShop.getLongitude()+"&dev=0&style=2";
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否安装目标应用
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    private boolean isInstallByread(String packageName) {
        // Reports a package as installed when a directory with its name exists under /data/data.
        return new File("/data/data/" + packageName).exists();
    }

    //以下是地图权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and re-runs the annotated method on a full grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The toast appears only when one of the location permissions is among those denied.
        if(perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                || perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)){
            showToast("获取位置信息能给您更好的体验需要定位权限请到应用程序-翻贝网-权限管理打开定位权限");
        }
    }

    /**
     * Called from onCreate, and again by EasyPermissions after a grant. It starts location when
     * both permissions are held; otherwise it asks for them with a rationale under
     * REQUEST_CODE_PERMISSIONS.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSIONS)
    private void requestPermissions() {
        String[] perms = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
        if (EasyPermissions.hasPermissions(this, perms)) {
            mlocationClient.startLocation();//启动定位
        } else {
            EasyPermissions.requestPermissions(this, "需要获取定位权限", REQUEST_CODE_PERMISSIONS, perms);
        }
    }
}
