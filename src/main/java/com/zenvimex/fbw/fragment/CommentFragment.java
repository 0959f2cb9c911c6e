/*
 * Shows a paged list of one shop's comments, with pull-to-refresh, load-more at the bottom, and a
 * DynamicBox for the loading, empty and error states. The shop id and comment type come from the
 * fragment arguments. Every request goes through ApiProvider as getShopCommentList, and its
 * outcome comes back in handleActionSuccess, handleActionError and handleActionFinish. The page
 * field ties these together: refresh and retry set it to 1, load-more raises it, and the result
 * handler replaces the list when page is 1 and appends otherwise. Each comment's pictures appear
 * in a three-column grid, and tapping one opens TouchViewPagerActivity on that picture.
 */
package com.zenvimex.fbw.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.activity.TouchViewPagerActivity;
import com.zenvimex.fbw.model.Comment;
import com.zenvimex.fbw.model.Pic;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.CircleImageView;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.ExpandGridView;
import com.zenvimex.fbw.view.ExpandableTextView;
import com.zenvimex.fbw.view.LoadMoreListView;
import com.zenvimex.fbw.view.RatingView;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentFragment extends LazyFragment {
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DynamicBox dynamicBox;
    private List<Comment> datas=new ArrayList<>();
    private BaseAdapter<Comment> adapter;
    private LayoutInflater layoutInflater;
    private ApiProvider apiProvider;
    private String shopid;
    /**
     * Comment category, sent to the server as a string; type 1 also gets its own no-data message.
     */
    private int type;
    /**
     * Pixels per dp, used to scale the grid spacing and the cell width.
     */
    private int rate;
    /**
     * Screen width in pixels, the base for the grid cell size.
     */
    private int width;
    /**
     * 1-based number of the page last requested; the result handler reads it to decide between
     * replacing and appending.
     */
    private int page=1;
    /**
     * Parses commenttime, which must be in this date-time form; simpleDateFormat1 then prints only
     * its date part.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
    private SimpleDateFormat simpleDateFormat1=new SimpleDateFormat("yyy-MM-dd");
    @Override
    public void initViewFromXML() {
        swipeRefreshLayout=(SwipeRefreshLayout)getView().findViewById(R.id.swipeRefreshLayout_frg_commentlist);
        listView=(LoadMoreListView)getView().findViewById(R.id.list_frg_commentlist);
        dynamicBox=new DynamicBox(mActivity,swipeRefreshLayout);
    }

    @Override
    public void initData() {
        // Sets the fragment layout whose ids initViewFromXML looks up.
        setContent(R.layout.fragment_commentlist);
        layoutInflater=LayoutInflater.from(mActivity);
        apiProvider=new ApiProvider(mActivity,this);
        // getArguments() must carry an int "type" and a String "shopid"; a missing type reads as
        // 0.
        type=getArguments().getInt("type");
        shopid=getArguments().getString("shopid");
    }

    @Override
    public void loadDataAndFillView() {
        // The pixel size of 1 dp, so 12*rate below is 12 dp in pixels.
        rate=CommonFuncationHelper.dip2px(mActivity,1);
        width=mActivity.getWindowManager().getDefaultDisplay().getWidth();
        // The first request and the spinner start from a posted runnable, which runs only after
        // this method returns. That way the adapter below already exists before any result calls
        // notifyDataSetChanged.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getShopCommentList(shopid,type+"",page);
                swipeRefreshLayout.setRefreshing(true);
            }
        },100);
        dynamicBox.showLoadingLayout();
        adapter=new BaseAdapter<>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHodler viewHodler=null;
                if(convertView==null){
                    viewHodler=new ViewHodler();
                    convertView=layoutInflater.inflate(R.layout.item_frg_commentlist,null);
                    viewHodler.circleImageView=(CircleImageView)convertView.findViewById(R.id.img_item_commentlist_userlogo);
                    viewHodler.expandableTextView=(ExpandableTextView) convertView.findViewById(R.id.expandabletext_item_commentlist);
                    viewHodler.gridView=(ExpandGridView) convertView.findViewById(R.id.grid_item_commentlist);
                    viewHodler.ratingView=(RatingView) convertView.findViewById(R.id.ratingview_item_commentlist);
                    viewHodler.tvName=(TextView) convertView.findViewById(R.id.text_item_commentlist_name);
                    viewHodler.tvReplyContent=(TextView)convertView.findViewById(R.id.text_item_commentlist_replycontent);
                    viewHodler.tvScore=(TextView) convertView.findViewById(R.id.text_item_commentlist_score);
                    viewHodler.tvTime=(TextView) convertView.findViewById(R.id.text_item_commentlist_time);
                    viewHodler.linReply=(LinearLayout)convertView.findViewById(R.id.lin_item_commentlist_reply);
                    convertView.setTag(viewHodler);
                }else {
                    viewHodler=(ViewHodler)convertView.getTag();
                }
                String avatarString="";
                // Absolute avatar URLs are used as they are; any other value is treated as a path
                // under ApiProvider.IMGHOST.
                if( datas.get(position).getUseravatar().startsWith("http")){
                    avatarString=datas.get(position).getUseravatar();
                }else {
                    avatarString= ApiProvider.IMGHOST+datas.get(position).getUseravatar();
                }
                ImageViewLoader.loadImage(mActivity,viewHodler.circleImageView,avatarString,R.mipmap.avatar_default);
                viewHodler.tvName.setText(datas.get(position).getNickname());
                viewHodler.tvScore.setText(datas.get(position).getScore()+"");
                // The score is halved for the rating view, so a score of 7 shows a rating of 3.5
                // while the text shows 7.
                viewHodler.ratingView.setRating((float)(datas.get(position).getScore()/2.0));
                try {
                    // If commenttime does not parse, the exception is only printed and the time
                    // view keeps its previous text.
                    Date date=simpleDateFormat.parse(datas.get(position).getCommenttime());
                    String time=simpleDateFormat1.format(date);
                    viewHodler.tvTime.setText(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The reply block is set to both hidden and shown because rows are recycled and
                // may still carry the state of an earlier comment.
                if(datas.get(position).getReplycontent().equals("")){
                    viewHodler.linReply.setVisibility(View.GONE);
                }else {
                    viewHodler.linReply.setVisibility(View.VISIBLE);
                    viewHodler.tvReplyContent.setText(datas.get(position).getReplycontent());
                }
                viewHodler.expandableTextView.setText(datas.get(position).getContent());
                // picture is a comma-separated list of image paths: "a.jpg,b.jpg" gives a two-cell
                // grid, while null or empty hides the grid.
                if(datas.get(position).getPicture()!=null&&!datas.get(position).getPicture().equals("")){
                    viewHodler.gridView.setVisibility(View.VISIBLE);
                    List<String> list=new ArrayList<>();
                    if(datas.get(position).getPicture()!=null&&!datas.get(position).getPicture().equals("")){
                        String[] pics=datas.get(position).getPicture().split(",");
                        for(int i=0;i<pics.length;i++){
                            list.add(pics[i]);
                        }
                    }
                    initGridView(viewHodler.gridView,list);
                }else {
                    viewHodler.gridView.setVisibility(View.GONE);
                }
                return convertView;
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A later page still on its way is cancelled, as it would be taken for page 1.
                cancleAllRequest();
                page=1;
                apiProvider.getShopCommentList(shopid,type+"",page);
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised before the request, so handleActionSuccess sees the new page and
                // appends.
                page++;
                apiProvider.getShopCommentList(shopid,type+"",page);
            }
        });

        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the error or empty box starts again from page 1 and shows the
                // loading layout until a result arrives.
                page=1;
                apiProvider.getShopCommentList(shopid,type+"",page);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    /**
     * Fills a comment's picture grid with three columns, 12 dp gaps and square cells of side
     * (width - 72 dp) / 3. With width 1080 and rate 3, that is (1080 - 216) / 3 = 288 pixels.
     */
    private void initGridView(ExpandGridView gridView, final List<String> list){
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(12*rate);
        gridView.setVerticalSpacing(12*rate);
        final int w=(width-rate*72)/3;
        BaseAdapter<String> adapter=new BaseAdapter<>(list);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
        @Override
        public View getView(int index, View conview, ViewGroup parent) {
            GridViewHolder gridViewHolder=null;
            if(conview==null){
                gridViewHolder=new GridViewHolder();
                conview=layoutInflater.inflate(R.layout.item_commentpic_grid,null);
                gridViewHolder.imageView=(ImageView)conview.findViewById(R.id.img_item_commentlist_gridpic);
                // The square size is set only when a cell view is first inflated; recycled cells
                // keep it.
                AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(w,w);
                conview.setLayoutParams(layoutParams);
                conview.setTag(gridViewHolder);
            }else {
                gridViewHolder=(GridViewHolder)conview.getTag();
            }
            // Each thumbnail is loaded from IMGHOST plus the path, with a query asking the host
            // for a 200 by 200 resized image.
            ImageViewLoader.loadImage(mActivity,gridViewHolder.imageView,ApiProvider.IMGHOST+list.get(index)+"?x-oss-process=image/resize,m_fill,h_200,w_200", R.mipmap.list_item_default);
            return conview;
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the pager list from the same paths in the same order, so the tapped
                // position is also the index to open at.
                List<Pic> picList=new ArrayList<>();
                for(int i=0;i<list.size();i++){
                    Pic pic=new Pic();
                    pic.setUrl(list.get(i));
                    pic.setDescription("");
                    pic.setName("");
                    picList.add(pic);
                }
                Intent intent=new Intent(mActivity,TouchViewPagerActivity.class);
                intent.putExtra("index",position);
                intent.putExtra("imageList",(Serializable)picList);
                startActivity(intent);
            }
        });
    }
    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // Only results of getShopCommentList are handled here, and a null list changes nothing.
        if(actionName.equals("getShopCommentList")){
            List<Comment> comments=(List<Comment>)object;
            if(comments!=null){
                // On page 1 the old rows are dropped before the new ones are added, which is how
                // refresh and retry replace the list.
                if(page==1){
                    datas.clear();
                    listView.unDo();
                }
                if(!comments.isEmpty()){
                    datas.addAll(comments);
                    dynamicBox.hideAll();
                }else {
                    // An empty page ends load-more. On page 1 it also means there are no comments
                    // of this type, so the no-data box is shown.
                    listView.noMore();
                    if(page==1){
                        dynamicBox.showNoData();
                        if(type==1){
                            dynamicBox.setNoDataMessage("暂无带图评论!");
                        }else {
                            dynamicBox.setNoDataMessage("暂无评论!");
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if(actionName.equals("getShopCommentList")){
            // Any failure of the comment request swaps the list for the error layout, whose tap
            // handler set in initListener retries page 1.
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if(actionName.equals("getShopCommentList")){
            // Ends the refresh spinner and the load-more state started for this request.
            if(swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            listView.completeLoadMore();
            adapter.notifyDataSetChanged();
        }
    }

    private class GridViewHolder{
        private ImageView imageView;
    }

    /**
     * Holds the views of one comment row so that recycled rows skip the findViewById lookups.
     */
    private class ViewHodler {
        private TextView tvName;
        private TextView tvReplyContent;
        private TextView tvScore;
        private TextView tvTime;
        private CircleImageView circleImageView;
        private RatingView ratingView;
        private ExpandableTextView expandableTextView;
        private ExpandGridView gridView;
        private LinearLayout linReply;

    }
}
