/*
 * Feeds a ViewPager one zoomable image page per Pic in the given list. It creates a
 * TouchViewPagerItemView for each position on demand and recycles it when the pager discards it.
 * Taps on a page are forwarded, with that page's position, to the single listener set through
 * setonViewPagerItemClick.
 */
package com.zenvimex.fbw.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zenvimex.fbw.model.Pic;
import com.zenvimex.fbw.view.TouchViewPagerItemView;

import java.util.HashMap;
import java.util.List;

public class IMGViewPagerAdapter extends PagerAdapter {
	private Context context;
	private List<Pic> imglist;
	private onViewPagerClickListener listener;
	private HashMap<String ,TouchViewPagerItemView> hashMap=new HashMap<>();
	public IMGViewPagerAdapter(Context context,List<Pic> imglist){
		this.imglist=imglist;
		this.context=context;
	}
	@Override
	public int getCount() {
		return imglist.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This comparison works because instantiateItem returns the page view itself as the key
		// object.
		return view==object;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		TouchViewPagerItemView saleViewPagerItemView=(TouchViewPagerItemView)object;
		// Recycles the page view that the pager discarded and takes it off the pager.
		saleViewPagerItemView.recycle();
		container.removeView(saleViewPagerItemView);
	}
	@Override
	public Object instantiateItem(View container, final int position) {
		TouchViewPagerItemView touchViewPagerItemView=new TouchViewPagerItemView(context);
		touchViewPagerItemView.setImageData(imglist.get(position));
		((ViewPager) container).addView(touchViewPagerItemView);
		// The listener field is read at tap time, so a listener set after the page was built still
		// gets the call. position is the index in imglist that this page was built for.
		touchViewPagerItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null)
				listener.onClick(v, position);
			}
		});
		return touchViewPagerItemView;
	}
	public  interface onViewPagerClickListener{
		public void onClick(View view,int position);
	}

	public void setonViewPagerItemClick(onViewPagerClickListener listener){
		this.listener=listener;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager rebuild all pages after
		// notifyDataSetChanged instead of keeping the old ones.
		return POSITION_NONE;
	}
}
