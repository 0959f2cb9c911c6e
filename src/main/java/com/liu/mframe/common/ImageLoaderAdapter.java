/*
 * Contract for two no-argument callbacks, onScroll and onScrollEnd, signalling scroll state.
 */
package com.liu.mframe.common;

public interface ImageLoaderAdapter {
    public abstract void onScroll();
    public abstract void onScrollEnd();
}
