package com.zenvimex.fbw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liu.mframe.Constants;
import com.liu.mframe.helps.MD5Utils;
import com.liu.mframe.helps.PreferenceHelper;
import com.zenvimex.fbw.AppStart;
import com.zenvimex.fbw.R;
import com.liu.mframe.common.ViewActionHandle;
import com.zenvimex.fbw.fragment.TodayFragment;
import com.zenvimex.fbw.helper.DeviceIDHelper;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.Categroy;
import com.zenvimex.fbw.model.StartPage;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.LoadMoreListView;
import com.zenvimex.fbw.view.MyAZBar;
import com.zenvimex.fbw.view.PinnedHeaderListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static com.zenvimex.fbw.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the first screens, run as a user runs them against the stub server: the splash
 * with today's start page, choosing a city, the home page, and the update check. Then the rules
 * those jobs rest on, in groups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeJobsTest.CityGeocoder.class)
public class HomeJobsTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private StubServer own;

    /** A fresh install: the app's database singleton and its files go with the test's app. */
    @Before
    public void setUp() throws Exception {
        AppStart.server();
        for (Class<?> c : new Class<?>[]{DBProvider.class, com.liu.mframe.helps.DatabaseManager.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        delete(new File(Constants.SDFilePath));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    @After
    public void tearDown() {
        Collections.reverse(controllers);
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed
            }
        }
        if (own != null) {
            own.stop();
        }
    }

    // ---- the jobs ----

    /** Job 1: a start page of today shows with its countdown, and a tap opens its shop. */
    @Test
    public void splashShowsTodaysStartPageAndATapOpensItsShop() throws Exception {
        PreferenceHelper.putBoolean("ISFIRSTLOGIN", false);
        chooseBeijing();

        // Nothing cached yet: the splash goes on to the home screen at once, without countdown.
        Activity splash = open(launcher());
        idle(1300);
        TextView skip = splash.findViewById(R.id.text_act_splish_skip);
        assertEquals(View.GONE, skip.getVisibility());
        Intent home = started(MainActivity.class);
        assertNull(home.getSerializableExtra("startpage"));

        // The home screen caches the start pages (row and picture) for the next launch.
        open(home);
        String picurl = "seed/start-today.png";
        File cached = new File(Constants.ImageCachePath + MD5Utils.creatMD5(picurl));
        settle(() -> cached.exists() && DBProvider.getinstance(app()).getStartPage(today()) != null);

        splash = open(launcher());
        skip = splash.findViewById(R.id.text_act_splish_skip);
        for (int i = 0; i < 30 && skip.getVisibility() != View.VISIBLE; i++) {
            idle(100);
        }
        assertEquals("跳过3", skip.getText().toString());
        ImageView image = splash.findViewById(R.id.activity_splish_img);
        settle(() -> image.getDrawable() instanceof GlideBitmapDrawable);

        image.performClick();
        home = started(MainActivity.class);
        StartPage page = (StartPage) home.getExtras().get("startpage");
        assertEquals("shop", page.getType());
        open(home);
        assertEquals("1", started(ShopDetailActivity.class).getStringExtra("shopid"));
    }

    /** Job 2: choose a city from the list, see it kept as recent, and the home page reloads for it. */
    @Test
    public void chooseCityAndTheHomePageReloadsForIt() throws Exception {
        locateAt(39.93, 116.45);
        Activity main = open(new Intent(app(), MainActivity.class));
        // No city yet: the home page asks for one.
        Activity select = open(started(SelectCityActivity.class));
        idle(1000);
        List<String> texts = AppStart.texts(select);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("定位城市", "北京市", "B", "G", "S", "上海市", "广州市")));
        assertFalse("no history yet: " + texts, texts.contains("最近访问"));
        TextView located = select.findViewById(R.id.text_act_selectcity_local);
        assertEquals("北京市", located.getText().toString());
        assertTrue(located.isEnabled());

        clickCity(select, "上海市");
        assertTrue(select.isFinishing());
        assertEquals("2", PreferenceHelper.getString("selectcityid", ""));

        idle(4000);
        TextView city = main.findViewById(R.id.text_frg_today_selectcity);
        assertEquals("上海市", city.getText().toString());
        assertTrue(shopNames(main).toString(), shopNames(main).contains("外滩火锅"));

        // The next visit shows it under 最近访问.
        select = open(new Intent(app(), SelectCityActivity.class));
        idle(1000);
        assertTrue(AppStart.texts(select).contains("最近访问"));
        assertEquals("上海市", ((TextView) select.findViewById(R.id.text_act_selectcity_browseone)).getText().toString());
    }

    /** Job 3: the home page's banner, categories, night tiles and shop list with load-more. */
    @Test
    public void homeShowsBannerCategoriesNightTilesAndNearbyShops() throws Exception {
        serve("settings", "pagesize", 4);
        chooseBeijing();
        Activity main = open(new Intent(app(), MainActivity.class));
        idle(4000);
        View header = main.findViewById(R.id.banner_frg_today);
        ViewPager banner = header.findViewById(R.id.viewpager);
        assertEquals(3, ((ViewGroup) header.findViewById(R.id.lin_points)).getChildCount());
        List<String> texts = AppStart.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("美食", "休闲娱乐", "今夜KTV", "今夜酒店")));

        // The banners: a shop, a web page, and recharge, which asks for login first.
        tapBanner(banner, 0);
        assertEquals("1", started(ShopDetailActivity.class).getStringExtra("shopid"));
        tapBanner(banner, 1);
        assertEquals(own.baseUrl() + "/mobile/share/recharge", started(GeneralWebActivity.class).getStringExtra("url"));
        tapBanner(banner, 2);
        Intent login = started(LoginActivity.class);
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        started(ChargeActivity.class);

        // Night tiles.
        main.findViewById(R.id.rel_frg_today_nightktv).performClick();
        assertEquals("KTV", ((Categroy) started(NightListActivity.class).getSerializableExtra("categroy")).getName());
        main.findViewById(R.id.rel_frg_today_nighthotel).performClick();
        assertEquals("酒店", ((Categroy) started(NightListActivity.class).getSerializableExtra("categroy")).getName());

        // A category.
        GridView grid = (GridView) ((ViewGroup) main.findViewById(R.id.cateviewpage_frg_today).findViewById(R.id.viewpager)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("美食", ((Categroy) started(TodayListActivity.class).getSerializableExtra("categroy")).getName());

        // Shops come four a page; scrolling to the end loads the rest, then there is no more.
        assertEquals(4, shopNames(main).size());
        loadMore(main);
        assertEquals(6, shopNames(main).size());
        loadMore(main);
        assertEquals(6, shopNames(main).size());
    }

    /** Job 8: a newer version on the server asks to update; a forced one cannot be put off. */
    @Test
    public void newerVersionAsksToUpdateAndAForcedOneCannotBeCancelled() throws Exception {
        serve("version", "versioncode", 14, "versionname", "2.3.0", "isfroce", 1);
        chooseBeijing();
        Activity main = open(new Intent(app(), MainActivity.class));
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialogTexts(dialog).toString(), dialogTexts(dialog).contains("更新"));
        assertFalse(dialogTexts(dialog).contains("我就不"));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(com.liu.mframe.R.id.text_mydialog_positive).performClick();
        Intent view = null;
        for (Intent i : drain()) {
            if (view == null && Intent.ACTION_VIEW.equals(i.getAction())) {
                view = i;
            }
        }
        assertNotNull(view);
        assertEquals(own.baseUrl() + "/mobile/app/download", view.getDataString());
        assertTrue(dialog.isShowing());
    }

    // ---- the rules those jobs rest on ----

    /** The start page: only one whose picture is cached shows; an h5 one opens its web page. */
    @Test
    public void startPageNeedsItsPictureAndAnH5PageOpensInTheWebScreen() throws Exception {
        PreferenceHelper.putBoolean("ISFIRSTLOGIN", false);
        chooseBeijing();
        StartPage page = new StartPage();
        page.setLaunchtime(today());
        page.setType("h5");
        page.setContent(AppStart.server().baseUrl() + "/mobile/app/download");
        page.setPicurl("seed/not-downloaded.png");
        page.setName("今日");
        DBProvider.getinstance(app()).addStartPages(Collections.singletonList(page));
        Activity splash = open(launcher());
        idle(1300);
        assertEquals(View.GONE, splash.findViewById(R.id.text_act_splish_skip).getVisibility());
        assertNull(started(MainActivity.class).getSerializableExtra("startpage"));

        Intent home = new Intent(app(), MainActivity.class);
        home.putExtra("startpage", page);
        open(home);
        Activity web = open(started(GeneralWebActivity.class));
        assertEquals(page.getContent(), shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_act_generalweb)).getLastLoadedUrl());
    }

    /** The city list: a second answer does not double its letters, and A–Z lands on the letter's row. */
    @Test
    @Config(qualifiers = "w360dp-h200dp")
    public void cityListReloadKeepsOneLetterPerGroupAndTheBarJumpsToIt() throws Exception {
        Activity select = open(new Intent(app(), SelectCityActivity.class));
        idle(1000);
        new ApiProvider(select, (SelectCityActivity) select).getAllCity();
        idle(1000);
        PinnedHeaderListView list = select.findViewById(R.id.listview_act_selectcity);
        assertEquals(1 + 6, list.getCount());
        MyAZBar bar = select.findViewById(R.id.azbar_act_selectcity);
        for (String letter : new String[]{"G", "B"}) {
            float y = (Arrays.asList(bar.getBarStrings()).indexOf(letter) + 0.5f) * bar.getHeight() / bar.getBarStrings().length;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
            idle(100);
            assertEquals(Collections.singletonList(letter), texts(list.getChildAt(0)));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2, 0));
        idle(100);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    /** City history: the latest choice comes first, and choosing a recent city moves it up. */
    @Test
    public void recentCitiesShowTheLatestChoiceFirst() throws Exception {
        for (String name : new String[]{"北京市", "上海市"}) {
            Activity select = open(new Intent(app(), SelectCityActivity.class));
            idle(1000);
            clickCity(select, name);
            Thread.sleep(2);
        }
        Activity select = open(new Intent(app(), SelectCityActivity.class));
        assertEquals("上海市", ((TextView) select.findViewById(R.id.text_act_selectcity_browseone)).getText().toString());
        TextView second = select.findViewById(R.id.text_act_selectcity_browsetwo);
        assertEquals("北京市", second.getText().toString());
        assertEquals(View.INVISIBLE, select.findViewById(R.id.text_act_selectcity_browsethree).getVisibility());
        second.performClick();
        assertTrue(select.isFinishing());
        assertEquals("1", PreferenceHelper.getString("selectcityid", ""));
        Thread.sleep(2);
        select = open(new Intent(app(), SelectCityActivity.class));
        assertEquals("北京市", ((TextView) select.findViewById(R.id.text_act_selectcity_browseone)).getText().toString());
        assertEquals("上海市", ((TextView) select.findViewById(R.id.text_act_selectcity_browsetwo)).getText().toString());
    }

    /** The device id: the one saved in its file outlives a new hash (another SIM, say). */
    @Test
    public void savedDeviceIdIsKept() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        String id = new DeviceIDHelper(app()).createDeviceID();
        assertEquals(MD5Utils.creatMD5("imei860000000000001sn"), id);
        shadowOf(tm).setDeviceId("860000000000002");
        assertEquals(id, new DeviceIDHelper(app()).createDeviceID());
        PreferenceHelper.putString("device", "");
        assertEquals(id, new DeviceIDHelper(app()).getDeviceID());
    }

    /** Back on the home screen asks first: cancel stays, confirm leaves. */
    @Test
    public void backAsksBeforeLeaving() throws Exception {
        chooseBeijing();
        Activity main = open(new Intent(app(), MainActivity.class));
        pressBack(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialogTexts(dialog).contains("是否退出？"));
        assertFalse(main.isFinishing());
        dialog.findViewById(com.liu.mframe.R.id.text_mydialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        pressBack(main);
        ShadowDialog.getLatestDialog().findViewById(com.liu.mframe.R.id.text_mydialog_positive).performClick();
        assertTrue(main.isFinishing());
    }

    /** The update dialog: none for the installed version; an optional one can be put off. */
    @Test
    public void updateAsksOnlyForANewerVersionAndAnOptionalOneCanBePutOff() throws Exception {
        chooseBeijing();
        open(new Intent(app(), MainActivity.class));
        idle(500);
        assertNull(ShadowDialog.getLatestDialog());

        serve("version", "versioncode", 14, "versionname", "2.3.0");
        open(new Intent(app(), MainActivity.class));
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts(dialog).toString(), dialogTexts(dialog).contains("我就不"));
        dialog.findViewById(com.liu.mframe.R.id.text_mydialog_negative).performClick();
        assertFalse(dialog.isShowing());
    }

    /** A city change after the first load waits for the new fix and then loads once, with it. */
    @Test
    public void aReloadAfterTheFirstLoadWaitsForTheFixAndLoadsOnce() throws Exception {
        chooseBeijing();
        Activity main = open(new Intent(app(), MainActivity.class));
        idle(4000);
        final List<String> loads = new ArrayList<>();
        Object today = AppStart.fragment(((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments(), TodayFragment.class);
        java.lang.reflect.Field field = TodayFragment.class.getDeclaredField("apiProvider");
        field.setAccessible(true);
        field.set(today, new ApiProvider(main, (ViewActionHandle) today) {
            @Override
            public void getIndexBanner(String cityid, String lng, String lat) {
                loads.add(cityid + " " + lng + " " + lat);
                super.getIndexBanner(cityid, lng, lat);
            }
        });
        locateAt(31.23, 121.47);
        PreferenceHelper.putString("selectcityid", "2");
        PreferenceHelper.putString("selectcityname", "上海市");
        EventBus.getDefault().post(new EventModify().setEventAction(3));
        idle(4000);
        assertEquals(Collections.singletonList("2 121.47 31.23"), loads);
    }

    /** The end of a list shows its "no more" text. */
    @Test
    public void noMoreShowsItsText() {
        LoadMoreListView list = new LoadMoreListView(app());
        list.setAdapter(new android.widget.ArrayAdapter<>(app(), android.R.layout.simple_list_item_1, Arrays.asList("a")));
        list.noMore();
        TextView text = list.findViewById(R.id.footview_text);
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("没有了", text.getText().toString().trim());
    }

    /** The home page, reloaded twice while no fix comes, locates no more once left. */
    @Test
    public void homeLeftWithoutAFixLocatesNoMore() throws Exception {
        chooseBeijing();
        open(new Intent(app(), MainActivity.class));
        idle(4000);
        for (String[] city : new String[][]{{"2", "上海市"}, {"1", "北京市"}}) {
            PreferenceHelper.putString("selectcityid", city[0]);
            PreferenceHelper.putString("selectcityname", city[1]);
            EventBus.getDefault().post(new EventModify().setEventAction(3));
            idle(500);
        }
        leaveThenLocate();
    }

    /** The night list, resumed twice while no fix comes, locates no more once left. */
    @Test
    public void nightListLeftWithoutAFixLocatesNoMore() throws Exception {
        openListTwiceWithoutAFix(NightListActivity.class);
        leaveThenLocate();
    }

    /** The category list, resumed twice while no fix comes, locates no more once left. */
    @Test
    public void todayListLeftWithoutAFixLocatesNoMore() throws Exception {
        openListTwiceWithoutAFix(TodayListActivity.class);
        leaveThenLocate();
    }

    /** Choosing a city before any fix comes: the city screen locates no more once gone. */
    @Test
    public void cityChosenBeforeAFixLocatesNoMore() throws Exception {
        Activity select = open(new Intent(app(), SelectCityActivity.class));
        idle(1000);
        clickCity(select, "上海市");
        assertTrue(select.isFinishing());
        leaveThenLocate();
    }

    // ---- helpers ----

    /** Opens the list of 美食 with location allowed but no fix known, and comes back to it once. */
    private void openListTwiceWithoutAFix(Class<? extends Activity> cls) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        chooseBeijing();
        Categroy food = new Categroy();
        food.setId("1");
        food.setName("美食");
        food.setIsfirstclass(1);
        food.setChildlists(new ArrayList<Categroy>());
        open(new Intent(app(), cls).putExtra("categroy", food));
        idle(1000);
        controllers.get(controllers.size() - 1).pause().stop().restart().start().resume();
        idle(1000);
    }

    /** Destroys the last screen opened; then the device gets a fix, which nothing may still take. */
    private void leaveThenLocate() {
        assertEquals("", PreferenceHelper.getString("local_lat", ""));
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
        locateAt(39.93, 116.45);
        idle(2500);
        assertEquals("", PreferenceHelper.getString("local_lat", ""));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    private static Intent launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(app(), StartPageActivity.class.getName());
        return intent;
    }

    private static void chooseBeijing() {
        PreferenceHelper.putString("selectcityid", "1");
        PreferenceHelper.putString("selectcityname", "北京市");
    }

    /** Starts the activity as the app would, grants what it asks for, and lets it settle. */
    private Activity open(Intent intent) throws Exception {
        drain();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        idle(300);
        AppStart.grant(c.get());
        idle(300);
        return c.get();
    }

    private static List<Intent> drain() {
        List<Intent> out = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            out.add(i);
        }
        return out;
    }

    /** The newest screen of this class that the app started since the last look (Robolectric hands the newest first). */
    private static Intent started(Class<? extends Activity> cls) {
        Intent found = null;
        List<Intent> all = drain();
        for (Intent i : all) {
            if (found == null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found = i;
            }
        }
        assertNotNull("no " + cls.getSimpleName() + " among " + all, found);
        return found;
    }

    /** Lets the app's background work (network, pictures) go on, without moving its clock, until done. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A stub server of its own, seeded with one field of the seed changed (key, then pairs). */
    private void serve(String key, Object... pairs) throws Exception {
        String text = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        JsonObject o = seed.getAsJsonObject(key);
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) {
                o.addProperty((String) pairs[i], (Number) pairs[i + 1]);
            } else {
                o.addProperty((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        File file = new File("target/seed-" + key + ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.seed", file.getPath());
        try {
            own = StubServer.start(0);
        } finally {
            System.clearProperty("stubserver.seed");
        }
        ApiProvider.HOST = own.baseUrl() + StubServer.API;
        ApiProvider.H5HOST = own.baseUrl();
        ApiProvider.IMGHOST = own.baseUrl() + "/img/";
    }

    /** The device knows where it is; its geocoder names the city (see CityGeocoder). */
    private static void locateAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** Taps the city's row in the letter list. */
    private static void clickCity(Activity select, String name) {
        ListView list = select.findViewById(R.id.listview_act_selectcity);
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).equals(Collections.singletonList(name))) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no city " + name);
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The shop names the home list holds. */
    private static List<String> shopNames(Activity main) {
        ListView list = main.findViewById(R.id.list_frg_today);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.zenvimex.fbw.model.Shop) {
                out.add(((com.zenvimex.fbw.model.Shop) item).getName());
            }
        }
        return out;
    }

    /** Scrolls the home list to its end and lets it come to rest there, as a user's fling does. */
    private static void loadMore(Activity main) {
        LoadMoreListView list = main.findViewById(R.id.list_frg_today);
        list.setSelection(list.getAdapter().getCount() - 1);
        idle(100);
        list.onScroll(list, list.getFirstVisiblePosition(), list.getAdapter().getCount() - list.getFirstVisiblePosition(), list.getAdapter().getCount());
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle(1000);
    }

    /** Brings banner image index to the front and taps it. */
    private static void tapBanner(ViewPager banner, int index) {
        int count = 3;
        int target = banner.getCurrentItem() - banner.getCurrentItem() % count + index;
        banner.setCurrentItem(target, false);
        idle(100);
        for (int i = 0; i < banner.getChildCount(); i++) {
            View child = banner.getChildAt(i);
            if (child.getLeft() == banner.getScrollX()) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("banner " + index + " not shown");
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    private static List<String> dialogTexts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The device's geocoder: any point near Beijing is 北京市. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            if (Math.abs(latitude - 39.9) < 1 && Math.abs(longitude - 116.4) < 1) {
                address.setLocality("北京市");
                address.setSubLocality("朝阳区");
                address.setAddressLine(0, "北京市朝阳区");
            }
            return Collections.singletonList(address);
        }
    }
}
