package com.zenvimex.fbw.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvimex.fbw.R;

/**
 * Covers a view with a loading, a network-error (tap to retry) or a no-data layout.
 * The constructor puts a FrameLayout holding the target and the three layouts in the target's
 * place in its parent (same index and layout params). While a layout shows, the target is
 * invisible but keeps its size; hideAll shows the target again.
 */
public class DynamicBox {

    private View targetView;
    private View loadingView;
    private View exceptionView;
    private View noDataView;
    private TextView tvNoData;
    private View.OnClickListener clickListener;

    public DynamicBox(Context context, View targetView) {
        this.targetView = targetView;
        FrameLayout container = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) targetView.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(targetView);
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(container, index, params);
        }
        container.addView(targetView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(R.layout.dynamicbox_loading, container, false);
        exceptionView = inflater.inflate(R.layout.dynamicbox_exception, container, false);
        noDataView = inflater.inflate(R.layout.dynamicbox_nodata, container, false);
        tvNoData = (TextView) noDataView.findViewById(R.id.text_dynamicbox_nodata);
        container.addView(loadingView);
        container.addView(exceptionView);
        container.addView(noDataView);
        exceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        // Only the target shows until a layout is asked for.
        loadingView.setVisibility(View.GONE);
        exceptionView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setNoDataMessage(String message) {
        tvNoData.setText(message);
    }

    public void showLoadingLayout() {
        show(loadingView);
    }

    public void showExceptionLayout() {
        show(exceptionView);
    }

    public void showNoData() {
        show(noDataView);
    }

    public void hideAll() {
        show(null);
    }

    private void show(View overlay) {
        loadingView.setVisibility(overlay == loadingView ? View.VISIBLE : View.GONE);
        exceptionView.setVisibility(overlay == exceptionView ? View.VISIBLE : View.GONE);
        noDataView.setVisibility(overlay == noDataView ? View.VISIBLE : View.GONE);
        targetView.setVisibility(overlay == null ? View.VISIBLE : View.INVISIBLE);
    }
}
