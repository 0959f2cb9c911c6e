/*
 * Robolectric tests that drive the app's login screens by clicking views, passing each result back
 * by hand from a finished screen to its starter, and checking the stored preferences, the local
 * user table, toasts and EventBus codes. The stub server from AppStart stands in for the backend;
 * tests read the SMS code it last issued for a phone number and type it in. The helpers next and
 * back chain the screens together: next opens whatever a screen started for a result, and back
 * delivers that screen's result once it finishes. Each test uses its own phone number, so users
 * created by one test do not turn a later test's new user into a returning one.
 */
package com.zenvimex.fbw.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;
import com.zenvimex.fbw.AppStart;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in (phone and SMS code, third-party sign-in), login-gated screens, logout and relogin. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /** The EventBus codes the app posts, and the subscribers that threw on one. */
    public static class Events {
        /**
         * Each action code from an EventModify, kept in arrival order and with duplicates, so
         * tests can check that login (0) or logout (1) was announced.
         */
        public final List<Integer> codes = new ArrayList<>();
        /**
         * Throwables from any subscriber that threw while handling an event; EventBus reports
         * these as SubscriberExceptionEvent instead of letting them reach the poster.
         */
        public final List<Throwable> failed = new ArrayList<>();

        @Subscribe
        public void on(EventModify event) {
            // The library getter is spelled getEventAciton and is used as it stands.
            codes.add(event.getEventAciton());
        }

        @Subscribe
        public void on(SubscriberExceptionEvent event) {
            // EventBus posts a SubscriberExceptionEvent after another subscriber threw.
            failed.add(event.throwable);
        }
    }

    private StubServer server;
    private Application app;
    private Events events;

    @Before
    public void setUp() {
        // The same stub server is shared with the app, so lastCode sees the codes that the app's
        // requests made it issue.
        server = AppStart.server();
        app = RuntimeEnvironment.getApplication();
        // A fresh recorder per test keeps one test's codes out of another's assertions.
        events = new Events();
        EventBus.getDefault().register(events);
    }

    @Test
    public void logInWithPhoneAndSmsCode() throws Exception {
        String phone = "13800000101";
        Activity login = AppStart.open(new Intent(app, LoginActivity.class));
        View next = login.findViewById(R.id.text_act_login_nextstep);
        // Ten digits: the next-step button stays disabled until the number has eleven digits.
        type(login, R.id.edit_act_login_phoneNum, "1380000010");
        assertFalse(next.isEnabled());
        // Eleven digits but starting with 12, so the length check passes and only the number
        // format check rejects it with a toast, before any screen is started.
        type(login, R.id.edit_act_login_phoneNum, "12800000101");
        click(login, R.id.text_act_login_nextstep);
        assertEquals("请填写11位正确的手机号码！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivityForResult());

        // a new user agrees to the terms first
        type(login, R.id.edit_act_login_phoneNum, phone);
        click(login, R.id.text_act_login_nextstep);
        // 788 is the agreement screen's request code; a phone the app does not know yet is routed
        // through it before the code screen.
        Activity agreement = next(login, 788);
        click(agreement, R.id.text_act_useragreement_agree);
        back(agreement, login, 788);
        AppStart.idle(1000);
        // 777 is the code screen's request code; it is started once the agreement result comes
        // back and the code request has been answered.
        Activity verify = next(login, 777);
        assertEquals(phone, verify.getIntent().getStringExtra("phoneNum"));
        String code = server.lastCode(phone);
        assertNotNull(code);

        // Chooses a code that differs from the issued one: if the issued code is 000000 it types
        // 111111, otherwise 000000, so the attempt is always wrong.
        type(verify, R.id.edit_act_loginverify_qcode, code.equals("000000") ? "111111" : "000000");
        click(verify, R.id.text_act_loginverify_login);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        // A failed code leaves the screen open and nothing marked as logged in.
        assertFalse(PreferenceHelper.getBoolean("ISLOGIN", false));

        // resend is a voice code, allowed once the 60 s countdown has run out
        TextView resend = verify.findViewById(R.id.text_act_loginverify_qcode);
        // The countdown started with the first code runs 60 s, so after 58 s it reads 60 − 58 = 2
        // seconds left and the button is still off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertFalse(resend.isEnabled());
        assertEquals("2秒后重试", resend.getText().toString());
        // Three more seconds bring the total to 61, past the end of the countdown, so resend turns
        // back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(resend.isEnabled());
        click(verify, R.id.text_act_loginverify_qcode);
        assertFalse(resend.isEnabled());
        // Either 60 or 59 is accepted, because a tick may already have run by the time the text is
        // read.
        assertTrue(resend.getText().toString().matches("(60|59)秒后重试")); // a new countdown
        // The resend must have issued a new code; the old one is not accepted as the answer below.
        assertNotEquals(code, server.lastCode(phone));

        type(verify, R.id.edit_act_loginverify_qcode, server.lastCode(phone));
        click(verify, R.id.text_act_loginverify_login);
        back(verify, login, 777);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(PreferenceHelper.getBoolean("ISLOGIN", false));
        assertFalse(PreferenceHelper.getString("TOKEN", "").isEmpty());
        assertEquals(phone, PreferenceHelper.getString("UID", ""));
        // TOKEN_TIME must hold the login time in milliseconds, within the last minute.
        assertTrue(System.currentTimeMillis() - PreferenceHelper.getLong("TOKEN_TIME", 0) < 60000);
        assertEquals(phone, DBProvider.getinstance(app).getUser(phone).getMobile());
        // Event code 0 is the login announcement.
        assertTrue(events.codes.contains(0));

        // a returning user goes straight to the code
        Activity again = AppStart.open(new Intent(app, LoginActivity.class));
        type(again, R.id.edit_act_login_phoneNum, phone);
        click(again, R.id.text_act_login_nextstep);
        // The same phone is now known, so the agreement screen is skipped and the code screen
        // comes first.
        assertTrue(next(again, 777) instanceof LoginVerifyActivity);
    }

    @Test
    public void logInWithWeChatBindsAPhoneOnceThenSignsStraightIn() throws Exception {
        String phone = "13800000201";
        Activity login = AppStart.open(new Intent(app, LoginActivity.class));
        click(login, R.id.img_act_login_weixin);
        // WeChat sign-in for an unknown account opens the phone-binding screen under request code
        // 777.
        Activity bind = next(login, 777);
        assertTrue(bind instanceof ThirdPartyLoginActivity);
        // The type extra is "1" for WeChat.
        assertEquals("1", bind.getIntent().getStringExtra("type"));
        assertTrue(AppStart.texts(bind).contains("微信用户"));
        type(bind, R.id.edit_act_thirdpartylogin_phoneNum, phone);
        click(bind, R.id.text_act_thirdpartylogin__nextstep);
        Activity agreement = next(bind, 788);
        click(agreement, R.id.text_act_useragreement_agree);
        back(agreement, bind, 788);
        AppStart.idle(1000);
        // The binding flow's code screen uses request code 5678, so its result goes back to the
        // binding screen, and that screen's result goes back to login.
        Activity verify = next(bind, 5678);
        type(verify, R.id.edit_act_thirdpartyloginverify_qcode, server.lastCode(phone));
        click(verify, R.id.text_act_thirdpartyloginverify_login);
        back(verify, bind, 5678);
        back(bind, login, 777);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(phone, PreferenceHelper.getString("UID", ""));
        assertTrue(events.codes.contains(0));

        // later, logged out, the same WeChat user is known and logs straight in
        PreferenceHelper.putBoolean("ISLOGIN", false);
        PreferenceHelper.putString("TOKEN", "");
        PreferenceHelper.putString("UID", "");
        Activity later = AppStart.open(new Intent(app, LoginActivity.class));
        click(later, R.id.img_act_login_weixin);
        // No further screen is needed: the login screen finishes with RESULT_OK right after the
        // WeChat click.
        assertTrue(later.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(later).getResultCode());
        assertTrue(PreferenceHelper.getBoolean("ISLOGIN", false));
        assertFalse(PreferenceHelper.getString("TOKEN", "").isEmpty());
        assertEquals(phone, PreferenceHelper.getString("UID", ""));
        assertNotNull(DBProvider.getinstance(app).getUser(phone));
    }

    @Test
    public void walletTabAsksForLoginThenOpens() throws Exception {
        Activity main = AppStart.open(new Intent(app, MainActivity.class));
        ViewPager pager = main.findViewById(R.id.viewpager_act_main);
        // A logged-out tap on the wallet tab does not switch pages; it starts login with
        // BaseActivity.REQUEST_CODE_LOGIN.
        main.findViewById(R.id.lin_act_main_bottom_wallet).performClick();
        assertEquals(0, pager.getCurrentItem());
        Activity login = next(main, BaseActivity.REQUEST_CODE_LOGIN);
        signIn(login, "13800000301");
        back(login, main, BaseActivity.REQUEST_CODE_LOGIN);
        // Once the login result arrives, the pending wallet page, index 2, is shown and its tab
        // marked selected.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.text_act_main_bottom_wallet).isSelected());
    }

    @Test
    public void logOutFromTheUserTab() throws Exception {
        signIn(AppStart.open(new Intent(app, LoginActivity.class)), "13800000401");
        Activity main = AppStart.open(new Intent(app, MainActivity.class));
        click(main, R.id.lin_act_main_bottom_user);
        TextView name = main.findViewById(R.id.text_frg_user_name);
        // The default display name is 用户 followed by the last four digits of the phone, here 0401.
        assertEquals("用户0401", name.getText().toString());
        click(main, R.id.text_frg_user_logout);
        // Logout asks for confirmation in a dialog; its positive button carries out the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_mydialog_positive).performClick();
        AppStart.idle(300);
        // Defaults opposite to the expected values (true, "x") make sure the keys really were
        // written, not just missing.
        assertFalse(PreferenceHelper.getBoolean("ISLOGIN", true));
        assertEquals("", PreferenceHelper.getString("TOKEN", "x"));
        assertEquals("", PreferenceHelper.getString("UID", "x"));
        // Event code 1 is the logout announcement.
        assertTrue(events.codes.contains(1));
        assertEquals("立即登录", name.getText().toString());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager_act_main)).getCurrentItem());
    }

    /** A token 20 days old, or a server answer asking to log in again, leads to LoginActivity. */
    @Test
    public void oldTokenOrReloginAnswerSendsTheUserToLogin() throws Exception {
        signIn(AppStart.open(new Intent(app, LoginActivity.class)), "13800000501");
        // Twenty days in milliseconds, 20 × 24 × 3600 × 1000 = 1,728,000,000, subtracted from now
        // so the token looks 20 days old when MainActivity opens.
        PreferenceHelper.putLong("TOKEN_TIME", System.currentTimeMillis() - 20L * 24 * 3600 * 1000);
        AppStart.open(new Intent(app, MainActivity.class));
        assertFalse(PreferenceHelper.getBoolean("ISLOGIN", true));
        assertTrue(started().contains("LoginActivity"));

        // the server refuses the token before the User tab was ever shown
        PreferenceHelper.putBoolean("ISLOGIN", true);
        PreferenceHelper.putString("TOKEN", "refused");
        PreferenceHelper.putLong("TOKEN_TIME", System.currentTimeMillis());
        // Drains the activity starts recorded so far, so the check at the end only sees starts
        // caused by the refused token.
        started();
        // Built directly rather than through AppStart.open so the controller is kept and the
        // relaunch intent can be handed to this same instance below.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        AppStart.idle(1000);
        assertFalse(PreferenceHelper.getBoolean("ISLOGIN", true));
        assertEquals("", PreferenceHelper.getString("TOKEN", "x"));
        // The default 1 shows that TOKEN_TIME was reset to 0, not just left unset.
        assertEquals(0, PreferenceHelper.getLong("TOKEN_TIME", 1));
        assertTrue(events.codes.contains(1));
        // Handling the relogin event must not have made any subscriber throw.
        assertEquals("[]", events.failed.toString());
        // The session reset makes the home screen start several activities; this skips them until
        // it finds the one that relaunches MainActivity.
        Intent relaunch = shadowOf(home.get()).getNextStartedActivity();
        while (!MainActivity.class.getName().equals(relaunch.getComponent().getClassName())) {
            relaunch = shadowOf(home.get()).getNextStartedActivity();
        }
        // Because MainActivity is singleTask, the relaunch arrives as a new intent on the running
        // instance, and that instance then starts LoginActivity.
        home.newIntent(relaunch); // MainActivity is singleTask
        assertTrue(started().contains("LoginActivity"));
    }

    /** The account tab: a logged-in user it has not cached is fetched, with a retry when that fails. */
    @Test
    public void userTabFetchesALoggedInUserItHasNotCached() throws Exception {
        signIn(AppStart.open(new Intent(app, LoginActivity.class)), "13800000601");
        // Emptying the user table forces the User tab to fetch the logged-in user from the server.
        DBProvider.getinstance(app).deleteAllUser();
        String host = ApiProvider.HOST;
        // Port 9 on the loopback address is expected to refuse the connection, so the fetch fails
        // and the retry view appears.
        ApiProvider.HOST = "http://127.0.0.1:9/v2/user"; // no network
        Activity main;
        try {
            main = AppStart.open(new Intent(app, MainActivity.class));
            click(main, R.id.lin_act_main_bottom_user);
        } finally {
            // Restoring HOST in finally keeps the unreachable address out of every later test,
            // even if opening the screen throws.
            ApiProvider.HOST = host;
        }
        // The retry view has no id of its own, so it is reached as the third child of the parent
        // that holds the user box.
        View retry = ((ViewGroup) main.findViewById(R.id.lin_frg_user_boxparent).getParent()).getChildAt(2);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        AppStart.idle(1000);
        assertEquals("用户0601", ((TextView) main.findViewById(R.id.text_frg_user_name)).getText().toString());
    }

    /** A User-tab row that needs login goes on with the just-logged-in user. */
    @Test
    public void payPasswordRowGoesOnAfterAnInPlaceLogin() throws Exception {
        Activity main = AppStart.open(new Intent(app, MainActivity.class));
        click(main, R.id.lin_act_main_bottom_user);
        // The pay-password row needs a login, so with no session it starts login first.
        main.findViewById(R.id.rel_frg_user_paypwd).performClick();
        Activity login = next(main, BaseActivity.REQUEST_CODE_LOGIN);
        signIn(login, "13800000701");
        back(login, main, BaseActivity.REQUEST_CODE_LOGIN);
        // After the login result, the row carries on and opens the pay-password screen for the new
        // user.
        Intent pwd = shadowOf(main).getNextStartedActivity();
        assertEquals(PayPwdActivity.class.getName(), pwd.getComponent().getClassName());
        // isSetPWD 0 means this user has no pay password yet; −1 as the default would show the
        // extra was never set.
        assertEquals(0, pwd.getIntExtra("isSetPWD", -1));
    }

    /** On the third-party code screen a resent code starts a new countdown that keeps resend off. */
    @Test
    public void thirdPartyResendStaysOffThroughItsNewCountdown() throws Exception {
        String phone = "13800000211";
        Activity verify = AppStart.open(new Intent(app, ThirdPartyLoginVerifyActivity.class)
                .putExtra("phoneNum", phone).putExtra("type", "1").putExtra("openid", "wx0211")
                .putExtra("name", "微信用户").putExtra("icon", ""));
        TextView resend = verify.findViewById(R.id.text_act_thirdpartyloginverify_resend);
        // 61 seconds runs past the 60-second countdown started when the screen opened, so resend
        // is on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        click(verify, R.id.text_act_thirdpartyloginverify_resend);
        assertNotNull(server.lastCode(phone));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(resend.isEnabled());
        // After 30 of the new 60 seconds about 30 remain; 29 to 31 allows for tick timing, and the
        // failure message shows the text actually found.
        assertTrue(resend.getText().toString(), resend.getText().toString().matches("(29|30|31)秒后重试"));
    }

    // ---- driving the screens ----

    /** Logs a new user in on this LoginActivity through the app's screens. */
    private void signIn(Activity login, String phone) throws Exception {
        type(login, R.id.edit_act_login_phoneNum, phone);
        click(login, R.id.text_act_login_nextstep);
        Activity agreement = next(login, 788);
        click(agreement, R.id.text_act_useragreement_agree);
        back(agreement, login, 788);
        AppStart.idle(1000);
        Activity verify = next(login, 777);
        type(verify, R.id.edit_act_loginverify_qcode, server.lastCode(phone));
        // Clicked directly, not through click, so the waiting is done by the loop below instead of
        // a single idle.
        verify.findViewById(R.id.text_act_loginverify_login).performClick();
        // results go back as the screens finish, before later answers arrive
        for (int i = 0; i < 400 && !verify.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The code screen's result goes back to the login screen, which must then finish as well.
        back(verify, login, 777);
        assertTrue(login.isFinishing());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // The click runs its listener at once; the idle that follows lets work it posted, such as
        // server answers, run before the caller asserts.
        a.findViewById(id).performClick();
        AppStart.idle(1000);
    }

    /** Opens what the screen started last for a result, which must have this request code. */
    private static Activity next(Activity from, int requestCode) throws Exception {
        // the newest comes first
        ShadowActivity.IntentForResult last = shadowOf(from).getNextStartedActivityForResult();
        // Each call removes one recorded start, so the empty loop throws away all older ones and
        // the next call to next sees only starts made after this one.
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // what earlier screens started is behind us
        }
        assertNotNull(last);
        assertEquals(requestCode, last.requestCode);
        // Opens the started screen from its recorded intent, so the test can drive it like a real
        // one.
        return AppStart.open(last.intent);
    }

    /** Hands a finished screen's result to the one that started it, as Android does. */
    private static void back(Activity child, Activity parent, int requestCode) {
        // Only a finished screen has a result to deliver; the assertion catches a step that did
        // not close its screen.
        assertTrue(child.isFinishing());
        // Delivers the child's result code and data to the parent's onActivityResult under the
        // given request code, which is how Robolectric stands in for the system passing results
        // back.
        shadowOf(parent).callOnActivityResult(requestCode, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** The simple names of the activities started since the last call. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        Intent i;
        // Reads from the application's shadow, so starts made by any activity are drained, and
        // calling this clears the queue for the next call.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null) {
                // Strips everything up to the last dot, so com.zenvimex.fbw.activity.LoginActivity
                // becomes LoginActivity; starts with no component are skipped.
                names.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            }
        }
        return names;
    }
}
