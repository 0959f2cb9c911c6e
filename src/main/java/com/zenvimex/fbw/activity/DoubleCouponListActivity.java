/*
 * Presents two swipeable list pages, an available list and a history list, using a
 * DCAvailableListFragment and a DCHisListFragment built without arguments. The tab row and the
 * pager are kept consistent both ways. A swipe reaches onPageSelected, which restyles the tabs; a
 * tab tap calls a select method that restyles the tabs and then sets the pager's page. initData
 * relies on the views that initViewFromXML looked up.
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
import com.zenvimex.fbw.fragment.DCAvailableListFragment;
import com.zenvimex.fbw.fragment.DCHisListFragment;
import com.liu.mframe.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DoubleCouponListActivity extends BaseActivity {
    private ViewPager viewPager;
    private FragmentViewPagerAdapter fragmentAdapter;
    /**
     * Order matters: position 0 is the available list and position 1 the history, matching the
     * numbers tested in onPageSelected and the tab handlers.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ImageView imgback;

    private TextView tvTabAvailable, tvTabHis;
    private RelativeLayout relTabAvailable, relTabHis;

    private View lineTabAvaiable, lineTabHis;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_doublecouponlist);
        setContent(R.layout.activity_doublecouponlist);
        imgback=(ImageView)findViewById(R.id.image_back);
        lineTabAvaiable=findViewById(R.id.line_act_doublecoupon_tabavailable);
        lineTabHis=findViewById(R.id.line_act_doublecoupon_tabhis);
        tvTabAvailable=(TextView) findViewById(R.id.text_act_doublecoupon_tabavailable);
        tvTabHis=(TextView) findViewById(R.id.text_act_doublecoupon_tabhis);
        relTabAvailable=(RelativeLayout) findViewById(R.id.rel_act_doublecoupon_tab_available);
        relTabHis=(RelativeLayout) findViewById(R.id.rel_act_doublecoupon_tab_his);
        viewPager=(ViewPager) findViewById(R.id.viewpager_act_doublecoupon);
    }

    @Override
    public void initData() {
        fragments.add(new DCAvailableListFragment());
        fragments.add(new DCHisListFragment());
        fragmentAdapter=new FragmentViewPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(fragmentAdapter);
        // Sets the first tab's highlight and underline to match the pager's starting page.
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
                // With two fragments only positions 0 and 1 can occur, so no other value is
                // handled.
                if(position==0){
                    selectAvailableTab();
                }else if(position==1){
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
                // A tap on the tab that is already shown is ignored.
                if(viewPager.getCurrentItem()!=0){
                    selectAvailableTab();
                }
            }
        });
        relTabHis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager.getCurrentItem()!=1){
                    selectHisTab();
                }
            }
        });
    }

    /**
     * Highlights the available tab, shows only its underline and moves the pager to page 0.
     */
    private void selectAvailableTab(){
        tvTabAvailable.setSelected(true);
        tvTabHis.setSelected(false);
        lineTabHis.setVisibility(View.GONE);
        lineTabAvaiable.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(0);
    }

    /**
     * Highlights the history tab, swaps the underlines and moves the pager to page 1.
     */
    private void selectHisTab(){
        tvTabAvailable.setSelected(false);
        tvTabHis.setSelected(true);
        lineTabHis.setVisibility(View.VISIBLE);
        lineTabAvaiable.setVisibility(View.GONE);
        viewPager.setCurrentItem(1);
    }
}
