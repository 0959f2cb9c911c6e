/*
 * A page view for a swipeable picture pager that inflates one item layout and shows a single Pic:
 * its image and a title/description panel. The image is fetched from the image host joined with
 * the Pic's relative url, with a default placeholder shown meanwhile. setImageData must be called
 * before reLoad, since both read the stored Pic. recycle swaps the image back to the placeholder,
 * and reLoad fetches it again.
 */
package com.zenvimex.fbw.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.Pic;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.net.ImageViewLoader;

public class TouchViewPagerItemView extends FrameLayout {

    private Context context;
    private ImageView imageView;
    private TextView tvDesc;
    private TextView tvTitle;
    private LinearLayout linearLayout;

    private Pic mPic;

    public TouchViewPagerItemView(Context context) {
        super(context);
        this.context = context;

        setViews();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setViews() {
        View v = inflate(getContext(), R.layout.touch_viewpageritem, null);
        imageView = (ImageView) v.findViewById(R.id.touchViewPager_image);
        linearLayout = (LinearLayout) v.findViewById(R.id.lin_touchviewpager);
        tvDesc = (TextView) v.findViewById(R.id.text_desc);
        tvTitle = (TextView) v.findViewById(R.id.text_title);
        addView(v);
    }

    public void setImageData(Pic pic) {
        mPic = pic;
        // The panel is hidden only when name and description are both empty strings; if either has
        // text, both are set.
        if (mPic.getName().equals("") && mPic.getDescription().equals("")) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            tvTitle.setText(mPic.getName());
            tvDesc.setText(mPic.getDescription());
        }
        loadBitmap();
    }

    public void recycle() {
        // Frees the shown image by replacing it with the placeholder while keeping mPic, so reLoad
        // can restore the same picture later.
        imageView.setImageResource(R.mipmap.list_item_default);
    }

    public void reLoad() {
        loadBitmap();
        tvTitle.setText(mPic.getName());
        tvDesc.setText(mPic.getDescription());
    }

    private void loadBitmap() {
        // The url is the image host plus pic.getUrl(), so the Pic must hold a path relative to
        // that host.
        ImageViewLoader.loadImage(context,imageView, ApiProvider.IMGHOST + mPic.getUrl(), R.mipmap.list_item_default);
    }
}
