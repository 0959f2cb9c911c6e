/*
 * Shows a swipeable pager of Pic images passed in the launching intent, opening at a chosen
 * position and keeping a "current/total" counter in the title bar. initData reads the "imageList"
 * and "index" extras, builds the adapter and selects the start page. initListener keeps the
 * counter in step with page changes and closes the screen from the back icon.
 */
package com.zenvimex.fbw.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.adapter.IMGViewPagerAdapter;
import com.zenvimex.fbw.model.Pic;
import com.liu.mframe.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TouchViewPagerActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView titleTextView;
    private ImageView backImageView;
    private IMGViewPagerAdapter adapter;
    /**
     * Starts empty but is replaced wholesale by the list from the intent; its size is the total
     * shown in the counter.
     */
    private List<Pic> imageList = new ArrayList<Pic>();
    private Bundle bundle;
    private int index;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorPrimary);
        setTitelBar(R.layout.titlebar_touchviewpager);
        setContent(R.layout.activity_touchviewpager);
        viewPager = (ViewPager) findViewById(R.id.viewpager_activity_touchviewpager);
        titleTextView = (TextView) findViewById(R.id.text_title);
        backImageView = (ImageView) findViewById(R.id.image_back);
    }

    @Override
    public void initData() {
        bundle = getIntent().getExtras();
        // Expects the caller to have put a serializable List of Pic under "imageList".
        imageList = (List<Pic>) bundle.getSerializable("imageList");
        index = bundle.getInt("index", 0);
        adapter = new IMGViewPagerAdapter(this, imageList);
        viewPager.setAdapter(adapter);
        // The page index is zero-based while the title is one-based: index 0 in a five-image list
        // shows "1/5".
        viewPager.setCurrentItem(index);
        titleTextView.setText(index + 1 + "/" + imageList.size());
    }

    @Override
    public void loadDataAndFillView() {

    }

    @Override
    public void initListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Uses the same one-based format as initData, so swiping to position 2 shows "3/"
                // followed by the list size.
                titleTextView.setText(arg0 + 1 + "/" + imageList.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The adapter is only created in initData, so this needs initData to have run first.
        adapter.setonViewPagerItemClick(new IMGViewPagerAdapter.onViewPagerClickListener() {
            @Override
            public void onClick(View v, int position) {

            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
