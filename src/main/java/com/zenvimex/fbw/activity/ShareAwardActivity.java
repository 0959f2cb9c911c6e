/*
 * Shows a QR code for the app download link and lets the user share that link by SMS or through
 * the base class's shareWechatWeb. loadDataAndFillView starts a background thread that encodes the
 * link into a bitmap 180 dp in size. The thread stores it in codeBitmap and sends MES_CREATECODE
 * to mHandler, and messageHand then puts it on the image view.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.CommonFuncationHelper;

public class ShareAwardActivity extends BaseActivity {
    private ImageView imgback, imgcode;
    private LinearLayout linShareMessage, linSharewechat;
    private Bitmap codeBitmap;
    /**
     * Message id that links the encoder thread to messageHand.
     */
    private final int MES_CREATECODE = 601;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_shareaward);
        setContent(R.layout.activity_shareaward);
        imgback = (ImageView) findViewById(R.id.image_back);
        imgcode = (ImageView) findViewById(R.id.img_act_sharecolleague_qcode);
        linShareMessage = (LinearLayout) findViewById(R.id.lin_act_sharecolleague_message);
        linSharewechat = (LinearLayout) findViewById(R.id.lin_act_sharecolleague_wechat);
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadDataAndFillView() {
        createCode(ApiProvider.H5HOST+"/mobile/app/download");
    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        linShareMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "smsto:" with no recipient opens an SMS composer; the invite text and download
                // link are prefilled through the sms_body extra.
                Uri smsToUri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
                sendIntent.putExtra("sms_body", "我在翻贝网吃喝玩乐购，每次消费都能省一半的钱！用翻贝网买单，快来和我一起嗨翻天!" + ApiProvider.H5HOST+"/mobile/app/download");
                startActivity(sendIntent);
            }
        });
        linSharewechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes a title, a description, an image URL and the download link to the base
                // class's shareWechatWeb.
                shareWechatWeb("翻贝网 翻倍花", "我在翻贝网吃喝玩乐购，每次消费都能省一半的钱！用翻贝网买单，快来和我一起嗨翻天！",
                        "https://cdn.example/images/businessshare.png",
                        ApiProvider.H5HOST+"/mobile/app/download");
            }
        });
    }


    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        // Reached only after the encoder thread has assigned codeBitmap, because that thread sends
        // this message right after encoding.
        if (msg.what == MES_CREATECODE) {
            imgcode.setImageBitmap(codeBitmap);
        }
    }


    private void createCode(final String codeString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // dip2px turns 180 dp into pixels for the encoder's output size, so the code keeps
                // the same physical size across screen densities.
                codeBitmap = QRCodeEncoder.syncEncodeQRCode(codeString, CommonFuncationHelper.dip2px(ShareAwardActivity.this, 180));
                mHandler.sendEmptyMessage(MES_CREATECODE);
            }
        }).start();
    }

}
