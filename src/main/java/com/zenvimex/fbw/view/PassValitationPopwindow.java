/*
 * Bottom pop-up that collects a six-digit password through a grid of number keys. The constructor
 * fills in the title, collects the six digit boxes, sends every grid click to onKey, and shows the
 * pop-up at once. onKey keeps the digits typed so far in password and redraws the boxes as dots
 * after each key. On the sixth digit it dismisses the pop-up and hands the whole string to the
 * callback.
 */
package com.zenvimex.fbw.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvimex.fbw.R;

/**
 * Bottom popup asking for a 6-digit pay password on its own number pad. It shows itself when
 * built; the sixth digit closes it and hands the password to the callback.
 */
public class PassValitationPopwindow extends PopupWindow {

    private static final int PASSWORD_LENGTH = 6;
    /**
     * Grid positions as onKey reads them: 0 to 8 type the digits 1 to 9, 9 does nothing, 10 types
     * 0 and 11 deletes the last digit.
     */
    private static final int KEY_DOT = 9;
    private static final int KEY_ZERO = 10;
    private static final int KEY_DELETE = 11;

    private OnInputNumberCodeCallback callback;
    private TextView[] tvBoxes = new TextView[PASSWORD_LENGTH];
    /**
     * Digits typed so far, between 0 and PASSWORD_LENGTH characters long.
     */
    private String password = "";

    public PassValitationPopwindow(Context context, String title, View anchor, OnInputNumberCodeCallback callback) {
        super(context);
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_passvalitation, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.text_pop_passvalitation_title);
        tvTitle.setText(title);
        tvBoxes[0] = (TextView) view.findViewById(R.id.text_pop_passvalitation_one);
        tvBoxes[1] = (TextView) view.findViewById(R.id.text_pop_passvalitation_two);
        tvBoxes[2] = (TextView) view.findViewById(R.id.text_pop_passvalitation_three);
        tvBoxes[3] = (TextView) view.findViewById(R.id.text_pop_passvalitation_four);
        tvBoxes[4] = (TextView) view.findViewById(R.id.text_pop_passvalitation_five);
        tvBoxes[5] = (TextView) view.findViewById(R.id.text_pop_passvalitation_six);
        ExpandGridView gridView = (ExpandGridView) view.findViewById(R.id.grid_pop_passvalitation);
        gridView.setAdapter(new NumberAdapter(context, false));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onKey(position);
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a tap outside or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The anchor only picks the window: the pop-up spans that window's full width at its
        // bottom edge and appears as soon as it is built.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Maps a grid position to an edit of password. Position 4 appends "5" and 10 appends "0".
     * Delete on an empty password changes nothing, and digits past the sixth are dropped.
     */
    private void onKey(int position) {
        if (position == KEY_DOT) {
            return;
        }
        if (position == KEY_DELETE) {
            if (password.length() > 0) {
                password = password.substring(0, password.length() - 1);
            }
        } else if (password.length() < PASSWORD_LENGTH) {
            password += position == KEY_ZERO ? "0" : String.valueOf(position + 1);
        }
        // Every box is rewritten on each key, so a delete also clears the box it frees.
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            tvBoxes[i].setText(i < password.length() ? "●" : "");
        }
        // The pop-up is closed before the callback runs. The callback is called without a null
        // check, so one must be given.
        if (password.length() == PASSWORD_LENGTH) {
            dismiss();
            callback.input(password);
        }
    }

    public interface OnInputNumberCodeCallback {
        void input(String number);
    }
}
