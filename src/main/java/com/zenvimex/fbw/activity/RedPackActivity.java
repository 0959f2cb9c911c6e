/*
 * Hosts two red packet lists in a ViewPager, the available ones at page 0 and the history at page
 * 1, under a two-tab header. Tab clicks and page swipes both go through selectAvailableTab or
 * selectHisTab. These set the selected text, show one indicator line and move the pager. The
 * header and the page therefore stay in step whichever way the user switches.
 */
package com.zenvimex.fbw.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.adapter.FragmentViewPagerAdapter;
import com.zenvimex.fbw.fragment.RPAvailableListFragment;
import com.zenvimex.fbw.fragment.RPHisListFragment;
import com.liu.mframe.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包列表：可用与历史
 */

public class RedPackActivity extends BaseActivity {

    private TextView tvTabHis, tvTabAvailable;
    private View lineTabHis, lineTabAvaiable;
    private RelativeLayout relTabAvailable, relTabHis;
    private ImageView imgback;

    private ViewPager viewPager;

    /**
     * The order matters: index 0 must be the available list and index 1 the history list, to match
     * the tab methods and onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentViewPagerAdapter fragmentAdapter;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_redpacklist);
        setContent(R.layout.activity_redpacklist);

        imgback = (ImageView) findViewById(R.id.image_back);
        lineTabAvaiable = findViewById(R.id.line_act_doublecoupon_tabavailable);
        lineTabHis = findViewById(R.id.line_act_doublecoupon_tabhis);

        tvTabAvailable = (TextView) findViewById(R.id.text_act_doublecoupon_tabavailable);
        tvTabHis = (TextView) findViewById(R.id.text_act_doublecoupon_tabhis);

        relTabAvailable = (RelativeLayout) findViewById(R.id.rel_act_doublecoupon_tab_available);
        relTabHis = (RelativeLayout) findViewById(R.id.rel_act_doublecoupon_tab_his);

        viewPager = (ViewPager) findViewById(R.id.viewpager_act_doublecoupon);
    }

    @Override
    public void initData() {
        fragments.add(new RPAvailableListFragment());
        fragments.add(new RPHisListFragment());

        // Relies on the pager and tab views already found in initViewFromXML, because it sets the
        // adapter here and calls selectAvailableTab.
        fragmentAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);

        // Starts on the available tab so the header matches page 0.
        selectAvailableTab();
    }

    @Override
    public void loadDataAndFillView() {

    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the header. The resulting setCurrentItem targets the page
                // already shown, so the pager stays put. With two fragments no other position
                // occurs.
                if (position == 0) {
                    selectAvailableTab();
                } else if (position == 1) {
                    selectHisTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        relTabAvailable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab already shown does nothing.
                if (viewPager.getCurrentItem() != 0) {
                    selectAvailableTab();
                }
            }
        });

        relTabHis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 1) {
                    selectHisTab();
                }
            }
        });
    }

    /**
     * Marks the available tab text as selected, shows only its indicator line and moves the pager
     * to page 0.
     */
    private void selectAvailableTab() {
        tvTabAvailable.setSelected(true);
        tvTabHis.setSelected(false);

        lineTabHis.setVisibility(View.GONE);
        lineTabAvaiable.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(0);
    }

    /**
     * Mirror of selectAvailableTab for the history tab and page 1.
     */
    private void selectHisTab() {
        tvTabAvailable.setSelected(false);
        tvTabHis.setSelected(true);

        lineTabHis.setVisibility(View.VISIBLE);
        lineTabAvaiable.setVisibility(View.GONE);
        viewPager.setCurrentItem(1);
    }
}
