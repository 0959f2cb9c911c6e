/*
 * Shows the wallet screen: the user's balance, a badge with the number of orders waiting for a
 * comment, and a two-page ViewPager switched either by swiping or by tapping the two tab headers.
 * The user comes from the local database, keyed by the "UID" preference. If no cached user exists,
 * it is requested through ApiProvider while a loading layout shows. The reply comes back through
 * handleActionSuccess or handleActionError, and success also caches the user. The balance and
 * badge are refreshed again on resume and when an EventBus message reports that user info finished
 * loading.
 */
package com.zenvimex.fbw.fragment;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.activity.ChargeActivity;
import com.zenvimex.fbw.activity.GeneralWebActivity;
import com.zenvimex.fbw.activity.PayWaySelectActivity;
import com.zenvimex.fbw.adapter.FragmentViewPagerAdapter;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.guideview.GuideView;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.helps.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WalletFragment extends LazyFragment {

    private ApiProvider apiProvider;
    private DBProvider dbProvider;

    private TextView tvPaylife;
    private LinearLayout linBoxParent;
    private View statbar;
    private TextView tvTabPay;
    private TextView tvTabCharge;
    private View lineTabPay;
    private View lineTabCharge;
    private TextView tvBalance;
    private TextView tvBadge;
    private LinearLayout linPay;
    private LinearLayout linCharge;
    private RelativeLayout relTabPay;
    private RelativeLayout relTabCharge;

    private User mUser;
    private ViewPager viewPager;
    /**
     * Pages of the ViewPager in position order; selectPayTab and selectChargeTab hard-code
     * position 0 and position 1, so the add order in loadDataAndFillView must match them.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentViewPagerAdapter fragmentAdapter;
    private GuideView gv_pay;
    private GuideView gv_charge;
    /**
     * Overlays loading and error layouts on linBoxParent; tapping it retries the user lookup
     * through the listener set in initListener.
     */
    private DynamicBox dynamicBox;
    private LayoutInflater layoutInflater;

    @Override
    public void initViewFromXML() {
        // Views are looked up through getView(), so this needs the layout that initData passes to
        // setContent.
        statbar = getView().findViewById(R.id.top_statbar);
        lineTabCharge = getView().findViewById(R.id.line_frg_wallet_tabcharge);
        lineTabPay = getView().findViewById(R.id.line_frg_wallet_tabpay);
        tvPaylife = (TextView) getView().findViewById(R.id.text_frg_wallet_paylife);
        tvBalance = (TextView) getView().findViewById(R.id.text_frg_wallet_balance);
        tvTabPay = (TextView) getView().findViewById(R.id.text_frg_wallet_tabpay);
        tvTabCharge = (TextView) getView().findViewById(R.id.text_frg_wallet_tabcharge);
        tvBadge = (TextView) getView().findViewById(R.id.text_frg_wallet_tabcharge_badge);
        linPay = (LinearLayout) getView().findViewById(R.id.lin_frg_wallet_pay);
        linCharge = (LinearLayout) getView().findViewById(R.id.lin_frg_wallet_charge);
        linBoxParent = (LinearLayout) getView().findViewById(R.id.lin_frg_wallet_boxparent);
        relTabCharge = (RelativeLayout) getView().findViewById(R.id.rel_frg_wallet_tab_charge);
        relTabPay = (RelativeLayout) getView().findViewById(R.id.rel_frg_wallet_tab_pay);
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager_frg_wallet);

        // The status bar spacer is dropped below API 19 (KitKat).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            statbar.setVisibility(View.GONE);
        }
        dynamicBox = new DynamicBox(mActivity, linBoxParent);
    }

    @Override
    public void initData() {
        setContent(R.layout.fragment_wallet);
        apiProvider = new ApiProvider(mActivity, this);
        dbProvider = DBProvider.getinstance(mActivity);
        // Paired with the unregister in onDestroy; without this registration onEventMainThread
        // never receives EVENT_GETUSERINFOCOMPLETE.
        EventBus.getDefault().register(this);
        layoutInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public void loadDataAndFillView() {
        // A missing UID yields "" as the key. When no user is cached, the API reply fills the view
        // later in handleActionSuccess, and the loading layout covers the view until then.
        mUser = dbProvider.getUser(PreferenceHelper.getString("UID", ""));
        if (mUser != null) {
            fillView();
        } else {
            apiProvider.getUserAll();
            dynamicBox.showLoadingLayout();
        }

        // Position 0 is the pay list and position 1 is the waiting-for-comment list, matching the
        // tab handlers.
        fragments.add(new PayListFragment());
        fragments.add(new PayWaitCommentListFragment());
        fragmentAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        // Sets the tab highlight to match the first page, since no page-change callback has fired
        // yet.
        selectPayTab();
    }

    @Override
    public void initListener() {
        // Keeps the tab highlight in step with swipes; positions other than 0 and 1 are ignored.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    selectPayTab();
                } else if (position == 1) {
                    selectChargeTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        relTabPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped when already on that page. Otherwise selectPayTab moves the pager, and
                // the resulting onPageSelected calls selectPayTab once more, which only reapplies
                // the same state.
                if (viewPager.getCurrentItem() != 0) {
                    selectPayTab();
                }
            }
        });
        relTabCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 1) {
                    selectChargeTab();
                }
            }
        });

        tvPaylife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics event with value 0 before opening the pay-life web page, whose URL is
                // HOST followed by "/wallet/course".
                MobclickAgent.onEventValue(mActivity, "WalletPayLife", null, 0);
                Intent intent = new Intent(mActivity, GeneralWebActivity.class);
                intent.putExtra("url", ApiProvider.HOST + "/wallet/course");
                mActivity.startActivity(intent);
            }
        });

        linCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(mActivity, "WalletCharge", null, 0);
                Intent intent = new Intent(mActivity, ChargeActivity.class);
                startActivity(intent);
            }
        });
        linPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(mActivity, "WalletPay", null, 0);
                Intent intent = new Intent(mActivity, PayWaySelectActivity.class);
                startActivity(intent);
            }
        });

        // Retry from the loading or error layout: the cache is read first, in case the user was
        // stored meanwhile, before asking the API again.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUser = dbProvider.getUser(PreferenceHelper.getString("UID", ""));
                if (mUser != null) {
                    fillView();
                    dynamicBox.hideAll();
                } else {
                    apiProvider.getUserAll();
                    dynamicBox.showLoadingLayout();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            // The cached user is re-read on every resume once isInit is true, so a balance or
            // badge saved while another screen was showing appears here.
            mUser = dbProvider.getUser(PreferenceHelper.getString("UID", ""));
            if (mUser != null) {
                fillView();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventModify event) {
        // Only EVENT_GETUSERINFOCOMPLETE is handled; every other action code falls through the
        // switch and is ignored.
        switch (event.getEventAciton()) {
            case EventModify.EVENT_GETUSERINFOCOMPLETE:
                if (isInit) {
                    mUser = dbProvider.getUser(PreferenceHelper.getString("UID", ""));
                    if (mUser != null) {
                        fillView();
                    }
                }
                break;
        }
    }

    /**
     * Highlights the pay tab and its underline, hides the charge underline, and moves to page 0.
     */
    private void selectPayTab() {
        tvTabPay.setSelected(true);
        tvTabCharge.setSelected(false);
        lineTabCharge.setVisibility(View.GONE);
        lineTabPay.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(0);
    }

    /**
     * Mirror of selectPayTab for page 1.
     */
    private void selectChargeTab() {
        tvTabPay.setSelected(false);
        tvTabCharge.setSelected(true);
        lineTabCharge.setVisibility(View.VISIBLE);
        lineTabPay.setVisibility(View.GONE);
        viewPager.setCurrentItem(1);
    }

    /**
     * Requires mUser to be non-null. The badge hides at zero and otherwise shows the count, e.g. 3
     * waiting orders display "3".
     */
    public void fillView() {
        tvBalance.setText(mUser.getBalance() + "");
        if (mUser.getWaitcommentorder() == 0) {
            tvBadge.setVisibility(View.GONE);
        } else {
            tvBadge.setVisibility(View.VISIBLE);
            tvBadge.setText(mUser.getWaitcommentorder() + "");
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // Only a failed getUserAll switches to the exception layout; a tap on it retries through
        // the dynamicBox listener.
        if (actionName.equals("getUserAll")) {
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // A null user leaves the loading layout in place. A non-null user hides it, is written to
        // the database for later cache reads, and is shown.
        if (actionName.equals("getUserAll")) {
            User user = (User) object;
            if (user != null) {
                dynamicBox.hideAll();
                this.mUser = user;
                if (mUser != null) {
                    dbProvider.addUser(user);
                    fillView();
                }
            }
        }
    }
}
