/*
 * Lets the user choose between scanning a QR code and showing a payment code. The user record is
 * read from the local database by the UID in preferences, and both the code tap and the password
 * check use it. When the user's pay-password flag is 1, a popup collects the password and sends it
 * to checkPayPwd, and only a success response opens PayCodeActivity. With any other flag value the
 * payment-code screen opens at once. Scanning goes through EasyPermissions: requestCamera either
 * opens the scanner or asks for the camera permission, and it runs again after the permission is
 * granted.
 */
package com.zenvimex.fbw.activity;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.PassValitationPopwindow;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PayWaySelectActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS=1;
    private ImageView imgback;
    private RelativeLayout rel_scan,rel_code;
    private DBProvider dbProvider;
    private User mUser;
    private ApiProvider apiProvider;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorPrimary);
        setTitelBar(R.layout.titlebar_paywayselect);
        setContent(R.layout.activity_paywayselect);
        imgback=(ImageView) findViewById(R.id.image_back);
        rel_scan=(RelativeLayout) findViewById(R.id.rel_act_paywayselect_scan);
        rel_code=(RelativeLayout) findViewById(R.id.rel_act_paywayselect_code);
    }

    @Override
    public void initData() {
        apiProvider=new ApiProvider(this,this);
        dbProvider= DBProvider.getinstance(this);
    }

    @Override
    public void loadDataAndFillView() {
        // The user is read only here, once when the screen fills; the code tap and the checkPayPwd
        // success both use it.
        mUser=dbProvider.getUser(PreferenceHelper.getString("UID",""));
    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rel_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(PayWaySelectActivity.this,"PayWaySelectCode",null,0);
                // A flag of 1 routes through the password popup; any other value skips the check.
                if (mUser.getPaypassword()==1){
                    new PassValitationPopwindow(PayWaySelectActivity.this, "请输入支付密码", rel_code, new PassValitationPopwindow.OnInputNumberCodeCallback() {
                        @Override
                        public void input(String s) {
                            // The typed password goes to the server; its outcome returns through
                            // handleActionSuccess as "checkPayPwd".
                            apiProvider.checkPayPwd(s);
                        }
                    });
                }else {
                    Intent intent = new Intent(PayWaySelectActivity.this, PayCodeActivity.class);
                    // The current balance goes along as a string extra.
                    intent.putExtra("blance", mUser.getBalance()+"");
                    startActivity(intent);
                    // Finishing removes this chooser, so going back from the code screen skips it.
                    finish();
                }

            }
        });
        rel_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(PayWaySelectActivity.this,"PayWaySelectScan",null,0);
                requestCamera();
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //接结果的工具类，通过PermissionCallbacks接口回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        Log.i("---------", "------onRequestPermissionsResult----");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //相应的权限申请成功
        Log.i("---------", "------onPermissionsGranted----");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //相应的权限被拒绝
        Log.i("---------", "------onPermissionsDenied----");
        // The toast appears only when the camera permission is among those denied.
        if (perms.contains(Manifest.permission.CAMERA)){
            showToast("扫描二维码需要打开相机的权限,请前往设置-应用-示例应用-权限管理中设置相应权限");
        }

    }
    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCamera() {
        String[] perms = {Manifest.permission.CAMERA};
        // Already granted: open the scanner and close this chooser; otherwise request the
        // permission, whose grant calls this method again.
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent(this, QcodeScanActivity.class);
            startActivity(intent);
            finish();
        } else {
            EasyPermissions.requestPermissions(this,"扫描二维码需要打开相机的权限", REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        }
    }
    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);

    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // Only a successful password check opens the code screen; a failure is left to the base
        // class handling.
        if (actionName.equals("checkPayPwd")){
            Intent intent = new Intent(PayWaySelectActivity.this, PayCodeActivity.class);
            intent.putExtra("blance", mUser.getBalance()+"");
            startActivity(intent);
            finish();
        }
    }
}
