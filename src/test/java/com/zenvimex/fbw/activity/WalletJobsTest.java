/*
 * Robolectric tests that drive the app's wallet screens against a stub server: the wallet tab's
 * order lists, recharge, paying a shop after a scan or from its page, the pay code, and the rules
 * behind each. Each test first calls login() with a fresh mobile number, which may recharge and
 * set a pay password, then Api.store() saves the user locally before any screen opens. Screens are
 * opened with AppStart.open or reached with AppStart.follow, and AppStart.idle gives pending
 * requests time to finish. Private listeners are reached by reflection, and ApiProvider.HOST is
 * swapped in try/finally to simulate a lost network.
 */
package com.zenvimex.fbw.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liu.mframe.helps.PreferenceHelper;
import com.zenvimex.fbw.AppStart;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.fragment.PayListFragment;
import com.zenvimex.fbw.fragment.PayWaitCommentListFragment;
import com.zenvimex.fbw.fragment.WalletFragment;
import com.zenvimex.fbw.model.ChargeModel;
import com.zenvimex.fbw.model.OrderModel;
import com.zenvimex.fbw.model.ReadyAliPay;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import paystub.PayService;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet jobs: wallet tab, recharge, paying a shop (scan or detail page), the pay code. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Pay password that login() sets when asked and password() types; it has only digits, because
     * the password pad has no '.' key.
     */
    private static final String PWD = "135790";
    /**
     * Stub server from AppStart; showPayCodeUntilTheMerchantScansIt uses it to play the merchant
     * scanning the code.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppStart.server();
        app = RuntimeEnvironment.getApplication();
        // Stores a selected city before each test, so every screen starts with the same city in
        // preferences.
        PreferenceHelper.putString("selectcityid", "1");
        PreferenceHelper.putString("selectcityname", "北京");
        // Clears earlier toasts, so getTextOfLatestToast only ever sees toasts from this test.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        // Removes any Paying payer, so the next test starts with none; rechargeIsCancelled...
        // relies on that to get its cancel.
        PayService.setPayer(null);
    }

    // ---- the jobs ----

    @Test
    public void walletShowsBalanceAndOrdersWithRefreshAndLoadMore() throws Exception {
        // A 100 recharge is credited doubled, so the balance is 200; the ten payments of 10 below
        // cover five shops twice each.
        Api api = login("13800000001", 100, false);
        for (String shop : new String[]{"1", "2", "3", "7", "8", "1", "2", "3", "7", "8"}) {
            api.call("payToShop", p -> p.payToShop(shop, "10"));
        }
        User user = api.store();
        FragmentActivity main = (FragmentActivity) AppStart.open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.lin_act_main_bottom_wallet).performClick();
        AppStart.idle(1500);
        // The balance label is the balance's string form, for example 200.0 becomes "200.0".
        assertEquals(user.getBalance() + "", text(main, R.id.text_frg_wallet_balance));
        assertEquals("10", text(main, R.id.text_frg_wallet_tabcharge_badge));
        WalletFragment wallet = AppStart.fragment(main.getSupportFragmentManager().getFragments(), WalletFragment.class);
        List<Fragment> lists = wallet.getChildFragmentManager().getFragments();
        ListView paid = AppStart.fragment(lists, PayListFragment.class).getView().findViewById(R.id.list_frg_paylist);
        // The first page holds ten rows; footer views are not counted.
        assertEquals(10, rows(paid));

        // An eleventh order is placed after the list has loaded, so only a pull-to-refresh can
        // bring it to the top, as the newest order at row 0.
        api.call("payToShop", p -> p.payToShop("11", "10"));
        pull(AppStart.fragment(lists, PayListFragment.class).getView().findViewById(R.id.swipeRefreshLayout_frg_paylist));
        assertEquals("外滩火锅", ((OrderModel) paid.getItemAtPosition(0)).getShopname());
        // After the refresh, scrolling to the end fetches the next page, which adds the eleventh
        // row to the ten.
        scrollToEnd(paid);
        assertEquals(11, rows(paid));

        main.findViewById(R.id.rel_frg_wallet_tab_charge).performClick();
        AppStart.idle(1500);
        ListView waiting = AppStart.fragment(lists, PayWaitCommentListFragment.class).getView().findViewById(R.id.list_frg_paylist);
        // The awaiting-comment tab pages the same way: ten rows first, and eleven once a scroll
        // loads more.
        assertEquals(10, rows(waiting));
        scrollToEnd(waiting);
        assertEquals(11, rows(waiting));
    }

    @Test
    public void rechargeIsCancelledByDefaultAndCreditedDoubledWhenPaid() throws Exception {
        Api api = login("13800000002", 0, false);
        api.store();
        Activity charge = AppStart.open(new Intent(app, ChargeActivity.class));
        charge.findViewById(R.id.rel_act_charge_200).performClick();
        // The fee is 0.6% of the amount: 200 × 0.006 = 1.20, and the total to pay is 200 + 1.20 =
        // 201.20.
        assertEquals("1.20元", text(charge, R.id.text_act_charge_chargeFee));
        charge.findViewById(R.id.text_act_charge_charge).performClick();
        Activity confirm = AppStart.follow(charge);
        AppStart.idle(1000);
        assertEquals("￥1.20元", text(confirm, R.id.text_act_chargeconfirm_fee));
        assertEquals("￥201.20元", text(confirm, R.id.text_act_chargeconfirm_totalamount));

        // No payer is installed yet, so the pay service reports a cancel; the confirm page stays
        // open and the balance stays 0.
        confirm.findViewById(R.id.text_act_chargeconfirm_charge).performClick(); // WeChat Pay, the first way
        settle();
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        assertEquals(0.0, api.user().getBalance(), 0.001);

        // Paying marks the order paid on the server and then answers success; clicking the parent
        // of the Alipay icon selects that channel.
        PayService.setPayer(new Paying());
        ((View) confirm.findViewById(R.id.lin_act_chargeconfirm_chargeways)
                .findViewById(R.id.img_act_chargeconfirm_zfb).getParent()).performClick();
        confirm.findViewById(R.id.text_act_chargeconfirm_charge).performClick();
        settle();
        assertTrue(confirm.isFinishing());
        assertTrue(charge.isFinishing()); // event 6
        // The 200 recharge is credited doubled, which takes the balance from 0 to 400.
        assertEquals(400.0, api.user().getBalance(), 0.001);
        Intent next = shadowOf(confirm).getNextStartedActivity();
        // A receipt opened right after a recharge carries type 2; one opened from the history
        // carries type 1.
        assertEquals(2, next.getIntExtra("type", 0));
        Activity receipt = AppStart.open(next);
        AppStart.idle(1000);
        assertTrue(AppStart.texts(receipt).contains("已成功翻倍到账400"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the recharge red packet
    }

    @Test
    public void payShopByScanningItsCode() throws Exception {
        // Balance 200. The scan below uses this platform's host and shop path, so the app opens
        // the pay-amount page for shop 1.
        Api api = login("13800000003", 100, false);
        api.store();
        Activity scan = AppStart.open(new Intent(app, QcodeScanActivity.class));
        scanned(scan, ApiProvider.H5HOST + "/qrcode/shop/1");
        Activity pay = AppStart.follow(scan);
        assertEquals("老城火锅", text(pay, R.id.text_title));
        keys(pay, "100");
        pay.findViewById(R.id.text_act_payamount_check).performClick();
        AppStart.idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For 100 the shop's best packet is 10, so 90.00 is actually paid, which leaves 200 − 90 =
        // 110.
        assertEquals("10.0", text(dialog, R.id.text_dialog_payconfirm_redbag));
        assertEquals("90.00", text(dialog, R.id.text_dialog_payconfirm_amountActual));
        dialog.findViewById(R.id.text_dialog_payconfirm_confirm).performClick();
        AppStart.idle(1000);
        Activity receipt = AppStart.follow(pay);
        assertTrue(receipt instanceof PaySuccessActivity);
        AppStart.idle(1000);
        assertTrue(AppStart.texts(receipt).contains("老城火锅"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the order red packet
        assertEquals(110.0, api.user().getBalance(), 0.001);
    }

    @Test
    public void payShopFromItsPageWithPayPassword() throws Exception {
        Api api = login("13800000004", 100, true);
        api.store();
        Activity scan = AppStart.open(new Intent(app, QcodeScanActivity.class));
        // Shop 1 is scanned first and its pay page is closed; this checks that the packet later
        // shown for shop 3 is that shop's own, not the 10 seen here.
        scanned(scan, ApiProvider.H5HOST + "/qrcode/shop/1"); // a hotpot shop: its best packet is the 10
        AppStart.follow(scan).finish();
        Intent intent = new Intent(app, ShopDetailActivity.class);
        intent.putExtra("shopid", "3");
        Activity detail = AppStart.open(intent);
        AppStart.idle(1000);
        detail.findViewById(R.id.rel_act_shopdetail_pay).performClick();
        Activity pay = AppStart.follow(detail);
        keys(pay, "100");
        pay.findViewById(R.id.text_act_payamount_check).performClick();
        AppStart.idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        double shown = Double.parseDouble(text(dialog, R.id.text_dialog_payconfirm_redbag));
        dialog.findViewById(R.id.text_dialog_payconfirm_confirm).performClick();
        password(PWD);
        AppStart.idle(1500);
        assertTrue(AppStart.follow(pay) instanceof PaySuccessActivity);
        // Whatever packet the dialog shows is the one the server takes: 200 − 100 + 8 = 108.
        assertEquals(200 - 100 + shown, api.user().getBalance(), 0.001); // the packet shown is the one taken
        assertEquals(8.0, shown, 0.001); // the cinema's packet from the recharge
    }

    @Test
    public void showPayCodeUntilTheMerchantScansIt() throws Exception {
        Api api = login("13800000005", 100, true);
        api.store();
        Activity way = AppStart.open(new Intent(app, PayWaySelectActivity.class));
        // Choosing the pay code asks for the pay password first; the code page opens only after it
        // is typed.
        way.findViewById(R.id.rel_act_paywayselect_code).performClick();
        password(PWD);
        AppStart.idle(1000);
        Activity code = AppStart.follow(way);
        AppStart.idle(1000);
        String paycode = text(code, R.id.text_act_pay_checkcode);
        assertEquals("200.0", text(code, R.id.text_act_pay_balance));
        // Hiding the balance masks it as "****" and also saves that choice in preferences.
        code.findViewById(R.id.toggle_act_pay_balce).performClick();
        assertEquals("****", text(code, R.id.text_act_pay_balance));
        assertFalse(PreferenceHelper.getBoolean("BLANCEVISIBLE", true));

        // The stub charges 50 against the code shown, as shop 1.
        assertEquals(2, server.scanPayCode(paycode, "1", 50));
        // A longer wait than elsewhere gives the code page time to see the merchant's payment; it
        // then closes and opens PaySuccessActivity with an order number starting with "P".
        AppStart.idle(4000);
        assertTrue(code.isFinishing());
        Intent next = shadowOf(code).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("orderNum").startsWith("P"));
    }

    // ---- the rules they rest on ----

    @Test
    public void rechargeAmountMustBeAMultipleOfTenFromTen() throws Exception {
        login("13800000006", 0, false).store();
        Activity charge = AppStart.open(new Intent(app, ChargeActivity.class));
        EditText other = charge.findViewById(R.id.edit_act_charge_otheramount);
        // Empty, below 10 and not a multiple of 10 are each refused with the same toast, and no
        // page starts; bad is the assertion message, so a failure names the input.
        for (String bad : new String[]{"", "5", "25"}) {
            other.setText(bad);
            charge.findViewById(R.id.text_act_charge_charge).performClick();
            assertEquals(bad, "充值金额不能小于10而且必须是10的倍数", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(charge).getNextStartedActivity());
        }
        other.setText("10");
        // A typed amount also updates the fee: 10 × 0.006 = 0.06.
        assertEquals("0.06元", text(charge, R.id.text_act_charge_chargeFee));
        charge.findViewById(R.id.text_act_charge_charge).performClick();
        assertEquals(10, shadowOf(charge).getNextStartedActivity().getIntExtra("chargeAmount", 0));
    }

    @Test
    public void rechargeHistoryOpensTheReceiptWhoseShareIsRewarded() throws Exception {
        Api api = login("13800000007", 100, false);
        api.store();
        Activity list = AppStart.open(new Intent(app, ChargeListActivity.class));
        AppStart.idle(1000);
        // The 100 recharge shows in the history as doubled to 200, and its row shows the credited
        // mark.
        assertTrue(AppStart.texts(list).contains("100翻倍为200已到账"));
        ListView rows = list.findViewById(R.id.list_frg_chargelist);
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_item_frg_chargelist_havemoney).getVisibility());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("type", 0));
        Activity receipt = AppStart.open(next);
        AppStart.idle(1000);
        assertEquals("充值详情", text(receipt, R.id.text_title));
        // Sharing from the receipt makes the server record the share, so the charge's sharestatus
        // becomes 1.
        receipt.findViewById(R.id.text_act_chargesuccess_share).performClick();
        AppStart.idle(1000);
        ChargeModel charged = (ChargeModel) api.call("getChargeDetail", p -> p.getChargeDetail(next.getStringExtra("chargeNum")));
        assertEquals(1, charged.getSharestatus());
    }

    @Test
    public void onlyThisPlatformsShopCodesLeadToPaying() throws Exception {
        login("13800000008", 0, false).store();
        Activity scan = AppStart.open(new Intent(app, QcodeScanActivity.class));
        // A code on a foreign host is refused with a toast.
        scanned(scan, "https://elsewhere.example/qrcode/shop/1");
        assertEquals("这不是示例平台的二维码", ShadowToast.getTextOfLatestToast());
        // This platform's shop path without a shop id cannot be read, and nothing is started.
        scanned(scan, ApiProvider.H5HOST + "/qrcode/shop");
        assertEquals("不能识别的二维码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());
        // Any other path on this platform opens as a web page with its url as an extra, and the
        // scanner stays open.
        scanned(scan, ApiProvider.H5HOST + "/qrcode/page/about");
        assertEquals(ApiProvider.H5HOST + "/qrcode/page/about", shadowOf(scan).getNextStartedActivity().getStringExtra("url"));
        assertFalse(scan.isFinishing());
    }

    @Test
    public void payAmountMustBeAboveZeroWithinTheCapOnAnEventDay() throws Exception {
        Api api = login("13800000009", 0, false);
        api.store();
        // Shop 2 caps a payment at 500: 0 and 500.5 are refused, and exactly 500 reaches the
        // confirm dialog.
        Activity pay = payAmount(api, "2"); // capped at 500
        for (String[] c : new String[][]{{"0", "支付金额必须大于0.0"}, {"500.5", "已超过商家封顶金额500.0"}}) {
            keys(pay, c[0]);
            pay.findViewById(R.id.text_act_payamount_check).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        keys(pay, "500");
        pay.findViewById(R.id.text_act_payamount_check).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppStart.idle(1000);

        // Shop 4 has no double day today, so any amount is refused with a toast.
        Activity closed = payAmount(api, "4"); // no double day today
        keys(closed, "20");
        closed.findViewById(R.id.text_act_payamount_check).performClick();
        assertEquals("商家今日不支持使用翻贝网买单", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payingTooMuchOrTooOftenEndsElsewhere() throws Exception {
        // 10 is credited doubled to 20, and the two payments of 1 to shop 1 leave 18.
        Api api = login("13800000010", 10, false); // balance 20
        api.call("payToShop", p -> p.payToShop("1", "1"));
        api.call("payToShop", p -> p.payToShop("1", "1"));
        api.store();
        Activity pay = payAmount(api, "2");
        keys(pay, "50");
        pay.findViewById(R.id.text_act_payamount_check).performClick();
        AppStart.idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_payconfirm_confirm).performClick();
        // A payment of 50 against 18 leads to the not-enough-money page, which shows 18.0 and
        // links to recharge.
        Activity low = AppStart.follow(pay);
        assertTrue(low instanceof MoneyNotEnoughActivity);
        assertEquals("18.0", text(low, R.id.text_act_moneynotenough_blance));
        low.findViewById(R.id.text_act_moneynotenough_gocharge).performClick();
        assertTrue(AppStart.follow(low) instanceof ChargeActivity);

        // A third payment at shop 1 today is refused by the server and shows the failure page with
        // the server's message; 5 is within the 18 balance, so the limit is the only cause.
        Activity again = payAmount(api, "1"); // paid there twice today
        keys(again, "5");
        again.findViewById(R.id.text_act_payamount_check).performClick();
        AppStart.idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_payconfirm_confirm).performClick();
        AppStart.idle(1000);
        Activity failed = AppStart.follow(again);
        assertTrue(failed instanceof CommonPayFailedActivity);
        assertEquals("您今日在该店消费次数已达上限", text(failed, R.id.text_act_commonpayfailed_msg));
    }

    @Test
    public void aFailedRedPacketLookupSubtractsNoEarlierPacket() throws Exception {
        Api api = login("13800000011", 100, false);
        api.store();
        Activity pay = AppStart.open(intentWith(api, "1"));
        keys(pay, "100");
        pay.findViewById(R.id.text_act_payamount_check).performClick();
        AppStart.idle(1000);
        Dialog first = ShadowDialog.getLatestDialog();
        // While the network works, the packet for 100 is 10.
        assertEquals("10.0", text(first, R.id.text_dialog_payconfirm_redbag));
        first.findViewById(R.id.text_dialog_payconfirm_cancle).performClick();
        String host = ApiProvider.HOST;
        // Port 1 on the loopback address is unreachable, so the packet lookup fails; finally
        // restores HOST even if a step throws.
        ApiProvider.HOST = "http://127.0.0.1:1" + StubServer.API; // the network is gone
        try {
            keys(pay, "60");
            pay.findViewById(R.id.text_act_payamount_check).performClick();
            AppStart.idle(1000);
        } finally {
            ApiProvider.HOST = host;
        }
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("暂无可用红包", text(second, R.id.text_dialog_payconfirm_redbag));
        // After the failed lookup the dialog shows no packet, and the full 60.00 is due rather
        // than 60 − 10 = 50.00.
        assertEquals("60.00", text(second, R.id.text_dialog_payconfirm_amountActual));
    }

    @Test
    public void aChannelPickedWhileTheOrderIsAskedForStillPays() throws Exception {
        Api api = login("13800000012", 0, false);
        api.store();
        Intent intent = new Intent(app, ChargeConfirmActivity.class);
        intent.putExtra("chargeAmount", 100);
        Activity confirm = AppStart.open(intent);
        AppStart.idle(1000);
        PayService.setPayer(new Paying());
        // The channel is switched to Alipay right after the first click, before settle() lets the
        // order request finish; the payment still goes through and 100 is credited doubled to 200.
        confirm.findViewById(R.id.text_act_chargeconfirm_charge).performClick(); // a WeChat order
        ((View) confirm.findViewById(R.id.img_act_chargeconfirm_zfb).getParent()).performClick();
        settle();
        assertTrue(confirm.isFinishing());
        assertEquals(200.0, api.user().getBalance(), 0.001);
    }

    @Test
    public void aFailedLaterPageOfOrdersIsAskedForAgain() throws Exception {
        Api api = login("13800000013", 100, false);
        for (String shop : new String[]{"1", "2", "3", "7", "8", "1", "2", "3", "7", "8", "11"}) {
            api.call("payToShop", p -> p.payToShop(shop, "10"));
        }
        api.store();
        FragmentActivity main = (FragmentActivity) AppStart.open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.lin_act_main_bottom_wallet).performClick();
        AppStart.idle(1500);
        WalletFragment wallet = AppStart.fragment(main.getSupportFragmentManager().getFragments(), WalletFragment.class);
        ListView paid = AppStart.fragment(wallet.getChildFragmentManager().getFragments(), PayListFragment.class).getView().findViewById(R.id.list_frg_paylist);
        // Eleven orders give a full first page of ten.
        assertEquals(10, rows(paid));
        String host = ApiProvider.HOST;
        ApiProvider.HOST = "http://127.0.0.1:1" + StubServer.API; // the network is gone
        try {
            // With the network gone the load-more fails and adds nothing; the next scroll must ask
            // for the page again, which gives eleven rows.
            scrollToEnd(paid);
        } finally {
            ApiProvider.HOST = host;
        }
        assertEquals(10, rows(paid));
        scrollToEnd(paid);
        assertEquals(11, rows(paid));
    }

    @Test
    public void staticPagesOpen() throws Exception {
        Intent msg = new Intent(app, QRCodeScanMsgActivity.class);
        msg.putExtra("msg", "扫描结果");
        for (Intent intent : new Intent[]{new Intent(app, FirstChargeActivity.class),
                new Intent(app, ShopJoinActivity.class), msg}) {
            Activity page = AppStart.open(intent);
            // Each page shows some text, and its back image finishes it.
            assertFalse(AppStart.texts(page).isEmpty());
            page.findViewById(R.id.image_back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    // ---- driving ----

    private static String text(Activity a, int id) {
        // Casts to TextView, so the id must name a text view or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        // getCount includes footer views such as a loading row, so subtracting them counts data
        // rows only.
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Scrolls to the last row and lets the scroll come to rest, as a fling does. */
    private static void scrollToEnd(ListView list) {
        // Moving the selection to the last row is repeated after an idle, so getCount is read
        // again in case the list changed during the first pass.
        list.setSelection(list.getCount() - 1);
        AppStart.idle(100);
        list.setSelection(list.getCount() - 1);
        AppStart.idle(100);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppStart.idle(1500);
    }

    /** Pull-to-refresh: the layout's listener runs as once the spinner settles (no frames are drawn here). */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // mListener is the layout's private refresh listener; calling onRefresh directly replaces
        // the spinner animation, which never finishes without drawn frames.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        AppStart.idle(1500);
    }

    /** The scanner's camera reads this text. */
    private static void scanned(Activity scan, String text) throws Exception {
        // mDelegate is the scanner view's private callback; calling onScanQRCodeSuccess hands the
        // text over as a camera read would.
        Field f = QRCodeView.class.getDeclaredField("mDelegate");
        f.setAccessible(true);
        ((QRCodeView.Delegate) f.get(scan.findViewById(R.id.zxingview))).onScanQRCodeSuccess(text);
        AppStart.idle(1000);
    }

    /** Clears the amount and keys in text on the pay number pad. */
    private static void keys(Activity pay, String text) {
        GridView pad = pay.findViewById(R.id.numbers_gridView);
        // Pad position 11 deletes one character, and the loop runs until the amount is empty.
        while (text(pay, R.id.text_act_payamount_amount).length() > 0) {
            pad.performItemClick(null, 11, 11);
        }
        for (char c : text.toCharArray()) {
            // Positions 0–8 are digits 1–9, 9 is '.', and 10 is '0'; for example '5' gives '5' −
            // '1' = 4, and '0' gives 10.
            int key = c == '.' ? 9 : c == '0' ? 10 : c - '1';
            pad.performItemClick(null, key, key);
        }
    }

    /** Types the pay password on the pop-up's number pad. */
    private void password(String pwd) {
        // The newest popup of the application must already be showing, so this must be called
        // after the step that asks for the password.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        GridView pad = pop.getContentView().findViewById(R.id.grid_pop_passvalitation);
        for (char c : pwd.toCharArray()) {
            // Same layout as the amount pad minus '.': '1' gives 0, '6' gives 5, '0' gives 10.
            int key = c == '0' ? 10 : c - '1';
            pad.performItemClick(null, key, key);
        }
    }

    private Intent intentWith(Api api, String shopid) {
        Intent intent = new Intent(app, PayAmountActivity.class);
        // Fetches the shop from the stub by its code id and passes it as the "shop" extra, so the
        // pay page opens without a scan.
        intent.putExtra("shop", (Shop) api.call("getShopDetailByQRCode", p -> p.getShopDetailByQRCode(shopid)));
        return intent;
    }

    private Activity payAmount(Api api, String shopid) throws Exception {
        return AppStart.open(intentWith(api, shopid));
    }

    /** Lets a pay-service worker thread answer. */
    private static void settle() throws InterruptedException {
        // Sleeps in real time so the pay service's worker thread can answer, then idles the main
        // looper to run its callbacks; ten rounds give about 300 ms of sleep.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            AppStart.idle(200);
        }
    }

    // ---- the user and the pay service ----

    /**
     * Logs mobile in as LoginVerifyActivity does; recharges money (credited doubled) through the
     * pay service's notice, and sets a pay password after the real-name check when asked.
     */
    private Api login(String mobile, int money, boolean payPassword) {
        AppStart.login(mobile);
        Api api = new Api();
        if (money > 0) {
            // Prepares a recharge of money and has AppStart mark its order paid, which credits it
            // doubled: 100 becomes 200.
            ReadyAliPay ready = (ReadyAliPay) api.call("readyCharge", p -> p.readyCharge(money + "", "1"));
            AppStart.paid(ready.getOrdernumber());
        }
        if (payPassword) {
            // The real-name check runs before setPayPwd, in that order.
            api.call("inputID", p -> p.inputID("张三", "11010519491231002X"));
            api.call("setPayPwd", p -> p.setPayPwd(PWD));
        }
        return api;
    }

    /** A payer who pays: the order is reported to the server, then paid is answered. */
    private class Paying implements PayService.Payer {
        @Override
        public String alipay(String orderInfo) {
            // Takes the out_trade_no value from the order string; for "a=1&out_trade_no=X1&b=2" it
            // gives "X1". If that key is missing, the whole string is passed on unchanged.
            AppStart.paid(orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1"));
            // "9000" here and 0 from wechat are the answers the app treats as success, as the
            // recharge tests show.
            return "9000";
        }

        @Override
        public int wechat(Map<String, String> request) {
            AppStart.paid(request.get("prepayid"));
            return 0;
        }
    }

    /** The app's ApiProvider, with the user's own answers. */
    private class Api extends AppStart.Api {
        User user() {
            // Reads the user from the server on every call, so balance assertions see the server's
            // current value.
            return (User) call("getUserAll", ApiProvider::getUserAll);
        }

        /** Fetches the user and stores it as MainActivity does. */
        User store() {
            User u = user();
            // Saves the fetched user in the local database, which the screens opened afterwards
            // read.
            DBProvider.getinstance(app).addUser(u);
            return u;
        }
    }
}
