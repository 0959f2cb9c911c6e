/*
 * Shows the details of one charge, identified by the charge number in the launching intent, and
 * lets the user share the page to WeChat Moments. Requests go out through ApiProvider, and their
 * results come back to handleActionSuccess or handleActionError under tag strings such as
 * "getChargeDetail". A successful share is reported to the server, and the server's reply triggers
 * a fresh detail fetch. When type is 2, the first successful detail load also asks for a red bag
 * list; a non-empty list opens a dialog and posts a user-info refresh event. loadDataAndFillView
 * uses apiProvider and dynamicBox, so initData and initViewFromXML must have run before it.
 */
package com.zenvimex.fbw.activity;

import android.app.Dialog;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.ChargeModel;
import com.zenvimex.fbw.model.RDModel;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述:充值成功
 */
public class ChargeSuccessActivity extends BaseActivity {
    /**
     * Charge number taken from the intent extras; it is the key for the detail fetch, the share
     * report and each refetch.
     */
    private String chargeNum;
    private ImageView imgback;//返回
    private TextView tvShare;//分享

    private ApiProvider apiProvider;
    private LayoutInflater layoutInflater;
    private TextView tvChargeAmount;
    private TextView tvChargeTime;
    private TextView tvChargeInfo;
    private TextView tvChargeInfoAmount;
    private TextView tvChargeFee;
    private ImageView imgSuccess;
    private TextView tvDoubleAmount;//到账余额
    private int type; //1充值列表进入 2充值成功页面进入
    private boolean redBagAsked; // asked once; a refetch after sharing asks no more
    private TextView tvTitle;

    private ImageView imgDouble;//加倍标签
    private LinearLayout linBoxparent;
    private DynamicBox dynamicBox;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_chargesuccess);
        setContent(R.layout.activity_chargesuccess);
        imgback = (ImageView) findViewById(R.id.image_back);
        imgSuccess = (ImageView) findViewById(R.id.img_act_chargesuccess_success);
        tvShare = (TextView) findViewById(R.id.text_act_chargesuccess_share);
        tvChargeAmount = (TextView) findViewById(R.id.text_act_chargesuccess_amount);
        tvDoubleAmount = (TextView) findViewById(R.id.text_act_chargesuccess_doubleamount);
        tvChargeTime = (TextView) findViewById(R.id.text_act_chargesuccess_chargetime);
        tvChargeInfo = (TextView) findViewById(R.id.text_act_chargesuccess_chargePayAmount);
        tvChargeInfoAmount = (TextView) findViewById(R.id.text_act_chargesuccess_chargeAmount);
        tvChargeFee = (TextView) findViewById(R.id.text_act_chargesuccess_chargeFee);
        tvTitle = (TextView) findViewById(R.id.text_title);
        linBoxparent = (LinearLayout) findViewById(R.id.lin_act_chargesuccess_boxparent);
        // DynamicBox switches linBoxparent between loading, exception and content states; hideAll
        // is what reveals the filled-in views.
        dynamicBox = new DynamicBox(this, linBoxparent);

    }

    @Override
    public void initData() {
        chargeNum = getIntent().getExtras().getString("chargeNum");
        // Bundle.getInt returns 0 when "type" is absent, which matches neither 1 nor 2, so the
        // title keeps its layout text and no red bag request is made.
        type = getIntent().getExtras().getInt("type");
        apiProvider = new ApiProvider(this, this);
        layoutInflater = LayoutInflater.from(this);
    }

    @Override
    public void loadDataAndFillView() {
        // The fetch is asynchronous; the loading layout stays up until a success with a non-null
        // model or an error replaces it.
        apiProvider.getChargeDetail(chargeNum);
        dynamicBox.showLoadingLayout();
        if (type == 1) {
            tvTitle.setText("充值详情");
        }
    }

    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        // The share callback arrives as a Message, with the platform action in arg2 and the
        // outcome in arg1; only a successful share is reported.
        if (msg.arg2 == Platform.ACTION_SHARE) {
            // 分享成功
            if (msg.arg1 == SHARE_SUCCESS) {
                // When the server acknowledges this call, handleActionSuccess refetches the charge
                // details so the page shows the updated values.
                apiProvider.chargeShareComplete(chargeNum);
                MobclickAgent.onEventValue(this, "ChargeSuccessShareSuccess", null, 0);

            }
        }

    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(ChargeSuccessActivity.this, "ChargeSuccessClick", null, 0);
                // The share result is not handled here; it comes back later as a Message to
                // messageHand.
                shareWechatMomentsWeb("示例网 翻倍花", "描述：充值让你的钱翻倍（100翻倍为200 ）门店消费买单每次都能省一半的钱",
                        "https://images.example/share.png",
                        ApiProvider.H5HOST + "/mobile/share/recharge");
            }
        });

        // Retry from the exception layout repeats exactly the initial request and loading state.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiProvider.getChargeDetail(chargeNum);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void handleActionFinish(String gsonTagAction, Object flag) {
        super.handleActionFinish(gsonTagAction, flag);
    }

    @Override
    public void handleActionError(String gsonTagAction, Object flag) {
        super.handleActionError(gsonTagAction, flag);
        // Only a failed detail fetch shows the exception layout; failures of the share report or
        // the red bag list leave the page as it is.
        if (gsonTagAction.equals("getChargeDetail")) {
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionSuccess(String gsonTagAction, Object flag) {
        super.handleActionSuccess(gsonTagAction, flag);
        if (gsonTagAction.equals("chargeShareComplete")) {
            // This refetch goes through the same detail branch below, and redBagAsked keeps it
            // from requesting the red bag list a second time.
            apiProvider.getChargeDetail(chargeNum);
        } else if (gsonTagAction.equals("getChargeDetail")) {
            ChargeModel cm = (ChargeModel) flag;
            // A null model leaves the loading layout showing, with no retry offered.
            if (cm != null) {
                dynamicBox.hideAll();
                tvChargeAmount.setText("充值" + cm.getMoney() + "元");
                tvChargeTime.setText("充值时间:" + cm.getCreated_at());
                tvChargeInfo.setText(cm.getPath() + "充值:" + cm.getActualmoney() + "元");
                tvChargeFee.setText("服务费:" + cm.getFee() + "元");
                tvChargeInfoAmount.setText("充值金额:" + cm.getMoney() + "元");
                imgSuccess.setImageResource(R.mipmap.charge_success_green);
                tvShare.setText("分享到朋友圈");
                tvDoubleAmount.setText("已成功翻倍到账" + cm.getDoublemoney());
                //是否需要弹出优惠牌
                if (type == 2 && !redBagAsked) {
                    redBagAsked = true;
                    // The city id comes from preferences, defaulting to an empty string, and is
                    // sent with the "recharge" scene and this charge's recharge number.
                    apiProvider.getRedBagList(PreferenceHelper.getString("selectcityid", ""),"recharge",cm.getRechargenumber());
                }


            }
        } else if (gsonTagAction.equals("getRedBagList")) {
            // The result is cast without a null check, so this branch depends on a non-null list;
            // an empty list shows nothing and posts no event.
            List<RDModel> rdmodels = (List<RDModel>) flag;
            if (!rdmodels.isEmpty()) {
                showRedBagDialog(rdmodels);
                // Other screens subscribed on the default EventBus are told to reload user info
                // once the red bag dialog is shown.
                EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_REFRESHUSERINFO));
            }
        }

    }
    /**
     * Holds one row's views in the view's tag, so a recycled row skips the findViewById lookups.
     */
    private class ViewHodler {
        TextView tvAmount;
        TextView tvMini;
        TextView tvArea;
        TextView tvCate;
        TextView tvDate;
    }

    /**
     * Builds a non-cancelable dialog that lists the red bags, sized to three quarters of the
     * screen width, and closable only through its close image.
     */
    private void showRedBagDialog(final List<RDModel> rdmodels) {
        final Dialog redBagDia = new Dialog(this, R.style.Dialog);
        // The dialog is shown before its content is set; the window gravity, size and animation
        // are applied at the end, once the content view is in place.
        redBagDia.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_redbag,
                null);
        ListView listView=(ListView) view.findViewById(R.id.list_dialog_redbag);
        //顶部图片
        ImageView imageView = (ImageView) view.findViewById(R.id.img_dialog_redbag_top);
        //关闭dialog
        ImageView img_close = (ImageView) view.findViewById(R.id.img_dialog_close);
        BaseAdapter<RDModel> redAdapter=new BaseAdapter<>(rdmodels);
        redAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                ViewHodler viewHodler;
                if (view == null) {
                    viewHodler = new ViewHodler();
                    view = layoutInflater.inflate(R.layout.item_dialogredbaglist, null);
                    viewHodler.tvAmount = (TextView) view.findViewById(R.id.text_dialog_redbaglist_amount);
                    viewHodler.tvArea = (TextView) view.findViewById(R.id.text_dialog_redbaglist_areaLimit);
                    viewHodler.tvCate = (TextView) view.findViewById(R.id.text_dialog_redbaglist_CateLimit);
                    viewHodler.tvDate = (TextView) view.findViewById(R.id.text_dialog_redbaglist_DateLimit);
                    viewHodler.tvMini = (TextView) view.findViewById(R.id.text_dialog_redbaglist_amountLimit);
                    view.setTag(viewHodler);
                } else {
                    viewHodler = (ViewHodler) view.getTag();
                }
                viewHodler.tvAmount.setText(""+rdmodels.get(position).getAmount());

                // A minimum amount of 0 or less hides the spend-threshold line, and the visibility
                // is reset in both branches because rows are recycled.
                if (rdmodels.get(position).getMinimumamount()>0){
                    viewHodler.tvMini.setVisibility(View.VISIBLE);
                    viewHodler.tvMini.setText("消费满"+rdmodels.get(position).getMinimumamount()+"可用");
                }else {
                    viewHodler.tvMini.setVisibility(View.GONE);
                }
                // A city id of "0" hides the area restriction; any other id shows the city name.
                if (rdmodels.get(position).getCityid().equals("0")){
                    viewHodler.tvArea.setVisibility(View.GONE);
                }else {
                    viewHodler.tvArea.setVisibility(View.VISIBLE);
                    viewHodler.tvArea.setText("限"+rdmodels.get(position).getCityname()+"可用");
                }
                // The second class wins over the first: a second class id other than "0" shows the
                // second class name, and only when both ids are "0" is the category line hidden.
                if (rdmodels.get(position).getSecondclassid().equals("0")){
                    if (rdmodels.get(position).getFirstclassid().equals("0")){
                        viewHodler.tvCate.setVisibility(View.GONE);
                    }else {
                        viewHodler.tvCate.setVisibility(View.VISIBLE);
                        viewHodler.tvCate.setText("限"+rdmodels.get(position).getFirstclassname()+"可用");
                    }
                }else {
                    viewHodler.tvCate.setVisibility(View.VISIBLE);
                    viewHodler.tvCate.setText("限"+rdmodels.get(position).getSecondclassname()+"可用");
                }
                // Only the first ten characters of endtime are shown.
                viewHodler.tvDate.setText("有效期至"+rdmodels.get(position).getEndtime().subSequence(0,10));
                return view;
            }
        });
        // Header image width is three quarters of the display width, and its height keeps a 77:32
        // ratio; for a 1080-pixel display, w is 810 and the height is 810*32/77 = 336 in integer
        // arithmetic.
        int w=getWindowManager().getDefaultDisplay().getWidth()*3/4;
        listView.setAdapter(redAdapter);
        // With three or more red bags, the list is fixed at 200dp so the dialog does not grow with
        // the list; shorter lists keep their layout height.
        if (rdmodels.size()>=3){
            listView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, CommonFuncationHelper.dip2px(this,200)));
        }
        imageView.setLayoutParams(new LinearLayout.LayoutParams(w,w*32/77));
        img_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                redBagDia.dismiss();
            }
        });
        redBagDia.setContentView(view);
        // Touching outside and pressing back are both disabled, so the close image is the only way
        // to dismiss the dialog.
        redBagDia.setCanceledOnTouchOutside(false);
        redBagDia.setCancelable(false);
        Window dialogWindow = redBagDia.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = getWindowManager().getDefaultDisplay().getWidth() * 3 / 4; // 设置宽度

        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialogAmincenter);
    }

}
