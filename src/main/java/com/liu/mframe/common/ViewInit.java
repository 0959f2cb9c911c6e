package com.liu.mframe.common;

/**
 * Setup steps. LazyFragment calls initData in onCreate and the other three once, in showData.
 */
public interface ViewInit {
	public abstract void initViewFromXML();
	public abstract void loadDataAndFillView();
	public abstract void initData();
	public abstract void initListener();
}
