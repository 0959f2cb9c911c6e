/*
 * Shows the shops the user has browsed, read once from the local database, as a list where each
 * row can be opened or removed. initData supplies the database provider and inflater that
 * loadDataAndFillView then uses to fill shopList and build the adapter and one-item swipe menu.
 * The adapter is built on shopList itself, so a deletion in showDelete removes the row from the
 * database and from that shared list, then refreshes the adapter. A tap opens the shop detail
 * screen by shop id, while a long press or the swipe button both lead to the same confirmation
 * dialog.
 */
package com.zenvimex.fbw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.LoadMoreSwipeListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.liu.mframe.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class BrowseHistoryActivity extends BaseActivity {

    private LoadMoreSwipeListView listView;
    private ImageView imgback;
    /**
     * Backing data for the adapter; the adapter and the delete handler both use this same
     * instance, so it must be mutated in place rather than replaced.
     */
    private List<Shop> shopList=new ArrayList<>();
    private BaseAdapter<Shop> shopAdapter;
    private DBProvider dbProvider;
    private LayoutInflater inflater;
    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_browsehistory);
        setContent(R.layout.activity_browsehis);

        imgback= (ImageView) findViewById(R.id.image_back);
        listView= (LoadMoreSwipeListView) findViewById(R.id.list_act_browsehis);
        // The whole history is read in one call in loadDataAndFillView, so the list is marked as
        // having nothing further to load.
        listView.setNoMore(true);
    }

    @Override
    public void initData() {
        inflater=LayoutInflater.from(this);
        dbProvider = DBProvider.getinstance(this);
    }

    @Override
    public void loadDataAndFillView() {
        // A null or empty result leaves shopList empty, and the adapter then shows no rows.
        List<Shop> tempList=dbProvider.getAllBrowsehis();
        if (tempList!=null&&!tempList.isEmpty()){
            shopList.addAll(tempList);
        }

        // Builds a single swipe item, so it always sits at menu index 0, which is the only index
        // the menu click handler acts on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.colorPrimary);
                // set item width
                deleteItem.setWidth(CommonFuncationHelper.dip2px(BrowseHistoryActivity.this, 90));

                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };

        listView.setMenuCreator(creator);
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        shopAdapter=new BaseAdapter<>(shopList);
        shopAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are recycled: a new view is inflated only when none is passed in, and the
                // holder stored in its tag saves repeated findViewById calls.
                ViewHodler viewHodler=null;
                if (view==null){
                    viewHodler=new ViewHodler();
                    view=inflater.inflate(R.layout.item_shopcommon_editlist,null);
                    viewHodler.imgLogo= (ImageView) view.findViewById(R.id.img_item_shopcommon);
                    viewHodler.tvAdd= (TextView) view.findViewById(R.id.text_item_shopcommon_add);
                    viewHodler.tvLable= (TextView) view.findViewById(R.id.text_item_shopcommon_lable);
                    viewHodler.tvName= (TextView) view.findViewById(R.id.text_item_shopcommon_name);
                    view.setTag(viewHodler);
                }else {
                    viewHodler= (ViewHodler) view.getTag();
                }
                viewHodler.tvName.setText(shopList.get(position).getName());
                // District and business area names are joined with no separator between them.
                viewHodler.tvAdd.setText(shopList.get(position).getDistrictname()
                        +shopList.get(position).getBusinessareaname());
                viewHodler.tvLable.setText(shopList.get(position).getLabel());

                // The logo URL is the image host plus the stored logo path plus a resize query
                // asking for a 200 by 140 fill; the default drawable is used as the placeholder.
                ImageViewLoader.loadImage(
                        BrowseHistoryActivity.this,viewHodler.imgLogo,
                        ApiProvider.IMGHOST + shopList.get(position).getLogo() + "?x-oss-process=image/resize,m_fill,h_140,w_200",
                        R.mipmap.list_item_default);
                return view;
            }
        });
        listView.setAdapter(shopAdapter);
    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the clicked view's adapter, so it is the Shop at that
                // position.
                Shop shop= (Shop) adapterView.getAdapter().getItem(i);
                Intent intent=new Intent(BrowseHistoryActivity.this,ShopDetailActivity.class);
                intent.putExtra("shopid",shop.getShopid());
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                showDelete(i);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index){
                    case 0:
                        showDelete(position);
                        break;
                }
                return false;
            }
        });
    }


    /**
     * The position is fixed when the dialog opens; on confirm, the shop id is read before the row
     * is removed, because after remove(position) that index points at the next shop.
     */
    private void showDelete(final int position){
        MyDialog.Builder builder=new MyDialog.Builder(this);
        builder.setTitle("删除");
        builder.setMessage("是否删除？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dbProvider.deleBrowseHistory(shopList.get(position).getShopid());
                shopList.remove(position);
                shopAdapter.notifyDataSetChanged();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        MyDialog myDialog=builder.create();
        // Touching outside the dialog does not close it, so it ends only through one of its two
        // buttons.
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
    }
    /**
     * Holds one row's child views, stored as the row's tag.
     */
    private class ViewHodler{
        private ImageView imgLogo;
        private TextView tvName;
        private TextView tvAdd;
        private TextView tvLable;
    }
}
