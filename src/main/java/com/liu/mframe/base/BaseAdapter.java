package com.liu.mframe.base;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * List adapter over the caller's own list (kept, not copied: change the list, then call
 * notifyDataSetChanged). Rows come from the AdapterGetView; selectIndex marks a highlighted row,
 * -1 for none.
 */
public class BaseAdapter<T> extends android.widget.BaseAdapter {
    private final List<T> data;
    private AdapterGetView adapterGetView;
    private int selectIndex = -1;

    public BaseAdapter(List<T> data) {
        this.data = data;
    }

    public void setAdapterView(AdapterGetView adapterGetView) {
        this.adapterGetView = adapterGetView;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapterGetView.getView(position, convertView, parent);
    }

    public interface AdapterGetView {
        View getView(int position, View convertView, ViewGroup parent);
    }
}
