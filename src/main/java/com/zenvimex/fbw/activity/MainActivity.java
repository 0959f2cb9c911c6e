/*
 * Runs the app's four-tab home screen and the background work started from it: page switching, a
 * one-time location fix, an update check, start-page image caching, red-bag pop-ups and login
 * upkeep. initViewFromXML binds the views and initData builds the fragment list and adapter;
 * loadDataAndFillView reads both, so it has to run after them. It then fires ApiProvider requests
 * whose replies come back to handleActionSuccess, which branches on the action name. EventBus
 * events and the relogin broadcast feed back into the same user refresh. Login state is shared
 * through the PreferenceHelper keys TOKEN, TOKEN_TIME and ISLOGIN.
 */
package com.zenvimex.fbw.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.adapter.FragmentViewPagerAdapter;
import com.zenvimex.fbw.fragment.ForecastFragment;
import com.zenvimex.fbw.fragment.TodayFragment;
import com.zenvimex.fbw.fragment.UserFragment;
import com.zenvimex.fbw.fragment.WalletFragment;
import com.zenvimex.fbw.helper.BussinessHelper;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.RDModel;
import com.zenvimex.fbw.model.StartPage;
import com.zenvimex.fbw.model.UpdateModel;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.NoScrollViewPager;
import com.zenvimex.fbw.view.guideview.GuideView;
import com.liu.mframe.Constants;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.helps.MD5Utils;
import com.liu.mframe.helps.PackageHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.liu.mframe.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives AMap location fixes through onLocationChanged and permission results through the
 * EasyPermissions callbacks.
 */
public class MainActivity extends BaseActivity implements AMapLocationListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Paging is switched off in loadDataAndFillView, so the bottom bar is the only way to change
     * pages.
     */
    private NoScrollViewPager viewPager;
    /**
     * Tab containers in the bottom bar; their click listeners are set in initListener, and the
     * guide views point at them as targets.
     */
    private RelativeLayout relForecast, relWallet, relUser, relToday;
    /**
     * The two badge images are separate from the tab icons; only imgWalletBadge is ever shown or
     * hidden here, based on the user's waiting-comment count.
     */
    private ImageView imgToday, imgForecast, imgWallet, imgUser, imgUserBadge, imgWalletBadge;
    private TextView tvToday, tvForecast, tvWallet, tvUser;
    /**
     * The order in which fragments are added sets the page indices that the turn methods use: 0
     * today, 1 forecast, 2 wallet, 3 user.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentViewPagerAdapter fragmentViewPagerAdapter;
    private ApiProvider provider;
    /**
     * The three guide overlays form a chain; each one's click handler hides it and shows the next
     * one.
     */
    private GuideView gv_today;
    private GuideView gv_forecast;
    private GuideView gv_wallet;
    private DBProvider dbProvider;
    private LayoutInflater layoutInflater;

    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;
    private static final int REQUEST_CODE_PERMISSIONS = 1;



    /**
     * Shows page 0 and marks only the today icon and label as selected. It also sets the primary
     * status colour and, on KitKat and later, the back status bar.
     */
    public void turnToday(){
        viewPager.setCurrentItem(0);
        tvToday.setSelected(true);
        tvWallet.setSelected(false);
        tvUser.setSelected(false);
        tvForecast.setSelected(false);
        imgToday.setSelected(true);
        imgWallet.setSelected(false);
        imgUser.setSelected(false);
        imgForecast.setSelected(false);
        setFrontStatuColor(R.color.colorPrimary);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        showBackStatuBar();
    }
    /**
     * Same pattern as turnToday for page 1, keeping the primary status colour and the visible back
     * status bar.
     */
    public void turnForecast(){
        viewPager.setCurrentItem(1);
        tvToday.setSelected(false);
        tvWallet.setSelected(false);
        tvUser.setSelected(false);
        tvForecast.setSelected(true);
        imgWallet.setSelected(false);
        imgUser.setSelected(false);
        imgToday.setSelected(false);
        imgForecast.setSelected(true);
        setFrontStatuColor(R.color.colorPrimary);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        showBackStatuBar();

    }
    /**
     * The page switch runs only inside onSuccessThen, so the wallet tab changes only after
     * loginVerify reports success; otherwise the current tab stays as it is.
     */
    public void turnWallet(){
       BussinessHelper.loginVerify(this, new LoginSucessCallback() {
           @Override
           public void onSuccessThen() {
               viewPager.setCurrentItem(2);
               tvToday.setSelected(false);
               tvWallet.setSelected(true);
               tvUser.setSelected(false);
               tvForecast.setSelected(false);
               imgWallet.setSelected(true);
               imgUser.setSelected(false);
               imgToday.setSelected(false);
               imgForecast.setSelected(false);
               // The wallet and user tabs use a transparent status colour and hide the back status
               // bar, unlike the today and forecast tabs.
               setFrontStatuColor(android.R.color.transparent);
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
               hideBackStatuBar();
           }

           @Override
           public void initUserAndrefreshView() {

           }
       });
    }
    /**
     * Shows page 3 with no login check, unlike turnWallet, and uses the same transparent status
     * styling as the wallet tab.
     */
    public void turnUser(){
        viewPager.setCurrentItem(3);
        tvToday.setSelected(false);
        tvWallet.setSelected(false);
        tvUser.setSelected(true);
        tvForecast.setSelected(false);
        imgWallet.setSelected(false);
        imgUser.setSelected(true);
        imgToday.setSelected(false);
        imgForecast.setSelected(false);
        setFrontStatuColor(android.R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        hideBackStatuBar();
    }

    /**
     * Hides both title bars, sets the layout and binds every bottom-bar view; all later methods
     * use these fields.
     */
    @Override
    public void initViewFromXML() {
        hideBackTitleBar();
        hideFrontTitleBar();
        setFrontStatuColor(R.color.colorPrimary);
        setContent(R.layout.activity_main);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager_act_main);
        relForecast = (RelativeLayout) findViewById(R.id.lin_act_main_bottom_forecast);
        relToday = (RelativeLayout) findViewById(R.id.lin_act_main_bottom_today);
        relUser = (RelativeLayout) findViewById(R.id.lin_act_main_bottom_user);
        relWallet = (RelativeLayout) findViewById(R.id.lin_act_main_bottom_wallet);
        imgForecast = (ImageView) findViewById(R.id.img_act_main_bottom_forecast);
        imgToday = (ImageView) findViewById(R.id.img_act_main_bottom_today);
        imgUser = (ImageView) findViewById(R.id.img_act_main_bottom_user);
        imgWallet = (ImageView) findViewById(R.id.img_act_main_bottom_wallet);
        imgUserBadge = (ImageView) findViewById(R.id.img_act_main_bottom_user_badge);
        imgWalletBadge = (ImageView) findViewById(R.id.img_act_main_bottom_wallet_badge);
        tvForecast = (TextView) findViewById(R.id.text_act_main_bottom_forecast);
        tvToday = (TextView) findViewById(R.id.text_act_main_bottom_today);
        tvUser = (TextView) findViewById(R.id.text_act_main_bottom_user);
        tvWallet = (TextView) findViewById(R.id.text_act_main_bottom_wallet);
    }

    @Override
    public void initData() {
        layoutInflater = LayoutInflater.from(this);
        // Either starts location right away or asks for the location permissions; after a grant
        // the annotated method runs again and starts location.
        requestPermissions();
        IntentFilter inf = new IntentFilter();
        inf.addAction("com.zenvimex.fbw.action.relogin");
        // Registered here and unregistered in onDestroy; the filter admits only the relogin
        // action.
        registerReceiver(mReceiver,inf);
        provider = new ApiProvider(this,this);
        dbProvider = DBProvider.getinstance(this);
        fragments.add(new TodayFragment());
        fragments.add(new ForecastFragment());
        fragments.add(new WalletFragment());
        fragments.add(new UserFragment());
        // The adapter is only built here and is attached to the pager in loadDataAndFillView.
        fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),fragments);
        // Needed for onEventMainThread to receive events; it is paired with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this);
        // An optional start page passed in the extras picks an extra screen to open: "shop" opens
        // the shop detail with the content as the shop id, "h5" opens the web page with the
        // content as the URL, and "blank" opens nothing.
        if (getIntent().getExtras()!=null){
            StartPage startPage = (StartPage) getIntent().getExtras().get("startpage");
            if (startPage!=null){
                if(startPage.getType().equals("shop")){
                    Intent intent = new Intent(this,ShopDetailActivity.class);
                    intent.putExtra("shopid",startPage.getContent());
                    startActivity(intent);
                }
                else if(startPage.getType().equals("h5")){
                    Intent intent2 = new Intent(this,GeneralWebActivity.class);
                    intent2.putExtra("url",startPage.getContent());
                    startActivity(intent2);
                }
                else if(startPage.getType().equals("blank")){

                }
            }
        }

    }

    @Override
    public void loadDataAndFillView() {
        viewPager.setAdapter(fragmentViewPagerAdapter);
        viewPager.setPagingEnabled(false);
        // With four pages, a limit of 3 keeps every fragment alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(3);
        // The replies are handled in handleActionSuccess under "checkUpdate" and "getStartPage".
        provider.checkUpdate();
        provider.getStartPage(PreferenceHelper.getString("selectcityid",""));
        turnToday();
        // A non-empty TOKEN counts as logged in; only then are red bags and user data requested.
        if(!PreferenceHelper.getString("TOKEN","").equals("")){
            provider.getRedBagList(PreferenceHelper.getString("selectcityid",""),"index","");
            provider.getUserAll();
            long tokentime = PreferenceHelper.getLong("TOKEN_TIME",0);
            // 登录超过20天需重新登录
            if(System.currentTimeMillis()-tokentime>=1728000000L){
                PreferenceHelper.putBoolean("ISLOGIN",false);
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);

            }
        }
        // The guide is posted with a delay rather than shown at once, so the target tab views
        // already have a layout to point at.
        showGuider();
    }
    /**
     * 初始化定位
     *
     */
    private void initLocation(){
        //初始化client
        mlocationClient = new AMapLocationClient(this);
        // The option object only takes effect once it is passed to setLocationOption below.
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        // An address is requested because onLocationChanged logs the address, city and district.
        mLocationOption.setNeedAddress(true);
        mlocationClient.setLocationOption(mLocationOption);

        // Fixes repeat every 2000 ms until onLocationChanged stops the client after the first
        // success.
        mlocationClient.startLocation();

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // An error code of 0 means success; any other code is logged and the client keeps trying
        // on its interval.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                aMapLocation.getLatitude();//获取纬度
                aMapLocation.getLongitude();//获取经度
                aMapLocation.getAccuracy();//获取精度信息
                Log.i("--------map--------",aMapLocation.getAddress());//地址信息
                Log.i("--------map--------",aMapLocation.getCity());//城市信息
                Log.i("--------map--------",aMapLocation.getDistrict());//城区信息
                // The coordinates are stored as strings by concatenation, so 30.5 becomes "30.5";
                // readers of local_lat and local_lng have to parse them back.
                PreferenceHelper.putString("local_lat",aMapLocation.getLatitude()+"");
                PreferenceHelper.putString("local_lng",aMapLocation.getLongitude()+"");
                // Stopping after the first good fix makes location a one-time lookup per start;
                // mlocationClient.onDestroy in onDestroy releases the client.
                mlocationClient.stopLocation();
            } else {
                //定位失败
                Log.e("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void initListener() {
        // Each tab click first records an analytics event under its own name and then calls the
        // matching turn method.
        relWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(MainActivity.this,"mainWallet",null,0);
                turnWallet();
            }
        });
        relForecast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(MainActivity.this,"mainForecast",null,0);
                turnForecast();
            }
        });
        relUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(MainActivity.this,"mainUser",null,0);
                turnUser();
            }
        });
        relToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(MainActivity.this,"mainToday",null,0);
                turnToday();
            }
        });
    }
    /**
     * After 1000 ms, shows the three-step tab guide if the guide_mian flag is still true.
     */
    public void showGuider(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag defaults to true and is cleared only by the last step, so leaving
                // partway through shows the guide again next time.
                if(PreferenceHelper.getBoolean("guide_mian",true)) {
                    View view_today = layoutInflater.inflate(R.layout.layout_guide_main_today, null);
                    View view_forecast = layoutInflater.inflate(R.layout.layout_guide_main_forecast, null);
                    View view_wallect = layoutInflater.inflate(R.layout.layout_guide_main_wallet, null);
                    // gv_today's click handler reads gv_forecast, which is assigned after
                    // gv_today.show(). This works because a click can only be handled after this
                    // runnable has finished.
                    gv_today = new GuideView.Builder(MainActivity.this)
                            .setTargetView(relToday)
                            .setHintView(view_today)
                            .setHintViewDirection(GuideView.DIRECTION_TOP)
                            .setTransparentMargin(0)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    gv_today.hide();
                                    gv_forecast.show();
                                }
                            }).create();
                    gv_today.show();
                    gv_forecast = new GuideView.Builder(MainActivity.this)
                            .setTargetView(relForecast)
                            .setHintView(view_forecast)
                            .setHintViewDirection(GuideView.DIRECTION_TOP)
                            .setTransparentMargin(0)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    gv_forecast.hide();
                                    gv_wallet.show();
                                }
                            }).create();
                    // The last step sets guide_mian to false, which ends the sequence for good.
                    gv_wallet = new GuideView.Builder(MainActivity.this)
                            .setTargetView(relWallet)
                            .setHintView(view_wallect)
                            .setHintViewDirection(GuideView.DIRECTION_TOP)
                            .setTransparentMargin(0)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    gv_wallet.hide();
                                    PreferenceHelper.putBoolean("guide_mian", false);
                                }
                            }).create();
                }
            }
        },1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the activity closes only through the dialog's
        // confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle("退出");
            builder.setMessage("是否退出？");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                            // After finishing itself, sends the finish-activity broadcast so that
                            // any receiver registered for that action can react.
                            MainActivity.this.sendBroadcast(new Intent("gbr_action_finishactivity"));
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            MyDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * On the relogin action it posts EVENT_LOGOUT, clears ISLOGIN, TOKEN and TOKEN_TIME, and
     * starts MainActivity again. When that intent reaches this instance through onNewIntent, the
     * cleared ISLOGIN flag leads to the login screen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.zenvimex.fbw.action.relogin".equals(intent.getAction())){
                // This activity receives its own event as well: onEventMainThread hides the wallet
                // badge on EVENT_LOGOUT.
                EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_LOGOUT));
                PreferenceHelper.putBoolean("ISLOGIN",false);
                PreferenceHelper.putString("TOKEN","");
                PreferenceHelper.putLong("TOKEN_TIME",0);
                Intent intent2 = new Intent(MainActivity.this,MainActivity.class);
                startActivity(intent2);
            }
        }
    };

    @Subscribe
    public void onEventMainThread(EventModify event){
        switch (event.getEventAciton()){
            case EventModify.EVENT_LOGIN:
            case EventModify.EVENT_USERMODIFY:
            case EventModify.EVENT_COMMENTCOMPLETE:
            case EventModify.EVENT_PAYSUCCESS:
            case EventModify.EVENT_CHARGESUCCESS:
            case EventModify.EVENT_PWDMIDFY:
            case EventModify.EVENT_USERVERIFY:
            case EventModify.EVENT_REFRESHUSERINFO:
                provider.getUserAll();
                break;
            case EventModify.EVENT_LOGOUT:
                imgWalletBadge.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(!PreferenceHelper.getBoolean("ISLOGIN",false)){
            turnToday();
            Intent intent2 = new Intent(this,LoginActivity.class);
            startActivity(intent2);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if(actionName.equals("checkUpdate")){
            UpdateModel updateModel = (UpdateModel) object;
            // An update is offered only when the server's version code is strictly greater; server
            // 12 against installed 11 shows the dialog, while 11 against 11 does not.
            if(updateModel!=null&&updateModel.getVersioncode()>PackageHelper.getVersion(this)){
                showUpdateDialog(updateModel);
            }
        }
        else if(actionName.equals("getUserAll")){
            User user = (User) object;
            // The mobile number is stored as UID and the user is cached in the database before the
            // badge is updated.
            PreferenceHelper.putString("UID",user.getMobile());
            dbProvider.addUser(user);
            // The wallet badge is visible exactly when some orders are waiting for a comment.
            if (user.getWaitcommentorder() == 0) {
                imgWalletBadge.setVisibility(View.GONE);
            } else {
                imgWalletBadge.setVisibility(View.VISIBLE);
            }
            // Tells other subscribers that fresh user data is now in preferences and the database.
            EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_GETUSERINFOCOMPLETE));
        }
        else if(actionName.equals("getStartPage")){
            final List<StartPage> pages = (List<StartPage>) object;
            // The pages are saved to the database before any images are fetched, so the stored
            // list does not wait on downloads.
            dbProvider.addStartPages(pages);
            if(pages!=null&&!pages.isEmpty()){
                for(int i=0; i<pages.size();i++){
                    // Declared final so the download callback can read its picurl for the cache
                    // file name.
                    final StartPage startPage = pages.get(i);
                    // The cache file name is the MD5 of the relative picurl, while the download
                    // uses IMGHOST plus that path. An image that is already cached is skipped.
                    if(!FileHelper.checkFileExists(Constants.ImageCachePath, MD5Utils.creatMD5(startPage.getPicurl()))){
                        ImageViewLoader.downImg(this, ApiProvider.IMGHOST + startPage.getPicurl(), new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                FileHelper.saveInputStreamToFile(FileHelper.getfileInputStream(resource.getPath()), Constants.ImageCachePath, MD5Utils.creatMD5(startPage.getPicurl()));
                            }
                        });
                    }
                }

            }
        }
        else if(actionName.equals("getRedBagList")){
            List<RDModel> rdModels = (List<RDModel>) object;
            // An empty list shows nothing. A non-empty one opens the dialog and triggers a user
            // refresh, since red bags change the user's holdings.
            if(!rdModels.isEmpty()){
                showRedBagDialog(rdModels);
                EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_REFRESHUSERINFO));
            }
        }
    }

    /**
     * Builds a centred, non-cancellable dialog listing the red bags; only the close image
     * dismisses it.
     */
    private void showRedBagDialog(final List<RDModel> rdModels){
        final Dialog redBagDia = new Dialog(this,R.style.Dialog);
        // show() is called before setContentView, so the content and window attributes below are
        // applied to a dialog that is already showing.
        redBagDia.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_redbag, null);
        ListView listView = (ListView) view.findViewById(R.id.list_dialog_redbag);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_dialog_redbag_top);
        ImageView img_close = (ImageView) view.findViewById(R.id.img_dialog_close);
        BaseAdapter<RDModel> adapter = new BaseAdapter<>(rdModels);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHodler hodler;
                // Rows are recycled: a new row is inflated only when convertView is null, and its
                // text views are cached in the tag.
                if(convertView==null){
                    hodler = new ViewHodler();
                    convertView = layoutInflater.inflate(R.layout.item_dialogredbaglist,null);
                    hodler.tvAmount = (TextView) convertView.findViewById(R.id.text_dialog_redbaglist_amount);
                    hodler.tvArea = (TextView) convertView.findViewById(R.id.text_dialog_redbaglist_areaLimit);
                    hodler.tvCate = (TextView) convertView.findViewById(R.id.text_dialog_redbaglist_CateLimit);
                    hodler.tvDate = (TextView) convertView.findViewById(R.id.text_dialog_redbaglist_DateLimit);
                    hodler.tvMini = (TextView) convertView.findViewById(R.id.text_dialog_redbaglist_amountLimit);
                    convertView.setTag(hodler);
                }
                else {
                    hodler = (ViewHodler) convertView.getTag();
                }
                hodler.tvAmount.setText(""+rdModels.get(position).getAmount());
                // The spending threshold line appears only for a minimum above 0.
                if(rdModels.get(position).getMinimumamount()>0){
                    hodler.tvMini.setVisibility(View.VISIBLE);
                    hodler.tvMini.setText("消费满"+rdModels.get(position).getMinimumamount()+"可用");
                }
                else {
                    hodler.tvMini.setVisibility(View.GONE);
                }
                // A cityid of "0" hides the area line; any other id shows "limited to" that city
                // name.
                if(rdModels.get(position).getCityid().equals("0")){
                    hodler.tvArea.setVisibility(View.GONE);
                }
                else {
                    hodler.tvArea.setVisibility(View.VISIBLE);
                    hodler.tvArea.setText("限"+rdModels.get(position).getCityname()+"可用");
                }
                // The first-level class wins. The second-level class is shown only when the first
                // is "0", and the line is hidden when both are "0".
                if(rdModels.get(position).getFirstclassid().equals("0")){
                    if(rdModels.get(position).getSecondclassid().equals("0")){
                        hodler.tvCate.setVisibility(View.GONE);
                    }
                    else {
                        hodler.tvCate.setVisibility(View.VISIBLE);
                        hodler.tvCate.setText("限"+rdModels.get(position).getSecondclassname()+"可用");
                    }
                }
                else {
                    hodler.tvCate.setVisibility(View.VISIBLE);
                    hodler.tvCate.setText("限"+rdModels.get(position).getFirstclassname()+"可用");
                }
                // Keeps the first ten characters of endtime, so the text must be at least ten
                // characters long.
                hodler.tvDate.setText("有效期至"+rdModels.get(position).getEndtime().subSequence(0,10));
                return convertView;
            }
        });
        // The dialog width is three quarters of the screen; a 1080 px screen gives 810.
        int w = getWindowManager().getDefaultDisplay().getWidth()*3/4;
        listView.setAdapter(adapter);
        // Three or more items cap the list at 200dp so that it scrolls; with fewer items the list
        // keeps the layout's own height.
        if(rdModels.size()>=3){
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFuncationHelper.dip2px(this,200)));
        }
        // The header keeps a 77:32 shape. At w = 810, integer division gives 810 × 32 / 77 = 336.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(w,w*32/77));
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redBagDia.dismiss();
            }
        });
        redBagDia.setContentView(view);
        redBagDia.setCanceledOnTouchOutside(false);
        redBagDia.setCancelable(false);
        Window dialogWindow = redBagDia.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The same three-quarter width as w above, so the dialog window matches the header image.
        layoutParams.width = getWindowManager().getDefaultDisplay().getWidth()*3/4;
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations(R.style.dialogAmincenter);
    }
    /**
     * Holds one row's text views, attached to the row through setTag so a recycled row skips
     * findViewById.
     */
    private class ViewHodler{
        TextView tvAmount;
        TextView tvMini;
        TextView tvArea;
        TextView tvCate;
        TextView tvDate;

    }
    /**
     * isfroce 1 adds the forced-update notice and leaves confirm as the only way out. The dialog
     * cannot be cancelled, and the "update" button does not dismiss it, so it stays after the
     * download page opens.
     */
    private void showUpdateDialog(final UpdateModel updateModel){
        MyDialog.Builder builder = new MyDialog.Builder(this);
        String froceupdate ="";
        if(updateModel.getIsfroce()==1){
            froceupdate="当前版本无法继续使用，请下载新版本";
        }
        builder.setTitle("更新");
        builder.setMessage("有新版本"+updateModel.getVersionname()+ "\n"+updateModel.getUpdatemsg()+"\n"+froceupdate);
        builder.setPositiveButton("更新",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // The download URL is opened with a plain VIEW intent, so whatever handles
                        // that URL takes over.
                        Uri  content_url   =   Uri.parse(updateModel.getDownloadurl());
                        intent.setData(content_url);
                        startActivity(intent);
                        if(updateModel.getIsfroce()!=1){
                            dialog.dismiss();
                        }
                    }
                });
        // A refusal button exists only when isfroce is 0.
        if(updateModel.getIsfroce()==0) {
            builder.setNegativeButton("我就不",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        MyDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted, onPermissionsDenied
        // and the re-run of the @AfterPermissionGranted method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing to do here, because the grant re-runs requestPermissions and that starts location.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The toast shows if either location permission was refused, and location is not started.
        if(perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION)||perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)){
                //未开启定位权限
                showToast("获取位置信息能给您更好的体验需要定位权限请到应用程序-示例应用-权限管理打开定位权限");
        }
    }

    /**
     * 请求定位权限，已授权时开始定位；授权后会再次调用本方法。
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSIONS)
    private void requestPermissions() {
        // hasPermissions needs both permissions; if either one is missing, both are requested.
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            //已经打开权限
            initLocation();
        } else {
            EasyPermissions.requestPermissions(this, "需要获取定位权限", REQUEST_CODE_PERMISSIONS,perms);
        }
    }
}
