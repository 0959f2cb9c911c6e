/*
 * Shows the details of one paid order, looked up by the order number passed in the launching
 * intent. initData registers for EventBus events and asks ApiProvider for the order detail while
 * DynamicBox shows a loading layout. The reply arrives in handleActionSuccess, which stores it in
 * mOrderModel and fills the shop, amount and comment views. The stored order then drives the click
 * handlers: opening the shop, writing a pending comment, and opening full-screen images from the
 * comment grid. A comment-complete event, or a tap on the DynamicBox layout, requests the order
 * again with the same number.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.OrderModel;
import com.zenvimex.fbw.model.Pic;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.ExpandGridView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PayDetailActivity extends BaseActivity {

    private DynamicBox dynamicBox;
    private ScrollView scrollView;
    private ImageView imgBack;
    private ImageView imgLogo;
    private TextView tvShopName;
    private TextView tvShopAdd;
    private TextView tvShopTel;
    private RelativeLayout relShop;
    private RelativeLayout relActualAmount;
    private RelativeLayout relRedBag;
    private TextView tvOrderAmount;
    private TextView tvTime;
    private TextView tvOrderNum;
    private TextView tvSaveAmount;
    private TextView tvAction;
    private TextView tvBigAmount;
    private TextView tvRedbag;
    private TextView tvAcutalAmount;

    private RelativeLayout relwaitcomment;
    private TextView tvScore;
    private TextView tvCommentcontent;
    private ExpandGridView gridView;
    private LinearLayout lincomment;
    private LinearLayout linContain;
    /**
     * Order number read from the intent extras; every detail request, including retries and event
     * reloads, reuses it.
     */
    private String orderNum;
    private ApiProvider apiProvider;
    /**
     * Last order received from the server; stays null until the first successful reply, so click
     * handlers check it before use.
     */
    private OrderModel mOrderModel;

    private LayoutInflater layoutInflater;
    /**
     * Screen width in pixels; used to size the comment image grid cells.
     */
    private int width;
    /**
     * Pixel count of one dp; spacings and margins are written in dp and multiplied by this.
     */
    private int rate;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_paydetail);
        setContent(R.layout.activity_paydetail);
        imgBack = (ImageView) findViewById(R.id.image_back);
        imgLogo = (ImageView) findViewById(R.id.img_act_paydetail_shopicon);
        relShop = (RelativeLayout) findViewById(R.id.rel_act_paydetail_shop);
        relActualAmount = (RelativeLayout) findViewById(R.id.rel_act_paydetail_orderactualamount);
        relRedBag = (RelativeLayout) findViewById(R.id.rel_act_paydetail_orderredbag);
        tvShopName = (TextView) findViewById(R.id.text_act_paydetail_shopName);
        tvShopAdd = (TextView) findViewById(R.id.text_act_paydetail_shopAdd);
        tvShopTel = (TextView) findViewById(R.id.text_act_paydetail_shopTel);
        tvOrderAmount = (TextView) findViewById(R.id.text_act_paydetail_orderamount);
        tvTime = (TextView) findViewById(R.id.text_act_paydetail_paytime);
        tvOrderNum = (TextView) findViewById(R.id.text_act_paydetail_ordernum);
        tvSaveAmount = (TextView) findViewById(R.id.text_act_paydetail_saveamount);
        tvAction = (TextView) findViewById(R.id.text_act_paydetail_action);
        tvBigAmount = (TextView) findViewById(R.id.text_act_paydetail_bigamount);
        tvScore = (TextView) findViewById(R.id.text_act_paydetail_score);
        tvCommentcontent = (TextView) findViewById(R.id.text_act_paydetail_commentcontent);
        tvAcutalAmount = (TextView) findViewById(R.id.text_act_paydetail_orderactualamount);
        tvRedbag = (TextView) findViewById(R.id.text_act_paydetail_orderredbag);
        gridView = (ExpandGridView) findViewById(R.id.grid_act_paydetail);
        lincomment = (LinearLayout) findViewById(R.id.lin_act_paydetail_comment);
        linContain = (LinearLayout) findViewById(R.id.lin_act_paydetail_contain);
        relwaitcomment = (RelativeLayout) findViewById(R.id.rel_act_paydetail_waitcomment);
        scrollView = (ScrollView) findViewById(R.id.scrollView_act_paydetail);
        // DynamicBox wraps the scroll view so it can swap the content for loading or retry
        // layouts.
        dynamicBox = new DynamicBox(this, scrollView);
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so the comment-complete event only
        // reaches a live screen.
        EventBus.getDefault().register(this);
        // The launching intent must carry extras with "orderNum"; with no extras bundle this line
        // throws.
        orderNum = getIntent().getExtras().getString("orderNum");
        layoutInflater = LayoutInflater.from(this);
        apiProvider = new ApiProvider(this, this);
        apiProvider.getOrderDetail(orderNum);
        dynamicBox.showLoadingLayout();
    }

    @Override
    public void loadDataAndFillView() {
        // initGridView reads rate and width, so these must be set before the first order reply is
        // shown.
        rate = CommonFuncationHelper.dip2px(this,1);
        width = getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayDetailActivity.this.finish();
            }
        });
        relShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shop id comes from the order itself; getShop is checked only so nothing
                // opens for an order without shop data.
                if (mOrderModel != null && mOrderModel.getShop() != null) {
                    Intent intent = new Intent(PayDetailActivity.this, ShopDetailActivity.class);
                    intent.putExtra("shopid", mOrderModel.getShopid());
                    startActivity(intent);
                }
            }
        });
        relwaitcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // comment status 0: waiting for a comment
                if (mOrderModel != null && mOrderModel.getCommentstatus() == 0) {
                    Intent intent = new Intent(PayDetailActivity.this, WriteCommentActivity.class);
                    intent.putExtra("order", mOrderModel);
                    startActivity(intent);
                    // This screen closes after opening the comment editor; after a comment is
                    // written, the comment-complete event can reach another PayDetailActivity that
                    // is still registered.
                    PayDetailActivity.this.finish();
                }
            }
        });
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label holds the expanded or collapsed state: each tap swaps the
                // label and shows or hides the comment block to match.
                if (tvAction.getText().equals("展开")) {
                    lincomment.setVisibility(View.VISIBLE);
                    tvAction.setText("收起");
                } else if (tvAction.getText().equals("收起")) {
                    lincomment.setVisibility(View.GONE);
                    tvAction.setText("展开");
                }
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry path: the same order number is requested again and the loading layout
                // covers the content until the reply.
                apiProvider.getOrderDetail(orderNum);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    /**
     * Sets up a three-column grid of comment pictures, where each string in the list is an image
     * path relative to ApiProvider.IMGHOST.
     */
    private void initGridView(ExpandGridView gridView, final List<String> list){
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(12 * rate);
        gridView.setVerticalSpacing(12 * rate);
        // Cell side in pixels is the screen width minus 72dp, split three ways. Example: width
        // 1080 and rate 3 give (1080 - 216) / 3 = 288 px square cells.
        final int w = (width - 72 * rate) / 3;
        BaseAdapter<String> baseAdapter = new BaseAdapter<String>(list);
        baseAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int index, View conview, ViewGroup mgroup) {
                GridViewHolder gridViewHolder;
                // Rows are recycled: a new row is inflated and sized only when conview is null;
                // otherwise the holder comes back from the view's tag.
                if (conview == null) {
                    gridViewHolder = new GridViewHolder();
                    conview = layoutInflater.inflate(R.layout.item_commentpic_grid, null);
                    gridViewHolder.imageView = (ImageView) conview.findViewById(R.id.img_item_commentlist_gridpic);
                    //高度
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(w, w);
                    conview.setLayoutParams(layoutParams);
                    conview.setTag(gridViewHolder);
                } else {
                    gridViewHolder = (GridViewHolder) conview.getTag();
                }
                // The path is joined to the host with an image-process query asking for a 200 by
                // 200 fill crop; the default mipmap is shown until it loads.
                ImageViewLoader.loadImage(PayDetailActivity.this, gridViewHolder.imageView,
                        ApiProvider.IMGHOST + list.get(index) + "?x-oss-process=image/resize,m_fill,h_200,w_200",
                        R.mipmap.list_item_default);
                return conview;
            }
        });
        gridView.setAdapter(baseAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Builds a fresh Pic list from all the paths on every tap, so the pager gets the
                // whole set and index i picks the one shown first.
                List<Pic> picList=new ArrayList<Pic>();
                for(int j=0;j<list.size();j++){
                    Pic pic=new Pic();
                    pic.setUrl(list.get(j));
                    pic.setDescription("");
                    pic.setName("");
                    picList.add(pic);
                }
                Intent intent = new Intent(PayDetailActivity.this, TouchViewPagerActivity.class);
                intent.putExtra("index", i);
                intent.putExtra("imageList",(Serializable) picList);
                startActivity(intent);
            }
        });
    }

    /**
     * Holds the ImageView of a recycled grid row, stored in the row's tag so findViewById runs
     * only once per row.
     */
    private class GridViewHolder{
        private ImageView imageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventModify event) {
        switch (event.getEventAciton()) {
            // A finished comment reloads the order in place without showing the loading layout.
            case EventModify.EVENT_COMMENTCOMPLETE:
                apiProvider.getOrderDetail(orderNum);
                break;
        }
    }

    @Override
    public void handleActionFinish(String action, Object data) {
        super.handleActionFinish(action, data);

    }


    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        // The action string names the ApiProvider request that produced this reply.
        if (action.equals("getOrderDetail")) {
            OrderModel orderModel = (OrderModel) data;
            // A null reply leaves the loading layout up and keeps any earlier order in place.
            if (orderModel != null) {
                dynamicBox.hideAll();
                mOrderModel = orderModel;
                // The shop object is filled with the order's shop name and id, so this step relies
                // on getShop() returning an object.
                mOrderModel.getShop().setName(mOrderModel.getShopname());
                mOrderModel.getShop().setShopid(mOrderModel.getShopid());
                ImageViewLoader.loadImage(this, imgLogo, ApiProvider.IMGHOST + mOrderModel.getShop().getLogo() + "?x-oss-process=image/resize,m_fill,h_140,w_200");
                tvShopAdd.setText(mOrderModel.getShop().getAddress());
                tvShopName.setText(mOrderModel.getShop().getName());
                tvShopTel.setText(mOrderModel.getShop().getContactnumber());
                tvOrderAmount.setText("" + mOrderModel.getOrderamount());
                tvTime.setText(mOrderModel.getCreated_at());
                tvOrderNum.setText(mOrderModel.getOrdernumber());
                tvBigAmount.setText("" + mOrderModel.getOrderamount());
                tvRedbag.setText("" + mOrderModel.getRedenvelopeamount());
                tvAcutalAmount.setText("" + mOrderModel.getActualamount());
                // A red-envelope amount of zero hides both the red-envelope row and the
                // actual-amount row; any other value shows both.
                if (mOrderModel.getRedenvelopeamount() == 0) {
                    relRedBag.setVisibility(View.GONE);
                    relActualAmount.setVisibility(View.GONE);
                } else {
                    relRedBag.setVisibility(View.VISIBLE);
                    relActualAmount.setVisibility(View.VISIBLE);
                }
                double saveAmount = mOrderModel.getOrderamount() - mOrderModel.getActualamount() / 2;
                tvSaveAmount.setText(Html.fromHtml("本次消费帮您节省了<font color='#9a54c6'>" + saveAmount
                        + "</font>元"));

                // comment status 1: commented, 2: no comment possible, otherwise waiting for a comment
                if (mOrderModel.getCommentstatus() == 1) {
                    linContain.setVisibility(View.VISIBLE);
                    relwaitcomment.setVisibility(View.GONE);
                    tvScore.setVisibility(View.VISIBLE);
                    tvAction.setVisibility(View.VISIBLE);
                    tvCommentcontent.setVisibility(View.VISIBLE);
                    tvScore.setText("" + mOrderModel.getComment().getScore());
                    tvCommentcontent.setText(mOrderModel.getComment().getContent());
                    List<String> list = new ArrayList<String>();
                    // The picture field is a comma-separated list of paths. Null or empty gives an
                    // empty grid; for example "a.jpg,b.jpg" splits into two cells.
                    if (mOrderModel.getComment().getPicture() != null && !mOrderModel.getComment().getPicture().equals("")) {
                        String[] pics = mOrderModel.getComment().getPicture().split(",");
                        for (int i = 0; i < pics.length; i++) {
                            list.add(pics[i]);
                        }
                    }
                    // A new adapter is built on every reply, so a reload after commenting replaces
                    // the earlier grid contents.
                    initGridView(gridView,list);
                } else if (mOrderModel.getCommentstatus() == 2) {
                    // Status 2 hides both the comment block and the write-comment row.
                    linContain.setVisibility(View.GONE);
                    relwaitcomment.setVisibility(View.GONE);
                } else {
                    linContain.setVisibility(View.GONE);
                    relwaitcomment.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
