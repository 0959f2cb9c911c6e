package com.zenvimex.fbw.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvimex.fbw.model.ReadyWeChatPay;

import java.util.LinkedHashMap;
import java.util.Map;

import paystub.PayService;

/**
 * Pays a server-prepared WeChat order. init must run before getInstance, with the app id the order
 * was made for. The pay service blocks, so it runs on a worker thread; its code is then handed to
 * the callback on the main thread: 0 paid, -2 cancelled by the user, anything else an error with
 * that code.
 */
public class WXPayHelper {

    private static WXPayHelper instance;
    private String appId;
    private Handler handler = new Handler(Looper.getMainLooper());

    private WXPayHelper() {
    }

    /**
     * The context is not needed by the pay service.
     */
    public static void init(Context context, String appId) {
        if (instance == null) {
            instance = new WXPayHelper();
        }
        instance.appId = appId;
    }

    public static WXPayHelper getInstance() {
        return instance;
    }

    public void doPay(ReadyWeChatPay.PayData payData, final WXPayResultCallBack callBack) {
        final Map<String, String> request = new LinkedHashMap<>();
        request.put("appid", appId);
        request.put("partnerid", payData.getPartnerid());
        request.put("prepayid", payData.getPrepayid());
        request.put("package", payData.getPackageValue());
        request.put("noncestr", payData.getNoncestr());
        request.put("timestamp", payData.getTimestamp());
        request.put("sign", payData.getSign());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = PayService.wechat(request);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            callBack.onSuccess();
                        } else if (code == -2) {
                            callBack.onCancel();
                        } else {
                            callBack.onError(code);
                        }
                    }
                });
            }
        }).start();
    }

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }
}
