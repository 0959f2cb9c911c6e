/*
 * Shows a list of messages with pull-to-refresh. initData fills the list with 20
 * default-constructed Message objects and builds an adapter whose row callback inflates
 * item_act_message, reusing rows through a ViewHolder tag. loadDataAndFillView attaches that
 * adapter. A refresh only clears the spinner three seconds later; the list contents stay the same.
 */
package com.zenvimex.fbw.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.Message;
import com.zenvimex.fbw.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
    private ImageView imgback;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;

    /**
     * Backs the adapter; it is created empty here and filled in initData before the adapter wraps
     * it.
     */
    private List<Message> messages=new ArrayList<>();
    private BaseAdapter<Message> adapter;
    private LayoutInflater layoutInflater;
    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_message);
        setContent(R.layout.activity_message);
        imgback=(ImageView)findViewById(R.id.image_back);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout_act_message);
        listView=(LoadMoreListView)findViewById(R.id.list_act_message);
    }

    @Override
    public void initData() {
        layoutInflater=LayoutInflater.from(this);
        for(int i=0;i<20;i++){
            Message message=new Message();
            messages.add(message);
        }
        adapter=new BaseAdapter<>(messages);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int i, View view,  ViewGroup viewGroup) {
                ViewHolder holder;
                // A null view means no recycled row, so one is inflated and its TextViews are
                // cached in a holder stored as the tag. A recycled row gives its holder back from
                // the tag.
                if(view==null){
                    holder=new ViewHolder();
                    view=layoutInflater.inflate(R.layout.item_act_message,null);
                    holder.tvContent=(TextView)view.findViewById(R.id.text_item_act_message_content);
                    holder.tvTime=(TextView)view.findViewById(R.id.text_item_act_message_time);
                    view.setTag(holder);
                }else{
                    holder=(ViewHolder)view.getTag();
                }
                return view;
            }
        });
    }

    @Override
    public void loadDataAndFillView() {
        listView.setAdapter(adapter);

    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The delay runs on the refresh layout's handler, so setRefreshing(false) executes
                // on the UI thread.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },3000);
            }
        });
    }

    /**
     * Caches a row's TextViews so recycled rows skip findViewById.
     */
    private class ViewHolder{
        private TextView tvTime,tvContent;
    }
}
