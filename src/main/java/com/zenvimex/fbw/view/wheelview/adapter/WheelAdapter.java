/*
 * Generic wheel item source giving the count, the item at an index, and an item's index.
 */
package com.zenvimex.fbw.view.wheelview.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
