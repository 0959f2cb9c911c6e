/*
 * Runs the app's start path and a few framework behaviours in Robolectric against the stub server,
 * which AppStart.server() resets before every test. The launch tests follow which screen the
 * splash hands over to, depending on the ISFIRSTLOGIN preference. The red-packet test logs in
 * through ApiProvider and opens home twice to see its dialog offered once; the last two check the
 * finish broadcast and a repeated search-history add.
 */
package com.zenvimex.fbw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.liu.mframe.common.ViewActionHandle;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;

import com.liu.mframe.Constants;
import com.liu.mframe.helps.PreferenceHelper;
import com.zenvimex.fbw.activity.LaunchActivity;
import com.zenvimex.fbw.activity.MainActivity;
import com.zenvimex.fbw.activity.MoreInfoActivity;
import com.zenvimex.fbw.provider.DBProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start path and the framework rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Must run before any screen opens: it drops the singletons still holding the last test's
        // context and points the app's hosts at the server.
        AppStart.server();
    }

    @Test
    public void firstStartShowsTheGuideAndItsStartOpensHome() throws Exception {
        Activity guide = AppStart.launch();
        assertTrue(guide instanceof LaunchActivity);
        ViewPager pager = guide.findViewById(R.id.activity_launch_viewpager);
        // Jumps to the guide's last page, where the start text is on screen; texts() collects only
        // views visible on screen.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppStart.idle(300);
        assertTrue(AppStart.texts(guide).contains("立即体验"));
        guide.findViewById(R.id.text_launcher_start).performClick();
        assertTrue(AppStart.follow(guide) instanceof MainActivity);
        // The default true is passed so a missing key would fail: tapping start must store false.
        assertFalse(PreferenceHelper.getBoolean("ISFIRSTLOGIN", true));
    }

    @Test
    public void laterStartGoesStraightHome() throws Exception {
        // With the flag already false the splash hands straight over to home, with no guide.
        PreferenceHelper.putBoolean("ISFIRSTLOGIN", false);
        assertTrue(AppStart.launch() instanceof MainActivity);
    }

    @Test
    public void loggedInStartShowsTheRedPacketsGrantedOnce() throws Exception {
        logIn("13500000001");
        // The chosen-city preferences are stored before home opens, so it starts with a city
        // already set.
        PreferenceHelper.putString("selectcityid", "1");
        PreferenceHelper.putString("selectcityname", "北京市");
        Activity home = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppStart.idle(1000);
        Dialog redBag = ShadowDialog.getLatestDialog();
        // After the first open the red-packet dialog must be showing with at least one entry.
        assertTrue(redBag != null && redBag.isShowing());
        assertTrue(((ListView) redBag.findViewById(R.id.list_dialog_redbag)).getAdapter().getCount() > 0);
        redBag.dismiss();
        home.finish();
        AppStart.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppStart.idle(1000);
        Dialog again = ShadowDialog.getLatestDialog();
        // On the second open either no dialog was made (the latest is still the dismissed one) or
        // the newest is not showing, so the packets are offered only once.
        assertTrue(again == redBag || !again.isShowing());
    }

    /** Logs in against the server through ApiProvider and keeps the login as LoginVerifyActivity does. */
    private static void logIn(String mobile) {
        // Successes are keyed by action and finishes by action plus -finish; only the login
        // success is read below.
        final Map<String, Object> done = new HashMap<>();
        ViewActionHandle handle = new ViewActionHandle() {
            public void handleActionStart(String action, Object o) {
            }

            public void handleActionFinish(String action, Object o) {
                done.put(action + "-finish", o);
            }

            public void handleActionSuccess(String action, Object o) {
                done.put(action, o);
            }

            public void handleActionError(String action, Object o) {
            }
        };
        ApiProvider api = new ApiProvider(RuntimeEnvironment.getApplication(), handle);
        api.getCode(mobile, "1");
        // A fixed idle rather than a wait for finish: idle also waits up to 10 s for Volley
        // requests still in flight.
        AppStart.idle(500);
        // server() hands back the same running server, so the code issued for getCode is read from
        // it; the call also clears the app singletons again.
        api.login(mobile, AppStart.server().lastCode(mobile), "", "", "0", "");
        AppStart.idle(500);
        // Null if login gave no success in time, which then fails at getToken.
        User user = (User) done.get("login");
        PreferenceHelper.putBoolean("ISLOGIN", true);
        PreferenceHelper.putString("TOKEN", user.getToken());
        PreferenceHelper.putString("UID", mobile);
        PreferenceHelper.putLong("TOKEN_TIME", System.currentTimeMillis());
    }

    @Test
    public void exitBroadcastFinishesOpenScreens() throws Exception {
        Activity screen = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), MoreInfoActivity.class));
        // After the looper delivers the broadcast, MoreInfoActivity must be finishing.
        screen.sendBroadcast(new Intent(Constants.GeneralBRAction_FinishActivity));
        AppStart.idle(100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nestedDatabaseUseKeepsTheDatabaseOpen() {
        DBProvider db = DBProvider.getinstance(RuntimeEnvironment.getApplication());
        db.addSearchHistory("火锅");
        db.addSearchHistory("烧烤");
        // the second add of a known word goes through updateSearch inside addSearchHistory
        db.addSearchHistory("火锅");
        // Three adds of two words must give two entries, and the database must still answer the
        // reads after the nested update.
        assertEquals(2, db.getAllSearchhis().size());
        assertTrue(db.getAllSearchhis().containsAll(Arrays.asList("火锅", "烧烤")));
    }
}
