/*
 * Shows one shop's detail page: the shop id arrives as the "shopid" intent extra,
 * loadDataAndFillView asks ApiProvider for the detail, and the reply comes back through
 * handleActionSuccess or handleActionError, matched by action name. A successful "getShopDetail"
 * stores the shop in mShop, records it in browse history, fills every view and rebuilds the goods
 * list and the photo gallery list that the image taps open. The click listeners dial numbers, open
 * the map, comments, calendar, pay and nearby shops, and run collection, subscribe and pay behind
 * BussinessHelper.loginVerify. Collection and share stay disabled until mShop is set, and a
 * collection or subscribe request reports back through the same two handlers.
 */
package com.zenvimex.fbw.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.BussinessHelper;
import com.zenvimex.fbw.model.Pic;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.ExpandableTextView;
import com.zenvimex.fbw.view.HorizontalListView;
import com.zenvimex.fbw.view.MyScollview;
import com.zenvimex.fbw.view.RatingView;
import com.zenvimex.fbw.view.guideview.GuideView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商家详情
 */
public class ShopDetailActivity extends BaseActivity {

    private ImageView imgback, imgshare, imgCollection;//返回分享收藏按钮
    private RelativeLayout relLocation, relComment, relHotLine,
            relFBNotSet;//相关点击按钮
    private RelativeLayout relCommentPoint;//评论时间地点综合点击
    private RelativeLayout relPay;//去买单
    private RelativeLayout relFBCalendar; //翻倍日历
    private RelativeLayout relSubScribe; //订阅
    private RelativeLayout relShopImg; //商铺广告图
    private RelativeLayout relCallShop;//电话号码

    private TextView tvShopName;//商铺名称
    private TextView tvCommentpoint; //商铺综合评分
    private TextView tvAdd; //商铺地址
    private TextView tvCommentCnt;//商铺评论次数
    private TextView tvOrderCnt;//商铺订单次数
    private TextView tvNextEvent;//翻倍日期
    private RatingView ratingView; //星星评分
    private LinearLayout linDesc; //描述布局
    private ExpandableTextView expandableDesc; //描述
    private LinearLayout linFBSet, linnearlyShop;//翻倍设置标题行,附近商家
    private RelativeLayout relBoxParent;
    private LinearLayout linOpeningTime; //营业时间

    private RelativeLayout relShopOne, relShopTwo; //附近的店
    private ImageView imgShop, imgNearShopOne, imgNearShopTwo;//店照片 左店照片 右店照片
    private TextView tvShopOneName, tvShopTwoName, tvImgCnt;//左店名称 右店名称 M张图片
    private TextView tvTagPayRange, tvTagReceipt, tvTagOther, tvTagTips;//支付范围 发票 其他 提示 的标签
    private TextView tvPayRange, tvReceipt, tvOther, tvTips, tvOpeningTime;//支付范围 发票 其他 提示 营业时间
    private MyScollview scollview;//滚动视图

    private HorizontalListView horListView; //商品相册

    private ApiProvider apiProvider;
    private DBProvider dbProvider;

    /**
     * Null until a "getShopDetail" reply succeeds; it is then replaced by each later successful
     * reply, including a retry from the exception layout.
     */
    private Shop mShop;

    /**
     * Read once from the intent in initData and reused for every request, for share links and for
     * the extras passed to the comment list and calendar screens.
     */
    private String shopid;

    /**
     * Height in pixels of one goods item, from 150dp; the item width is derived from it at a 6:5
     * ratio.
     */
    private int h;//商品相册horlistview的高度
    /**
     * Screen width in pixels, used to size the banner image to a 2:1 box.
     */
    private int width;

    /**
     * Gallery list handed to TouchViewPagerActivity: the logo first, then the shop photos, then
     * the goods pictures, in that order, so that a tapped item's index can be computed from the
     * list sizes.
     */
    private List<Pic> picList = new ArrayList<>();//照片list
    /**
     * Backing list of goodAdapter; it is cleared and refilled in place, never replaced, so the
     * adapter keeps pointing at the same list and only needs notifyDataSetChanged.
     */
    private List<Pic> goods = new ArrayList<>();//商品展示list

    private BaseAdapter<Pic> goodAdapter; //商品展示adapter

    private LayoutInflater layoutInflater;

    /**
     * Overlay inside relBoxParent: showLoadingLayout while a detail request runs, hideAll on
     * success, showExceptionLayout on failure, and its click listener sends the request again.
     */
    private DynamicBox dynamicBox;

    /**
     * Kept as a field because the guide's own click listener has to reach it to hide it.
     */
    private GuideView gv_calender; //翻倍引导

    /**
     * Pattern "0.0" prints exactly one decimal, so a mark of 8 shows as "8.0" and 8.66 as "8.7".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Reloaded on every onResume from the stored "UID", so a login made on another screen is
     * picked up on return; the "checkPayPwd" success branch reads its balance.
     */
    private User mUser;

    @Override
    public void initViewFromXML() {
        // The stock title bar and status bar are hidden so the custom titlebar_shopdetail layout
        // with back, share and collection icons can sit over a transparent status bar.
        hideBackTitleBar();
        hideBackStatuBar();
        setFrontStatuColor(R.color.colortransp);
        setTitelBar(R.layout.titlebar_shopdetail);
        setContent(R.layout.activity_shopdetail);

        imgback = (ImageView) findViewById(R.id.image_back);
        imgshare = (ImageView) findViewById(R.id.image_share);
        imgCollection = (ImageView) findViewById(R.id.image_collection);
        imgShop = (ImageView) findViewById(R.id.img_act_shopdetail_shopimg);
        imgNearShopOne = (ImageView) findViewById(R.id.img_act_shopdetail_nearlyshopone);
        imgNearShopTwo = (ImageView) findViewById(R.id.img_act_shopdetail_nearlyshoptwo);

        ratingView = (RatingView) findViewById(R.id.ratingview_act_shopdetail);
        scollview = (MyScollview) findViewById(R.id.scrollView_act_shopdetail);
        relLocation = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_location);
        relCallShop = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_callshop);
        relComment = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_comment);
        relShopImg = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_shopimg);
        relHotLine = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_hotline);
        relCommentPoint = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_commentpoint);
        relShopOne = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_nearlyshopone);
        relShopTwo = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_nearlyshoptwo);
        relFBCalendar = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_fbcalendar);
        relPay = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_pay);
        relSubScribe = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_subscribe);
        relFBNotSet = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_fbnoset);
        relBoxParent = (RelativeLayout) findViewById(R.id.rel_act_shopdetail_dybox);

        linOpeningTime = (LinearLayout) findViewById(R.id.lin_act_shopdetail_openingtime);
        linDesc = (LinearLayout) findViewById(R.id.lin_act_shopdetail_desc);
        linnearlyShop = (LinearLayout) findViewById(R.id.lin_act_shopdetail_nearlyshop);
        linFBSet = (LinearLayout) findViewById(R.id.lin_act_shopdetail_fbset);

        tvShopName = (TextView) findViewById(R.id.text_act_shopdetail_shopname);
        tvOrderCnt = (TextView) findViewById(R.id.text_act_shopdetail_ordercnt);
        tvCommentpoint = (TextView) findViewById(R.id.text_act_shopdetail_commentmark);
        tvAdd = (TextView) findViewById(R.id.text_act_shopdetail_add);
        tvCommentCnt = (TextView) findViewById(R.id.text_act_shopdetail_commentcnt);
        tvNextEvent = (TextView) findViewById(R.id.text_act_shopdetail_nextevent);
        tvTagPayRange = (TextView) findViewById(R.id.text_act_shopdetail_payrange_tag);
        tvTagReceipt = (TextView) findViewById(R.id.text_act_shopdetail_receipt_tag);
        tvTagOther = (TextView) findViewById(R.id.text_act_shopdetail_other_tag);
        tvTagTips = (TextView) findViewById(R.id.text_act_shopdetail_tips_tag);
        tvPayRange = (TextView) findViewById(R.id.text_act_shopdetail_payrange);
        tvReceipt = (TextView) findViewById(R.id.text_act_shopdetail_receipt);
        tvOther = (TextView) findViewById(R.id.text_act_shopdetail_other);
        tvTips = (TextView) findViewById(R.id.text_act_shopdetail_tips);
        tvOpeningTime = (TextView) findViewById(R.id.text_act_shopdetail_openingtime);
        expandableDesc = (ExpandableTextView) findViewById(R.id.text_act_shopdetail_desc);
        tvShopOneName = (TextView) findViewById(R.id.text_act_shopdetail_nearlyshopone);
        tvShopTwoName = (TextView) findViewById(R.id.text_act_shopdetail_nearlyshoptwo);
        tvImgCnt = (TextView) findViewById(R.id.text_act_shopdetail_imgcnt);
        horListView = (HorizontalListView) findViewById(R.id.horlist_act_shopdetail);

        // Built after relBoxParent is found, since the box attaches its loading and exception
        // layouts to that parent.
        dynamicBox = new DynamicBox(this, relBoxParent);
    }

    @Override
    public void initData() {
        apiProvider = new ApiProvider(this, this);
        dbProvider = DBProvider.getinstance(this);
        // The launching intent must carry a "shopid" string extra; nearby-shop taps in this class
        // start a new instance with exactly that extra.
        shopid = getIntent().getExtras().getString("shopid");
        layoutInflater = LayoutInflater.from(this);
        // Converts 150dp to pixels for the current density, e.g. 450px on a 3x screen, which makes
        // each goods item 540 by 450 pixels.
        h = CommonFuncationHelper.dip2px(this, 150.0F);
        width = getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUser = dbProvider.getUser(PreferenceHelper.getString("UID", ""));
    }

    /**
     * Relies on initData having already set apiProvider, shopid, layoutInflater, h and width; it
     * sends the request first and then prepares the views, and the reply fills them later through
     * handleActionSuccess.
     */
    @Override
    public void loadDataAndFillView() {
        apiProvider.getShopDetail(shopid);
        dynamicBox.showLoadingLayout();
        // Only schedules the check; by the time it runs, a fast reply may already have changed the
        // calendar row's visibility.
        showGuider();
        // Both buttons read mShop, so they stay disabled until a successful detail reply enables
        // them.
        imgCollection.setEnabled(false);
        imgshare.setEnabled(false);
        // Banner height is half the screen width, e.g. 1080px wide gives a 1080 by 540 box.
        relShopImg.setLayoutParams(new LinearLayout.LayoutParams(width, width / 2));
        // The adapter is built once over the goods field; later replies only refill that list.
        goodAdapter = new BaseAdapter<Pic>(goods);
        goodAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                // 每次都重新创建条目视图
                if (true) {
                    viewHolder = new ViewHolder();
                    convertView = layoutInflater.inflate(R.layout.item_good_horlistview, null);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_item_goods);
                    viewHolder.textView = (TextView) convertView.findViewById(R.id.text_item_goods);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Integer arithmetic multiplies before dividing, so h of 450 gives a width of 540
                // with no rounding loss from 6/5.
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(h * 6 / 5, h);
                convertView.setLayoutParams(param);
                viewHolder.textView.setText(goods.get(position).getName());
                // The query string asks the image host for a 300 by 200 fill-resized copy; a
                // default picture shows while loading or on failure.
                ImageViewLoader.loadImage(ShopDetailActivity.this, viewHolder.imageView,
                        ApiProvider.IMGHOST + goods.get(position).getUrl() + "?x-oss-process=image/resize,m_fill,h_200,w_300",
                        R.mipmap.list_item_default);
                return convertView;
            }
        });
        horListView.setAdapter(goodAdapter);
    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        relHotLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(ShopDetailActivity.this, "ShopDetailhotLine", null, 0);
                Intent intent1 = new Intent(Intent.ACTION_DIAL);
                // Dials a fixed hotline number, independent of the shop shown; ACTION_DIAL only
                // opens the dialer and places no call.
                Uri data = Uri.parse("tel:" + "4000000000");
                intent1.setData(data);
                startActivity(intent1);
            }
        });
        imgCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle runs only after the login check succeeds; the icon is switched at
                // once, while mShop's status is flipped only when the server reply succeeds, and
                // the error handler puts the icon back.
                BussinessHelper.loginVerify(ShopDetailActivity.this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // Status 1 means already collected, so a tap sends "0" to remove it; any
                        // other value sends "1" to add it.
                        if (mShop.getCollectionstatus() == 1) {
                            apiProvider.shopCollection(mShop.getShopid(), "0");
                            imgCollection.setImageResource(R.mipmap.shop_collection_empty_w);
                            MobclickAgent.onEventValue(ShopDetailActivity.this, "ShopCollectionq", null, 0);
                        } else {
                            apiProvider.shopCollection(mShop.getShopid(), "1");
                            imgCollection.setImageResource(R.mipmap.shop_collection_enter_w);
                            MobclickAgent.onEventValue(ShopDetailActivity.this, "ShopCollections", null, 0);
                        }
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }
        });
        imgshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
                MobclickAgent.onEventValue(ShopDetailActivity.this, "ShopDetailShare", null, 0);
            }
        });
        relComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(ShopDetailActivity.this, "ShopDetailComment", null, 0);
                Intent intent2 = new Intent(ShopDetailActivity.this, CommentListActivity.class);
                intent2.putExtra("shopid", shopid);
                startActivity(intent2);
            }
        });

        relCallShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(ShopDetailActivity.this, "ShopDetailCallShop", null, 0);
                // An empty or null contact number makes the tap do nothing beyond the analytics
                // event.
                if (!TextUtils.isEmpty(mShop.getContactnumber())) {
                    Intent intent1 = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + mShop.getContactnumber());
                    intent1.setData(data);
                    startActivity(intent1);
                }
            }
        });

        relLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole Shop object goes to the map screen as an extra, so nothing opens
                // before the detail has loaded.
                if (mShop != null) {
                    MobclickAgent.onEventValue(ShopDetailActivity.this, "ShopDetailMap", null, 0);
                    Intent intent = new Intent(ShopDetailActivity.this, MapActivity.class);
                    intent.putExtra("shop", mShop);
                    startActivity(intent);
                }
            }
        });

        relShopOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each nearby-shop tap opens another instance of this activity with that shop's
                // id, stacking detail pages.
                if (mShop.getNearshop().get(0) != null) {
                    MobclickAgent.onEventValue(ShopDetailActivity.this, "ShopDetailShopOne", null, 0);
                    Intent intent = new Intent(ShopDetailActivity.this, ShopDetailActivity.class);
                    intent.putExtra("shopid", mShop.getNearshop().get(0).getShopid());
                    startActivity(intent);
                }
            }
        });
        relShopTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShop.getNearshop().get(1) != null) {
                    MobclickAgent.onEventValue(ShopDetailActivity.this, "ShopDetailShopTwo", null, 0);
                    Intent intent = new Intent(ShopDetailActivity.this, ShopDetailActivity.class);
                    intent.putExtra("shopid", mShop.getNearshop().get(1).getShopid());
                    startActivity(intent);
                }
            }
        });
        relFBCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(ShopDetailActivity.this, "ShopDetailFBCalendar", null, 0);
                Intent intent = new Intent(ShopDetailActivity.this, FBCalendarActivity.class);
                intent.putExtra("shopid", shopid);
                startActivity(intent);
            }
        });
        relSubScribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BussinessHelper.loginVerify(ShopDetailActivity.this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        showSubscribe();
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }
        });
        relPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BussinessHelper.loginVerify(ShopDetailActivity.this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        MobclickAgent.onEventValue(ShopDetailActivity.this, "ShopDetailPay", null, 0);
                        Intent intent = new Intent(ShopDetailActivity.this, PayAmountActivity.class);
                        intent.putExtra("shop", mShop);
                        startActivity(intent);
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }
        });
        scollview.setOnScrollListener(new MyScollview.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldxX, int oldY) {

            }
        });
        imgShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopDetailActivity.this, TouchViewPagerActivity.class);
                intent.putExtra("index", 0);
                // The tapped banner is the logo, which is always element 0 of picList, so the
                // gallery opens at index 0.
                intent.putExtra("imageList", (Serializable) picList);
                startActivity(intent);
            }
        });
        horListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopDetailActivity.this, TouchViewPagerActivity.class);
                // picList holds the logo, then the photos, then the goods, so goods item n sits at
                // photos + n + 1; with 3 photos, tapping goods item 2 opens index 6, which is that
                // goods picture.
                intent.putExtra("index", mShop.getPhotos().size() + position + 1);
                intent.putExtra("imageList", (Serializable) picList);
                startActivity(intent);
            }
        });
        // Retry from the exception layout repeats the same request; a later success fills the
        // whole page again.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiProvider.getShopDetail(shopid);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    /**
     * 显示日历引导
     */
    public void showGuider() {
        // Runs once, one second after the page starts loading; the guide appears only if the
        // calendar row is visible at that moment and the "guide_shop" preference is still true,
        // which is its default when unset.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (relFBCalendar.getVisibility() == View.VISIBLE && PreferenceHelper.getBoolean("guide_shop", true)) {
                    View view = layoutInflater.inflate(R.layout.layout_guide_shop, null);
                    gv_calender = new GuideView.Builder(ShopDetailActivity.this)
                            .setTargetView(relFBCalendar)
                            .setHintView(view)
                            .setHintViewDirection(GuideView.DIRECTION_TOP)
                            .setTransparentMargin(0)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gv_calender.hide();
                                    // Storing false stops the guide from showing on any later
                                    // visit.
                                    PreferenceHelper.putBoolean("guide_shop", false);
                                }
                            })
                            .create();
                    gv_calender.show();
                }
            }
        }, 1000);
    }

    /**
     * 显示订阅
     */
    private void showSubscribe() {
        // The dialog is shown before its content view is set; its window is then pinned to the
        // bottom at full screen width with a slide animation.
        final Dialog subscribeDailog = new Dialog(this, R.style.Dialog);
        subscribeDailog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_subscribe, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_subscribe_title);
        TextView tvmsg = (TextView) view.findViewById(R.id.dialog_subscribe_message);
        TextView tvnegative = (TextView) view.findViewById(R.id.dialog_subscribe_negativeButton);
        TextView tvpositive = (TextView) view.findViewById(R.id.dialog_subscribe_positiveButton);
        tvTitle.setText(mShop.getName());
        // The text uses mShop's address and next doubling date, so it is only valid once the
        // detail has loaded.
        tvmsg.setText("地址:" + mShop.getAddress() + "\u00a0\n商家将于翻倍日 "
                + mShop.getNextevent() + " 支持翻贝网买单，添加订阅提醒，翻贝网提前短信通知您。");
        tvnegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeDailog.dismiss();
            }
        });
        tvpositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(ShopDetailActivity.this, "ShopDetailSubscribe", null, 0);
                // Subscribes with flag "1" for the shop's next doubling date; the outcome is
                // reported by a toast from the "shopSubscribe" branch of the result handlers.
                apiProvider.shopSubscribe(mShop.getShopid(), "1", mShop.getNextevent());
                subscribeDailog.dismiss();
            }
        });
        subscribeDailog.setContentView(view);
        Window dialogWindow = subscribeDailog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialogAminbottom);
    }

    /**
     * 分享弹窗
     */
    public void showShareDialog() {
        // Same bottom full-width dialog setup as the subscribe dialog; each option shares and then
        // dismisses.
        final Dialog shareDailog = new Dialog(this, R.style.Dialog);
        shareDailog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        LinearLayout wechatLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_share_wechat);
        LinearLayout firendLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_share_friends);
        TextView cancleTv = (TextView) view.findViewById(R.id.text_dialog_share_cancle);
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a web page built from H5HOST plus the shop path and this shopid, with the
                // logo from IMGHOST as the thumbnail and the address appended to a fixed message.
                shareWechatWeb(mShop.getName(), "使用翻贝网消费买单，帮你省一半的钱\n" + mShop.getAddress(),
                        ApiProvider.IMGHOST + mShop.getLogo(), ApiProvider.H5HOST + "/mobile/shop/get?shopid=" + shopid);
                shareDailog.dismiss();
            }
        });
        firendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWechatMomentsWeb(mShop.getName(), "使用翻贝网消费买单，帮你省一半的钱\n" + mShop.getAddress(),
                        ApiProvider.IMGHOST + mShop.getLogo(), ApiProvider.H5HOST + "/mobile/shop/get?shopid=" + shopid);
                shareDailog.dismiss();
            }
        });
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDailog.dismiss();
            }
        });
        shareDailog.setContentView(view);
        Window dialogWindow = shareDailog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialogAminbottom);
    }

    /**
     * Called with the action name of a failed request; getShopDetail swaps in the retryable
     * exception layout, collection restores the icon, subscribe shows a toast.
     */
    @Override
    public void handleActionError(String actionName, Object data) {
        super.handleActionError(actionName, data);
        if (actionName.equals("getShopDetail")) {
            dynamicBox.showExceptionLayout();
        } else if (actionName.equals("shopCollection")) {
            // The status is flipped only on success, so here it still holds the value from before
            // the request and picks the matching failure message and the icon to restore.
            if (mShop.getCollectionstatus() == 1) {
                showToast("取消收藏失败");
                imgCollection.setImageResource(R.mipmap.shop_collection_enter_w);
            } else {
                showToast("收藏失败");
                imgCollection.setImageResource(R.mipmap.shop_collection_empty_w);
            }
        } else if (actionName.equals("shopSubscribe")) {
            showToast("订阅失败");
        }
    }

    /**
     * Dispatches on the action name of a completed request; only "getShopDetail" receives a Shop
     * as data, while the other branches use the data of no request and only update state or show a
     * toast.
     */
    @Override
    public void handleActionSuccess(String actionName, Object data) {
        super.handleActionSuccess(actionName, data);
        // Flips the local status only now, so the next tap sends the opposite flag; a failed
        // request leaves it unchanged.
        if (actionName.equals("shopCollection")) {
            if (mShop.getCollectionstatus() == 1) {
                mShop.setCollectionstatus(0);
                showToast("取消收藏");
            } else {
                mShop.setCollectionstatus(1);
                showToast("收藏成功");
            }
        } else if (actionName.equals("shopSubscribe")) {
            showToast("订阅成功");
        } else if (actionName.equals("checkPayPwd")) {
            //校验支付密码成功
            Intent intent = new Intent(ShopDetailActivity.this, PayCodeActivity.class);
            // The balance is passed as a string built by concatenating with "", and mUser comes
            // from the last onResume.
            intent.putExtra("blance", mUser.getBalance() + "");
            startActivity(intent);

        } else if (actionName.equals("getShopDetail")) {
            // A null Shop leaves the loading layout in place and changes nothing, so the user must
            // use the box's retry.
            Shop shop = (Shop) data;
            if (shop != null) {
                dynamicBox.hideAll();
                imgCollection.setEnabled(true);
                imgshare.setEnabled(true);
                // Every successful load, including a retry, adds the shop to browse history.
                dbProvider.addBrowseHistory(shop);
                mShop = shop;
                tvShopName.setText(mShop.getName());
                tvAdd.setText(mShop.getAddress());
                tvCommentCnt.setText(mShop.getCommentnumber() + "次评价");
                // The mark is on a ten-point scale shown with one decimal, while the rating view
                // gets half of it, so 8.6 displays "8.6" and 4.3 stars.
                tvCommentpoint.setText("" + decimalFormat.format(mShop.getCommentmark()));
                tvOpeningTime.setText(mShop.getBusinesshours());
                ratingView.setRating(mShop.getCommentmark() / 2.0F);

                // A null or empty description hides the whole block instead of showing an empty
                // expandable text.
                if (mShop.getDescription() == null || mShop.getDescription().equals("")) {
                    linDesc.setVisibility(View.GONE);
                } else {
                    linDesc.setVisibility(View.VISIBLE);
                    expandableDesc.setText(mShop.getDescription());
                }
                if (mShop.getOrdernumber() == 0) {
                    tvOrderCnt.setVisibility(View.GONE);
                } else {
                    tvOrderCnt.setVisibility(View.GONE);
                }
                // This block and the three after it follow one rule: an empty field hides both its
                // label and its value, otherwise the value is set and both are shown.
                if (TextUtils.isEmpty(mShop.getPayinfo())) {
                    tvTagPayRange.setVisibility(View.GONE);
                    tvPayRange.setVisibility(View.GONE);
                } else {
                    tvPayRange.setText(mShop.getPayinfo());
                    tvTagPayRange.setVisibility(View.VISIBLE);
                    tvPayRange.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(mShop.getContent())) {
                    tvTagOther.setVisibility(View.GONE);
                    tvOther.setVisibility(View.GONE);
                } else {
                    tvOther.setText(mShop.getContent());
                    tvTagOther.setVisibility(View.VISIBLE);
                    tvOther.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(mShop.getInvoice())) {
                    tvTagReceipt.setVisibility(View.GONE);
                    tvReceipt.setVisibility(View.GONE);
                } else {
                    tvReceipt.setText(mShop.getInvoice());
                    tvTagReceipt.setVisibility(View.VISIBLE);
                    tvReceipt.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(mShop.getTips())) {
                    tvTagTips.setVisibility(View.GONE);
                    tvTips.setVisibility(View.GONE);
                } else {
                    tvTips.setText(mShop.getTips());
                    tvTagTips.setVisibility(View.VISIBLE);

                    tvTips.setVisibility(View.VISIBLE);
                }

                // Only sizes 0, 1 and 2 are handled; with one nearby shop the second slot is
                // INVISIBLE rather than GONE, so the first keeps its place in the row, and a
                // longer list matches no branch and leaves these views as they were.
                if (mShop.getNearshop().size() == 0) {//无附近店铺
                    linnearlyShop.setVisibility(View.GONE);
                } else if (mShop.getNearshop().size() == 1) {//有一个附近店铺
                    linnearlyShop.setVisibility(View.VISIBLE);
                    relShopOne.setVisibility(View.VISIBLE);
                    relShopTwo.setVisibility(View.INVISIBLE);
                    ImageViewLoader.loadImage(ShopDetailActivity.this, imgNearShopOne, ApiProvider.IMGHOST + mShop.getNearshop().get(0).getLogo());
                    tvShopOneName.setText(mShop.getNearshop().get(0).getName());
                } else if (mShop.getNearshop().size() == 2) {//有俩个附近店铺
                    linnearlyShop.setVisibility(View.VISIBLE);
                    relShopOne.setVisibility(View.VISIBLE);
                    relShopTwo.setVisibility(View.VISIBLE);
                    ImageViewLoader.loadImage(ShopDetailActivity.this, imgNearShopOne, ApiProvider.IMGHOST + mShop.getNearshop().get(0).getLogo());
                    tvShopOneName.setText(mShop.getNearshop().get(0).getName());
                    ImageViewLoader.loadImage(ShopDetailActivity.this, imgNearShopTwo, ApiProvider.IMGHOST + mShop.getNearshop().get(1).getLogo());
                    tvShopTwoName.setText(mShop.getNearshop().get(1).getName());
                }
                //当晚有翻倍
                if (mShop.getNightevent() == 1) {
                    // The checks run in order, so an evening event wins over a same-day event,
                    // which wins over a next date; both current-event cases show pay and hide
                    // subscribe.
                    linFBSet.setVisibility(View.VISIBLE);
                    relFBNotSet.setVisibility(View.GONE);
                    relPay.setVisibility(View.VISIBLE);
                    relSubScribe.setVisibility(View.GONE);
                    //今天有翻倍
                } else if (mShop.getTodayevent() == 1) {
                    linFBSet.setVisibility(View.VISIBLE);
                    relFBNotSet.setVisibility(View.GONE);
                    relPay.setVisibility(View.VISIBLE);
                    relSubScribe.setVisibility(View.GONE);
                } else if (mShop.getNextevent().equals("0000-00-00")) {//无翻倍
                    linFBSet.setVisibility(View.GONE);
                    relFBNotSet.setVisibility(View.VISIBLE);
                } else {//不在翻倍期内 但是有最近翻倍日期
                    // With only a future date, pay is hidden and subscribe offered instead, with
                    // the date shown under its label.
                    linFBSet.setVisibility(View.VISIBLE);
                    relFBNotSet.setVisibility(View.GONE);
                    relPay.setVisibility(View.GONE);
                    relSubScribe.setVisibility(View.VISIBLE);
                    tvNextEvent.setText("最近翻倍日\n" + mShop.getNextevent());
                }
                // The icon follows the server status on every load, overriding any switch left
                // from an earlier tap.
                if (mShop.getCollectionstatus() == 1) {
                    imgCollection.setImageResource(R.mipmap.shop_collection_enter_w);
                } else {
                    imgCollection.setImageResource(R.mipmap.shop_collection_empty_w);
                }
                ImageViewLoader.loadImage(this, imgShop, ApiProvider.IMGHOST + mShop.getLogo(),
                        R.mipmap.list_item_default);
                // The count covers photos, goods pictures and the logo, the same items as picList;
                // 3 photos and 2 goods give "6张图", since the int sum is computed before the text
                // is appended. With no shop photos the count is hidden even if goods exist.
                if (mShop.getPhotos().isEmpty()) {
                    tvImgCnt.setVisibility(View.GONE);
                } else {
                    tvImgCnt.setText(mShop.getPhotos().size() +
                            mShop.getGoodsphotos().size() + 1 + "张图");
                    tvImgCnt.setVisibility(View.VISIBLE);
                }

                // Refilled before the adapter is notified so the horizontal list redraws from the
                // new goods.
                goods.clear();
                goods.addAll(mShop.getGoodsphotos());
                if (goods.isEmpty()) {
                    horListView.setVisibility(View.GONE);
                } else {
                    horListView.setVisibility(View.VISIBLE);
                }
                goodAdapter.notifyDataSetChanged();
                // Rebuilt from scratch on each successful load so a retry does not append
                // duplicates.
                picList.clear();
                List<Pic> shoppics = new ArrayList<>();
                // Gallery entry for the logo, with empty name and description, so the banner tap
                // at index 0 opens it.
                Pic mp = new Pic();
                mp.setName("");
                mp.setDescription("");
                mp.setUrl(mShop.getLogo());
                picList.add(mp);
                for (int i = 0; i < mShop.getPhotos().size(); i++) {
                    Pic m = new Pic();
                    m.setName("");
                    m.setDescription("");
                    m.setUrl(mShop.getPhotos().get(i));
                    shoppics.add(m);
                }
                // Photos are added before goods; the index computed in the goods item click
                // depends on this order.
                picList.addAll(shoppics);
                picList.addAll(goods);
            }
        }
    }

    /**
     * Adds nothing to the base handling; per-action results are handled in the success and error
     * methods.
     */
    @Override
    public void handleActionFinish(String actionName, Object data) {
        super.handleActionFinish(actionName, data);
    }

    /**
     * Holds the image and caption of one goods item, attached to its view through setTag.
     */
    private class ViewHolder {
        private ImageView imageView;
        private TextView textView;
    }

}
