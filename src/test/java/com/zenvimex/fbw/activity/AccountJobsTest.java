/*
 * Exercises the user-centre screens end to end: each test logs a fresh number in through AppStart,
 * opens a screen, types, clicks and follows the screens the app starts, then checks toasts, texts
 * and the server's stored state through AppStart.Api. setUp resets the app singletons and
 * registers this class on the EventBus, so each EventModify action the screens post lands in
 * events in order and is compared as a whole list. until() alternates checks with idling the
 * looper to wait for server answers. The helpers at the end type into fields, drag wheels, tap the
 * pay-password pad and hand back picked files.
 */
package com.zenvimex.fbw.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.liu.mframe.helps.PreferenceHelper;
import com.zenvimex.fbw.AppStart;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of the user centre (profile and avatar, account security and phone change,
 * real name, pay password, more info / feedback / invite / messages) against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    /**
     * An ID number the screens accept; the real-name test also types one that differs only in its
     * last character, which is refused.
     */
    private static final String ID = "11010519491231002X";
    /**
     * A second accepted number, used by the pay-password test.
     */
    private static final String ID2 = "440301199003071230";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * EventModify actions in the order posted; tests compare the whole list, so any extra post
     * fails them.
     */
    private final List<Integer> events = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
        // Registered after server() because that clears EventBus's default instance; registering
        // first would put this subscriber on the old bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered so the bus does not keep this test instance after the test.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventModify event) {
        events.add(event.getEventAciton());
    }

    // ---- jobs ----

    @Test
    public void editProfileAndChangeAvatar() throws Exception {
        User user = AppStart.login("13800000501");
        Activity a = AppStart.open(new Intent(app, UserInfoActivity.class).putExtra("user", user));
        TextView nick = a.findViewById(R.id.text_act_userinfo_name);
        // Waits for both the loaded nickname and an enabled save button, so the clicks below act
        // on the loaded profile.
        until("profile loaded", () -> nick.getText().length() > 0 && a.findViewById(R.id.text_act_userinfo_save).isEnabled());
        assertEquals(user.getNickname(), nick.getText().toString());

        a.findViewById(R.id.rel_act_userinfo_nick).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_dialog_midfynick)).setText("小明");
        // Each edit goes through the dialog it opens, and the latest dialog is the one just shown.
        d.findViewById(R.id.text_mydialog_positive).performClick();
        a.findViewById(R.id.rel_act_userinfo_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_act_dialog_selectsex_female).performClick();
        a.findViewById(R.id.rel_act_userinfo_birthday).performClick();
        d = ShadowDialog.getLatestDialog();
        // A positive drag turns the year wheel to earlier years, so the chosen birthday is before
        // today; the check below compares yyyy-MM-dd strings, which order as dates.
        drag(d.findViewById(R.id.loopview_year), 600);
        d.findViewById(R.id.text_mydialog_positive).performClick();
        String birthday = text(a, R.id.text_act_userinfo_birthday);
        assertEquals("[小明, 女]", Arrays.asList(nick.getText().toString(), text(a, R.id.text_act_userinfo_sex)).toString());
        assertTrue(birthday, birthday.compareTo(today()) < 0);

        // the picker (stand-in) hands back a picture the user picked
        a.findViewById(R.id.rel_act_userinfo_avatar).performClick();
        AppStart.grant(a);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The avatar row starts the picker for result with 12345; receiveResult must be given that
        // same intent to reach the activity's result handler.
        assertEquals(12345, pick.requestCode);
        assertEquals(me.nereo.multi_image_selector.MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        Intent data = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture())));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, data);
        until("avatar changed", () -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.text_act_userinfo_save).performClick();
        until("profile saved", a::isFinishing);
        assertEquals("用户信息修改成功", ShadowToast.getTextOfLatestToast());
        // Exactly two posts of action 2 are expected across the avatar change and the save.
        assertEquals(Arrays.asList(2, 2), events);
        User saved = fetch();
        // Sex is stored as 2 for the female choice picked above.
        assertEquals("[小明, 2, " + birthday + "]", Arrays.asList(saved.getNickname(), saved.getSex(), saved.getBirthday()).toString());
        assertTrue(saved.getAvatar(), saved.getAvatar().startsWith("upload/avatar/"));
        // Reading the image back from IMGHOST and finding width 64 shows the picked file from
        // picture() is what was stored.
        byte[] image = get(ApiProvider.IMGHOST + saved.getAvatar());
        Bitmap served = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(64, served.getWidth());
    }

    @Test
    public void accountSecurityAndPhoneChange() throws Exception {
        // Two numbers so the change shows: the bound number on screen must switch from old to neu.
        String old = "13800000601", neu = "13900000602";
        AppStart.login(old);
        Activity safe = AppStart.open(new Intent(app, AccountSafeActivity.class));
        until("bound phone shown", () -> old.equals(text(safe, R.id.text_act_accountsafe_phoneNum)));
        assertEquals("未设置", text(safe, R.id.text_act_accountsafe_idverify));

        safe.findViewById(R.id.rel_act_accountsafe_bindnum).performClick();
        Activity num = AppStart.follow(safe);
        // The first step's notice names the number currently bound.
        assertTrue(text(num, R.id.text_act_bindtelnum_code_notice).contains(old));
        type(num, R.id.edit_act_bindtelnum_phonenum, old);
        // The old number is verified first with the code the server sent it; the screen after must
        // be the one for the new number.
        Activity code = next(num, R.id.text_act_bindtelNum_nextstep);
        type(code, R.id.edit_act_bindtelcode_qcode, server.lastCode(old));
        Activity newNum = next(code, R.id.text_act_bindtelcode_override);
        assertTrue(newNum instanceof BindNewTelNumActivity);
        type(newNum, R.id.edit_act_bindtelnum_phonenum, neu);
        Activity newCode = next(newNum, R.id.text_act_bindtelNum_nextstep);
        type(newCode, R.id.edit_act_bindtelcode_qcode, server.lastCode(neu));
        // The screen opened after the new code is confirmed must show the new number once it has
        // reloaded.
        Activity safe2 = next(newCode, R.id.text_act_bindtelcode_override);
        until("new phone shown", () -> neu.equals(text(safe2, R.id.text_act_accountsafe_phoneNum)));
    }

    @Test
    public void verifyRealNameThenSeeIt() throws Exception {
        AppStart.login("13800000701");
        Activity safe = AppStart.open(new Intent(app, AccountSafeActivity.class));
        // A new account has no real name and shows the not-set text.
        until("no real name yet", () -> "未设置".equals(text(safe, R.id.text_act_accountsafe_idverify)));
        safe.findViewById(R.id.rel_act_accountsafe_idverify).performClick();
        Activity v = AppStart.follow(safe);
        assertTrue(v instanceof RealNameVerifyActivity);
        type(v, R.id.edit_act_realname_name, "张三");
        // Differs from ID only in its last character and is refused with a toast.
        type(v, R.id.edit_act_realname_idverify, "110105194912310021");
        v.findViewById(R.id.text_act_realnameverify_submit).performClick();
        assertEquals("不是正确的身份证号,请重新输入!", ShadowToast.getTextOfLatestToast());
        type(v, R.id.edit_act_realname_idverify, ID);
        v.findViewById(R.id.text_act_realnameverify_submit).performClick();
        until("verified", v::isFinishing);
        assertEquals("提交验证信息成功!", ShadowToast.getTextOfLatestToast());
        // Verification posts a single event, action 8.
        assertEquals(Arrays.asList(8), events);
        // The number is also kept in the local user record, looked up by mobile.
        assertEquals(ID, DBProvider.getinstance(app).getUser("13800000701").getIdentitycard());

        // The security screen still open behind must come to show the verified name.
        until("real name shown", () -> "张三".equals(text(safe, R.id.text_act_accountsafe_idverify)));
        safe.findViewById(R.id.rel_act_accountsafe_idverify).performClick();
        Activity shown = AppStart.follow(safe);
        assertTrue(shown instanceof RealNameVerifiedActivity);
        assertEquals("[张三, " + ID + "]", Arrays.asList(text(shown, R.id.text_act_accountsafe_name),
                text(shown, R.id.text_act_accountsafe_idcard)).toString());
    }

    @Test
    public void payPasswordSetOffAndReset() throws Exception {
        AppStart.login("13800000801");
        // Built with a controller rather than AppStart.open so it can be taken through stop and
        // resume later; isSetPWD 0 opens it with no pay password set.
        ActivityController<PayPwdActivity> c = Robolectric.buildActivity(PayPwdActivity.class,
                new Intent(app, PayPwdActivity.class).putExtra("isSetPWD", 0)).setup();
        PayPwdActivity pay = c.get();
        SwitchCompat sw = pay.findViewById(R.id.switchview_act_paypwd);
        // Without a real name, turning the switch on is refused: it stays off and a dialog leads
        // to verification.
        sw.performClick();
        assertFalse(sw.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.text_mydialog_positive).performClick();
        Activity verify = AppStart.follow(pay);
        assertTrue(verify instanceof RealNameVerifyActivity);
        type(verify, R.id.edit_act_realname_name, "李四");
        type(verify, R.id.edit_act_realname_idverify, ID2);
        verify.findViewById(R.id.text_act_realnameverify_submit).performClick();
        until("verified", verify::isFinishing);
        // Takes the screen through stop and resume, as coming back from verification does, so it
        // picks up the verified state.
        c.pause().stop().restart().start().resume();

        // Now the switch opens the create popup; digits checks each popup title before tapping.
        sw.performClick();
        digits("创建支付密码", "123456");
        until("set", () -> "密码创建成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sw.isChecked());
        sw.performClick();
        digits("请输入支付密码确保是本人操作", "123456");
        until("off", () -> "密码关闭成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sw.isChecked());
        // With the password off, the reset row is hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.rel_act_paypwd_pwdreset).getVisibility());
        sw.performClick();
        digits("创建支付密码", "123456");
        // Set again so the reset paths below have a password to work on.
        until("set again", () -> sw.isChecked());

        // Reset with the old password: old then new on two popups, and the reset screen closes on
        // success.
        pay.findViewById(R.id.rel_act_paypwd_pwdreset).performClick();
        Activity reset = AppStart.follow(pay);
        reset.findViewById(R.id.rel_act_paypwdreset_paypwd).performClick();
        digits("请输入原密码", "123456");
        digits("请输入新密码", "654321");
        until("reset with old", reset::isFinishing);
        assertEquals("新密码设置成功", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.rel_act_paypwd_pwdreset).performClick();
        Activity reset2 = AppStart.follow(pay);
        reset2.findViewById(R.id.rel_act_paypwdreset_idverify).performClick();
        // The identity reset is started for result with request code 722; the test opens that
        // intent itself and then feeds the result back.
        ShadowActivity.IntentForResult req = shadowOf(reset2).getNextStartedActivityForResult();
        assertEquals(722, req.requestCode);
        Activity byId = AppStart.open(req.intent);
        type(byId, R.id.edit_act_realname_name, "李四");
        // This screen's ID field has its own id, unlike the one on the real-name screen.
        type(byId, R.id.edit_act_realname_id, ID2);
        byId.findViewById(R.id.text_act_realnameverify_submit).performClick();
        digits("请输入新密码", "111111");
        until("reset by identity", byId::isFinishing);
        // byId ends with RESULT_OK; handing that result to reset2 makes it finish too.
        assertEquals(Activity.RESULT_OK, shadowOf(byId).getResultCode());
        shadowOf(reset2).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertTrue(reset2.isFinishing());
        // One real-name event, then action 7 five times: create, close, create, reset with old,
        // reset by identity.
        assertEquals(Arrays.asList(8, 7, 7, 7, 7, 7), events);
        // Only the last new password passes the server's check.
        assertTrue(checkPayPwd("111111"));
    }

    @Test
    public void moreInfoFeedbackInviteAndMessages() throws Exception {
        AppStart.login("13800000901");
        Activity more = AppStart.open(new Intent(app, MoreInfoActivity.class));
        // Matched exactly, including the two spaces before the version.
        assertEquals("示例网  v2.2.1", text(more, R.id.text_act_moreinfo_version));
        more.findViewById(R.id.text_act_moreinfo_callus).performClick();
        Intent dial = shadowOf(more).getNextStartedActivity();
        // Calling opens the dialer with the number rather than placing a call.
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());
        more.findViewById(R.id.rel_act_moreinfo_update).performClick();
        until("update checked", () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        more.findViewById(R.id.rel_act_moreinfo_useragreement).performClick();
        Intent agreement = shadowOf(more).getNextStartedActivity();
        more.findViewById(R.id.rel_act_moreinfo_qna).performClick();
        Intent guide = shadowOf(more).getNextStartedActivity();
        // Both pages open in GeneralWebActivity with a url extra built from H5HOST.
        assertEquals(GeneralWebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(ApiProvider.H5HOST + "/mobile/mycenter/agreement", agreement.getStringExtra("url"));
        assertEquals(ApiProvider.H5HOST + "/mobile/mycenter/userknow", guide.getStringExtra("url"));

        more.findViewById(R.id.rel_act_moreinfo_feedback).performClick();
        Activity feedback = AppStart.follow(more);
        feedback.findViewById(R.id.text_act_feedback_submit).performClick();
        assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.edit_act_feedback_content, "希望多些商家");
        // The counter shows the typed length over the 500 limit.
        assertEquals("6/500", text(feedback, R.id.text_act_feedback_count));
        feedback.findViewById(R.id.text_act_feedback_submit).performClick();
        until("feedback sent", feedback::isFinishing);
        assertEquals("谢谢您的反馈!", ShadowToast.getTextOfLatestToast());

        Activity share = AppStart.open(new Intent(app, ShareAwardActivity.class));
        ImageView qr = share.findViewById(R.id.img_act_sharecolleague_qcode);
        until("QR drawn", () -> qr.getDrawable() instanceof BitmapDrawable);
        String download = ApiProvider.H5HOST + "/mobile/app/download";
        // The QR image on screen is decoded back to check that it encodes the download page URL.
        assertEquals(download, QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        share.findViewById(R.id.lin_act_sharecolleague_message).performClick();
        Intent sms = shadowOf(share).getNextStartedActivity();
        // The SMS intent names no recipient and its body ends with the download URL.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith(download));
        share.findViewById(R.id.lin_act_sharecolleague_wechat).performClick();
        until("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        Activity messages = AppStart.open(new Intent(app, MessageActivity.class));
        // The message list must hold 20 entries.
        assertEquals(20, ((ListView) messages.findViewById(R.id.list_act_message)).getAdapter().getCount());
    }

    // ---- rules and error paths ----

    @Test
    public void realNameChecksRefuseBeforeSending() throws Exception {
        AppStart.login("13800000711");
        Activity v = AppStart.open(new Intent(app, RealNameVerifyActivity.class));
        // The toast shown for every name that breaks the rule.
        String name = "4-16个字符，支持中文、数字、字母、不能为纯数字";
        // Each row is name, ID, expected toast; the weight notes count a Chinese character as 2
        // and others as 1, so weights 2, 3 and 18 fall outside the range the message names.
        String[][] cases = {
                {"张三", "", "身份证不能为空!"},
                {"张三", "110105209912310029", "不是正确的身份证号,请重新输入!"}, // born in the future
                {"张三", "110105491331002", "不是正确的身份证号,请重新输入!"}, // 15 digits, month 13
                {"", ID, "姓名不能为空!"},
                {"张", ID, name}, // weight 2
                {"Tom", ID, name}, // weight 3
                {"张三李四王五赵六钱", ID, name}, // weight 18
                {"张三!", ID, name}, // not in the allowed characters
        };
        for (String[] c : cases) {
            // Reset so a case that shows no toast fails instead of seeing the last case's toast.
            ShadowToast.reset();
            type(v, R.id.edit_act_realname_name, c[0]);
            type(v, R.id.edit_act_realname_idverify, c[1]);
            v.findViewById(R.id.text_act_realnameverify_submit).performClick();
            AppStart.idle(300);
            assertEquals(Arrays.toString(c), c[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(v.isFinishing());
        // After all the refusals the server still holds an empty real name.
        assertEquals("", fetch().getRealname());
    }

    @Test
    public void feedbackStopsAt500CharactersAndStaysEditable() throws Exception {
        AppStart.login("13800000911");
        Activity feedback = AppStart.open(new Intent(app, FeedbackActivity.class));
        EditText content = feedback.findViewById(R.id.edit_act_feedback_content);
        // One character over the limit: the field keeps 500, the counter reads 500/500 and the
        // field stays editable.
        char[] long501 = new char[501];
        Arrays.fill(long501, '好');
        content.setText(new String(long501));
        assertEquals("[500, 500/500, true]", Arrays.asList(content.length(), text(feedback, R.id.text_act_feedback_count),
                content.isEnabled()).toString());
        // Deleting 100 brings the counter to 400/500, so it follows every change to the text.
        content.getText().delete(0, 100);
        assertEquals("400/500", text(feedback, R.id.text_act_feedback_count));
    }

    @Test
    public void profileLoadFailureOffersRetryAndSaveFailureKeepsForm() throws Exception {
        User user = AppStart.login("13800000511");
        String token = PreferenceHelper.getString("TOKEN", "");
        PreferenceHelper.putString("TOKEN", "expired");
        Activity a = AppStart.open(new Intent(app, UserInfoActivity.class).putExtra("user", user));
        View form = a.findViewById(R.id.lin_act_userinfo_boxparent);
        // The third child of the form's parent is the view shown when loading fails; clicking it
        // retries the load.
        View error = ((ViewGroup) form.getParent()).getChildAt(2);
        until("load failed", () -> error.getVisibility() == View.VISIBLE);
        // Restoring the real token before the retry lets the reload succeed.
        PreferenceHelper.putString("TOKEN", token);
        error.performClick();
        until("reloaded", () -> form.getVisibility() == View.VISIBLE && text(a, R.id.text_act_userinfo_name).length() > 0);

        // Expired again so the save fails; the form must stay visible and the screen open.
        PreferenceHelper.putString("TOKEN", "expired");
        a.findViewById(R.id.text_act_userinfo_save).performClick();
        until("save failed", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        AppStart.idle(300);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void avatarThatCannotGoUpSaysSoAndTheNextPickWorks() throws Exception {
        User user = AppStart.login("13800000531");
        String token = PreferenceHelper.getString("TOKEN", "");
        PreferenceHelper.putString("TOKEN", "expired"); // no upload credentials either
        Activity a = AppStart.open(new Intent(app, UserInfoActivity.class).putExtra("user", user));
        View error = ((ViewGroup) a.findViewById(R.id.lin_act_userinfo_boxparent).getParent()).getChildAt(2);
        until("load failed", () -> error.getVisibility() == View.VISIBLE);
        PreferenceHelper.putString("TOKEN", token);
        error.performClick();
        until("reloaded", () -> text(a, R.id.text_act_userinfo_name).length() > 0);

        File notImage = new File(app.getFilesDir(), "note.txt");
        new FileOutputStream(notImage).close();
        // The first pick fails with no upload credentials and the empty file fails as no picture;
        // each shows the failure toast and leaves no dialog open, and the final pick, once
        // credentials have arrived, succeeds.
        for (String path : new String[] {picture(), notImage.getPath()}) {
            ShadowToast.reset();
            pickAvatar(a, path);
            until("told", () -> "头像修改失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            Dialog shown = ShadowDialog.getLatestDialog();
            assertFalse(path, shown != null && shown.isShowing());
            AppStart.idle(1000); // the credentials asked for again arrive
        }
        pickAvatar(a, picture());
        until("avatar changed", () -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountSecurityLoadFailureOffersRetry() throws Exception {
        AppStart.login("13800000621");
        String token = PreferenceHelper.getString("TOKEN", "");
        PreferenceHelper.putString("TOKEN", "expired");
        Activity safe = AppStart.open(new Intent(app, AccountSafeActivity.class));
        // The third child of the box's parent is the load-failure view; clicking it retries.
        View error = ((ViewGroup) safe.findViewById(R.id.lin_act_accountsafe_dybox).getParent()).getChildAt(2);
        until("load failed", () -> error.getVisibility() == View.VISIBLE);
        PreferenceHelper.putString("TOKEN", token);
        error.performClick();
        until("phone shown", () -> "13800000621".equals(text(safe, R.id.text_act_accountsafe_phoneNum)));
    }

    @Test
    public void birthdayPickerOffersNoFutureDate() throws Exception {
        User user = AppStart.login("13800000521");
        Activity a = AppStart.open(new Intent(app, UserInfoActivity.class).putExtra("user", user));
        until("profile loaded", () -> text(a, R.id.text_act_userinfo_name).length() > 0);
        a.findViewById(R.id.rel_act_userinfo_birthday).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        drag(d.findViewById(R.id.loopview_year), 200); // last year or so: all months open
        // A drag of -3000 turns a wheel to its latest item; after returning the year to this year,
        // month and day turned to their latest must stop at today.
        drag(d.findViewById(R.id.loopview_mouth), -3000);
        drag(d.findViewById(R.id.loopview_day), -3000);
        drag(d.findViewById(R.id.loopview_year), -3000); // back to this year
        drag(d.findViewById(R.id.loopview_mouth), -3000);
        drag(d.findViewById(R.id.loopview_day), -3000);
        d.findViewById(R.id.text_mydialog_positive).performClick();
        // The result is today, so no later date was offered.
        assertEquals(today(), text(a, R.id.text_act_userinfo_birthday));
    }

    @Test
    public void phoneChangeRefusesBadNumberAndCode() throws Exception {
        AppStart.login("13800000611");
        Activity num = AppStart.open(new Intent(app, BindTelNumActivity.class).putExtra("numString", "13800000611"));
        // A number starting with 12 is refused on screen, and lastCode shows no code reached the
        // server.
        type(num, R.id.edit_act_bindtelnum_phonenum, "12800000611");
        num.findViewById(R.id.text_act_bindtelNum_nextstep).performClick();
        assertEquals("请填写11位正确的手机号码！", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("12800000611"));
        type(num, R.id.edit_act_bindtelnum_phonenum, "13800000611");
        Activity code = next(num, R.id.text_act_bindtelNum_nextstep);
        type(code, R.id.edit_act_bindtelcode_qcode, "12345");
        code.findViewById(R.id.text_act_bindtelcode_override).performClick();
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());
        String right = server.lastCode("13800000611");
        // A six-digit code sure to differ from the one issued.
        type(code, R.id.edit_act_bindtelcode_qcode, right.equals("000000") ? "111111" : "000000");
        code.findViewById(R.id.text_act_bindtelcode_override).performClick();
        until("code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code starts no next screen.
        assertNull(shadowOf(code).getNextStartedActivity());
    }

    @Test
    public void wrongPayPasswordOrIdentityChangesNothing() throws Exception {
        AppStart.login("13800000811");
        AppStart.Api api = new AppStart.Api();
        // Real name and pay password are set straight through the API, so the screens start from a
        // known state.
        api.call("inputID", p -> p.inputID("王五", ID));
        api.call("setPayPwd", p -> p.setPayPwd("123456"));

        // isSetPWD 1 opens the screen with the switch on.
        Activity pay = AppStart.open(new Intent(app, PayPwdActivity.class).putExtra("isSetPWD", 1));
        SwitchCompat sw = pay.findViewById(R.id.switchview_act_paypwd);
        sw.performClick();
        digits("请输入支付密码确保是本人操作", "999999");
        until("off refused", () -> "密码关闭失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sw.isChecked());

        Activity reset = AppStart.open(new Intent(app, PayPwdResetActivity.class));
        reset.findViewById(R.id.rel_act_paypwdreset_paypwd).performClick();
        digits("请输入原密码", "999999");
        digits("请输入新密码", "654321");
        until("old refused", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());

        Activity byId = AppStart.open(new Intent(app, PwdRealNameVerifyActivity.class));
        type(byId, R.id.edit_act_realname_name, "王六");
        type(byId, R.id.edit_act_realname_id, ID);
        byId.findViewById(R.id.text_act_realnameverify_submit).performClick();
        digits("请输入新密码", "654321");
        until("identity refused", () -> "身份信息不一致".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(byId.isFinishing());
        // No failed step posts an event, and the password is still the one set at the start.
        assertTrue(events.isEmpty());
        assertTrue(checkPayPwd("123456"));
    }

    // ---- helpers ----

    private User fetch() {
        // The server's current profile for the logged-in user; the test fails if the call fails.
        return (User) new AppStart.Api().call("getUserInfo", ApiProvider::getUserInfo);
    }

    private boolean checkPayPwd(String pwd) {
        // answer gives null when the check fails, so this is true only when the server accepts the
        // password.
        return new AppStart.Api().answer("checkPayPwd", p -> p.checkPayPwd(pwd)) != null;
    }

    private static void until(String what, BooleanSupplier ok) {
        // Up to 200 passes, each sleeping 15 ms and advancing the looper 100 ms, then one final
        // check that fails with the given text.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            AppStart.idle(100);
        }
        assertTrue(what, ok.getAsBoolean());
    }

    /** Clicks the view and opens the screen the app starts once the server has answered. */
    private static Activity next(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        // peek leaves the intent in place for follow to take; the wait covers screens the app
        // starts only after a server answer.
        until("next screen after " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return AppStart.follow(from);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the digits on the number pad of the pay-password popup showing this title. */
    private void digits(String title, String pwd) {
        AppStart.idle(100);
        // The pad lives in a PopupWindow, not a dialog, so it is found as the app's latest popup.
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(title, ((TextView) pop.findViewById(R.id.text_pop_passvalitation_title)).getText().toString());
        GridView pad = pop.findViewById(R.id.grid_pop_passvalitation);
        for (char ch : pwd.toCharArray()) {
            // Pad positions 0 to 8 hold digits 1 to 9 and position 10 holds 0: '1' taps 0, '9'
            // taps 8, '0' taps 10.
            int pos = ch == '0' ? 10 : ch - '1';
            pad.performItemClick(null, pos, pos);
        }
    }

    /** A finger drag on a wheel, slow enough not to fling; dy > 0 turns it to earlier items. */
    private static void drag(View wheel, int dy) {
        long t = SystemClock.uptimeMillis();
        // The up comes a second after the last move at the same point, so the release carries no
        // speed and the wheel settles where it was dragged.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 20, 100 + dy / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 20, 100 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 20, 100 + dy, 0));
        AppStart.idle(600);
    }

    private static String today() {
        // The same format as the birthday text, so string comparison orders the dates.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Taps the avatar row and hands back this path from the picker. */
    private static void pickAvatar(Activity a, String path) {
        a.findViewById(R.id.rel_act_userinfo_avatar).performClick();
        AppStart.grant(a);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        Intent data = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(path)));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, data);
    }

    /** A 64x48 picture in the app's files, as one on the device. */
    private String picture() throws Exception {
        // Width 64 is what editProfileAndChangeAvatar checks on the served image.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 30));
        // The same file name on every call, so a later call overwrites the earlier picture.
        File file = new File(app.getFilesDir(), "pick.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Fails with the URL when the server does not answer 200.
        assertEquals(url, 200, c.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
