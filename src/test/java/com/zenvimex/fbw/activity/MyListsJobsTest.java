/*
 * Robolectric tests for an order's detail, comments and the user's lists, run against the stub
 * server that setUp starts. Most tests log in under their own phone number, create what they need
 * through AppStart.Api or payShop, and open screens with AppStart. They then act through real
 * touches, clicks and activity results and check two things: the text on screen, and the server or
 * local database state afterwards. The helpers below carry the shared gestures: the photo pick,
 * the submit wait, the tab frames, the swipe-to-delete and the visible-text search.
 */
package com.zenvimex.fbw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.liu.mframe.helps.PreferenceHelper;
import com.zenvimex.fbw.AppStart;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.OrderModel;
import com.zenvimex.fbw.model.PayStatus;
import com.zenvimex.fbw.model.ReadyAliPay;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My lists: an order's detail and its comment with photos, red packets, double coupons,
 * favourites, subscriptions and browse history, driven through the app's screens against the stub
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListsJobsTest {

    @Before
    public void setUp() {
        // Runs before every test; this file keeps no handle to the server, only relies on it
        // answering the calls below.
        AppStart.server();
    }

    // ---- jobs ----

    @Test
    public void orderDetailThenCommentWithPhotos() throws Exception {
        AppStart.login("13700000501");
        // A paid 50 order at shop 1, so the detail shows the amount as "50.0" and offers the
        // comment row.
        String orderNum = payShop("1", "50");
        Activity detail = AppStart.open(intent(PayDetailActivity.class).putExtra("orderNum", orderNum));
        List<String> texts = AppStart.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("老城火锅", orderNum, "50.0", "去评价")));

        // The comment row closes this detail and starts the comment screen; AppStart.follow then
        // returns the activity that was started.
        detail.findViewById(R.id.rel_act_paydetail_waitcomment).performClick();
        assertTrue(detail.isFinishing());
        Activity write = AppStart.follow(detail);
        assertTrue(write instanceof WriteCommentActivity);
        // a second detail screen stays open and hears the comment (event 4)
        Activity other = AppStart.open(intent(PayDetailActivity.class).putExtra("orderNum", orderNum));

        View rating = write.findViewById(R.id.ratingview_act_writecomment);
        // The rating view is taken as six star slots wide, capped by its height. The touch lands
        // at 3×1.25+0.25 = 4 star widths from the left edge. For example, a view 600 wide and 80
        // high gives star = min(80, 100) = 80 and x = 320, which the test expects to score 7.
        float star = Math.min(rating.getHeight(), rating.getWidth() / 6f);
        touch(rating, 3 * star * 1.25f + star * 0.25f, rating.getHeight() / 2f);
        assertEquals("7分", text(write, R.id.text_act_writecomment_score));

        GridView grid = (GridView) write.findViewById(R.id.gridview_act_writecomment);
        // With nothing picked, the first cell is the add cell. Tapping it needs the permission
        // that AppStart.grant gives before the picker is started for a result.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppStart.grant(write);
        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        assertEquals(12345, pick.requestCode);
        assertEquals(9, pick.intent.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, images("a", "b", "c")));
        AppStart.idle(300);
        // Three pictures plus the trailing add cell make 4. Deleting one leaves 3 cells, that is
        // two pictures, which is why the server later holds two keys.
        assertEquals(4, grid.getAdapter().getCount());
        grid.getChildAt(0).findViewById(R.id.img_cell_addpic_del).performClick();
        AppStart.idle(300);
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) write.findViewById(R.id.edit_act_writecomment)).setText("锅底很香，服务周到");
        write.findViewById(R.id.text_submit).performClick();
        // Upload and post run off the main thread, so this polls up to 20 rounds of 500 ms for the
        // screen to close.
        for (int i = 0; i < 20 && !write.isFinishing(); i++) {
            AppStart.idle(500);
        }
        assertTrue(write.isFinishing());
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());

        // Reads the order back from the server to confirm it is marked commented with the touched
        // score.
        OrderModel order = (OrderModel) new AppStart.Api().call("getOrderDetail", p -> p.getOrderDetail(orderNum));
        assertEquals(1, order.getCommentstatus());
        assertEquals(7, order.getComment().getScore());
        String[] keys = order.getComment().getPicture().split(",");
        assertEquals(2, keys.length);
        for (String key : keys) {
            // Each stored key must fetch as a non-empty image from the image host, proving the
            // bytes were uploaded and not only named.
            HttpURLConnection c = (HttpURLConnection) new URL(ApiProvider.IMGHOST + key).openConnection();
            assertEquals(200, c.getResponseCode());
            assertTrue(c.getContentLength() > 0);
        }
        AppStart.idle(500);
        // The second detail, opened before the comment was sent, must show the new score and text
        // without reopening.
        assertEquals("7", text(other, R.id.text_act_paydetail_score));
        assertEquals("锅底很香，服务周到", text(other, R.id.text_act_paydetail_commentcontent));
        assertEquals(View.GONE, other.findViewById(R.id.rel_act_paydetail_waitcomment).getVisibility());
        other.findViewById(R.id.text_act_paydetail_action).performClick();
        AppStart.idle(300);
        // The action tap shows the comment's photo grid, holding the same two pictures.
        assertEquals(2, ((GridView) other.findViewById(R.id.grid_act_paydetail)).getAdapter().getCount());
    }

    @Test
    public void redPacketsAvailableAndUsed() throws Exception {
        AppStart.login("13700000502");
        payShop("1", "50");
        Activity screen = AppStart.open(intent(RedPackActivity.class));
        AppStart.idle(1000);
        List<String> texts = AppStart.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2", "消费满10可用", "8", "限休闲娱乐可用",
                "10", "消费满100可用", "限北京市可用", "限美食可用")));
        // The used packet (5) must not be listed among the usable ones.
        assertFalse(texts.toString(), texts.contains("5"));

        // The red-packet screen reuses the double-coupon tab ids for its history tab.
        tapTab(screen, R.id.rel_act_doublecoupon_tab_his);
        texts = AppStart.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("5", "已使用", "3", "已过期")));
    }

    @Test
    public void doubleCouponsFromUserTab() throws Exception {
        AppStart.login("13700000503");
        // The main screen needs a selected city before the user tab can be opened.
        PreferenceHelper.putString("selectcityid", "1");
        PreferenceHelper.putString("selectcityname", "北京市");
        Activity main = AppStart.open(intent(MainActivity.class));
        main.findViewById(R.id.lin_act_main_bottom_user).performClick();
        AppStart.idle(1000);
        main.findViewById(R.id.rel_frg_user_doublecoupon).performClick();
        Activity screen = AppStart.follow(main);
        assertTrue(String.valueOf(screen), screen instanceof DoubleCouponListActivity);
        AppStart.idle(1000);
        // Each valid coupon row carries one "有效期至" text, so the prefix count equals the number of
        // rows.
        assertEquals(2, count(AppStart.texts(screen), "有效期至"));

        tapTab(screen, R.id.rel_act_doublecoupon_tab_his);
        List<String> texts = AppStart.texts(screen);
        assertTrue(texts.toString(), texts.contains("已过期"));
        assertEquals(1, count(texts, "有效期至"));
    }

    @Test
    public void favouritesListOpenAndRemove() throws Exception {
        AppStart.login("13700000504");
        // Shops 1 and 3 are favourited through the API so the list has two rows to start with.
        new AppStart.Api().call("shopCollection", p -> p.shopCollection("1", "1"));
        new AppStart.Api().call("shopCollection", p -> p.shopCollection("3", "1"));
        Activity screen = AppStart.open(intent(CollectionListActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.list_act_browsehis);
        assertTrue(AppStart.texts(screen).containsAll(Arrays.asList("老城火锅", "星光影城")));

        // The first row must be shop 1 (老城火锅). Removing it should leave only 星光影城, on screen and
        // on the server.
        openFirstShop(screen, list, "1");
        swipeAndDelete(screen, list, 0);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        List<String> texts = AppStart.texts(screen);
        assertFalse(texts.contains("老城火锅"));
        assertTrue(texts.contains("星光影城"));
        assertEquals(1, ((List<?>) new AppStart.Api().call("getCollectionList", p -> p.getCollectionList("1"))).size());
    }

    @Test
    public void subscriptionsListOpenAndRemove() throws Exception {
        AppStart.login("13700000505");
        // Shop 4 is subscribed through the API, the list's only entry.
        new AppStart.Api().call("shopSubscribe", p -> p.shopSubscribe("4", "1", ""));
        Activity screen = AppStart.open(intent(SubscriptionActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.list_act_browsehis);
        assertTrue(AppStart.texts(screen).contains("意式西餐厅"));

        openFirstShop(screen, list, "4");
        swipeAndDelete(screen, list, 0);
        assertEquals("取消订阅成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AppStart.texts(screen).contains("意式西餐厅"));
        assertTrue(((List<?>) new AppStart.Api().call("getSubscriptionList", p -> p.getSubscriptionList("1"))).isEmpty());
    }

    @Test
    public void browseHistoryListOpenAndDelete() throws Exception {
        // Visiting shop 1 twice must still leave one history row: after it is deleted only shop 3
        // remains.
        for (String shopid : new String[]{"1", "3", "1"}) {
            AppStart.open(intent(ShopDetailActivity.class).putExtra("shopid", shopid));
            AppStart.idle(500);
        }
        Activity screen = AppStart.open(intent(BrowseHistoryActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.list_act_browsehis);
        List<String> texts = AppStart.texts(screen);
        // Shop 1 must come before shop 3, even though shop 3 was visited first.
        assertTrue(texts.toString(), texts.indexOf("老城火锅") >= 0 && texts.indexOf("老城火锅") < texts.indexOf("星光影城"));

        openFirstShop(screen, list, "1");
        swipeAndDelete(screen, list, 0);
        assertFalse(AppStart.texts(screen).contains("老城火锅"));
        // History lives in the local database, so it is read there rather than from the server.
        List<Shop> left = DBProvider.getinstance(screen).getAllBrowsehis();
        assertEquals(1, left.size());
        assertEquals("3", left.get(0).getShopid());
    }

    // ---- rules ----

    /** Under 5 characters is refused; past 500 the text is cut back and stays editable. */
    @Test
    public void commentTextLimits() throws Exception {
        AppStart.login("13700000506");
        // An order built locally with only a number and shop name is enough, since both checks
        // fire before anything is sent.
        OrderModel order = new OrderModel();
        order.setOrdernumber("P0");
        order.setShopname("老城火锅");
        Activity write = AppStart.open(intent(WriteCommentActivity.class).putExtra("order", order));
        EditText edit = (EditText) write.findViewById(R.id.edit_act_writecomment);

        edit.setText("好吃");
        write.findViewById(R.id.text_submit).performClick();
        assertEquals("评论不能少于5个字", ShadowToast.getTextOfLatestToast());
        // No progress dialog may appear, so the short-text refusal happens before any upload or
        // post starts.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // 501 characters, one past the limit: the box keeps 500, the counter shows "500/500" and
        // editing stays enabled.
        char[] many = new char[501];
        Arrays.fill(many, '好');
        edit.setText(new String(many));
        assertTrue(edit.isEnabled());
        assertEquals(500, edit.getText().length());
        assertEquals("500/500", text(write, R.id.text_act_writecomment_count));
    }

    /** No network when the screen opened, so no upload credentials: the submit asks again. */
    @Test
    public void commentPhotosAfterCredentialsFailed() throws Exception {
        AppStart.login("13700000507");
        String orderNum = payShop("1", "50");
        String host = ApiProvider.HOST;
        // Port 1 on loopback refuses connections, so the upload-credential request made while the
        // screen opens fails.
        ApiProvider.HOST = "http://127.0.0.1:1/v2/user";
        Activity write = AppStart.open(intent(WriteCommentActivity.class).putExtra("order", order(orderNum)));
        // Restored right after opening so the later submit reaches the stub server again.
        ApiProvider.HOST = host;
        pick(write, "e");
        ((EditText) write.findViewById(R.id.edit_act_writecomment)).setText("环境不错，下次再来");
        write.findViewById(R.id.text_submit).performClick();
        assertEquals("正在准备上传图片，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        // Gives the credential request set off by the refused submit time to complete before the
        // second submit.
        AppStart.idle(500);
        submit(write);
        assertEquals(1, ((OrderModel) new AppStart.Api().call("getOrderDetail", p -> p.getOrderDetail(orderNum))).getComment().getPicture().split(",").length);
    }

    /** A picked photo deleted before the submit fails that upload; without it the comment goes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentPhotoDeletedBeforeSubmit() throws Exception {
        AppStart.login("13700000508");
        String orderNum = payShop("1", "50");
        Activity write = AppStart.open(intent(WriteCommentActivity.class).putExtra("order", order(orderNum)));
        pick(write, "f", "g");
        // The file is removed after it was picked, so its upload fails once the submit reads it.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "g.png").delete());
        ((EditText) write.findViewById(R.id.edit_act_writecomment)).setText("环境不错，下次再来");
        write.findViewById(R.id.text_submit).performClick();
        // the upload fails on the uploader's own thread, so this waits in real time
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && ShadowDialog.getLatestDialog().isShowing(); ) {
            AppStart.idle(500);
        }
        // The progress dialog closing while the screen stays open is how the failed upload shows
        // here.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(write.isFinishing());
        ((GridView) write.findViewById(R.id.gridview_act_writecomment)).getChildAt(0).findViewById(R.id.img_cell_addpic_del).performClick();
        AppStart.idle(300);
        submit(write);
        assertEquals(1, ((OrderModel) new AppStart.Api().call("getOrderDetail", p -> p.getOrderDetail(orderNum))).getComment().getPicture().split(",").length);
    }

    // ---- helpers ----

    private static OrderModel order(String orderNum) {
        // Carries only what the comment screen is given here: order number and shop name.
        OrderModel order = new OrderModel();
        order.setOrdernumber(orderNum);
        order.setShopname("老城火锅");
        return order;
    }

    /** Taps the add cell, allows, and has the picker hand back these pictures. */
    private static void pick(Activity write, String... names) throws Exception {
        GridView grid = (GridView) write.findViewById(R.id.gridview_act_writecomment);
        // Picked pictures come before the add cell, so the last position is the add cell.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, 0);
        AppStart.grant(write);
        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, images(names)));
        AppStart.idle(300);
    }

    /** Taps submit and waits for the comment to be posted and the screen to close. */
    private static void submit(Activity write) {
        write.findViewById(R.id.text_submit).performClick();
        // Same polling as the first test: up to 20 rounds of 500 ms before giving up.
        for (int i = 0; i < 20 && !write.isFinishing(); i++) {
            AppStart.idle(500);
        }
        assertTrue(write.isFinishing());
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static String text(Activity a, int id) {
        // Assumes the id names a TextView; any other view fails with a ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int count(List<String> texts, String prefix) {
        int n = 0;
        for (String s : texts) {
            n += s.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /** Recharges 100 (credited 200) and pays money at the shop: the order number. */
    private static String payShop(String shopid, String money) throws Exception {
        AppStart.Api api = new AppStart.Api();
        ReadyAliPay ready = (ReadyAliPay) api.call("readyCharge", p -> p.readyCharge("100", "1"));
        // Marks the charge order paid on the stub so the balance covers the payment that follows.
        AppStart.paid(ready.getOrdernumber());
        PayStatus status = (PayStatus) api.call("payToShop", p -> p.payToShop(shopid, money));
        // The tests treat status 2 as a completed payment; any other value fails here before an
        // order number is used.
        assertEquals(2, status.getStatus());
        return status.getOrdernumber();
    }

    /** Real PNG files, as the picker hands back. */
    private static ArrayList<String> images(String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        for (String name : names) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
            // Written as real 64×48 PNG files in the app cache, since the comment screen uploads
            // files from these paths.
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            // One pixel at x = first character code mod 64 makes the files differ. For example,
            // "a" is 97, giving x = 33.
            image.setRGB(name.charAt(0) % 64, 10, 0xff8800);
            ImageIO.write(image, "png", file);
            paths.add(file.getPath());
        }
        return paths;
    }

    /** Taps a tab; the pager scrolls there as frames are drawn. */
    private static void tapTab(Activity screen, int id) {
        screen.findViewById(id).performClick();
        View decor = screen.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so the screen must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty 50 ms steps, each followed by a drawn frame, let the pager's scroll advance. The
        // final second lets the new page load.
        for (int i = 0; i < 20; i++) {
            AppStart.idle(50);
            decor.draw(canvas);
        }
        AppStart.idle(1000);
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart read as a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the first row: the shop's detail opens with its id. */
    private static void openFirstShop(Activity screen, ListView list, String shopid) {
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Opening the first row must start the shop detail with that row's id.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(shopid, next.getStringExtra("shopid"));
    }

    /** Swipes the row left with a finger, taps its 删除 and confirms. */
    private static void swipeAndDelete(Activity screen, ListView list, int position) {
        // getChildAt counts only visible rows, so the adapter position is shifted by the first
        // visible one.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger starts at 80% of the width and moves left by a third. For example, a 900-wide
        // list goes from 720 to 420.
        float x = list.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x - list.getWidth() / 3f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - list.getWidth() / 3f, y, 0));
        AppStart.idle(100);
        View delete = find(row, "删除");
        assertNotNull("no 删除 after the swipe", delete);
        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The delete asks for confirmation; the positive button of the latest dialog confirms it.
        dialog.findViewById(R.id.text_mydialog_positive).performClick();
        // Leaves time for the server call and the list refresh before the callers read the toast
        // and rows.
        AppStart.idle(1000);
    }

    private static View find(View v, String text) {
        // Only a shown view counts, so hidden 删除 buttons of other rows are not matched. The search
        // is depth-first and returns the first match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
