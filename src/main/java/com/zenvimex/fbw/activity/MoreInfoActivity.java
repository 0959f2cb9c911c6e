/*
 * Shows the "more info" screen. It binds the title bar and rows from layouts and wires each row to
 * an action. Each row click logs an analytics event and then dials a number, opens a web page in
 * GeneralWebActivity, asks ApiProvider for an update check, or opens feedback after a login check.
 * Results come back through handleActionSuccess, keyed by action name. An update check leads to an
 * update dialog or a toast. An extension-code result starts QR encoding on a background thread and
 * shows a dialog whose image is filled in once the handler message arrives.
 */
package com.zenvimex.fbw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.BussinessHelper;
import com.zenvimex.fbw.model.UpdateModel;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PackageHelper;
import com.liu.mframe.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Description: <条款使用 & 关于我们 & 检查更新>
 **/
public class MoreInfoActivity extends BaseActivity {

    private ImageView imgBack;
    private TextView tvCallus, tvVersion;
    private RelativeLayout relCheckUpdate, relFeedBack, relQNA, relUserAgreeMent;
    private ApiProvider apiProvider;
    /**
     * Click counter, reset to 0 and paired with setting timeout whenever MES_CLICKSTART is
     * handled.
     */
    private int clickcnt = 0;
    private boolean timeout;
    /**
     * Written by the worker thread in createCode and read when MES_CREATECODE is handled.
     */
    private Bitmap codeBitmap;
    /**
     * Created fresh for each extension-code dialog in handleActionSuccess; messageHand puts the
     * encoded bitmap into whichever instance the field holds at that moment.
     */
    private ImageView imgCode;
    private ImageView imgClick;
    /**
     * Handler what values that messageHand tells apart; they are not request codes.
     */
    private final int MES_CREATECODE = 601;
    private final int MES_CLICKSTART = 602;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_moreinfo);
        setContent(R.layout.activity_moreinfo);
        imgBack = (ImageView) findViewById(R.id.image_back);
        tvCallus = (TextView) findViewById(R.id.text_act_moreinfo_callus);
        tvVersion = (TextView) findViewById(R.id.text_act_moreinfo_version);
        relCheckUpdate = (RelativeLayout) findViewById(R.id.rel_act_moreinfo_update);
        relFeedBack = (RelativeLayout) findViewById(R.id.rel_act_moreinfo_feedback);
        relQNA = (RelativeLayout) findViewById(R.id.rel_act_moreinfo_qna);
        relUserAgreeMent = (RelativeLayout) findViewById(R.id.rel_act_moreinfo_useragreement);
        imgClick = (ImageView) findViewById(R.id.img_act_moreinfo_click);
    }

    @Override
    protected void messageHand(Message msg) {
        // Base handling runs first, so these branches only add to it.
        super.messageHand(msg);
        if (msg.what == MES_CLICKSTART) {
            timeout = true;
            clickcnt = 0;
        } else if (msg.what == MES_CREATECODE) {
            // Reached after createCode's worker has stored codeBitmap and then sent
            // MES_CREATECODE.
            imgCode.setImageBitmap(codeBitmap);
        }
    }

    @Override
    public void initData() {
        // Results of calls made through this provider arrive in handleActionSuccess under an
        // action name such as checkUpdate.
        apiProvider = new ApiProvider(this, this);
    }

    @Override
    public void loadDataAndFillView() {
        // The label is the fixed prefix plus the installed versionName; for example, versionName
        // 2.3.1 ends the label with v2.3.1.
        tvVersion.setText("示例网  v" + PackageHelper.getVersionName(this));
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCallus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(MoreInfoActivity.this, "MoreCallus", null, 0);
                // ACTION_DIAL only fills the dialer with the number and the user still places the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:4000000000");
                intent.setData(data);
                startActivity(intent);
            }
        });

        relCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(MoreInfoActivity.this, "MoreCheckUpdate", null, 0);
                // The answer does not come back here but later, as the checkUpdate action in
                // handleActionSuccess.
                apiProvider.checkUpdate();
            }
        });

        relUserAgreeMent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(MoreInfoActivity.this, "MoreUserAgreeMent", null, 0);
                Intent intent = new Intent(MoreInfoActivity.this, GeneralWebActivity.class);
                // Both web rows build the page address by appending a path to ApiProvider.H5HOST
                // and pass it under the extra key url.
                intent.putExtra("url", ApiProvider.H5HOST + "/mobile/mycenter/agreement");
                startActivity(intent);
            }
        });

        relQNA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(MoreInfoActivity.this, "MoreQNA", null, 0);
                Intent intent = new Intent(MoreInfoActivity.this, GeneralWebActivity.class);
                intent.putExtra("url", ApiProvider.H5HOST + "/mobile/mycenter/userknow");
                startActivity(intent);
            }
        });

        relFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event and FeedbackActivity both sit inside onSuccessThen, so both
                // wait on login verification; the refresh callback does nothing here.
                BussinessHelper.loginVerify(MoreInfoActivity.this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        MobclickAgent.onEventValue(MoreInfoActivity.this, "MoreFeedBack", null, 0);
                        Intent intent = new Intent(MoreInfoActivity.this, FeedbackActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }
        });

        imgClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    // Encodes the QR bitmap off the UI thread, then hands it to the handler for display
    private void createCode(final String codeString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The size is 180 dp converted to pixels, so bitmap resolution follows screen
                // density, while the dialog's view is sized at 200 raw pixels.
                codeBitmap = QRCodeEncoder.syncEncodeQRCode(codeString, CommonFuncationHelper.dip2px(MoreInfoActivity.this, 180));
                // The field is assigned before the message is sent, so the MES_CREATECODE branch
                // reads the finished bitmap.
                mHandler.sendEmptyMessage(MES_CREATECODE);
            }
        }).start();
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // actionName is matched against literal names; any other name gets only the base handling.
        if (actionName.equals("checkUpdate")) {
            final UpdateModel updateModel = (UpdateModel) object;
            if (updateModel != null) {
                // Only a strictly larger remote versioncode counts as newer: remote 12 over
                // installed 11 shows the dialog, while 11 over 11 shows the already-latest toast.
                // A null model shows nothing at all.
                if (updateModel.getVersioncode() > PackageHelper.getVersion(this)) {
                    showUpdateDialog(updateModel);
                } else {
                    showToast("已经是最新版本");
                }
            }
        } else if (actionName.equals("getUserExtensionCode")) {
            String code = (String) object;
            if (code != null) {
                // Encoding starts before imgCode is created below, and the view stays empty until
                // MES_CREATECODE is handled and the bitmap is set on it.
                createCode(code);
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("推广二维码");
                imgCode = new ImageView(this);
                imgCode.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
                builder.setContentView(imgCode);
                MyDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    private void showUpdateDialog(final UpdateModel updateModel) {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        String froceupdate = "";
        // Any isfroce value other than 1 leaves the extra line empty, yet the message still ends
        // with a trailing newline.
        if (updateModel.getIsfroce() == 1) {
            froceupdate = "当前版本无法继续使用，请下载新版本";
        }
        builder.setTitle("更新");
        builder.setMessage("有新版本" + updateModel.getVersionname() + "\n" + updateModel.getUpdatemsg() + "\n" + froceupdate);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // The download address is opened with a generic VIEW intent, so whichever app
                // handles that address scheme takes over.
                Uri content_url = Uri.parse(updateModel.getDownloadurl());
                intent.setData(content_url);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // The dismiss button exists only when isfroce is exactly 0; with the non-cancelable dialog
        // below, any other value leaves the update button as the only way out.
        if (updateModel.getIsfroce() == 0) {
            builder.setNegativeButton("我就不", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        MyDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // With outside touch and back-button cancellation both off, the dialog closes only through
        // its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
