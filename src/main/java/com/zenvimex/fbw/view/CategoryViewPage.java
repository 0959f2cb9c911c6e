/*
 * Pages a flat category list into a ViewPager of four-column grids with eight items per page and a
 * row of dot indicators below it. setData copies the list and calls initView, which computes the
 * page count, builds one GridView and one dot per page, then sets a pager adapter that serves the
 * prebuilt grids by position. Cell size and pager height are derived from the screen width read in
 * init. A cell tap is forwarded to the click listener with the category and its index within its
 * page.
 */
package com.zenvimex.fbw.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.Categroy;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：分类宫格分页控件，每页8项
 */
public class CategoryViewPage extends RelativeLayout {

    private ViewPager viewPager;
    private LinearLayout pointsLayout;
    private Context context;
    /**
     * Pixels per dip, so rate*40 is 40dp in pixels.
     */
    private int rate;
    /**
     * Screen width in pixels; init casts the context to Activity, so this view needs an Activity
     * context.
     */
    private int width;

    private CateGoryAdapter cateGoryAdapter;
    private LayoutInflater inflater;

    private int pageCount;//页数

    private List<Categroy> categroys = new ArrayList<Categroy>();

    /**
     * One grid and one dot per page, indexed by page number; the pager adapter reads gridViews by
     * position.
     */
    private List<GridView> gridViews = new ArrayList<GridView>();
    private List<ImageView> Indicators = new ArrayList<>();

    public CategoryViewPage(Context context) {
        super(context);
        // init uses only its parameter, so the field may be set after it; initGridView and
        // initIndicator read the field later, from setData.
        init(context);
        this.context = context;
    }

    public CategoryViewPage(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
        this.context = context;
    }

    private void init(Context context){
        inflate(context, R.layout.categoryviewlayout, this);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        pointsLayout = (LinearLayout)findViewById(R.id.lin_points);
        inflater = LayoutInflater.from(context);
        rate = CommonFuncationHelper.dip2px(context,1);
        width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
    }

    private void initView(){
        // Ceiling of size / 8: 16 items give 2 pages, 17 give 3. setData rejects an empty list, so
        // pageCount is at least 1.
        if(categroys.size()%8==0){
            pageCount = categroys.size()/8;
        }else{
            pageCount = categroys.size()/8 + 1;
        }
        //吧ImageView，GridView都暂存好
        cateGoryAdapter = new CateGoryAdapter();
        // Grids must exist before the adapter is set, because instantiateItem reads gridViews by
        // position.
        initGridView();
        initIndicator();
        invalidate();
        viewPager.setAdapter(cateGoryAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot row in step with the visible page.
                switchIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initIndicator(){
        pointsLayout.removeAllViews();
        Indicators.clear();
        for (int i = 0; i < pageCount; i++) {
            // 添加底部小点
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    20, 20);
            // Dots are 20 by 20 pixels with 10 pixel side margins, in raw pixels rather than
            // scaled by rate.
            params.setMargins(10, 0, 10, 0);
            ImageView imageView = new ImageView(context);
            Indicators.add(imageView);
            imageView.setBackgroundResource(R.mipmap.banner_dot_g);
            pointsLayout.addView(imageView, params);
        }
        // Index 0 exists because pageCount is at least 1; the first dot starts highlighted to
        // match setCurrentItem(0).
        Indicators.get(0).setBackgroundResource(R.mipmap.banner_dot_p);
        // A single page hides the dot row.
        if(pageCount==1){
            pointsLayout.setVisibility(GONE);
        }else{
            pointsLayout.setVisibility(VISIBLE);
        }

    }

    private void initGridView(){
        gridViews.clear();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = new GridView(context);
            gridView.setNumColumns(4);
            gridView.setHorizontalSpacing(rate*40);
            gridView.setVerticalSpacing(rate*16);
            gridView.setPadding(rate*24,rate*12,rate*24,rate*12);
            // Cell width, shared with getView and the pager height through the field w. Example:
            // width 1080 and rate 3 give (1080 - 504) / 4 = 144 pixels.
            w = (width - rate*84*2)/4;

            // Each page gets its own copy of its slice, read by the cell views.
            final List<Categroy> categroyList = new ArrayList<Categroy>();
            // The last page takes what remains: with 17 items, page 2 gets subList(16, 17), one
            // item; every other page gets exactly 8.
            if(i==pageCount-1){
                categroyList.addAll(categroys.subList(i*8,categroys.size()));
            }else{
                categroyList.addAll(categroys.subList(i*8,(i+1)*8));
            }

            final BaseAdapter<Categroy> adapter = new BaseAdapter<>(categroyList);
            adapter.setAdapterView(new BaseAdapter.AdapterGetView() {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    GridViewHolder viewHolder = null;
                    if(convertView == null){
                        viewHolder = new GridViewHolder();
                        convertView = inflater.inflate(R.layout.item_categroy_grid, null);
                        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_item_categroy_grid);
                        viewHolder.textView = (TextView)convertView.findViewById(R.id.text_item_categroy_grid);
                        // Cells are w wide and 1.5w tall, 144 by 216 pixels in the example above;
                        // set only when a cell is first inflated.
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(w,w*3/2);
                        convertView.setLayoutParams(layoutParams);
                        convertView.setTag(viewHolder);
                    }else{
                        viewHolder = (GridViewHolder) convertView.getTag();
                    }
                    viewHolder.textView.setText(categroyList.get(position).getName());
                    // The image URL is ApiProvider.IMGHOST followed by the item's logo path.
                    ImageViewLoader.loadImage(context, viewHolder.imageView, ApiProvider.IMGHOST+ categroyList.get(position).getLogo());
                    return convertView;
                }
            });
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // position is the index inside this page's grid, from 0 to 7, not in the full
                    // list.
                    Categroy categroy = (Categroy) adapterView.getAdapter().getItem(position);
                    if(mListener!=null){
                        mListener.onClick(categroy,position);
                    }
                }
            });
            gridViews.add(gridView);
        }

        // Height fits two cell rows plus rate*40, which equals the grid's 12dp top and bottom
        // padding plus its 16dp row spacing; with w = 144 and rate 3 that is 216 * 2 + 120 = 552
        // pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,w*3/2*2+rate*40); //这里可以自己设置高度，宽度
        viewPager.setLayoutParams(layoutParams);
    }

    private void switchIndicator(int position){
        for(int i=0;i<Indicators.size();i++){
            if(i==position){
                Indicators.get(i).setBackgroundResource(R.mipmap.banner_dot_p);
            }else{
                Indicators.get(i).setBackgroundResource(R.mipmap.banner_dot_g);
            }
        }
    }

    public void setData(List<Categroy> data){
        // Null or empty input is ignored and keeps the current pages; otherwise grids, dots and
        // adapter are all rebuilt.
        if(data==null||data.size()==0){
            return;
        }
        categroys.clear();
        categroys.addAll(data);
        initView();
    }
    private int w;

    /**
     * 控件内小方格ViewHolder
     */
    private class GridViewHolder{
        private ImageView imageView;
        private TextView textView;
    }

    /**
     * 分页适配器，每页为一个GridView
     */
    private class CateGoryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt grid for this page; destroyItem removes the same view, so each
            // grid is attached at most once at a time.
            final GridView gridView = gridViews.get(position);

            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every page whenever the adapter
            // reports a change.
            return POSITION_NONE;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Optional; cell taps are ignored while it is null.
     */
    private CategoryViewOnClickListener mListener;

    public void setClickListener(CategoryViewOnClickListener mListener){
        this.mListener = mListener;
    }
    public interface CategoryViewOnClickListener{
        void onClick(Categroy categroy, int Index);
    }
}
