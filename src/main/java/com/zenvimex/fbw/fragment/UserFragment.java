/*
 * Shows the account page of a lazily built tab: the user's name and avatar, double-coupon,
 * red-envelope and point counts, whether a payment password is set, and entries that open other
 * screens. The displayed User is read from the local DBProvider by the UID kept in preferences.
 * When no user is cached but ISLOGIN is true, ApiProvider fetches the profile, and
 * handleActionSuccess stores it and fills the views; handleActionError instead shows DynamicBox's
 * exception layout, and clicking that layout retries. initData sets the layout, creates the
 * providers and registers with EventBus, which onDestroy undoes, and initViewFromXML finds its
 * views in that layout. The ISLOGIN, TOKEN and UID preferences hold the login state that this
 * class reads and clears, and logout and profile refreshes also arrive as EventModify events.
 */
package com.zenvimex.fbw.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.activity.AccountSafeActivity;
import com.zenvimex.fbw.activity.BrowseHistoryActivity;
import com.zenvimex.fbw.activity.ChargeListActivity;
import com.zenvimex.fbw.activity.CollectionListActivity;
import com.zenvimex.fbw.activity.DoubleCouponListActivity;
import com.zenvimex.fbw.activity.GeneralWebActivity;
import com.zenvimex.fbw.activity.LoginActivity;
import com.zenvimex.fbw.activity.MainActivity;
import com.zenvimex.fbw.activity.MessageActivity;
import com.zenvimex.fbw.activity.MoreInfoActivity;
import com.zenvimex.fbw.activity.PayPwdActivity;
import com.zenvimex.fbw.activity.RedPackActivity;
import com.zenvimex.fbw.activity.ShareAwardActivity;
import com.zenvimex.fbw.activity.SubscriptionActivity;
import com.zenvimex.fbw.activity.UserInfoActivity;
import com.zenvimex.fbw.helper.BussinessHelper;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.liu.mframe.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserFragment extends LazyFragment
{
    private LayoutInflater layoutInflater;
    private ApiProvider apiProvider;
    private DBProvider dbProvider;

    private LinearLayout linBoxParent;
    /**
     * Wraps linBoxParent so the section can switch between loading, exception and normal content.
     * Its click listener is the retry path after a failed profile fetch.
     */
    private DynamicBox dynamicBox;
    /**
     * The profile currently shown, or null when none is cached for the stored UID. It is reloaded
     * from dbProvider in onResume, on refresh events and on retry, and is replaced by the server
     * result in handleActionSuccess.
     */
    private User mUser;
    private View statbar;
    private TextView tvLogout;
    private ImageView imgMsg;
    private ImageView imgDBCoupon;
    private ImageView imgRedPack;
    private ImageView imgIntegral;
    private TextView tvDBCoupon;
    private TextView tvRedPack;
    private TextView tvIntegral;
    private ImageView imgAvatar;
    private TextView tvName;
    private TextView tvPWDNoset;
    private TextView tvredbagcnt;

    private RelativeLayout relDBCoupon;
    private RelativeLayout relTopInfo;
    private RelativeLayout relMore;
    private RelativeLayout relShopJoin;
    private RelativeLayout relAccountSafe;
    private RelativeLayout relRecord;
    private RelativeLayout relPaypwd;
    private RelativeLayout relSubscribe;
    private RelativeLayout relRedPack;
    private RelativeLayout relIntegral;
    private RelativeLayout relShare;
    private RelativeLayout relQna;
    private RelativeLayout relRedBag;
    private RelativeLayout relChargeRecord;
    private RelativeLayout relCollection;

    @Override
    public void initViewFromXML()
    {
        statbar = getView().findViewById(R.id.top_statbar);
        tvLogout = (TextView) getView().findViewById(R.id.text_frg_user_logout);
        tvDBCoupon = (TextView) getView().findViewById(R.id.text_frg_user_doublecoupon);
        tvRedPack = (TextView) getView().findViewById(R.id.text_frg_user_redpack);
        tvIntegral = (TextView) getView().findViewById(R.id.text_frg_user_integral);
        tvName = (TextView) getView().findViewById(R.id.text_frg_user_name);
        tvPWDNoset = (TextView) getView().findViewById(R.id.text_frg_user_noset);
        tvredbagcnt = (TextView) getView().findViewById(R.id.text_frg_user_redbagcnt);

        imgMsg = (ImageView) getView().findViewById(R.id.img_frg_user_message);
        imgAvatar = (ImageView) getView().findViewById(R.id.img_frg_user_avatar);
        imgDBCoupon = (ImageView) getView().findViewById(R.id.img_frg_user_doublecoupon_dot);
        imgRedPack = (ImageView) getView().findViewById(R.id.img_frg_user_redpack_dot);
        imgIntegral = (ImageView) getView().findViewById(R.id.img_frg_user_integral_dot);

        relTopInfo = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_topuserinfo);
        relDBCoupon = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_doublecoupon);
        relRecord = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_record);
        relRedPack = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_redpack);
        relIntegral = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_integral);
        relCollection = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_collection);
        relShare = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_share);
        relMore = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_moreinfo);
        relShopJoin = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_shopjoin);
        relPaypwd = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_paypwd);
        relSubscribe = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_subscribe);
        relQna = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_qna);
        relAccountSafe = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_accountsafe);
        relChargeRecord = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_chargerecord);
        relRedBag = (RelativeLayout) getView().findViewById(R.id.rel_frg_user_redbag);

        linBoxParent = (LinearLayout) getView().findViewById(R.id.lin_frg_user_boxparent);
        // The box is attached to linBoxParent here, so it needs this lookup to have run first.
        dynamicBox = new DynamicBox(mActivity, linBoxParent);

        // Below API 19 the top_statbar view is hidden. From 19 on it stays as laid out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            statbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData()
    {
        // Sets fragment_user as the content; initViewFromXML finds all of its views in this layout
        // through getView().
        setContent(R.layout.fragment_user);

        apiProvider = new ApiProvider(mActivity, this);
        dbProvider = DBProvider.getinstance(mActivity);
        layoutInflater = LayoutInflater.from(mActivity);
        // EventBus rejects a second register call for the same subscriber, so this must run once
        // per instance. onDestroy holds the matching unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadDataAndFillView()
    {
        // With no UID saved, the lookup key is the empty default, the same value the logout event
        // writes back.
        mUser = dbProvider.getUser(PreferenceHelper.getString("UID",""));
        if (mUser != null)
        {
            fillView();
        } else
        {
            // With no cached user, ISLOGIN decides between fetching the profile from the
            // server and showing the logged-out state. The server result comes back through
            // handleActionSuccess or handleActionError under the name "getUserAll".
            if (PreferenceHelper.getBoolean("ISLOGIN", false))
            {
                apiProvider.getUserAll();
                dynamicBox.showLoadingLayout();
            } else
            {
                tvName.setText("立即登录");
                tvLogout.setVisibility(View.GONE);
                tvPWDNoset.setVisibility(View.GONE);
                ImageViewLoader.loadImageCircle(mActivity, imgAvatar, "", R.mipmap.avatar_default);
            }
        }
    }

    @Override
    public void initListener()
    {
        // This entry and relRedPack both open RedPackActivity. This one requires a login first,
        // while relRedPack opens it directly.
        relRedBag.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Records a named analytics event with a zero value before the click is handled;
                // the other entries follow the same pattern with their own event names.
                MobclickAgent.onEventValue(mActivity, "UserRedPack", null, 0);
                // loginVerify receives a callback: onSuccessThen starts the target screen, and
                // initUserAndrefreshView is the hook for reloading state after a login. Most
                // entries leave that hook empty because the screen they open needs nothing from
                // mUser.
                BussinessHelper.loginVerify(mActivity, new LoginSucessCallback()
                {
                    @Override
                    public void onSuccessThen()
                    {
                        Intent intent = new Intent(mActivity, RedPackActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void initUserAndrefreshView()
                    {

                    }
                });
            }
        });

        // Unlike most entries, this one records no analytics event before checking the login.
        relDBCoupon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BussinessHelper.loginVerify(mActivity, new LoginSucessCallback()
                {
                    @Override
                    public void onSuccessThen()
                    {
                        Intent intent = new Intent(mActivity, DoubleCouponListActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void initUserAndrefreshView()
                    {

                    }
                });
            }
        });

        relChargeRecord.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEventValue(mActivity, "UserChargeRecord", null, 0);
                BussinessHelper.loginVerify(mActivity, new LoginSucessCallback()
                {
                    @Override
                    public void onSuccessThen()
                    {
                        Intent intent = new Intent(mActivity, ChargeListActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void initUserAndrefreshView()
                    {

                    }
                });
            }
        });

        relAccountSafe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEventValue(mActivity, "UserAccountSafe", null, 0);
                BussinessHelper.loginVerify(mActivity, new LoginSucessCallback()
                {
                    @Override
                    public void onSuccessThen()
                    {
                        Intent intent = new Intent(mActivity, AccountSafeActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void initUserAndrefreshView()
                    {

                    }
                });
            }
        });

        relSubscribe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEventValue(mActivity, "UserSubscribe", null, 0);
                BussinessHelper.loginVerify(mActivity, new LoginSucessCallback()
                {
                    @Override
                    public void onSuccessThen()
                    {
                        Intent intent = new Intent(mActivity, SubscriptionActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void initUserAndrefreshView()
                    {

                    }
                });
            }
        });

        relPaypwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEventValue(mActivity, "UserPaypwd", null, 0);
                BussinessHelper.loginVerify(mActivity, new LoginSucessCallback()
                {
                    @Override
                    public void onSuccessThen()
                    {
                        Intent intent = new Intent(mActivity, PayPwdActivity.class);
                        // The flag uses the same encoding fillView reads (1 means set). After an
                        // in-place login, initUserAndrefreshView has loaded mUser first.
                        intent.putExtra("isSetPWD", mUser.getPaypassword());
                        startActivity(intent);
                    }

                    @Override
                    public void initUserAndrefreshView()
                    {
                        // Reloads the cached user by the current UID, so onSuccessThen reads the
                        // payment-password flag of the account that just logged in, not a stale or
                        // null mUser.
                        mUser = dbProvider.getUser(PreferenceHelper.getString("UID", ""));
                    }
                });
            }
        });

        relShopJoin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEventValue(mActivity, "UserShopJoin", null, 0);
                Intent intent = new Intent(mActivity, GeneralWebActivity.class);
                // The join page is built on ApiProvider.HOST, while the Q&A page below uses
                // H5HOST, so the two web entries can point at different hosts.
                intent.putExtra("url", ApiProvider.HOST + "/mycenter/shop/joinin");
                startActivity(intent);
            }
        });

        relShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEventValue(mActivity, "UserShare", null, 0);
                Intent intent = new Intent(mActivity, ShareAwardActivity.class);
                startActivity(intent);
            }
        });

        relQna.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEventValue(mActivity, "UserQNA", null, 0);
                Intent intent = new Intent(mActivity, GeneralWebActivity.class);
                intent.putExtra("url", ApiProvider.H5HOST + "/mobile/mycenter/question");
                startActivity(intent);
            }
        });

        // Opens the red-envelope list with no login check.
        relRedPack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivity, RedPackActivity.class);
                startActivity(intent);
            }
        });

        relCollection.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEventValue(mActivity, "UserCollection", null, 0);
                BussinessHelper.loginVerify(mActivity, new LoginSucessCallback()
                {
                    @Override
                    public void onSuccessThen()
                    {
                        Intent intent = new Intent(mActivity, CollectionListActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void initUserAndrefreshView()
                    {

                    }
                });
            }
        });

        relIntegral.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((BaseActivity) mActivity).showToast("敬请期待!");
            }
        });

        relMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEventValue(mActivity, "UserMoreInfo", null, 0);
                Intent intent = new Intent(mActivity, MoreInfoActivity.class);
                startActivity(intent);
            }
        });

        relRecord.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEventValue(mActivity, "UserBrowseHistory", null, 0);
                Intent intent = new Intent(mActivity, BrowseHistoryActivity.class);
                startActivity(intent);
            }
        });

        relTopInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEventValue(mActivity, "UserUserInfo", null, 0);
                // The ISLOGIN flag, not mUser, decides the target. A logged-in user gets the
                // profile screen with mUser as an extra, and anyone else goes to LoginActivity.
                if (PreferenceHelper.getBoolean("ISLOGIN", false))
                {
                    Intent intent = new Intent(mActivity, UserInfoActivity.class);
                    intent.putExtra("user", mUser);
                    startActivity(intent);
                } else
                {
                    Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                    startActivity(loginIntent);
                }
            }
        });

        tvLogout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEventValue(mActivity, "UserLogout", null, 0);
                // Logout is only confirmed through the dialog; this click does not change any
                // login state.
                showLogoutDialog();
            }
        });

        imgMsg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivity, MessageActivity.class);
                startActivity(intent);
            }
        });

        dynamicBox.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retry target for the exception layout. It first tries the local cache again,
                // which may have been filled since the failure, and only asks the server when that
                // still yields no user.
                mUser = dbProvider.getUser(PreferenceHelper.getString("UID", ""));
                if (mUser != null)
                {
                    fillView();
                    dynamicBox.hideAll();
                } else
                {
                    apiProvider.getUserAll();
                    dynamicBox.showLoadingLayout();
                }
            }
        });
    }

    private void showLogoutDialog()
    {
        // Builds a confirm dialog whose positive button performs the local logout and whose
        // negative button only closes it.
        MyDialog.Builder builder = new MyDialog.Builder(mActivity);
        builder.setTitle("退出");
        builder.setMessage("是否退出登录？");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                MobclickAgent.onEventValue(mActivity, "UserLogoutConfirm", null, 0);
                // Only ISLOGIN and TOKEN are cleared directly here. UID is cleared by this
                // fragment's own handler when the EVENT_LOGOUT posted below reaches it.
                PreferenceHelper.putBoolean("ISLOGIN", false);
                PreferenceHelper.putString("TOKEN","");
                // Resets the header to the logged-out look at once, including hiding the
                // red-envelope count that fillView may have shown.
                tvName.setText("立即登录");
                tvLogout.setVisibility(View.GONE);
                tvPWDNoset.setVisibility(View.GONE);
                tvredbagcnt.setVisibility(View.GONE);
                ImageViewLoader.loadImageCircle(mActivity, imgAvatar, "", R.mipmap.avatar_default);
                // With default EventBus delivery, the event reaches every registered subscriber,
                // this fragment included, on the posting thread. So onEventMainThread runs here,
                // clears UID and resets the same views again.
                EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_LOGOUT));
                // 返回今日惠
                ((MainActivity) mActivity).turnToday();
                // turnToday is called on the host, so the positive button requires MainActivity as
                // host or the cast throws ClassCastException. The dialog is dismissed only after
                // the tab switch.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        MyDialog dialog = builder.create();
        // Taps outside the dialog do not close it, so the user has to choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Copies mUser into the header and counters and requires mUser to be non-null. Every caller
     * checks that first or has just assigned a non-null user.
     */
    public void fillView()
    {
        tvName.setText(mUser.getNickname());
        // The counts are numbers, so appending "" turns them into text for setText. A count of 2
        // displays as "2".
        tvDBCoupon.setText(mUser.getSumdoublecoupons() + "");
        tvRedPack.setText(mUser.getSumredenvelopes() + "");
        tvIntegral.setText(mUser.getPoint());
        tvLogout.setVisibility(View.VISIBLE);
        String avatarString = "";
        // A null or empty avatar leaves avatarString as "", the same value the logged-out paths
        // pass with the default avatar. A value starting with "http" is used as is, which covers
        // "https" too, and any other value is treated as a path under IMGHOST. For example,
        // "/a/b.png" becomes IMGHOST + "/a/b.png".
        if (mUser.getAvatar() != null && !mUser.getAvatar().equals(""))
        {
            if (mUser.getAvatar().startsWith("http"))
            {
                avatarString = mUser.getAvatar();
            } else
            {
                avatarString = ApiProvider.IMGHOST + mUser.getAvatar();
            }
        }

        ImageViewLoader.loadImageCircle(mActivity, imgAvatar, avatarString, R.mipmap.avatar_default);
        // A paypassword of 1 hides the "not set" label. Any other value, such as 0, shows it.
        if (mUser.getPaypassword() == 1)
        {
            tvPWDNoset.setVisibility(View.GONE);
        } else
        {
            tvPWDNoset.setVisibility(View.VISIBLE);
        }
        // Zero red envelopes hides the badge. For example, 3 shows it with the text "3" followed
        // by the unit character.
        if (mUser.getSumredenvelopes() == 0)
        {
            tvredbagcnt.setVisibility(View.GONE);
        } else
        {
            tvredbagcnt.setVisibility(View.VISIBLE);
            tvredbagcnt.setText(mUser.getSumredenvelopes() + "个");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // isInit comes from LazyFragment and guards view access: before the tab has built its
        // views, resume does nothing. Once built, each return to the fragment re-reads the cached
        // user, so changes saved by other screens appear.
        if(isInit)
        {
          mUser = dbProvider.getUser(PreferenceHelper.getString("UID", ""));
          if (mUser != null)
          {
              fillView();
          }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the register in initData. Without it, EventBus would keep a reference to the
        // destroyed fragment and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventModify event)
    {
        switch (event.getEventAciton())
        {
            case EventModify.EVENT_LOGOUT:
                // The stored login state is cleared before the isInit check, so a tab whose views
                // are not built yet still loads in the logged-out state later.
                PreferenceHelper.putBoolean("ISLOGIN", false);
                PreferenceHelper.putString("TOKEN", "");
                PreferenceHelper.putString("UID","");
                if (!isInit) break; // the views exist only once the tab has been shown
                tvName.setText("立即登录");
                tvLogout.setVisibility(View.GONE);
                tvPWDNoset.setVisibility(View.GONE);
                ImageViewLoader.loadImageCircle(mActivity, imgAvatar, "", R.mipmap.avatar_default);
                break;

            case EventModify.EVENT_GETUSERINFOCOMPLETE:// 用户信息刷新
            	if(isInit)
                {
	                // The event carries no user here. The profile is re-read from dbProvider by
	                // UID, so the view shows whatever has been stored by then, and nothing changes
	                // if that lookup gives null.
	                mUser = dbProvider.getUser(PreferenceHelper.getString("UID", ""));
	                if (mUser != null)
	                {
	                    fillView();
	                }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object)
    {
        super.handleActionFinish(actionName, object);
    }

    @Override
    public void handleActionError(String actionName, Object object)
    {
        super.handleActionError(actionName, object);
        // Only a failed profile fetch changes the layout, and it shows the exception view that the
        // retry click handles. Other action names get only the base handling.
        if(actionName.equals("getUserAll"))
        {
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object)
    {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getUserAll"))
        {
            User user = (User) object;
            // A null result leaves the layout as it was, so the loading layout stays visible.
            if(user!=null)
            {
                dynamicBox.hideAll();
                mUser = user;
                if (mUser != null)
                {
                    // The user is stored before the views are filled, so later reads through
                    // dbProvider.getUser in onResume, the refresh event and the retry click can
                    // find this profile without another request.
                    dbProvider.addUser(user);
                    fillView();
                }
            }
        }
    }
}
