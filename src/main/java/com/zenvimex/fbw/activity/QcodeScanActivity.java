/*
 * Runs a camera QR scanner and routes each decoded result. A result must start with
 * ApiProvider.H5HOST plus "/qrcode/" and carry a type segment and a content segment. A "shop" type
 * fetches the shop after a login check and opens PayAmountActivity with it; any other type opens
 * the full URL in GeneralWebActivity. Recognition stops while a result is handled and restarts
 * when the result is rejected or the shop lookup fails.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.BussinessHelper;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;

/**
 * 扫描二维码
 */

public class QcodeScanActivity extends BaseActivity implements QRCodeView.Delegate {

    private ApiProvider apiProvider ;

    private ImageView imgback ;

    /**
     * Declared as the library's QRCodeView but inflated as ZXingView; this activity is its
     * delegate for scan results and camera errors.
     */
    private QRCodeView mQRCodeView ;


    @Override
    public void initViewFromXML() {

        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_qcodescan);
        setContent(R.layout.activity_qcodescan);

        imgback = (ImageView) findViewById(R.id.image_back);

        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
    }

    @Override
    public void initData() {
    apiProvider = new ApiProvider(this,this);

    }

    @Override
    public void loadDataAndFillView() {

        // Starts recognition; the camera preview itself is opened in onStart.
        mQRCodeView.startSpot();

    }

    @Override
    public void initListener() {

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onRestart() {
        Log.i("---------","------onRestart------"+hashCode());
        // Android calls onRestart before onStart when a stopped screen returns, so recognition is
        // re-armed here and the camera reopens right after in onStart.
        mQRCodeView.startSpotAndShowRect(); // 显示扫描框，并开始识别

        super.onRestart();
    }

    @Override
    protected void onStart() {
        Log.i("---------","------onStrat------"+hashCode());
        super.onStart();
        mQRCodeView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i("---------","------onPause------"+hashCode());
    }

    @Override
    protected void onStop() {
        // Paired with startCamera in onStart, so the preview runs only between onStart and onStop.
        mQRCodeView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        Log.i("---------","------onStop------"+hashCode());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy(); // 销毁二维码扫描控件
        Log.i("---------","------onDestroy----"+hashCode());
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();

        // Stops recognition so no second result arrives while this one is handled; each rejection
        // branch below restarts it.
        mQRCodeView.stopSpot();

        Log.i("---------","------onScanQRCodeSuccess----"+result+ ApiProvider.H5HOST);
        if(result.startsWith(ApiProvider.H5HOST +"/qrcode/")){
            // Example: H5HOST + "/qrcode/shop/42?x=1" leaves "shop/42?x=1" as the second piece.
            // That splits into type "shop" and "42?x=1", which is cut at the question mark to the
            // content "42".
            String[] strings = result.split(ApiProvider.H5HOST +"/qrcode/") ;
            // 二维码路径格式：类型/内容
            String[] params = strings.length > 1 ? strings[1].split("[/]") : new String[0];
            // Needs at least a type and a content segment; a bare prefix or a single segment is
            // reported as unrecognized.
            if(params.length > 1){
                String type = params[0] ;
                String content = params[1].split("[?]")[0] ;
                if(type.equals("shop")){
                    BussinessHelper.loginVerify(this, new LoginSucessCallback() {
                        @Override
                        public void onSuccessThen() {
                            // Called from the login callback; the outcome returns through the
                            // handleAction overrides under "getShopDetailByQRCode".
                            apiProvider.getShopDetailByQRCode(content);
                            showProgressDialog("");
                        }

                        @Override
                        public void initUserAndrefreshView() {

                        }
                    });
                }else{

                    // Any type other than "shop" passes the full scanned URL on unchanged.
                    Intent intent = new Intent(this, GeneralWebActivity.class);
                    intent.putExtra("url", result);
                    startActivity(intent);

                }

            }else{
                showToast("不能识别的二维码");
                mQRCodeView.startSpotAndShowRect();
            }

        }else{
            showToast("这不是示例平台的二维码");
            mQRCodeView.startSpotAndShowRect();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e("二维码扫描", "打开相机出错");

    }

    @Override
    public void handleActionError(String actionType, Object result) {
        super.handleActionError(actionType, result);
        // A failed lookup resumes scanning so another code can be tried.
        if(actionType.equals("getShopDetailByQRCode")){

            mQRCodeView.startSpotAndShowRect();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object result) {
        super.handleActionFinish(actionName, result);
        if(actionName.equals("getShopDetailByQRCode")){
            dismissProgressDialog();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object result) {
        super.handleActionSuccess(actionName, result);
        // The result is cast to Shop and passed in the intent, and the scanner then finishes so
        // going back does not return to it.
        if(actionName.equals("getShopDetailByQRCode")){
            Shop shop = (Shop) result ;

            Intent intent = new Intent(this, PayAmountActivity.class);
            intent.putExtra("shop",shop);
            startActivity(intent);

            finish();
        }
    }
}
