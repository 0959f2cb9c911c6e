package com.zenvimex.fbw;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start path and the framework rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppStart.server();
    }

    @Test
    public void firstStartShowsTheGuideAndItsStartOpensHome() throws Exception {
        Activity guide = AppStart.launch();
        assertTrue(guide instanceof LaunchActivity);
        ViewPager pager = guide.findViewById(R.id.activity_launch_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppStart.idle(300);
        assertTrue(AppStart.texts(guide).contains("立即体验"));
        guide.findViewById(R.id.text_launcher_start).performClick();
        assertTrue(AppStart.follow(guide) instanceof MainActivity);
        assertFalse(PreferenceHelper.getBoolean("ISFIRSTLOGIN", true));
    }

    @Test
    public void laterStartGoesStraightHome() throws Exception {
        PreferenceHelper.putBoolean("ISFIRSTLOGIN", false);
        assertTrue(AppStart.launch() instanceof MainActivity);
    }

    @Test
    public void exitBroadcastFinishesOpenScreens() throws Exception {
        Activity screen = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), MoreInfoActivity.class));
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
        assertEquals(2, db.getAllSearchhis().size());
        assertTrue(db.getAllSearchhis().containsAll(Arrays.asList("火锅", "烧烤")));
    }
}
