/*
 * Builds one key view per position, reusing convert views, with labels and ids taken straight from
 * KEYS and the id equal to the position. When showDot is false it reports the dot position as
 * disabled, so a grid's click handling skips it.
 */
package com.zenvimex.fbw.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvimex.fbw.R;

/**
 * Twelve keys of a number pad for a 3-column grid: positions 0-8 are the digits 1-9, 9 is the
 * dot (blank and disabled when showDot is false), 10 is 0 and 11 deletes.
 */
public class NumberAdapter extends BaseAdapter {

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "删除"};
    private static final int KEY_DOT = 9;

    private LayoutInflater layoutInflater;
    private boolean showDot;

    public NumberAdapter(Context context, boolean showDot) {
        this.layoutInflater = LayoutInflater.from(context);
        this.showDot = showDot;
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        return KEYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Answers false exactly when the dot is disabled, matching what isEnabled reports position
        // by position.
        return showDot;
    }

    @Override
    public boolean isEnabled(int position) {
        return showDot || position != KEY_DOT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_numberadapter, parent, false);
        }
        TextView tvKey = (TextView) convertView.findViewById(R.id.text_item_numberadapter);
        // A disabled dot shows empty text instead of being removed, so in 3 columns the rows stay
        // 1-2-3, 4-5-6, 7-8-9 and blank-0-delete.
        tvKey.setText(isEnabled(position) ? KEYS[position] : "");
        return convertView;
    }
}
