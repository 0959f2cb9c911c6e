/*
 * Robolectric tests for finding shops against the stub server, with Beijing (id 1) as the city and
 * the three guide flags set false in setUp. Positions come from a fake last known GPS fix set by
 * here(). The app runs on its own threads, so expect() repeatedly sleeps and idles until the
 * wanted value shows or its rounds run out. Before reading views, screen() and frame() measure,
 * lay out and draw the window, since frames may otherwise not happen. all(), find() and tap() then
 * walk only the visible view tree. Some tests read private fields by reflection to check that
 * location clients are let go.
 */
package com.zenvimex.fbw.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.liu.mframe.helps.PreferenceHelper;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.zenvimex.fbw.AppStart;
import com.zenvimex.fbw.fragment.ForecastFragment;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.Categroy;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.LoadMoreListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding shops: today's and tonight's lists, the forecast, search, and the shop detail with what
 * it opens, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
        PreferenceHelper.putString("selectcityid", "1");
        PreferenceHelper.putString("selectcityname", "北京市");
        PreferenceHelper.putBoolean("guide_mian", false);
        PreferenceHelper.putBoolean("guide_forecast", false);
        PreferenceHelper.putBoolean("guide_shop", false);
    }

    @Test
    public void todayAndTonightListsFilterByCategoryAreaAndSort() throws Exception {
        here(39.909, 116.461); // at 国贸, by 炭火烧烤
        Activity main = AppStart.open(new Intent(app(), MainActivity.class));
        // Tapping the 美食 entry on the main screen opens the today list for that category.
        tap(main, "美食");
        Activity today = AppStart.follow(main);
        assertTrue(today instanceof TodayListActivity);
        expectRows(today, "老城火锅", "炭火烧烤");
        tap(today, "智能排序");
        tap(today, "离我最近");
        // Nearest first reverses the order, since the fix is beside 炭火烧烤.
        expectRows(today, "炭火烧烤", "老城火锅");
        tap(today, "全城");
        tap(today, "朝阳区");
        tap(today, "三里屯");
        expectRows(today, "老城火锅");
        tap(today, "美食");
        tap(today, "烧烤");
        // Filters combine: with 三里屯 still chosen, switching the category to 烧烤 leaves no rows and
        // the empty message.
        expectRows(today);
        assertTrue(shows(today, "没有找到商家"));

        main.findViewById(R.id.rel_frg_today_nightktv).performClick();
        Activity night = AppStart.follow(main);
        assertTrue(night instanceof NightListActivity);
        expectRows(night, "麦霸KTV");
        tap(night, "KTV");
        tap(night, "酒店");
        tap(night, "快捷酒店");
        expectRows(night, "国贸快捷酒店");
        tap(night, "国贸快捷酒店");
        // Tapping a row starts the shop detail with that shop's id.
        assertEquals("8", shadowOf(night).getNextStartedActivity().getStringExtra("shopid"));
    }

    @Test
    public void forecastFiltersByDateCategoryAreaAndSort() throws Exception {
        here(39.981, 116.309); // at 型格美发
        Activity main = AppStart.open(new Intent(app(), MainActivity.class));
        main.findViewById(R.id.lin_act_main_bottom_forecast).performClick();
        expectRows(main, "老城火锅", "炭火烧烤", "意式西餐厅", "型格美发", "舒心足道");
        tap(main, "智能排序");
        tap(main, "离我最近");
        // Rows ordered by distance from the fix at 型格美发.
        expectRows(main, "型格美发", "意式西餐厅", "舒心足道", "老城火锅", "炭火烧烤");
        tap(main, "全部");
        tap(main, "美食");
        tap(main, "全部美食");
        // Choosing 美食 keeps only the food shops, still sorted nearest first.
        expectRows(main, "意式西餐厅", "老城火锅", "炭火烧烤");
        tap(main, "全城");
        tap(main, "海淀区");
        tap(main, "全部海淀区");
        expectRows(main, "意式西餐厅");

        pickDate(main, days(3)); // only 老城火锅 doubles that day
        expectRows(main);
        // The chosen day is shown in MM月dd日 form.
        assertEquals(new SimpleDateFormat("MM月dd日").format(days(3)), text(main, R.id.text_frg_forecast_selectday));
        main.findViewById(R.id.rel_frg_forecast_selectday).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        // Reopening the calendar passes it the current selection in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(days(3)), asked.getStringExtra("selectDate"));
        // The requested intent is opened as a real activity so its result can be handed back to
        // the forecast.
        Activity calendar = AppStart.open(asked);
        tap(calendar, "重置");
        shadowOf(main).receiveResult(asked, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        // After 重置 the date filter is gone and the category and area filters remain.
        expectRows(main, "意式西餐厅");
    }

    @Test
    public void searchKeepsHistoryShowsHotWordsAndOpensTheShop() throws Exception {
        Activity search = AppStart.open(new Intent(app(), SearchActivity.class));
        // History is emptied first, so the order checks below see only this test's searches.
        search.findViewById(R.id.text_act_search_clearhis).performClick();
        type(search, "火锅");
        Activity result = AppStart.follow(search);
        assertEquals("火锅", result.getIntent().getStringExtra("keyword"));
        expectRows(result, "老城火锅");
        tap(result, "老城火锅");
        assertEquals("1", shadowOf(result).getNextStartedActivity().getStringExtra("shopid"));
        type(search, "烧烤");
        // Consumes the started result screen so the next follow returns the one for the third
        // search.
        shadowOf(search).getNextStartedActivity();
        type(search, "没有这家店");
        Activity none = AppStart.follow(search);
        expect(true, () -> shows(none, "没有找到您搜索的商家"));

        search = AppStart.open(new Intent(app(), SearchActivity.class));
        // History lists the most recent search first.
        assertEquals(Arrays.asList("没有这家店", "烧烤", "火锅"), tags(search, R.id.tagContain_act_search_his));
        final Activity hot = search;
        // Hot words arrive from the server later, hence the wait.
        expect(true, () -> tags(hot, R.id.tagContain_act_search_hotsearch).contains("火锅"));
        // Lays the screen out so the history tag can be found and tapped.
        screen(search);
        tap(search.findViewById(R.id.tagContain_act_search_his), "火锅");
        expectRows(AppStart.follow(search), "老城火锅");
        search = AppStart.open(new Intent(app(), SearchActivity.class));
        // Searching 火锅 again moves it to the front rather than adding a second entry.
        assertEquals(Arrays.asList("火锅", "没有这家店", "烧烤"), tags(search, R.id.tagContain_act_search_his));
        search.findViewById(R.id.text_act_search_clearhis).performClick();
        assertFalse(search.findViewById(R.id.lin_act_search_his).isShown());
        assertEquals(Arrays.asList(), DBProvider.getinstance(app()).getAllSearchhis());
    }

    @Test
    public void shopDetailOpensWhatTheShopOffers() throws Exception {
        Activity detail = AppStart.open(shop("1"));
        expect("老城火锅", () -> text(detail, R.id.text_act_shopdetail_shopname));
        // Opening a detail records the shop at the head of browse history.
        assertEquals("1", DBProvider.getinstance(app()).getAllBrowsehis().get(0).getShopid());
        assertEquals("5张图", text(detail, R.id.text_act_shopdetail_imgcnt));
        detail.findViewById(R.id.img_act_shopdetail_shopimg).performClick();
        assertTrue(shows(AppStart.follow(detail), "1/5"));

        detail.findViewById(R.id.image_collection).performClick();
        // Not logged in, so the favourite tap first asks for login for a result.
        Intent loginFirst = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginFirst.getComponent().getClassName());
        AppStart.login("13900000007");
        // Logging in and then returning RESULT_OK lets the pending favourite complete.
        shadowOf(detail).receiveResult(loginFirst, Activity.RESULT_OK, null);
        expect("收藏成功", ShadowToast::getTextOfLatestToast);
        Activity again = AppStart.open(shop("1"));
        ImageView heart = again.findViewById(R.id.image_collection);
        // A fresh detail shows the favourited heart; tapping it again cancels the favourite.
        expect(R.mipmap.shop_collection_enter_w, () -> shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        expect("取消收藏", ShadowToast::getTextOfLatestToast);

        detail.findViewById(R.id.rel_act_shopdetail_fbcalendar).performClick();
        Activity days = AppStart.follow(detail);
        CalendarPickerView calendar = days.findViewById(R.id.calendar_view);
        // The calendar preselects shop 1's days, each at midnight as days() builds them.
        expect(Arrays.asList(days(0), days(3), days(10)), calendar::getSelectedDates);

        detail.findViewById(R.id.rel_act_shopdetail_comment).performClick();
        Activity comments = AppStart.follow(detail);
        expect(Arrays.asList("小王", "吃货李"), () -> shown(comments, R.id.text_item_commentlist_name));
        tap(comments, "有图");
        expect(Arrays.asList("小王"), () -> shown(comments, R.id.text_item_commentlist_name));
        // Finds the photo grid of the first visible comment under the 有图 filter.
        AdapterView<?> grid = (AdapterView<?>) all(screen(comments), v -> v.getId() == R.id.grid_item_commentlist,
                new ArrayList<>()).get(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0); // the comment's first picture
        assertTrue(shows(AppStart.follow(comments), "1/2"));

        // The fix is set before the map opens, so the distance is measured from it.
        here(39.909, 116.461);
        detail.findViewById(R.id.rel_act_shopdetail_location).performClick();
        Activity map = AppStart.follow(detail);
        expect("3.2km", () -> text(map, R.id.text_act_map_distance));

        detail.findViewById(R.id.rel_act_shopdetail_callshop).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-64160001", dial.getDataString());

        detail.findViewById(R.id.image_share).performClick();
        // The share sheet is a dialog, so the tap goes through its own laid-out window.
        tap(ShadowDialog.getLatestDialog(), "微信好友");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        assertEquals("舒心足道", text(detail, R.id.text_act_shopdetail_nearlyshoptwo));
        detail.findViewById(R.id.rel_act_shopdetail_nearlyshoptwo).performClick();
        Activity near = AppStart.follow(detail);
        expect("舒心足道", () -> text(near, R.id.text_act_shopdetail_shopname));
        near.findViewById(R.id.rel_act_shopdetail_subscribe).performClick();
        tap(ShadowDialog.getLatestDialog(), "添加订阅");
        expect("订阅成功", ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void cityChangeReachesTheAreaFilterAndTheForecastRows() throws Exception {
        // A first-class category with id 1 stands in for the main screen's 美食 entry.
        Categroy food = new Categroy();
        food.setId("1");
        food.setName("美食");
        food.setIsfirstclass(1);
        Activity beijing = AppStart.open(new Intent(app(), TodayListActivity.class).putExtra("categroy", food));
        tap(beijing, "全城");
        expect(true, () -> shows(beijing, "朝阳区"));
        // Only the preference changes here, with no event. A list opened afterwards still shows
        // the new city's areas.
        PreferenceHelper.putString("selectcityid", "2");
        Activity shanghai = AppStart.open(new Intent(app(), TodayListActivity.class).putExtra("categroy", food));
        tap(shanghai, "全城");
        expect(true, () -> shows(shanghai, "黄浦区"));

        PreferenceHelper.putString("selectcityid", "1");
        Activity main = AppStart.open(new Intent(app(), MainActivity.class));
        main.findViewById(R.id.lin_act_main_bottom_forecast).performClick();
        expectRows(main, "老城火锅", "炭火烧烤", "意式西餐厅", "型格美发", "舒心足道");
        LoadMoreListView list = main.findViewById(R.id.list_frg_forecast);
        list.setSelection(4); // scrolled to the bottom: the next page is asked for, and is empty
        screen(main);
        // Called directly so the list's load-more check runs with the last row selected.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppStart.idle(1000);
        // The empty next page must not clear or change the rows already shown.
        expectRows(main, "老城火锅", "炭火烧烤", "意式西餐厅", "型格美发", "舒心足道");
        PreferenceHelper.putString("selectcityid", "2");
        PreferenceHelper.putString("selectcityname", "上海市");
        // The preferences are set before the event, so the forecast reloads with Shanghai's rows.
        EventBus.getDefault().post(new EventModify(EventModify.EVENT_CHANGECITY));
        expectRows(main, "外滩火锅");
    }

    @Test
    public void forecastCityChangeDropsTheNextPageStillOnItsWay() throws Exception {
        Activity main = AppStart.open(new Intent(app(), MainActivity.class));
        main.findViewById(R.id.lin_act_main_bottom_forecast).performClick();
        expectRows(main, "老城火锅", "炭火烧烤", "意式西餐厅", "型格美发", "舒心足道");
        LoadMoreListView list = main.findViewById(R.id.list_frg_forecast);
        final List<List<String>> shown = new ArrayList<>(); // the shops after each change of the list
        // Records the shop names after every change notification, to catch a moment when the list
        // went empty.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                List<String> names = new ArrayList<>();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (list.getAdapter().getItem(i) instanceof Shop) {
                        names.add(((Shop) list.getAdapter().getItem(i)).getName());
                    }
                }
                shown.add(names);
            }
        });
        list.setSelection(4);
        screen(main);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // page 2 asked for
        PreferenceHelper.putString("selectcityid", "2");
        PreferenceHelper.putString("selectcityname", "上海市");
        EventBus.getDefault().post(new EventModify(EventModify.EVENT_CHANGECITY)); // before page 2 answers
        expectRows(main, "外滩火锅");
        // Waits past when page 2 would have answered; its Beijing rows must not be added to the
        // Shanghai list.
        AppStart.idle(1000);
        expectRows(main, "外滩火锅");
        // No notification may have left the list empty during the switch.
        assertFalse(shown.toString(), shown.contains(new ArrayList<String>()));
    }

    @Test
    public void shopDaysPastTheCalendarsLastMonthAreLeftOut() throws Exception {
        Activity days = AppStart.open(new Intent(app(), FBCalendarActivity.class).putExtra("shopid", "9"));
        CalendarPickerView calendar = days.findViewById(R.id.calendar_view);
        expect(Arrays.asList(days(3)), calendar::getSelectedDates); // and not its day 70 days ahead
        AppStart.idle(300);
        // Leaving out the far day must not raise a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationClientsAreLetGoWithTheirScreens() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Clears the stored latitude so a fix saved later would show up here.
        PreferenceHelper.putString("local_lat", "");
        ActivityController<SearchResultActivity> result = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(app(), SearchResultActivity.class).putExtra("keyword", "火锅")).setup();
        AppStart.idle(300);
        result.pause().resume().pause().resume(); // no fix yet: the clients keep asking
        result.pause().stop().destroy();
        // The fix only becomes available after the screen is destroyed. Five seconds later the
        // latitude is still empty, so no client of the closed screen stored it.
        here(39.909, 116.461);
        AppStart.idle(5000);
        assertEquals("", PreferenceHelper.getString("local_lat", ""));

        Shop shop = new Shop();
        shop.setName("老城火锅");
        shop.setAddress("北京市朝阳区三里屯路19号");
        shop.setLatitude(39.937);
        shop.setLongitude(116.455);
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class,
                new Intent(app(), MapActivity.class).putExtra("shop", shop)).setup();
        AppStart.idle(300);
        // Read through reflection because the client is private to the map screen.
        Object client = field(MapActivity.class, map.get(), "mlocationClient");
        map.pause().stop().destroy();
        // After destroy, the client's private listener field must be null.
        assertNull(field(AMapLocationClient.class, client, "listener"));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class)).setup();
        AppStart.idle(300);
        AppStart.grant(main.get());
        // Reads the forecast fragment from the main screen's fragments so its client can be
        // inspected across tab switches.
        ForecastFragment forecast = AppStart.fragment(main.get().getSupportFragmentManager().getFragments(), ForecastFragment.class);
        main.get().findViewById(R.id.lin_act_main_bottom_forecast).performClick();
        AppStart.idle(300);
        Object first = field(ForecastFragment.class, forecast, "mlocationClient");
        main.get().findViewById(R.id.lin_act_main_bottom_today).performClick();
        main.get().findViewById(R.id.lin_act_main_bottom_forecast).performClick();
        AppStart.idle(300);
        Object second = field(ForecastFragment.class, forecast, "mlocationClient");
        // Leaving the forecast tab and coming back must make a new client and clear the old one's
        // listener.
        assertNotSame(first, second);
        assertNull(field(AMapLocationClient.class, first, "listener"));
        main.pause().stop().destroy();
        assertNull(field(AMapLocationClient.class, second, "listener"));
    }

    @Test
    public void unknownShopShowsRetryAndLeavesNoHistory() throws Exception {
        Activity detail = AppStart.open(shop("404"));
        // The stub has no shop 404. The detail offers a retry, the favourite button stays disabled
        // and no history is written.
        expect(true, () -> shows(detail, "网络异常，点击重试"));
        assertFalse(detail.findViewById(R.id.image_collection).isEnabled());
        assertEquals(0, DBProvider.getinstance(app()).getAllBrowsehis().size());
    }

    // ---- driving the app ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A field of o that class c declares. */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones, so the
        // declaring class is passed separately.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Intent shop(String shopid) {
        return new Intent(app(), ShopDetailActivity.class).putExtra("shopid", shopid);
    }

    /** The device's last known position. */
    private static void here(double lat, double lng) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time so the fix reads as recent.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static Date days(int n) {
        // Today's midnight moved n days. For example, days(3) is 00:00 three days from today,
        // matching the calendar's selected dates exactly.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, n);
        return c.getTime();
    }

    /** Opens the forecast's calendar, taps the day and hands its answer back. */
    private static void pickDate(Activity main, Date day) throws Exception {
        main.findViewById(R.id.rel_frg_forecast_selectday).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity calendar = AppStart.open(asked);
        ((CalendarPickerView) calendar.findViewById(R.id.calendar_view)).scrollToDate(day);
        AppStart.idle(300);
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        CalendarCellView cell = cell(screen(calendar), "" + c.get(Calendar.DAY_OF_MONTH));
        assertNotNull(cell);
        cell.performClick();
        // Picking a day closes the calendar; its result is then handed back by hand, as the
        // framework would.
        assertTrue(calendar.isFinishing());
        shadowOf(main).receiveResult(asked, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
    }

    private static CalendarCellView cell(View v, String day) {
        if (v instanceof CalendarCellView) {
            CalendarCellView cell = (CalendarCellView) v;
            // A month grid also shows neighbouring months' days, so only current-month selectable
            // cells may match the day number.
            boolean open = cell.isCurrentMonth() && cell.isSelectable();
            return open && day.equals(cell.getDayOfMonthTextView().getText().toString()) ? cell : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CalendarCellView found = cell(((ViewGroup) v).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the keyword into the search box and taps 搜索. */
    private static void type(Activity search, String keyword) {
        ((TextView) search.findViewById(R.id.ed_titlebar_search)).setText(keyword);
        search.findViewById(R.id.text_titlebar_search_search).performClick();
        // Lets the search run and the next screen be started.
        AppStart.idle(300);
    }

    private static List<String> tags(Activity a, int id) {
        List<String> out = new ArrayList<>();
        ViewGroup tags = a.findViewById(id);
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Assumes every child of the tag container is a TextView.
            out.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the app run until it shows what is wanted, or about ten seconds pass. */
    private static void expect(Object want, Supplier<Object> got) throws InterruptedException {
        // Up to 100 rounds. The real sleep lets network threads progress, and idle runs the main
        // looper so their results reach the views.
        for (int i = 0; i < 100 && !want.equals(got.get()); i++) {
            Thread.sleep(50);
            AppStart.idle(100);
        }
        assertEquals(want, got.get());
    }

    /** The list on screen comes to show these shops, top to bottom. */
    private static void expectRows(Activity a, String... names) throws InterruptedException {
        expect(Arrays.asList(names), () -> rows(a));
    }

    /** The shops of the list on screen, in its order. */
    private static List<String> rows(Activity a) {
        List<String> out = new ArrayList<>();
        // Reads every visible ListView and keeps only Shop items, so header or footer items are
        // skipped.
        for (View v : all(screen(a), v -> v instanceof ListView, new ArrayList<>())) {
            ListAdapter adapter = ((ListView) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof Shop) {
                    out.add(((Shop) adapter.getItem(i)).getName());
                }
            }
        }
        return out;
    }

    /**
     * The window laid out and drawn as a frame would. In this host a window can go without frames
     * for a while (a pager's scroll then stays put, a new dialog unmeasured), so it is done here
     * before the screen is read.
     */
    private static View screen(Activity a) {
        return frame(a.getWindow().getDecorView());
    }

    private static View frame(View decor) {
        // Uses the display size with EXACTLY specs, so the window fills the screen whatever it
        // measured before.
        int w = decor.getResources().getDisplayMetrics().widthPixels;
        int h = decor.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        decor.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        return decor;
    }

    /** The views on screen that match, top to bottom. */
    private static List<View> all(View v, Predicate<View> match, List<View> out) {
        // A view not shown, or with no visible area, is skipped together with its children. The
        // order is depth-first, parent before children.
        if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            if (match.test(v)) {
                out.add(v);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), match, out);
            }
        }
        return out;
    }

    /** The texts of the views with this id on screen, top to bottom. */
    private static List<String> shown(Activity a, int id) {
        List<String> out = new ArrayList<>();
        for (View v : all(screen(a), v -> v.getId() == id, new ArrayList<>())) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static boolean shows(Activity a, String text) {
        return find(screen(a), text) != null;
    }

    private static View find(View root, String text) {
        // Texts are trimmed before comparing, so surrounding spaces do not stop a match.
        List<View> found = all(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()),
                new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    private static void tap(Activity a, String text) throws InterruptedException {
        // Waits until the text appears before tapping, since screens fill in after their data
        // arrives.
        expect(true, () -> shows(a, text));
        tap(screen(a), text);
    }

    private static void tap(Dialog d, String text) throws InterruptedException {
        // Idles so the dialog is shown, then lays out its window, which may not have been measured
        // yet.
        AppStart.idle(100);
        tap(frame(d.getWindow().getDecorView()), text);
    }

    /** Taps the first view on screen showing this text, as a finger would: a list row through its list. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("nothing shows " + text, v);
        // Walks up from the matched text. The first clickable view, the text itself included, gets
        // the click. A row inside an AdapterView gets an item click at its position. The walk
        // stops at the window root.
        for (; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.isClickable()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        AppStart.idle(300);
    }
}
