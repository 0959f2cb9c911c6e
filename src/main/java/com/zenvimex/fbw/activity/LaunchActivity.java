/*
 * Shows a full-screen, four-page swipe guide with a row of page dots, then opens MainActivity.
 * initViewFromXML inflates the page views into the views list. loadDataAndFillView builds one dot
 * per page except the last and hands that same list to LaunchViewPagerAdapter. initListener keeps
 * the dots and the start text in step with the selected page, pulsing the start text with the
 * animation built in initData only on the last page. Tapping the start text stores ISFIRSTLOGIN as
 * false and closes the guide.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序引导界面
 */

public class LaunchActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout dotContentLayout;
    private TextView startTextView;

    private LaunchViewPagerAdapter adapter;
    /**
     * Page views in display order; the adapter holds this same list, so its size sets both the
     * page count and the dot count.
     */
    private List<View> views = new ArrayList<View>();

    private AlphaAnimation alphaAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set before super.onCreate so the window is configured before any
        // content is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Needs viewPager to have been assigned by initViewFromXML before this point, or this call
        // throws a NullPointerException.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_launch);
        hideBackStatuBar();
        hideBackTitleBar();
        hideFrontStatuBar();
        hideFrontTitleBar();
        viewPager = (ViewPager) this.findViewById(R.id.activity_launch_viewpager);
        dotContentLayout = (LinearLayout) this
                .findViewById(R.id.activity_launch_dotlinear);
        startTextView = (TextView) this.findViewById(R.id.text_launcher_start);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v1 = inflater.inflate(R.layout.activity_launch_viewpager_v1, null);
        views.add(v1);
        View v2 = inflater.inflate(R.layout.activity_launch_viewpager_v2, null);
        views.add(v2);
        View v3 = inflater.inflate(R.layout.activity_launch_viewpager_v3, null);
        views.add(v3);
        View v4 = inflater.inflate(R.layout.activity_launch_viewpager_v4, null);
        views.add(v4);
    }

    @Override
    public void initData() {
        initAnim();
    }

    @Override
    public void loadDataAndFillView() {
        // One dot fewer than pages: four pages give dots 0 to 2, and the last page shows the start
        // text instead. The first dot starts highlighted to match page 0.
        for (int i = 0; i < views.size() - 1; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    20, 20);
            params.setMargins(10, 0, 10, 0);
            ImageView imageView = new ImageView(this);
            if (i == 0) {
                imageView.setImageResource(R.mipmap.banner_dot_g);
            } else {
                imageView.setImageResource(R.mipmap.banner_dot_w);
            }
            dotContentLayout.addView(imageView, params);
        }
        adapter = new LaunchViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Highlights only the dot whose index equals the selected page. On the last page
                // (index 3) no index matches, so all three dots turn white, and the row is then
                // hidden anyway.
                for (int i = 0; i < views.size() - 1; i++) {
                    if (i == arg0) {
                        ((ImageView) dotContentLayout.getChildAt(i))
                                .setImageResource(R.mipmap.banner_dot_g);
                    } else {
                        ((ImageView) dotContentLayout.getChildAt(i))
                                .setImageResource(R.mipmap.banner_dot_w);
                    }
                }
                dotContentLayout.setVisibility(views.size() - 1 == arg0 ? View.GONE : View.VISIBLE);
                // The start text shows and pulses only on the last page; leaving that page hides
                // it and clears the animation so it does not keep running while invisible.
                if (arg0 == views.size() - 1) {
                    startTextView.setVisibility(View.VISIBLE);
                    startTextView.startAnimation(alphaAnimation);
                } else {
                    startTextView.setVisibility(View.GONE);
                    startTextView.clearAnimation();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        startTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LaunchActivity.this, MainActivity.class);
                LaunchActivity.this.startActivity(intent);
                // Clearing this flag after starting MainActivity marks the guide as seen; finish
                // keeps the guide out of the back stack.
                PreferenceHelper.putBoolean("ISFIRSTLOGIN", false);
                finish();
            }
        });
    }

    /**
     * Serves the prebuilt page views directly, so each view is its own key object, which is why
     * isViewFromObject compares by identity.
     */
    public class LaunchViewPagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<View>();

        public LaunchViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is reused for a position, so it must have been removed by
            // destroyItem before the pager asks for that position again.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = views.get(position);
            container.removeView(view);
        }
    }

    private void initAnim() {
        // Fades from half to full opacity over 500 ms, then reverses without end, giving a
        // one-second pulse until clearAnimation is called.
        alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setDuration(500);
    }

}
