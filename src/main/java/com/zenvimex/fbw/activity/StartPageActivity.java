/*
 * Runs the full-screen splash screen. Once the storage and phone-state permissions are settled, it
 * creates the cache folders. After a delay it looks up today's start page in the local database.
 * If that page's image is already cached, it shows the image with a skip countdown; otherwise it
 * moves straight on. Every exit path goes through jumpto, which picks the next activity from the
 * first-login preference and finishes this one.
 */
package com.zenvimex.fbw.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.DeviceIDHelper;
import com.zenvimex.fbw.model.StartPage;
import com.zenvimex.fbw.provider.DBProvider;
import com.liu.mframe.Constants;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.helps.MD5Utils;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

//启动页
public class StartPageActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private ImageView imageView;
    private AnimationSet animationSet;
    private TextView tvSkip;
    private Bundle mBundle;

    private DBProvider dbProvider;
    private StartPage startPage;
    /**
     * Guard flag for jumpto. The countdown, the skip button, the image tap and the lookup result
     * can all call jumpto, but only the first call starts an activity.
     */
    private boolean isjump = false;
    /**
     * Formats today's date as year-month-day, which is the key passed to dbProvider.getStartPage.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Seconds left on the skip countdown. messageHand decrements it once per second.
     */
    private int downtime = 3; //倒计时初始值

    private RelativeLayout relBottom;
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // Folder creation waits for the permission check. It runs here at once if the permissions
        // are held, or later from onRequestPermissionsResult.
        requestPermissions();
    }

    /**
     * Makes the folders under the Constants paths that the image cache and the view-data cache
     * rely on, including the folder checked by loadDataAndFillView.
     */
    void creatDir() {
        FileHelper.creatDir(Constants.SDFilePath);
        FileHelper.creatDir(Constants.ImageCachePath);
        FileHelper.creatDir(Constants.BLURIMAGEPATH);
        FileHelper.creatDir(Constants.ViewDataCachePath);


    }

    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        // What 2 drives the countdown. Starting from 3, the button shows "跳过3", then "跳过2", then
        // "跳过1", one second apart. The next tick, about three seconds after the first, sees 0 and
        // calls jumpto.
        if (msg.what == 2) {
            if (downtime == 0) {
                jumpto();
            } else {
                tvSkip.setText("跳过" + downtime);
                downtime--;
                mHandler.sendEmptyMessageDelayed(2, 1000);
            }

        }
    }

    @Override
    public void initViewFromXML() {
        hideBackStatuBar();
        hideBackTitleBar();
        hideFrontStatuBar();
        hideFrontTitleBar();
        setContent(R.layout.activity_startpage);
        imageView = (ImageView) findViewById(R.id.activity_splish_img);
        tvSkip = (TextView) findViewById(R.id.text_act_splish_skip);
        relBottom = (RelativeLayout) findViewById(R.id.rel_act_startpage_bottom);
        width = getWindowManager().getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams layoutParams = relBottom.getLayoutParams();
        layoutParams.width = width;
        // The bottom bar keeps an 18:5 ratio to the screen width; for example, a width of 1080 px
        // gives a height of 300 px.
        layoutParams.height = width * 5 / 18;
        relBottom.setLayoutParams(layoutParams);

    }

    @Override
    public void initData() {
        mBundle = new Bundle();
        dbProvider = DBProvider.getinstance(this);
    }


    @Override
    public void loadDataAndFillView() {

        // The lookup runs 1.5 s after this call and starts with a 500 ms fade of the image from
        // 0.6 to full opacity. startPage stays null until it runs, so image taps before then do
        // nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphAnimation = new AlphaAnimation(0.6f, 1.0f);
                alphAnimation.setFillAfter(true);
                alphAnimation.setDuration(500);
                animationSet = new AnimationSet(true);
                animationSet.addAnimation(alphAnimation);
                animationSet.setFillAfter(true);
                imageView.setAnimation(animationSet);
                animationSet.start();

                //查看是否在到启动时间
                Calendar calendar = Calendar.getInstance();
                String lauchtime = simpleDateFormat.format(calendar.getTime());
                Log.i("------startpage-------", "------------" + lauchtime);
                startPage = dbProvider.getStartPage(lauchtime);
                if (startPage != null) {
                    Log.i("------------", "-----------" + Constants.ImageCachePath + MD5Utils.creatMD5(startPage.getPicurl()));
                    // The cached file is named by the MD5 of the picture URL. Only an image
                    // already on disk is shown; nothing is downloaded here.
                    if (FileHelper.checkFileExists(Constants.ImageCachePath, MD5Utils.creatMD5(startPage.getPicurl()))) {
                        ImageViewLoader.loadImage(StartPageActivity.this, imageView, Constants.ImageCachePath + MD5Utils.creatMD5(startPage.getPicurl()));
                        tvSkip.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessage(2);
                    } else {
                        // A start page exists but its image is not cached, so the screen is
                        // skipped without a countdown.
                        jumpto();
                    }
                } else {
                    jumpto();
                }
            }
        }, 1500);


    }


    @Override
    public void initListener() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap only passes the start page to the next screen, under the "startpage" key,
                // after the database lookup has found one.
                if (startPage != null) {
                    mBundle.putSerializable("startpage", startPage);
                    jumpto();
                }
            }
        });

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpto();
            }
        });

    }

    private void jumpto() {
        if (!isjump) {
            isjump = true;
            // When the preference is missing it defaults to true, so a fresh install goes to
            // LaunchActivity and first creates a device ID. Later starts go to MainActivity. Both
            // carry mBundle.
            if (PreferenceHelper.getBoolean("ISFIRSTLOGIN", true)) {
                new DeviceIDHelper(StartPageActivity.this).createDeviceID();
                Intent intent = new Intent(StartPageActivity.this, LaunchActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(StartPageActivity.this, MainActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // The folders are created after the dialog whatever the user chose; the empty granted and
        // denied callbacks add nothing.
        creatDir();

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    private static final int REQUEST_CODE_PERMISSIONS = 1;

    /**
     * Asks for all three permissions in one request. The annotation lets EasyPermissions call this
     * method again once they are all granted.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSIONS)
    private void requestPermissions() {

        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            creatDir();
        } else {
            EasyPermissions.requestPermissions(this, "应用需要读取文件权限", REQUEST_CODE_PERMISSIONS, perms);
        }
    }
}
