/*
 * Shows a list of shops that can be filtered and paged, for a chosen day, fetched through
 * ApiProvider.getShopList. One shared GetShopListParam holds every request argument: city,
 * coordinates, category, area, date, sort and page. The drop-down tabs, date picker,
 * pull-to-refresh, load-more, retry box and city-change events each edit that object and reissue
 * the request. Replies come back through handleActionSuccess, handleActionError and
 * handleActionFinish, which fill shopList and drive the spinner, the load-more footer and the
 * DynamicBox states. A location client, started each time the fragment becomes visible, writes the
 * device coordinates into preferences and into the shared params for later requests.
 */
package com.zenvimex.fbw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baiiu.filter.DropDownMenu;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.activity.FBCalendarSingleSelectActivity;
import com.zenvimex.fbw.activity.SearchActivity;
import com.zenvimex.fbw.activity.ShopDetailActivity;
import com.zenvimex.fbw.adapter.MenuFilterAdpater;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.Area;
import com.zenvimex.fbw.model.Categroy;
import com.zenvimex.fbw.model.GetShopListParam;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.model.SortItem;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.AreaSelectView;
import com.zenvimex.fbw.view.CategorySelectView;
import com.zenvimex.fbw.view.DynamicBox;
import com.zenvimex.fbw.view.LoadMoreListView;
import com.zenvimex.fbw.view.guideview.GuideView;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements AMapLocationListener so that the client built in initLocation reports its fixes to
 * onLocationChanged.
 */
public class ForecastFragment extends LazyFragment implements AMapLocationListener {


    private DropDownMenu dropDownMenu;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private ImageView imgSearch;
    private TextView tvSelectDay;
    private RelativeLayout relSelectDay;

    /**
     * Initial labels of the three drop-down tabs. Their order matches the category, area and sort
     * views handed to MenuFilterAdpater, and a pick replaces a label through
     * setCurrentIndicatorText.
     */
    private String[] titles = {"全部", "全城", "智能排序"};
    private View[] views;
    /**
     * Backing list of shopAdapter: page 1 results replace its contents, and later pages are
     * appended in handleActionSuccess.
     */
    private List<Shop> shopList = new ArrayList<>();
    private CategorySelectView categorySelectView;
    private AreaSelectView areaSelectView;
    private BaseAdapter<Shop> shopAdapter;
    private LayoutInflater inflater;
    /**
     * Day picked in the calendar screen as yyyy-MM-dd, or empty for no single day. It is sent to
     * the calendar on launch and compared on return so that an unchanged pick causes no reload.
     */
    private String selectDate = "";
    private BaseAdapter<SortItem> sortAdapter;
    private ApiProvider apiProvider;
    /**
     * Source of every request argument: handlers change it and then pass all of its fields to
     * getShopList, so a filter set by one handler stays in force for requests made by the others.
     */
    private GetShopListParam listParam = new GetShopListParam();
    /**
     * Last chosen sort row; its type is copied into listParam when it is picked.
     */
    private SortItem selectSorItem;
    private GuideView gv_selectday;
    private DynamicBox dynamicBox;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Replaced on each initLocation call and stopped after the first good fix.
     */
    private AMapLocationClient mlocationClient = null;
    /**
     * Display format for the day label, such as 03月16日; simpleDateFormat1 parses the yyyy-MM-dd
     * value the calendar returns.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * One-decimal format for the comment mark, so a mark of 4 shows as 4.0.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    @Override
    public void initViewFromXML() {
        dropDownMenu = (DropDownMenu) this.getView().findViewById(R.id.dropmenu_frg_forecast);
        swipeRefreshLayout = (SwipeRefreshLayout) this.getView().findViewById(R.id.swipeRefreshLayout_frg_forecast);
        listView = (LoadMoreListView) this.getView().findViewById(R.id.list_frg_forecast);
        imgSearch = (ImageView) this.getView().findViewById(R.id.img_frg_forecast_search);
        tvSelectDay = (TextView) this.getView().findViewById(R.id.text_frg_forecast_selectday);
        relSelectDay = (RelativeLayout) this.getView().findViewById(R.id.rel_frg_forecast_selectday);

        // The category and area panels are built in code and become drop-down panels in
        // loadDataAndFillView; DynamicBox is given the refresh layout whose loading, empty and
        // error states it switches.
        categorySelectView = new CategorySelectView(mActivity, 1);
        areaSelectView = new AreaSelectView(mActivity);
        dynamicBox = new DynamicBox(mActivity, swipeRefreshLayout);

    }

    @Override
    public void initData() {
        setContent(R.layout.fragment_forecast);

        // apiProvider and inflater are used by loadDataAndFillView, createSortView and the
        // listeners, so this method must run before them. The provider receives this fragment,
        // whose handleAction callbacks take the getShopList replies.
        apiProvider = new ApiProvider(mActivity, ForecastFragment.this);
        inflater = LayoutInflater.from(mActivity);

        // Paired with the unregister in onDestroy; it lets onEventMainThread receive city changes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadDataAndFillView() {
        // Default label covers tomorrow through the last day of next month. On March 15 the start
        // becomes March 16; the end goes to March 1, then May 1, then back one day to April 30,
        // giving 03月16日-04月30日.
        Calendar minSelectDate = Calendar.getInstance();
        Calendar maxSelectDate = Calendar.getInstance();
        minSelectDate.add(Calendar.DATE, 1);
        maxSelectDate.set(Calendar.DATE, 1);//把日期设置为当月第一天
        maxSelectDate.add(Calendar.MONTH, 2);//日期增加两个月
        maxSelectDate.add(Calendar.DATE, -1);//日期倒数一天
        tvSelectDay.setText(simpleDateFormat.format(minSelectDate.getTime()) + "-" + simpleDateFormat.format(maxSelectDate.getTime()));

        // City and last known coordinates come from preferences; onLocationChanged writes the
        // coordinates. "0" is the unset value for the id filters and nextevent, the same value the
        // handlers write into whichever id they are not using.
        listParam.setCityid(PreferenceHelper.getString("selectcityid",""));
        listParam.setMylongitude(PreferenceHelper.getString("local_lng",""));
        listParam.setMylatitude(PreferenceHelper.getString("local_lat",""));
        listParam.setEvent("next");
        listParam.setDistrictid ("0");
        listParam.setFirstclassid("0");
        listParam.setSecondclassid("0");
        listParam.setBussinessareaid("0");
        listParam.setNextevent("0");
        listParam.setSort("intelligent");
        listParam.setPage(1);

        //自动刷新
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                                listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                                listParam.getNextevent(),listParam.getSort(),listParam.getPage() );
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 200L);

        // The loading layout stays until handleActionSuccess hides it or shows the empty state, or
        // handleActionError shows the error layout.
        dynamicBox.showLoadingLayout();

        showGuider();

        shopAdapter = new BaseAdapter<>(shopList);
        shopAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a row view is inflated and its subviews cached in a
                // ViewHodler tag only when convertView is null.
                ViewHodler viewHodler;
                if (convertView == null) {
                    viewHodler = new ViewHodler();
                    convertView = inflater.inflate(R.layout.item_shopcommon_list, null);
                    viewHodler.imgLogo = (ImageView) convertView.findViewById(R.id.img_item_shopcommon);
                    viewHodler.tvAdd = (TextView) convertView.findViewById(R.id.text_item_shopcommon_add);
                    viewHodler.tvCount = (TextView) convertView.findViewById(R.id.text_item_shopcommon_count);
                    viewHodler.tvDiatance = (TextView) convertView.findViewById(R.id.text_item_shopcommon_distance);
                    viewHodler.tvLable = (TextView) convertView.findViewById(R.id.text_item_shopcommon_lable);
                    viewHodler.tvMarks = (TextView) convertView.findViewById(R.id.text_item_shopcommon_marks);
                    viewHodler.tvName = (TextView) convertView.findViewById(R.id.text_item_shopcommon_name);
                    viewHodler.tvEvent = (TextView) convertView.findViewById(R.id.text_item_shopcommon_event);
                    convertView.setTag(viewHodler);
                } else {
                    viewHodler = (ViewHodler) convertView.getTag();
                }

                viewHodler.tvName.setText(shopList.get(position).getName());
                viewHodler.tvAdd.setText(shopList.get(position).getDistrictname() + shopList.get(position).getBusinessareaname());

                // Distance is treated as kilometres. Above 1 it gets one decimal, so 2.36 becomes
                // 2.4km. From just over 0.1 up to 1 it becomes whole metres, truncated by the int
                // cast, so 0.5 becomes 500m. At 0.1 or below it shows <100m.
                if (shopList.get(position).getDistance()>1){
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    viewHodler.tvDiatance.setText(decimalFormat.format(shopList.get(position).getDistance())+"km");
                }else if (shopList.get(position).getDistance()<=1){
                    if (shopList.get(position).getDistance()<=0.1) {
                        viewHodler.tvDiatance.setText("<100m");
                    }else
                        viewHodler.tvDiatance.setText((int)(shopList.get(position).getDistance()*1000)+"m");
                }

                String lableStr;
                // The label is appended after the second-class name, as name/label, only when it
                // is non-null and non-empty; otherwise the name shows alone.
                if (shopList.get(position).getLabel()!=null&&!shopList.get(position).getLabel().equals("")){
                    lableStr =shopList.get(position).getSecondclassname() +"/"+ shopList.get(position).getLabel();
                }else
                    lableStr = shopList.get(position).getSecondclassname();

                viewHodler.tvLable.setText(lableStr);
                viewHodler.tvMarks.setText(decimalFormat.format(shopList.get(position).getCommentmark()) + "分");
                viewHodler.tvCount.setText(shopList.get(position).getOrdernumber() + "笔消费");
                // A todayevent of 1 takes precedence. Otherwise nextevent is shown as it is,
                // except that 0000-00-00 gets the no-upcoming-day text.
                if (shopList.get(position).getTodayevent() == 1) {
                    viewHodler.tvEvent.setText("今日翻倍花");
                } else {
                    if (shopList.get(position).getNextevent().equals("0000-00-00")) {
                        viewHodler.tvEvent.setText("近期无翻贝日");
                    } else
                        viewHodler.tvEvent.setText(shopList.get(position).getNextevent());
                }

                // The logo path is joined to ApiProvider.IMGHOST, and an OSS image-processing
                // query asks for a 200 by 140 fill resize.
                ImageViewLoader.loadImage(mActivity, viewHodler.imgLogo, ApiProvider.IMGHOST + shopList.get(position).getLogo() + "?x-oss-process=image/resize,m_fill,h_140,w_200", R.mipmap.list_item_default);
                return convertView;
            }
        });
        listView.setAdapter(shopAdapter);


        //分类筛选赋值
        dropDownMenu.setMenuAdapter(new MenuFilterAdpater(mActivity, titles, new View[]{categorySelectView, areaSelectView, createSortView()}));
        //默认选择全分类
        Categroy categroy = new Categroy();
        categroy.setId("0");
        categroy.setName("全部");
        // Id 0 with isfirstclass 1 mirrors the initial firstclassid and secondclassid of 0, so the
        // panel's marked choice agrees with the first request.
        categroy.setIsfirstclass(1);
        categorySelectView.setSelectCategroy(categroy);
    }

    @Override
    public void initListener() {
        categorySelectView.setCategorySelectListener(new CategorySelectView.CategorySelectListener() {
            @Override
            public void onGategorySelected(Categroy categroy) {
                dropDownMenu.setCurrentIndicatorText(categroy.getName());
                dropDownMenu.close();

                // A first-class pick sets firstclassid and resets secondclassid to 0, and a
                // second-class pick does the reverse, so only one of the two carries the chosen
                // id.
                if (categroy.getIsfirstclass()==1){
                    listParam.setFirstclassid(categroy.getId());
                    listParam.setSecondclassid("0");
                }else {
                    listParam.setFirstclassid("0");
                    listParam.setSecondclassid(categroy.getId());
                }

                // Every filter change restarts at page 1 so the old results are replaced, not
                // extended. A later page still on its way is cancelled, as it would be taken for page 1.
                cancleAllRequest();
                listParam.setPage(1);
                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage() );
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        areaSelectView.setAreaSelectListener(new AreaSelectView.AreaSelectListener() {
            @Override
            public void onAreaSelected(Area area) {
                dropDownMenu.setCurrentIndicatorText(area.getName());
                dropDownMenu.close();

                // An area with no child list is used as a business area, and one with children as
                // a district. The other id is reset to 0 so only one area filter applies.
                if (area.getChildlists()==null){
                    listParam.setBussinessareaid(area.getId());
                    listParam.setDistrictid("0");
                }else {
                    listParam.setBussinessareaid("0");
                    listParam.setDistrictid(area.getId());
                }

                cancleAllRequest();
                listParam.setPage(1);
                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage() );
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // Load-more asks for the next page without cancelling requests or showing the spinner. Its
        // rows are appended because handleActionSuccess clears shopList only when the page is 1:
        // after the first load, the first scroll requests page 2.
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                listParam.setPage(listParam.getPage()+1);
                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage() );
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh keeps every filter and only returns to page 1; the spinner is
                // already showing because the user pulled it.
                cancleAllRequest();
                listParam.setPage(1);
                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage() );
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shop is taken from the list's adapter, and its shopid is the only data
                // handed to ShopDetailActivity.
                Shop shop = (Shop) parent.getAdapter().getItem(position);
                Intent intent = new Intent(mActivity, ShopDetailActivity.class);
                intent.putExtra("shopid",shop.getShopid());
                startActivity(intent);
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the ForecastSearch analytics event before the search screen opens.
                MobclickAgent.onEventValue(mActivity,"ForecastSearch",null,0);
                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
            }
        });

        relSelectDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(mActivity,"ForecastSelect",null,0);
                // Request code 5678 ties this launch to the matching branch in onActivityResult.
                Intent intent = new Intent(mActivity, FBCalendarSingleSelectActivity.class);
                intent.putExtra("selectDate",selectDate);
                startActivityForResult(intent,5678);
            }
        });

        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error or empty layout reloads page 1 with the current filters and
                // switches back to the loading layout.
                listParam.setPage(1);
                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage() );
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the calendar launched with 5678 and confirmed with RESULT_OK are
        // handled, and the list reloads only when the returned day differs from selectDate.
        if (requestCode == 5678 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String selectdate = bundle.getString("selectDate");
            if (!selectDate.equals(selectdate)) {
                selectDate = selectdate;
                // An empty result restores the default range label, computed as in
                // loadDataAndFillView; otherwise the returned yyyy-MM-dd day is shown in the
                // MM月dd日 form.
                if (selectDate.equals("")){
                    Calendar minSelectDate = Calendar.getInstance();
                    Calendar maxSelectDate = Calendar.getInstance();
                    minSelectDate.add(Calendar.DATE, 1);
                    maxSelectDate.set(Calendar.DATE, 1);//把日期设置为当月第一天
                    maxSelectDate.add(Calendar.MONTH, 2);//日期增加两个月
                    maxSelectDate.add(Calendar.DATE, -1);//日期倒数一天
                    tvSelectDay.setText(simpleDateFormat.format(minSelectDate.getTime()) + "-" + simpleDateFormat.format(maxSelectDate.getTime()));
                }else {
                    try {
                        String showDate = simpleDateFormat.format(simpleDateFormat1.parse(selectDate));
                        tvSelectDay.setText(showDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // The raw day string, or the empty string when the day was cleared, becomes the
                // nextevent filter.
                listParam.setNextevent(selectDate);
                cancleAllRequest();
                listParam.setPage(1);
                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage() );
                swipeRefreshLayout.setRefreshing(true);
            }

        }
    }

    /**
     * Builds the sort panel from three fixed items. The type of each item is the sort value passed
     * to getShopList, and the name is its tab label.
     */
    private View createSortView(){
        View view = inflater.inflate(R.layout.singlelist_layout, null);
        ListView listView = (ListView)view. findViewById(R.id.list_singlelist);
        List<SortItem> datas = new ArrayList<>();
        SortItem sortItem = new SortItem();
        sortItem.setName("智能排序");
        sortItem.setType("intelligent");
        datas.add(sortItem);
        SortItem sortItem1 = new SortItem();
        sortItem1.setName("离我最近");
        sortItem1.setType("distance");
        datas.add(sortItem1);
        SortItem sortItem3 = new SortItem();
        sortItem3.setName("评分优先");
        sortItem3.setType("commentmark");
        datas.add(sortItem3);

        // This local adapter, captured by both the row renderer and the click listener, tracks the
        // highlighted row through setSelectIndex.
        BaseAdapter<SortItem> sortAdapter = new BaseAdapter<>(datas);
        sortAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SimpleViewHodler viewHodler;
                if (convertView == null) {
                    viewHodler = new SimpleViewHodler();
                    convertView = inflater.inflate(R.layout.item_singlelist, null);
                    viewHodler.tvName = (TextView) convertView.findViewById(R.id.text_item_singlelist);
                    convertView.setTag(viewHodler);
                } else {
                    viewHodler = (SimpleViewHodler) convertView.getTag();
                }
                // The selected row is tinted colorPrimary and every other row colorTextGray, so
                // notifyDataSetChanged after a click moves the highlight.
                if (sortAdapter.getSelectIndex() == position)
                    viewHodler.tvName.setTextColor(getResources().getColor(R.color.colorPrimary));
                else
                    viewHodler.tvName.setTextColor( getResources().getColor(R.color.colorTextGray));

                viewHodler.tvName.setText(datas.get(position).getName());
                return convertView;
            }
        });
        listView.setAdapter(sortAdapter);
        // Row 0, intelligent, starts selected to match the sort that loadDataAndFillView sets
        // before it calls this method.
        selectSorItem = sortItem;
        sortAdapter.setSelectIndex(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click moves the highlight, relabels the tab, closes the menu and reloads page
                // 1 with the new sort type, keeping all other filters.
                sortAdapter.setSelectIndex(position);
                sortAdapter.notifyDataSetChanged();
                selectSorItem = (SortItem) parent.getAdapter().getItem(position);
                dropDownMenu.setCurrentIndicatorText(selectSorItem.getName());
                dropDownMenu.close();

                cancleAllRequest();
                listParam.setPage(1);
                listParam.setSort(selectSorItem.getType());
                apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                        listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                        listParam.getNextevent(),listParam.getSort(),listParam.getPage() );
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        return view;
    }

    /**
     * One second after the call, shows a guide overlay pointing at the day label while the
     * guide_forecast preference is true, which is its default. Tapping the overlay hides it and
     * stores false, so later calls show nothing.
     */
    public void showGuider() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PreferenceHelper.getBoolean("guide_forecast",true)){
                    final View view = inflater.inflate(R.layout.layout_guide_forecast, null);
                    gv_selectday = new GuideView.Builder(mActivity)
                            .setTargetView(tvSelectDay)
                            .setHintView(view)
                            .setHintViewDirection(GuideView.DIRECTION_BOTTOM)
                            .setTransparentMargin(0)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gv_selectday.hide();
                                    PreferenceHelper.putBoolean("guide_forecast",false);
                                }
                            })
                            .create();
                    gv_selectday.show();
                }
            }
        }, 1000L);
    }

    /**
     * Row caches for the sort panel and the shop list; each is stored as its row view's tag so
     * recycled rows skip findViewById.
     */
    private class SimpleViewHodler {
        private TextView tvName;
    }
    private class ViewHodler {
        private ImageView imgLogo;
        private TextView tvName,tvAdd,tvDiatance,tvMarks,tvLable,tvCount,tvEvent;
    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus registration from initData and destroys whichever location client
        // initLocation created last.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Subscribe
    public void onEventMainThread(EventModify event) {
        // Only EVENT_CHANGECITY is acted on. When the selectcityid preference differs from the
        // city in listParam and isInit is true, the city is replaced and page 1 reloads with the
        // other filters kept.
        switch (event.getEventAciton()) {
            case EventModify.EVENT_CHANGECITY:
                //城市切换
                if (!listParam.getCityid().equals(PreferenceHelper.getString("selectcityid",""))&&isInit){
                    listParam.setCityid(PreferenceHelper.getString("selectcityid",""));
                    cancleAllRequest();
                    listParam.setPage(1);
                    apiProvider.getShopList(listParam.getCityid(),listParam.getMylongitude(),listParam.getMylatitude(),listParam.getEvent(),
                            listParam.getDistrictid(),listParam.getFirstclassid(),listParam.getSecondclassid(),listParam.getBussinessareaid(),
                            listParam.getNextevent(),listParam.getSort(),listParam.getPage() );
                    swipeRefreshLayout.setRefreshing(true);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Location starts each time the fragment becomes visible, with a new client in place of
        // the last one.
        if (isVisibleToUser) {
            initLocation();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object obj) {
        super.handleActionSuccess(action, obj);
        if (action.equals("getShopList")){
            List<Shop> slist = (List<Shop>) obj;
            if (slist!=null){
                if (listParam.getPage()==1){
                    shopList.clear();
                    swipeRefreshLayout.setRefreshing(false);
                    listView.unDo();
                }

                if (!slist.isEmpty()){
                    shopList.addAll(slist);
                    dynamicBox.hideAll();
                }else {
                    listView.noMore();
                    if (listParam.getPage()==1){
                        dynamicBox.showNoData();
                        dynamicBox.setNoDataMessage("暂无数据");
                    }
                }
                shopAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleActionError(String action, Object obj) {
        // A failed getShopList for any page switches to the exception layout, whose click handler
        // retries page 1.
        super.handleActionError(action, obj);
        if (action.equals("getShopList")){
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionFinish(String action, Object obj) {
        // For getShopList, stops the spinner if it is still showing, calls completeLoadMore on the
        // list and redraws the rows.
        super.handleActionFinish(action, obj);
        if (action.equals("getShopList")){
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);

            listView.completeLoadMore();
            shopAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Destroys any previous client first, so repeated visibility leaves one active client. The new
     * one uses high-accuracy mode, asks for the address and repeats every 2000 ms until
     * onLocationChanged stops it.
     */
    private void initLocation() {
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(mActivity);
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        mLocationOption.setNeedAddress(true);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 marks a usable fix. The coordinates go to the local_lat and local_lng
        // preferences, which loadDataAndFillView reads, and to listParam for the next request;
        // nothing is reloaded here.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                int locationType = aMapLocation.getLocationType();
                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();
                float accuracy = aMapLocation.getAccuracy();

                Log.i("--------map--------",aMapLocation.getAddress());
                Log.i("--------map--------",aMapLocation.getCity());
                Log.i("--------map--------",aMapLocation.getDistrict());
                PreferenceHelper.putString("local_lat",latitude+"");
                PreferenceHelper.putString("local_lng",longitude+"");
                listParam.setMylatitude(latitude+"");
                listParam.setMylongitude(longitude+"");
                // Stopping after the first success gives one fix per initLocation call; failures
                // do not stop the client, so attempts repeat at the 2000 ms interval.
                mlocationClient.stopLocation();
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

}
