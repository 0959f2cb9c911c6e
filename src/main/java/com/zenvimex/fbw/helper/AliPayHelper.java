package com.zenvimex.fbw.helper;

import android.app.Activity;

import paystub.PayService;

/**
 * Pays a server-signed Alipay order. The pay service blocks, so it runs on a worker thread; its
 * status is then handed to the callback on the main thread: "9000" paid, "8000" still being
 * processed, "6001" cancelled by the user, anything else an error carrying the status as its code
 * (-1 when the status is not a number).
 */
public class AliPayHelper {

    private Activity activity;
    private String orderInfo;
    private AlipayResultCallBack callBack;

    public AliPayHelper(Activity activity, String orderInfo, AlipayResultCallBack callBack) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callBack = callBack;
    }

    public void doPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String status = PayService.alipay(orderInfo);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(status)) {
                            callBack.onSuccess();
                        } else if ("8000".equals(status)) {
                            callBack.onDealing();
                        } else if ("6001".equals(status)) {
                            callBack.onCancel();
                        } else {
                            int code;
                            try {
                                code = Integer.parseInt(status);
                            } catch (NumberFormatException e) {
                                code = -1;
                            }
                            callBack.onError(code);
                        }
                    }
                });
            }
        }).start();
    }

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }
}
