/*
 * Shows the result screen after a payment. It fetches the order detail for the order number passed
 * in the intent and fills the shop and amount rows from it. It then asks for the red envelopes
 * tied to that order. Both requests answer asynchronously through handleActionSuccess or
 * handleActionError, keyed by action name. A successful getOrderDetail starts getRedBagList, and a
 * non-empty envelope list opens a dialog and posts a user-info refresh event. mOrderModel stays
 * null until the detail arrives, so the shop and comment taps do nothing before then, while
 * DynamicBox switches between the loading layout, the error layout with retry, and the content.
 */
package com.zenvimex.fbw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.OrderModel;
import com.zenvimex.fbw.model.RDModel;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PaySuccessActivity extends BaseActivity {
    private ImageView imgBack;
    private RelativeLayout relShop,relActualAmount,relRedBag;
    private TextView tvCompelete,tvBigAmount,tvShopName,tvShopAdd,tvShopTel,tvOrderAmount,tvRedbag,tvAcutalAmount,tvSaveAmount,tvTime,tvOrderNum;
    private ImageView imgLogo;
    private String orderNum;
    private ApiProvider apiProvider;
    private LayoutInflater layoutInflater;
    /**
     * Set only when a getOrderDetail success brings a non-null order; the click listeners check it
     * for null before starting another screen.
     */
    private OrderModel mOrderModel;
    private ScrollView scrollView;
    private DynamicBox dynamicBox;
    private RelativeLayout relWaitComment;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_paysuccess);
        setContent(R.layout.activity_paysuccess);
        imgBack = (ImageView) findViewById(R.id.image_back);
        relShop=(RelativeLayout) findViewById(R.id.rel_act_paysuccess_shop);
        tvCompelete=(TextView) findViewById(R.id.text_compelete);
        tvBigAmount=(TextView) findViewById(R.id.text_act_paysuccess_bigamount);
        imgLogo=(ImageView) findViewById(R.id.img_act_paysuccess_shopicon);
        relActualAmount=(RelativeLayout) findViewById(R.id.rel_act_paysuccess_orderactualamount);
        relRedBag=(RelativeLayout) findViewById(R.id.rel_act_paysuccess_orderredbag);
        relShop=(RelativeLayout) findViewById(R.id.rel_act_paysuccess_shop);
        tvShopName=(TextView) findViewById(R.id.text_act_paysuccess_shopName);
        tvShopAdd=(TextView) findViewById(R.id.text_act_paysuccess_shopAdd);
        tvShopTel=(TextView) findViewById(R.id.text_act_paysuccess_shopTel);
        tvOrderAmount=(TextView) findViewById(R.id.text_act_paysuccess_orderamount);
        tvTime=(TextView) findViewById(R.id.text_act_paysuccess_paytime);
        tvOrderNum=(TextView) findViewById(R.id.text_act_paysuccess_ordernum);
        tvSaveAmount=(TextView) findViewById(R.id.text_act_paysuccess_saveamount);
        tvAcutalAmount=(TextView) findViewById(R.id.text_act_paysuccess_orderactualamount);
        tvRedbag=(TextView) findViewById(R.id.text_act_paysuccess_orderredbag);
        relWaitComment=(RelativeLayout) findViewById(R.id.rel_act_paysuccess_waitcomment);
        scrollView=(ScrollView) findViewById(R.id.scrollview_act_paysuccess);
        // DynamicBox is built around the scroll view so that its loading, exception and hidden
        // states cover or reveal the order content.
        dynamicBox=new DynamicBox(this,scrollView);
    }

    @Override
    public void initData() {
        // The caller must put an "orderNum" extra; it keys both the first detail request and every
        // retry.
        orderNum=getIntent().getExtras().getString("orderNum");
        apiProvider=new ApiProvider(this,this);
        // Kept for the envelope list adapter, so initData must have run before showRedBagDialog
        // can render rows.
        layoutInflater=LayoutInflater.from(this);
    }

    @Override
    public void loadDataAndFillView() {
        // The result arrives later under the action name "getOrderDetail"; the loading layout
        // covers the content until then.
        apiProvider.getOrderDetail(orderNum);
        dynamicBox.showLoadingLayout();
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCompelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        relShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening shop details needs both a loaded order and its nested shop object.
                if (mOrderModel!=null&&mOrderModel.getShop()!=null){
                    Intent intent=new Intent(PaySuccessActivity.this,ShopDetailActivity.class);
                    intent.putExtra("shopid", mOrderModel.getShopid());
                    startActivity(intent);
                }
            }
        });
        // Retry from the exception layout repeats the same request and loading state as
        // loadDataAndFillView.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiProvider.getOrderDetail(orderNum);
                dynamicBox.showLoadingLayout();
            }
        });
        relWaitComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderModel!=null){
                    Intent intent=new Intent(PaySuccessActivity.this,WriteCommentActivity.class);
                    intent.putExtra("order", mOrderModel);
                    startActivity(intent);
                    // Finishing here means going back from the comment screen does not return to
                    // this result screen.
                    finish();
                }
            }
        });
    }
    /**
     * The dialog is shown first and gets its content view and window attributes afterwards. It
     * cannot be cancelled by the back key or by an outside touch, so only the close icon dismisses
     * it.
     */
    private void showRedBagDialog(List<RDModel> rdModels){
        final Dialog redBagDia;
        redBagDia=new Dialog(this, R.style.Dialog);
        redBagDia.show();
        View view=LayoutInflater.from(this).inflate(R.layout.dialog_redbag,null);
        ListView listView = (ListView) view.findViewById(R.id.list_dialog_redbag);
        ImageView imageView=(ImageView) view.findViewById(R.id.img_dialog_redbag_top);
        ImageView img_close=(ImageView) view.findViewById(R.id.img_dialog_close);
        BaseAdapter<RDModel> adapter=new BaseAdapter<>(rdModels);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            private ViewHodler hodler;
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates and tags a holder only for a new row; a recycled row reuses the holder
                // stored in its tag.
                if (convertView==null){
                    hodler=new ViewHodler();
                    convertView=layoutInflater.inflate(R.layout.item_dialogredbaglist,null);
                    hodler.tvAmount=(TextView) convertView.findViewById(R.id.text_dialog_redbaglist_amount);
                    hodler.tvArea=(TextView) convertView.findViewById(R.id.text_dialog_redbaglist_areaLimit);
                    hodler.tvCate=(TextView) convertView.findViewById(R.id.text_dialog_redbaglist_CateLimit);
                    hodler.tvDate=(TextView) convertView.findViewById(R.id.text_dialog_redbaglist_DateLimit);
                    hodler.tvMini=(TextView) convertView.findViewById(R.id.text_dialog_redbaglist_amountLimit);
                    convertView.setTag(hodler);
                }else {
                    hodler= (ViewHodler) convertView.getTag();
                }
                hodler.tvAmount.setText(rdModels.get(position).getAmount()+"");
                //最小使用金额
                if (rdModels.get(position).getMinimumamount() > 0) {
                    hodler.tvMini.setVisibility(View.VISIBLE);
                    hodler.tvMini.setText("消费满" + rdModels.get(position).getMinimumamount() + "可用");
                } else {
                    hodler.tvMini.setVisibility(View.GONE);
                }
                // A city id of "0" means no area limit and hides the row; any other id shows the
                // city name.
                if (rdModels.get(position).getCityid().equals("0")) {
                    hodler.tvArea.setVisibility(View.GONE);
                } else {
                    hodler.tvArea.setVisibility(View.VISIBLE);
                    hodler.tvArea.setText("限" + rdModels.get(position).getCityname() + "可用");
                }
                // The second-level class wins: when it is set, its name is shown; otherwise the
                // first-level name is shown, and the row is hidden only when both ids are "0".
                if (rdModels.get(position).getSecondclassid().equals("0")) {
                    if (rdModels.get(position).getFirstclassid().equals("0")) {
                        hodler.tvCate.setVisibility(View.GONE);
                    } else {
                        hodler.tvCate.setVisibility(View.VISIBLE);
                        hodler.tvCate.setText("限" + rdModels.get(position).getFirstclassname() + "可用");
                    }
                } else {
                    hodler.tvCate.setVisibility(View.VISIBLE);
                    hodler.tvCate.setText("限" + rdModels.get(position).getSecondclassname() + "可用");
                }
                // Keeps only the first ten characters of the end time, so the string must be at
                // least ten characters long.
                hodler.tvDate.setText("有效期至"+rdModels.get(position).getEndtime().subSequence(0,10));
                return convertView;
            }
        });
        // w is three quarters of the screen width; on a 1080 px wide screen it is 810.
        int w=getWindowManager().getDefaultDisplay().getWidth()*3/4;
        listView.setAdapter(adapter);
        // With three or more envelopes, the list height is fixed at 200dp so the rows scroll
        // instead of growing the dialog; shorter lists keep their layout params.
        if (rdModels.size()>=3){
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFuncationHelper.dip2px(this,200)));
        }
        // The header image keeps a 77:32 shape; with w = 810 its height is 810*32/77 = 336 after
        // integer division.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(w,w*32/77));
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redBagDia.dismiss();
            }
        });
        redBagDia.setContentView(view);
        redBagDia.setCanceledOnTouchOutside(false);
        redBagDia.setCancelable(false);
        Window dialogWindow = redBagDia.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Same three-quarter width as w, so the dialog matches its header image.
        lp.width = getWindowManager().getDefaultDisplay().getWidth()*3/4;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialogAmincenter);
    }
    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // Only a failed detail request shows the exception layout; a failed envelope request
        // leaves the page as it is.
        if (actionName.equals("getOrderDetail")){
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getOrderDetail")){
            OrderModel orderModel = (OrderModel) object;
            // A null result leaves the loading layout showing, because hideAll is reached only
            // here.
            if (orderModel!=null){
                dynamicBox.hideAll();
                mOrderModel=orderModel;
                // Copies the order's shop name and id onto the nested shop object, which must not
                // be null at this point.
                mOrderModel.getShop().setName(mOrderModel.getShopname());
                mOrderModel.getShop().setShopid(mOrderModel.getShopid());
                // Builds the logo URL from the image host, the shop logo path and a resize query
                // for a 200x140 fill, with a placeholder while loading.
                ImageViewLoader.loadImage(PaySuccessActivity.this,imgLogo,ApiProvider.IMGHOST+mOrderModel.getShop().getLogo()+"?x-oss-process=image/resize,m_fill,h_140,w_200",R.mipmap.list_item_default);
                tvShopAdd.setText(mOrderModel.getShop().getAddress());
                tvShopName.setText(mOrderModel.getShop().getName());
                tvShopTel.setText(mOrderModel.getShop().getContactnumber());
                tvOrderAmount.setText(mOrderModel.getOrderamount()+"");
                tvBigAmount.setText(mOrderModel.getOrderamount()+"");
                tvRedbag.setText(mOrderModel.getRedenvelopeamount() + "");
                tvAcutalAmount.setText(mOrderModel.getActualamount() + "");
                // An envelope amount of exactly 0 hides both the envelope row and the
                // actual-amount row; any other value shows both.
                if (mOrderModel.getRedenvelopeamount() == 0) {
                    relRedBag.setVisibility(View.GONE);
                    relActualAmount.setVisibility(View.GONE);
                } else {
                    relRedBag.setVisibility(View.VISIBLE);
                    relActualAmount.setVisibility(View.VISIBLE);
                }
                // Division binds before subtraction, so this is order amount minus half the actual
                // amount; for example, 100 and 80 give 100 - 40 = 60.
                double saveAmount=mOrderModel.getOrderamount()-mOrderModel.getActualamount()/2;
                // The "0.00" pattern always prints two decimals, so 60 becomes "60.00".
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                tvSaveAmount.setText(Html.fromHtml("本次消费帮您节省了<font color='#9a54c6'>" + decimalFormat.format(saveAmount) + "</font>元"));
                tvTime.setText(mOrderModel.getCreated_at());
                tvOrderNum.setText(mOrderModel.getOrdernumber());
                // The envelope request is chained after the detail because it needs the order
                // number; the city id comes from preferences and is empty when unset.
                apiProvider.getRedBagList(PreferenceHelper.getString("selectcityid", ""),"order", mOrderModel.getOrdernumber()+"");
            }
        }else if (actionName.equals("getRedBagList")){
            // Unchecked cast; the provider is expected to deliver a list for this action.
            List<RDModel> rdModels= (List<RDModel>) object;
            // An empty list shows no dialog and posts no event. EVENT_REFRESHUSERINFO goes out only
            // together with the dialog.
            if (!rdModels.isEmpty()){
                showRedBagDialog(rdModels);
                EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_REFRESHUSERINFO));
            }
        }
    }
    private class ViewHodler{
        TextView tvAmount,tvDate,tvArea,tvCate,tvMini;
    }
}
