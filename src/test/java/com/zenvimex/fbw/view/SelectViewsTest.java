/*
 * Robolectric tests that open the list, profile and picture screens through AppStart and work
 * their select views as a user would: tapping the category filter's tab and rows, confirming the
 * birthday dialog, and paging the picture ViewPager. The private helpers find views by walking the
 * window's view tree depth first, so they use the first CategorySelectView or DropDownMenu they
 * reach. The assertions read back what the screen shows: tab text, adapter rows or selection, the
 * birthday label and the pager's child count.
 */
package com.zenvimex.fbw.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baiiu.filter.DropDownMenu;
import com.google.gson.reflect.TypeToken;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.PreferenceHelper;
import com.zenvimex.fbw.AppStart;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.activity.NightListActivity;
import com.zenvimex.fbw.activity.TodayListActivity;
import com.zenvimex.fbw.activity.TouchViewPagerActivity;
import com.zenvimex.fbw.activity.UserInfoActivity;
import com.zenvimex.fbw.model.Categroy;
import com.zenvimex.fbw.model.Pic;
import com.zenvimex.fbw.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The select views where their screens use them: the category filter of the today and tonight
 * lists, the birthday picker of the profile, and the picture pager of a shop.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each screen opens after the same AppStart.server call and with
     * city id "1" stored.
     */
    @Before
    public void setUp() {
        AppStart.server();
        PreferenceHelper.putString("selectcityid", "1");
    }

    // ---- category filter ----

    @Test
    public void tonightListOpenedOnAHotelTypeOffersItsTypesOnly() throws Exception {
        // The category passed in is not first-class (isfirstclass 0), and tapping row 0 of the
        // right list must leave the tab text equal to its name.
        Activity night = list(NightListActivity.class, cat("511", "快捷酒店", 0));
        ListView right = filter(night).findViewById(R.id.list_doublelist_layout_right);
        right.performItemClick(null, 0, 0);
        assertEquals("快捷酒店", tab(night));
    }

    @Test
    public void categoryRestoredAfterAnotherRowShowsOnlyItsChildren() throws Exception {
        Categroy food = cat("1", "美食", 1);
        CategorySelectView view = filter(list(TodayListActivity.class, food));
        ((ListView) view.findViewById(R.id.list_doublelist_layout_left)).performItemClick(null, 2, 2); // 休闲娱乐
        // Left row 2 has already replaced the right list, so restoring the food category must
        // rebuild that list from food's own children, starting with 全部美食.
        view.setSelectCategroy(food);
        ListView right = view.findViewById(R.id.list_doublelist_layout_right);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < right.getAdapter().getCount(); i++) {
            names.add(((Categroy) right.getAdapter().getItem(i)).getName());
        }
        assertEquals("[全部美食, 火锅, 烧烤, 西餐]", names.toString());
    }

    @Test
    public void tonightTypeSentWithoutChildListIsRestored() throws Exception {
        Activity night = list(NightListActivity.class, cat("50", "KTV", 1));
        CategorySelectView view = filter(night);
        // Category 51 has an empty child list, and 50, the one the screen opened on, has a null
        // one; the list goes straight to handleActionSuccess with no network call.
        List<Categroy> types = new MyGsonBuilder().createGson().fromJson("[{\"id\":\"51\",\"name\":\"酒店\",\"isfirstclass\":1,\"childlists\":[]},"
                + "{\"id\":\"50\",\"name\":\"KTV\",\"isfirstclass\":1,\"childlists\":null}]", new TypeToken<List<Categroy>>() { }.getType());
        view.handleActionSuccess("getNightCateGory", types);
        ListView left = view.findViewById(R.id.list_doublelist_layout_left);
        // Index 1 is KTV's position in that list, so the left list must select the restored type
        // even though its childlists is null.
        assertEquals(1, ((BaseAdapter<?>) left.getAdapter()).getSelectIndex());
    }

    private static Categroy cat(String id, String name, int first) {
        Categroy c = new Categroy();
        c.setId(id);
        c.setName(name);
        c.setIsfirstclass(first);
        return c;
    }

    private Activity list(Class<? extends Activity> screen, Categroy categroy) throws Exception {
        Activity a = AppStart.open(new Intent(app, screen).putExtra("categroy", categroy));
        AppStart.idle(300);
        return a;
    }

    /** Opens the list's category tab, as a tap on it does, and returns the view it shows. */
    private static CategorySelectView filter(Activity a) {
        // Child 0 of the tab strip is the category tab. The search then starts at the decor view,
        // so it finds the filter wherever the drop-down attached it, or returns null if none is
        // shown.
        tabs(a).getChildAt(0).performClick();
        return find(a.getWindow().getDecorView(), CategorySelectView.class);
    }

    private static String tab(Activity a) {
        return ((TextView) tabs(a).getChildAt(0)).getText().toString();
    }

    private static ViewGroup tabs(Activity a) {
        return (ViewGroup) find(a.getWindow().getDecorView(), DropDownMenu.class).getChildAt(0);
    }

    /**
     * Depth-first and pre-order: v itself matches first, then each child subtree in index order; a
     * view that is not a ViewGroup ends the loop at once and gives null.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- birthday picker ----

    @Test
    public void birthdayInAnotherFormatOpensThePickerOnToday() throws Exception {
        // The label uses slashes rather than the yyyy-MM-dd pattern, so the picker opens on today,
        // and confirming it writes today in that pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), pickBirthday("1990/05/01"));
    }

    @Test
    public void birthdayBeforeThePickersYearsIsTakenAsItsFirstYear() throws Exception {
        // The picker's earliest year is taken as the current year minus 100. Since 1896 comes
        // before it, the year must clamp to that value while the month stays 02; the day is not
        // checked.
        int first = Calendar.getInstance().get(Calendar.YEAR) - 100;
        String picked = pickBirthday("1896-02-29");
        assertTrue(picked, picked.startsWith(first + "-02-"));
    }

    /** Confirms the birthday picker opened on the profile's label showing this text. */
    private String pickBirthday(String shown) throws Exception {
        Activity a = AppStart.open(new Intent(app, UserInfoActivity.class).putExtra("user", new User()));
        TextView label = a.findViewById(R.id.text_act_userinfo_birthday);
        label.setText(shown);
        a.findViewById(R.id.rel_act_userinfo_birthday).performClick();
        // The picker is the most recently shown dialog, and its positive button writes the current
        // selection to the label.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.text_mydialog_positive).performClick();
        return label.getText().toString();
    }

    // ---- picture pager ----

    @Test
    public void pagingThroughPicturesKeepsOnlyTheNearPages() throws Exception {
        ArrayList<Pic> pics = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Pic p = new Pic();
            p.setUrl("seed/cat-food.png");
            p.setName("");
            p.setDescription("");
            pics.add(p);
        }
        Activity a = AppStart.open(new Intent(app, TouchViewPagerActivity.class).putExtra("imageList", pics));
        ViewPager pager = a.findViewById(R.id.viewpager_activity_touchviewpager);
        for (int i = 1; i < pics.size(); i++) {
            pager.setCurrentItem(i);
            AppStart.idle(300);
        }
        // On page 4, with ViewPager's default offscreen limit of one, only pages 3 and 4 should
        // remain as children, so the adapter is expected to remove the pages left behind.
        assertEquals(2, pager.getChildCount());
    }
}
