/*
 * Shows a shop's comments on two swipeable pages: all comments and picture comments. Each page is
 * a CommentFragment that gets a "type" argument of 0 or 1 plus the shop id from the starting
 * intent. Tabs and pager stay in step in both directions: a swipe fires onPageSelected, which
 * restyles the tabs, and a tab tap calls a select method that restyles the tabs and then moves the
 * pager. initData uses the views looked up in initViewFromXML, so those must already be found.
 */
package com.zenvimex.fbw.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.adapter.FragmentViewPagerAdapter;
import com.zenvimex.fbw.fragment.CommentFragment;
import com.liu.mframe.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends BaseActivity {
    private ViewPager viewPager;
    private FragmentViewPagerAdapter fragmentAdapter;
    /**
     * Pages are held in adapter order, so index 0 must stay the all-comments fragment and index 1
     * the picture one; onPageSelected and both tab handlers map positions by those numbers.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ImageView imgback;

    private TextView tvTabAll, tvTabPic;
    private RelativeLayout relTabAll, relTabPic;

    private View lineTabAll, lineTabPic;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_commentlist);
        setContent(R.layout.activity_commentlist);
        imgback=(ImageView)findViewById(R.id.image_back);

        lineTabAll=findViewById(R.id.line_act_commentlist_taball);
        lineTabPic=findViewById(R.id.line_act_commentlist_tabpic);
        tvTabAll=(TextView) findViewById(R.id.text_act_commentlist_taball);
        tvTabPic=(TextView) findViewById(R.id.text_act_commentlist_tabpic);
        relTabAll=(RelativeLayout) findViewById(R.id.rel_act_commentlist_tab_all);
        relTabPic=(RelativeLayout) findViewById(R.id.rel_act_commentlist_tab_pic);
        viewPager=(ViewPager) findViewById(R.id.viewpager_act_commentlist);
    }

    @Override
    public void initData() {
        // Expects the starting intent to carry extras with a "shopid"; if there are no extras at
        // all, getExtras() returns null and this line throws.
        String shopid = this.getIntent().getExtras().getString("shopid");
        Fragment fragmentall = new CommentFragment();
        Bundle be1 = new Bundle();
        // Both fragments share the shop id and differ only in this type value, 0 here and 1 for
        // the picture page below.
        be1.putInt("type", 0);
        be1.putString("shopid", shopid);
        fragmentall.setArguments(be1);

        Fragment fragementpic = new CommentFragment();
        Bundle be2 = new Bundle();
        be2.putInt("type", 1);
        be2.putString("shopid", shopid);
        fragementpic.setArguments(be2);
        fragments.add(fragmentall);
        fragments.add(fragementpic);
        fragmentAdapter=new FragmentViewPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(fragmentAdapter);
        // Starts on the first tab so the highlight and underline match page 0 before any swipe or
        // tap.
        selectAllTab();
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
                if(position==0){
                    selectAllTab();
                }else if(position==1){
                    selectPicTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        relTabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already showing does nothing.
                if(viewPager.getCurrentItem()!=0){
                    selectAllTab();
                }
            }
        });
        relTabPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager.getCurrentItem()!=1){
                    selectPicTab();
                }
            }
        });
    }

    /**
     * Marks the first tab selected, shows only its underline, then moves the pager. If the page
     * changes, onPageSelected calls this again with the pager already on 0.
     */
    private void selectAllTab(){
        tvTabAll.setSelected(true);
        tvTabPic.setSelected(false);
        lineTabPic.setVisibility(View.GONE);
        lineTabAll.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(0);
    }

    private void selectPicTab(){
        tvTabAll.setSelected(false);
        tvTabPic.setSelected(true);
        lineTabPic.setVisibility(View.VISIBLE);
        lineTabAll.setVisibility(View.GONE);
        viewPager.setCurrentItem(1);
    }
}
