/*
 * A banner that pages through remote images without end, with a row of dot indicators and
 * automatic advancing. setData stores the image paths and builds the adapter, indicators and
 * listeners, so it must run before the pager shows anything. Page positions are reduced modulo the
 * image count to pick both the image and the highlighted dot. A Handler runnable advances one page
 * every five seconds; it is started when the window becomes visible or a touch ends and removed
 * when a touch begins or the window is hidden.
 */
package com.zenvimex.fbw.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends RelativeLayout {

    private ViewPager viewPager;

    private BannerAdapter bannerAdapter;

    private LinearLayout pointsLayout;

    private BannerItemClickListener mListener;

    /**
     * One dot per image, in image order, so a page index modulo the count selects its dot.
     */
    private List<ImageView> Indicators = new ArrayList<>();

    private List<String> imageSource = new ArrayList<>();

    private Handler mHandler = new Handler();

    private Context context;

    private Context appContext;

    /**
     * Number of images; it is only set from a non-empty list, so the modulo operations below never
     * divide by zero once setData has run.
     */
    private int mItemCount = 0;
    public BannerView(Context context) {
        super(context);
        init(context);
        this.context=context;
        appContext=this.context;
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        this.context=context;
        appContext=this.context;
    }

    private void init(Context context) {
        inflate(context, R.layout.bannerlayout, this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointsLayout = (LinearLayout) findViewById(R.id.lin_points);
    }

    private void initView() {
        bannerAdapter = new BannerAdapter();
        initIndicator();
        viewPager.setAdapter(bannerAdapter);
        // start in the middle so the pager can scroll both ways
        viewPager.setCurrentItem(mItemCount * 500);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switchIndicator(position % mItemCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns the listener's result, so a listener returning true consumes the touch
                // before the pager can swipe.
                return mListener.onTouch(view,motionEvent);
            }
        });
    }

    private class BannerAdapter extends PagerAdapter {
        public BannerAdapter() {

        }


        @Override
        public int getCount() {
            // A single image gets a count of 1 so it cannot be swiped; otherwise the huge count
            // lets the pager scroll in either direction almost without limit.
            return mItemCount==1?1:Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the image index, not the pager position.
                    mListener.onBannerItemClick(position%mItemCount);
                }
            });

            // The image URL is ApiProvider.IMGHOST joined with the stored path for this position.
            ImageViewLoader.loadImage(appContext, imageView,
                    ApiProvider.IMGHOST
                            + imageSource.get(position%mItemCount) );
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void initIndicator() {
        pointsLayout.removeAllViews();
        Indicators.clear();
        for (int i = 0; i < imageSource.size(); i++) {
            // Each dot is 20 by 20 pixels with 10 pixels of horizontal margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(10, 0, 10, 0);
            ImageView imageView = new ImageView(context);
            Indicators.add(imageView);
            imageView.setBackgroundResource(R.mipmap.banner_dot_w);
            pointsLayout.addView(imageView, params);
        }
        // Index 0 always exists here because setData returns early on an empty list.
        Indicators.get(0).setBackgroundResource(R.mipmap.banner_dot_p);

        if (mItemCount==1){
            pointsLayout.setVisibility(GONE);
        }else {
            pointsLayout.setVisibility(VISIBLE);
        }
    }

    private void switchIndicator(int index) {
        for (int i = 0; i < Indicators.size(); i++) {
            if (i == index) {
                Indicators.get(i).setBackgroundResource(R.mipmap.banner_dot_p);
            } else {
                Indicators.get(i).setBackgroundResource(R.mipmap.banner_dot_w);
            }
        }
    }

    public void setOnBannerListener(BannerItemClickListener listener) {
        mListener = listener;
    }

    public void setData(List<String > strings) {
        if (strings == null || strings.size() == 0) {
            return;
        }
        imageSource.clear();
        imageSource.addAll(strings);
        mItemCount = strings.size();
        initView();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // pause auto-scrolling while the user touches the banner
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelRecycle();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startRecycle();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    public interface BannerItemClickListener {
        void onBannerItemClick(int position);
        boolean onTouch(View view, MotionEvent event);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            int position = viewPager.getCurrentItem();
            position++;
            viewPager.setCurrentItem(position);
            // Reposts itself, so advancing continues until cancelRecycle removes it.
            mHandler.postDelayed(this, 5 * 1000);
        }
    };

    private void startRecycle() {

        mHandler.postDelayed(mRunnable, 5 * 1000);

    }

    private void cancelRecycle() {
        mHandler.removeCallbacks(mRunnable);

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Advancing runs only while the window is visible, so a hidden banner does not keep
        // paging.
        if (visibility == VISIBLE) {
            startRecycle();

        } else {
            cancelRecycle();
        }
    }


}
